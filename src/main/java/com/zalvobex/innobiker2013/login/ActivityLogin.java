/*
 * Runs the app's entry login screen. On creation it checks the local database version, sets up the
 * shared image loader, and fetches a background image URL from the server to show behind the
 * buttons. It also creates a Facebook handler and forwards the activity's lifecycle and results to
 * it. A stored email or an active Facebook login sends the user straight to the menu. Otherwise
 * the buttons lead to Facebook sign-in followed by app registration, guest mode, email login or
 * registration, and onRestart closes this screen once another screen has stored an email.
 */
package com.zalvobex.innobiker2013.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.parse.ParseInstallation;
import com.zalvobex.innobiker.api.CallAPI;
import com.zalvobex.innobiker.db.DBHelper;
import com.zalvobex.innobiker2013.MenuActivity;
import com.zalvobex.innobiker2013.R;
import com.zalvobex.innobiker2013.socialnetwork.Facebook;
import com.zalvobex.innobiker2013.socialnetwork.ISocialNetwork;
import com.zalvobex.innobiker2013.socialnetwork.ISocialNetworkCallback;
import com.zalvobex.innobiker2013.socialnetwork.SocialNetworkHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLogin extends Activity implements View.OnClickListener {
    Facebook fb;
    
    int[] bg_darwable = {R.drawable.t1, R.drawable.t2, R.drawable.t3};
    
	@Override
	protected void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
	    super.onActivityResult(aRequestCode, aResultCode, aData);
	    // Every result goes to the Facebook handler, which is set in onCreate, so this relies on
	    // onCreate having run first.
	    fb.onActivityResult(aRequestCode, aResultCode, aData);
	}
	
	@Override
	public void onRestart(){
		super.onRestart();
		// Coming back from the email or registration screen with a stored email means login
		// succeeded there, so this screen closes instead of showing again.
		if(!UserInfo.getInstance(this).getEmail().equals(""))
			finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_login);
		
		DBHelper.getInstance(this).checkVersion();
		
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
        	.build();
		// The singleton loader must be initialised before initBackground's callback calls
		// displayImage on it, which is why this comes before initBackground.
		ImageLoader.getInstance().init(config);
		
		initBackground();
		
		// The cast assumes the handler returned for the Facebook identifier is a Facebook
		// instance.
		fb = (Facebook) SocialNetworkHandler.handlerWithIdentify(SocialNetworkHandler.SocialNetworkIdentify.Facebook, this);
		fb.onCreate(savedInstanceState);
		
		// Only a user who already has a stored email gets the push token refreshed with the
		// current installation's object id.
		if(!UserInfo.getInstance(this).getEmail().equals("")){
			UserInfo.getInstance(this).updateUser(UserInfo.push_token, ParseInstallation.getCurrentInstallation().getObjectId());
		}
		
		// intentToMenu finishes this activity, but onCreate still runs to the end and binds the
		// buttons below.
		if(fb.isLogin() || !UserInfo.getInstance(this).getEmail().equals(""))
			intentToMenu();
		
		Button btn_fb = (Button)findViewById(R.id.btn_fb);
		Button btn_mail = (Button)findViewById(R.id.btn_mail);
		Button btn_next = (Button)findViewById(R.id.btn_next);
		TextView tv_reg = (TextView)findViewById(R.id.tv_reg);
		
		btn_fb.setOnClickListener(this);
		btn_mail.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		tv_reg.setOnClickListener(this);
	}
	
	private void initBackground(){
		CallAPI api = new CallAPI(this);
		
		api.setOnAPIBack(new CallAPI.OnAPIBack() {
			
			@Override
			public void doAPIBackThings(JSONObject j, CallAPI.State state) {
				// The reply state is not checked here; if "imageurl" is missing, the exception is
				// logged and the unchanged initial value is passed to the loader.
				String imageUrl = "";
				try {
					imageUrl = j.getString("imageurl");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ImageView img_bg = (ImageView)findViewById(R.id.img_bg);
				ImageLoader.getInstance().displayImage(imageUrl, img_bg);						
			}
		});
		
		api.call("http://api.example/index.php/api/getLoginImage");
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_fb:
				fb.signin(new ISocialNetworkCallback() {
					
					@Override
					public void detectRequestStatus(ISocialNetwork aSocialNetworkHandle,
							SocialNetworkStatus aRequestStatus) {
						// Name, email and Facebook id are read from UserInfo only after sign-in
						// reports Complete, and they are sent with an empty scrm_email.
						if(aRequestStatus == SocialNetworkStatus.Complete){							
							RequestParams params = new RequestParams();
							params.put("username",UserInfo.getInstance(ActivityLogin.this).getUserName());									
							params.put("email", UserInfo.getInstance(ActivityLogin.this).getEmail());
							params.put("facebookid", UserInfo.getInstance(ActivityLogin.this).getFBID());									
							params.put("scrm_email","");
							
							CallAPI api = new CallAPI(ActivityLogin.this);
							api.setOnAPIBack(new CallAPI.OnAPIBack() {
								
								@Override
								public void doAPIBackThings(JSONObject j, CallAPI.State state) {									
									// A non-OK reply leaves the user on this screen without any
									// message.
									if(state != CallAPI.State.OK) return;
									UserInfo user = UserInfo.getInstance(ActivityLogin.this);
									user.updateUser(UserInfo.push_token, user.getParseObjectID());
									
									intentToMenu();
								}
							});
							api.call("http://api.example/index.php/api/registerApp", params);
						}else{
							System.out.println("login fail");
						}
					}
				});
				break;
			case R.id.btn_next:
				
				// The guest flag is set before leaving, so the menu can tell a guest from a
				// logged-in user.
				UserInfo.getInstance(ActivityLogin.this).setIsGuest(true);
				
				intentToMenu();
				break;
			case R.id.btn_mail:
				intentToMail();
				break;
			case R.id.tv_reg:
				intentToReg();
				break;
		}
	}

	private void intentToMail() {
		Intent intent = new Intent();
		intent.setClass(this, ActivityLoginWithEmail.class);
		startActivity(intent);
	}
	
	private void intentToReg() {
		Intent intent = new Intent();
		intent.setClass(this, ActivityRegNewAccount.class);
		startActivity(intent);
	}
	
	/**
	 * Finishing after starting the menu keeps Back from returning to the login screen.
	 */
	private void intentToMenu() {
		Intent intent = new Intent();
		intent.setClass(this, MenuActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * The Facebook handler gets the same bundle so it can save its own state alongside the
	 * activity's.
	 */
	@Override protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		fb.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onStart() {
	    super.onStart();
	    // Lifecycle calls go to the Facebook handler right after the framework's own callback.
	    fb.onStart();
	}

	@Override
	protected void onStop() {
	    super.onStop();
	    fb.onStop();
	}
}
