/*
 * Shows a bundled privacy image in a WebView, using generated HTML that sets the image width to
 * the display width.
 */
package com.zalvobex.innobiker2013.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.Display;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zalvobex.innobiker2013.R;

public class ActivityPrivacy extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_settings_terms);
		
		WebView webView = (WebView)findViewById(R.id.webView);
		Display display = getWindowManager().getDefaultDisplay();
		// The width in pixels goes into the img tag's width attribute, so the image spans the
		// screen.
		int width = display.getWidth();
		
		String tour01 = "file:///android_res/drawable/privacy.png";
		String html = "<html><head></head><body><img width=\"" + width + "\" src=\"" + tour01
						+ "\"></body></html>";
	    // The generated HTML points at the image through an android_res file URL, not a network
	    // address.
	    webView.loadDataWithBaseURL("", html, "text/html", "utf-8", "");
	    WebSettings settings = webView.getSettings();
	    settings.setUseWideViewPort(true);
	    settings.setLoadWithOverviewMode(true);
	}

}
