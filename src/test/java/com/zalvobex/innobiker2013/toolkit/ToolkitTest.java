/*
 * Drives the toolkit tab through Robolectric: a menu click starts the tab host, the host's current
 * activity is taken as the toolkit screen, and the helpers read the category grid, the fragment
 * shown after a click and the server's click counters. The first test checks the category titles
 * under two locale qualifiers and the alert after the "innobike" preferences are cleared. The
 * second goes from a category to its questions and from a question to its answers, checking that
 * each click raises the server's counter by two.
 */
package com.zalvobex.innobiker2013.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrevan.android.framework.ui.FMFragment;
import com.galrevan.android.framework.ui.FMListView;
import com.zalvobex.innobiker2013.AppTestCase;
import com.zalvobex.innobiker2013.MainTabHost;
import com.zalvobex.innobiker2013.MenuActivity;
import com.zalvobex.innobiker2013.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The toolkit tab: categories in the user's language, their questions and answers. */
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class ToolkitTest extends AppTestCase {

	/**
	 * Builds the menu, clicks the toolkit button and builds the tab host from the intent that
	 * click started; the host's current activity is cast to the toolkit screen, so the host must
	 * open on that tab or the cast throws.
	 */
	private static ToolkitActivity openToolkit() {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		click(menu, R.id.btn_toolkit);
		MainTabHost host = Robolectric.buildActivity(MainTabHost.class, waitForStarted(menu, MainTabHost.class)).setup().get();
		return (ToolkitActivity) host.getCurrentActivity();
	}

	/**
	 * Waits until the grid has an adapter, then builds each cell's view from the adapter and reads
	 * its title text, giving the titles in adapter order.
	 */
	private static List<String> categories(ToolkitActivity toolkit) {
		GridView grid = (GridView) toolkit.findViewById(R.id.gv_toolkit);
		waitFor("the categories", () -> grid.getAdapter() != null);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			names.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_title)).getText().toString());
		}
		return names;
	}

	/**
	 * Runs pending main-looper work first so that a fragment transaction begun by a click is
	 * committed before the container is searched.
	 */
	private static FMFragment shown(ToolkitActivity toolkit) {
		shadowOf(Looper.getMainLooper()).idle();
		return (FMFragment) toolkit.getSupportFragmentManager().findFragmentById(0x0f0a0001);
	}

	/**
	 * Posts the name and id to the click endpoint and cuts the number out of the reply's "clicks"
	 * field; if the field is missing, replaceAll leaves the whole reply and parseInt throws
	 * NumberFormatException.
	 */
	private static int clicks(String name, String id) throws Exception {
		return Integer.parseInt(post("http://app-server.example/index.php/api/pageClick", name, id)
				.replaceAll(".*\"clicks\":\"(\\d+)\".*", "$1"));
	}

	@Test
	public void categoriesComeInTheUsersLanguageAndFromTheCacheWhenTheServerFails() {
		// setQualifiers changes the configuration for activities built afterwards, so each
		// openToolkit call picks up the new language.
		RuntimeEnvironment.setQualifiers("zh-rTW");
		assertEquals("[出發前, 在路上]", categories(openToolkit()).toString());

		// Under de the same titles as under zh-rTW are expected, so this step depends on what the
		// first opening left behind.
		RuntimeEnvironment.setQualifiers("de");
		assertEquals("[出發前, 在路上]", categories(openToolkit()).toString());

		// Clearing the innobike preferences removes that stored copy, and the toolkit is then
		// expected to show the no-network alert instead of titles.
		RuntimeEnvironment.getApplication().getSharedPreferences("innobike", 0).edit().clear().commit();
		openToolkit();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_no_network_connect), waitForAlert());
	}

	@Test
	public void aCategoryListsItsQuestionsAndAQuestionShowsItsAnswers() throws Exception {
		RuntimeEnvironment.setQualifiers("en");
		ToolkitActivity toolkit = openToolkit();
		assertEquals("[Before the ride, On the road]", categories(toolkit).toString());
		// The counter is read before the click; the click must then raise it by two, as checked at
		// the end of this block.
		int categoryClicks = clicks("categoryid", "2");
		GridView grid = (GridView) toolkit.findViewById(R.id.gv_toolkit);
		// Position 1 is the second title listed above; the counter checked for it is the one for
		// category id 2.
		shadowOf(grid).performItemClick(1);
		FMFragment questions = shown(toolkit);
		assertTrue(questions instanceof ToolkitQFragment);
		FMListView table = (FMListView) questions.view.findViewById(R.id.tableView);
		assertEquals(2, table.getAdapter().getCount());
		assertEquals("How do I signal a turn?", ((TextView) table.getAdapter().getView(0, null, table).findViewById(R.id.textView)).getText().toString());
		assertEquals(categoryClicks + 2, clicks("categoryid", "2"));

		int questionClicks = clicks("questionid", "201");
		shadowOf(table).performItemClick(0);
		FMFragment answers = shown(toolkit);
		assertTrue(answers instanceof ToolkitAFragment);
		assertEquals("How do I signal a turn?", ((TextView) answers.view.findViewById(R.id.tv_title)).getText().toString());
		ListView list = (ListView) answers.view.findViewById(R.id.lv_q);
		assertEquals(3, list.getAdapter().getCount());
		View video = list.getAdapter().getView(0, null, list).findViewById(R.id.webYoutube);
		assertEquals(View.VISIBLE, video.getVisibility());
		// The video row's WebView is filled through loadData, so the embed address is looked for
		// in that shadow record.
		assertTrue(shadowOf((WebView) video).getLastLoadData().data.contains("https://www.youtube.com/embed/stand-in-201?rel=0"));
		View answer = list.getAdapter().getView(1, null, list);
		assertEquals(View.VISIBLE, answer.findViewById(R.id.imageView).getVisibility());
		// Answer text goes through loadDataWithBaseURL, unlike the video row, so it is read from a
		// different shadow record.
		assertEquals("Hold out the arm on the side you turn to.",
				shadowOf((WebView) answer.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data);
		assertEquals(questionClicks + 2, clicks("questionid", "201"));
	}
}
