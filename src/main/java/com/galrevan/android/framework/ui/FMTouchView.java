/*
 * Passes touch events to another view's onTouchEvent when one is set, returning that view's
 * answer. Otherwise it handles them as a plain View.
 */
package com.galrevan.android.framework.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class FMTouchView extends View {
	/**
	 * Set from outside; null means no forwarding.
	 */
	public View forwardView = null;
	
    public FMTouchView(Context context) {
        super(context);
     }

    public FMTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FMTouchView(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	System.out.println("forwardView" + forwardView);
    	if (forwardView != null)
    		return forwardView.onTouchEvent(event);
    	else
    		return super.onTouchEvent(event);
    }


}
