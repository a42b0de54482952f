/*
 * Shows a JSON array of groups the user has joined. All row views are built up front in the
 * constructor and handed back as they are.
 */
package com.zalvobex.innobiker2013.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvobex.innobiker2013.R;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Lists the groups the user has joined, one row per entry.
 */
public class ParticipateAdapter extends BaseAdapter {

	Activity activity;
	JSONArray jArray;
	View[] itemView;

	public ParticipateAdapter(Activity activity, JSONArray jArray) {
		this.activity = activity;
		this.jArray = jArray;
		// The row count is fixed here from the array's length, so entries added to the array later
		// do not show.
		itemView = new View[jArray.length()];
		for (int i = 0; i < itemView.length; i++) {
			makeItemView(i);
		}
	}

	private void makeItemView(final int position) {
		// Reuses the layout of the not-joined group cell, with the join button hidden below since
		// these groups are already joined.
		View cell = activity.getLayoutInflater().inflate(R.layout.cell_nonparticipated, null);
		((TextView) cell.findViewById(R.id.tv_groupName)).setText(getJSONData(position, "name"));
		((TextView) cell.findViewById(R.id.tv_holder)).setText(getJSONData(position, "username"));
		((TextView) cell.findViewById(R.id.tv_goal)).setText(getJSONData(position, "goal"));
		cell.findViewById(R.id.btn_join).setVisibility(View.GONE);
		itemView[position] = cell;
	}

	private String getJSONData(int position, String key) {
		// A missing entry or key leaves the text empty and prints the exception.
		String string = "";
		try {
			string = jArray.getJSONObject(position).getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return string;
	}

	@Override
	public int getCount() {
		return itemView.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored; each position always gets its own prebuilt view.
		return itemView[position];
	}
}
