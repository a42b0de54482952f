/*
 * Runs a live ride-tracking screen. It starts TrackingService and a GPSLocation feed, passes each
 * fix to the shared FMLocationCatcher singleton, and redraws the map and the duration, speed,
 * distance, calorie and signal readouts whenever a "galrevan.receiver" broadcast carries a
 * CatcherCode. The slider opens FinishedActivity, whose result either resumes the ride, saves it
 * (map snapshot stored as the cover photo, then upload), or discards it by deleting the journey's
 * rows and photo files. Camera photos pause the catcher while the camera is open. Each finish()
 * here returns resultCode with a "dismissMe" extra, and the dialog field, a Timer and handler
 * together wait five seconds for a first fix.
 */
package com.zalvobex.innobiker2013.tracking;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.Settings;
import com.galrevan.android.framework.Commander;
import com.galrevan.android.framework.database.Criteria;
import com.galrevan.android.framework.database.DatabaseHandler;
import com.galrevan.android.framework.dataobject.DataObject;
import com.galrevan.android.framework.ui.FMButton;
import com.galrevan.android.framework.utility.BitmapHandler;
import com.galrevan.android.framework.utility.FMFileHandler;
import com.galrevan.android.framework.utility.FMLog;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.maps.MapActivity;
import com.loopj.android.http.RequestParams;
import com.zalvobex.innobiker.api.CallAPI;
import com.zalvobex.innobiker2013.CompassActivity;
import com.zalvobex.innobiker2013.Constants;
import com.zalvobex.innobiker2013.Functions;
import com.zalvobex.innobiker2013.GPSLocation;
import com.zalvobex.innobiker2013.R;
import com.zalvobex.innobiker2013.journey.EditActivity;
import com.zalvobex.innobiker2013.journey.ShareActivity;
import com.zalvobex.innobiker2013.librarys.FMDialogButton;
import com.zalvobex.innobiker2013.librarys.FMLocationCatcher;
import com.zalvobex.innobiker2013.librarys.FMMapView;
import com.zalvobex.innobiker2013.librarys.FMSlider;
import com.zalvobex.innobiker2013.login.UserInfo;
import com.zalvobex.innobiker2013.view.HCAlbumPreview;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackingActivity extends MapActivity implements GPSLocation.GPSLocationInterface {
	
	/**
	 * Matches the FinishedActivity result in onActivityResult; that method's parameter shadows
	 * this field, so it is read there as TrackingActivity.requestCode.
	 */
	private static int requestCode = 305210130;
	/**
	 * Sent back to the launching activity, with a "dismissMe" extra, on every path that closes
	 * this screen.
	 */
	private static int resultCode = 305210132;
	public Activity act;
	HCAlbumPreview albumPreview;
	private FMButton btn_compass;
	private GPSLocation location;
	/**
	 * Set after the first country-name analytics event so onLocation sends at most one per
	 * activity instance.
	 */
	boolean isGAed=false;
	/**
	 * Required by MapActivity; always reports that a route is shown.
	 */
	protected boolean isRouteDisplayed() {
		return true;
	}
	@Override
	public void onBackPressed() {
	}
	
	/*
	 * Tags for Google Analytic
	 */
	@Override
	public void onStop() {
	  super.onStop();
	  EasyTracker.getInstance(this).activityStop(this);
	}
	@Override
	public void onStart() {
	  super.onStart();
	  EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_tracking);
		// The delegate must be set before startLocation so fixes reach onLocation and
		// onLocationFail.
		location=new GPSLocation(this);
		location.setDelegate(this);
		location.startLocation();
		if(getIntent().getExtras()!=null)
		{
			// The extra key is spelled "groudID"; FinishedActivity gets the same key. An empty
			// string means no group, which cacheAndSaveMap checks before attaching the map image.
			groupID=getIntent().getExtras().getString("groudID", "");
		}
		checkIsFromChallenge();
		
		act=this;
		FMSlider s = (FMSlider) findViewById(R.id.slider);
		s.setCallback(new FMSlider.OnStatusChange() {
			@Override
			public void unlock() {
				FMLocationCatcher c = FMLocationCatcher.instance(TrackingActivity.this);
				Intent intent = new Intent(TrackingActivity.this, FinishedActivity.class);
				intent.putExtra("journey.id", c.getJourneyId());
				intent.putExtra("groudID", groupID);
				// Pauses only a running ride and flags it with "resume", so that onActivityResult
				// restarts only what this call stopped.
				if(!c.isPaused()) {
					intent.putExtra("resume", true);
					c.pause();
				}
				startActivityForResult(intent, requestCode);
			}
		});
			
		albumPreview = (HCAlbumPreview) findViewById(R.id.album_preview);
		btn_compass = (FMButton)findViewById(R.id.btn_compass);
		btn_compass.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent it = new Intent(TrackingActivity.this,CompassActivity.class);
				startActivity(it);
			}
		});
		
		// Selected means recording. It starts selected because the ride is running, and each click
		// flips the state and then resumes or pauses the catcher to match.
		final FMButton toggle = (FMButton) findViewById(R.id.toggle);
		toggle.setBackgroundResource(R.drawable.a0201_traking_start);
		toggle.setSelectedImage(R.drawable.a0201_traking_pause);
		toggle.setSelected(true);
		toggle.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FMButton tb = (FMButton) v;
				tb.setSelected(!tb.isSelected());
				FMLocationCatcher catcher = FMLocationCatcher.instance(TrackingActivity.this);
				if(tb.isSelected())
					catcher.resume();
                else
                    catcher.pause();
			}
		});
		
		
		findViewById(R.id.photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePhoto();
			}
		});
		Intent trackingService=new Intent();
		// The "start" extra asks TrackingService to begin a journey.
		trackingService.putExtra("start",true);
		trackingService.setClass(this, TrackingService.class);
		startService(trackingService);
		// Final so the listeners below can reach the singleton catcher.
		final FMLocationCatcher catcher = FMLocationCatcher.instance(this);
		findViewById(R.id.rightButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(TrackingActivity.this,EditActivity.class);
				i.putExtra("id",catcher.getJourneyId());
				startActivity(i);
			}
		});
		/* Feeds a simulated location fix, shifted a little on every click */
		findViewById(R.id.location).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Location l = new Location("gps");
				l.setLatitude(25.033489 + simulatedShift);
				l.setLongitude(121.561486 + simulatedShift);
				l.setAltitude(100.0);
				// Each click moves the next fix 0.001 degrees further on both axes; the third
				// click sends the base coordinates plus 0.002.
				simulatedShift += 0.001;
				catcher.onLocationChanged(l);
			}
		});
		
		if (Constants.isTakePhotoOnInitTraking())
			takePhoto();
	}
	/**
	 * Draws an optional "points" list from the launching intent as challenge markers and fits the
	 * map to them. Nothing happens when the extras or the list are absent.
	 */
	private void checkIsFromChallenge(){
		if(getIntent().getExtras()!=null)
		{
			List<Location> points=(List<Location>)getIntent().getExtras().getSerializable("points");
			
			if (points != null) {
				FMMapView mapView=(FMMapView)findViewById(R.id.mapView);
				for (Location l : points)
					mapView.addChallengeLocation(l);
				mapView.renderChallengeLocation();
				mapView.fit();
			}
		}
	}
	
	private IntentFilter filter;
	private GPSReceiver receiver = null;
	public void onResume() {
		super.onResume();
		Settings.publishInstallAsync(this, getString(R.string.fb_id));
		// A new receiver is made on each resume and the same one is unregistered in onPause, so
		// the two calls must stay paired.
		receiver = new GPSReceiver();
        filter = new IntentFilter( "galrevan.receiver" );
        registerReceiver(receiver, filter);
	}
	public void onRestart() {
		super.onRestart();
		// Reloads the album strip when the activity comes back after being stopped.
		albumPreview.reloadData();
	}
 
	public void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
	}
	
	
	/**
	 * True when takePhoto paused the catcher itself, false when the ride was already paused. Every
	 * path that ends a photo attempt resumes only when it is true and then resets it to true.
	 */
	private boolean resume = true;
	private void takePhoto() {
		FMLocationCatcher catcher = FMLocationCatcher.instance(this);
		if(!catcher.isPaused()){
			catcher.pause();
		}else {
			resume=false;
		}
		/*takePhoto will fail if the folder is not available*/
		if(!Constants.isTmpPhotoFolderAvailable()) {
			if(resume)
				catcher.resume();
			resume = true;
			Constants.alert(this, R.string.alert_error_title,
        			R.string.alert_error_not_external_storage,
        			new FMDialogButton(R.string.delete_yes, null)).show();
			return;
		}
		
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(Constants.kTmpPhotoFile));
		// The camera writes the full image to Constants.kTmpPhotoFile; this request code is
		// matched in onActivityResult.
		startActivityForResult(i,126322552);
	}
	
	
	/**
	 * Saves the finished ride. It shows a progress dialog, fits the map and installs a handler
	 * that the map view calls once ready. The handler snapshots the map, stores it as the cover
	 * photo, writes a PNG copy and uploads the ride, and the API callback finishes the screen.
	 */
	private void cacheAndSaveMap() {
		final FMMapView mapView=(FMMapView)findViewById(R.id.mapView);
		final ProgressDialog dialog=Constants.ProgressDialog(this);
		dialog.show();
		/*The map view calls this handler once it is ready to be cached*/
		mapView.fit();
		mapView.handler=new Handler() {
            @Override
            public void handleMessage(Message msg) {
            	
            	// The drawing cache gives the map as currently rendered; it is saved at full size
            	// and as a 145x145 thumbnail.
            	mapView.setDrawingCacheEnabled(true);
            	mapView.buildDrawingCache();
            	Bitmap bp=mapView.getDrawingCache();
            	String photoName = FMFileHandler.saveImageByBitmap(bp);
            	String sphotoName = FMFileHandler.saveImageByBitmap(Bitmap.createScaledBitmap(bp, 145, 145, false));
            	FMLocationCatcher catcher = FMLocationCatcher.instance(TrackingActivity.this);
				
				DatabaseHandler photo = (DatabaseHandler) Commander.instance().handlerWithName("fm.db.innobike.journey.photo");
				DataObject d = new DataObject();
				d.setVariable("journey.id", catcher.getJourneyId());
				d.setVariable("photo.name", photoName);
				d.setVariable("photo.sname", sphotoName);
				// Without a current location the map photo is stored at 0,0, unlike camera photos,
				// which leave these fields unset.
				d.setVariable("photo.latitude", catcher.getCurrentLocation() == null ? 0 : catcher.getCurrentLocation().getLatitude() );
				d.setVariable("photo.longitude", catcher.getCurrentLocation() == null ? 0 : catcher.getCurrentLocation().getLongitude() );
				// Cover "1" marks the map snapshot; camera photos are stored with "0".
				d.setVariable("photo.cover", "1");	
				d.setVariable("photo.date", Constants.kNow());				
				if(!photo.insertByDataObject(d))
					FMLog.write("insert photo fail.");
				FMLog.write("insert map photo finished.", Log.ERROR);
            	
            	String file_path = Environment.getExternalStorageDirectory().getAbsolutePath() +"/huhu";
            	 File dir = new File(file_path);
            	 if(!dir.exists())
            	  dir.mkdirs();
            	 File file = new File(dir, "tmp.png");
            	 FileOutputStream fOut = null;
            	 try {
            	  fOut = new FileOutputStream(file);
            	 } catch (FileNotFoundException e) {
            	  e.printStackTrace();
            	 }
            	 // Without the file the ride is uploaded without its map.
            	 if (fOut != null) {
            	 // PNG is lossless, so the quality value 85 is ignored by Bitmap.compress.
            	 bp.compress(Bitmap.CompressFormat.PNG, 85, fOut);
            	 try {
            	  fOut.flush();
            	  fOut.close();
            	 } catch (IOException e) {
            	  e.printStackTrace();
            	 }
            	 }
            	  CallAPI api = new CallAPI(TrackingActivity.this);
            	  api.setOnAPIBack(new CallAPI.OnAPIBack(){

        				@Override
        				public void doAPIBackThings(JSONObject data,
        						CallAPI.State state)
        						throws JSONException {
        					// Runs whatever state the API reports. It closes the dialog, stops the
        					// ride, returns dismissMe to the caller and opens ShareActivity with
        					// the journey id read before stop().
        					dialog.cancel();
        					final FMLocationCatcher c = FMLocationCatcher.instance(TrackingActivity.this);
        					final int jid = c.getJourneyId();
        					c.stop();
        					
        					Intent intent = new Intent();
        					intent.putExtra("dismissMe", true);
        					setResult(resultCode,intent);
        					finish();
        					
        					Intent it = new Intent(TrackingActivity.this,ShareActivity.class);
        					it.putExtra("id", jid);
        					startActivity(it);
        				}
            	  });
            	  	// Elapsed time is split as seconds; 3725 gives h=1, m=125/60=2, sec=5, sent as
            	  	// "01:02:05-" followed by the kcal value.
            	  	final long time = catcher.getElapsedTime();
        			final int h = (int)(time / 3600);
					final int m = (int)((time % 3600) / 60);
					final int sec = (int)((time % 3600) % 60);
					// Calories stay 0 when no distance was covered.
					float kcal = (float)(catcher.getDistance() == 0 ? 0 : Functions.getCaroli(time, TrackingActivity.this));
					SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.TAIWAN);
					RequestParams params = new RequestParams();
					params.put("email", UserInfo.getInstance(TrackingActivity.this).getEmail());
					params.put("member", UserInfo.getInstance(TrackingActivity.this).getSCRMMemberID());
					params.put("date",sdf.format(new Date()));
					params.put("elapsed",String.format("%02d:%02d:%02d-%s",h,m,sec,kcal));					
					// Distance uses Locale.US so the decimal separator is always a dot. Speed uses
					// the default locale and no decimals.
					params.put("distance",String.format(Locale.US, "%.02f", Constants.ConvertDistance(TrackingActivity.this, catcher.getDistance())));
					params.put("speed",String.format("%.0f", Constants.ConvertSpeed(TrackingActivity.this, catcher.getSpeed())));
					
					File image1 = new File(file_path+"/tmp.png");
					// The map image and group id are attached only when the ride belongs to a
					// group.
					if(!groupID.equals("")){
	        	  		try{
							params.put("data", image1);
							
						}catch(FileNotFoundException e){
							e.printStackTrace();
						}
					params.put("groupid",groupID);
					}
					
					api.call("https://api.example/index.php/api/uploadJourney", params);
            	
           }
        };
	}
	
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == TrackingActivity.requestCode) {
			final FMSlider slider = (FMSlider) findViewById(R.id.slider);
			// The slider is reset whatever FinishedActivity returned.
			slider.resume();
			
			if (resultCode==FinishedActivity.ResumeCode) {
				// Restarts the catcher only if the slider's unlock handler paused it.
				if(data.getBooleanExtra("resume", false))
					FMLocationCatcher.instance(this).resume();
				final FMSlider s = (FMSlider) findViewById(R.id.slider);
				s.resume();
			}
			if (resultCode==FinishedActivity.SaveCode)
				cacheAndSaveMap();
			// Discards the ride. The journey id is read before stop() and used for every delete.
			if(resultCode==FinishedActivity.DiscardCode){
				final FMLocationCatcher c = FMLocationCatcher.instance(this);
				final int jid = c.getJourneyId();
				c.stop();
				
				DatabaseHandler hJourney = (DatabaseHandler) Commander.instance().handlerWithName("fm.db.innobike.journey");
				DatabaseHandler hJourneyGPS = (DatabaseHandler) Commander.instance().handlerWithName("fm.db.innobike.journey.gps");
				DatabaseHandler hJourneyPhoto = (DatabaseHandler) Commander.instance().handlerWithName("fm.db.innobike.journey.photo");
				
				Criteria cJourney = new Criteria("journey.id", jid);
				hJourney.deleteByCriteria(cJourney);
				hJourneyGPS.deleteByCriteria(cJourney);
				
				// Photo rows are read before they are deleted so the full and thumbnail files
				// named in them can be removed first.
				List<DataObject> _photo = hJourneyPhoto.getDataByCriteria(cJourney);
				for(DataObject _o : _photo){
					FMFileHandler.deleteByName(_o.getVariable("photo.name").toString());
					FMFileHandler.deleteByName(_o.getVariable("photo.sname").toString());
				}
				
				hJourneyPhoto.deleteByCriteria(cJourney);
				
				Intent intent = new Intent();
				intent.putExtra("dismissMe", true);
				setResult(TrackingActivity.resultCode,intent);
				finish();
			}
		}
		
		// Result of the camera intent started by takePhoto.
		if(requestCode==126322552){
			if(resultCode==RESULT_OK){
				System.gc();
				try{					
					Bitmap bp = BitmapHandler.decodeFile(this, Constants.kTmpPhotoSaveFullPath);
					 
					// Stores a 480x800 copy and a 145x145 thumbnail of the captured image, then
					// links both to the current journey.
					String photoName = FMFileHandler.saveImageByBitmap(Bitmap.createScaledBitmap(bp, 480, 800, false));
					String sphotoName = FMFileHandler.saveImageByBitmap(Bitmap.createScaledBitmap(bp, 145, 145, false));
					
					FMLocationCatcher catcher = FMLocationCatcher.instance(this);
					
					DatabaseHandler photo = (DatabaseHandler) Commander.instance().handlerWithName("fm.db.innobike.journey.photo");
					DataObject d = new DataObject();
					d.setVariable("journey.id", catcher.getJourneyId());
					d.setVariable("photo.name", photoName);
					d.setVariable("photo.sname", sphotoName);
					if(catcher.getCurrentLocation() != null) {
						d.setVariable("photo.latitude", catcher.getCurrentLocation().getLatitude() );
						d.setVariable("photo.longitude", catcher.getCurrentLocation().getLongitude() );
					}
					d.setVariable("photo.cover", "0");	
					d.setVariable("photo.date", Constants.kNow());				
					if(!photo.insertByDataObject(d)){
						System.out.println("caca insert fail");
						FMLog.write("insert photo fail.");
					}
					albumPreview.setJourneyID(catcher.getJourneyId());
					albumPreview.reloadData();
				}catch(Exception ex){
					System.out.println("caca get photo ex:"+ex.toString());
				}
				finally{
					// Runs whether the save succeeded or threw, so a ride paused by takePhoto is
					// always resumed.
					if(resume)
						FMLocationCatcher.instance(this).resume();
					resume = true;
					System.out.println("caca resume final");
				}
			}
			if(resultCode == RESULT_CANCELED){
				if(resume)
					FMLocationCatcher.instance(this).resume();
				resume = true;
			}
		}
	}

	/**
	 * Turns each GPSLocation fix into a "gps" Location for the catcher, then reverse-geocodes it
	 * to one address. The country name of the first address found is sent as the action of a
	 * single "Journey" analytics event.
	 */
	public void onLocation(double latitude, double longitude) {
		FMLocationCatcher catcher = FMLocationCatcher.instance(this);
		Location location = new Location("gps");
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		catcher.onLocationChanged(location);
		
		Geocoder gc = new Geocoder(TrackingActivity.this, Locale.TRADITIONAL_CHINESE);
		try {
			List<Address> lstAddress = gc.getFromLocation(latitude, longitude, 1);
			String returnAddress="";
			// An empty address list sends nothing, and isGAed stays false, so a later fix can
			// still send the event.
			if (lstAddress.size() > 0) {
				Address address = lstAddress.get(0);
				returnAddress=address.getCountryName();
				if(!isGAed){
					EasyTracker easyTracker = EasyTracker.getInstance(this);
					easyTracker.send(MapBuilder
							.createEvent("Journey",
									returnAddress, 
									"Android", 
									null)
							.build()
						);
				  isGAed=true;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLocationFail() {
	}
	/**
	 * Reacts to catcher broadcasts. The "code" extra is the ordinal of a CatcherCode, and each
	 * code updates a different part of the screen.
	 */
	private class GPSReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
			final FMLocationCatcher c = FMLocationCatcher.instance(TrackingActivity.this);
			FMMapView mapView = (FMMapView)findViewById(R.id.mapView);
			final TextView duration = (TextView)findViewById(R.id.duration);
			final TextView speed = (TextView)findViewById(R.id.speed);
			final TextView distance = (TextView)findViewById(R.id.distance);
			final TextView kcal = (TextView) findViewById(R.id.kcal);
			final ImageView signal = (ImageView)findViewById(R.id.signal);
			int codeIndex = intent.getIntExtra("code", 0);
			FMLocationCatcher.CatcherCode[] codes = FMLocationCatcher.CatcherCode.values();
			// Ordinals outside the enum are ignored rather than indexing past the array.
			if (codeIndex < 0 || codeIndex >= codes.length)
				return;
			FMLocationCatcher.CatcherCode code = codes[codeIndex];
			if(code == FMLocationCatcher.CatcherCode.NewRoute)
				mapView.makeNewRoute();
			
        	if(code==FMLocationCatcher.CatcherCode.GPSAuthorizeError){
		        AlertDialog.Builder locDialog=new AlertDialog.Builder(TrackingActivity.this);
		        locDialog.setTitle(act.getResources().getString(R.string.alert_error_title));
		        locDialog.setMessage(act.getResources().getString(R.string.alert_error_gps_permission));
		        locDialog.setNegativeButton(act.getResources().getString(R.string.share_ok), null);
		        locDialog.show();
	        }
        	
        	
        	// With location services off, the journey's rows and photo files are deleted, then a
        	// non-cancelable dialog offers the location settings. Both buttons close the screen
        	// with dismissMe.
        	if(code==FMLocationCatcher.CatcherCode.GPSNoOpen){
        		int jid = FMLocationCatcher.instance(TrackingActivity.this).getJourneyId();
				FMLocationCatcher.instance(TrackingActivity.this).stop();
				
				DatabaseHandler hJourney = (DatabaseHandler) Commander.instance().handlerWithName("fm.db.innobike.journey");
				DatabaseHandler hJourneyGPS = (DatabaseHandler) Commander.instance().handlerWithName("fm.db.innobike.journey.gps");
				DatabaseHandler hJourneyPhoto = (DatabaseHandler) Commander.instance().handlerWithName("fm.db.innobike.journey.photo");
				
				Criteria cJourney = new Criteria("journey.id", jid);
				hJourney.deleteByCriteria(cJourney);
				hJourneyGPS.deleteByCriteria(cJourney);
				
				List<DataObject> _photo = hJourneyPhoto.getDataByCriteria(cJourney);
				for(DataObject _o : _photo){
					FMFileHandler.deleteByName(_o.getVariable("photo.name").toString());
					FMFileHandler.deleteByName(_o.getVariable("photo.sname").toString());
				}
				
				hJourneyPhoto.deleteByCriteria(cJourney);
				new AlertDialog.Builder(context)
        		.setMessage(act.getResources().getString(R.string.alert_error_location_base))
        		 .setCancelable(false).setPositiveButton(act.getResources().getString(R.string.share_ok), new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, final int id) {
						startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
						Intent intent = new Intent();
						intent.putExtra("dismissMe", true);
						TrackingActivity.this.setResult(TrackingActivity.resultCode,intent);
						finish();
                     }
                 }).setNegativeButton(act.getResources().getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
                 			public void onClick(DialogInterface dialog, int which) {
                 				Intent intent = new Intent();
                 				intent.putExtra("dismissMe", true);
                 				TrackingActivity.this.setResult(TrackingActivity.resultCode,intent);
                 				finish();
                 			}
                 		}).show();
				
			}
        	// Waits for a first fix behind a non-cancelable dialog; after 5 seconds the timer
        	// posts to handler if the dialog is still set.
        	if(code == FMLocationCatcher.CatcherCode.Opened) {
        		dialog = Constants.ProgressDialog(TrackingActivity.this, getString(R.string.get_gps));
        		dialog.setCancelable(false);
        		dialog.show();
				
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					public void run() {
						if(dialog != null){
							Message msg = handler.obtainMessage();
							handler.sendMessage(msg);
						}
					}
				}, 5000);
			}
        	
        	if(code == FMLocationCatcher.CatcherCode.GPSChangedDefault) {
        		// Clearing the dialog marks that a fix arrived, so the pending timer and handler
        		// see null and show no error.
        		if(dialog != null) {
        			dialog.cancel();
        			dialog = null;
        		}
        		FMLog.write(c.getCurrentLocation() + "ll");
        		mapView.addLocation(c.getCurrentLocation());
				mapView.render();
			}

			if(code == FMLocationCatcher.CatcherCode.UpdateElasedTime) {
				Context cx = TrackingActivity.this;
				long time = c.getElapsedTime();
				final int h = (int)(time / 3600);
				final int m = (int)((time % 3600) / 60);
				// Same seconds split as the upload; 59 gives 00:00:59.
				final int s = (int)((time % 3600) % 60);
				
				duration.setText(String.format("%02d:%02d:%02d", h, m, s));
				speed.setText(String.format("%.0f %s",Constants.ConvertSpeed(cx, c.getSpeed()),Constants.SpeedUnit(cx)));
				distance.setText(String.format("%.02f %s",Constants.ConvertDistance(cx, c.getDistance()),Constants.DistanceUnit(cx)));
				float kk = (float)(c.getDistance() == 0 ? 0 : Functions.getCaroli(time, TrackingActivity.this));
				kcal.setText(String.format("%.02f %s",kk,getString(R.string.kcal)));
			
				// Five icons, so getStrength().ordinal() must be in the range 0 to 4.
				int []map={
					R.drawable.signal_1,
					R.drawable.signal_2,
					R.drawable.signal_3,
					R.drawable.signal_4,
					R.drawable.signal_5
				};
				signal.setBackgroundResource(map[c.getStrength().ordinal()]);
			}
        }

    }
	/**
	 * Shared by the receiver, the timers and handler: non-null means still waiting for a first GPS
	 * fix.
	 */
	public ProgressDialog dialog=null;
	String groupID="";
	/**
	 * Created on the main thread, so timer messages posted here show dialogs there. If still
	 * waiting, it offers cancel, which discards the journey and closes the screen, or retry, which
	 * schedules one more 5-second check.
	 */
	private Handler handler  = new Handler()  
    {  
            @Override  
            public void handleMessage(Message msg)  
            {   
            	if(dialog != null) {
            		Constants.alert(TrackingActivity.this, R.string.alert_error_title, R.string.get_gps_error,
        		    		new FMDialogButton(R.string.alert_cancel, new DialogInterface.OnClickListener() {
        		    			public void onClick(DialogInterface dialog, int which) {
        		    				FMLocationCatcher c = FMLocationCatcher.instance(TrackingActivity.this);
        		    				int jid = c.getJourneyId();
        		    				c.stop();
        		    				
        		    				DatabaseHandler hJourney = (DatabaseHandler) Commander.instance().handlerWithName("fm.db.innobike.journey");
        		    				DatabaseHandler hJourneyGPS = (DatabaseHandler) Commander.instance().handlerWithName("fm.db.innobike.journey.gps");
        		    				DatabaseHandler hJourneyPhoto = (DatabaseHandler) Commander.instance().handlerWithName("fm.db.innobike.journey.photo");
        							
        		    				Criteria cJourney = new Criteria("journey.id", jid);
        		    				hJourney.deleteByCriteria(cJourney);
        		    				hJourneyGPS.deleteByCriteria(cJourney);
        		    				
        		    				List<DataObject> _photo = hJourneyPhoto.getDataByCriteria(cJourney);
        		    				for(DataObject _o : _photo){
        		    					FMFileHandler.deleteByName(_o.getVariable("photo.name").toString());
        		    					FMFileHandler.deleteByName(_o.getVariable("photo.sname").toString());
        		    				}
        		    				
        		    				hJourneyPhoto.deleteByCriteria(cJourney);

        		    				TrackingActivity.this.dialog.cancel();
        		    				TrackingActivity.this.dialog = null;
        		    				
        		    				Intent intent = new Intent();
    								intent.putExtra("dismissMe", true);
    								setResult(TrackingActivity.resultCode,intent);
    								finish();
        		    			}
        					}), new FMDialogButton(R.string.alert_retry, new DialogInterface.OnClickListener() {
        					public void onClick(DialogInterface dialog, int which) {
        						Timer timer = new Timer();
        						
        						timer.schedule(new TimerTask() {
        							public void run() {
        								if(TrackingActivity.this.dialog != null){
        									TrackingActivity.this.dialog.cancel();
        									TrackingActivity.this.dialog = null;
        									Message msg = handler.obtainMessage();
        									handler.sendMessage(msg);
        								}
        							}
        						}, 5000);
        					}
        				})).show();
            	}
            	
            }  
    };
	/**
	 * Offset added to the simulated coordinates; grows by 0.001 per click.
	 */
	float simulatedShift=0;
}
