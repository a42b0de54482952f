/*
 * An activity that edits the emergency zone, phone and message kept in the "settings" preferences
 * and attaches the current GPS position to the saved message. onCreate fills the fields from
 * preferences and starts GPSLocation with this activity as delegate. Each onLocation call formats
 * the coordinates as degrees, minutes and seconds into resultLocation and shows them. Send stores
 * the typed text as "origin" and the text plus any location as "message", then finishes. Reopening
 * loads "origin", so the location line is not added twice.
 */
package com.zalvobex.innobiker2013.settings;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvobex.innobiker2013.GPSLocation;
import com.zalvobex.innobiker2013.R;

import java.math.BigDecimal;

public class SettingsEmergencyActivity extends Activity implements
		GPSLocation.GPSLocationInterface {

	EditText zone;
	EditText phone;
	EditText message;

	TextView txtLocation;

	private GPSLocation location;
	/**
	 * Stays null until the first fix; onLocationFail leaves it that way.
	 */
	String resultLocation;
	String resultMessage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_settings_emergency);
		findViewById(R.id.btn_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		findViewById(R.id.btn_send).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						SharedPreferences settings = getSharedPreferences(
								"settings", MODE_PRIVATE);
						settings.edit()
								.putString("zone",
										zone.getText().toString())
								.commit();
						settings.edit()
								.putString("phone",
										phone.getText().toString())
								.commit();
						// Before the first location fix the message goes without a location.
						resultMessage = resultLocation == null ? message.getText().toString()
								: String.format("%s\nMy location is %s",
								message.getText().toString(),
								resultLocation);
						// "message" holds the composed text with the location, while "origin"
						// holds only what was typed.
						settings.edit().putString("message", resultMessage)
								.commit();
						settings.edit()
								.putString("origin",
										message.getText().toString())
								.commit();
						finish();
					}
				});
		SharedPreferences settings = getSharedPreferences("settings",
				MODE_PRIVATE);
		zone = (EditText) findViewById(R.id.edit_zone);
		zone.setText(settings.getString("zone", ""));

		phone = (EditText) findViewById(R.id.edit_phone);
		phone.setText(settings.getString("phone", ""));

		message = (EditText) findViewById(R.id.edit_massage);
		// Loaded from "origin" rather than "message", so the field shows only the user's own text.
		message.setText(settings.getString("origin", ""));
		
		txtLocation = (TextView) findViewById(R.id.emergency_txt_location);
		location = new GPSLocation(SettingsEmergencyActivity.this);
		location.setDelegate(SettingsEmergencyActivity.this);
		location.startLocation();
	}

	@Override
	public void onLocationFail() {
	}

	@Override
	public void onLocation(double latitude, double longitude) {
		String La = convertLatitude(latitude);
		String Lo = convertLogitude(longitude);
		// For example, latitude 25.0375 and longitude -121.5 give "N 25° 2'15.0\",W 121°
		// 30'0.0\"".
		resultLocation = String.format("%s,%s", La, Lo);
		txtLocation.setText(resultLocation);
	}

	private String convertLogitude(double longitude) {
		// Degrees, minutes and seconds are of the size; the sign picks E or W.
		int degree = Double.valueOf(Math.abs(longitude)).intValue();

		// new BigDecimal(double) takes the exact binary value, so tiny errors can remain; the
		// rounding of the seconds to one decimal hides them.
		BigDecimal leftLongitude = new BigDecimal(Math.abs(longitude));
		BigDecimal minLongitude = new BigDecimal((double) degree);
		BigDecimal leftLongitude2 = new BigDecimal(60);
		// intValue truncates, so the whole minutes are taken and the rest goes into the seconds:
		// -121.5 gives 0.5 × 60 = 30 minutes.
		int min = leftLongitude.subtract(minLongitude).multiply(leftLongitude2)
				.intValue();

		// fractional degrees expressed in minutes
		BigDecimal leftLongitude_sec = leftLongitude.subtract(minLongitude).multiply(leftLongitude2);
		BigDecimal minLongitude_sec = new BigDecimal((double) min);
		BigDecimal leftLongitude2_sec = new BigDecimal(60);
		// The remaining fraction of a minute times 60, rounded half up to one decimal, so 30 − 30
		// gives 0.0 seconds here.
		double sec = leftLongitude_sec.subtract(minLongitude_sec)
				.multiply(leftLongitude2_sec).setScale(1, BigDecimal.ROUND_HALF_UP)
				.doubleValue();

		String result = "";
		String direction = "";
		// Zero counts as east; only negative values give W.
		if (longitude >= 0) {
			direction = String.format("E %d", degree);
		} else {
			direction = String.format("W %d", degree);
		}

		result = String.format("%s° %s'%s\"", direction, String.valueOf(min),
				String.valueOf(sec));
		Log.e("aaa", result);
		return result;
	}

	private String convertLatitude(double latitude) {
		// Works like convertLogitude: 25.0375 gives degree 25, then 0.0375 × 60 = 2.25, so 2
		// minutes, and 0.25 × 60 = 15.0 seconds.
		int degree = Double.valueOf(Math.abs(latitude)).intValue();

		BigDecimal leftLatitude = new BigDecimal(Math.abs(latitude));
		BigDecimal minLatitude = new BigDecimal((double) degree);
		BigDecimal leftLatitude2 = new BigDecimal(60);
		int min = leftLatitude.subtract(minLatitude).multiply(leftLatitude2)
				.intValue();

		// fractional degrees expressed in minutes
		BigDecimal leftLatitude_sec = leftLatitude.subtract(minLatitude).multiply(leftLatitude2);
		BigDecimal minLatitude_sec = new BigDecimal((double) min);
		BigDecimal leftLatitude2_sec = new BigDecimal(60);
		double sec = leftLatitude_sec.subtract(minLatitude_sec)
				.multiply(leftLatitude2_sec).setScale(1, BigDecimal.ROUND_HALF_UP)
				.doubleValue();

		String result = "";
		String direction = "";
		// Zero counts as north; only negative values give S.
		if (latitude >= 0) {
			direction = String.format("N %d", degree);
		} else {
			direction = String.format("S %d", degree);
		}

		result = String.format("%s° %s'%s\"", direction, String.valueOf(min),
				String.valueOf(sec));
		Log.e("aaa", result);
		return result;
	}

}
