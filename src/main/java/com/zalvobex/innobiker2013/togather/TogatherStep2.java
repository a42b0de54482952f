/*
 * Lets the user pick invitees for the group being built in TogatherStep1, using the shared
 * instance returned by FriendsAdapter.getInstance(). If no instance exists, the source depends on
 * the login: a non-empty Facebook id fetches Facebook friends, signing in first if needed.
 * Otherwise an email-based list is built, and a mail button opens a dialog for up to three extra
 * addresses. An existing instance is reused, so picks made earlier survive reopening this screen
 * until TogatherStep1 removes it. Row taps go to the adapter and refresh the selected-count label,
 * and typing in the search field calls showMatchFriends on the adapter.
 */
package com.zalvobex.innobiker2013.togather;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.zalvobex.innobiker2013.R;
import com.zalvobex.innobiker2013.adapter.FriendsAdapter;
import com.zalvobex.innobiker2013.login.UserInfo;
import com.zalvobex.innobiker2013.socialnetwork.Facebook;
import com.zalvobex.innobiker2013.socialnetwork.ISocialNetwork;
import com.zalvobex.innobiker2013.socialnetwork.ISocialNetworkCallback;

import org.json.JSONArray;
import org.json.JSONException;

public class TogatherStep2 extends TogatherActivity {

	ListView lv_friends;
	Facebook facebook;
	FriendsAdapter friendAdapter;
	TextView tv_fd_count;
	EditText et_search;
	Button btn_mail;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding results to the active Facebook Session lets a login started by
		// facebook.signin complete when its activity returns here.
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		facebook = new Facebook(this);
		facebook.onCreate(savedInstanceState);
		// This clearHiddenRecord call runs on a reused instance before setListView attaches it to
		// the list.
		if(FriendsAdapter.getInstance() != null)
			FriendsAdapter.getInstance().clearHiddenRecord();
		setTitile(getString(R.string.togather_step2));
		setRootView(R.layout.layout_togather_step2);
		setRightBtn();
		lv_friends = (ListView) getRootView().findViewById(R.id.lv_friends);
		tv_fd_count = (TextView) getRootView().findViewById(R.id.tv_fd_count);
		et_search = (EditText) getRootView().findViewById(R.id.et_search);
		btn_mail = (Button) getRootView().findViewById(R.id.btn_mail);

		// The label shows 0 until an adapter exists; in the reuse branch below it is overwritten
		// with the real count.
		tv_fd_count.setText(String.format(getString(R.string.togather_already_selected_fd), 0));
		setEdittext();
		
		// Null means a first visit since TogatherStep1 removed the instance. In the other branch
		// setListView assigns friendAdapter from getInstance() before its count is read.
		if(FriendsAdapter.getInstance() == null){
			checkIsFBorEmailLoginAndGoFlow();
		}else{
			setListView();
			tv_fd_count.setText(String.format(getString(R.string.togather_already_selected_fd), friendAdapter.getCheckedCnt()));
		}
	}

	private void checkIsFBorEmailLoginAndGoFlow() {
		// An empty stored Facebook id is treated as an email login.
		if (!UserInfo.getInstance(this).getFBID().equals("")) {
			getFBFriends();
		} else {
			setEmailLoginFdList();
			btn_mail.setVisibility(View.VISIBLE);
			btn_mail.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showAddFriendDialog();
				}
			});
		}
	}
	
	/**
	 * The dialog cannot be cancelled by back or outside touches, so only Cancel or OK close it.
	 */
	private void showAddFriendDialog(){
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialog_add_friend_email);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		dialog.setCancelable(false);
		Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
		Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btn_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditText et_mail1 = (EditText) dialog
						.findViewById(R.id.et_mail1);
				EditText et_mail2 = (EditText) dialog
						.findViewById(R.id.et_mail2);
				EditText et_mail3 = (EditText) dialog
						.findViewById(R.id.et_mail3);
				// Each non-empty field is passed to setFriendEmail in order one to three, and
				// blank fields are skipped. The count label is then refreshed from the adapter.
				if (!et_mail1.getText().toString().equals("")) {
					System.out.println("caca et_mail1 :"
							+ et_mail1.getText().toString());
					friendAdapter.setFriendEmail(et_mail1.getText()
							.toString());
				}
				if (!et_mail2.getText().toString().equals("")) {
					friendAdapter.setFriendEmail(et_mail2.getText()
							.toString());
				}
				if (!et_mail3.getText().toString().equals("")) {
					friendAdapter.setFriendEmail(et_mail3.getText()
							.toString());
				}
				tv_fd_count
						.setText(String.format(getString(R.string.togather_already_selected_fd),
								 friendAdapter.getCheckedCnt()));
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void setEdittext() {
		// The search field stretches to full width while focused and shrinks to its content width
		// when focus leaves.
		et_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT);
					et_search.setLayoutParams(params);
				} else {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.MATCH_PARENT);
					et_search.setLayoutParams(params);
				}
			}
		});
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;

				// Only the Done action hides the keyboard and consumes the event; other actions
				// return false so the default handling still runs.
				if (actionId == EditorInfo.IME_ACTION_DONE) {

					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);

					handled = true;
				}
				return handled;
			}
		});
		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				System.out.println("caca key:"+s.toString());
				// Until an adapter exists, for example while Facebook friends are still loading,
				// typing filters nothing.
				if (FriendsAdapter.getInstance() != null)
					FriendsAdapter.getInstance().showMatchFriends(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void getFBFriends() {
		// After a sign-in, the list loads only on the Complete status; any other status leaves the
		// list empty.
		if (facebook.isLogin()) {
			setFBFriendList();
		} else {
			facebook.signin(new ISocialNetworkCallback() {
				public void detectRequestStatus(ISocialNetwork handler,
						ISocialNetworkCallback.SocialNetworkStatus status) {
					if (status == ISocialNetworkCallback.SocialNetworkStatus.Complete) {
						setFBFriendList();
					}
				}
			});
		}
	}

	private void setFBFriendList() {
		facebook.APIs().requestFacebookFriends(new Request.Callback() {
			public void onCompleted(Response response) {
				// A missing response or graph object is ignored. Otherwise the "data" array is
				// passed to getInstance(context, friends), which provides the instance this screen
				// then shows.
				if (response != null && response.getGraphObject() != null) {
					try {
						GraphObject go = response.getGraphObject();
						JSONArray friends = go.getInnerJSONObject().getJSONArray(
								"data");
						friendAdapter = FriendsAdapter.getInstance(TogatherStep2.this, friends);
						setListView();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	void setEmailLoginFdList() {
		// Email logins get an adapter built from the context alone, with no friend array.
		friendAdapter =  FriendsAdapter.getInstance(this);
		setListView();
	}

	private void setRightBtn() {
		Button btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setText(R.string.bottom_finish);
		btn_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picks are not passed back in the result; TogatherStep1 reads them from the
				// shared adapter in its onRestart.
				TogatherStep2.this.setResult(RESULT_OK);
				finish();
			}
		});
	}

	public FriendsAdapter getFriendAdapter() {
		return friendAdapter;
	}

	private void setListView() {
		// The reuse path in onCreate reaches here with friendAdapter still null, so it takes the
		// shared instance.
		if(friendAdapter == null){
			friendAdapter = FriendsAdapter.getInstance();
		}
		
		lv_friends.setAdapter(friendAdapter);
		lv_friends.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The tapped position goes to the adapter, and the label is then rebuilt from
				// getCheckedCnt().
				friendAdapter.setItemClickPosition(position);
				tv_fd_count.setText(String.format(getString(R.string.togather_already_selected_fd), friendAdapter.getCheckedCnt()));
			}
		});
	}
}
