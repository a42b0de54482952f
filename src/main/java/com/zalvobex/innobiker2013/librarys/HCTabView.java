/*
 * Shows two tab buttons above one shared list view and swaps which adapter and item listeners that
 * list uses. Callers register an adapter plus click and long-click listeners for each side, then
 * call loadData or reload. A tap on either button does the same, and the right one also forwards
 * the tap to an optional listener. The active tab is white with red text, the other grey. A small
 * private preferences file named after the class stores one string value.
 */
package com.zalvobex.innobiker2013.librarys;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zalvobex.innobiker2013.R;

public class HCTabView extends LinearLayout {


    ListView lv_main;
    Button btn_left;
    Button btn_right;
    int right_bg_on ;
    int right_bg_off ;
    int left_bg_on ;
    int left_bg_off ;
    AdapterMode adapterMode;
    ListAdapter adapter_left;
    ListAdapter adapter_right;
    LayoutInflater inflater;
    AdapterView.OnItemLongClickListener itemLongClickListenrtLeft;
    AdapterView.OnItemLongClickListener itemLongClickListenrtRight;
    AdapterView.OnItemClickListener itemClickListenrtLeft;
    AdapterView.OnItemClickListener itemClickListenrtRight;
    View.OnClickListener OnRightClickLIstener;
    final String tagName = "HCTabView";
    final String preName = "HCTabView";


    public HCTabView(Context context,
                     AttributeSet attrs) {
        super(context, attrs);
        // Inflates the layout straight into this view; outside edit mode the children are then
        // looked up and wired, while the layout editor shows only the inflated layout.
        inflate(context, R.layout.layout_tab_with_listview,this);
        if (!isInEditMode())
            createView(context);
    }

    private void createView(final Context context) {

        btn_left = (Button) findViewById(R.id.btn_left);
        btn_right = (Button) findViewById(R.id.btn_right);
        lv_main = (ListView) findViewById(R.id.lv_main);

        //set event

        btn_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setLeftTabBG();
                loadData(AdapterMode.LEFT);

            }
        });

        btn_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setRightTabBG();
                loadData(AdapterMode.RIGHT);
                // This runs after the list has switched to the right adapter, so the listener sees
                // the right tab's data already in place.
                if (OnRightClickLIstener != null)
                    OnRightClickLIstener.onClick(v);
            }


        });
    }


    public void setLeftBtnText(String Text) {
        // A null text leaves the old label in place and is only logged.
        if (Text != null)
            btn_left.setText(Text);
        else
            Log.e(tagName, "btn_left is null");
    }


    public void setRightBtnText(String Text) {
        if (Text != null)
            btn_right.setText(Text);
        else
            Log.e(tagName, "btn_right is null");
    }

    private void setLeftBackground(int SelectedResId, int UnselectResId) {
        this.left_bg_on = SelectedResId;
        this.left_bg_off = UnselectResId;
    }

    private void setRightBackground(int SelectedResId, int UnselectResId) {
        this.right_bg_on = SelectedResId;
        this.right_bg_off = UnselectResId;
    }

    public void setLeftAdapter(ListAdapter ad) {
        this.adapter_left = ad;
    }

    public void setRightAdapter(ListAdapter ad) {
        this.adapter_right = ad;
    }

    public void setOnRightBtnClickLIstener(View.OnClickListener Listener) {
        OnRightClickLIstener = Listener;
    }

    public void setLeftOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        this.itemLongClickListenrtLeft = listener;

    }

    public void setRightOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        this.itemLongClickListenrtRight = listener;

    }

    public void setLeftOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListenrtLeft = listener;

    }

    public void setRightOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListenrtRight = listener;

    }

    /**
     * Looks the list up by id on every call; it is the same view held in lv_main.
     */
    public ListView getLisView() {
        return (ListView) findViewById(R.id.lv_main);
    }

    /**
     * A missing adapter or listener for the chosen side is only logged, and the list keeps the one
     * set before, so a tab with no long-click listener still uses the other tab's.
     */
    public void loadData(AdapterMode mode) {
        switch (mode) {
            case RIGHT: {
                // The tabs are recolored here as well, so calling loadData from code highlights
                // the matching button just as a tap does.
                setRightTabBG();
                if (adapter_right != null)
                    lv_main.setAdapter(adapter_right);
                else
                    Log.e(tagName, "right adapter is null");
                if (itemClickListenrtRight != null)
                    lv_main.setOnItemClickListener(itemClickListenrtRight);
                else
                    Log.e(tagName, "right itemClickListenrtLeft is null");

                if (itemLongClickListenrtRight != null)
                    lv_main.setOnItemLongClickListener(itemLongClickListenrtRight);
                else
                    Log.e(tagName, "right long itemClickListenrtLeft is null");
                break;
            }
            case LEFT: {
                setLeftTabBG();
                if (adapter_left != null) {
                    lv_main.setAdapter(adapter_left);
                } else
                    Log.e(tagName, "left adapter is null");

                if (itemClickListenrtLeft != null)
                    lv_main.setOnItemClickListener(itemClickListenrtLeft);
                else
                    Log.e(tagName, "left itemClickListenrtLeft is null");

                if (itemLongClickListenrtLeft != null)
                    lv_main.setOnItemLongClickListener(itemLongClickListenrtLeft);
                else
                    Log.e(tagName, "left long itemClickListenrtLeft is null");
                break;
            }
        }


    }

    /**
     * Always returns to the left tab, whichever tab was showing.
     */
    public void reload() {
        loadData(AdapterMode.LEFT);
    }


    private void setLeftTabBG() {

        btn_left.setBackgroundColor(Color.parseColor("#FFFFFF"));
        btn_right.setBackgroundColor(Color.parseColor("#9B9B9B"));

        btn_left.setTextColor(Color.parseColor("#FF0000"));
        btn_right.setTextColor(Color.parseColor("#EEEEEE"));
    }

    private void setRightTabBG() {

        btn_left.setBackgroundColor(Color.parseColor("#9B9B9B"));
        btn_right.setBackgroundColor(Color.parseColor("#FFFFFF"));

        btn_left.setTextColor(Color.parseColor("#EEEEEE"));
        btn_right.setTextColor(Color.parseColor("#FF0000"));
    }
    

    /**
     * Stores the count as text under one key in the "HCTabView" preferences file, so it outlives
     * this view and is shared by every instance in the app.
     */
    public void setTogatherMsgCount(String cnt) {
        setSharePre("TogatherMsgCount", cnt);
    }

    public String getTogatherMsgCount() {
        return getSharePre("TogatherMsgCount");
    }

    void setSharePre(String name, String value) {
        // commit writes synchronously on the calling thread and returns only after the value is
        // saved.
        SharedPreferences settings = getContext().getSharedPreferences(preName, Context.MODE_PRIVATE);
        settings.edit()
                .putString(name, value)
                .commit();
    }

    String getSharePre(String name) {

        // Returns an empty string when the key was never stored.
        return getContext().getSharedPreferences(preName, Context.MODE_PRIVATE).getString(name, "");

    }





    /**
     * Chooses which side's adapter and listeners loadData installs.
     */
    public enum AdapterMode {
        RIGHT,LEFT;
    }


    }
