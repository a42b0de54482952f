/*
 * Walks the challenge screens against the route server: the nearby list and its popular tab, a
 * route's detail with its map track and favourite button, the favourites list and group rides. It
 * also covers how GpxReader parses a file. Each test signs in with a new e-mail through UserInfo.
 * Most tests feed a location fix at the riverside, so lists come ordered by distance from the
 * start of route 1. Favourites are set up by direct posts. failNext with waitForFailure makes one
 * named call fail and waits until the app has handled it.
 */
package com.zalvobex.innobiker.challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.Overlay;
import com.zalvobex.innobiker2013.AppTestCase;
import com.zalvobex.innobiker2013.MainTabHost;
import com.zalvobex.innobiker2013.MenuActivity;
import com.zalvobex.innobiker2013.R;
import com.zalvobex.innobiker2013.librarys.FMMapView;
import com.zalvobex.innobiker2013.librarys.FMOverlay;
import com.zalvobex.innobiker2013.librarys.GpxReader;
import com.zalvobex.innobiker2013.login.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Route challenges: near you, popular, a route's detail, favourites and group rides. */
public class ChallengeTest extends AppTestCase {
	private String email;

	@Before
	public void signIn() {
		// A new e-mail in each test keeps favourites added by other tests out of this user's
		// lists.
		email = newEmail("challenger");
		UserInfo.getInstance(RuntimeEnvironment.getApplication()).setEmail(email);
	}

	/** A fix at the riverside, where route 1 starts. */
	static void fixAtTheRiverside() {
		// The fix goes through the shadow of the system location manager, so listeners the screens
		// registered with it receive it.
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(25.0330);
		location.setLongitude(121.5000);
		location.setTime(System.currentTimeMillis());
		shadowOf(manager).simulateLocation(location);
	}

	private static List<String> texts(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Builds each row from the adapter without a recycled view and reads the text of the
			// view with the given id.
			texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
		}
		return texts;
	}

	private static Intent started(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		// When the activity itself started nothing, the activity holding it is asked instead.
		return next != null ? next : shadowOf(activity.getParent()).getNextStartedActivity();
	}

	private void favourite(String routeId) throws Exception {
		post("http://routes.example/index.php/api/addRouteToFavorites", "email", email, "routeid", routeId, "mode", "add");
	}

	@Test
	public void nearbyListsTheRoutesNearestFirstAndPopularRanksThem() throws Exception {
		String other = newEmail("fan");
		// Another user adds route 3 to favourites, which puts it first in the popular ranking
		// below.
		post("http://routes.example/index.php/api/addRouteToFavorites", "email", other, "routeid", "3", "mode", "add");
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		click(menu, R.id.btn_challenge);
		// The intent the menu started is used to build the tab host, so the host gets what the
		// menu sent.
		MainTabHost host = Robolectric.buildActivity(MainTabHost.class, waitForStarted(menu, MainTabHost.class)).setup().get();
		ActivityChallengeNearBy nearby = (ActivityChallengeNearBy) host.getCurrentActivity();
		fixAtTheRiverside();
		ListView list = (ListView) nearby.findViewById(R.id.lv_main);
		waitFor("the routes", () -> list.getAdapter() != null);
		// With the fix at the start of route 1, Riverside loop comes first and its distance reads
		// 0.00.
		assertEquals("[Riverside loop, City parks, Hill climb, Harbour ride]", texts(list, R.id.tv_title).toString());
		assertEquals("0.00", texts(list, R.id.tv_distance).get(0));
		shadowOf(list).performItemClick(0);
		// Tapping a row opens the detail screen with the route's id in the _id extra.
		assertEquals("1", started(nearby).getStringExtra("_id"));

		click(nearby, R.id.btn_right);
		assertEquals(ActivityChallengeNearByFavorList.class.getName(), started(nearby).getComponent().getClassName());
		((Button) nearby.findViewById(R.id.tabView).findViewById(R.id.btn_right)).performClick();
		assertEquals("Harbour ride", texts(list, R.id.tv_title).get(0));
		assertTrue(Integer.parseInt(texts(list, R.id.tv_people).get(0)) >= 1);
		// Ranks are numbered from 1 in list order.
		assertEquals("[1, 2, 3, 4]", texts(list, R.id.tv_ranking).toString());

		shadowOf(list).performItemClick(0);
		// In the popular order the first row is now route 3, so its id is the one passed on.
		assertEquals("3", started(nearby).getStringExtra("_id"));
	}

	@Test
	public void detailShowsTheRouteAndItsTrackAndTogglesTheFavourite() throws Exception {
		ActivityChallengeNearByDetail detail = Robolectric.buildActivity(ActivityChallengeNearByDetail.class,
				new Intent().putExtra("_id", "4")).setup().get();
		FMMapView map = (FMMapView) detail.findViewById(R.id.mapView);
		// The track overlay appears only once the route has loaded, so waiting for it also waits
		// for the texts below.
		waitFor("the track", () -> map.getOverlays().stream().anyMatch(o -> o instanceof FMOverlay));
		View info = detail.findViewById(R.id.challenge_near);
		assertEquals("City parks", ((TextView) info.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("easy", ((TextView) info.findViewById(R.id.tv_difficulty)).getText().toString());
		// Route 4's length is shown with two decimals.
		assertEquals("1.27", ((TextView) info.findViewById(R.id.tv_km)).getText().toString());
		assertEquals("A short tour between three city parks.", ((TextView) detail.findViewById(R.id.tv_info)).getText().toString());
		int drawn = 0;
		for (Overlay overlay : map.getOverlays()) {
			drawn += overlay instanceof FMOverlay ? ((FMOverlay) overlay).getLocations().size() : 0;
		}
		// Adds up the points in every FMOverlay on the map; route 4's track has four points.
		assertEquals(4, drawn);

		Button add = (Button) detail.findViewById(R.id.btn_add);
		add.performClick();
		// The label turns to the remove text once the add succeeds, and the server's favourites
		// list then holds the route.
		waitFor("the favourite", () -> add.getText().toString().equals(detail.getString(R.string.rm_challenger_list)));
		assertTrue(post("http://routes.example/index.php/api/getFavoriteRoutes", "email", email).contains("City parks"));
		add.performClick();
		waitFor("the removal", () -> add.getText().toString().equals(detail.getString(R.string.add_challenger_list)));
		assertTrue(!post("http://routes.example/index.php/api/getFavoriteRoutes", "email", email).contains("City parks"));

		failNext("addRouteToFavorites");
		add.performClick();
		waitForFailure("addRouteToFavorites");
		// With the add call failed, the label stays on the add text.
		assertEquals(detail.getString(R.string.add_challenger_list), add.getText().toString());
	}

	@Test
	public void aRouteThatFailsToLoadLeavesTheDetailEmpty() throws Exception {
		failNext("getRoute");
		ActivityChallengeNearByDetail detail = Robolectric.buildActivity(ActivityChallengeNearByDetail.class,
				new Intent().putExtra("_id", "4")).setup().get();
		waitForFailure("getRoute");
		// When getRoute fails, the route's info panel stays hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.challenge_near).getVisibility());
	}

	@Test
	public void aLongPressRemovesAFavourite() throws Exception {
		favourite("1");
		favourite("2");
		ActivityChallengeNearByFavorList favourites = Robolectric.buildActivity(ActivityChallengeNearByFavorList.class).setup().get();
		fixAtTheRiverside();
		ListView list = (ListView) favourites.findViewById(R.id.lv_favor);
		waitFor("the favourites", () -> list.getAdapter() != null);
		// Only this user's two favourites are listed, nearest the fix first.
		assertEquals("[Riverside loop, Hill climb]", texts(list, R.id.tv_title).toString());
		// The long press is handled and asks for confirmation; the positive answer removes route 1
		// and the list reloads with one row.
		assertTrue("the long press is taken", list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));
		answerAlert(AlertDialog.BUTTON_POSITIVE);
		waitFor("the list without it", () -> list.getAdapter().getCount() == 1);
		assertEquals("Hill climb", texts(list, R.id.tv_title).get(0));
	}

	@Test
	public void groupRidesListTheFavouritesNearTheFix() throws Exception {
		favourite("3");
		favourite("1");
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		click(menu, R.id.btn_group_ride);
		ActivityGroupRide rides = Robolectric.buildActivity(ActivityGroupRide.class, waitForStarted(menu, ActivityGroupRide.class)).setup().get();
		fixAtTheRiverside();
		ListView list = (ListView) rides.findViewById(R.id.lv_favor);
		waitFor("the favourites", () -> list.getAdapter() != null);
		// Only favourites appear, route 1 before route 3, in distance from the fix.
		assertEquals("[Riverside loop, Harbour ride]", texts(list, R.id.tv_title).toString());
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(list).performItemClick(1);
		// Row 1 is Harbour ride, so the group ride screen opens with id 3.
		assertEquals("3", shadowOf(rides).getNextStartedActivity().getStringExtra("_id"));
		assertTrue("the long press is taken", list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));
	}

	@Test
	public void gpxReaderReadsTrackPointsAndRefusesABrokenFile() {
		List<Location> points = GpxReader.getPoints("<gpx><trk><trkseg>"
				+ "<trkpt lat=\"25.5\" lon=\"121.25\"><ele>12.5</ele><time>2013-05-01T08:00:00Z</time></trkpt>"
				+ "<trkpt lat=\"25.6\" lon=\"121.35\"/></trkseg></trk></gpx>");
		assertEquals(2, points.size());
		assertEquals(25.5, points.get(0).getLatitude(), 0);
		assertEquals(121.25, points.get(0).getLongitude(), 0);
		assertEquals(12.5, points.get(0).getAltitude(), 0);
		// The time element is read as UTC and stored in milliseconds.
		assertEquals(1367395200000L, points.get(0).getTime());
		// The second point has no ele element, so its altitude is 0.
		assertEquals(0, points.get(1).getAltitude(), 0);
		// A document cut off part way gives null, not a partial list; so does one that declares a
		// DOCTYPE entity.
		assertNull(GpxReader.getPoints("<gpx><trk><trkpt lat=\"1\""));
		assertNull(GpxReader.getPoints("<!DOCTYPE gpx [<!ENTITY x \"y\">]><gpx>&x;</gpx>"));
	}
}
