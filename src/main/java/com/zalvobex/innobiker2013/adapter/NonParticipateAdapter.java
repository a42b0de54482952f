/*
 * Lists groups the user has not joined, each row showing a title, a holder name and a goal, with a
 * join button. Rows are built in the constructor. Pressing a join button sends a JOIN event for
 * that group's "id" through the host activity, which must be a TogatherMainActivity, since every
 * call casts to it.
 */
package com.zalvobex.innobiker2013.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zalvobex.innobiker.api.CallAPI;
import com.zalvobex.innobiker2013.R;
import com.zalvobex.innobiker2013.librarys.HCTabView;
import com.zalvobex.innobiker2013.togather.TogatherMainActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NonParticipateAdapter extends BaseAdapter {

	Activity activity;
	JSONArray jArray;
	View[] itemView;

	public NonParticipateAdapter(Activity activity, JSONArray jArray) {
		this.activity = activity;
		this.jArray = jArray;
		System.out.println("caca jArray:" + jArray);
		// One row per group; getCount returns this array's length.
		itemView = new View[jArray.length()];
		for (int i = 0; i < itemView.length; i++) {
			makeItemView(i);
		}
	}

	private void makeItemView(final int position) {
		
		View cell = activity.getLayoutInflater().inflate(R.layout.cell_nonparticipated, null);
		
		TextView tv_groupName = (TextView) cell.findViewById(R.id.tv_groupName);
		TextView tv_holder = (TextView) cell.findViewById(R.id.tv_holder);
		TextView tv_goal = (TextView) cell.findViewById(R.id.tv_goal);
		Button btn_join = (Button) cell.findViewById(R.id.btn_join);

		tv_groupName.setText(getJSONData(position, "title"));
		tv_holder.setText(getJSONData(position, "username"));
		tv_goal.setText(getJSONData(position, "goal"));

		// The final position is captured, so each button joins its own row's group.
		btn_join.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				joinGroupById(position);
			}
		});
		
		itemView[position] = cell;
	}

	void joinGroupById(int position){
		CallAPI api = new CallAPI(activity);
		// Once the join request answers, this reloads the invites for the RIGHT tab and sets the
		// message count to one less than this list's length, leaving out the group just joined.
		api.setOnAPIBack(new CallAPI.OnAPIBack() {
			@Override
			public void doAPIBackThings(JSONObject json, CallAPI.State state) throws JSONException {
				((TogatherMainActivity) activity).callMyGroupInvites(HCTabView.AdapterMode.RIGHT);
				((TogatherMainActivity) activity).tabView.setTogatherMsgCount(String.valueOf(jArray.length()-1));
			}
		});
		((TogatherMainActivity) activity).callGroupEventsApi(getJSONData(position, "id"), TogatherMainActivity.GroupEvent.JOIN, api);
	}
	
	/**
	 * Returns the string under key in the row's object, or "" when it is absent.
	 */
	private String getJSONData(int position, String key) {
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
		return itemView[position];
	}
}
