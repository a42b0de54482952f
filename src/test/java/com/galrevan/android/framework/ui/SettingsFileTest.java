/*
 * Checks two framework classes that depend on the framework's settings file. FMLog writes only
 * messages at the configured level, and FMRelativeLayout scales its children's sizes and margins
 * from a design size to the screen. The scaling test measures and lays out a layout the size of
 * the screen. It then compares the child with values derived from 640 by 960.
 */
package com.galrevan.android.framework.ui;

import static org.junit.Assert.assertEquals;

import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.galrevan.android.framework.utility.FMLog;
import com.zalvobex.innobiker2013.AppTestCase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** FMLog and FMRelativeLayout with the settings file that ships with the framework. */
public class SettingsFileTest extends AppTestCase {

	@Test
	public void onlyMessagesAtTheWriteLevelReachTheLog() {
		// Clears earlier logs so only the three writes below are counted.
		ShadowLog.clear();
		FMLog.write("plain %d", 1);
		FMLog.write("warning", Log.WARN);
		// 6 is the value of Log.ERROR, passed here as a plain number and expected at error level.
		FMLog.write("error", 6);
		List<String> logged = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// FMLog's entries are recognised by a tag prefix or a " :: " separator, so other logs
			// are ignored.
			if (item.tag.startsWith("FMLog") || item.tag.contains(" :: ")) {
				logged.add(item.type + " " + item.msg);
			}
		}
		// The plain message without a level does not appear; only the WARN and ERROR messages do,
		// in the order they were written.
		assertEquals("[" + Log.WARN + " warning, " + Log.ERROR + " error]", logged.toString());
	}

	@Test
	public void childrenScaleFromTheDesignSizeToTheScreen() {
		AttributeSet attrs = Robolectric.buildAttributeSet()
				.addAttribute(android.R.attr.layout_width, "match_parent")
				.addAttribute(android.R.attr.layout_height, "match_parent").build();
		FMRelativeLayout layout = new FMRelativeLayout(RuntimeEnvironment.getApplication(), attrs);
		layout.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
		View child = new View(RuntimeEnvironment.getApplication());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(320, 96);
		params.leftMargin = 64;
		layout.addView(child, params);

		int width = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
		int height = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels;
		layout.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		layout.layout(0, 0, width, height);
		// Widths scale by width / 640 and heights by height / 960 in integer arithmetic; on a
		// screen 480 pixels wide, 320 × 480 / 640 gives 240 and the 64 margin gives 48.
		assertEquals(320 * width / 640, child.getMeasuredWidth());
		assertEquals(96 * height / 960, child.getMeasuredHeight());
		assertEquals(64 * width / 640, child.getLeft());
	}

	@Test
	public void aWrapContentLayoutTakesItsChildsWidthAndAFullOneItsRoom() {
		FMRelativeLayout layout = new FMRelativeLayout(RuntimeEnvironment.getApplication());
		layout.setLayoutParams(new RelativeLayout.LayoutParams(-2, -1));
		layout.addView(new View(RuntimeEnvironment.getApplication()), new RelativeLayout.LayoutParams(50, 20));
		layout.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
		assertEquals(50, layout.getMeasuredWidth());
		// With a wrap_content width the layout takes the child's 50, while its match_parent height
		// fills the 200 offered under AT_MOST.
		assertEquals(200, layout.getMeasuredHeight());
	}
}
