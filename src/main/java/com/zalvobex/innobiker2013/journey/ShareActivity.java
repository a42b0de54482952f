/*
 * Lets the user pick photos of one stored journey and upload them to a new Facebook album named
 * after the journey. onCreate loads the journey's photos from the local database, puts every photo
 * in the selection maps, and builds a three-per-row grid whose check buttons and photo viewer add
 * and remove entries in those same maps. Pressing upload counts the selection, signs in if needed,
 * creates the album, uploads the cover first when one is chosen and then the rest, and advances a
 * shared counter in each upload callback until it reaches the total. Location is looked up once to
 * send a single analytics event with the country name.
 */
package com.zalvobex.innobiker2013.journey;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Response;
import com.galrevan.android.framework.Commander;
import com.galrevan.android.framework.database.Criteria;
import com.galrevan.android.framework.database.DatabaseHandler;
import com.galrevan.android.framework.dataobject.DataObject;
import com.galrevan.android.framework.ui.FMButton;
import com.galrevan.android.framework.ui.FMImageView;
import com.galrevan.android.framework.ui.FMIndexPath;
import com.galrevan.android.framework.ui.FMListView;
import com.galrevan.android.framework.utility.FMFileHandler;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.loopj.android.http.RequestParams;
import com.zalvobex.innobiker.api.CallAPI;
import com.zalvobex.innobiker2013.Constants;
import com.zalvobex.innobiker2013.FBRepost;
import com.zalvobex.innobiker2013.GPSLocation;
import com.zalvobex.innobiker2013.R;
import com.zalvobex.innobiker2013.login.UserInfo;
import com.zalvobex.innobiker2013.socialnetwork.Facebook;
import com.zalvobex.innobiker2013.socialnetwork.ISocialNetwork;
import com.zalvobex.innobiker2013.socialnetwork.ISocialNetworkCallback;
import com.zalvobex.innobiker2013.socialnetwork.SocialNetworkHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ShareActivity extends FBRepost implements GPSLocation.GPSLocationInterface {


	private FMListView shareListView;
	FMListView.DataSource dataSource;
	private Button btn_cancel;
	// 判斷是否已上傳完成
	private FrameLayout loadingPage;
	private FrameLayout finishPage;
	private TextView txtLoading;
	private TextView txtFinish;

	/**
	 * The check button of the cell whose photo was opened in the viewer, kept so onActivityResult
	 * can update it when the viewer returns.
	 */
	private FMButton btnCheck;
	private FMImageView imageCheck;

	private String albumName;
	private String albumID;

	public Facebook facebook;
	/**
	 * Set after the first analytics event so later location fixes send nothing.
	 */
	boolean isGAed = false;
	
	
	
	private GPSLocation location;

	/**
	 * Progress counters for one upload run: totalPhoto is fixed when upload is pressed, and
	 * currentPhoto rises by one per successful upload callback; finishUpload runs only when they
	 * become equal.
	 */
	private int totalPhoto = 0;
	private int currentPhoto = 0;

	/**
	 * All photos of the journey in database order; a photo's index here is also the view id given
	 * to its grid cells and its key in shareId.
	 */
	private List<DataObject> datas = new ArrayList<DataObject>();
	/**
	 * Chosen non-cover photos keyed by their datas index as a string, so choosing the same photo
	 * twice keeps one entry.
	 */
	private HashMap<String, DataObject> shareId = new HashMap<String, DataObject>();
	/**
	 * Holds at most one chosen cover photo under the key "cover"; in onCreate a later photo marked
	 * as cover replaces an earlier one.
	 */
	private HashMap<String, DataObject> coverId = new HashMap<String, DataObject>();

	/**
	 * Goes straight to album creation when a session exists; otherwise signs in first and
	 * continues only on a Complete status, so a failed or cancelled sign-in leaves the loading
	 * page hidden and uploads nothing.
	 */
	private void shareFacebook() {
		
		Log.e("facebook logined", facebook.isLogin() +"");
		if (facebook.isLogin()) {
			createAlbum();
		} else {
			facebook.signin(new ISocialNetworkCallback() {
				
				@Override
				public void detectRequestStatus(ISocialNetwork handler, SocialNetworkStatus status) {
					if (status == SocialNetworkStatus.Complete) {
						createAlbum();
					}
				}
			});
		}
	}


	/** Closes the loading page and tells why the upload stopped. */
	private void uploadFailed(String message) {
		loadingPage.setVisibility(View.GONE);
		Constants.showAlet(this, getString(R.string.error), message);
	}

	/**
	 * Counts one more share for the user and relabels the cancel button with the OK text; the
	 * button still closes the activity.
	 */
	private void finishUpload() {
		UserInfo.getInstance(this).addSCRMTotalShare();
		
		btn_cancel.setText(getString(R.string.share_ok));
	}

	/**
	 * Uploads the chosen cover with no caption before any other photo, and its callback then
	 * starts uploadContent for the rest, so the cover is the first photo added to the album.
	 * Example: one cover and three photos give totalPhoto 4; after the cover succeeds the label
	 * reads 1/4 and uploadContent starts.
	 */
	private void uploadCover() {
		Bitmap cover = FMFileHandler.bitmapByName((String) coverId.get("cover").getVariable("photo.name"));

		facebook.APIs().uploadPhoto2Album(albumID, cover, null, new Request.Callback() {
			public void onCompleted(Response response) {
				try {
					// A failed upload is told and not counted, so the share is not completed.
					if (response.getError() != null) {
						uploadFailed(response.getError().getErrorMessage());
						return;
					}
					currentPhoto += 1;
					String loading = String.format("%d/%d", currentPhoto, totalPhoto);
					txtLoading.setText(loading);

					if (currentPhoto == totalPhoto) {
						finishUpload();
					} else {
						uploadContent();
					}

				} catch (Exception e) {
					Log.e("error", e.toString());
				}
			}
		});
	}

	/**
	 * Starts one upload per chosen photo, each with its memo as the caption, without waiting for
	 * earlier ones. Callbacks may arrive in any order and each success bumps the shared counter,
	 * so only the last success calls finishUpload. A failed upload shows its error while the
	 * others keep going.
	 */
	private void uploadContent() {
		// upload photos
		for (String key : shareId.keySet()) {

			final DataObject o = shareId.get(key);
			Log.e("asdfsfda", (String) o.getVariable("photo.name"));
			Bitmap photo = FMFileHandler.bitmapByName((String) o.getVariable("photo.name"));

			Log.e("memo", (String) o.getVariable("photo.memo"));
			facebook.APIs().uploadPhoto2Album(albumID, photo, (String) o.getVariable("photo.memo"),
					new Request.Callback() {
						public void onCompleted(Response response) {
							try {
								Log.e("finish photo", response.toString());
								if (response.getError() != null) {
									uploadFailed(response.getError().getErrorMessage());
									return;
								}
								currentPhoto += 1;
								String loading = String.format("%d/%d", currentPhoto, totalPhoto);
								txtLoading.setText(loading);
								
								// Continuing the example, the label moves from 1/4 after the cover
								// to 2/4 and 3/4, and at 4/4 the share is finished.
								if (currentPhoto == totalPhoto) {
									finishUpload();
								}

							} catch (Exception e) {

								Log.e("UPLOAD error", e.toString());
							}
						}
					});
		}
	}

	/**
	 * Picks the upload order: the cover first when one is chosen, otherwise straight to the
	 * content photos.
	 */
	private void uploadPhoto2Album(String albumID) {
		if (coverId.get("cover") != null) {
			uploadCover();
		} else {
			uploadContent();
		}
	}

	/**
	 * Shows the loading page before the request so progress is visible from album creation on; the
	 * album takes the journey's name.
	 */
	private void createAlbum() {

		loadingPage.setVisibility(View.VISIBLE);	
		HashMap<String, String> hash = new HashMap<String, String>();
		hash.put("name", albumName);

		facebook.APIs().createAlbum(hash, new Request.Callback() {

			@Override
			public void onCompleted(Response response) {
				try {
						System.out.println("caca fb response:" + response);
						// Reading the album id from the response throws if the album request
						// failed; the error is logged and told, and no photos are uploaded.
						Map<String, Object> hash = response.getGraphObject().asMap();
						// Kept in the field because every later upload in the chain sends its
						// photo to this album.
						albumID = (String) hash.get("id");
						Log.e("album", albumID);
						uploadPhoto2Album(albumID);
					} catch (Exception e) {
						Log.e("ALBUM error", e.toString());
						uploadFailed(response.getError() == null ? e.toString() : response.getError().getErrorMessage());
					}
			}
		});
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_share);
		// Must run after setContentView, since it looks up the upload buttons in this layout.
		setllUploadGroup();
		// GPS
		location = new GPSLocation(this);
		// The location result only feeds the one-time analytics event in onLocation.
		location.setDelegate(this);
		location.startLocation();

		// facebook
		facebook = (Facebook)SocialNetworkHandler.handlerWithIdentify(SocialNetworkHandler.SocialNetworkIdentify.Facebook, this);
		// The Facebook handler has this activity's lifecycle calls forwarded here and in onStart,
		// onStop, onSaveInstanceState and onActivityResult.
		facebook.onCreate(savedInstanceState);
		
		// The journey id from the launching intent selects both the photos and the journey name
		// below.
		Integer id = getIntent().getExtras().getInt("id");
		
		finishPage = (FrameLayout)findViewById(R.id.re_finish_page);
		finishPage.setVisibility(View.GONE);
		loadingPage = (FrameLayout)findViewById(R.id.re_loading_page);
		loadingPage.setVisibility(View.GONE);	//上傳loading
		
		
		btn_cancel=  (Button)findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// get data
		Commander cmd = Commander.instance();
		DatabaseHandler handelr = (DatabaseHandler) cmd.handlerWithName("fm.db.innobike.journey.photo");


		Criteria criteria = new Criteria("journey.id", String.valueOf(id));
		datas = handelr.getDataByCriteria(criteria);

		// Every photo starts out chosen, matching the check buttons that new cells create in the
		// on state; a photo whose cover value is 2 goes to the cover slot instead of shareId.
		// Example: four photos with the cover at index 1 give shareId keys "0", "2" and "3" plus
		// one cover.
		int idx = 0;
		for (DataObject o : datas) {
			if ((Integer)o.getVariable("photo.cover") != 2) {
				shareId.put(String.valueOf(idx), o);
			} else {
				coverId.put("cover", o);
			}
			idx++;
		}

		
		// get album
		DatabaseHandler handler_journey = (DatabaseHandler) cmd.handlerWithName("fm.db.innobike.journey");
		Criteria criteria_journey = new Criteria("journey.id", String.valueOf(id));
		List<DataObject> journeys = handler_journey.getDataByCriteria(criteria_journey);
		// Expects at least one journey row for the id, as get(0) throws on an empty list; the name
		// titles the album and all three pages.
		albumName = (String) journeys.get(0).getVariable("journey.name");
		TextView txtTitle = (TextView)findViewById(R.id.share_album_name);
		txtTitle.setText(albumName);
		TextView txtLoadingTitle = (TextView)findViewById(R.id.share_txt_loading_album);
		txtLoadingTitle.setText(albumName);
		TextView txtFinishTitle = (TextView)findViewById(R.id.share_txt_finish_album);
		txtFinishTitle.setText(albumName);
		

		
		txtLoading = (TextView)findViewById(R.id.share_txt_loading_num);
		txtFinish = (TextView)findViewById(R.id.share_txt_finish_num);
		
		
		FMButton btnUploadDone = (FMButton)findViewById(R.id.btn_upload_done);
		btnUploadDone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		
		FMButton btnUpload = (FMButton)findViewById(R.id.btn_upload);
		btnUpload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//update scrm
				CallAPI api = new CallAPI(ShareActivity.this);
				// Before the photo upload, the user's email is posted to a remote API through
				// CallAPI.
				RequestParams params = new RequestParams();
				params.put("email", UserInfo.getInstance(ShareActivity.this).getEmail());
				String url = "http://scrm.example/index.php/api/phtoUpload";
				api.call(url, params);		
							
				// The cover map adds 0 or 1, so one cover and five photos give 6.
				totalPhoto = shareId.size() + coverId.size();	//照片總數
				
				currentPhoto = 0;	//已有上傳幾張
				String loading = String.format("%d/%d", currentPhoto,totalPhoto); 
				txtLoading.setText(loading);
				
				Log.e("caca", "ss1");
				// With nothing chosen, no sign-in or album is attempted; a dialog tells the user
				// instead.
				if(totalPhoto!=0){
					shareFacebook();
				}else
				{
					AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(ShareActivity.this);
					MyAlertDialog.setTitle(getResources().getString(R.string.delete_title));
					MyAlertDialog.setMessage(getResources().getString(R.string.share_no_photo));
					MyAlertDialog.setNeutralButton(getResources().getString(R.string.share_ok), null);
					MyAlertDialog.show();
					
				}
			}
		});
		
		FMButton btnUploadCancel = (FMButton)findViewById(R.id.btn_upload_cancel);
		btnUploadCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		shareListView = (FMListView) findViewById(R.id.share_listview);
		dataSource = new FMListView.DataSource() {
			
			@Override
			public int numberOfSectionsInListView(FMListView.FMBaseAdapter ad) {
				return 0;
			}

			@Override
			public int numberOfRowsInSection(FMListView.FMBaseAdapter ad, int section) {
				// Rows needed for three photos per row, rounded up: 7 photos give 7/3 = 2 with
				// remainder 1, so 3 rows.
				int size = datas.size() / 3;
				int re = datas.size() % 3;

				if (re != 0) {
					size++;
				}
				return size;

			}

			@Override
			public View getItemView(FMListView parent, View convertView, FMIndexPath indexPath) {
				View view = convertView;
				ViewHolder holder = null;
				// A new cell starts with all three check buttons on; cellContent then sets each
				// one from the selection maps.
				if (view == null) {
					view = getLayoutInflater().inflate(
							R.layout.cell_share, null);
					FMButton btn01 = (FMButton) view.findViewById(R.id.share_check_01);
					btn01.setBackgroundResource(R.drawable.photo_check_on);
					btn01.setTag("on");
					FMButton btn02 = (FMButton) view.findViewById(R.id.share_check_02);
					btn02.setBackgroundResource(R.drawable.photo_check_on);
					btn02.setTag("on");
					FMButton btn03 = (FMButton) view.findViewById(R.id.share_check_03);
					btn03.setBackgroundResource(R.drawable.photo_check_on);
					btn03.setTag("on");

					FMImageView image01 = (FMImageView) view.findViewById(R.id.share_image_01);
					FMImageView image02 = (FMImageView) view.findViewById(R.id.share_image_02);
					FMImageView image03 = (FMImageView) view.findViewById(R.id.share_image_03);

					holder = new ViewHolder();
					holder.btn01 = btn01;
					holder.btn02 = btn02;
					holder.btn03 = btn03;
					holder.image01 = image01;
					holder.image02 = image02;
					holder.image03 = image03;
					view.setTag(holder);
				} else {
					holder = (ViewHolder) view.getTag();
				}

				// Shown or hidden once a row, before cellContent hides the slots past the end of
				// datas.
				if(isShowCheckBox)
				{
					holder.btn01.setVisibility(View.VISIBLE);
					holder.btn02.setVisibility(View.VISIBLE);
					holder.btn03.setVisibility(View.VISIBLE);
					
				}
				else
				{
					holder.btn01.setVisibility(View.GONE);
					holder.btn02.setVisibility(View.GONE);
					holder.btn03.setVisibility(View.GONE);	
				}
				// Each slot's button and image take the id row*3+slot, which cellContent and the
				// click handlers use as an index into datas; row 2, slot 1 gives id 7.
				for (int idx = 0; idx < 3; idx++) {
					int imageID = indexPath.row * 3 + idx;

					if (idx == 0) {
						holder.btn01.setId(imageID);
						holder.image01.setId(imageID);
						cellContent(holder.btn01,holder.image01);

					} else if (idx == 1) {
						holder.btn02.setId(imageID);
						holder.image02.setId(imageID);
						cellContent(holder.btn02,holder.image02);
						
					} else {
						holder.btn03.setId(imageID);
						holder.image03.setId(imageID);
						cellContent(holder.btn03,holder.image03);
					}
				}
				return view;
			}

			@Override
			public View getSectionView(FMListView parent, View convertView, int section) {
				return null;
			}
		};

		shareListView.dataSource = dataSource;

	}

	/**
	 * Whether grid cells show their check buttons; each of the two buttons in setllUploadGroup
	 * sets it and reloads the list so visible rows pick up the new value.
	 */
	boolean isShowCheckBox = false;
	/**
	 * Wires the button that reveals the upload controls and check buttons, and the one that hides
	 * them again.
	 */
	private void setllUploadGroup()
	{
		Button btn_show_upload_fb = (Button)findViewById(R.id.btn_show_upload_fb);
		Button btn_share_next_time = (Button)findViewById(R.id.btn_share_next_time);
		final LinearLayout ll_upload_group = (LinearLayout)findViewById(R.id.ll_upload_group);
		btn_show_upload_fb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isShowCheckBox = true;
				shareListView.reloadData();
				ll_upload_group.setVisibility(View.VISIBLE);
			}
		});
		
		btn_share_next_time.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isShowCheckBox = false;
				shareListView.reloadData();
				ll_upload_group.setVisibility(View.GONE);
			}
		});
		
	}
	
	/**
	 * Binds one grid slot to the photo at its id. The check button flips between the "on" and
	 * "off" tags and adds or removes the photo in shareId or, for a cover, the cover slot, so the
	 * maps follow what the buttons show. Slots whose id is past the end of datas are hidden.
	 */
	private void cellContent(final FMButton btn,FMImageView image) {
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (((String) arg0.getTag()).equals("off")) {
					btn.setBackgroundResource(R.drawable.photo_check_on);
					btn.setTag("on");
					// A cover value of 2 marks the cover, which has its own single slot instead of
					// an index key.
					if ((Integer)datas.get(arg0.getId()).getVariable("photo.cover") != 2) {
						shareId.put(String.valueOf(arg0.getId()), datas.get(arg0.getId()));
					} else {
						coverId.put("cover", datas.get(arg0.getId()));
					}

				} else {
					btn.setBackgroundResource(R.drawable.photo_check_off);
					btn.setTag("off");
					if ((Integer)datas.get(arg0.getId()).getVariable("photo.cover") != 2) {
						shareId.remove(String.valueOf(arg0.getId()));
					} else {
						coverId.remove("cover");
					}

				}
			}
		});

		// Made visible first because a reused cell may have hidden this slot for a shorter last
		// row.
		image.setVisibility(View.VISIBLE);
		if (image.getId() < datas.size()) {
			// A reused cell shows whether the photo it now holds is chosen.
			boolean on = shareId.containsKey(String.valueOf(btn.getId())) || coverId.get("cover") == datas.get(btn.getId());
			btn.setTag(on ? "on" : "off");
			btn.setBackgroundResource(on ? R.drawable.photo_check_on : R.drawable.photo_check_off);
			// The grid shows the small image named by photo.sname, while uploads read the full
			// file named by photo.name.
			Bitmap bit = FMFileHandler.bitmapByName((String) datas.get(image.getId()).getVariable("photo.sname"));
			image.setBackgroundDrawable(new BitmapDrawable(bit));
			image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Remembered so the viewer's result can be applied to this cell's button.
					btnCheck = btn;
					imageCheck = (FMImageView) arg0;

					String name = (String) datas.get(arg0.getId()).getVariable("photo.name");
					Intent i = new Intent(ShareActivity.this, PhotoViewActivity.class);
					Bundle b = new Bundle();
					// The viewer receives the current check state and hands back a "check" extra
					// that onActivityResult applies.
					b.putString("check", (String) btn.getTag());
					b.putString("name", name);
					b.putString("albumName", albumName);
					i.putExtras(b);
					startActivityForResult(i, Constants.IMAGE_BACK);
				}
			});

		} else {
			image.setVisibility(View.GONE);
			btn.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results from the photo viewer sync the remembered button and the selection maps; every
		// other request code is passed to the Facebook handler for its sign-in flow.
		if (requestCode == Constants.IMAGE_BACK) {
			if (data.getStringExtra("check").equals("on")) {
				btnCheck.setBackgroundResource(R.drawable.photo_check_on);
				btnCheck.setTag("on");
				if ((Integer)datas.get(btnCheck.getId()).getVariable("photo.cover") != 2) {
					// The null checks leave a map untouched when it already matches the returned
					// state.
					if (shareId.get(String.valueOf(btnCheck.getId())) == null) {
						shareId.put(String.valueOf(btnCheck.getId()), datas.get(btnCheck.getId()));
					}
				} else {
					if (coverId.get("cover") == null) {
						coverId.put("cover", datas.get(btnCheck.getId()));
					}
				}

			} else {
				btnCheck.setBackgroundResource(R.drawable.photo_check_off);
				btnCheck.setTag("off");
				if ((Integer)datas.get(btnCheck.getId()).getVariable("photo.cover")!= 2) {
					if (shareId.get(String.valueOf(btnCheck.getId())) != null) {
						shareId.remove(String.valueOf(btnCheck.getId()));
					}
				} else {
					if (coverId.get("cover") != null) {
						coverId.remove("cover");
					}
				}

			}
		} else {
			
			facebook.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		facebook.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
	  super.onStart();
	  // Analytics and the Facebook session both follow the activity's visible lifetime.
	  EasyTracker.getInstance(this).activityStart(this);
	  facebook.onStart();
	}

	@Override
	protected void onStop() {
	  super.onStop();
	  EasyTracker.getInstance(this).activityStop(this);
	  facebook.onStop();
	}
	/**
	 * Picks a decode downscale factor: the smaller of the rounded height and width ratios, or 1
	 * when the image already fits. Example: 2000 wide by 1000 high for a 500 by 500 request gives
	 * a width ratio of 4 and a height ratio of 2, so 2.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;
	 
	    if (height > reqHeight || width > reqWidth) {
	        final int heightRatio = Math.round((float) height / (float) reqHeight);
	        final int widthRatio = Math.round((float) width / (float) reqWidth);
	 
	        inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
	    }
	    return inSampleSize;
	}
	@Override
	public void onLocation(double latitude, double longitude) {
    	// Reverse-geocodes with a Traditional Chinese locale, so the country name sent as the
    	// event action comes in that language when the geocoder has it.
    	Geocoder gc = new Geocoder(this, Locale.TRADITIONAL_CHINESE);
    	List<Address> lstAddress;
		try {
			lstAddress = gc.getFromLocation(latitude, longitude,1);
	    	// Sends the event only once per activity, on the first fix that yields an address.
	    	if(lstAddress.size()>0 && !isGAed){
	    		String returnAddress = lstAddress.get(0).getCountryName();
	        	
	    		EasyTracker easyTracker = EasyTracker.getInstance(this);
	        	easyTracker.send(MapBuilder
	        	    .createEvent("Journey_After_Upload",	// Event category
	        	                 returnAddress,    // Event action
	        	                 "Android",  // Event label
	        	                 null)   // Event value
	        	    .build()
	        	);
	        	isGAed = true;
	    	}
		} catch (IOException e) {
			// A geocoder IO failure is printed and no event is sent, so a later fix can still try.
			e.printStackTrace();
		}
	}

	@Override
	public void onLocationFail() {
		
	}

	/**
	 * Caches the three check buttons and three images of one grid row so reused cells skip the
	 * view lookups.
	 */
	static class ViewHolder {
		FMButton btn01;
		FMButton btn02;
		FMButton btn03;
		FMImageView image01;
		FMImageView image02;
		FMImageView image03;

	}
}
