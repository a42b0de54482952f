/*
 * Hosts the toolkit screens by making a ToolkitFragment, inflated from layout_toolkit, the root
 * fragment of this activity.
 */
package com.zalvobex.innobiker2013.toolkit;

import android.os.Bundle;

import com.galrevan.android.framework.activity.FMFragmentActivity;
import com.galrevan.android.framework.ui.FMFragment;
import com.zalvobex.innobiker2013.R;

public class ToolkitActivity extends FMFragmentActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		FMFragment fg = (new ToolkitFragment())
				.initWithLayoutResourceId(R.layout.layout_toolkit);
		
		initWithRootFragment(fg);
	}

	
}
