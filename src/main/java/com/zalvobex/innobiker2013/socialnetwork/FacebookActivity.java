/*
 * Hosts the Facebook wrapper for an Android activity: onCreate builds it through
 * SocialNetworkHandler, and each lifecycle method forwards to it. innobikerSinginWithFacebook logs
 * in, then registers the user with the app's backend and opens MenuActivity on success.
 * showToastAfterPost reports the result of a share.
 */
package com.zalvobex.innobiker2013.socialnetwork;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.Response;
import com.facebook.Settings;
import com.loopj.android.http.RequestParams;
import com.zalvobex.innobiker.api.CallAPI;
import com.zalvobex.innobiker2013.MenuActivity;
import com.zalvobex.innobiker2013.R;
import com.zalvobex.innobiker2013.login.UserInfo;

import org.json.JSONObject;

public class FacebookActivity extends Activity{

	Facebook facebook;
	
@Override
public void onResume() {
	super.onResume();
	// Reports the app install under the configured app id each time the activity resumes, in
	// the background.
	Settings.publishInstallAsync(this,
			getString(R.string.fb_id));
	}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	// Forwarding lets the session finish a login that returned through this activity.
	facebook.onActivityResult(requestCode, resultCode, data);
}

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// The cast holds because the Facebook identify always yields a Facebook instance. The field
	// must be set here, before the other lifecycle methods use it.
	facebook = (Facebook) SocialNetworkHandler
			.handlerWithIdentify(SocialNetworkHandler.SocialNetworkIdentify.Facebook,
					this);
	facebook.onCreate(savedInstanceState);
}

@Override
protected void onSaveInstanceState(Bundle outState) {
	super.onSaveInstanceState(outState);
	facebook.onSaveInstanceState(outState);
}

@Override
protected void onStart() {
	super.onStart();
	facebook.onStart();
}

@Override
protected void onStop() {
	super.onStop();
	facebook.onStop();
}

public Facebook getFacebook(){
	return facebook;
}
/**
 * Fits a post callback: a response without an error shows the joined success strings, and one with
 * an error shows its message.
 */
public void showToastAfterPost(Response response) {
	if(response.getError() == null)
		Toast.makeText(
				this,
				(getString(R.string.share_title) + " " + getString(R.string.bottom_finish)),
				Toast.LENGTH_LONG).show();
	else {
		Toast.makeText(this,
				"error:" + response.getError().getErrorMessage(),
				Toast.LENGTH_LONG).show();
		
			}
}

public void innobikerSinginWithFacebook(){
	getFacebook().signin(new ISocialNetworkCallback() {
		
		@Override
		public void detectRequestStatus(ISocialNetwork handler,
				SocialNetworkStatus status) {
			if(status == SocialNetworkStatus.Complete){
				RequestParams params = new RequestParams();
				// These values were filled in by getFBUserInfo, which runs before Complete is
				// reported.
				params.put("username", UserInfo.getInstance(FacebookActivity.this).getUserName());
		        params.put("email", UserInfo.getInstance(FacebookActivity.this).getEmail());
		        params.put("facebookid", UserInfo.getInstance(FacebookActivity.this).getFBID());
		        // This field is sent empty on every registration.
		        params.put("scrm_email", "");
				CallAPI api = new CallAPI(FacebookActivity.this);
				api.setOnAPIBack(new CallAPI.OnAPIBack() {
					
					@Override
					public void doAPIBackThings(JSONObject j, CallAPI.State state) {

						// Only a registered user goes on: the menu opens and this activity closes.
						if(state != CallAPI.State.OK) return;
						UserInfo user = UserInfo.getInstance(FacebookActivity.this);
				        user.updateUser(UserInfo.push_token,
				        		user.getParseObjectID());
			            Intent intent = new Intent();
						intent.setClass(FacebookActivity.this, MenuActivity.class);
						startActivity(intent);
						FacebookActivity.this.finish();
					}
				});
				api.call("https://app-service.example/index.php/api/registerApp", params);
			}else{
				
				// Any status other than Complete, including Fail, is only logged and the activity
				// stays open.
				System.out.println("login fail");
			}
			
		}
	});
}

}
