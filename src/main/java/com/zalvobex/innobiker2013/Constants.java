/*
 * Gathers app-wide values and small helpers: server endpoint URLs, message and request codes, unit
 * conversions, dialog builders and shared-preference access. The unit helpers read the "unit"
 * value from the "settings" preferences and switch to miles whenever it does not equal the km
 * string resource. Cached extra HTML and toolkit JSON live in a separate preferences file under
 * fixed keys. The temporary photo path points into an innobike folder on external storage, which
 * isTmpPhotoFolderAvailable creates when needed.
 */
package com.zalvobex.innobiker2013;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;

import com.zalvobex.innobiker2013.librarys.FMDialogButton;

import java.io.File;
import java.math.BigDecimal;

public class Constants {

	// KEY
	public static final String MESSAGE_KEY_ONE = "msg";
	public static final String PACKGE = "com.ingree.innobike";
	/**
	 * Template with four %s slots, filled in order by String.format: app id, token, group and
	 * group type; subs=Y subscribes.
	 */
	public static final String uPushNotification = "http://push-server.example/api/subscribe.php?appid=%s&token=%s&subs=Y&platform=android&custid=bike&group=%s&grouptype=%s";
	/**
	 * Takes the same four slots as uPushNotification, but subs=N unsubscribes.
	 */
	public static final String uClosePushNotification = "http://push-server.example/api/subscribe.php?appid=%s&token=%s&subs=N&platform=android&custid=bike&group=%s&grouptype=%s";
	public static final String SENDER_ID = "push-sender@mail.example";
	public static final String API_getRanking = "http://rank-server.example/index.php/api/getbikerranking";
	public static final String API_savebikerscore = "http://rank-server.example/index.php/api/savebikerscore";
	
	public static final String SCRMAPIBaseURL = "http://event-site.example/roadtoexcellence/admin/Api/";
	public static final String ApiMemberActionByApp = SCRMAPIBaseURL + "MemberActionByApp.ashx";
	
	public static final String SCRMAbout = "http://www.promo-site.example/roadtoexcellence/en/about.aspx";
	public static final String SCRMPoint = "http://www.promo-site.example/roadtoexcellence/en/";
	public static final String googleStoreUel = "https://play.google.com/store/apps/details?id=com.zalvobex.innobiker2013";
	//MESSAGE_WHAT
	public static final int REQUEST_FINISHED = 0;
	public static final int REQUEST_FAIL = 1;
	
	//camera
	public final static int kCameraActivityResultCode = 0x7878778;
	
	//net
	public static final String base_url = "https://app-server.example/index.php/api/";
	
	/**
	 * Each Api constant is base_url with the endpoint name appended, e.g. base_url + "joinGroup".
	 */
	public static final String ApiPhtoUpload = base_url + "phtoUpload";
	public static final String ApiGetCreatedGroupCount = base_url + "getCreatedGroupCount";
	public static final String ApiJoinGroup = base_url + "joinGroup";
	
	public static final String ApiEmailLogin = base_url + "emailLogin";
	public static final String ApiUpdateUser = base_url + "updateUser";
	public static final String ApiUploadJourney = base_url + "uploadJourney";
	public static final String ApiCreateGroup = base_url + "createGroup";
	
	public static final String ApiMyGroupInvites = base_url + "myGroupInvites";//my-invited-groups
	public static final String ApiGroupInfo = base_url + "groupInfo";
	public static final String ApiPageClick = base_url + "pageClick";
	
	public static final String ApiRegisterApp = base_url + "registerApp";//註冊 app

	public static final String ApiGetRoute = base_url + "getRoute";//得到資料
	public static final String ApiAddRouteToFavorites = base_url + "addRouteToFavorites";//我的最愛
	
	public static final String ApiGetFavoriteRoutes = base_url + "getFavoriteRoutes";
	
	public static final String ApiGetToolkit = base_url + "getToolkit";//工具箱
	public static final String ApiGetLoginImage = base_url + "getLoginImage"; //loading image 
	
	public static final String ApiGetEvens = base_url + "getEvents";
	public static final String ApiGetRouteNearby = base_url + "getRouteNearby";
			
	public static int BACK_TO_ROOT = 0x123456;
	public static int IMAGE_BACK = 0x123423;

	public static final int[] kCoverPhoto = { R.drawable.cover02, R.drawable.cover02, R.drawable.cover02 };

	public static double KM2Co2Constants = 2.36;

	  /**
	   * Name of the preferences file that holds the cached extra HTML and toolkit JSON, kept apart
	   * from the "settings" file read by the unit helpers.
	   */
	  private final static String kPreferncesKey = "innobike";

	  /**
	   * Ends in lang=, so callers append a language code.
	   */
	  public static final String kExtraURL = "http://app-server.example/info/index.html?lang=";
	  public static final String kToolKitURL = "http://rank-server.example/index.php/welcome/getToolkit";

	/**
	 * Fixed at class load from the external storage directory; isTmpPhotoFolderAvailable creates
	 * its parent folder.
	 */
	public final static String kTmpPhotoSaveFullPath = Environment
			.getExternalStorageDirectory() + "/innobike/tmp.jpg";
	public final static File kTmpPhotoFile = new File(kTmpPhotoSaveFullPath);
    
	public static float ftotal_distance = 0f;

	/**
	 * Filled by String.format: uCountryList takes the language, while uCityList and uCityList2
	 * take an id and then the language.
	 */
	public static String uCountryList = "http://where.yahooapis.com/v1/countries?appid=YOUR_YAHOO_APP_ID&lang=%s";
	public static String uCityList = "http://where.yahooapis.com/v1/states/%s?lang=%s&appid=YOUR_YAHOO_APP_ID";
	public static String uCityList2 = "http://where.yahooapis.com/v1/admin2s/%s?appid=YOUR_YAHOO_APP_ID&lang=%s";
	
	/**
	 * Multiplies by 0.454, so 100 lb gives 45.4 kg.
	 */
	public static double   lb2kg (double   lb)    
    {
        return   lb*0.454;
    }
	
	
	 /**
	  * Multiplies through BigDecimal and returns a double, e.g. 10 km gives about 6.2137 miles.
	  */
	 public static double km2mile(double km) { 
		  
		  BigDecimal bdkm = new BigDecimal(km); 
		  BigDecimal bdmile = new BigDecimal(0.621371192); 
		    
		  BigDecimal bdm = bdkm.multiply(bdmile); 
		   
		  return bdm.doubleValue(); 
		 }
	 
	 /**
	  * Read as a string with default "0"; Float.valueOf throws NumberFormatException if the stored
	  * text is not a number.
	  */
	 public static float getMyWeight(Context cx){
		 return Float.valueOf(cx.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("weight", "0"));
	 }
	 
	 /**
	  * Gives an empty string when no weight unit has been saved.
	  */
	 public static String getMyWeightUnit(Context cx){
		 return cx.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("weight_units", "");
	 }
	 
	 /**
	  * The unit helpers below compare this value with the km string resource; an empty or any
	  * other value counts as miles.
	  */
	 public static String getMyUnit(Context cx){
		 return cx.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("unit", "");
	 }
	
	 public static String  Gender_No = "0";
	 public static String  Gender_Female = "1";
	 public static String  Gender_Male = "2";
	 
	 /**
	  * Consecutive indices from 0 to 9, one per language; they are not final.
	  */
	 public static int Language_Chinese_TW = 0;
	 public static int Language_English = 1;
	 public static int Language_Spanish = 2;
	 public static int Language_pt = 3;
	 public static int Language_re = 4;
	 public static int Language_ja = 5;
	 public static int Language_German = 6;
	 public static int Language_vi = 7;
	 public static int Language_tr = 8;
	 public static int Language_In = 9;
	 
	 /**
	  * Returns "km / hr" only when the unit setting equals the km resource string; any other
	  * value, including the empty default, gives "mile / hr".
	  */
	 public static String SpeedUnit(Context cx){
		 return getMyUnit(cx).equals(cx.getResources().getString(R.string.settings_unit_km))?
					 "km / hr" : "mile / hr";
	 }
	 
	 public static String DistanceUnit(Context cx){
		 return getMyUnit(cx).equals(cx.getResources().getString(R.string.settings_unit_km))?
				 "km" : "mile";
	 }
	 
	 /**
	  * Treats the input as km/h, so under a mile unit a speed of 20 becomes about 12.43.
	  */
	 public static double ConvertSpeed(Context cx, double speed){
		 return getMyUnit(cx).equals(cx.getResources().getString(R.string.settings_unit_km))?
				 speed : km2mile(speed);
	 }
	 
	 /**
	  * Same rule for distance: 5 km stays 5 under the km unit and otherwise becomes about 3.107.
	  */
	 public static double ConvertDistance(Context cx, double km){
		 return getMyUnit(cx).equals(cx.getResources().getString(R.string.settings_unit_km))?
				 km : km2mile(km);
	 }
	 
	 /**
	  * Epoch time in whole seconds; integer division drops the milliseconds, so 1500 ms gives 1.
	  */
	 public static long kNow(){
		 return System.currentTimeMillis()/1000;
	 }
	  
	 /**
	  * Replaces any earlier HTML under the same key; commit writes synchronously, and its result
	  * is not checked.
	  */
	 public static void saveExtraHtml(Context ctx , String html) {
		  final String kExtraKey = "kExtraKey";

		  SharedPreferences settings = ctx.getSharedPreferences( Constants.kPreferncesKey ,  Activity.MODE_PRIVATE) ;
		  SharedPreferences.Editor editor = settings.edit();
		  editor.putString( kExtraKey , html);
		  editor.commit();

	}
	 
	 /**
	  * Gives an empty string until saveExtraHtml has stored something.
	  */
	 public static String getExtraHtml(Context ctx) {
		  final String kExtraKey = "kExtraKey";
		  SharedPreferences settings = ctx.getSharedPreferences( Constants.kPreferncesKey  , Activity.MODE_PRIVATE) ;
		  return settings.getString(kExtraKey, "");
	 }
	  
	 /**
	  * Keeps only the latest toolkit JSON; getToolkit reads it back, or gives an empty string if
	  * none was saved.
	  */
	 public static void saveToolkit(Context ctx, String json){
		 final String kToolkitKey = "kToolkitKey";
			SharedPreferences settings = ctx.getSharedPreferences( Constants.kPreferncesKey ,  Activity.MODE_PRIVATE) ;
		    SharedPreferences.Editor editor = settings.edit();
		    editor.putString( kToolkitKey , json);
		    editor.commit();
	}
   
	 public static String getToolkit(Context ctx) {
		 final String kToolkitKey = "kToolkitKey";
		   SharedPreferences settings = ctx.getSharedPreferences( Constants.kPreferncesKey  , Activity.MODE_PRIVATE) ;
		   return settings.getString(kToolkitKey, "");
	 }


	/**
	 * Builds the dialog but does not show it; callers show and dismiss it themselves.
	 */
	public static ProgressDialog ProgressDialog(Activity ac){
		ProgressDialog pd;
		pd = new ProgressDialog(ac);
		pd.setMessage(ac.getResources().getString(R.string.loading));

		return pd;
	}


	/**
	 * @param ac This must not be NULL
	 */
	public static ProgressDialog ProgressDialog(Activity ac, String message){
		ProgressDialog pd;
		pd = new ProgressDialog(ac);
		pd.setMessage(message);
		return pd;
	}

	/**
	 * Unlike the ProgressDialog helpers, this shows the dialog before returning it, and its single
	 * neutral button runs the given listener.
	 */
	public static AlertDialog ErrorAlertDialog(Activity ac, String Title, String Msg, DialogInterface.OnClickListener OnClickListener){
		return new AlertDialog.Builder(ac)
				.setTitle(Title).setMessage(Msg)
				.setNeutralButton("好", OnClickListener)
				.show();
	}


    /**
     * Returns false without touching the disk when external storage is not mounted; otherwise
     * succeeds if the photo folder already exists or mkdirs creates it.
     */
    public static boolean isTmpPhotoFolderAvailable() {
        boolean isOk = false;
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return isOk;
        }
        
        File savePath = Constants.kTmpPhotoFile;
        File path = new File(savePath.getParent());

        //檢查是否有這個路徑
        if (!path.isDirectory()) {
            isOk = path.mkdirs();
        } else {
            isOk = true;
        }
        return isOk;
    }
    
	public static boolean isTakePhotoOnInitTraking() {
		return false;
	}
	
	/**
	 * Maps buttons by position: the first becomes positive, the second negative and the third
	 * neutral, and any beyond three are ignored. A titleId of 0 or less leaves the title unset,
	 * and the builder is returned without being shown.
	 */
	public static AlertDialog.Builder alert(Context context, int titleId, int messageId, FMDialogButton... buttons) {
		AlertDialog.Builder ad = new AlertDialog.Builder(context);
		if (titleId > 0) ad.setTitle(titleId);
		ad.setMessage(messageId);
		for (int i = 0; i < buttons.length; i++) {
			FMDialogButton db = buttons[i];
			if (i == 0) ad.setPositiveButton(db.titleId, db.listener);
			if (i == 1) ad.setNegativeButton(db.titleId, db.listener);
			if (i == 2) ad.setNeutralButton(db.titleId, db.listener);
		}
		return ad;
	}

	/**
	 * Shows at once with a single positive button labelled R.string.delete_yes, whose null
	 * listener only closes the dialog.
	 */
	public static void showAlet(Activity activity, String title, String msg) {
		AlertDialog.Builder ad = new AlertDialog.Builder(activity);
		ad.setTitle(title);
		ad.setMessage(msg);
		ad.setPositiveButton(R.string.delete_yes, null);
		ad.show();
	}
	
}
