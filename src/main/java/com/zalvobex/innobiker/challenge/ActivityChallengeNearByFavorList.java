/*
 * Lists the user's favorite routes near the current position. After a location fix the coordinates
 * are stored and sent with the user's email to the favorite-routes endpoint. The reply becomes a
 * route-type adapter on the list: a tap opens the detail screen, and a long press offers removal.
 * A confirmed removal calls the favorites endpoint with mode "remove" and then reloads the list.
 * The reload uses the stored coordinates, so it needs no new fix.
 */
package com.zalvobex.innobiker.challenge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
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
import com.zalvobex.innobiker2013.login.UserInfo;

import org.json.JSONObject;

public class ActivityChallengeNearByFavorList extends Activity implements
		GPSLocationInterface, OnClickListener {
	private GPSLocation location;
	/**
	 * Last fix received; 0.0 until onLocation runs, and reused by every reload.
	 */
	private double latitude;
	private double longitude;
	/**
	 * Replaced on each reload; the listeners read this field rather than a captured copy, so they
	 * always see the latest adapter.
	 */
	NearListAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_challenger_near_by_favor_list);

		Button btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		location = new GPSLocation(this);
		location.setDelegate(this);
		location.startLocation();
	}

	@Override
	public void onLocation(double latitude, double longitude) {
		Log.e("lat", "" + latitude);
		Log.e("lon", "" + longitude);
		// Stored before the call because callGetRouteAPI reads the fields, not the parameters.
		this.latitude = latitude;
		this.longitude = longitude;
		callGetRouteAPI();
	}

	private void callGetRouteAPI() {
		CallAPI api_near = new CallAPI(this);
		RequestParams params = new RequestParams();
		params.put("email", UserInfo.getInstance(this).getEmail());
		params.put("lat", "" + latitude);
		params.put("lon", "" + longitude);
		api_near.setOnAPIBack(new OnAPIBack() {

			@Override
			public void doAPIBackThings(JSONObject j, State s) {
				// A new adapter is built from each reply, so a reload after removal replaces the
				// whole list.
				adapter = new NearListAdapter(
						ActivityChallengeNearByFavorList.this, j, Type.route);
				ListView lv_favor = (ListView) findViewById(R.id.lv_favor);
				lv_favor.setAdapter(adapter);
				lv_favor.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent();
						// The position is mapped to a route id through the adapter shown at tap
						// time.
						intent.putExtra("_id", adapter.getRouteId(position));
						intent.setClass(ActivityChallengeNearByFavorList.this,
								ActivityChallengeNearByDetail.class);
						startActivity(intent);
					}

				});

				lv_favor.setOnItemLongClickListener(new OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						showAlert(position);
						// Returning true consumes the long press, so the item click does not also
						// open the detail screen.
						return true;
					}
				});
			}
		});
		api_near.call(
				"http://routes.example/index.php/api/getFavoriteRoutes",
				params);
	}

	/**
	 * position is captured as final, and the route id is looked up when the user confirms, not
	 * when the dialog opens.
	 */
	private void showAlert(final int position) {
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle("");
		ad.setMessage("delete?");
		ad.setPositiveButton(R.string.delete_yes,
				new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						CallAPI api = new CallAPI(
								ActivityChallengeNearByFavorList.this);
						RequestParams params = new RequestParams();
						params.put("email", UserInfo.getInstance(
								ActivityChallengeNearByFavorList.this)
								.getEmail());
						params.put("routeid", adapter.getRouteId(position));
						// Removal uses the same endpoint as adding, selected by mode "remove".
						params.put("mode", "remove");
						api.setOnAPIBack(new OnAPIBack() {

							// The reload runs whatever state the reply carries.
							@Override
							public void doAPIBackThings(JSONObject j, State s) {
								// Reload the list after removal
								callGetRouteAPI();
							}
						});
						api.call(
								"http://routes.example/index.php/api/addRouteToFavorites",
								params);
					}
				});
		// A null listener means "no" just dismisses the dialog without any request.
		ad.setNegativeButton(R.string.delete_no, null);
		ad.show();
	}

	@Override
	public void onLocationFail() {

	}

	@Override
	public void onClick(View v) {
		// Only the back button is wired to this listener.
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}
}
