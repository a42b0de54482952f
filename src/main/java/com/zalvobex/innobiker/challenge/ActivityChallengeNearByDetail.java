/*
 * Shows one route on a map with its details, opened with the route id under "_id". onCreate asks
 * the route endpoint for that route with the user's email. The reply stores the route object and
 * its favorite flag, fills the info panel, then downloads the route's GPX file and draws its
 * points. The favorite button toggles the route through the favorites endpoint. The start button
 * hands the parsed points to the tracking screen. jRoute, isFavor and points are filled by these
 * callbacks and read later by the click handlers.
 */
package com.zalvobex.innobiker.challenge;

import android.annotation.TargetApi;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.MapActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalvobex.innobiker.api.CallAPI;
import com.zalvobex.innobiker.api.CallAPI.OnAPIBack;
import com.zalvobex.innobiker.api.CallAPI.State;
import com.zalvobex.innobiker2013.R;
import com.zalvobex.innobiker2013.librarys.FMMapView;
import com.zalvobex.innobiker2013.librarys.GpxReader;
import com.zalvobex.innobiker2013.login.UserInfo;
import com.zalvobex.innobiker2013.tracking.TrackingActivity;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityChallengeNearByDetail extends MapActivity implements OnClickListener {
	/**
	 * Its label follows isFavor; it is assigned in initListener, which runs before the route
	 * request, so setBtnAddWording in the reply can use it.
	 */
	Button btn_add;
	private FMMapView mapView;
	private String route_id;
	/**
	 * The "route" object from the reply; getJSONData reads every panel field from it, so
	 * setRouteInfo must run only after it is set.
	 */
	private JSONObject jRoute;
	/**
	 * Null until the GPX download succeeds; intentToTrack passes whatever it holds at click time.
	 */
	List<Location> points;
	/**
	 * Starts false, is overwritten with the reply's "favorite" value, then flips after each
	 * successful toggle.
	 */
	boolean isFavor = false;
	/** Keeps the reply's handler, which loopj holds only weakly, until it is handled. */
	private AsyncHttpResponseHandler gpxHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_challenger_near_by_detail);
		mapView = (FMMapView) findViewById(R.id.mapView);
		enableHWAccel(mapView, false);
		initListener();
		Bundle bd = getIntent().getExtras();
        // Callers put the route id under "_id"; it is kept for the favorite toggle as well as this
        // request.
        route_id = bd.getString("_id");
        CallAPI api_near = new CallAPI(this);
		RequestParams params = new RequestParams();
		params.put("email", UserInfo.getInstance(this).getEmail());
		params.put("routeid", route_id );
		api_near.setOnAPIBack(new OnAPIBack() {
			
			@Override
			public void doAPIBackThings(JSONObject j, State s) {
				try {
					jRoute = j.getJSONObject("route");
					isFavor = j.getJSONObject("route").getBoolean("favorite");
					setBtnAddWording();
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}

				// The panel is filled before the GPX request starts, so the text is visible while
				// the track downloads.
				setRouteInfo();
				parseGPX(j);
			}
		});
		api_near.call("http://routes.example/index.php/api/getRoute", params );
		findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Reveals the route panel and fills it from jRoute; the popularity row is shown and the go
	 * arrow hidden, since the user is already on the route's page.
	 */
	void setRouteInfo()
	{
		View vi = findViewById(R.id.challenge_near);
		vi.setVisibility(View.VISIBLE);
		
		TextView tv_title = (TextView) vi.findViewById(R.id.tv_title);
		TextView tv_km = (TextView) vi.findViewById(R.id.tv_km);
		TextView tv_difficulty = (TextView) vi.findViewById(R.id.tv_difficulty);
		LinearLayout ll_popular = (LinearLayout) vi.findViewById(R.id.ll_popular);
		TextView tv_people = (TextView) vi.findViewById(R.id.tv_people);
		ImageView img_go = (ImageView) vi.findViewById(R.id.img_go);
		
		tv_title.setText(getJSONData("name"));
		tv_km.setText(getJSONData("totaldistance"));
		tv_difficulty.setText(getJSONData("difficulty"));
		
		tv_people.setText(getJSONData("attending"));
		ll_popular.setVisibility(View.VISIBLE);
		img_go.setVisibility(View.GONE);
		
		TextView tv_info = (TextView)findViewById(R.id.tv_info);
		tv_info.setText(getJSONData("description"));
	}
	/**
	 * Returns an empty string instead of throwing when the key is absent, so, for example, a route
	 * without "description" leaves that text blank.
	 */
	private String getJSONData(String key)
	{
		 String value = "";
		try
		{
			value = jRoute.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	 return value;
	}
	// Puts the map on a software layer; the flag is not used
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static void enableHWAccel(FMMapView mapView, boolean enable) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mapView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}
	

	private void initListener() {
		btn_add = (Button) findViewById(R.id.btn_add);
		Button btn_start = (Button) findViewById(R.id.btn_start);
		btn_add.setOnClickListener(this);
		btn_start.setOnClickListener(this);
	}

	/**
	 * The GPX address is read from the reply's route object. The handler is stored in gpxHandler
	 * as it is passed, which keeps it referenced until the reply is handled.
	 */
	private void parseGPX(JSONObject j) {
		try {
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(j.getJSONObject("route").getString("gpx"),
					gpxHandler = new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(String response) {
							// GpxReader turns the response body into Location points; each is
							// added to the map before one render and fit, and only then is the
							// start button made clickable.
							points = GpxReader.getPoints(response);
							for (Location child : points) {
								mapView.addChallengeLocation(child);
							}
							mapView.renderChallengeLocation();
							mapView.fit();
							((Button)findViewById(R.id.btn_start)).setClickable(true);
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected boolean isRouteDisplayed() {
		// Required by MapActivity; reports that no route directions are displayed.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add:
			// The mode follows the current state: a favorite sends "remove", anything else sends
			// "add".
			callAddAPI(isFavor?"remove":"add");
			break;
		case R.id.btn_start:
			intentToTrack();
			break;
		}

	}

	private void intentToTrack() {
		Intent intent = new Intent(this, TrackingActivity.class);
		Bundle bd = new Bundle();
		// The list is passed under "points" as a Serializable extra; if the GPX has not loaded
		// yet, the value put is null.
		bd.putSerializable("points", (Serializable) points);
        intent.putExtras(bd);
		startActivity(intent);
	}

	private void callAddAPI(String addOrDelete) {
		CallAPI api = new CallAPI(this);
		RequestParams params = new RequestParams();
		params.put("email", UserInfo.getInstance(this).getEmail());
		params.put("routeid", route_id);
		params.put("mode", addOrDelete);
		api.setOnAPIBack(new OnAPIBack() {

			@Override
			public void doAPIBackThings(JSONObject j, State s) {
				// The flag flips only on State.OK, so a failed call leaves the flag and label as
				// they were. Example: isFavor false sends "add", the reply is OK, isFavor becomes
				// true, and the label switches to the remove text.
				if (s != State.OK) return;
				isFavor = !isFavor;
				setBtnAddWording();
			}
		});
		api.call(
				"http://routes.example/index.php/api/addRouteToFavorites",
				params);
	}

	private void setBtnAddWording() {
		String s = isFavor?getString(R.string.rm_challenger_list):getString(R.string.add_challenger_list);
		btn_add.setText(s);
	}
}
