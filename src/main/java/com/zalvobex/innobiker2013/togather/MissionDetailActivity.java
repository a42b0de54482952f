/*
 * Shows one riding group's mission. onCreate reads groupID from the intent and builds its layout
 * inside the TogatherActivity shell. callAPIAndSetData then posts the user's email and the group
 * id to the groupInfo API, and its callback fills the stats, the journeys list and the share and
 * members buttons from the returned "group" object. The members button opens showDialog, where the
 * user can leave the group or pick friends in TogatherStep2; that result returns through
 * onActivityResult, which sends the invitations through callInviteNewFriends. Sharing goes through
 * postFBtoFeed, signing in to Facebook first when needed, and the data is fetched again whenever
 * the activity restarts.
 */
package com.zalvobex.innobiker2013.togather;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.loopj.android.http.RequestParams;
import com.zalvobex.innobiker.api.CallAPI;
import com.zalvobex.innobiker2013.Constants;
import com.zalvobex.innobiker2013.R;
import com.zalvobex.innobiker2013.adapter.FriendsAdapter;
import com.zalvobex.innobiker2013.login.UserInfo;
import com.zalvobex.innobiker2013.socialnetwork.Facebook;
import com.zalvobex.innobiker2013.socialnetwork.ISocialNetwork;
import com.zalvobex.innobiker2013.socialnetwork.ISocialNetworkCallback;
import com.zalvobex.innobiker2013.tracking.TrackingActivity;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MissionDetailActivity extends TogatherActivity {

	/**
	 * Decides whether a share can post at once or must sign in first; onCreate forwards the saved
	 * state to it.
	 */
	Facebook facebook ;
	Bitmap fast ;
	/**
	 * Taken from the "groupID" extra and sent with every group API call.
	 */
	String groupID;
	
	LinearLayout ll_main ;
	ListView lv_data ;
	Button btn_right ;
	
	/**
	 * Request code for TogatherStep2; onActivityResult matches it to send the invitations.
	 */
	final int REQUEST_CODE_FROM_FRIEND_LIST = 100 ;
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only this request code sends invitations, and it does so whatever resultCode holds, so
		// backing out of the friend picker still calls the invite API with whatever FriendsAdapter
		// holds.
		switch (requestCode) {
			case REQUEST_CODE_FROM_FRIEND_LIST: // 有邀請新的朋友
				callInviteNewFriends();
				break;
		}
		// Every result is also passed to the active Facebook session, so a sign-in started from
		// the share button can complete.
		Session.getActiveSession().onActivityResult(this, requestCode,resultCode, data);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Fetches the group info again when the user comes back, for example from a tracking run
		// or the friend picker, so the totals stay current.
		callAPIAndSetData();
	}
	
	public MissionDetailActivity(){
		super();
		facebook = new Facebook(this);
	}
	
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		facebook.onCreate(savedInstanceState);
		// The activity must be started with extras that hold "groupID"; getExtras() is
		// dereferenced directly.
		groupID = getIntent().getExtras().getString("groupID");
		// Must follow super.onCreate, which sets the shell whose ll_main receives this layout, and
		// must come before any getRootView lookup below.
		setRootView(R.layout.layout_mission_detail);
		setBackBtnEnable();
		setBottomActionBtnEnable(getString(R.string.togather_start_new_record), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The tracking screen receives the group id under the key "groudID".
				intent.putExtra("groudID", groupID);
				intent.setClass(MissionDetailActivity.this, TrackingActivity.class);
				startActivity(intent);
			}
		});
		
		ll_main = (LinearLayout)getRootView().findViewById(R.id.ll_main);
		lv_data = (ListView)getRootView().findViewById(R.id.lv_data);
		// Looked up on the activity rather than the root view, so this is the shell's top-right
		// button.
		btn_right = (Button)findViewById(R.id.btn_right);
		
		callAPIAndSetData();
	}

	/**
	 * Each response rebinds every listener and replaces the journeys adapter, so calling this
	 * again on restart leaves no stale handlers.
	 */
	private void callAPIAndSetData() {
		CallAPI api = new CallAPI(this);
		api.setOnAPIBack(new CallAPI.OnAPIBack() {
			@Override
			public void doAPIBackThings(final JSONObject j, CallAPI.State state)throws JSONException {
				final TextView tv_goal = (TextView)(getRootView().findViewById(R.id.tv_goal));
				
				final TextView tv_user_name = (TextView)(getRootView().findViewById(R.id.tv_user_name));
				final TextView tv_group_name = (TextView)(getRootView().findViewById(R.id.tv_group_name));
				final TextView tv_this_group_accomulate = (TextView)(getRootView().findViewById(R.id.tv_this_group_accomulate));
				final TextView tv_total_accomulatev = (TextView)(getRootView().findViewById(R.id.tv_total_accomulate));
				final TextView tv_total_reduce_co2 = (TextView)(getRootView().findViewById(R.id.tv_total_reduce_co2));
				final TextView tv_ranking = (TextView)(getRootView().findViewById(R.id.tv_ranking));
				
				// The title and the group name both come from "group".name; getJSONData gives ""
				// if it is missing.
				setTitile(getJSONData(j,"name"));
				final Button btn_facebook = (Button)(getRootView().findViewById(R.id.btn_facebook));
				
				tv_group_name.setText(getJSONData(j,"name"));
				tv_goal.setText(getJSONData(j,"goal"));
				tv_user_name.setText(UserInfo.getInstance(MissionDetailActivity.this).getUserName());
				tv_this_group_accomulate.setText(getJSONData(j,"distance"));
				// "totaldistance" must parse as a float and is shown with two decimals, so
				// "12.3456" becomes "12.35".
				tv_total_accomulatev.setText( String.format("%.02f",Float.valueOf(getJSONData(j,"totaldistance"))));
				// Total distance is divided by 9 and multiplied by Constants.KM2Co2Constants, then
				// shown with two decimals; for example, "18" gives 2 times the constant.
				tv_total_reduce_co2.setText( String.format("%.02f",(Float.valueOf(getJSONData(j,"totaldistance")) / 9 * Constants.KM2Co2Constants)));
				tv_ranking.setText(getJSONData(j,"globalranking")) ;
				

				// share to Facebook, signing in first if needed
				btn_facebook.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(MissionDetailActivity.this, R.string.share_title,Toast.LENGTH_LONG).show();

						// Built on each click from the response j that this callback captured, so
						// a share uses the data from the load that bound this listener.
						final HashMap<String, String> params = new HashMap<String, String>();
						// Fills the togather_share_to_fb format with the group name first and this
						// group's distance second.
						params.put("message", String.format( getString(R.string.togather_share_to_fb), getJSONData(j, "name"),getJSONData(j, "distance")));
						params.put("link", Constants.googleStoreUel);
						if (facebook.isLogin()) {
							postFBtoFeed(params);
						} else {
							// If sign-in does not end in Complete, nothing is posted and only a
							// log line is written.
							facebook.signin(new ISocialNetworkCallback() {
								@Override
								public void detectRequestStatus(ISocialNetwork handler, SocialNetworkStatus status) {
									if (status == SocialNetworkStatus.Complete) {
										postFBtoFeed(params);
									} else {
										Log.e("fb login fail ", "YO");
									}
								}
							});
						}
					}
				});
				
				//show members
				btn_right.setVisibility(View.VISIBLE);
				// Shown and wired only once group data has arrived.
				btn_right.setBackgroundResource(R.drawable.icon_groups);
				btn_right.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Passes the same response, so the dialog lists the members from this
						// load.
						showDialog(j);
					}
				});
				
				// If "group" has no "journeys", a JSONException leaves the callback here, so
				// ll_main is never shown.
				lv_data.setAdapter(new TogatherGroupInfoAdapter(MissionDetailActivity.this, j.getJSONObject("group").getJSONArray("journeys")));
				// The main content becomes visible only after every view above has been filled.
				ll_main.setVisibility(View.VISIBLE);							
			}
		});
		RequestParams params = new RequestParams();
		params.put("email", UserInfo.getInstance(this).getEmail());
		params.put("groupid", groupID);
		api.call("https://api-server.example/index.php/api/groupInfo", params);
	}
	
	/**
	 * Reads a string field of the "group" object in j and returns "" when "group" or the key is
	 * missing, so callers always get a non-null string.
	 */
	String getJSONData(JSONObject j , String key){
		try {
			return j.getJSONObject("group").getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}
	/**
	 * Builds the members dialog from the given response, with buttons to cancel, leave the group
	 * or invite more friends.
	 */
	private void showDialog(final JSONObject j) {
		AlertDialog.Builder bulider = new AlertDialog.Builder(this);
		Rect displayRectangle = new Rect();
		Window window = getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		
		View layout = inflater.inflate(R.layout.dialog_fd_list, null );
		// The dialog takes at least 90% of the visible frame on each side; a 1080x1776 frame gives
		// a minimum of 972x1598.
		layout.setMinimumWidth((int)(displayRectangle.width() * 0.9f));
		layout.setMinimumHeight((int)(displayRectangle.height() * 0.9f));
		
		final TextView tv_name = (TextView)layout.findViewById(R.id.tv_name);
		final TextView tv_fd_cnt = (TextView)layout.findViewById(R.id.tv_fd_cnt);
		ListView lv_fd = (ListView)layout.findViewById(R.id.lv_fd);
		
		Button btn_cancel = (Button)layout.findViewById(R.id.btn_cancel);
		Button btn_left = (Button)layout.findViewById(R.id.btn_left);
		// This local btn_right hides the field; it is the dialog's invite button.
		Button btn_right = (Button)layout.findViewById(R.id.btn_right);
		
		btn_left.setText(R.string.togather_leave_group);
		btn_right.setText(R.string.togather_invite_group);
		
		JSONArray jArray = null ;
		try {
			// If "group" or "members" is missing, the list gets no adapter and the count below
			// shows 0.
			jArray = j.getJSONObject("group").getJSONArray("members");
			lv_fd.setAdapter(new FriendAdapter(jArray));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		tv_fd_cnt.setText(String.valueOf(jArray == null ? 0 : jArray.length()));
		tv_name.setText(getJSONData(j, "name"));
		
		bulider.setView(layout);
		// show() returns the dialog, which is kept so that each button can dismiss it.
		final Dialog dialog = bulider.show();
		
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		// Leaving calls joinGroup with join "0"; the dialog closes and the activity finishes only
		// once a response arrives.
		btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CallAPI api = new CallAPI(MissionDetailActivity.this);
				api.setOnAPIBack(new CallAPI.OnAPIBack() {
					
					@Override
					public void doAPIBackThings(JSONObject j, CallAPI.State state)
							throws JSONException {
						
						dialog.dismiss();
						MissionDetailActivity.this.finish();
					}
				});
		    	RequestParams params = new RequestParams();
		    	params.put("email", UserInfo.getInstance(MissionDetailActivity.this).getEmail());
		    	params.put("groupid", groupID );
		    	params.put("join", "0");
		    	api.call("https://api-server.example/index.php/api/joinGroup", params);
			}
		});
		
		
		// Opens the friend picker for a result; the invitations themselves are sent from
		// onActivityResult.
		btn_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MissionDetailActivity.this, TogatherStep2.class);
				startActivityForResult(intent, REQUEST_CODE_FROM_FRIEND_LIST);
				dialog.dismiss();
			}
		});
		
	}

	/**
	 * Sends the Facebook ids and emails gathered in the FriendsAdapter singleton, tagged with this
	 * group id, to the createGroup API. The singleton is cleared only after the server answers, so
	 * the picks stay until then.
	 */
	private void callInviteNewFriends() {
		CallAPI api = new CallAPI(MissionDetailActivity.this);
		RequestParams params = new RequestParams();
		params.put("groupid", groupID);
		params.put("facebookids", FriendsAdapter.getInstance().getFBInviteId());
		params.put("friendemails", FriendsAdapter.getInstance().getFriendInvitedEmail());
		api.setOnAPIBack(new CallAPI.OnAPIBack() {
			@Override
			public void doAPIBackThings(JSONObject j, CallAPI.State state) throws JSONException {
				FriendsAdapter.getInstance().removeInstance(); //clear data
			}
		});
		api.call("https://api-server.example/index.php/api/createGroup", params);
	}
	
    /**
     * Posts params to the user's feed through the Facebook wrapper and toasts the outcome:
     * share_title plus bottom_finish on success, or the error message otherwise.
     */
    private void postFBtoFeed(HashMap<String, String> params) {
        facebook.APIs().post2Feed(params, new Request.Callback() {
            @Override
            public void onCompleted(Response response) {
                if (response.getError() == null) {
                    Toast.makeText(MissionDetailActivity.this, getString(R.string.share_title) + " " + getString(R.string.bottom_finish), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(MissionDetailActivity.this, "error:" +  response.getError().getErrorMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }
	
	/**
	 * Member list adapter that builds every row up front in its constructor; getView returns the
	 * prebuilt row and ignores convertView.
	 */
	class FriendAdapter extends BaseAdapter{

		View[] itemView ;
		JSONArray jArray;
		public FriendAdapter (JSONArray jArray){
			this.jArray = jArray ;
			// jArray must not be null; showDialog builds this adapter only after it has read
			// "members".
			itemView = new View[jArray.length()];
			for(int i = 0 ; i < jArray.length();i++){
				try {
					makeItemView(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * The cell is stored before the fields are read, so a member without username or fbid
		 * still gets a row, lacking the name or the photo. Each row starts its own download of the
		 * member's Facebook Graph profile picture by fbid and sets it on img_photo when the file
		 * arrives.
		 */
		void makeItemView(final int position) throws JSONException{
			final JSONObject friend = jArray.getJSONObject(position);
			View cell = getLayoutInflater().inflate(R.layout.cell_friends, null);
			itemView[position] = cell ;
			final TextView tv_name = (TextView)cell.findViewById(R.id.tv_name);
			final ImageView img_photo = (ImageView)cell.findViewById(R.id.img_photo);
    		tv_name.setText(friend.getString("username"));
    		CallAPI api = new CallAPI(MissionDetailActivity.this) ;
    		api.setOnFileDownloaded(new CallAPI.OnFileDownloaded() {
				@Override
				public void doFileDownloadedTinghs(File file) {
					img_photo.setImageURI(Uri.fromFile(file));
				}
			});
    		api.downloadFile(String.format("http://graph.facebook.com/%s/picture", friend.getString("fbid")));
		}

		@Override
		public int getCount() {
			// Fixed at construction by the length of the members array.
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
	
	
}
