package com.galrevan.android.framework.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Horizontal bar with weights 14 | 105 | 410 | 105 | 14 (total 648): left button column, bold
 * title, right button column. The buttons are placeholders until replaced.
 */
public class FMFragmentBar extends LinearLayout {
	private static final int fragmentLeftButtonId = 53761656;
	private static final int fragmentRightButtonId = 141972531;
	private static final int fragmentTitleId = 212594996;
	
	public FMFragmentBar(Context context) {
		super(context);
		initContentView();
	}
	
	public FMFragmentBar(Context context, AttributeSet attrs){
		super(context, attrs);
		initContentView();
	}
	
	/**
	 * init the content view when the FMFragmentBar is created.
	 *  
	 */
	private void initContentView() {
		Context context = this.getContext();
		this.setOrientation(LinearLayout.HORIZONTAL);
		
		// generate background gradient color
		int [] gradient_color = {0xFF444444, 0xFF888888};
		// BOTTOM_TOP runs the first color from the bottom, so the bar is darker at the bottom and
		// lighter at the top.
		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, gradient_color);
		this.setBackgroundDrawable(gd);
		
		LayoutParams layoutParams; 
		
		// construct blank view
		FMLinearLayoutBlankView v1 = new FMLinearLayoutBlankView(context, 14, LinearLayout.HORIZONTAL);
		this.addView(v1);
		
		// construct the content
		
		// left button
		LinearLayout leftButtonLayout = new LinearLayout(context);
		leftButtonLayout.setOrientation(LinearLayout.VERTICAL);
		// Zero width with a weight: the column takes 105/648 of the bar width.
		layoutParams = new LayoutParams(0, LayoutParams.FILL_PARENT, 105);
		leftButtonLayout.setLayoutParams(layoutParams);
		// left button blank
		FMLinearLayoutBlankView b1 = new FMLinearLayoutBlankView(context, 5, LinearLayout.VERTICAL);
		leftButtonLayout.addView(b1);
		// left button
		FMButton btn = new FMButton(context);
		// Button weight 22 between 5-weight spacers, so it gets 22/32 of the column height.
		layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, 0, 22);
		btn.setLayoutParams(layoutParams);
		btn.setGravity(Gravity.CENTER);
		// Placeholders stay invisible but keep their space, so the title stays centred before any
		// button is set.
		btn.setVisibility(INVISIBLE);
		// Fixed ids let setButton find and swap these children later; each id may exist only once
		// within this bar.
		btn.setId(FMFragmentBar.fragmentLeftButtonId);
		leftButtonLayout.addView(btn);
		// bottom
		FMLinearLayoutBlankView b2 = new FMLinearLayoutBlankView(context, 5, LinearLayout.VERTICAL);
		leftButtonLayout.addView(b2);
		
		this.addView(leftButtonLayout);
		
		// title
		
		TextView titleTextView = new TextView(context);
		layoutParams = new LayoutParams(0, LayoutParams.FILL_PARENT, 410);
		titleTextView.setLayoutParams(layoutParams);
		titleTextView.setTextSize(21);
		titleTextView.setTypeface(null, Typeface.BOLD);
        titleTextView.setId(FMFragmentBar.fragmentTitleId);
		titleTextView.setGravity(Gravity.CENTER);
		this.addView(titleTextView);
		
		// right button
		LinearLayout rightButtonLayout = new LinearLayout(context);
		rightButtonLayout.setOrientation(LinearLayout.VERTICAL);
		layoutParams = new LayoutParams(0, LayoutParams.FILL_PARENT, 105);
		rightButtonLayout.setLayoutParams(layoutParams);
		// right button blank
		FMLinearLayoutBlankView b3 = new FMLinearLayoutBlankView(context, 5, LinearLayout.VERTICAL);
		rightButtonLayout.addView(b3);
		// right button
		FMButton rightBtn = new FMButton(context);
		layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, 0, 22);
		rightBtn.setLayoutParams(layoutParams);
		rightBtn.setGravity(Gravity.CENTER);
		rightBtn.setVisibility(INVISIBLE);
		rightBtn.setId(FMFragmentBar.fragmentRightButtonId);
		rightButtonLayout.addView(rightBtn);
		// bottom
		FMLinearLayoutBlankView b4 = new FMLinearLayoutBlankView(context, 5, LinearLayout.VERTICAL);
		rightButtonLayout.addView(b4);
		
		this.addView(rightButtonLayout);
		
		//padding
		FMLinearLayoutBlankView v2 = new FMLinearLayoutBlankView(context, 14, LinearLayout.HORIZONTAL);
		this.addView(v2);
	}
	
	/**
	 * get the left button within the navigation bar
	 * @return the left button
	 */
	public FMButton getLeftButton(){
		return (FMButton) this.findViewById(fragmentLeftButtonId);
	}
	
	/**
	 * get the right button within the navigation bar
	 * @return the right button
	 */
	public FMButton getRightButton(){
		return (FMButton) this.findViewById(fragmentRightButtonId);
	}
	
	/**
	 * get the title text view within the navigation bar
	 * @return the title label
	 */
	public TextView getTitleTextView(){
		return (TextView) this.findViewById(fragmentTitleId);
	}
	
	/**
	 * set the title of the navigation bar
	 * @param title: the title of the navigation bar
	 */
	public void setTitle(String title){
        ((TextView) this.findViewById(fragmentTitleId)).setText(title);
	}

	/**
	 * set the left button of the navigation bar
	 * @param btn: the new button
	 */
	public void setLeftButton(FMButton btn){
		setButton(fragmentLeftButtonId, btn);
	}
	
	
	/**
	 * set the right button of the navigation bar
	 * @param btn: the new button
	 */
	
	public void setRightButton(FMButton btn){
		setButton(fragmentRightButtonId, btn);
	}
	
	/**
	 * Swaps the current button with this id for btn at the same index and reuses the same id, so
	 * later lookups find the new button. Layout params are reset to the 22-weight slot.
	 */
	private void setButton(int buttonId, FMButton btn){
		// replace the old button and set individual layout params
		
		View prevBtn = findViewById(buttonId);
		// The parent is the vertical column, so the new button sits between the same spacers.
		ViewGroup parentView = (ViewGroup) prevBtn.getParent();
		int index = parentView.indexOfChild(prevBtn);
		btn.setId(buttonId);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, 0, 22);
		btn.setLayoutParams(layoutParams);
		// remove the old view
		parentView.removeView(prevBtn);
		
		parentView.addView(btn, index);
	}
	
	/**
	 * create a fast button within the navigation bar
	 * @param title: the title of the button
	 * @param listener: the action of the button
	 * @return the generated button
	 */
	public FMButton createFragmentButton(String title, View.OnClickListener listener){
		FMButton btn = new FMButton(this.getContext());
		btn.setTextSize(14); // text size is 14 sp
		btn.setFocusable(true); // enabled to get focus
		btn.setClickable(true); // set click enabled for the button
		btn.setOnClickListener(listener);
		btn.setTypeface(null, Typeface.BOLD);
		btn.setGravity(Gravity.CENTER);
		
		// A light shadow offset by one pixel down and right, behind the bold text.
		btn.setShadowLayer(0.8f, 1, 1, 0xFFCCCCCC);
		if(title != null){
			btn.setText(title);
		}
		return btn;
	}
}
