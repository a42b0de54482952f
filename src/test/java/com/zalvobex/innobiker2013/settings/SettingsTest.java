/*
 * Opens the settings tab the way a user does, from the menu through the tab host, then works each
 * row of the settings list. It checks the "settings" SharedPreferences, the app server's user
 * record, and the notification service's subscriptions for the device's push token. Before each
 * test a fresh account is registered and its address stored so the app counts as signed in; the
 * default locale is put back after each test because the language row changes it. Chooser screens
 * open as fragments inside the settings activity, and shown() must run after each click that opens
 * one so the pending transaction has taken place.
 */
package com.zalvobex.innobiker2013.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrevan.android.framework.ui.FMFragment;
import com.galrevan.android.framework.ui.FMListView;
import com.google.android.c2dm.C2DMessaging;
import com.zalvobex.innobiker2013.AppTestCase;
import com.zalvobex.innobiker2013.Constants;
import com.zalvobex.innobiker2013.MainTabHost;
import com.zalvobex.innobiker2013.MenuActivity;
import com.zalvobex.innobiker2013.R;
import com.zalvobex.innobiker2013.login.ActivityLogin;
import com.zalvobex.innobiker2013.login.UserInfo;

import java.util.Locale;

import kankan.wheel.widget.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings tab: the list, emergency SMS, language, country and city, gender, weight, switches, terms, logout. */
public class SettingsTest extends AppTestCase {
	private static final String API = "http://api.example/index.php/api/";
	/**
	 * Captured when the test instance is made, before any test body changes it.
	 */
	private final Locale locale = Locale.getDefault();
	/**
	 * Set by openSettings and read by shown, emergencySms and several tests, so openSettings must
	 * come first.
	 */
	private SettingsActivity settingsScreen;
	private SharedPreferences settings;
	private String email;
	private String token;

	@Before
	public void signIn() throws Exception {
		email = newEmail("setter");
		post(API + "registerApp", "username", "Sam", "email", email);
		UserInfo.getInstance(RuntimeEnvironment.getApplication()).setEmail(email);
		// The same preference file the settings screens write to; tests seed it before opening
		// settings and read it afterwards.
		settings = RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0);
		// The push registration id; the subscription queries ask about this device by it.
		token = C2DMessaging.getRegistrationId(RuntimeEnvironment.getApplication());
	}

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	private FMListView openSettings() {
		// The menu's settings button starts the tab host, which is then built from that intent so
		// the settings activity runs inside it as the current tab.
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		click(menu, R.id.btn_settings);
		Intent tabs = waitForStarted(menu, MainTabHost.class);
		settingsScreen = (SettingsActivity) Robolectric.buildActivity(MainTabHost.class, tabs).setup().get().getCurrentActivity();
		// The list lives in the first fragment shown.
		return (FMListView) shown().view.findViewById(R.id.settings_tableview);
	}

	private FMFragment shown() {
		// Running pending main-looper work first lets a fragment that was just added be found.
		shadowOf(Looper.getMainLooper()).idle();
		return (FMFragment) settingsScreen.getSupportFragmentManager().findFragmentById(0x0f0a0001);
	}

	private static View row(ListView list, int position) {
		// Each call builds a fresh row view from the adapter, so its text reflects the current
		// data.
		return list.getAdapter().getView(position, null, list);
	}

	private static String value(FMListView list, int row) {
		// The personal-value rows begin at adapter position 4, so row 0 here is position 4, the
		// language row, and rows 1 to 4 give country, gender, weight and e-mail.
		return ((TextView) row(list, 4 + row).findViewById(R.id.settings_txt_personal_value)).getText().toString();
	}

	private static String subscriptions(String token) throws Exception {
		// The token goes in the query string, and the tests match against the reply text.
		return post("http://notification.example/api/subscribe.php?token=" + token + "&subs=N&group=-&grouptype=-");
	}

	@Test
	public void theListShowsWhatIsStored() {
		// Values are written before the list is built so it reads them on opening.
		settings.edit().putString("language", "de").putString("country", "Germany").putString("gender", "1")
				.putString("weight", "154.5").putString("weight_units", "磅").commit();
		FMListView list = openSettings();
		assertEquals("Deutsch", value(list, 0));
		assertEquals("Germany", value(list, 1));
		assertEquals("Male", value(list, 2));
		// The weight is shown with the unit name lb for the stored unit value.
		assertEquals("154.5 lb", value(list, 3));
		assertEquals(email, value(list, 4));
	}

	@Test
	public void theEmergencyContactIsWhatTheSmsRowSends() {
		FMListView list = openSettings();
		// With no emergency contact set, the SMS button only warns.
		row(list, 2).findViewById(R.id.btn_send_sms).performClick();
		assertEquals(settingsScreen.getString(R.string.settings_emergency_warning_title), waitForAlert());

		// Sent before any location fix, the message has no location line.
		org.robolectric.shadows.ShadowSmsManager.TextSmsParams beforeAFix = emergencySms(list, null, null);
		// The zone and phone fields are joined into one number: 886 and 912345678 give
		// 886912345678.
		assertEquals("886912345678", beforeAFix.getDestinationAddress());
		assertEquals("Help", beforeAFix.getText());
		// Coordinates become degrees, minutes and seconds: 25.0375 leaves 0.0375 times 60, which
		// is 2.25 minutes, so 2' and 0.25 times 60 gives 15.0"; 121.5125 gives 30.75 minutes, so
		// 30'45.0".
		assertEquals("Help\nMy location is N 25° 2'15.0\",E 121° 30'45.0\"", emergencySms(list, 25.0375, 121.5125).getText());
		// A negative latitude becomes S and a negative longitude W: 33.8688 leaves 0.8688 times
		// 60, which is 52.128 minutes, so 52' and 7.68" shown as 7.7".
		assertEquals("Help\nMy location is S 33° 52'7.7\",W 70° 30'0.0\"", emergencySms(list, -33.8688, -70.5).getText());
		// Below one degree the degree reads 0, and since 0.5 and 0.25 are positive the hemispheres
		// are N and E.
		assertEquals("Help\nMy location is N 0° 30'0.0\",E 0° 15'0.0\"", emergencySms(list, 0.5, 0.25).getText());
	}

	/** Sends the emergency screen after the fix given (none when null), then the SMS row's message. */
	private org.robolectric.shadows.ShadowSmsManager.TextSmsParams emergencySms(FMListView list, Double lat, Double lon) {
		// Position 1 opens the emergency screen as a separate activity, built here from the intent
		// it started.
		shadowOf(list).performItemClick(1);
		SettingsEmergencyActivity emergency = Robolectric.buildActivity(SettingsEmergencyActivity.class,
				shadowOf(settingsScreen).getNextStartedActivity()).setup().get();
		// A null latitude leaves the screen with no location.
		if (lat != null) {
			LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(lat);
			fix.setLongitude(lon);
			// The fix gets current wall-clock and elapsed-realtime stamps before it is delivered.
			fix.setTime(System.currentTimeMillis());
			fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			shadowOf(manager).simulateLocation(fix);
			// The main looper is idled after the simulated fix so pending work runs before the
			// fields are filled.
			shadowOf(Looper.getMainLooper()).idle();
		}
		type(emergency, R.id.edit_zone, "886");
		type(emergency, R.id.edit_phone, "912345678");
		type(emergency, R.id.edit_massage, "Help");
		click(emergency, R.id.btn_send);
		// Saving finishes the emergency screen.
		assertTrue(emergency.isFinishing());
		row(list, 2).findViewById(R.id.btn_send_sms).performClick();
		// The SMS row is pressed again to send, and the last text the SMS manager sent is
		// returned.
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	@Test
	public void aLanguageIsStoredSentAndApplied() throws Exception {
		FMListView list = openSettings();
		// Position 4 opens the language list.
		shadowOf(list).performItemClick(4);
		FMFragment languages = shown();
		ListView choices = (ListView) languages.view.findViewById(R.id.settings_language_tableview);
		// Choosing position 6 stores de, as asserted below.
		shadowOf(choices).performItemClick(6);
		// The left bar button is what stores the choice here.
		languages.fragmentBar.getLeftButton().performClick();
		assertEquals("de", settings.getString("language", ""));
		assertEquals("german", settings.getString("push_language", ""));
		// The default locale changes at once, which is why restoreLocale runs after each test.
		assertEquals("de", Locale.getDefault().getLanguage());
		// Applying the language starts the tab host again with cate set to 4.
		Intent again = shadowOf(settingsScreen).getNextStartedActivity();
		assertEquals(MainTabHost.class.getName(), again.getComponent().getClassName());
		assertEquals(4, again.getIntExtra("cate", 0));
		// The server stores language code 8 for de, matching UserInfoTest, and the push language
		// subscription follows it.
		waitFor("the stored language and its subscription", () -> {
			try {
				return post(API + "emailLogin", "email", email).contains("\"language\":\"8\"")
						&& subscriptions(token).contains("Language:german");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	@Test
	public void aCountryThenACityAreStoredAndTheCitySubscribed() throws Exception {
		// A country and a city are already stored, with the language set to zh_TW.
		settings.edit().putString("language", "zh_TW").putString("country", "台灣").putString("city", "新北市").commit();
		FMListView list = openSettings();
		shadowOf(list).performItemClick(5);
		FMFragment countries = shown();
		FMListView places = (FMListView) countries.view.findViewById(R.id.settings_country_tableview);
		// The country rows arrive later, so reading waits for all three.
		waitFor("the countries", () -> places.getAdapter().getCount() == 3);
		assertEquals("台灣", ((TextView) row(places, 0).findViewById(R.id.settings_txt_gender_title)).getText().toString());
		shadowOf(places).performItemClick(0);
		// After the country is confirmed, the city chooser opens as the next fragment.
		countries.fragmentBar.getLeftButton().performClick();
		assertEquals("台灣", settings.getString("country", ""));

		FMFragment cities = shown();
		assertTrue(cities instanceof SettingsCityFragment);
		FMListView cityList = (FMListView) cities.view.findViewById(R.id.settings_city_tableview);
		waitFor("the cities", () -> cityList.getAdapter().getCount() == 3);
		View taipei = row(cityList, 0);
		assertEquals("臺北市", ((TextView) taipei.findViewById(R.id.settings_txt_city_title)).getText().toString());
		taipei.findViewById(0).performClick();
		row(cityList, 1);
		// The city is confirmed with the right bar button, unlike the country's left one.
		cities.fragmentBar.getRightButton().performClick();
		assertEquals("臺北市", settings.getString("city", ""));
		// The push country is stored in English while the city keeps the listed name, and the
		// subscription below joins them as City:Taiwan,臺北市.
		assertEquals("Taiwan", settings.getString("push_country", ""));
		assertEquals("臺北市", settings.getString("push_city", ""));
		waitFor("the subscription", () -> {
			try {
				return subscriptions(token).contains("City:Taiwan,臺北市")
						&& post(API + "emailLogin", "email", email).contains("\"country\":\"台灣\"");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/**
	 * Dispatches down, move and up events 500 ms apart at x 10; a positive by moves the finger up
	 * from y 100, and a negative one moves it down.
	 */
	private static void drag(View wheel, float by) {
		long now = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 100, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_MOVE, 10, 100 - by, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, 10, 100 - by, 0));
	}

	@Test
	public void genderAndWeightAreStoredOnDone() {
		FMListView list = openSettings();
		shadowOf(list).performItemClick(6);
		FMFragment gender = shown();
		shadowOf((ListView) gender.view.findViewById(R.id.settings_gender_tableview)).performItemClick(0);
		// Gender position 0 stores "0" on Done.
		gender.fragmentBar.getRightButton().performClick();
		assertEquals("0", settings.getString("gender", ""));

		shadowOf(list).performItemClick(7);
		FMFragment weight = shown();
		WheelView num = (WheelView) weight.view.findViewById(R.id.num);
		// One row is taken as a third of the wheel's height, so the drags are given in rows.
		int item = num.getHeight() / 3;
		// The three drags move about 69.5 rows on the number wheel, 5.5 on the decimal wheel and
		// 1.5 rows the other way on the unit wheel; the text checks below read these as 70.5 lb.
		drag(num, 69.5f * item);
		drag(weight.view.findViewById(R.id.point), 5.5f * (item));
		drag(weight.view.findViewById(R.id.unit), -item * 1.5f);
		assertEquals("70.5", ((TextView) weight.view.findViewById(R.id.txt_weight)).getText().toString());
		assertEquals("lb", ((TextView) weight.view.findViewById(R.id.weight_txt_unit)).getText().toString());
		// Only Done writes the weight and unit.
		weight.fragmentBar.getRightButton().performClick();
		assertEquals("70.5", settings.getString("weight", ""));
		assertEquals("lb", settings.getString("weight_units", ""));
	}

	@Test
	public void doneWithNoWeightStoredLeavesARideItsKcal() {
		FMListView list = openSettings();
		shadowOf(list).performItemClick(7);
		// Done is pressed with no wheel moved and no weight stored.
		shown().fragmentBar.getRightButton().performClick();
		// The calorie figure for 600 must then be exactly 0.
		assertEquals(0, com.zalvobex.innobiker2013.Functions.getCaroli(600, settingsScreen), 0);
	}

	@Test
	public void theSwitchesChangeTheUnitAndTheSubscriptions() throws Exception {
		settings.edit().putString("unit", "km").putString("push_language", "english").commit();
		FMListView list = openSettings();
		View unit = row(list, 10).findViewById(0);
		// Row 10's switch turns distance from km to mile, so 10 converts to about 6.21.
		unit.performClick();
		assertEquals("mile", Constants.DistanceUnit(settingsScreen));
		assertEquals(6.21, Constants.ConvertDistance(settingsScreen, 10), 0.01);

		View notification = row(list, 11).findViewById(1);
		notification.performClick();
		assertFalse("the device registered for push at start", token.isEmpty());
		waitFor("the subscriptions", () -> {
			try {
				String now = subscriptions(token);
				// With no city stored, the city subscription is City:undefined, beside the stored
				// push language.
				return now.contains("Language:english") && now.contains("City:undefined");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// A second click turns notifications off, and the service then reports no subscriptions.
		notification.performClick();
		waitFor("no subscription", () -> {
			try {
				return subscriptions(token).equals("success []");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	@Test
	public void theTermsShowAndLogoutKeepsTheTotals() {
		UserInfo user = UserInfo.getInstance(RuntimeEnvironment.getApplication());
		// Totals are added before logout to check that logout leaves them in place.
		user.addSCRMTotalDistance("12.5");
		user.addSCRMTotalJourney();
		FMListView list = openSettings();
		shadowOf(list).performItemClick(13);
		WebView terms = (WebView) shown().view.findViewById(R.id.webView);
		// The terms page is HTML loaded with a base URL, and it must reference the terms image in
		// the drawable resources.
		assertTrue(shadowOf(terms).getLastLoadDataWithBaseURL().data.contains("file:///android_res/drawable/tou.png"));
		shown().fragmentBar.getLeftButton().performClick();

		shadowOf(list).performItemClick(8);
		// Row 8 is logout, confirmed with the alert's positive button.
		answerAlert(AlertDialog.BUTTON_POSITIVE);
		assertEquals("", user.getEmail());
		// The kept distance reads back with two decimals, so 12.5 becomes 12.50.
		assertEquals("12.50", user.getSCRMTotalDistance());
		assertEquals(1, user.getSCRMTotalJourney());
		assertEquals(ActivityLogin.class.getName(), shadowOf(settingsScreen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(settingsScreen.isFinishing());
		// The recorded alert is cleared so later tests start with none.
		ShadowAlertDialog.reset();
	}
}
