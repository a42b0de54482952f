package com.zalvobex.innobiker2013;

import com.galrevan.android.framework.ui.FMFragment;

/**
 * Base of the toolkit's fragments.
 */
public class GGFragment extends FMFragment {
}
