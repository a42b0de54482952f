/*
 * Shows a compass image, the current time and the device position. While the activity is resumed,
 * the orientation sensor's heading rotates the compass image, and a one-second timer refreshes the
 * clock. Position arrives from two sources, a GPSLocation delegate and a network-provider
 * LocationListener. Both write the same latitude and longitude labels, using N/S and E/W prefixes.
 * The timer and the network updates start in onCreate and stop in onDestroy.
 */
package com.zalvobex.innobiker2013;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CompassActivity extends Activity implements SensorEventListener,
		GPSLocation.GPSLocationInterface {

	private ImageView image;

	/**
	 * Heading, in degrees, that the image was last rotated to; each new animation starts from it,
	 * so the dial turns on from where it stopped.
	 */
	private float currentDegree = 0f;

	private SensorManager mSensorManager;

	TextView tv_time, tv_lat, tv_long;

	/**
	 * Ticks every 1000 ms for 360000000 ms, and onFinish starts it again, so the clock label keeps
	 * updating.
	 */
	CountDownTimer myCountDown = new CountDownTimer(360000000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {

			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
			Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
			String time = formatter.format(curDate);

			tv_time.setText(time);
		}

		@Override
		public void onFinish() {
			myCountDown.start();
		}
	};
	private final LocationListener locationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {

			// A zero or negative latitude is labelled S with its sign kept, e.g. -33.9 shows as "S
			// :-33.9".
			if ((location.getLatitude()) > 0) {

				tv_lat.setText("N :" + location.getLatitude());
			} else {
				tv_lat.setText("S :" + location.getLatitude());

			}
			if ((location.getLongitude()) > 0) {
				tv_long.setText("E :" + location.getLongitude());
			} else {
				tv_long.setText("W :" + location.getLongitude());
			}

		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}
	};
	private GPSLocation location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_compass_activity);

		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_lat = (TextView) findViewById(R.id.tv_lat);
		tv_long = (TextView) findViewById(R.id.tv_long);

		location = new GPSLocation(this);
		location.setDelegate(this);
		location.startLocation();

		LocationManager locationManger = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Network fixes every 1000 ms with no minimum distance, until the activity is destroyed.
		locationManger.requestLocationUpdates(
				LocationManager.NETWORK_PROVIDER,
				1000, 0, locationListener);

		myCountDown.start();

		image = (ImageView) findViewById(R.id.imageViewCompass);

		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering here and unregistering in onPause keeps the sensor running only while the
		// activity is in the foreground.
		mSensorManager.registerListener(this, mSensorManager
				.getDefaultSensor(Sensor.TYPE_ORIENTATION),
				SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	protected void onPause() {
		super.onPause();

		mSensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		// get the angle around the z-axis rotated
		float degree = Math.round(event.values[0]);
		// Rotates about the image centre (0.5 of its width and height) from the last angle to the
		// negated heading, so the dial turns against the device: a reading of 90 turns the image
		// to -90.
		RotateAnimation ra = new RotateAnimation(currentDegree, -degree,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);

		// how long the animation will take place
		ra.setDuration(210);

		// keep the final rotation after the animation ends
		ra.setFillAfter(true);

		// Start the animation
		image.startAnimation(ra);
		// Stored so the next sensor event animates from this angle instead of from zero.
		currentDegree = -degree;

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The sensor listener is already gone after onPause, so only the timer and the network
		// listener need stopping here.
		myCountDown.cancel();
		((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
	}

	/**
	 * Applies the same labelling as the network listener, for fixes from GPSLocation; whichever
	 * source reports last sets the labels.
	 */
	@Override
	public void onLocation(double lat, double Lng) {
		if (lat > 0) {

			tv_lat.setText("N :" + lat);
		} else {
			tv_lat.setText("S :" + lat);

		}
		if (Lng > 0) {
			tv_long.setText("E :" + Lng);
		} else {
			tv_long.setText("W :" + Lng);
		}
	}

	@Override
	public void onLocationFail() {

	}
}
