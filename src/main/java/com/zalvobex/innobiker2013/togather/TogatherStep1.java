/*
 * Collects a group name and goal, plus any invitees picked in TogatherStep2, and posts them to
 * create a group. The screen closes when the response arrives. Invitees live in the shared
 * instance returned by FriendsAdapter.getInstance(). On restart this screen shows that instance's
 * checked count, and the request includes its invite ids and emails when it exists. The instance
 * is removed in onDestroy, so the next group creation starts with no picks.
 */
package com.zalvobex.innobiker2013.togather;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zalvobex.innobiker.api.CallAPI;
import com.zalvobex.innobiker2013.R;
import com.zalvobex.innobiker2013.adapter.FriendsAdapter;
import com.zalvobex.innobiker2013.login.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class TogatherStep1 extends TogatherActivity {

	EditText et_group_name;
	EditText et_goal;
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// onRestart runs when coming back from TogatherStep2. If no adapter instance exists yet,
		// the counter keeps its current text.
		TextView tv_fd_cnt = (TextView) getRootView().findViewById(R.id.tv_fd_cnt);
		if(FriendsAdapter.getInstance() != null){
			tv_fd_cnt.setText(String.valueOf(FriendsAdapter.getInstance().getCheckedCnt()));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(FriendsAdapter.getInstance() != null){
			// With the instance removed, the next TogatherStep2 sees getInstance() return null and
			// builds a fresh friend list.
			FriendsAdapter.getInstance().removeInstance();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitile(getString(R.string.togather_step1));
		setRootView(R.layout.layout_togather_step1);
		setRightBtn();
		
		et_group_name = (EditText) getRootView().findViewById(R.id.et_group_name);
		et_goal = (EditText) getRootView().findViewById(R.id.et_goal);
		
		setBottomActionBtnEnable(getString(R.string.bottom_finish), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callAPIAndDone();
			}
		});
		findViewById(R.id.ll_select_fd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent().setClass(TogatherStep1.this, TogatherStep2.class));
			}
		});
		setEditTextView();
	}
	/**
	 * The counters show the current length over a fixed 20 or 40; typing seven characters into the
	 * name shows "7/20". These watchers only display the count and do not limit input.
	 */
	void setEditTextView(){
		final TextView tv_goup_name = (TextView) getRootView().findViewById(R.id.tv_goup_name);
		final TextView tv_group_goal = (TextView) getRootView().findViewById(R.id.tv_group_goal);
		
		et_group_name.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				tv_goup_name.setText(s.length() + "/20");
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		et_goal.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				tv_group_goal.setText(s.length() + "/40");
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	/**
	 * The header button closes the screen without sending anything.
	 */
	private void setRightBtn() {
		Button btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setText(R.string.togather_choose_leave);
		btn_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void callAPIAndDone() {
		CallAPI api = new CallAPI(this);

		RequestParams params = new RequestParams();
		params.put("email", UserInfo.getInstance(this).getEmail());
		params.put("name", et_group_name.getText().toString());
		params.put("goal", et_goal.getText().toString());
		// If TogatherStep2 never created an adapter, the "facebookids" and "friendemails"
		// parameters are left out entirely.
		if(FriendsAdapter.getInstance() != null){
			params.put("facebookids", FriendsAdapter.getInstance().getFBInviteId());
			params.put("friendemails", FriendsAdapter.getInstance().getFriendInvitedEmail());
		}
		api.setOnAPIBack(new CallAPI.OnAPIBack() {

			@Override
			public void doAPIBackThings(JSONObject j, CallAPI.State state)
					throws JSONException {
				// When started from TogatherMainActivity, finishing returns there, and its
				// onRestart fetches the group lists again.
				TogatherStep1.this.finish();
			}
		});

		api.call("https://bikeapp.example/index.php/api/createGroup", params);

	}

}
