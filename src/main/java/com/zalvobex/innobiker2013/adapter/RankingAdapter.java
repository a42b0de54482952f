/*
 * Fetches the ranking from the server when created and shows it as rows of place, name, country
 * and distance. The list stays empty until the reply arrives, then the callback swaps in the new
 * array and redraws.
 */
package com.zalvobex.innobiker2013.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvobex.innobiker.api.CallAPI;
import com.zalvobex.innobiker2013.Constants;
import com.zalvobex.innobiker2013.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The riders' ranking by distance, best first, as the ranking server gives it.
 */
public class RankingAdapter extends BaseAdapter {
	private final Activity activity;
	/**
	 * Starts as an empty array so getCount is 0 before the reply.
	 */
	private JSONArray ranking = new JSONArray();

	public RankingAdapter(Activity activity) {
		this.activity = activity;
		CallAPI api = new CallAPI(activity);
		api.setOnAPIBack(new CallAPI.OnAPIBack() {
			@Override
			public void doAPIBackThings(JSONObject j, CallAPI.State state) throws JSONException {
				// The reply's "data" array replaces the old list whole, and notifyDataSetChanged
				// makes the list view ask for the rows again.
				ranking = j.getJSONArray("data");
				notifyDataSetChanged();
			}
		});
		// The request starts as soon as the adapter is built.
		api.call(Constants.API_getRanking);
	}

	public int getCount() {
		return ranking.length();
	}

	public Object getItem(int position) {
		return ranking.optJSONObject(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is refilled rather than inflated again.
		View cell = convertView != null ? convertView : activity.getLayoutInflater().inflate(R.layout.cell_ranking, null);
		// Places are shown from position, so row 0 is shown as 1.
		JSONObject rider = ranking.optJSONObject(position);
		((TextView) cell.findViewById(R.id.tv_ranking)).setText(String.valueOf(position + 1));
		((TextView) cell.findViewById(R.id.tv_name)).setText(rider.optString("FBname"));
		((TextView) cell.findViewById(R.id.tv_location)).setText(rider.optString("country"));
		((TextView) cell.findViewById(R.id.tv_distance)).setText(String.format("%.2f %s",
				Constants.ConvertDistance(activity, rider.optDouble("Score", 0)), Constants.DistanceUnit(activity)));
		// Score (0 when missing) is passed through Constants.ConvertDistance and shown with two
		// decimals and the unit from Constants.DistanceUnit.
		return cell;
	}
}
