/*
 * Shows the summary of a finished ride, taken from the shared location catcher, lets the rider
 * rename the journey, and hands one of three result codes back to the caller. Renaming writes
 * straight to the journey table. Saving adds the ride to the user's totals, posts a summed
 * distance score, pauses the catcher and opens the camera. When the camera returns, whether a
 * photo was taken or not, the activity stores any photo and a generated cover card as photo rows,
 * then finishes with SaveCode. Back is ignored, so the screen can only be left through resume,
 * save or discard.
 */
package com.zalvobex.innobiker2013.tracking;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrevan.android.framework.Commander;
import com.galrevan.android.framework.database.Criteria;
import com.galrevan.android.framework.database.CriteriaCompo;
import com.galrevan.android.framework.database.DatabaseHandler;
import com.galrevan.android.framework.dataobject.DataObject;
import com.galrevan.android.framework.utility.BitmapHandler;
import com.galrevan.android.framework.utility.FMFileHandler;
import com.galrevan.android.framework.utility.FMLog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalvobex.innobiker2013.Constants;
import com.zalvobex.innobiker2013.FBRepost;
import com.zalvobex.innobiker2013.Functions;
import com.zalvobex.innobiker2013.R;
import com.zalvobex.innobiker2013.librarys.FMDialogButton;
import com.zalvobex.innobiker2013.librarys.FMLocationCatcher;
import com.zalvobex.innobiker2013.login.UserInfo;

import java.util.HashMap;
import java.util.List;

public class FinishedActivity extends FBRepost {
	/**
	 * Result codes passed to setResult: SaveCode follows the photo step, DiscardCode follows a
	 * confirmed discard, and ResumeCode carries a "resume" extra.
	 */
	public static final int SaveCode = -2025569502;
	public static final int DiscardCode = -2025569501;
	public static final int ResumeCode = -2025569503;
	/**
	 * Journey rows loaded by getData, newest first, and summed in uploadRecordToServer; null until
	 * getData runs.
	 */
	private List<DataObject> datas = null;
	private String groupID = "";
	/** Keeps the reply's handler, which loopj holds only weakly, until it is handled. */
	private AsyncHttpResponseHandler scoreHandler;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_finished);
		
		
		if(getIntent().getExtras() != null)
		{
			groupID = getIntent().getExtras().getString("groudID");
		}
		
		// The app-store prompt appears only while the "yo" preference is empty, and both buttons
		// store "-1", so it shows once unless the preferences are cleared.
		SharedPreferences settings = getSharedPreferences("isUserGoAppStore", MODE_PRIVATE);
		String yo = settings.getString("yo", "");
	
		if (yo.equals("")) {
			
		
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setCancelable(false);
			alert.setTitle("");
			alert.setMessage(getString(R.string.alert_go_app_store));
			alert.setPositiveButton(getString(R.string.delete_yes),	new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
						
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.zalvobex.innobiker2013")));

						SharedPreferences settings = getSharedPreferences("isUserGoAppStore", MODE_PRIVATE);
						SharedPreferences.Editor PE = settings.edit();
						String value =  "-1";
						PE.putString("yo", value);
						PE.commit();
							
						}
					});
			alert.setNegativeButton(getString(R.string.delete_no),
					   new DialogInterface.OnClickListener() {	
								public void onClick(DialogInterface arg0, int arg1) {

						SharedPreferences settings = getSharedPreferences("isUserGoAppStore", MODE_PRIVATE);
						SharedPreferences.Editor PE = settings.edit();
						String value =  "-1";
						PE.putString("yo", value);
						PE.commit();
								}
							});
			alert.show();
		
				
		}
		// The caller must supply extras holding "journey.id", and a journey row must exist for
		// that id, because its name is read without a check.
		Bundle bundle = getIntent().getExtras();
		
		EditText journey = ((EditText)findViewById(R.id.journey_name));
		
		final int journeyId = bundle.getInt("journey.id");
		DatabaseHandler journeyHandler = (DatabaseHandler)Commander.instance().handlerWithName("fm.db.innobike.journey");
		DataObject object = journeyHandler.getDataByPrivateKey(journeyId);

		 
		journey.setText(object.getVariable("journey.name").toString());
		// Every edit writes journey.name for this id at once, so the stored name always follows
		// the field and needs no separate save.
		journey.addTextChangedListener(new TextWatcher() {public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void afterTextChanged(Editable s) {
				{
					Criteria criteria = new Criteria(
							"journey.id", journeyId);
					DatabaseHandler journeyHandler = (DatabaseHandler) Commander
							.instance().handlerWithName(
									"fm.db.innobike.journey");
					HashMap<String, Object> conditions = new HashMap<String, Object>();
					conditions.put("journey.name", s.toString());
					journeyHandler.updateByHashMap(conditions, criteria);
				}
			}
		});

		
		
		
		//make display
		TextView duration = (TextView)(findViewById(R.id.duration));
		TextView speed = (TextView)(findViewById(R.id.speed));
		TextView distance = (TextView)(findViewById(R.id.distance));
		TextView kcal = (TextView)(findViewById(R.id.kcal));
		FMLocationCatcher catcher = FMLocationCatcher.instance(this);
		long time = catcher.getElapsedTime();
		// The elapsed time is split as seconds: for example 3725 gives 1 h, 2 min and 5 s, shown
		// as "01:02:05".
		int hour = (int)( time / 3600);
		int min = (int)( (time % 3600) / 60);
		int sec = (int)( (time % 3600) % 60 );
		
		duration.setText(String.format("%02d:%02d:%02d", hour, min, sec));
		speed.setText(String.format("%.0f %s", Constants.ConvertSpeed(this, catcher.getSpeed()), Constants.SpeedUnit(this)));
		distance.setText(String.format("%.02f %s", Constants.ConvertDistance(this, catcher.getDistance()), Constants.DistanceUnit(this)));
		//CALORI BURN  
		float kk = (float)(catcher.getDistance() == 0.0 ? 0.0 : Functions.getCaroli(time, this));
		kcal.setText(String.format("%.0f %s", kk, getString(R.string.kcal)));
		
		
		// Echoes the incoming "resume" flag back to the caller with ResumeCode.
		final boolean isResume = bundle != null ? bundle.getBoolean("resume", false) : false;
		findViewById(R.id.resume).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("resume", isResume);
				setResult(ResumeCode, intent);
				finish();
			}
		});
		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// The ride distance is added to the running total, but the journey count goes up
				// only when the distance exceeds 3 in the catcher's units.
				UserInfo.getInstance(FinishedActivity.this).addSCRMTotalDistance(String.valueOf(catcher.getDistance()));
				if (catcher.getDistance() > 3)
					UserInfo.getInstance(FinishedActivity.this).addSCRMTotalJourney();
				 
				
				// The score upload is fired before the camera opens, and its reply is never
				// awaited.
				uploadRecordToServer(distance.getText().toString());
				takePhoto();
				
			}
		});
		findViewById(R.id.discard).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Discarding needs confirmation: only the yes button sets DiscardCode and
				// finishes, while no has a null listener and just closes the dialog.
				Constants.alert(FinishedActivity.this, 0, 
				R.string.alert_confirm_discard, 
				new FMDialogButton(R.string.delete_no, null),
				new FMDialogButton(R.string.delete_yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						setResult(DiscardCode);
						finish();
					}
				})).show();
			}
		});
			
	}
	
	private void takePhoto()
	{
		// Pausing freezes time and distance while the camera is open, so the cover card built
		// afterwards matches the summary on screen.
		FMLocationCatcher.instance(this).pause();
		// Without the temp photo folder, only an error is shown: no result is set and the activity
		// stays open.
		if (!Constants.isTmpPhotoFolderAvailable()) {
			Constants.alert(this, R.string.alert_error_title, 
					R.string.alert_error_not_external_storage, 
					new FMDialogButton(R.string.delete_yes, null)).show();
		}
		else
		{
			Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes its full image to kTmpPhotoFile, which onActivityResult reads back
			// through kTmpPhotoSaveFullPath.
			i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(Constants.kTmpPhotoFile));
			startActivityForResult(i, 126322552);
		}
	}
	public void makeFinishPhoto()
	{
		ViewGroup view = (ViewGroup)getLayoutInflater().inflate(R.layout.layout_cover, null);
		Display d = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		// The card is a square two-thirds of the display width, for example 720 px wide gives 480
		// × 480. Measure and layout must run first, because the inflated view is never attached to
		// a window.
		int w = (int)(d.getWidth() / 1.5);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY);
        view.measure(widthSpec, heightSpec);
 		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
 		 
 		TextView duration = (TextView)(view.findViewById(R.id.duration));
		TextView speed = (TextView)(view.findViewById(R.id.speed));
		TextView distance = (TextView)(view.findViewById(R.id.distance));
		TextView kcal = (TextView)(view.findViewById(R.id.kcal));
		ImageView bg = (ImageView)(view.findViewById(R.id.background));
		// Math.random() is below 1, so the index always stays within kCoverPhoto.
		int resid = Constants.kCoverPhoto[(int)(Math.random() * Constants.kCoverPhoto.length)];
		bg.setBackgroundResource(resid);
		FMLocationCatcher catcher = FMLocationCatcher.instance(this);
		long time = catcher.getElapsedTime();
		int hour = (int)( time / 3600);
		int min = (int)( (time % 3600) / 60);
		int sec = (int)( (time % 3600) % 60 );
		
		duration.setText(String.format("%02d:%02d:%02d", hour, min, sec));
		speed.setText(String.format("%.0f %s", Constants.ConvertSpeed(this, catcher.getSpeed()), Constants.SpeedUnit(this)));
		distance.setText(String.format("%.02f %s", Constants.ConvertDistance(this, catcher.getDistance()), Constants.DistanceUnit(this)));
		float kk = (float)(catcher.getDistance() == 0.0 ? 0.0 : Functions.getCaroli(time, this));
		kcal.setText(String.format("%.0f %s", kk, getString(R.string.kcal)));
		
		
		
		
		// The drawing cache turns the laid-out card into a bitmap, which is saved both at full
		// size and as a 145 × 145 thumbnail.
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap bp = view.getDrawingCache();	
		 
		System.out.println("com.galrevan.android.framework.ui.FM" + view.getWidth());
		System.out.println("com.galrevan.android.framework.ui.FM" + view.getHeight());
		System.out.println("com.galrevan.android.framework.ui.FM" + bp);
		String photoName = FMFileHandler.saveImageByBitmap(bp);
		String sphotoName = FMFileHandler.saveImageByBitmap(Bitmap.createScaledBitmap(bp, 145, 145, false));
		DatabaseHandler photoHandler = (DatabaseHandler)Commander.instance().handlerWithName("fm.db.innobike.journey.photo");
		
		DataObject photo = new DataObject();
		photo.setVariable("journey.id", catcher.getJourneyId());
		photo.setVariable("photo.name", photoName);
		photo.setVariable("photo.sname", sphotoName);
		// When no location is known, the card is stored at 0.0, 0.0.
		photo.setVariable("photo.latitude", catcher.getCurrentLocation() == null ? 0.0 : catcher.getCurrentLocation().getLatitude());
		photo.setVariable("photo.longitude", catcher.getCurrentLocation() == null ? 0.0 : catcher.getCurrentLocation().getLongitude());
		// The cover value "2" sets this generated card apart from camera photos, which are stored
		// with "0".
		photo.setVariable("photo.cover", "2");
		photo.setVariable("photo.date", Constants.kNow());
		if (!photoHandler.insertByDataObject(photo)) {
			FMLog.write("insert photo fail.");
		}
 		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Matches the request code used in takePhoto.
		if (requestCode == 126322552) {
			if (resultCode == RESULT_OK) {
				// Requests garbage collection before a large camera image is decoded.
				System.gc();
				try
				{
					// The photo is scaled to exactly 480 × 800 and 145 × 145, whatever its aspect
					// ratio.
					Bitmap bp = BitmapHandler.decodeFile(this, Constants.kTmpPhotoSaveFullPath);
					String photoName = FMFileHandler.saveImageByBitmap(Bitmap
							.createScaledBitmap(bp, 480, 800, false));
					String sphotoName = FMFileHandler.saveImageByBitmap(Bitmap
							.createScaledBitmap(bp, 145, 145, false));
	
					FMLocationCatcher catcher = FMLocationCatcher.instance(this);
					DatabaseHandler photoHandler = (DatabaseHandler) Commander
							.instance().handlerWithName(
									"fm.db.innobike.journey.photo");
	
					DataObject photo = new DataObject();
					photo.setVariable("journey.id",
							catcher.getJourneyId());
					photo.setVariable("photo.name", photoName);
					photo.setVariable("photo.sname", sphotoName);
					photo.setVariable("photo.latitude", catcher
							.getCurrentLocation().getLatitude());
					photo.setVariable("photo.longitude", catcher
							.getCurrentLocation().getLongitude());
					photo.setVariable("photo.cover", "0");
					photo.setVariable("photo.date", Constants.kNow());
					if (!photoHandler.insertByDataObject(photo)) {
						FMLog.write("insert photo fail.");
					}
	
				}
				catch (Exception e)
				{
					System.out.println("get photo ex");
				}
				finally
				{
					makeFinishPhoto();
					setResult(SaveCode);
					finish();
				}
				 
			}
			// Cancelling the camera still saves, but with only the cover card. Any other result
			// code runs neither branch, and the activity stays open.
			if (resultCode == RESULT_CANCELED)
			{
				makeFinishPhoto();
				setResult(SaveCode);
				finish();
			}
		} 


	}
	/**
	 * Swallows back so the ride must be resumed, saved or discarded.
	 */
	@Override
	public void onBackPressed(){};
	
	
	/**
	 * The score is the current ride's distance plus the journey.distance of every stored row: for
	 * example 5.0 with rows 10.0 and 2.5 posts "17.5". Each stored value must be a Float for the
	 * cast to succeed.
	 */
	void uploadRecordToServer(String distance) {
		getData();

		float fdistance = (float) FMLocationCatcher.instance(this).getDistance();

		for (int i = 0; i < datas.size(); i++) {
			fdistance += (Float) datas.get(i).getVariable(
					"journey.distance");
		}

		RequestParams params = new RequestParams();
		params.put("FBname", UserInfo.getInstance(this).getUserName());
		params.put("FBID", UserInfo.getInstance(this).getFBID());
		params.put("country", UserInfo.getInstance(this).getFBCountry());

		params.put("Score", String.valueOf(fdistance));

		// This asynchronous loopj post only logs onStart; its result has no effect on this screen.
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("http://api.example/index.php/api/savebikerscore", params,
				scoreHandler = new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						Log.v("onStart", "1");
					}

					@Override
					public void onSuccess(String response) {
					}

					@Override
					public void onFailure(Throwable e, String response) {
					}

					@Override
					public void onFinish() {
					}
				});
	}
	
	/**
	 * Loads every journey row with no filter, newest date first.
	 */
	private void getData() {
		DatabaseHandler handelr = (DatabaseHandler) Commander.instance()
				.handlerWithName("fm.db.innobike.journey");
		CriteriaCompo criteira = new CriteriaCompo();
		criteira.orderBy = "`journey.date` DESC";
		datas = handelr.getDataByCriteria(criteira);
	}
}
