/*
 * Shows one list of routes from a JSON response. type picks which array is read ("routes",
 * "routesnearby" or "routespopular") and which extra fields each row shows. Every row is inflated
 * in the constructor, getView returns the stored view, and getRouteId maps a tapped position back
 * to the route's "id".
 */
package com.zalvobex.innobiker2013.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvobex.innobiker2013.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearListAdapter extends BaseAdapter {

	View[] mItemView;
	/**
	 * inflater
	 */
	private LayoutInflater inflater = null;
	private Activity activity;
	Type type;
	JSONArray jArray;

	public NearListAdapter(Activity activity, JSONObject json, Type type) {
		this.activity = activity;
		this.inflater = (LayoutInflater) this.activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		this.type = type;
		try {
			switch (type) {
			case route:
				jArray = json.getJSONArray("routes");
				break;
			case nearby:
				jArray = json.getJSONArray("routesnearby");
				break;
			case popular:
				jArray = json.getJSONArray("routespopular");
				break;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The JSON object must hold the array named for type, since the row array is sized from
		// it.
		mItemView = new View[jArray.length()];
		for (int i = 0; i < jArray.length(); i++) {
			mItemView[i] = makeItemView(i);
		}
	}

	public String getRouteId(int postion) {
		return getJSONData(postion, "id");
	}

	private View makeItemView(int i) {
		View vi = inflater.inflate(R.layout.cell_challenge_near, null);
		TextView tv_title = (TextView) vi.findViewById(R.id.tv_title);
		TextView tv_km = (TextView) vi.findViewById(R.id.tv_km);
		TextView tv_difficulty = (TextView) vi.findViewById(R.id.tv_difficulty);
		LinearLayout ll_distance = (LinearLayout) vi.findViewById(R.id.ll_distance);
		TextView tv_distance = (TextView) vi.findViewById(R.id.tv_distance);

		tv_title.setText(getJSONData(i, "name"));
		tv_km.setText(getJSONData(i, "totaldistance"));
		tv_difficulty.setText(getJSONData(i, "difficulty"));

		// Route rows repeat the total distance and nearby rows show the distance to the route,
		// both with two decimals, so "3.5" becomes "3.50"; popular rows instead show a rank and
		// the attendance count.
		switch (type) {
		case route:
			ll_distance.setVisibility(View.VISIBLE);
			tv_distance.setText(String.format("%.02f", Float.valueOf(getJSONData(i, "totaldistance"))));
			break;
		case nearby:
			ll_distance.setVisibility(View.VISIBLE);
			tv_distance.setText(String.format("%.02f", Float.valueOf(getJSONData(i, "distancetoroute"))));
			break;
		case popular:
			LinearLayout ll_popular = (LinearLayout) vi.findViewById(R.id.ll_popular);
			TextView tv_ranking = (TextView) vi.findViewById(R.id.tv_ranking);
			TextView tv_people = (TextView) vi.findViewById(R.id.tv_people);

			ll_popular.setVisibility(View.VISIBLE);
			tv_ranking.setVisibility(View.VISIBLE);
			// Rank is the zero-based index plus one, so the first route shows "1".
			tv_ranking.setText(i + 1 + "");
			tv_people.setText(getJSONData(i, "attending"));

			// only the top three ranks keep the highlighted color
			if (i > 2) {
				tv_ranking.setTextColor(Color.BLACK);
			}
			break;
		}

		return vi;
	}

	/**
	 * Returns the value as a string, or "" when the index or key is missing, since the
	 * JSONException is only logged.
	 */
	private String getJSONData(int position, String key) {
		String value = "";
		try {
			JSONObject jObject = this.jArray.getJSONObject(position);
			value = jObject.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}

	public int getCount() {
		return this.jArray.length();
	}

	public Object getItem(int position) {
		return position;
	}

	/**
	 * Uses the position itself as the row id, matching getItem.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return mItemView[position];
	}

	public enum Type {
		nearby, popular, route
	};
}
