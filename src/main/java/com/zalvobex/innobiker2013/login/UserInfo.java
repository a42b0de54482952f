/*
 * Keeps the signed-in user's profile and riding totals in a private SharedPreferences file named
 * "UserInfo", through one shared instance reached via getInstance. Setters write each value with
 * an immediate commit and getters read it back, with an empty string meaning unset; the counters
 * are stored as text and parsed on each read. Server updates go out through CallAPI or a direct
 * loopj post whose reply is routed by its status field. logoutAll wipes the file but carries the
 * tutorial flag and the three totals over, then returns to ActivityLogin.
 */
package com.zalvobex.innobiker2013.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalvobex.innobiker.api.CallAPI;
import com.zalvobex.innobiker2013.Constants;
import com.zalvobex.innobiker2013.R;
import com.zalvobex.innobiker2013.socialnetwork.Facebook;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	public static final String push_token="1";
	public static final String scrm_email="2";
	public static final String facebook_id="3";
	public static final String language="4";
	public static final String country="5";
	
	/**
	 * Created on the first getInstance call and kept for the life of the process; only its context
	 * changes afterwards.
	 */
	static UserInfo userInfo = null;
	
	Context context;
	final String preName = "UserInfo";
	/**
	 * Held only in memory, not in the preferences, so it starts false in each process and
	 * logoutAll clears it.
	 */
	boolean isGuset = false;
	/** Keeps the reply's handler, which loopj holds only weakly, until it is handled. */
	private AsyncHttpResponseHandler updateHandler;
	
	private UserInfo(){};
	
	/**
	 * Each call rebinds the shared instance to the caller's context, so preference access, string
	 * lookups and the Activity casts in updateUser, updateSCRMToken and logoutAll use whichever
	 * context was passed last.
	 */
	public static UserInfo getInstance(Context context){
		if(userInfo == null){
			userInfo = new UserInfo();
		}
		userInfo.context = context;
		return userInfo;
	}
	
	/**
	 * Reads one string field from the nested "user" object; a missing object or key is caught and
	 * yields an empty string, which the getters treat as unset.
	 */
	private String getUserInfo(JSONObject resp, String type){
		String v = "";
		try {
			v = resp.getJSONObject("user").getString(type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return v;
	}

	/**
	 * The reply's scrm_email field is stored as the SCRM token, and absent fields are written as
	 * empty strings, clearing older values.
	 */
	public UserInfo setUserInfoByJSON(JSONObject resp){
		this.setUserName(getUserInfo(resp,"name"));
		this.setEmail(getUserInfo(resp,"email"));
		this.setFBID(getUserInfo(resp,"facebookid"));
		this.setSCRMToken(getUserInfo(resp,"scrm_email"));
		return this;
	}
	public UserInfo setUserName(String UserName){
		setSharePre("UserName", UserName);
		return this;
	}
	public String getUserName(){
		String name = getSharePre("UserName");
		// An unset name falls back to the guest_name resource, so callers see the guest label
		// instead of an empty string.
		if(name.equals("")){
			name = context.getString(R.string.guest_name);
		}
		return name;
	}
	public UserInfo setEmail(String email){
		setSharePre("Email", email);
		return this;
	}
	public String getEmail(){
		return getSharePre("Email");
	}

	public UserInfo setSCRMMemberID(String SCRMMemberID){
		setSharePre("SCRMMemberID", SCRMMemberID);
		return this;
	}
	public String getSCRMMemberID(){
		return getSharePre("SCRMMemberID");
	}

	public UserInfo setFBID(String FBID){
		// The key is "setFBID" in both setter and getter; changing one alone would orphan stored
		// IDs.
		setSharePre("setFBID", FBID);
		return this;
	}
	public String getFBID(){
		return getSharePre("setFBID");
	}

	public UserInfo setFBCountry(String FBCountry){
		setSharePre("FBCountry", FBCountry);
		return this;
	}
	public String getFBCountry(){
		return getSharePre("FBCountry");
	}

	public UserInfo setSCRMToken(String SCRMToken){
		setSharePre("SCRMToken", SCRMToken);
		return this;
	}
	public String getSCRMToken(){
		return getSharePre("SCRMToken");
	}

	void setSharePre(String key, String value){
		SharedPreferences settings = context.getSharedPreferences(preName, Context.MODE_PRIVATE);
		settings.edit().putString(key, value).commit();
	}
	String getSharePre(String key){
		SharedPreferences settings = context.getSharedPreferences(preName, Context.MODE_PRIVATE);
		return settings.getString(key, "");
	}
	
	/**
	 * The stored email identifies the user; the context must be an Activity or the cast throws
	 * ClassCastException.
	 */
	public void updateUser(String key, String value){
		RequestParams params = new RequestParams();

		params.put("email", getEmail());
		params.put("key", key);
		params.put("value", value);
		
		new CallAPI((Activity)context).call(
				"http://api.cyclingapp.example/index.php/api/updateUser", 
				params);
	}
	
	public void setParseObjectID(String id){
		this.setSharePre("ParseObjectID", id);
	}
	public String getParseObjectID(){
		return this.getSharePre("ParseObjectID");
	}
	
	public void setReadTutorial(){
		this.setSharePre("ReadTutorial", "Yes");
	}
	public String getReadTutorial(){
		return getSharePre("ReadTutorial");
	}
	
	public String getLanguage(){
		Locale l = context.getResources().getConfiguration().locale;
		// Only Chinese locales keep their region: zh_TW maps to "1" and de to "8", while zh_CN and
		// any unlisted locale fall to the default "1".
		String lan = l.getLanguage().equals("zh") ? l.toString() : l.getLanguage();
		
		switch(lan){
		case "zh_TW":
			return "1";
		case "en":
			return "3";
		case "es":
			return "4";
		case "pt":
			return "5";
		case "re":
			return "6";
		case "ja":
			return "7";
		case "de":
			return "8";
		case "vi":
			return "9";
		case "tr":
			return "10";
		case "in":
			return "11";
		}
		return "1";
	}
	
	/**
	 * Adds to the two-decimal total read through getSCRMTotalDistance: stored "3.50" plus "1.25"
	 * stores "4.75". A non-numeric argument throws NumberFormatException.
	 */
	public void addSCRMTotalDistance(String i){
		float addV = Float.valueOf(i);
		if(!getSCRMTotalDistance().equals("")){
			addV += Float.valueOf(getSCRMTotalDistance()); 
		}
		this.setSharePre("SCRMTotalDistance", String.valueOf(addV));
	}
	
	public String getSCRMTotalDistance(){
		if(getSharePre("SCRMTotalDistance").equals("")){
			return "0";
		}else{
			// Locale.US keeps a dot separator so the result parses back with Float.valueOf in
			// addSCRMTotalDistance, getSCRMCO2Reduceed and logoutAll.
			return  String.format(Locale.US, "%.02f", Float.valueOf(getSharePre("SCRMTotalDistance")));
		}
	}
	
	public String getSCRMCO2Reduceed(){
		double d = Float.valueOf(getSCRMTotalDistance()) * Constants.KM2Co2Constants;
		return String.format(Locale.US, "%.02f", d);
	}
	
	/**
	 * Read, add one, write back; an unset counter reads as 0, so the first call stores "1".
	 */
	public void addSCRMTotalShare(){
		this.setSharePre("SCRMTotalShare", String.valueOf(
				getSCRMTotalShared() + 1));
	}
	
	public int getSCRMTotalShared(){
		if(getSharePre("SCRMTotalShare").equals("")){
			return 0;
		}else{
			return Integer.valueOf(getSharePre("SCRMTotalShare"));
		}
	}
	
	public void addSCRMTotalJourney(){
		this.setSharePre("SCRMTotalJourney", String.valueOf(
				getSCRMTotalJourney() + 1));
	}
	
	public int getSCRMTotalJourney(){
		if(getSharePre("SCRMTotalJourney").equals("")){
			return 0;
		}else{
			return Integer.valueOf(getSharePre("SCRMTotalJourney"));
		}
	}
	
	/**
	 * Status "1" reports OK and "-2" NeedReg to apiCallBack; any other status shows the reply's
	 * error text in an alert, and an unparsable reply is only logged, so the callback is not
	 * called.
	 */
	public void updateSCRMToken(RequestParams params, final CallAPI.OnAPIBack apiCallBack){
		AsyncHttpClient client = new AsyncHttpClient();
	    client.post("http://api.cyclingapp.example/index.php/api/updateUser", params, updateHandler = new AsyncHttpResponseHandler() {
		    @Override
		    public void onSuccess(String response) {
		    	 try {
					String status = new JSONObject(response).getString("status");
					if(status.equals("1")){
						apiCallBack.doAPIBackThings(new JSONObject(response), CallAPI.State.OK);
					}else if(status.equals("-2")){
						apiCallBack.doAPIBackThings(new JSONObject(response), CallAPI.State.NeedReg);
					}else{
						if(context != null) Constants.showAlet((Activity)context, "", getErrMsg(response));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
		       
		    }
		    private String getErrMsg(String resp){
		    	String retV = "";
		    	try {
					retV = new JSONObject(resp).getString("error");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
		    	return retV;
		    }
	    });
	}

	public void logoutAll(Facebook facebook){
		// The totals are read before the clear below erases them, then written back so they
		// outlive the logout.
		int j = getSCRMTotalJourney();
		float d = Float.valueOf(getSCRMTotalDistance());
		int s = getSCRMTotalShared();
		
		if(facebook.isLogin()) facebook.signout();
		SharedPreferences preferences = context.getSharedPreferences(preName, Context.MODE_PRIVATE);
		// Clears every key, including the email, so with the guest flag reset at the end isLogin
		// turns false.
		preferences.edit().clear().commit();
		setReadTutorial();
		
		setSharePre("SCRMTotalJourney", String.valueOf(j));
		setSharePre("SCRMTotalDistance", String.valueOf(d));
		setSharePre("SCRMTotalShare", String.valueOf(s));
		
		// Opens the login screen and finishes the current Activity, so the context must be an
		// Activity.
		Intent intent = new Intent();
		intent.setClass(context, ActivityLogin.class);
		context.startActivity(intent);
		((Activity)context).finish();
		isGuset = false;
	}
	public void setIsGuest(boolean v){
		isGuset = v;
	}
	/**
	 * Logged in means an email is stored or the in-memory guest flag is set.
	 */
	public boolean isLogin(){
		return ( !getEmail().equals("") || isGuset );
	}
	public boolean isGuest(){
		return isGuset;
	}
	public boolean isReadTutorial(){
		return !getReadTutorial().equals("");
	}
}
