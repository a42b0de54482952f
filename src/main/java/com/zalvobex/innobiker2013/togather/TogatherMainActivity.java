/*
 * Lists the user's groups and a second set of groups in a two-tab HCTabView, and lets the user
 * leave a group or start creating a new one. One myGroupInvites request, keyed by the stored
 * email, returns both arrays. Its callback rebuilds both adapters and then redraws one tab. A long
 * press on a left-tab row asks for confirmation and sends a leave request through
 * callGroupEventsApi. That request's callback repeats the fetch, so the list refreshes after each
 * leave. The right tab keeps a last-seen item count that decides whether the new-message badge is
 * visible.
 */
package com.zalvobex.innobiker2013.togather;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.loopj.android.http.RequestParams;
import com.zalvobex.innobiker.api.CallAPI;
import com.zalvobex.innobiker2013.R;
import com.zalvobex.innobiker2013.adapter.NonParticipateAdapter;
import com.zalvobex.innobiker2013.adapter.ParticipateAdapter;
import com.zalvobex.innobiker2013.librarys.HCTabView;
import com.zalvobex.innobiker2013.login.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TogatherMainActivity extends TogatherActivity{

	public enum GroupEvent{
		JOIN,LEAVE
	}
	
	public enum GroupType{
		JOINED,UNJOINED
	}
	
	public HCTabView tabView;
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Fetching again on restart makes the lists reflect changes made while another screen was
		// on top, such as a group created in TogatherStep1.
		callMyGroupInvites(HCTabView.AdapterMode.LEFT);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRootView(R.layout.layout_togather_main);
		setTitile(getString(R.string.togather_come_on_togather));
		setBackBtnEnable();
		
		tabView = (HCTabView) getRootView().findViewById(R.id.tabView);
		tabView.setLeftBtnText(getString(R.string.togather_participated));
		tabView.setRightBtnText(getString(R.string.togather_come_on_togather));
		callMyGroupInvites(HCTabView.AdapterMode.LEFT);
		setBottomActionBtnEnable(getString(R.string.togather_i_wanna_hold_events), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent().setClass(TogatherMainActivity.this, TogatherStep1.class));
			}
		});
	}
	
	/**
	 * Both adapters are replaced on every response, and adapterMode only picks the tab that is
	 * redrawn: LEFT calls reload(), and any other mode loads RIGHT.
	 */
	public void callMyGroupInvites(final HCTabView.AdapterMode adapterMode) {
		CallAPI api = new CallAPI(this);
		RequestParams params = new RequestParams();
		params.put("email", UserInfo.getInstance(this).getEmail());
		api.setOnAPIBack(new CallAPI.OnAPIBack() {
			
			@Override
			public void doAPIBackThings(JSONObject j, CallAPI.State state) throws JSONException {
				// getJSONArray throws JSONException when a key is absent. If "groups" is missing,
				// neither adapter changes; if only "invalid_groups" is missing, the left tab is
				// updated and the right is not.
				setLeftListView(j);
				setRightListView(j);
				if(adapterMode == HCTabView.AdapterMode.LEFT){
					tabView.reload();
				}else{
					tabView.loadData(HCTabView.AdapterMode.RIGHT);
				}
			}
		});
		
		api.call("http://bikeapp.example/index.php/api/myGroupInvites", params);
	}
	
	public void setRightListView(JSONObject j) throws JSONException{
		final JSONArray jArray = j.getJSONArray("invalid_groups");
		// The last-seen count is stored as a string, so the array length is converted before
		// comparing. For example, a stored "3" and five items shows the badge. A different set of
		// items with the same length leaves it unchanged.
		final ImageView img_new_msg = (ImageView) tabView.findViewById(R.id.img_new_msg);
		// show the badge when the invite count differs from the last seen one
		if(!tabView.getTogatherMsgCount().equals(String.valueOf(jArray.length()))){
			img_new_msg.setVisibility(View.VISIBLE);
		}
		// Opening the right tab hides the badge and records the current length, so the next fetch
		// with the same length keeps the badge hidden.
		tabView.setOnRightBtnClickLIstener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				img_new_msg.setVisibility(View.GONE);
				tabView.setTogatherMsgCount(String.valueOf(jArray.length()));
			}
		});
		
		tabView.setRightAdapter(new NonParticipateAdapter(this, jArray));
	}
	
	void setLeftListView(JSONObject j) throws JSONException{
		// The listeners capture this array, and the clicked position indexes into the same array
		// given to ParticipateAdapter.
		final JSONArray jArray = j.getJSONArray("groups");
		tabView.setLeftAdapter(new ParticipateAdapter(this, jArray));
		tabView.setLeftOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				try {
					// If "groupid" is missing, the stack trace is printed and the detail screen
					// still opens without a groupID extra.
					intent.putExtra("groupID", jArray.getJSONObject(position).getString("groupid"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				startActivity(intent.setClass(TogatherMainActivity.this, MissionDetailActivity.class));
			}
		});
		tabView.setLeftOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent,final View view, final int position, long id) {
				AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(TogatherMainActivity.this);
				MyAlertDialog.setTitle(getString(R.string.delete_title));
				MyAlertDialog.setMessage(getString(R.string.delete_message));
				
		        MyAlertDialog.setPositiveButton(getString(R.string.delete_yes),
		                    new DialogInterface.OnClickListener(){
		                        public void onClick(DialogInterface arg0, int arg1) {

		                        	try {
										// The group id is read again from the captured array when
										// the user confirms, not when the dialog opens.
										deleteGroupById(jArray.getJSONObject(position).getString("groupid"));
									} catch (JSONException e) {
										e.printStackTrace();
									}
		                        }
		        });
		        MyAlertDialog.setNegativeButton(getString(R.string.delete_no),null);
		        MyAlertDialog.show();
				// Returning true consumes the long press, so the item click listener does not also
				// open the detail screen.
				return true;
			}
		});
	}
	
	/**
	 * The callback refetches in LEFT mode, so the joined-groups tab redraws after a leave request
	 * is answered.
	 */
	public void deleteGroupById(String group_id){
		CallAPI api = new CallAPI(this);
		
		api.setOnAPIBack(new CallAPI.OnAPIBack() {
			
			@Override
			public void doAPIBackThings(JSONObject j, CallAPI.State state) throws JSONException {
				callMyGroupInvites(HCTabView.AdapterMode.LEFT);
			}
		});
		
		callGroupEventsApi(group_id, GroupEvent.LEAVE, api);
	}
	
	/**
	 * The caller supplies the CallAPI, so the caller's callback decides what happens afterwards.
	 * The "join" parameter is "1" for JOIN and "0" for LEAVE.
	 */
	public void callGroupEventsApi(String group_id,GroupEvent ge,CallAPI api){
		RequestParams params = new RequestParams();
		
		params.put("email", UserInfo.getInstance(this).getEmail());
		params.put("groupid", group_id);
		switch(ge){
		case JOIN:
			params.put("join", "1");
			break;
		case LEAVE:
			params.put("join", "0");
			break;
		}
		
		api.call("http://bikeapp.example/index.php/api/joinGroup", params);
		
	}
	
	void groupEvent(){
		
	}
}
