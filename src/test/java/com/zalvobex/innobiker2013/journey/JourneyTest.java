/*
 * Drives the journeys tab through the app's own screens. Journeys are written straight into the
 * database handlers, the menu's journey button is clicked, and the captured tab host intent is
 * built as an activity whose current child becomes the journeys field. Tests then take rows from
 * the list adapter, click items and buttons, and compare texts, database rows, started intents and
 * toasts, with server-side data prepared through post calls. signIn runs before each test to set
 * the user's email and force kilometres as the unit.
 */
package com.zalvobex.innobiker2013.journey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrevan.android.framework.Commander;
import com.galrevan.android.framework.database.Criteria;
import com.galrevan.android.framework.database.DatabaseHandler;
import com.galrevan.android.framework.dataobject.DataObject;
import com.galrevan.android.framework.ui.FMFragment;
import com.zalvobex.innobiker2013.AppTestCase;
import com.zalvobex.innobiker2013.MainTabHost;
import com.zalvobex.innobiker2013.MenuActivity;
import com.zalvobex.innobiker2013.R;
import com.zalvobex.innobiker2013.librarys.FMOverlay;
import com.zalvobex.innobiker2013.login.UserInfo;

import java.util.HashMap;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The journeys tab: the list, the ranking, a journey's detail, deleting, and the badges. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JourneyTest extends AppTestCase {
	/**
	 * Set by openJourneys; shown() and the started-intent checks read it, so openJourneys must run
	 * first in each test.
	 */
	private JourneyActivityFragment journeys;
	private UserInfo user;

	@Before
	public void signIn() {
		// The unit is forced to km so the distance texts asserted below end in "km".
		user = UserInfo.getInstance(RuntimeEnvironment.getApplication());
		user.setEmail(newEmail("journeyer")).setUserName("Jo");
		RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit().putString("unit", "km").commit();
	}

	/** A saved journey with its totals, two fixes and the given photos. */
	private static int journey(String name, long date, float km, int seconds, int... covers) {
		// savedJourney stores the journey and its photos; its totals are then overwritten so the
		// list and detail show known figures.
		int id = ShareTest.savedJourney(name, covers);
		HashMap<String, Object> totals = new HashMap<String, Object>();
		totals.put("journey.date", String.valueOf(date));
		totals.put("journey.distance", km);
		totals.put("journey.elapsed", seconds);
		// Stored in km/h: 10 km over 1800 s gives 10 / 1800 * 3600 = 20.
		totals.put("journey.speed", km / seconds * 3600);
		((DatabaseHandler) Commander.instance().handlerWithName("fm.db.innobike.journey")).updateByHashMap(totals, new Criteria("journey.id", id));
		DatabaseHandler gps = (DatabaseHandler) Commander.instance().handlerWithName("fm.db.innobike.journey.gps");
		// Two fixes 0.01 degrees of latitude apart, 1000 apart in gps.date and in the same group,
		// give each journey a route; the detail test counts them as two overlay locations.
		for (int i = 0; i < 2; i++) {
			DataObject fix = new DataObject();
			fix.setVariable("journey.id", id);
			fix.setVariable("gps.latitude", 25.03 + i * 0.01);
			fix.setVariable("gps.longitude", 121.56);
			fix.setVariable("gps.date", date + i * 1000);
			fix.setVariable("gps.group", 1);
			gps.insertByDataObject(fix);
		}
		return id;
	}

	private ListView openJourneys() {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		click(menu, R.id.btn_journey);
		// The menu does not switch tabs itself: it starts MainTabHost with cate 1, and the test
		// builds that activity from the captured intent.
		Intent tabs = waitForStarted(menu, MainTabHost.class);
		assertEquals(1, tabs.getIntExtra("cate", -1));
		MainTabHost host = Robolectric.buildActivity(MainTabHost.class, tabs).setup().get();
		// With ShadowChildActivityManager installed, the current child is a real resumed activity;
		// the cast holds only while the cate 1 tab is the journeys one.
		journeys = (JourneyActivityFragment) host.getCurrentActivity();
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) journeys.findViewById(R.id.lv_main);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private FMFragment shown() {
		shadowOf(Looper.getMainLooper()).idle();
		// The detail replaces the list in the container with this id; idling first lets the
		// pending fragment transaction commit.
		return (FMFragment) journeys.getSupportFragmentManager().findFragmentById(0x0f0a0001);
	}

	@Test
	public void theListSumsUpThenShowsBadgesThenTheJourneysNewestFirst() {
		journey("Older", 1000, 10f, 1800);
		journey("Newer", 2000, 30f, 3600);
		ListView list = openJourneys();
		// Four rows: summary, badges, then the two journeys, Newer first because its date is
		// later. The summary adds 10 + 30 = 40.00 km, and 94.40 kg for those 40 km is 2.36 per km.
		assertEquals(4, list.getAdapter().getCount());
		View summary = list.getAdapter().getView(0, null, list);
		assertTrue(text(summary, R.id.tv_wording).contains("40.00 km"));
		assertTrue(text(summary, R.id.tv_wording2).contains("94.40 kg"));
		assertTrue(list.getAdapter().getView(1, null, list).findViewById(R.id.img_km_king) != null);
		assertEquals("Newer", text(list.getAdapter().getView(2, null, list), R.id.journey_list_txt_title));
		assertEquals("10.00", text(list.getAdapter().getView(3, null, list), R.id.tv_distance));
	}

	@Test
	public void theRankingListsTheServersScores() throws Exception {
		// The score is posted under an id made unique by nanoTime, and the test expects it at rank
		// 1, so no higher score may already be stored.
		post("http://api.example/index.php/api/savebikerscore", "FBname", "Fast", "FBID", "r1-" + System.nanoTime(), "country", "Taiwan", "Score", "99999");
		ListView list = openJourneys();
		((ViewGroup) journeys.findViewById(R.id.tabView)).findViewById(R.id.btn_right).performClick();
		// The ranking loads asynchronously; waitFor polls until the adapter has rows.
		waitFor("the ranking", () -> list.getAdapter().getCount() > 0);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("1", text(first, R.id.tv_ranking));
		assertEquals("Fast", text(first, R.id.tv_name));
		assertEquals("99999.00 km", text(first, R.id.tv_distance));
	}

	@Test
	public void aJourneysDetailShowsItsFiguresPhotosAndRoute() {
		// 3725 seconds is 1 hour, 2 minutes and 5 seconds, hence "01:02:05" below; the two cover-0
		// photos become the detail's two children.
		int id = journey("Ride", 1000, 12.5f, 3725, 0, 0);
		ListView list = openJourneys();
		// Position 2 is the first journey row, after the summary and badge rows.
		shadowOf(list).performItemClick(2);
		FMFragment detail = shown();
		assertTrue(detail instanceof JourneyDetailFragment);
		View view = detail.view;
		assertEquals("12.5 km", text(view, R.id.journey_deatail_txt_dis));
		assertEquals("01:02:05", text(view, R.id.journey_deatail_txt_dura));
		assertEquals("12.0 km/hr", text(view, R.id.journey_deatail_txt_speed));
		assertEquals(2, ((ViewGroup) view.findViewById(R.id.journey_linear_detail)).getChildCount());
		// Summing over every FMOverlay counts the two fixes however the route is split among
		// overlays.
		assertEquals(2, JourneyActivityFragment.mapView.getOverlays().stream()
				.filter(o -> o instanceof FMOverlay).mapToInt(o -> ((FMOverlay) o).getLocations().size()).sum());

		// The right button must start ShareActivity with this journey's id; the left one restarts
		// the tab host on cate 1 and finishes the journeys activity.
		detail.fragmentBar.getRightButton().performClick();
		Intent share = shadowOf(journeys).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(id, share.getIntExtra("id", 0));
		detail.fragmentBar.getLeftButton().performClick();
		Intent back = shadowOf(journeys).getNextStartedActivity();
		assertEquals(MainTabHost.class.getName(), back.getComponent().getClassName());
		assertEquals(1, back.getIntExtra("cate", 0));
		assertTrue(journeys.isFinishing());
	}

	@Test
	public void aLongPressAndYesDeleteTheJourney() {
		int kept = journey("Kept", 1000, 1f, 60);
		int gone = journey("Gone", 2000, 2f, 60, 0);
		ListView list = openJourneys();
		// Position 2 is Gone, the newer journey; the listener must return true to take the press
		// before the dialog is answered with yes.
		assertTrue("the long press is taken", list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(2, null, list), 2, 0));
		answerAlert(AlertDialog.BUTTON_POSITIVE);
		// Three rows remain and Kept moves up; the loop then checks that no row for Gone is left
		// in the journey, fix and photo tables, while Kept keeps its two fixes.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Kept", text(list.getAdapter().getView(2, null, list), R.id.journey_list_txt_title));
		for (String table : new String[] { "journey", "journey.gps", "journey.photo" }) {
			DatabaseHandler handler = (DatabaseHandler) Commander.instance().handlerWithName("fm.db.innobike." + table);
			assertEquals(table, 0, handler.getDataByCriteria(new Criteria("journey.id", gone)).size());
		}
		assertEquals(2, ((DatabaseHandler) Commander.instance().handlerWithName("fm.db.innobike.journey.gps"))
				.getDataByCriteria(new Criteria("journey.id", kept)).size());
	}

	@Test
	public void badgesFollowTheTotalsAndShareThroughFacebook() throws Exception {
		// Known totals put the badges at known levels: 40000 km, one share and seven journeys,
		// while the group created and joined below feeds the group badges.
		user.addSCRMTotalDistance("40000");
		user.addSCRMTotalShare();
		for (int i = 0; i < 7; i++) {
			user.addSCRMTotalJourney();
		}
		String friend = newEmail("friend");
		post("http://api.example/index.php/api/registerApp", "username", "Friend", "email", friend);
		String group = post("http://api.example/index.php/api/createGroup", "email", user.getEmail(), "name", "Crew", "goal", "9", "friendemails", friend)
				.replaceAll(".*\"groupid\":\"(\\d+)\".*", "$1");
		post("http://api.example/index.php/api/joinGroup", "email", friend, "groupid", group, "join", "1");
		ListView list = openJourneys();
		View badges = list.getAdapter().getView(1, null, list);
		// Group badges come from the server later, so the test waits for the fourth level before
		// reading all six.
		waitFor("the group badges", () -> text(badges, R.id.tv_level_04).equals("LV.1"));
		assertEquals("[LV.20, LV.20, LV.1, LV.1, LV.1, LV.2]", java.util.Arrays.stream(new int[] { R.id.tv_level_01, R.id.tv_level_02,
				R.id.tv_level_03, R.id.tv_level_04, R.id.tv_level_05, R.id.tv_level_06 }).mapToObj(i -> text(badges, i)).toList().toString());

		badges.findViewById(R.id.img_journey_king).performClick();
		Intent open = shadowOf(journeys).getNextStartedActivity();
		// Seven journeys give level 2 with three more needed, so level 3 starts at ten journeys.
		ActivityBadgeDetail detail = Robolectric.buildActivity(ActivityBadgeDetail.class, open).setup().get();
		assertEquals("Journey king", text(detail.getWindow().getDecorView(), R.id.tv_title));
		assertEquals("Your journey badge is at level 2.", text(detail.getWindow().getDecorView(), R.id.tv_now_arrive_goal));
		assertEquals("Level 3 needs 3 more journeys.", text(detail.getWindow().getDecorView(), R.id.tv_next_goal));
		click(detail, R.id.btn_share);
		// The share is done once a toast shows the share title and the finish text joined by one
		// space.
		waitFor("the post", () -> detail.getString(R.string.share_title).concat(" ").concat(detail.getString(R.string.bottom_finish))
				.equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(((ImageView) detail.findViewById(R.id.img_badge)).getDrawable() != null);
	}

	@Test
	public void levelsFollowTheirBoundsAndTotalsReadBackInAnyLocale() {
		// In the German locale the decimal separator is a comma, yet the stored totals must still
		// read back; the old default is restored in finally so later tests keep their locale.
		Locale before = Locale.getDefault();
		try {
			Locale.setDefault(Locale.GERMANY);
			BadgeLevelConvert levels = new BadgeLevelConvert(Robolectric.buildActivity(android.app.Activity.class).setup().get());
			// The pairs probe the bounds: 3 km is still level 1 while 3.5 is level 2, and 35000 is
			// level 19 while 35000.5 is level 20.
			float[] kms = { 0, 3, 3.5f, 200, 35000, 35000.5f };
			int[] expected = { 0, 1, 2, 2, 19, 20 };
			for (int i = 0; i < kms.length; i++) {
				setTotal(kms[i]);
				assertEquals("km " + kms[i], expected[i], levels.getKMKingLevel());
			}
			setTotal(150);
			// At 150 km, 50 more are needed, so the next level begins at 200 km.
			assertEquals(50f, levels.getKMKingNextLevelNeed(), 0.01f);
			assertEquals(4, levels.getCO2KingLevel());
			assertEquals(3, levels.getFDKingLevel(5));
			assertEquals(1f, levels.getFDKingNextLevelNeed(5), 0);
			assertEquals(20, levels.getFDKingLevel(96));
		} finally {
			Locale.setDefault(before);
		}
	}

	/**
	 * The total goes into the preferences the levels are read from, as a string in
	 * String.valueOf's locale-independent form, e.g. "3.5".
	 */
	private void setTotal(float km) {
		RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", 0).edit().putString("SCRMTotalDistance", String.valueOf(km)).commit();
	}
}
