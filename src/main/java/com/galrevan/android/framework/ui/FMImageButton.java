/*
 * Image button that greys its background while pressed and fires its click listener from touch
 * events itself. Every constructor installs the touch listener, and setOnClickListener keeps a
 * copy of the listener for it to call. Because onTouch always returns true, the view's own click
 * handling never gets the events, so that stored copy is the only path to a click.
 */
package com.galrevan.android.framework.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

public class FMImageButton extends ImageButton {
	
	View.OnClickListener listener = null;
	
	public FMImageButton(Context context) {
		super(context);
		this.initTouch();
	}

	public FMImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initTouch();
	}

	public FMImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initTouch();
	}

	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		super.setOnClickListener(listener);
		this.listener = listener;
	}
	
	@Override
	public void setImageResource(int resid){
		super.setImageResource(resid);
	}
	
	private void initTouch(){
		this.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Multiplying by 0xFFA7A7A7 scales each colour channel to about 167/255 of its
				// value and leaves alpha as it is.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					if(getBackground() != null)
						getBackground().setColorFilter(0xFFA7A7A7, PorterDuff.Mode.MULTIPLY);
				}
				
				// The click fires on an ACTION_UP over the button; ACTION_CANCEL only clears the grey
				// filter.
				if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
					
					if(getBackground() != null)
						getBackground().clearColorFilter();
					// The release point must lie within 0..width and 0..height, so lifting a
					// finger after dragging it off the button gives no click.
					if(listener != null && event.getAction() == MotionEvent.ACTION_UP
							&& event.getX() >= 0 && event.getX() < v.getWidth() && event.getY() >= 0 && event.getY() < v.getHeight())
						listener.onClick(FMImageButton.this);
				}
			
				if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP){
					postInvalidate();
				}
				return true;
			}
		
		});
	}
}
