/*
 * Tests the group screens: the tab that lists joined groups and pending invitations, the two-step
 * creation of a group with chosen contacts and typed addresses, and one group's page with its
 * rides, members, leave and share actions. Groups, invitations and rides are seeded with direct
 * posts to the app API. Each result is checked on screen and again through the server's
 * myGroupInvites reply. A contacts provider registered before each test supplies the device
 * contacts, and the shared FriendsAdapter instance is cleared.
 */
package com.zalvobex.innobiker2013.togather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvobex.innobiker2013.AppTestCase;
import com.zalvobex.innobiker2013.MainTabHost;
import com.zalvobex.innobiker2013.MenuActivity;
import com.zalvobex.innobiker2013.R;
import com.zalvobex.innobiker2013.adapter.FriendsAdapter;
import com.zalvobex.innobiker2013.login.UserInfo;
import com.zalvobex.innobiker2013.tracking.TrackingActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Together: the groups tab, creating a group with friends, a group's page. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TogetherTest extends AppTestCase {
	private static final String API = "http://api.example/index.php/api/";
	private String email;

	/** The device's contacts, as far as the friend list asks for them: names with e-mail addresses. */
	public static class ContactsProvider extends android.content.ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// MatrixCursor takes its columns from the caller's projection, so the three values per
			// row must match a projection of id, name and e-mail in that order; any other width
			// makes addRow throw.
			MatrixCursor cursor = new MatrixCursor(projection);
			// The same three rows are returned for every query, whatever the selection or order.
			cursor.addRow(new Object[] { 1, "Amy", "amy@mail.example" });
			cursor.addRow(new Object[] { 2, "Ben", "ben@mail.example" });
			cursor.addRow(new Object[] { 3, "Bea", "bea@mail.example" });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, android.content.ContentValues values) {
			// Writes are not supported, so nothing is inserted, deleted or updated.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void signIn() throws Exception {
		// FriendsAdapter keeps one static instance; clearing it keeps friends chosen in one test
		// from being seen by the next.
		setStatic("com.zalvobex.innobiker2013.adapter.FriendsAdapter", "instance", null);
		// Registered under the contacts authority, so the friend list's contact queries reach
		// ContactsProvider.
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		email = newEmail("rider");
		post(API + "registerApp", "username", "Rae", "email", email);
		// The setters chain; the stored name is what the server's invitations show as the sender.
		UserInfo.getInstance(RuntimeEnvironment.getApplication()).setEmail(email).setUserName("Rae");
	}

	private static String group(String owner, String name, String... more) throws Exception {
		// Every group gets an owner, a name and a 100 km goal; more adds extra key and value pairs
		// such as friendemails.
		List<String> params = new ArrayList<String>(List.of("email", owner, "name", name, "goal", "100 km"));
		params.addAll(List.of(more));
		// The regular expression keeps only the digits of groupid, so a reply with "groupid":"42"
		// gives 42; a reply with no groupid comes back unchanged.
		return post(API + "createGroup", params.toArray(new String[0])).replaceAll(".*\"groupid\":\"(\\d+)\".*", "$1");
	}

	private static List<String> texts(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built fresh from the adapter.
			texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
		}
		return texts;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void theTabListsJoinedGroupsAndInvitationsWhichCanBeJoinedAndLeft() throws Exception {
		// One group is owned by the user, and one is owned by another account that invites the
		// user among its friend addresses.
		group(email, "Mine");
		String other = newEmail("owner");
		post(API + "registerApp", "username", "Otto", "email", other);
		group(other, "Theirs", "friendemails", "x@mail.example," + email);
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		click(menu, R.id.btn_together);
		MainTabHost host = Robolectric.buildActivity(MainTabHost.class, waitForStarted(menu, MainTabHost.class)).setup().get();
		TogatherMainActivity together = (TogatherMainActivity) host.getCurrentActivity();
		ListView list = (ListView) together.findViewById(R.id.lv_main);
		// The list has no adapter until the groups have loaded.
		waitFor("the groups", () -> list.getAdapter() != null);
		assertEquals("[Mine]", texts(list, R.id.tv_groupName).toString());
		View badge = together.findViewById(R.id.img_new_msg);
		// The badge shows while an invitation is waiting.
		assertEquals(View.VISIBLE, badge.getVisibility());

		// The right tab lists invitations, and opening it hides the badge.
		together.tabView.findViewById(R.id.btn_right).performClick();
		assertEquals(View.GONE, badge.getVisibility());
		assertEquals("[Theirs]", texts(list, R.id.tv_groupName).toString());
		// The holder column shows the owner's user name.
		assertEquals("Otto", texts(list, R.id.tv_holder).get(0));
		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_join).performClick();
		// Joining removes the invitation from the invitations list.
		waitFor("the invitation joined", () -> list.getAdapter().getCount() == 0);
		together.tabView.findViewById(R.id.btn_left).performClick();
		// The joined group now appears after the user's own group.
		assertEquals("[Mine, Theirs]", texts(list, R.id.tv_groupName).toString());

		// Position 1 is the joined group, and the listener must return true to consume the long
		// press.
		assertTrue("the long press is taken", list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0));
		answerAlert(AlertDialog.BUTTON_POSITIVE);
		waitFor("the group left", () -> list.getAdapter().getCount() == 1);
		// Leaving also removes the group from the server's invitation reply.
		assertTrue(!post(API + "myGroupInvites", "email", email).contains("Theirs"));
	}

	@Test
	public void creatingAGroupInvitesTheFriendsChosen() throws Exception {
		TogatherStep1 step1 = Robolectric.buildActivity(TogatherStep1.class).setup().get();
		type(step1, R.id.et_group_name, "Dawn");
		type(step1, R.id.et_goal, "Ride 50 km");
		// The counters show length over limit: the 4-character name against 20 and the
		// 10-character goal against 40.
		assertEquals("4/20", text(step1, R.id.tv_goup_name));
		assertEquals("10/40", text(step1, R.id.tv_group_goal));
		click(step1, R.id.ll_select_fd);
		// Step two is built from the intent step one started.
		TogatherStep2 step2 = Robolectric.buildActivity(TogatherStep2.class, shadowOf(step1).getNextStartedActivity()).setup().get();
		ListView friends = (ListView) step2.findViewById(R.id.lv_friends);
		assertEquals("[Amy, Ben, Bea]", texts(friends, R.id.tv_name).toString());

		// The search for Be keeps two contacts and drops the first.
		type(step2, R.id.et_search, "Be");
		assertEquals("[Ben, Bea]", texts(friends, R.id.tv_name).toString());
		// Filtering finishes on the main looper, so it is idled before the click lands on the
		// filtered rows.
		shadowOf(Looper.getMainLooper()).idle();
		// Position 1 of the filtered list is the third contact, so that address becomes the
		// invited one.
		shadowOf(friends).performItemClick(1);
		assertEquals("bea@mail.example", FriendsAdapter.getInstance().getFriendInvitedEmail());

		click(step2, R.id.btn_mail);
		Dialog mails = ShadowDialog.getLatestDialog();
		((EditText) mails.findViewById(R.id.et_mail1)).setText("cal@mail.example");
		mails.findViewById(R.id.btn_ok).performClick();
		// The count now holds one contact and one typed address.
		assertTrue(text(step2, R.id.tv_fd_count).endsWith("2"));
		click(step2, R.id.btn_right);
		assertTrue(step2.isFinishing());
		// Step two's intent is taken off step one's started-activity queue.
		shadowOf(step1).getNextStartedActivity();

		click(step1, R.id.btn_bottom_go);
		// Step one finishes once the group has been made.
		waitFor("the group made", step1::isFinishing);
		assertTrue("sent over TLS", overTls("createGroup"));
		String invited = post(API + "myGroupInvites", "email", "cal@mail.example");
		assertTrue(invited, invited.contains("\"title\":\"Dawn\"") && invited.contains("\"username\":\"Rae\""));
		assertTrue(post(API + "myGroupInvites", "email", "bea@mail.example").contains("Dawn"));
		// The second contact matched the search but was not chosen, so no invitation reaches that
		// address.
		assertFalse(post(API + "myGroupInvites", "email", "ben@mail.example").contains("Dawn"));
	}

	@Test
	public void aFacebookRiderCanSearchBeforeTheFriendsArrive() {
		UserInfo.getInstance(RuntimeEnvironment.getApplication()).setFBID("100000000000001");
		// Only create() runs, with a Facebook id set, so the search is typed while the friend list
		// may still have no adapter.
		TogatherStep2 step2 = Robolectric.buildActivity(TogatherStep2.class).create().get();
		type(step2, R.id.et_search, "Be");
		waitFor("the friends", () -> ((ListView) step2.findViewById(R.id.lv_friends)).getAdapter() != null);
	}

	@Test
	public void aGroupsPageShowsItsRidesInvitesLeavesSharesAndStartsARide() throws Exception {
		String id = group(email, "Crew", "friendemails", "amy@mail.example");
		// The elapsed value packs duration and calories after a dash, so 01:00:00-560.0 shows as
		// 01:00:00 and 560.0 kcal below.
		post(API + "uploadJourney", "email", email, "date", "2013-05-01 08:00:00", "elapsed", "01:00:00-560.0",
				"distance", "12.50", "speed", "13", "groupid", id);
		// The page takes the group id from the groupID extra.
		MissionDetailActivity page = Robolectric.buildActivity(MissionDetailActivity.class, new Intent().putExtra("groupID", id)).setup().get();
		waitFor("the group", () -> text(page, R.id.tv_group_name).equals("Crew"));
		assertTrue("sent over TLS", overTls("groupInfo"));
		assertEquals("100 km", text(page, R.id.tv_goal));
		// The group total shows the one ride's distance.
		assertEquals("12.50", text(page, R.id.tv_this_group_accomulate));
		ListView rides = (ListView) page.findViewById(R.id.lv_data);
		View ride = rides.getAdapter().getView(0, null, rides);
		// A ride row joins the rider's name and the ride time with a space.
		assertEquals("Rae 2013-05-01 08:00:00", ((TextView) ride.findViewById(R.id.user_name)).getText().toString());
		assertEquals("01:00:00", ((TextView) ride.findViewById(R.id.duration)).getText().toString());
		assertEquals("560.0 kcal", ((TextView) ride.findViewById(R.id.kcal)).getText().toString());

		click(page, R.id.btn_bottom_go);
		Intent riding = shadowOf(page).getNextStartedActivity();
		assertEquals(TrackingActivity.class.getName(), riding.getComponent().getClassName());
		// The ride screen gets the group id under the key groudID.
		assertEquals(id, riding.getStringExtra("groudID"));

		click(page, R.id.btn_right);
		Dialog members = ShadowDialog.getLatestDialog();
		// The member dialog counts 1 after the single address invited at creation.
		assertEquals("1", ((TextView) members.findViewById(R.id.tv_fd_cnt)).getText().toString());
		members.findViewById(R.id.btn_right).performClick();
		Intent invite = shadowOf(page).getNextStartedActivity();
		TogatherStep2 step2 = Robolectric.buildActivity(TogatherStep2.class, invite).setup().get();
		// Position 1 among the contacts is the second contact.
		shadowOf((ListView) step2.findViewById(R.id.lv_friends)).performItemClick(1);
		click(step2, R.id.btn_right);
		// Step two's result is handed back to the page as RESULT_OK, after which the second
		// contact's invitation must reach the server.
		shadowOf(page).receiveResult(invite, Activity.RESULT_OK, null);
		waitFor("the invitation", () -> {
			try {
				return post(API + "myGroupInvites", "email", "ben@mail.example").contains("Crew");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});

		click(page, R.id.btn_right);
		// The dialog's left button leaves the group, and the page then finishes.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
		waitFor("the group left", page::isFinishing);
		// Both the leave call and the creation call must have gone over TLS.
		assertTrue("sent over TLS", overTls("joinGroup") && overTls("createGroup"));
		assertFalse(post(API + "myGroupInvites", "email", email).contains("Crew"));

		// Sharing to Facebook ends with a toast of the share title and the finish text joined by a
		// space.
		click(page, R.id.btn_facebook);
		waitFor("the post", () -> (page.getString(R.string.share_title) + " " + page.getString(R.string.bottom_finish)).equals(ShadowToast.getTextOfLatestToast()));
	}
}
