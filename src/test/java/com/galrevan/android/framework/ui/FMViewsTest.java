/*
 * Covers three framework utilities: the background setters of FMButton, the density conversion and
 * parent width of FMTool, and the way FMFileHandler writes a stream to a file under its save path.
 */
package com.galrevan.android.framework.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.galrevan.android.framework.utility.FMFileHandler;
import com.zalvobex.innobiker2013.AppTestCase;
import com.zalvobex.innobiker2013.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** FMButton's backgrounds, FMTool's sizes and FMFileHandler's saving of a stream. */
public class FMViewsTest extends AppTestCase {

	@Test
	public void aButtonTakesAColorOrNoBackgroundAndASelectedImage() {
		FMButton button = new FMButton(Robolectric.buildActivity(Activity.class).setup().get());
		button.setBackgroundColor(Color.RED);
		button.setSelectedImage(R.drawable.done);
		// Resource 0 leaves no background, even after a colour and a selected image were set.
		button.setBackgroundResource(0);
		assertEquals(null, button.getBackground());
	}

	@Test
	public void pixelsAreDividedByTheDensityAndAViewWithoutParentIsItsOwnParent() {
		RuntimeEnvironment.setQualifiers("xhdpi");
		// xhdpi has a density of 2, so 10 px give 5 dp.
		assertEquals(5, FMTool.px2dp(RuntimeEnvironment.getApplication(), 10));
		// A view that has no parent gives a width of 0.
		assertEquals(0, FMTool.findParentViewWidth(new View(RuntimeEnvironment.getApplication())));
	}

	@Test
	public void aStreamIsSavedWhole() throws Exception {
		byte[] data = new byte[5000];
		// The bytes cycle through all 256 values and 5000 is not a multiple of 256, so any chunk
		// lost, repeated or moved would change the file.
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) i;
		}
		// The save directory is made first; saveImageByStream returns only the file name, which is
		// joined to savePath to read the file back.
		new File(FMFileHandler.savePath).mkdirs();
		String name = FMFileHandler.saveImageByStream(new ByteArrayInputStream(data));
		assertArrayEquals(data, Files.readAllBytes(new File(FMFileHandler.savePath + name).toPath()));
	}
}
