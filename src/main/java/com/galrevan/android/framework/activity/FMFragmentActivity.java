package com.galrevan.android.framework.activity;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import com.galrevan.android.framework.ui.FMFragment;

/**
 * Shows one FMFragment at a time: a root fragment, then pushed ones on the back stack, which a pop
 * (or the fragment bar's back button) takes off again.
 */
public class FMFragmentActivity extends FragmentActivity {
	/**
	 * The container is made in code, so its id is set here; every add and replace targets this id.
	 */
	private static final int containerId = 0x0f0a0001;

	public void initWithRootFragment(FMFragment fragment) {
		FrameLayout container = new FrameLayout(this);
		container.setId(containerId);
		setContentView(container);
		// The root is not put on the back stack, so popping can never remove it.
		getSupportFragmentManager().beginTransaction().add(containerId, fragment).commit();
	}

	public void pushFragment(FMFragment fragment, boolean animated) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (animated) {
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		}
		// Replacing and saving the step on the back stack lets a pop bring back the fragment shown
		// before.
		transaction.replace(containerId, fragment).addToBackStack(null).commit();
	}

	public void popFragment() {
		// With nothing pushed, this does nothing.
		getSupportFragmentManager().popBackStack();
	}
}
