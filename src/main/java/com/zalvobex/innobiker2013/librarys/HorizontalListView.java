package com.zalvobex.innobiker2013.librarys;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A row of items that scrolls sideways; the journey detail screens keep a field of this type.
 */
public class HorizontalListView extends HorizontalScrollView {

	/**
	 * Only this constructor exists, so the view is made from a layout file and cannot be built in
	 * code from a Context alone.
	 */
	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
