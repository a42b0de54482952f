/*
 * Drives each sign-in screen through Robolectric: it builds the activity, fills its fields by view
 * id, presses its button, then checks where the screen went and what the UserInfo singleton and
 * the server now hold. Most tests first post directly to the app API or the member service, so the
 * screen meets an account that already exists. failNext makes one named call fail so the error
 * paths can be checked, and overTls checks how a named call was sent. The Facebook and
 * returning-user tests also wait for the app's Parse installation id to reach the server as the
 * user's push token.
 */
package com.zalvobex.innobiker2013.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.zalvobex.innobiker2013.AppTestCase;
import com.zalvobex.innobiker2013.MenuActivity;
import com.zalvobex.innobiker2013.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The sign-in screens, each job through its real screen and the stand-in server. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginTest extends AppTestCase {
	/**
	 * Base of the app API; each endpoint name is appended to it.
	 */
	private static final String API = "http://api.example/index.php/api/";

	private UserInfo user() {
		// UserInfo is fetched through the application context each time, so every read sees the
		// one shared instance the screens write to.
		return UserInfo.getInstance(RuntimeEnvironment.getApplication());
	}

	/** Waits for the app's start to save its Parse installation, and gives the installation's id. */
	private String installationSaved() {
		// An empty Parse object id means the installation is not saved yet; the id is read again
		// after the wait so the caller gets the saved value.
		waitFor("the installation saved", () -> !user().getParseObjectID().isEmpty());
		return user().getParseObjectID();
	}

	/** Waits until the server holds this push token for the user. */
	private static void waitForPushToken(String email, String token) {
		waitFor("the push token", () -> {
			try {
				// The emailLogin reply carries the stored user record, so a matching push_token
				// field shows the token reached the server; a checked exception from post is
				// rethrown unchecked because the condition lambda cannot throw it.
				return post(API + "emailLogin", "email", email).contains("\"push_token\":\"" + token + "\"");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	@Test
	public void startShowsTheServersLoginImage() {
		// The class's NATIVE graphics mode gives real bitmaps, so the pixel read below returns
		// actual colour data.
		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		ImageView background = (ImageView) login.findViewById(R.id.img_bg);
		// The image counts as arrived only once it is a bitmap 120 pixels wide, which tells the
		// server's image apart from whatever the layout shows first.
		waitFor("the login image", () -> background.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) background.getDrawable()).getBitmap().getWidth() == 120);
		Bitmap image = ((BitmapDrawable) background.getDrawable()).getBitmap();
		// One pixel inside the bitmap is compared with the colour the server's image holds there.
		assertEquals(0xFF00897B, image.getPixel(60, 100));
	}

	@Test
	public void guestOpensTheHome() {
		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		// The guest path sets the guest flag and also finishes the login screen.
		login.findViewById(R.id.btn_next).performClick();
		waitForStarted(login, MenuActivity.class);
		assertTrue(user().isGuest());
		assertTrue(login.isFinishing());
	}

	@Test
	public void emailLoginStoresTheServersUser() throws Exception {
		String email = newEmail("ann");
		// The account must exist on the app server before the screen asks for it, with empty
		// Facebook and member fields.
		post(API + "registerApp", "username", "Ann", "email", email, "facebookid", "", "scrm_email", "");
		ActivityLoginWithEmail screen = Robolectric.buildActivity(ActivityLoginWithEmail.class).setup().get();
		// With only the plain e-mail field filled, the screen makes the emailLogin call, as the
		// TLS check below confirms.
		type(screen, R.id.et_eamil, email);
		click(screen, R.id.btn_finish);
		waitForStarted(screen, MenuActivity.class);
		// The stored name comes from the server's record, since the screen was given only the
		// address.
		assertEquals("Ann", user().getUserName());
		assertEquals(email, user().getEmail());
		assertTrue("sent over TLS", overTls("emailLogin"));
	}

	@Test
	public void aFailedReplySignsNobodyIn() throws Exception {
		ActivityLoginWithEmail screen = Robolectric.buildActivity(ActivityLoginWithEmail.class).setup().get();
		type(screen, R.id.et_eamil, newEmail("hal"));
		// First case: the emailLogin call itself fails.
		failNext("emailLogin");
		click(screen, R.id.btn_finish);
		waitForFailure("emailLogin");

		String email = newEmail("ike");
		// Second case: the member account exists, so the member login succeeds and only the later
		// app registration fails.
		post("http://member.example/admin/Api/MemberActionByApp.ashx", "cmd", "reg", "email", email, "pwd", "pw", "appid", "1");
		// The plain e-mail field is cleared so the member fields decide the path.
		type(screen, R.id.et_eamil, "");
		type(screen, R.id.et_raod_email, email);
		type(screen, R.id.et_road_password, "pw");
		failNext("registerApp");
		click(screen, R.id.btn_finish);
		waitForFailure("registerApp");
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
		// The address is stored even though registration failed, so the member login step writes
		// it before registerApp answers.
		assertEquals(email, user().getEmail());

		// Third case: the registration screen's plain name and e-mail fields, which go through
		// registerApp.
		ActivityRegNewAccount registration = Robolectric.buildActivity(ActivityRegNewAccount.class).setup().get();
		type(registration, R.id.et_name, "Jay");
		type(registration, R.id.et_eamil, newEmail("jay"));
		failNext("registerApp");
		click(registration, R.id.btn_finish);
		waitForFailure("registerApp");
		assertEquals(null, shadowOf(registration).getNextStartedActivity());
	}

	@Test
	public void memberLoginWithAWrongPasswordShowsTheServersMessage() throws Exception {
		String email = newEmail("bob");
		// The member account is created with a different password, so the login below is refused.
		post("http://member.example/admin/Api/MemberActionByApp.ashx", "cmd", "reg", "email", email, "pwd", "right", "appid", "1");
		ActivityLoginWithEmail screen = Robolectric.buildActivity(ActivityLoginWithEmail.class).setup().get();
		type(screen, R.id.et_raod_email, email);
		type(screen, R.id.et_road_password, "wrong");
		click(screen, R.id.btn_finish);
		// The alert shows the server's message text as it came.
		assertEquals("Wrong e-mail or password.", waitForAlert());
	}

	@Test
	public void memberWithoutAnAppUserIsRegisteredAndGoesHome() throws Exception {
		String email = newEmail("cid");
		post("http://member.example/admin/Api/MemberActionByApp.ashx", "cmd", "reg", "email", email, "pwd", "secret", "appid", "1");
		ActivityLoginWithEmail screen = Robolectric.buildActivity(ActivityLoginWithEmail.class).setup().get();
		type(screen, R.id.et_raod_email, email);
		type(screen, R.id.et_road_password, "secret");
		click(screen, R.id.btn_finish);
		waitForStarted(screen, MenuActivity.class);
		assertEquals(email, user().getEmail());
		// With no app user on record, the name becomes the address's local part; for example, a
		// user@host address gives the name user.
		assertEquals(email.split("@")[0], user().getUserName());
		// The member token and member id must be stored as well as the address and name.
		assertFalse(user().getSCRMToken().isEmpty());
		assertFalse(user().getSCRMMemberID().isEmpty());
		assertTrue("the password went over TLS", overTls("MemberActionByApp.ashx"));
	}

	@Test
	public void memberRegistrationNeedsTheAgreementTicked() {
		ActivityRegNewAccount screen = Robolectric.buildActivity(ActivityRegNewAccount.class).setup().get();
		type(screen, R.id.et_road_email, newEmail("dan"));
		type(screen, R.id.et_road_password, "pw");
		click(screen, R.id.btn_finish);
		assertEquals(screen.getString(R.string.alert_need_check_agreement), waitForAlert());
	}

	@Test
	public void memberRegistrationCreatesTheMemberAndTheUser() throws Exception {
		String email = newEmail("eve");
		ActivityRegNewAccount screen = Robolectric.buildActivity(ActivityRegNewAccount.class).setup().get();
		type(screen, R.id.et_road_name, "Eve");
		type(screen, R.id.et_road_email, email);
		type(screen, R.id.et_road_password, "pw");
		// Ticking cb_ok is what lets the registration go ahead, as the previous test shows.
		click(screen, R.id.cb_ok);
		click(screen, R.id.btn_finish);
		waitForStarted(screen, MenuActivity.class);
		assertEquals("Eve", user().getUserName());
		assertEquals(email, user().getEmail());
		assertTrue("the password went over TLS", overTls("MemberActionByApp.ashx"));
		// Logging in directly at the member service proves the member was created with this
		// password, and its MemberId must equal the one the app stored.
		String login = post("http://member.example/admin/Api/MemberActionByApp.ashx", "cmd", "login", "email", email, "pwd", "pw", "appid", "1");
		assertTrue(login, login.contains("\"MemberId\":\"" + user().getSCRMMemberID() + "\""));
	}

	@Test
	public void plainRegistrationRegistersNameAndEmail() throws Exception {
		String email = newEmail("fay");
		ActivityRegNewAccount screen = Robolectric.buildActivity(ActivityRegNewAccount.class).setup().get();
		// The plain name and e-mail fields, not the et_road ones, and the agreement box is not
		// ticked here.
		type(screen, R.id.et_name, "Fay");
		type(screen, R.id.et_eamil, email);
		click(screen, R.id.btn_finish);
		waitForStarted(screen, MenuActivity.class);
		assertEquals("Fay", user().getUserName());
		// The server's record for the address must carry the typed name.
		assertTrue(post(API + "emailLogin", "email", email).contains("\"name\":\"Fay\""));
	}

	@Test
	public void policyOpensThePrivacyPage() {
		ActivityRegNewAccount screen = Robolectric.buildActivity(ActivityRegNewAccount.class).setup().get();
		click(screen, R.id.tv_policy);
		assertEquals(ActivityPrivacy.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void facebookSignInStoresTheAccountAndRegisters() throws Exception {
		// The installation is saved before the Facebook login so its id is known for the
		// push-token check at the end.
		String installation = installationSaved();
		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		// The values asserted below are the Facebook account's, stored into UserInfo by this
		// sign-in.
		click(login, R.id.btn_fb);
		waitForStarted(login, MenuActivity.class);
		assertEquals("Local Rider", user().getUserName());
		assertEquals("100000000000001", user().getFBID());
		assertEquals("United States", user().getFBCountry());
		// The app server's record for the Facebook account's address must hold its Facebook id.
		assertTrue(post(API + "emailLogin", "email", "rider@mail.example").contains("\"facebookid\":\"100000000000001\""));
		waitForPushToken("rider@mail.example", installation);
	}

	@Test
	public void facebookSignInStaysWhenTheRegistrationFails() throws Exception {
		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		// A failed registerApp must leave the login screen open and start nothing.
		failNext("registerApp");
		click(login, R.id.btn_fb);
		waitForFailure("registerApp");
		assertEquals(null, shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}

	@Test
	public void aReturningUserGoesStraightHomeAndSendsTheInstallationsId() throws Exception {
		String email = newEmail("gus");
		post(API + "registerApp", "username", "Gus", "email", email);
		// Storing an address before the screen is built makes this a returning user.
		user().setEmail(email);
		String installation = installationSaved();
		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		// Building the screen alone starts the menu, with no click.
		assertEquals(MenuActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		waitForPushToken(email, installation);
	}
}
