/*
 * Drives FMFragmentActivity's fragment stack through a small host whose root fragment counts its
 * view loads. After each push, pop or back press it checks which fragment sits in the container.
 * Pushes and pops are committed through the fragment manager, so the shown helper idles the main
 * looper and runs pending transactions before it looks.
 */
package com.galrevan.android.framework.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galrevan.android.framework.ui.FMFragment;
import com.zalvobex.innobiker2013.AppTestCase;
import com.zalvobex.innobiker2013.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Root, push and pop of FMFragmentActivity. */
public class FMFragmentActivityTest extends AppTestCase {
	public static class Host extends FMFragmentActivity {
		int rootViewsLoaded;
		FMFragment root = new FMFragment() {
			@Override
			protected void viewDidLoad(android.view.ViewGroup view, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
				// Counts view loads so the test can tell that returning to the root built its view
				// a second time.
				rootViewsLoaded++;
			}
		}.setLayoutResourceId(R.layout.layout_menu);

		@Override
		protected void onCreate(android.os.Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			initWithRootFragment(root);
		}
	}

	private static FMFragment shown(Host host) {
		shadowOf(Looper.getMainLooper()).idle();
		host.getSupportFragmentManager().executePendingTransactions();
		// The fragment found in the container is the one the test compares with what was pushed or
		// popped.
		return (FMFragment) host.getSupportFragmentManager().findFragmentById(0x0f0a0001);
	}

	@Test
	public void pushShowsAFragmentAndPopOrItsBackButtonReturns() {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		assertSame(host.root, shown(host));

		FMFragment pushed = new FMFragment().setLayoutResourceId(R.layout.layout_menu);
		host.pushFragment(pushed, true);
		assertSame(pushed, shown(host));
		host.popFragment();
		assertSame(host.root, shown(host));
		// One load at setup plus one after the pop gives 2.
		assertEquals("the view made again is loaded again", 2, host.rootViewsLoaded);

		FMFragment again = new FMFragment().setLayoutResourceId(R.layout.layout_menu);
		host.pushFragment(again, false);
		assertSame(again, shown(host));
		// Pressing the left button in the fragment's bar must bring the root back and leave no
		// entry on the back stack.
		again.fragmentBar.getLeftButton().performClick();
		assertSame(host.root, shown(host));
		assertEquals(0, host.getSupportFragmentManager().getBackStackEntryCount());
	}
}
