/*
 * Logs in by email through one of two routes. The plain route sends only an email to the app API.
 * The member route posts an email and password to the member service, then stores the returned app
 * token with the app API, registering an app account when the API answers NeedReg. A successful
 * route fills UserInfo from the reply JSON and opens the menu, finishing this screen. Facebook
 * sign-in comes from the inherited innobikerSinginWithFacebook.
 */
package com.zalvobex.innobiker2013.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalvobex.innobiker.api.CallAPI;
import com.zalvobex.innobiker2013.Constants;
import com.zalvobex.innobiker2013.MenuActivity;
import com.zalvobex.innobiker2013.R;
import com.zalvobex.innobiker2013.socialnetwork.FacebookActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLoginWithEmail extends FacebookActivity implements View.OnClickListener{
    EditText et_eamil, et_raod_email, et_road_password;
    Button btn_finish;
    /**
     * Captured when the activity object is constructed, before onCreate runs, and reused by every
     * callback below.
     */
    UserInfo userInfo = UserInfo.getInstance(this);
	/** Keeps the reply's handler, which loopj holds only weakly, until it is handled. */
	private AsyncHttpResponseHandler loginHandler;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_login_with_mail);
		init();
	}
	
	private void init() {
		TextView tv_go_reg1 = (TextView)findViewById(R.id.tv_go_reg1);
		TextView tv_go_reg2 = (TextView)findViewById(R.id.tv_go_reg2);
		btn_finish = (Button)findViewById(R.id.btn_finish);
		Button btn_fb_reg = (Button)findViewById(R.id.btn_fb_reg);
		et_eamil = (EditText)findViewById(R.id.et_eamil);
		et_raod_email = (EditText)findViewById(R.id.et_raod_email);
		et_road_password = (EditText)findViewById(R.id.et_road_password);
		
		btn_finish.setOnClickListener(this);
		btn_fb_reg.setOnClickListener(this);
		tv_go_reg1.setOnClickListener(this);
		tv_go_reg2.setOnClickListener(this);
	}
	
	private void callEmailLoginAPI() {
		CallAPI api = new CallAPI(this);
		RequestParams params = new RequestParams();
		params.put("email", et_eamil.getText().toString());
		
		api.setOnAPIBack(new CallAPI.OnAPIBack() {
			
			@Override
			public void doAPIBackThings(JSONObject j, CallAPI.State state) {
				// A non-OK reply is ignored silently; UserInfo is filled only from an OK reply
				// before navigating.
				if(state != CallAPI.State.OK) return;
				UserInfo.getInstance(ActivityLoginWithEmail.this).setUserInfoByJSON(j);
				intentToMenuActivity();
			}
		});
		
		api.call("https://api.example/index.php/api/emailLogin", params);
	}
	
	private void callLoginSCRMAPI() {
		RequestParams params = new RequestParams();
		params.put("cmd", "login");
		params.put("email", et_raod_email.getText().toString());
		params.put("pwd", et_road_password.getText().toString());
		params.put("appid", "1");
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://member.example/admin/Api/MemberActionByApp.ashx", params, loginHandler = new AsyncHttpResponseHandler() {
			@Override
            public void onSuccess(String response) {
				try {
					// The response string is parsed again for each value read; when "res" is false
					// the service's "msg" is shown in an alert.
					boolean isLoginSucc = new JSONObject(response).getBoolean("res");
					if(isLoginSucc){
						// Token and member id come from the first element of "data"; an empty
						// array throws JSONException, which is only logged below.
						String appToke = new JSONObject(response).getJSONArray("data").getJSONObject(0).getString("AppToken");
						String memberId = new JSONObject(response).getJSONArray("data").getJSONObject(0).getString("MemberId");
						// Email and member id are stored before the app API update, so they stay
						// set even if that update fails.
						userInfo.setEmail(et_raod_email.getText().toString());
						userInfo.setSCRMMemberID(memberId);
						
						RequestParams params = new RequestParams();
						params.put("email", et_raod_email.getText().toString());
						// The key is the UserInfo.scrm_email constant, and the value is the token
						// just received.
						params.put("key", UserInfo.scrm_email);
						params.put("value", appToke);
						params.put("memberid", memberId);
						userInfo.updateSCRMToken(params, new CallAPI.OnAPIBack() {
							
							@Override
							public void doAPIBackThings(JSONObject j, CallAPI.State state) throws JSONException {
								// Only OK and NeedReg are handled; any other state does nothing.
								if(CallAPI.State.OK == state){
									userInfo.setUserInfoByJSON(j);
									intentToMenuActivity();
								}
								if(CallAPI.State.NeedReg == state){
									// not registered yet: register with the part of the e-mail before "@" as user name
									RequestParams params = new RequestParams();
									// Input without "@" is used whole, for example "rider" stays
									// "rider".
									params.put("username", et_raod_email.getText().toString().split("@")[0]);
									params.put("email", et_raod_email.getText().toString());
									// Here scrm_email carries the member token, not an email
									// address.
									params.put("scrm_email",appToke);
									
									callRegisInnoBikeAPI(params);
								}
							}
						});
						
					}else{
						String msg = new JSONObject(response).getString("msg");
						Constants.showAlet(ActivityLoginWithEmail.this, "", msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }
		});
	}
	
	/**
	 * Finishing keeps Back from the menu from returning to this screen.
	 */
	private void intentToMenuActivity() {
		Intent intent = new Intent();
		intent.setClass(this, MenuActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Unlike the login screen's link to registration, this one finishes the current screen.
	 */
	private void intentToRegActivity() {
		Intent intent = new Intent();
		intent.setClass(this, ActivityRegNewAccount.class);
		startActivity(intent);
		finish();
	}
	
	private void callRegisInnoBikeAPI(RequestParams params) {
		CallAPI api = new CallAPI(this);
		api.setOnAPIBack(new CallAPI.OnAPIBack() {
			
			@Override
			public void doAPIBackThings(JSONObject j, CallAPI.State state) {
				if(state != CallAPI.State.OK) return;
				userInfo.setUserInfoByJSON(j);
				intentToMenuActivity();
			}
		});
		api.call("http://api.example/index.php/api/registerApp", params);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_fb_reg:
			innobikerSinginWithFacebook();
			break;
			
		case R.id.btn_finish:
			// If both emails are filled, the member route wins and the plain email field is
			// ignored.
			if(et_eamil.getText().toString().equals("") && et_raod_email.getText().toString().equals("")){
				// nothing entered
			}else if(!et_raod_email.getText().toString().equals("")){		
				callLoginSCRMAPI();
			}else{
				callEmailLoginAPI();
			}
			break;
		case R.id.tv_go_reg1:
			intentToRegActivity();
			break;
		case R.id.tv_go_reg2:
			intentToRegActivity();
			break;
			
		}
		
	}
	

}
