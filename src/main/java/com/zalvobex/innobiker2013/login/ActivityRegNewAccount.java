/*
 * Registers a new account by one of two routes. The member route posts an email and password to
 * the member service, keeps the returned token and member id in UserInfo, and then registers an
 * app account that carries them. The direct route registers with the app API using only a name and
 * email. A successful app registration fills UserInfo from the reply and opens the menu, finishing
 * this screen. Other controls open the privacy screen, an external about page, or the inherited
 * Facebook registration.
 */
package com.zalvobex.innobiker2013.login;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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

public class ActivityRegNewAccount extends FacebookActivity implements View.OnClickListener{	
	EditText et_eamil, et_name ,et_road_email, et_road_name, et_road_password;
	Button btn_fb_reg, btn_read_rule, btn_finish;
	CheckBox cb_ok;
	
	/**
	 * Captured when the activity object is constructed, before onCreate, and shared by the
	 * callbacks.
	 */
	UserInfo userInfo = UserInfo.getInstance(this);
	/** Keeps the reply's handler, which loopj holds only weakly, until it is handled. */
	private AsyncHttpResponseHandler regHandler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg_new_account);
		init();
		
	}
	
	private void init() {
		btn_fb_reg = (Button)findViewById(R.id.btn_fb_reg);
		btn_read_rule = (Button)findViewById(R.id.btn_read_rule);
		btn_finish = (Button)findViewById(R.id.btn_finish);
		
		et_eamil = (EditText)findViewById(R.id.et_eamil);
		et_name = (EditText)findViewById(R.id.et_name);
		et_road_email = (EditText)findViewById(R.id.et_road_email);
		et_road_name = (EditText)findViewById(R.id.et_road_name);
		et_road_password = (EditText)findViewById(R.id.et_road_password);
		
		TextView tv_policy = (TextView)findViewById(R.id.tv_policy);
		Button btn_knowmore = (Button)findViewById(R.id.btn_knowmore);
		Button btn_aboutme = (Button)findViewById(R.id.btn_aboutme);
		
		cb_ok = (CheckBox)findViewById(R.id.cb_ok);
		
		// Adds underlining to the existing paint flags so the policy text reads as a link.
		tv_policy.setPaintFlags(tv_policy.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);
		
		btn_fb_reg.setOnClickListener(this);
		btn_read_rule.setOnClickListener(this);
		btn_finish.setOnClickListener(this);
		btn_knowmore.setOnClickListener(this);
		tv_policy.setOnClickListener(this);
		btn_aboutme.setOnClickListener(this);
		
	}
	
	private void callRegSCRMAPI() {
		RequestParams params = new RequestParams();
		params.put("cmd", "reg");
		params.put("email", et_road_email.getText().toString());
		params.put("pwd", et_road_password.getText().toString());
		params.put("appid", "1");
		params.put("device", "4");
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://member.example/admin/Api/MemberActionByApp.ashx", params, regHandler = new AsyncHttpResponseHandler() {
			@Override
            public void onSuccess(String response) {
				try {
					// Each value is parsed from the response string again; a false "res" shows the
					// service's "msg" instead.
					boolean isResSucc = new JSONObject(response).getBoolean("res");
					if(isResSucc){
						// Values come from the first element of "data"; an empty array throws
						// JSONException, which is only logged.
						String appToke = new JSONObject(response).getJSONArray("data").getJSONObject(0).getString("AppToken");
						String memberId = new JSONObject(response).getJSONArray("data").getJSONObject(0).getString("MemberId");
						// Token and member id are stored before the app registration call, so they
						// remain set even if that call fails.
						userInfo.setSCRMToken(appToke);
						userInfo.setSCRMMemberID(memberId);
						
						RequestParams params = new RequestParams();
						// The app account takes its name from the member-route name field and gets
						// an empty Facebook id.
						params.put("username", et_road_name.getText().toString());
						params.put("email", et_road_email.getText().toString());
						params.put("facebookid", "");
						params.put("scrm_email",appToke);
						params.put("memberid", memberId);
						
						callRegisInnoBikeAPI(params);
					}else{
						String msg = new JSONObject(response).getString("msg");
						Constants.showAlet(ActivityRegNewAccount.this, "", msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_fb_reg:
				innobikerSinginWithFacebook();
				break;
				
			// Both this button and the next open the same about page.
			case R.id.btn_knowmore:
				intentToOutsideWeb("http://www.portal.example/en/about.aspx");
				break;
				 
			case R.id.btn_aboutme:
				intentToOutsideWeb("http://www.portal.example/en/about.aspx");
				break;
				
			case R.id.tv_policy:
				intentToPravicy();
				break;
				
			case R.id.btn_finish:
				// A filled member email takes precedence over the plain email, and only that route
				// needs the agreement checkbox.
				if(et_eamil.getText().toString().equals("") && et_road_email.getText().toString().equals("")){
					// nothing entered
				}else if(!et_road_email.getText().toString().equals("")){
					if(cb_ok.isChecked()){
						callRegSCRMAPI();
					}else{
						Constants.showAlet(this, "", getString(R.string.alert_need_check_agreement));
					}
				}else{
					// The direct route sends empty Facebook id and scrm_email values, and it does
					// not check the agreement box.
					RequestParams params = new RequestParams();
					params.put("username", et_name.getText().toString());
					params.put("email", et_eamil.getText().toString());
					params.put("facebookid", "");
					params.put("scrm_email","");
					
					callRegisInnoBikeAPI(params);
				}
				break;
			
		}
	}

	private void intentToPravicy() {
		Intent intent = new Intent();
		intent.setClass(this, ActivityPrivacy.class);
		startActivity(intent);	
	}
	
	private void intentToOutsideWeb(String url) {
		Intent i = new Intent(android.content.Intent.ACTION_VIEW); 
		i.setData(Uri.parse(url));
		startActivity(i);
	}
	
	private void callRegisInnoBikeAPI(RequestParams params) {
		CallAPI api = new CallAPI(this);
		api.setOnAPIBack(new CallAPI.OnAPIBack() {
			
			@Override
			public void doAPIBackThings(JSONObject j, CallAPI.State state) {
				// A non-OK reply leaves the user here without a message.
				if(state != CallAPI.State.OK) return;
				userInfo.setUserInfoByJSON(j);
				intentToMenuActivity();
			}
		});
		api.call("http://api.example/index.php/api/registerApp", params);
	}
	
	/**
	 * Finishing keeps Back from the menu from returning to registration.
	 */
	private void intentToMenuActivity() {
		Intent intent = new Intent();
		intent.setClass(this, MenuActivity.class);
		startActivity(intent);
		finish();
	}
	
}
