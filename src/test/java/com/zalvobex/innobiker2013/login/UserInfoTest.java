/*
 * Checks UserInfo on its own: the numeric language code it gives for the current locale, its
 * running distance, share and journey totals with the CO2 figure, filling the stored keys from a
 * server user object, and pushing one key to the server with updateUser. Each test gets the
 * instance through a freshly built activity used as its context.
 */
package com.zalvobex.innobiker2013.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Configuration;

import com.zalvobex.innobiker2013.AppTestCase;

import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** UserInfo's stored keys, totals and language codes. */
public class UserInfoTest extends AppTestCase {

	private UserInfo user() {
		// A new Activity is built on each call only to serve as the context for getInstance.
		return UserInfo.getInstance(Robolectric.buildActivity(Activity.class).setup().get());
	}

	@Test
	public void languageCodesFollowTheLocale() {
		UserInfo user = user();
		String[][] cases = { { "zh_TW", "1" }, { "en", "3" }, { "en_US", "3" }, { "de", "8" }, { "ja", "7" }, { "fr", "1" } };
		for (String[] c : cases) {
			// The locale is changed on the same Configuration the instance's context reads, so
			// getLanguage sees it at once.
			Configuration configuration = user.context.getResources().getConfiguration();
			String[] parts = c[0].split("_");
			// A code with an underscore becomes language plus country, so zh_TW and en_US keep
			// their region while en, de, ja and fr have none.
			configuration.locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
			// The locale string is the failure message; fr gives 1, the same as zh_TW.
			assertEquals(c[0], c[1], user.getLanguage());
		}
	}

	@Test
	public void totalsAddUpAndGiveTheCo2() {
		UserInfo user = user();
		// With nothing added, the total reads "0".
		assertEquals("0", user.getSCRMTotalDistance());
		user.addSCRMTotalDistance("1.5");
		user.addSCRMTotalDistance("2.25");
		// The additions are summed as numbers: 1.5 plus 2.25 gives 3.75.
		assertEquals("3.75", user.getSCRMTotalDistance());
		// The CO2 figure scales the distance: 3.75 times 2.36 is 8.85.
		assertEquals("8.85", user.getSCRMCO2Reduceed());
		user.addSCRMTotalShare();
		user.addSCRMTotalJourney();
		user.addSCRMTotalJourney();
		// The share and journey counts go up by one per call.
		assertEquals(1, user.getSCRMTotalShared());
		assertEquals(2, user.getSCRMTotalJourney());
	}

	@Test
	public void theServersUserFillsTheStoredKeys() throws Exception {
		UserInfo user = user();
		// The fields sit under a "user" object; scrm_email fills the member token.
		user.setUserInfoByJSON(new JSONObject("{\"user\":{\"name\":\"Ida\",\"email\":\"ida@mail.example\",\"scrm_email\":\"tok\"}}"));
		assertEquals("Ida", user.getUserName());
		assertEquals("ida@mail.example", user.getEmail());
		assertEquals("tok", user.getSCRMToken());
		// A key missing from the JSON reads back as an empty string.
		assertEquals("", user.getFBID());
		// Filling the user from JSON also counts as signed in.
		assertTrue(user.isLogin());
	}

	@Test
	public void updateUserStoresTheKeyOnTheServer() throws Exception {
		String email = newEmail("jo");
		post("http://api.example/index.php/api/registerApp", "username", "Jo", "email", email);
		UserInfo user = user();
		user.setEmail(email);
		// language is a key constant on UserInfo, and the value is sent under it.
		user.updateUser(UserInfo.language, "8");
		// updateUser's effect is checked only through the server's record, so the test waits until
		// the record shows it.
		waitFor("the stored language", () -> {
			try {
				return post("http://api.example/index.php/api/emailLogin", "email", email).contains("\"language\":\"8\"");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}
}
