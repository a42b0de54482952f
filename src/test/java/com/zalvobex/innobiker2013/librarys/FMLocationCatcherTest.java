/*
 * Drives the FMLocationCatcher singleton directly with hand-made fixes along one meridian.
 * Distance, speed, elapsed ticks and signal are checked against Location's own distance and the
 * rows written to the fix and journey tables. Each catcher test opens the database and starts the
 * catcher before feeding fixes; the calorie test reads the weight settings through Functions.
 */
package com.zalvobex.innobiker2013.librarys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.galrevan.android.framework.Commander;
import com.galrevan.android.framework.database.Criteria;
import com.galrevan.android.framework.database.DatabaseHandler;
import com.galrevan.android.framework.dataobject.DataObject;
import com.zalvobex.innobiker2013.AppTestCase;
import com.zalvobex.innobiker2013.Functions;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The rules the ride rests on: distance, speed and signal from fixes, and the ride's figures. */
public class FMLocationCatcherTest extends AppTestCase {

	/**
	 * Only latitude and accuracy vary; the fixed longitude keeps every distance north-south.
	 */
	private static Location at(double lat, float accuracy) {
		Location location = new Location("gps");
		location.setLatitude(lat);
		location.setLongitude(121.5);
		location.setAccuracy(accuracy);
		return location;
	}

	@Test
	public void distanceAndSpeedAddUpAndAPauseStartsANewRoute() {
		openDatabase();
		FMLocationCatcher catcher = FMLocationCatcher.instance(RuntimeEnvironment.getApplication());
		catcher.start();
		catcher.onLocationChanged(at(25.00, 10));
		// The second fix waits for at least two ticks, so speed is worked out over a non-zero
		// time.
		waitFor("two seconds of riding", () -> catcher.getElapsedTime() >= 2);
		catcher.onLocationChanged(at(25.01, 10));
		double km = at(25.00, 10).distanceTo(at(25.01, 10)) / 1000.0;
		assertEquals(km, catcher.getDistance(), 1e-9);
		// Speed is km per elapsed second times 3600: about 1.11 km over 2 s gives roughly 2000
		// km/h.
		assertEquals(km / catcher.getElapsedTime() * 3600, catcher.getSpeed(), 1e-9);

		// A repeated fix, a pause and resume, then a far jump add no distance; the stored fix
		// groups read 1, 1, 2, so the pause starts a new group.
		catcher.onLocationChanged(at(25.01, 10));
		catcher.pause();
		catcher.resume();
		catcher.onLocationChanged(at(25.50, 10));
		assertEquals(km, catcher.getDistance(), 1e-9);
		// A second resume must not start another timer: three more ticks take over 2.5 s, so they
		// still come one per second.
		catcher.resume();
		long from = catcher.getElapsedTime(), since = System.currentTimeMillis();
		waitFor("three more seconds", () -> catcher.getElapsedTime() >= from + 3);
		assertTrue("one tick a second", System.currentTimeMillis() - since > 2500);

		DatabaseHandler gps = (DatabaseHandler) Commander.instance().handlerWithName("fm.db.innobike.journey.gps");
		List<DataObject> fixes = gps.getDataByCriteria(new Criteria("journey.id", catcher.getJourneyId()));
		assertEquals(3, fixes.size());
		assertEquals("[1, 1, 2]", fixes.stream().map(f -> f.getVariable("gps.group")).toList().toString());
		int id = catcher.getJourneyId();
		// Stopping leaves the journey at status 2 with its distance stored as a float.
		catcher.stop();
		DataObject journey = ((DatabaseHandler) Commander.instance().handlerWithName("fm.db.innobike.journey")).getDataByPrivateKey(id);
		assertEquals(2, journey.getVariable("journey.status"));
		assertEquals((float) km, (Float) journey.getVariable("journey.distance"), 1e-4f);
	}

	@Test
	public void fixesWithinOneSecondGiveNoEndlessSpeed() {
		openDatabase();
		FMLocationCatcher catcher = FMLocationCatcher.instance(RuntimeEnvironment.getApplication());
		catcher.start();
		catcher.onLocationChanged(at(25.00, 10));
		// Two fixes with no tick between them must store a speed of zero on the second row, not an
		// infinite value.
		catcher.onLocationChanged(at(25.01, 10));
		DatabaseHandler gps = (DatabaseHandler) Commander.instance().handlerWithName("fm.db.innobike.journey.gps");
		assertEquals(0.0, ((Number) gps.getDataByCriteria(new Criteria("journey.id", catcher.getJourneyId())).get(1).getVariable("gps.speed")).doubleValue(), 0);
	}

	@Test
	public void aServiceThatIsGoneTellsNothing() {
		openDatabase();
		android.app.Application app = RuntimeEnvironment.getApplication();
		// A service created and destroyed, then created again, must leave exactly one broadcast
		// once the catcher starts.
		org.robolectric.Robolectric.buildService(com.zalvobex.innobiker2013.tracking.TrackingService.class).create().destroy();
		org.robolectric.Robolectric.buildService(com.zalvobex.innobiker2013.tracking.TrackingService.class).create();
		FMLocationCatcher catcher = FMLocationCatcher.instance(app);
		catcher.start();
		assertEquals(1, org.robolectric.Shadows.shadowOf(app).getBroadcastIntents().size());
	}

	@Test
	public void signalFollowsTheAccuracy() {
		openDatabase();
		FMLocationCatcher catcher = FMLocationCatcher.instance(RuntimeEnvironment.getApplication());
		catcher.start();
		// Accuracy in metres maps to bands: 10 is Best, 30 and 50 Average, 80 Poor, 150 NoSignal.
		float[] accuracies = { 10, 30, 50, 80, 150 };
		String[] strengths = { "Best", "Average", "Average", "Poor", "NoSignal" };
		for (int i = 0; i < accuracies.length; i++) {
			catcher.onLocationChanged(at(25 + i * 0.001, accuracies[i]));
			assertEquals(strengths[i], catcher.getStrength().name());
		}
	}

	@Test
	public void caloriesFollowTheWeightAndItsUnit() {
		android.content.SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0);
		// With no weight set, calories are zero; with one they scale with time, and 154.185 lb
		// must come within 0.01 of the 70 kg result.
		assertEquals(0.0, Functions.getCaroli(3600, RuntimeEnvironment.getApplication()), 0);
		settings.edit().putString("weight", "70").putString("weight_units", "kg").commit();
		double kg = Functions.getCaroli(1800, RuntimeEnvironment.getApplication());
		assertTrue(kg > 0);
		assertEquals(2 * kg, Functions.getCaroli(3600, RuntimeEnvironment.getApplication()), 1e-9);
		settings.edit().putString("weight", "154.185").putString("weight_units", "lb").commit();
		assertEquals(kg, Functions.getCaroli(1800, RuntimeEnvironment.getApplication()), 0.01);
		// 3725 seconds formats as 01:02:05, the same text the journey detail shows.
		assertEquals("01:02:05", Functions.Sec2Str(3725));
	}
}
