/*
 * Builds a busy overlay: a translucent black view underneath, a ProgressBar centred in the layout,
 * and a white caption below it. start and stop only toggle this view's visibility, and setTitle
 * changes the caption.
 */
package com.galrevan.android.framework.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class UISpinning extends RelativeLayout {
	
	OnClickListener listener = null;
	private ProgressBar progress;
	private TextView textView;

	private Activity context = null;
	
	public UISpinning(Context context) {
		super(context);
		// Every constructor casts the context to Activity, so creating this from any other Context
		// throws ClassCastException.
		this.context = (Activity) context;
		init();
	}
	
	public UISpinning(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = (Activity) context;
		init();
	}
	
	public UISpinning(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = (Activity) context;
		init();
	}
	
	private void init() { 
        // Being clickable, this view takes touches that land on it rather than letting them pass
        // to views underneath.
        this.setClickable(true);

        View v = new View(context);
        v.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
       
        v.setBackgroundColor(Color.BLACK);  
        // Alpha 100 out of 255 leaves the black partly see-through.
        v.getBackground().setAlpha(100);
        progress = new ProgressBar(context);
        LayoutParams r = new LayoutParams(
        		ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);        
        r.addRule(RelativeLayout.CENTER_VERTICAL, 1);
        r.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
        // The id must be set before the caption's BELOW rule reads it.
        progress.setId(1193046);
        progress.setLayoutParams(r);  
        
        textView=new TextView(context);  
        LayoutParams r1 = new LayoutParams(
        		ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        r1.addRule(RelativeLayout.BELOW, progress.getId());
        r1.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
        textView.setPadding(0, 5, 0, 0);
        textView.setTextColor(Color.WHITE);
        textView.setLayoutParams(r1);
        // Added first so it is drawn beneath the spinner and caption.
        addView(v);
        addView(progress);
        addView(textView);
   }
	
	public void setTitle(String text){
		textView.setText(text);
	}
	
	public void start(){
		setVisibility(View.VISIBLE);
	}
	
	public void stop(){
		// INVISIBLE hides the overlay but keeps its place in the layout.
		setVisibility(View.INVISIBLE);
	}
	
	
}
