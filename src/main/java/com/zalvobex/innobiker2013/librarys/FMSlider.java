/*
 * Shows a slide-to-unlock control: a seek bar on a track background, with a hint label that pulses
 * in color while idle and fades as the thumb moves. A Timer ticks every 125 ms, steps a shared
 * level and passes it with the label to a static handler that recolors the text. Releasing far
 * enough pins the bar and fires the unlock callback; otherwise the bar snaps back and the pulse
 * restarts.
 */
package com.zalvobex.innobiker2013.librarys;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.BoringLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalvobex.innobiker2013.R;

import java.util.Timer;
import java.util.TimerTask;

public class FMSlider extends RelativeLayout {
	
	public interface OnStatusChange {
		public void unlock();
	}
	private Timer timer = null;
	private int colorNumber = 0;
	private boolean isAddColorNumber = true;
	public OnStatusChange callback = null;
	private View v = null;
	BoringLayout boringLayout;
	/**
	 * Maps one level w to rgb(4w, 2w, w): w=30 gives the resting rgb(120, 60, 30), and w=60 gives
	 * rgb(240, 120, 60).
	 */
	static private Handler handler = new Handler () {
		@Override
		public void handleMessage(Message msg) {
			TextView tv = (TextView) msg.obj;
			tv.setTextColor(Color.rgb(msg.what * 2*2, msg.what*2 , msg.what));
			tv.invalidate();
		}
	};
	
	public FMSlider(Context context) {
		super(context);
		initViews();
	}
	
	public FMSlider(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}
	
	public FMSlider(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}
	
	public void setCallback(OnStatusChange cb){
		callback = cb;
	}

	public void initViews() {

		setBackgroundResource(R.drawable.slider_track);
		// The context must be an Activity, or this cast throws ClassCastException.
		v = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.subview_fmslider, null);		
		final TextView textView = (TextView)v.findViewById(R.id.textView);
		final SeekBar seekBar = (SeekBar) v.findViewById(R.id.seekBar);
	    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

	        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	        	// Alpha drops by 3 per progress step: progress 40 gives 135, and from 85 on the
	        	// clamp holds it at 0.
	        	int alpha = 255 - progress * 3;
	        	if(alpha < 0) alpha = 0;
	    		textView.setTextColor(Color.argb(alpha, 120, 60, 30));
	        }

	        public void onStartTrackingTouch(SeekBar seekBar) {
	        	if(timer != null) {
	    	    	timer.cancel();
	    	    	timer = null;
	        	}
        		textView.setTextColor(Color.rgb(120, 60, 30));
	        }

	        public void onStopTrackingTouch(SeekBar seekBar) {
	        	// Integer division makes progress 160 the unlock point (160/20 = 8 > 7), while 159
	        	// gives 7 and snaps back.
	        	if(seekBar.getProgress() / 20 > 7) {
	        		seekBar.setProgress(200);
			        if(callback != null) callback.unlock();
	        		textView.setTextColor(Color.argb(0, 120, 60, 30));
	        	} else {
		        	startAnimation(textView);
		        	seekBar.setProgress(0);
	        	}
	        }
	    });
		addView(v);
		startAnimation(textView);
	}
	
	public void resume() {
		final TextView textView = (TextView)v.findViewById(R.id.textView);
		final SeekBar seekBar = (SeekBar) v.findViewById(R.id.seekBar);
    	startAnimation(textView);
    	seekBar.setProgress(0);
	}
	
	private void startAnimation(final TextView textView) {
		// Only one timer runs at a time, and a call while one is active does nothing, so the drag
		// start and detach set it back to null.
		if(timer == null) {
	    	timer = new Timer();
	    	timer.schedule(new TimerTask() {
	    		@Override
	    		public void run() {
	    			changeTextGradient(textView);
	    		}
	    	}, 0, 1000 / 8);
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The pulse ends with the view, so its timer no longer holds the screen.
		if(timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	private void changeTextGradient(TextView tv) {
		int MinColor = 30;
		int DiffColor = 30;
		int MaxColor = DiffColor * 2;
		int ColorStep = 6;
		// The level bounces between 30 and 60 in steps of 6: the first tick from 0 clamps to 30,
		// and the step that would reach 66 clamps to 60 and turns downward.
		if (isAddColorNumber)
			this.colorNumber += ColorStep;
		else
			this.colorNumber -= ColorStep;

		if (this.colorNumber > MaxColor) {
			this.colorNumber = MaxColor;
			this.isAddColorNumber = false;
		}
		if (this.colorNumber < MinColor) {
			this.colorNumber = MinColor;
			this.isAddColorNumber = true;
		}
		// This runs on the timer thread, so the recolor is posted through the handler.
		Message message = Message.obtain(handler, 0);
		message.obj = tv;
		message.what = this.colorNumber;
		handler.sendMessage(message);
	}

}
