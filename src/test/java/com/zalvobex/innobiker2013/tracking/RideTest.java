/*
 * Runs a bike ride end to end under Robolectric: a ride starts from the home menu, a group or a
 * route, the tracking service is built by hand from the intent the screen started, and simulated
 * GPS fixes drive the totals, stored points, finish screen and uploads. The fields hold the shared
 * state: time moves forward with each fix, and tracking and catcher are set by startRide, so a
 * test that uses them has to call it first. The finish flow needs a fixed order: slide to finish,
 * open the finish screen, act on it, then hand its result back to the tracking screen. A provider
 * under the media authority and a fake camera answer let the photo steps run.
 */
package com.zalvobex.innobiker2013.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galrevan.android.framework.Commander;
import com.galrevan.android.framework.database.Criteria;
import com.galrevan.android.framework.database.DatabaseHandler;
import com.galrevan.android.framework.dataobject.DataObject;
import com.zalvobex.innobiker2013.AppTestCase;
import com.zalvobex.innobiker2013.CompassActivity;
import com.zalvobex.innobiker2013.Constants;
import com.zalvobex.innobiker2013.MenuActivity;
import com.zalvobex.innobiker2013.R;
import com.zalvobex.innobiker2013.journey.ShareActivity;
import com.zalvobex.innobiker2013.librarys.FMLocationCatcher;
import com.zalvobex.innobiker2013.librarys.FMMapView;
import com.zalvobex.innobiker2013.librarys.FMOverlay;
import com.zalvobex.innobiker2013.login.UserInfo;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** A ride from the home screen: fixes, totals on screen, pause, finish, photos, compass. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RideTest extends AppTestCase {
	/**
	 * Timestamp of the last fix; it moves 2000 ms forward per fix, so each fix is newer than the
	 * one before.
	 */
	private long time = System.currentTimeMillis();
	/**
	 * Set by startRide; null in a test until that runs.
	 */
	private TrackingActivity tracking;
	private FMLocationCatcher catcher;

	/**
	 * The device's media provider, as far as a camera intent needs it: for an app that targets
	 * below R the system turns the file given as EXTRA_OUTPUT into a content Uri by asking it.
	 */
	public static class MediaProvider extends android.content.ContentProvider {
		/**
		 * Answers any method and argument with the same media Uri under EXTRA_STREAM; the other
		 * operations return null or zero.
		 */
		@Override
		public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
			android.os.Bundle out = new android.os.Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, android.net.Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(android.net.Uri uri) {
			return null;
		}

		@Override
		public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
			return null;
		}

		@Override
		public int delete(android.net.Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Runs before each test: registers the media provider under the MediaStore authority, opens
	 * the app's database and sets km units and a 70 kg weight, which the distance and kcal texts
	 * checked below rely on.
	 */
	@Before
	public void setUp() {
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		openDatabase();
		RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit()
				.putString("unit", "km").putString("weight", "70").putString("weight_units", "kg").commit();
	}

	/**
	 * Builds the tracking screen, checks that the next service it asked for is the tracking
	 * service, and creates and starts that service with start id 1 by hand, because Robolectric
	 * only records started services. The catcher is fetched afterwards, with the tracking screen
	 * as context.
	 */
	private void startRide(Intent ride) {
		tracking = Robolectric.buildActivity(TrackingActivity.class, ride).setup().get();
		Intent service = shadowOf(tracking).getNextStartedService();
		assertEquals(TrackingService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(TrackingService.class, service).create().startCommand(0, 1);
		catcher = FMLocationCatcher.instance(tracking);
	}

	/**
	 * Opens the menu, clicks ride and starts the ride from the intent that click produced.
	 */
	private void startRideFromHome() {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		click(menu, R.id.btn_ride);
		startRide(waitForStarted(menu, TrackingActivity.class));
	}

	/**
	 * Feeds one GPS fix with 10 m accuracy through the location manager's shadow. The looper is
	 * first moved two seconds so timed work between fixes runs, and the elapsed-realtime stamp is
	 * read after that move so it matches the advanced clock; the last idle delivers the fix to
	 * listeners before returning.
	 */
	static void fix(double lat, double lon, long time) {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setAccuracy(10);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		location.setTime(time);
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(manager).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Three fixes at one longitude, each 0.01 degree of latitude north of the last and 2 s later:
	 * two steps of about 1.112 km give the 2.22 km the tests expect.
	 */
	private void ride() {
		for (int i = 0; i < 3; i++) {
			fix(25.0330 + i * 0.01, 121.5654, time += 2000);
		}
	}

	/**
	 * Finds the handler by the table name with the fm.db.innobike. prefix and returns the rows
	 * whose journey.id is the given journey.
	 */
	private static List<DataObject> rows(String table, int journeyId) {
		DatabaseHandler handler = (DatabaseHandler) Commander.instance().handlerWithName("fm.db.innobike." + table);
		return handler.getDataByCriteria(new Criteria("journey.id", journeyId));
	}

	/** Unlocks the slider, opens the finish screen it asks for, and answers its store question. */
	private ShadowActivity.IntentForResult slideToFinish() {
		SeekBar seekBar = (SeekBar) tracking.findViewById(R.id.seekBar);
		// setProgress does not call onStopTrackingTouch, so the callback is invoked by hand to act
		// as the release of the slider.
		seekBar.setProgress(200);
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		ShadowActivity.IntentForResult started = shadowOf(tracking).getNextStartedActivityForResult();
		assertEquals(FinishedActivity.class.getName(), started.intent.getComponent().getClassName());
		return started;
	}

	/**
	 * Builds the finish screen from the intent the tracking screen started and answers the alert
	 * it raises on opening with the negative button.
	 */
	private FinishedActivity open(ShadowActivity.IntentForResult started) {
		FinishedActivity finished = Robolectric.buildActivity(FinishedActivity.class, started.intent).setup().get();
		answerAlert(AlertDialog.BUTTON_NEGATIVE);
		return finished;
	}

	/** Gives the result of the finish screen back to the ride, as the system does. */
	private void returnResult(Activity finished, ShadowActivity.IntentForResult started) {
		// The finish screen must already have called finish; its result code and intent then reach
		// the tracking screen's onActivityResult together with the intent that started it.
		assertTrue(finished.isFinishing());
		shadowOf(tracking).receiveResult(started.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	/** Takes the camera's place: writes a picture where the app asked for it and answers OK. */
	private static void answerCamera(Activity activity) throws Exception {
		// isTmpPhotoFolderAvailable runs before the write and its return value is not used. A red
		// 200x300 JPEG is written to the fixed temporary path and RESULT_OK arrives with no data
		// intent, so the app has to read the picture from that path.
		ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Constants.isTmpPhotoFolderAvailable();
		Bitmap picture = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(Constants.kTmpPhotoSaveFullPath)) {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
	}

	@Test
	public void fixesMoveTheTotalsAndAreStored() {
		startRideFromHome();
		assertTrue(catcher.isRunning());
		ride();
		TextView distance = (TextView) tracking.findViewById(R.id.distance);
		TextView duration = (TextView) tracking.findViewById(R.id.duration);
		// The distance must read exactly 2.22 km from the three fixes of ride(), while the
		// duration only has to have moved off zero.
		waitFor("the totals", () -> distance.getText().toString().equals("2.22 km") && !duration.getText().toString().equals("00:00:00"));
		assertTrue(((TextView) tracking.findViewById(R.id.speed)).getText().toString().endsWith("km / hr"));
		assertTrue(((TextView) tracking.findViewById(R.id.kcal)).getText().toString().endsWith("kcal"));
		// One stored GPS row per fix sent.
		assertEquals(3, rows("journey.gps", catcher.getJourneyId()).size());

		// The same toggle pauses and then resumes the catcher.
		click(tracking, R.id.toggle);
		assertTrue(catcher.isPaused());
		click(tracking, R.id.toggle);
		assertFalse(catcher.isPaused());
	}

	@Test
	public void finishStoresTheNameAndResumeGoesBackToTheRide() {
		startRideFromHome();
		ride();
		ShadowActivity.IntentForResult started = slideToFinish();
		// Sliding to finish has already paused the catcher before the finish screen is built.
		assertTrue(catcher.isPaused());
		FinishedActivity finished = open(started);
		// Only typing into the name field happens before the check; no button is pressed to store
		// the name.
		type(finished, R.id.journey_name, "Evening ride");
		DatabaseHandler journeys = (DatabaseHandler) Commander.instance().handlerWithName("fm.db.innobike.journey");
		assertEquals("Evening ride", journeys.getDataByPrivateKey(catcher.getJourneyId()).getVariable("journey.name"));

		click(finished, R.id.resume);
		// The ResumeCode handed back must unpause the ride and leave the catcher running.
		assertEquals(FinishedActivity.ResumeCode, shadowOf(finished).getResultCode());
		returnResult(finished, started);
		assertFalse(catcher.isPaused());
		assertTrue(catcher.isRunning());
	}

	@Test
	public void discardDeletesTheJourney() {
		startRideFromHome();
		ride();
		// The id is kept before finishing so the rows can still be looked up after deletion.
		int id = catcher.getJourneyId();
		ShadowActivity.IntentForResult started = slideToFinish();
		FinishedActivity finished = open(started);
		click(finished, R.id.discard);
		// Discard raises a question; the test expects its negative button to go ahead with the
		// deletion.
		answerAlert(AlertDialog.BUTTON_NEGATIVE);
		returnResult(finished, started);
		assertTrue(tracking.isFinishing());
		// Both the journey's GPS rows and its journey row must be gone.
		assertEquals(0, rows("journey.gps", id).size());
		DatabaseHandler journeys = (DatabaseHandler) Commander.instance().handlerWithName("fm.db.innobike.journey");
		assertNull(journeys.getDataByPrivateKey(id));
	}

	@Test
	public void saveOfAGroupRideUploadsItAndOpensTheShareScreen() throws Exception {
		// A fresh account registers and creates a group with a goal of 100; the group id is cut
		// out of the reply's groupid field.
		String email = newEmail("rider");
		post("http://api.example/index.php/api/registerApp", "username", "Rita", "email", email);
		String group = post("http://api.example/index.php/api/createGroup", "email", email, "name", "Club", "goal", "100")
				.replaceAll(".*\"groupid\":\"(\\d+)\".*", "$1");
		// The email and a Facebook id built from it are set, so the ranking checked at the end can
		// be matched to this rider.
		UserInfo.getInstance(RuntimeEnvironment.getApplication()).setEmail(email).setFBID("fb-" + email);
		startRide(new Intent(RuntimeEnvironment.getApplication(), TrackingActivity.class).putExtra("groudID", group));
		// The default locale is saved here and restored in the finally block, so the German locale
		// does not leak into later tests.
		java.util.Locale locale = java.util.Locale.getDefault();
		// a decimal-comma device: the server still reads the ride's distance
		java.util.Locale.setDefault(java.util.Locale.GERMANY);
		try {
			ride();
			int id = catcher.getJourneyId();
			ShadowActivity.IntentForResult started = slideToFinish();
			FinishedActivity finished = open(started);
			click(finished, R.id.save);
			// Save opens the camera, and that request is answered before the result code is
			// checked.
			answerCamera(finished);
			assertEquals(FinishedActivity.SaveCode, shadowOf(finished).getResultCode());
			returnResult(finished, started);

			// The share screen must open with the saved journey's id, and the upload must have
			// gone over TLS.
			Intent share = waitForStarted(tracking, ShareActivity.class);
			assertTrue("sent over TLS", overTls("uploadJourney"));
			assertEquals(id, share.getIntExtra("id", 0));
			DataObject journey = ((DatabaseHandler) Commander.instance().handlerWithName("fm.db.innobike.journey")).getDataByPrivateKey(id);
			assertEquals(2, journey.getVariable("journey.status"));
			// The stored status must be 2 and the distance within 0.01 of 2.22.
			assertEquals(2.22f, (Float) journey.getVariable("journey.distance"), 0.01f);
			assertEquals("[0, 2, 1]", rows("journey.photo", id).stream().map(p -> p.getVariable("photo.cover")).toList().toString());
			String info = post("http://api.example/index.php/api/groupInfo", "email", email, "groupid", group);
			// The group info must carry the distance written with a decimal point despite the
			// German default locale, along with the rider's name and a map upload path.
			assertTrue(info, info.contains("\"distance\":\"2.22\"") && info.contains("\"username\":\"Rita\"") && info.contains("/data/uploads/map"));
			String ranking = post("http://api.example/index.php/api/getbikerranking");
			// the score counts the ride being saved
			assertTrue(ranking, ranking.matches("(?s).*\"FBID\":\"fb-" + java.util.regex.Pattern.quote(email) + "\",\"country\":\"[^\"]*\",\"Score\":\"2\\.2\\d*\".*"));
		} finally {
			java.util.Locale.setDefault(locale);
		}
	}

	@Test
	public void aRideFromARouteShowsTheRouteAndSaves() throws Exception {
		// The route detail screen for challenge id 4 must draw its route overlay before start is
		// pressed.
		com.zalvobex.innobiker.challenge.ActivityChallengeNearByDetail detail = Robolectric.buildActivity(
				com.zalvobex.innobiker.challenge.ActivityChallengeNearByDetail.class, new Intent().putExtra("_id", "4")).setup().get();
		FMMapView routeMap = (FMMapView) detail.findViewById(R.id.mapView);
		waitFor("the route", () -> routeMap.getOverlays().stream().anyMatch(o -> o instanceof FMOverlay));
		click(detail, R.id.btn_start);
		startRide(shadowOf(detail).getNextStartedActivity());
		FMMapView map = (FMMapView) tracking.findViewById(R.id.mapView);
		// The tracking map must carry the route: all route overlays together hold four locations.
		assertEquals(4, map.getOverlays().stream().filter(o -> o instanceof FMOverlay).mapToInt(o -> ((FMOverlay) o).getLocations().size()).sum());
		ride();
		ShadowActivity.IntentForResult started = slideToFinish();
		FinishedActivity finished = open(started);
		// where the map is kept for the upload, a file stands: the ride is saved without it
		assertTrue(new java.io.File(android.os.Environment.getExternalStorageDirectory(), "huhu").createNewFile());
		click(finished, R.id.save);
		answerCamera(finished);
		returnResult(finished, started);
		// The share screen is still expected to open.
		waitForStarted(tracking, ShareActivity.class);
	}

	@Test
	public void theSlidersPulseEndsWithTheScreen() throws Exception {
		org.robolectric.android.controller.ActivityController<TrackingActivity> screen = Robolectric.buildActivity(TrackingActivity.class).setup();
		// The slider's private timer field is read by reflection: it must be set after setup and
		// cleared once the screen is destroyed; this screen is built without a ride intent.
		java.lang.reflect.Field timer = com.zalvobex.innobiker2013.librarys.FMSlider.class.getDeclaredField("timer");
		timer.setAccessible(true);
		Object slider = screen.get().findViewById(R.id.slider);
		assertTrue(timer.get(slider) != null);
		screen.pause().stop().destroy();
		assertNull(timer.get(slider));
	}

	@Test
	public void aPhotoWithoutStorageLeavesTheRideRunning() {
		startRideFromHome();
		ride();
		// Storage is unmounted only after the ride has started, so only the photo step meets it.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_UNMOUNTED);
		click(tracking, R.id.photo);
		assertEquals(tracking.getString(R.string.alert_error_not_external_storage), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The storage alert must not pause the ride.
		assertFalse(catcher.isPaused());
	}

	@Test
	public void aPhotoIsStoredShownEditedAndGetsAMemo() throws Exception {
		startRideFromHome();
		ride();
		click(tracking, R.id.photo);
		answerCamera(tracking);
		List<DataObject> photos = rows("journey.photo", catcher.getJourneyId());
		// One photo row per camera answer.
		assertEquals(1, photos.size());
		android.widget.ImageView preview = (android.widget.ImageView) ((android.view.ViewGroup) tracking.findViewById(R.id.album_preview)).getChildAt(0);
		assertEquals(android.view.View.VISIBLE, preview.getVisibility());
		// The preview shows the 200-pixel-wide picture at a width of 145.
		assertEquals(145, ((android.graphics.drawable.BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());

		// The photo screen is opened by the stored name, and the memo saved there must land in the
		// same row.
		String name = (String) photos.get(0).getVariable("photo.name");
		com.zalvobex.innobiker2013.journey.PhotoViewActivity view = Robolectric.buildActivity(
				com.zalvobex.innobiker2013.journey.PhotoViewActivity.class,
				new Intent().putExtra("name", name).putExtra("albumName", "Ride")).setup().get();
		type(view, R.id.et_somethingToSay, "It's sunny");
		click(view, R.id.btn_save);
		assertEquals("It's sunny", rows("journey.photo", catcher.getJourneyId()).get(0).getVariable("photo.memo"));

		click(tracking, R.id.rightButton);
		// rightButton starts the editor, which is built from the intent it started.
		Intent edit = shadowOf(tracking).getNextStartedActivity();
		com.zalvobex.innobiker2013.journey.EditActivity editor = Robolectric.buildActivity(
				com.zalvobex.innobiker2013.journey.EditActivity.class, edit).setup().get();
		click(editor, R.id.tracking_btn_edit);
		shadowOf(Looper.getMainLooper()).idle();
		// Clicks the second child inside the first row's first child to select that photo, so that
		// delete removes its row.
		android.view.ViewGroup firstRow = (android.view.ViewGroup) ((android.widget.ListView) editor.findViewById(R.id.edit_listview)).getChildAt(0);
		((android.view.ViewGroup) firstRow.getChildAt(0)).getChildAt(1).performClick();
		click(editor, R.id.btn_delete);
		assertEquals(0, rows("journey.photo", catcher.getJourneyId()).size());
	}

	@Test
	public void compassShowsTheTimeAndTheFix() {
		startRideFromHome();
		click(tracking, R.id.btn_compass);
		org.robolectric.android.controller.ActivityController<CompassActivity> controller = Robolectric.buildActivity(CompassActivity.class, shadowOf(tracking).getNextStartedActivity()).setup();
		CompassActivity compass = controller.get();
		// The fix is sent after the compass screen is set up so that its own listener gets it; one
		// more second of looper time lets the labels update.
		fix(25.0330, 121.5654, time += 2000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Coordinates print without trailing zeros, 25.0330 as 25.033, after a hemisphere letter.
		assertEquals("N :25.033", ((TextView) compass.findViewById(R.id.tv_lat)).getText().toString());
		assertEquals("E :121.5654", ((TextView) compass.findViewById(R.id.tv_long)).getText().toString());
		assertTrue(((TextView) compass.findViewById(R.id.tv_time)).getText().toString().matches("\\d\\d:\\d\\d"));
		controller.pause().stop().destroy();
		LocationManager manager = (LocationManager) compass.getSystemService(Context.LOCATION_SERVICE);
		assertTrue("the compass stops listening", shadowOf(manager).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());
	}
}
