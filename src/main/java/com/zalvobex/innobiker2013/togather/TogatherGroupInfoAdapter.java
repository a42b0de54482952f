/*
 * Turns a group's "journeys" JSON array into list rows. The constructor inflates one
 * cell_togather_group_info row per entry up front, filling rider name and date, duration, speed,
 * distance and calories, and starts a download of that entry's map image. getView hands back these
 * prebuilt rows, so the list never recycles views and every download starts as soon as the adapter
 * is created. Fields are read through getJSONData, which yields "" for missing keys.
 */
package com.zalvobex.innobiker2013.togather;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvobex.innobiker.api.CallAPI;
import com.zalvobex.innobiker2013.Constants;
import com.zalvobex.innobiker2013.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class TogatherGroupInfoAdapter extends BaseAdapter {

	Activity activity ;
	JSONArray jArray ;
	View[] itemView ;
	SimpleDateFormat sdf = new SimpleDateFormat("HH:mm",Locale.TAIWAN);
	
	public TogatherGroupInfoAdapter(Activity activity, JSONArray jArray){
		this.activity = activity ;
		this.jArray = jArray;
		System.out.println("caca jArray:"+jArray );
		// One slot per journey; an empty array gives an empty list.
		itemView = new View[jArray.length()];
		for(int i = 0 ; i < itemView.length;i++){
			 makeItemView(i);
		}
		
	}
	
	private void makeItemView(final int position){
		View cell = activity.getLayoutInflater().inflate(R.layout.cell_togather_group_info, null );
		final TextView duration = (TextView)cell.findViewById(R.id.duration);
		final TextView speed = (TextView)cell.findViewById(R.id.speed);
		final TextView distance = (TextView)cell.findViewById(R.id.distance);
		final TextView kcal = (TextView)cell.findViewById(R.id.kcal);
		final TextView user_name = (TextView)cell.findViewById(R.id.user_name);
		final ImageView img_photo = (ImageView)cell.findViewById(R.id.img_photo);
		

		user_name.setText(String.format("%s %s", getJSONData(position,"username"),getJSONData(position,"date")));
		// "elapsed" holds the duration and the calories joined by "-": "00:35-120" shows duration
		// "00:35" and, below, calories "120". Without a dash the calories show "0", and an empty
		// value leaves the duration blank.
		duration.setText(getJSONData(position,"elapsed").split("-")[0]);
		try {
			// Speed is converted and labelled through Constants and shown without decimals; a
			// value that won't parse, such as "" for a missing key, is caught and leaves the field
			// as laid out.
			speed.setText(String.format("%.0f %s",Constants.ConvertSpeed( activity,Double.valueOf(getJSONData(position,"speed"))),Constants.SpeedUnit(activity) ));
		} catch (NumberFormatException e) {
			System.out.println(" parse int error!! " + e);
		}
		distance.setText(String.format("%s%s", getJSONData(position,"distance"),activity.getString(R.string.settings_unit_km)));
		String kk = "0" ;
		if (getJSONData(position,"elapsed").split("-").length > 1){
			kk = getJSONData(position,"elapsed").split("-")[1] ;
		}
		kcal.setText(String.format("%s %s",kk,activity.getString(R.string.kcal)));
		
		
		CallAPI api = new CallAPI(activity);
		api.setOnFileDownloaded(new CallAPI.OnFileDownloaded() {
			@Override
			public void doFileDownloadedTinghs(File file) {
				img_photo.setImageURI(Uri.fromFile(file));
			}
		});
		// The map image is set on img_photo when its download finishes.
		api.downloadFile(getJSONData(position,"mapurl"));
		
		itemView[position] = cell ;
	}
	
	private String getJSONData(int position , String key){
		try {
			return jArray.getJSONObject(position).getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	@Override
	public int getCount() {
		return itemView.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Returns the row built in the constructor; convertView is not reused.
		return itemView[position];
	}
	
	
	
}
