/*
 * Shows one stored photo, chosen by its name, with the album title and an editable memo that the
 * save button writes back to the journey.photo table. When the caller passes a check extra, a
 * toggle shows it; either back path returns the toggle's current on or off state as the check
 * result. Without that extra, the toggle is hidden.
 */
package com.zalvobex.innobiker2013.journey;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrevan.android.framework.ui.FMButton;
import com.galrevan.android.framework.utility.FMFileHandler;
import com.zalvobex.innobiker.db.DBHelper;
import com.zalvobex.innobiker.db.JourneyPhoto;
import com.zalvobex.innobiker2013.FBRepost;
import com.zalvobex.innobiker2013.R;

public class PhotoViewActivity extends FBRepost{
	
	TextView tv_title;
	EditText et_somethingToSay;
	String photoName,check;
	DBHelper					dbHelper						= DBHelper
	.getInstance(this);
	JourneyPhoto			 	data_photo						 = new JourneyPhoto(this);
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//set_up View
		setContentView(R.layout.layout_photo_view);
		FMButton btnBack = (FMButton)findViewById(R.id.photo_btn_back);
		tv_title = (TextView)findViewById(R.id.tv_title);
		et_somethingToSay = (EditText)findViewById(R.id.et_somethingToSay);
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				//帶資料回到上次的activity
				i.putExtra("check", check);
				//設定回傳資訊
				setResult(RESULT_OK, i);
				//結束此次的Activity
				PhotoViewActivity.this.finish();
			}
		});
		
		
		//接收傳來的label check
		Bundle b = this.getIntent().getExtras();
		check = b.getString("check");
		//set_up check button
		FMButton btnCheck = (FMButton)findViewById(R.id.photo_view_check);
		if(check != null){

			
			// Any value other than "on" starts the toggle as off.
			btnCheck.setTag("off");
			if(check.equals("on")){
				btnCheck.setTag("on");
				btnCheck.setBackgroundResource(R.drawable.photo_check_on);
			}

			btnCheck.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The tag holds the toggle state and check mirrors it, so whichever back path
					// is used returns the latest choice.
					if (((String)v.getTag()).equals("off")) {
						v.setBackgroundResource(R.drawable.photo_check_on);
						v.setTag("on");
						check = "on";
					}
					else {
						v.setBackgroundResource(R.drawable.photo_check_off);
						v.setTag("off");
						check = "off";
					}
				}
			});
		}
		else {
			btnCheck.setVisibility(View.GONE);
		}

		//接收打傳進來的照片的label(photo.name)
		photoName = this.getIntent().getExtras().getString("name");
		// Needs photoName and the two text views set first, because it queries by name and fills
		// both views.
		setMemo();
		
		
		//set_up save button
		findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both values pass through escapeSql before being put between quotes, so a memo of
				// It's is stored from the literal 'It''s'.
				String sql = String.format("update 'journey.photo' set 'photo.memo' = '%s' where [photo.name] = '%s'",escapeSql(et_somethingToSay.getText().toString()),escapeSql(photoName));
				System.out.println("caca sql:"+sql);
				dbHelper.execSQL(sql);
			}
		});
		
		
		// set_up photo
		ImageView content = (ImageView) findViewById(R.id.photo_view_image);
		Bitmap bit = FMFileHandler.bitmapByName(photoName);
		content.setImageDrawable(new BitmapDrawable(bit));
		
	}

	// doubles single quotes so a value can sit inside a quoted SQL literal
	private static String escapeSql(String value) {
		// Example: O'Neil becomes O''Neil. A null input stays null, and String.format then inserts
		// the text "null".
		return value == null ? null : value.replace("'", "''");
	}
	
	private void setMemo(){
		
		String sql = String.format("select * from 'journey.photo' where [photo.name] = '%s'", escapeSql(photoName));
		// The memo shown below is read from row 0 of this query's result.
		data_photo.getRow(sql);
		tv_title.setText(this.getIntent().getExtras().getString("albumName"));
		et_somethingToSay.setText(data_photo.getData(0, "photo.memo"));
	}
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	  if (keyCode == KeyEvent.KEYCODE_BACK) {
		  Intent i = new Intent();
			//帶資料回到上次的activity
			i.putExtra("check", check);
			//設定回傳資訊
			setResult(RESULT_OK, i);
			//結束此次的Activity
			finish();
	  }
	  // Returns false even after finishing, so the key event is not marked as handled.
	  return false;
	 }
}
