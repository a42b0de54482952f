/*
 * Lists routes near the device's position in two tabs. onCreate starts a location request with
 * this activity as delegate. Each fix arriving in onLocation posts the coordinates to the
 * nearby-routes endpoint. The reply feeds two adapters, one per tab, and tapping an item in either
 * tab opens the detail screen with that route's id. The header buttons open the favorites list or
 * finish the activity.
 */
package com.zalvobex.innobiker.challenge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.zalvobex.innobiker.api.CallAPI;
import com.zalvobex.innobiker.api.CallAPI.OnAPIBack;
import com.zalvobex.innobiker.api.CallAPI.State;
import com.zalvobex.innobiker2013.GPSLocation;
import com.zalvobex.innobiker2013.GPSLocation.GPSLocationInterface;
import com.zalvobex.innobiker2013.R;
import com.zalvobex.innobiker2013.adapter.NearListAdapter;
import com.zalvobex.innobiker2013.adapter.NearListAdapter.Type;
import com.zalvobex.innobiker2013.librarys.HCTabView;
import com.zalvobex.innobiker2013.librarys.HCTabView.AdapterMode;

import org.json.JSONObject;

public class ActivityChallengeNearBy extends Activity implements
		GPSLocationInterface, OnClickListener {
	private GPSLocation location;
	/**
	 * Built from the reply with Type.nearby for the left tab; null until the first reply arrives.
	 */
	NearListAdapter left_adapter;
	/**
	 * Built from the same reply with Type.popular for the right tab; also null until a reply
	 * arrives.
	 */
	NearListAdapter right_adapter;

	ListView lv_challenger;
	HCTabView tabView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_challenger_near_by);

		tabView = (HCTabView) findViewById(R.id.tabView);
		tabView.setLeftBtnText(getString(R.string.challenger_distance_rank));
		tabView.setRightBtnText(getString(R.string.challenger_route_rank));

		location = new GPSLocation(this);
		// The delegate is set before the request starts, so location results come back to
		// onLocation and onLocationFail below.
		location.setDelegate(this);
		location.startLocation();

		Button btn_back = (Button) findViewById(R.id.btn_back);
		Button btn_right = (Button) findViewById(R.id.btn_right);
		btn_back.setOnClickListener(this);
		btn_right.setOnClickListener(this);
	}

	@Override
	public void onLocation(double latitude, double longitude) {
		Log.e("lat", "" + latitude);
		Log.e("lon", "" + longitude);

		// Each fix builds a new request; the coordinates go out as decimal text, e.g. 25.03
		// becomes "25.03".
		CallAPI api_near = new CallAPI(this);
		RequestParams params = new RequestParams();
		params.put("lat", "" + latitude);
		params.put("lon", "" + longitude);
		api_near.setOnAPIBack(new OnAPIBack() {
			
			@Override
			public void doAPIBackThings(JSONObject j,State s) {
				// Both adapters parse the same JSON reply j; only the Type argument differs, so
				// the two tabs are two views of one result.
				left_adapter = new NearListAdapter(ActivityChallengeNearBy.this, j,Type.nearby);
				right_adapter = new NearListAdapter(ActivityChallengeNearBy.this, j,Type.popular);
				tabView.setRightAdapter(right_adapter);
				tabView.setLeftAdapter(left_adapter);
				// Shared by both tabs; the route id comes from the adapter currently shown
				OnItemClickListener itemClickListener = new OnItemClickListener(){

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent();
						// getLisView() returns the list now on screen, so position is resolved
						// against that tab's adapter; the cast holds because both tabs were given
						// a NearListAdapter above.
						intent.putExtra("_id", ((NearListAdapter)tabView.getLisView().getAdapter()).getRouteId(position));
						intent.setClass(ActivityChallengeNearBy.this, ActivityChallengeNearByDetail.class);
						startActivity(intent);
					}

				};
				tabView.setRightOnItemClickListener(itemClickListener);
				tabView.setLeftOnItemClickListener(itemClickListener);
				// The left tab, titled with the distance-rank string, is the one shown first.
				tabView.loadData(AdapterMode.LEFT);
				
			}
		});
		// The callback is attached before the call is made, so the reply has a handler when it
		// arrives.
		api_near.call("http://routes.example/index.php/api/getRouteNearby",
				params );
	}

	@Override
	public void onLocationFail() {

	}

	@Override
	public void onClick(View v) {
		// Only the two header buttons are routed here; any other id does nothing.
		switch (v.getId()) {
		case R.id.btn_right:
			intentToList();
			break;
		case R.id.btn_back:
			finish();
			break;
		}
	}

	private void intentToList() {
		Intent intent = new Intent(this, ActivityChallengeNearByFavorList.class);
		startActivity(intent);
	}
}
