/*
 * Shows the terms page as two bundled images in a WebView, each scaled to the display width, under
 * a title taken from the settings title array. The back button pops the fragment.
 */
package com.zalvobex.innobiker2013.settings;

import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.galrevan.android.framework.ui.FMButton;
import com.zalvobex.innobiker2013.FBRepostFragment;
import com.zalvobex.innobiker2013.R;

public class SettingsTermsFragment extends FBRepostFragment {

    @Override
    protected void viewDidAppear(ViewGroup view) {
        super.viewDidAppear(view);

        //-- 修正fragment首界面的底层背景
        fragmentBar.setBackgroundResource(R.drawable.fragmentbar);
        String[] title = getResources().getStringArray(R.array.settings_general_title);
        // The title is entry 3 of settings_general_title.
        fragmentBar.setTitle(title[3]);
        //setup breadcrumb in fragment bar
        FMButton leftButton = new FMButton(getActivity());
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
            getFragmentActivity().popFragment();
            }
        });
        leftButton.setBackgroundResource(R.drawable.a0202_btnback);
        fragmentBar.setLeftButton(leftButton);

        WebView webView = (WebView) view.findViewById(R.id.webView);
        Display display = getActivity().getWindowManager().getDefaultDisplay(); 
        int width = display.getWidth(); 
        String tour01 = "file:///android_res/drawable/tou.png";
        String tour02 = "file:///android_res/drawable/tour_02.png";
        String data = "<html><head></head><body><img width=\"" + width + "\" src=\"" + tour01 + "\"><img width=\"" + width + "\" src=\"" + tour02 + "\"></body></html>";
        webView.loadDataWithBaseURL("", data, "text/html", "utf-8", "");
        // Wide viewport and overview mode fit the page to the view width.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
    }
}
