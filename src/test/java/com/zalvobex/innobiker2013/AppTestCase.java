package com.zalvobex.innobiker2013;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.facebook.Session;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/**
 * Base of the app's tests: the stand-in server runs, the app's singletons start afresh for each
 * test, and the main looper is run while waiting for replies.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	@Before
	public void startAfresh() throws Exception {
		StubServer.start();
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// Static singletons outlive a test, so each is reset by reflection, and the database gets
		// its file name back.
		setStatic("com.zalvobex.innobiker.db.DBHelper", "mInstance", null);
		setStatic("com.zalvobex.innobiker.db.DBHelper", "DB_NAME", "/innobike.sqlite");
		setStatic("com.zalvobex.innobiker2013.login.UserInfo", "userInfo", null);
		setStatic("com.zalvobex.innobiker2013.librarys.FMLocationCatcher", "_instance", null);
		// This clears any Facebook session left behind by an earlier test.
		Session.setActiveSession(null);
		callsInFlight().clear();
	}

	/** What the launcher screen does first: the database file is made and brought up to date. */
	protected static void openDatabase() {
		com.zalvobex.innobiker.db.DBHelper.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).checkVersion();
	}

	protected static void setStatic(String className, String field, Object value) throws Exception {
		Field f = Class.forName(className).getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Runs the main looper until the condition holds, for twenty seconds at most. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		// The limit is twenty seconds from now. The looper is idled before each check, so replies
		// that were posted get to run.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// On timeout the latest alert's message is added, since a failure often shows up as an
		// alert.
		fail("timed out waiting for " + what + (alert == null ? "" : ", alert: " + shadowOf(alert).getMessage()));
	}

	/** Waits for the activity to start another one, and gives the intent it started. */
	protected static Intent waitForStarted(Activity activity, Class<?> target) {
		Intent[] started = new Intent[1];
		waitFor(target.getSimpleName() + " to start", () -> {
			Intent next = shadowOf(activity).getNextStartedActivity();
			// Intents started for other classes are taken and dropped along the way.
			if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(target.getName())) {
				started[0] = next;
			}
			return started[0] != null;
		});
		return started[0];
	}

	/** Waits for an alert and gives its message. */
	protected static String waitForAlert() {
		waitFor("an alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return shadowOf(dialog).getMessage().toString();
	}

	/** Presses a button of the latest alert, and lets its listener run. */
	protected static void answerAlert(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		// Idling lets the work the listener posts run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
	}

	/** A form POST straight to the stand-in server, to set up what a test starts from. */
	protected static String post(String url, String... namesAndValues) throws Exception {
		StringBuilder body = new StringBuilder();
		// Names and values alternate, so an odd count throws. Only the values are URL-encoded.
		for (int i = 0; i < namesAndValues.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(namesAndValues[i]).append('=')
					.append(URLEncoder.encode(namesAndValues[i + 1], "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		// An error status makes getInputStream throw, so a setup call that fails stops the test.
		return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** Makes the stand-in server fail the next call of this name, as a server that is down does. */
	protected static void failNext(String name) throws Exception {
		post("http://localhost/stub/fail", "name", name);
	}

	/** Whether the last call of this name reached the stand-in server over TLS. */
	protected static boolean overTls(String name) throws Exception {
		return post("http://localhost/stub/tls", "name", name).equals("true");
	}

	/** CallAPI's calls in flight. */
	@SuppressWarnings("unchecked")
	private static List<Object> callsInFlight() throws Exception {
		Field inFlight = Class.forName("com.zalvobex.innobiker.api.CallAPI").getDeclaredField("inFlight");
		inFlight.setAccessible(true);
		return (List<Object>) inFlight.get(null);
	}

	/** Waits until the server has failed the call of this name and the app has handled the replies. */
	protected static void waitForFailure(String name) throws Exception {
		waitFor("the failed " + name, () -> {
			try {
				// The server answers false once the failed call has been served.
				return post("http://localhost/stub/failing", "name", name).equals("false");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		List<Object> calls = callsInFlight();
		// After that, the test waits for CallAPI to finish handling the replies.
		waitFor("the replies", calls::isEmpty);
	}

	/** An e-mail no other test uses. */
	protected static String newEmail(String name) {
		// nanoTime keeps the addresses apart across the tests of one run.
		return name + System.nanoTime() + "@mail.example";
	}
}
