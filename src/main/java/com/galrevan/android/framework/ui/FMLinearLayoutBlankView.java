/*
 * Empty view used as a weighted spacer inside a LinearLayout.
 */
package com.galrevan.android.framework.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class FMLinearLayoutBlankView extends View{

	public FMLinearLayoutBlankView(Context context) {
		super(context);
	}
	
	public FMLinearLayoutBlankView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public FMLinearLayoutBlankView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}
	
	public FMLinearLayoutBlankView(Context context, int weight, int orientation){
		super(context);
		setWeight(weight, orientation);
	}
	
	/**
	 * The size along the orientation is 0, so the weight alone sets it, and the other side fills
	 * the parent; for example, weight 14 with HORIZONTAL gives width 0 and height FILL_PARENT. Any
	 * other orientation value makes both sides FILL_PARENT.
	 */
	public void setWeight(int weight, int orientation){
		//padding
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(orientation == LinearLayout.HORIZONTAL ? 0 : LinearLayout.LayoutParams.FILL_PARENT, orientation == LinearLayout.VERTICAL ? 0 : LinearLayout.LayoutParams.FILL_PARENT, weight);
		this.setLayoutParams(layoutParams);
	}
}
