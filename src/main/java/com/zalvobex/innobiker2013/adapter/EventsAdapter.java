/*
 * Builds one list row per event in a JSON array, all of them in the constructor, and getView hands
 * back these stored rows instead of recycling convertView. Each row shows the start and end dates
 * as an English month name plus a day number, the event's name and location, and an image fetched
 * asynchronously from the event's "image" URL. Every field is read through getJSONData, so a
 * missing key gives an empty string rather than an exception.
 */
package com.zalvobex.innobiker2013.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.zalvobex.innobiker2013.R;

import java.io.File;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;

public class EventsAdapter extends BaseAdapter {

	/**
	 * Parses the events' yyyy-MM-dd date strings for every row.
	 */
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.TAIWAN);
	View[] itemView;
	private Activity activity;
	private JSONArray jArray;

	public EventsAdapter(Activity activity, JSONArray jArray) {
		this.activity = activity;
		this.jArray = jArray;
		// One slot per event; when activity is null no row is inflated and every slot stays null.
		itemView = new View[jArray.length()];

		for (int i = 0; i < jArray.length(); i++) {
			if (activity != null) {
				itemView[i] = makeItemView(i);
			}
		}
	}

	private View makeItemView(final int position) {
		View cell = activity.getLayoutInflater().inflate(R.layout.cell_events, null);
		Calendar canlendar = Calendar.getInstance(Locale.TAIWAN);
		TextView tv_sdate = (TextView) cell.findViewById(R.id.tv_sdate);
		TextView tv_sday = (TextView) cell.findViewById(R.id.tv_sday);
		TextView tv_endday = (TextView) cell.findViewById(R.id.tv_endday);
		TextView tv_edate = (TextView) cell.findViewById(R.id.tv_edate);

		TextView tv_content = (TextView) cell.findViewById(R.id.tv_content);
		TextView tv_location = (TextView) cell.findViewById(R.id.tv_location);

		final ImageView img_photo = (ImageView) cell.findViewById(R.id.img_photo);
		try {
			// An empty or malformed date only logs its ParseException, so the calendar keeps its
			// previous time: the current time here, and the start date for the end-date step
			// below.
			canlendar.setTime(format.parse(getJSONData(position, "start_date")));
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		// Calendar.MONTH is zero-based, so "2013-03-05" gives 2 and getMonthForInt(2) returns
		// "March"; the start day is zero-padded to "05", while the end day below prints as "5".
		tv_sdate.setText(getMonthForInt(canlendar.get(Calendar.MONTH)));
		tv_sday.setText(String.format("%02d", canlendar.get(Calendar.DAY_OF_MONTH)));
		try {
			canlendar.setTime(format.parse(getJSONData(position, "end_date")));
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		tv_edate.setText(getMonthForInt(canlendar.get(Calendar.MONTH)));
		tv_endday.setText(String.valueOf(canlendar.get(Calendar.DAY_OF_MONTH)));
		tv_content.setText(getJSONData(position, "name"));
		tv_location.setText(getJSONData(position, "location"));

		AsyncHttpClient client = new AsyncHttpClient();

		// Downloads the image to a temporary file, decodes it and deletes the file on success; a
		// failed request leaves the image view unchanged.
		client.get(getJSONData(position, "image"), new FileAsyncHttpResponseHandler(activity) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, File response) {
				Bitmap myBitmap = BitmapFactory.decodeFile(response.getAbsolutePath());
				img_photo.setImageBitmap(myBitmap);
				response.delete();
			}
		});
		return cell;
	}

	@Override
	public int getCount() {
		return jArray.length();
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
		return itemView[position];
	}

	/**
	 * Returns the string under key in the object at position, or "" when the index or key is
	 * missing, since the JSONException is logged and swallowed.
	 */
	String getJSONData(int position, String key) {
		String string = "";
		try {
			string = jArray.getJSONObject(position).getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return string;
	}

	/**
	 * Maps a zero-based month to its full US English name; any value outside 0..11 yields "".
	 */
	String getMonthForInt(int num) {
		String month = "";
		DateFormatSymbols dfs = new DateFormatSymbols(Locale.US);
		String[] months = dfs.getMonths();
		if (num >= 0 && num <= 11) {
			month = months[num];
		}
		return month;
	}
}
