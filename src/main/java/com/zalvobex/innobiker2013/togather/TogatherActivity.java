/*
 * Base activity for the Togather screens. onCreate sets the shared layout_togather shell, and
 * subclasses then call setRootView to inflate their own layout into the shell's ll_main container,
 * reaching their views later through getRootView. The helper methods reveal and wire the shell's
 * title, back and bottom buttons, so they work only after onCreate has set the content view.
 */
package com.zalvobex.innobiker2013.togather;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvobex.innobiker2013.R;

public class TogatherActivity extends Activity {

	/**
	 * Null until setRootView runs.
	 */
	View rootView ;
	
    public void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.layout_togather);
    	
    }
    
    void setRootView(int _id){
    	rootView = getLayoutInflater().inflate(_id, null);
    	loadMainView();
    }
    
    View getRootView(){
    	return rootView ;
    }
    
    /**
     * Adds rootView to ll_main, filling it in both directions; a second setRootView call adds
     * another view instead of replacing the first.
     */
    void loadMainView(){
    	LinearLayout ll_main = (LinearLayout)findViewById(R.id.ll_main);
    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
    	ll_main.addView(rootView, params);
    }
    
    // control bottom button
    void setBottomActionBtnEnable(String text, View.OnClickListener listner){
    	Button btn_bottom_go = (Button)findViewById(R.id.btn_bottom_go);
    	btn_bottom_go.setText(text);
    	btn_bottom_go.setVisibility(View.VISIBLE);
    	btn_bottom_go.setOnClickListener(listner);
    }
    
    // set top title
    void setTitile(String title){
    	TextView tv_title = (TextView)findViewById(R.id.tv_title);
    	tv_title.setText(title);
    }
    
    // set back button
    void setBackBtnEnable(){
    	Button btn_back = (Button)findViewById(R.id.bnt_back);
    	btn_back.setVisibility(View.VISIBLE);
    	btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TogatherActivity.this.finish();
			}
		});
    }
}
