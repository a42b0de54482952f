/*
 * Exercises ShareActivity, EditActivity and the photo upload. savedJourney writes a finished
 * journey and its photo rows through the framework's database handlers, saving each bitmap and a
 * 30x20 copy as files; JourneyTest reuses it. The tests open the upload panel, wait for the photo
 * list to fill, toggle checkboxes by their position inside a row, then check the progress text,
 * the share counter, the server's photo count and the alerts.
 */
package com.zalvobex.innobiker2013.journey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galrevan.android.framework.Commander;
import com.galrevan.android.framework.database.DatabaseHandler;
import com.galrevan.android.framework.dataobject.DataObject;
import com.galrevan.android.framework.utility.FMFileHandler;
import com.zalvobex.innobiker2013.AppTestCase;
import com.zalvobex.innobiker2013.R;
import com.zalvobex.innobiker2013.login.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Sharing a saved journey's photos through the Facebook stand-in. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest extends AppTestCase {

	/** A saved journey with photos of the given cover kinds, as a finished ride leaves it. */
	static int savedJourney(String name, int... covers) {
		// The database is opened first so the handlers named below are available to the lookups.
		openDatabase();
		DatabaseHandler journeys = (DatabaseHandler) Commander.instance().handlerWithName("fm.db.innobike.journey");
		DataObject journey = new DataObject();
		journey.setVariable("journey.name", name);
		journey.setVariable("journey.date", String.valueOf(System.currentTimeMillis()));
		// Status 2 is the value FMLocationCatcherTest finds on a stopped journey.
		journey.setVariable("journey.status", 2);
		journeys.insertByDataObject(journey);
		// insertByDataObject puts the new key into the same object, where it is read back as the
		// id.
		int id = (Integer) journey.getVariable("journey.id");
		DatabaseHandler photos = (DatabaseHandler) Commander.instance().handlerWithName("fm.db.innobike.journey.photo");
		for (int i = 0; i < covers.length; i++) {
			Bitmap picture = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
			// Each photo gets its own red level (0, 40, 80, ...) so the images differ.
			picture.eraseColor(Color.rgb(40 * i, 100, 200));
			DataObject photo = new DataObject();
			photo.setVariable("journey.id", id);
			photo.setVariable("photo.name", FMFileHandler.saveImageByBitmap(picture));
			photo.setVariable("photo.sname", FMFileHandler.saveImageByBitmap(Bitmap.createScaledBitmap(picture, 30, 20, false)));
			// The cover kind is stored as a string; a single kind-1 photo is what
			// anUncheckedMapIsNotShared treats as a map.
			photo.setVariable("photo.cover", String.valueOf(covers[i]));
			photo.setVariable("photo.date", System.currentTimeMillis() / 1000);
			photo.setVariable("photo.memo", "memo " + i);
			photos.insertByDataObject(photo);
		}
		return id;
	}

	@Test
	public void uploadSendsTheCheckedPhotosAndCountsTheShare() throws Exception {
		String email = newEmail("sharer");
		UserInfo.getInstance(RuntimeEnvironment.getApplication()).setEmail(email);
		// Three photos fill one row of three slots; clicking the third slot's checkbox leaves two
		// of them to be sent, as the 2/2 below shows.
		int id = savedJourney("Sunday ride", 2, 0, 0);
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
				new android.content.Intent().putExtra("id", id)).setup().get();
		assertEquals("Sunday ride", ((TextView) share.findViewById(R.id.share_album_name)).getText().toString());
		click(share, R.id.btn_show_upload_fb);
		assertEquals(View.VISIBLE, share.findViewById(R.id.ll_upload_group).getVisibility());
		// Rows hold three photos each, so three photos make one row and four make two.
		waitFor("the photos", () -> ((ListView) share.findViewById(R.id.share_listview)).getChildCount() == 1);
		ViewGroup row = (ViewGroup) ((ListView) share.findViewById(R.id.share_listview)).getChildAt(0);
		((ViewGroup) row.getChildAt(2)).getChildAt(1).performClick();

		click(share, R.id.btn_upload);
		TextView progress = (TextView) share.findViewById(R.id.share_txt_loading_num);
		// The upload counts as done only once the progress reads 2/2 and the share counter has
		// reached one.
		waitFor("the uploads", () -> progress.getText().toString().equals("2/2")
				&& UserInfo.getInstance(share).getSCRMTotalShared() == 1);
		assertEquals(share.getString(R.string.share_ok), ((TextView) share.findViewById(R.id.btn_cancel)).getText().toString());
		// The server reports this email's photo count, which must match the two uploads.
		assertTrue(post("http://api.example/index.php/api/phtoUpload", "email", email).contains("\"count\":\"2\""));
	}

	/** The checkbox of a slot (0 to 2) of a photo row. */
	private static View check(View row, int slot) {
		// Each slot is a ViewGroup whose second child is the checkbox.
		return ((ViewGroup) ((ViewGroup) row).getChildAt(slot)).getChildAt(1);
	}

	@Test
	public void aReusedRowShowsItsOwnPhotosChecks() {
		int id = savedJourney("Four photos", 0, 0, 0, 0);
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
				new android.content.Intent().putExtra("id", id)).setup().get();
		click(share, R.id.btn_show_upload_fb);
		ListView list = (ListView) share.findViewById(R.id.share_listview);
		waitFor("the photos", () -> list.getChildCount() == 2);
		// The second row of four photos holds only one, so its second slot hides the checkbox.
		assertEquals("no check where no photo is", View.GONE, check(list.getChildAt(1), 1).getVisibility());
		View first = list.getChildAt(0);
		check(first, 0).performClick();
		// Passing the first row as convertView reuses it for row 1; the tag must be set again from
		// row 1's own photo state, reading "on" here and "off" in the edit list.
		assertEquals("on", check(list.getAdapter().getView(1, first, list), 0).getTag());

		EditActivity edit = Robolectric.buildActivity(EditActivity.class,
				new android.content.Intent().putExtra("id", id)).setup().get();
		click(edit, R.id.tracking_btn_edit);
		ListView photos = (ListView) edit.findViewById(R.id.edit_listview);
		waitFor("the photos", () -> photos.getChildCount() == 2);
		View top = photos.getChildAt(0);
		check(top, 0).performClick();
		assertEquals("off", check(photos.getAdapter().getView(1, top, photos), 0).getTag());
	}

	@Test
	public void aListOfPhotosGoesUpOneRequestEach() {
		// A bare activity is enough to open a session; two bitmaps must bring two callbacks, one
		// per request.
		android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
		com.facebook.Session.openActiveSession(activity, true, null);
		com.zalvobex.innobiker2013.socialnetwork.Facebook facebook = new com.zalvobex.innobiker2013.socialnetwork.Facebook(activity);
		java.util.List<com.facebook.Response> answers = new java.util.ArrayList<com.facebook.Response>();
		facebook.APIs().uploadPhoto2Album("album", java.util.List.of(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888),
				Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)), answers::add);
		waitFor("both photos", () -> answers.size() == 2);
	}

	@Test
	public void anUncheckedMapIsNotShared() {
		// A single kind-1 photo; clicking its slot-0 checkbox leaves nothing to send, so upload
		// shows the no-photo alert.
		int id = savedJourney("Map only", 1);
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
				new android.content.Intent().putExtra("id", id)).setup().get();
		click(share, R.id.btn_show_upload_fb);
		waitFor("the photos", () -> ((ListView) share.findViewById(R.id.share_listview)).getChildCount() == 1);
		ViewGroup row = (ViewGroup) ((ListView) share.findViewById(R.id.share_listview)).getChildAt(0);
		((ViewGroup) row.getChildAt(0)).getChildAt(1).performClick();

		click(share, R.id.btn_upload);
		assertEquals(share.getString(R.string.share_no_photo), waitForAlert());
	}
}
