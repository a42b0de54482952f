/*
 * Lets the user pick a height or a weight with three scroll wheels (whole part, fractional part,
 * units) and saves the choice to the "settings" preferences. viewDidAppear reads the "cate"
 * variable to set the titles and to choose between showHeight and showWeight. Each of those reads
 * the stored value, splits it into num and point, sets the wheel positions and attaches its own
 * set of listeners. The listeners update the shared fields num, point and units and rebuild
 * resultNum. The Done button writes resultNum and units back under keys chosen by "cate".
 */
package com.zalvobex.innobiker2013.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrevan.android.framework.ui.FMButton;
import com.zalvobex.innobiker2013.FBRepostFragment;
import com.zalvobex.innobiker2013.Functions;
import com.zalvobex.innobiker2013.R;

import java.math.BigDecimal;
import java.util.Locale;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class SettingsHWFragment extends FBRepostFragment {

    private WheelView unitsWheel;
    private WheelView pointWheel;
    private WheelView numWheel;
    private TextView txtUnit;
    private TextView txtWeight;

    /**
     * Any wheel sets this to 1 when it starts scrolling, and back to 0 when it finishes. The
     * finish handlers reset it before testing it, so their recompute branch runs on every finish.
     */
    int onScrollFlag = 0;
    /**
     * num holds the whole part and point the fractional part of the value being edited. The wheel
     * listeners share both, and the total methods add them to build resultNum.
     */
    float num = 0;
    float point = 0;

    /**
     * units and resultNum are what the Done button saves. They start as the stored preference
     * values and are replaced as the wheels settle.
     */
    private String units;
    private String resultNum;

    /**
     * Filled in viewDidAppear from string resources, lb at index 0 and kg at index 1. These
     * positions match the unit wheel indexes used by showWeight and weightUnitsWheelListener.
     */
    private String[] unitsWeightValues = new String[2];

    /**
     * showHeight selects index 0 only when the stored "height_units" equals "ft. in." exactly.
     */
    final String[] unitsHeightValues = new String[] {
            "ft. in.",
            "meters"
    };

    /**
     * Weight point wheel: index n stands for n tenths, so the index equals point * 10.
     */
    final String[] pointWeightValues = new String[] {
            ".0", ".1", ".2", ".3", ".4", ".5", ".6", ".7", ".8", ".9"
    };

    /**
     * Height whole-part wheel: item i stands for i + 1, so the values range from 1 to 9 and the
     * index is num - 1.
     */
    final String[] numHeightValues = new String[] {
            "1.",
            "2.",
            "3.",
            "4.",
            "5.",
            "6.",
            "7.",
            "8.",
            "9."
    };

    @Override
    protected void viewDidAppear(ViewGroup view) {
        super.viewDidAppear(view);

        //-- 修正fragment首界面的底层背景
        fragmentBar.setBackgroundResource(R.drawable.fragmentbar);
        unitsWeightValues[0] = getResources().getString(R.string.settings_unit_lb);
        unitsWeightValues[1] = getResources().getString(R.string.settings_unit_kg);

        //setup breadcrumb in fragment bar
        FMButton leftButton = new FMButton(getActivity());
        // Back pops the fragment without saving anything.
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                getFragmentActivity().popFragment();
            }
        });
        leftButton.setBackgroundResource(R.drawable.a0202_btnback);
        fragmentBar.setLeftButton(leftButton);

        //-- setup Done button
        FMButton rightButton = new FMButton(getActivity());
        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Done handler. Only an exact "Height" writes the height keys; any other cate
                // writes the weight keys. Each putString uses its own editor and its own commit.
                SharedPreferences settings = SettingsHWFragment.this.getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
                if (((String) getVariable("cate")).equals("Height")) {
                    settings.edit().putString("height", resultNum).commit();
                    settings.edit().putString("height_units", units).commit();
                } else {
                    settings.edit().putString("weight", resultNum).commit();
                    settings.edit().putString("weight_units", units).commit();
                }

                getFragmentActivity().popFragment();
            }
        });
        rightButton.setBackgroundResource(R.drawable.done);
        fragmentBar.setRightButton(rightButton);

        //从这里，判断点击cell 传进来的值
        String cate = (String) getVariable("cate");
        if (cate.equals("Weight")) {
            fragmentBar.setTitle(getActivity().getResources().getString(R.string.settings_we_title));
        } else {
            fragmentBar.setTitle("Height");
        }

        //-- get fragment view component
        unitsWheel = (WheelView) view.findViewById(R.id.unit);
        pointWheel = (WheelView) view.findViewById(R.id.point);
        numWheel = (WheelView) view.findViewById(R.id.num);

        //Height/Weight
        TextView txtTitle = (TextView) view.findViewById(R.id.weight_txt_title);
        // Only a Chinese locale viewing Weight gets the localized title; in every other case the
        // raw cate string is shown.
        if (Functions.getUserLocale(getActivity()).equals("zh") && cate.equals("Weight")) {
            txtTitle.setText(getString(R.string.settings_we_title));
        } else {
            txtTitle.setText(cate);
        }

        txtUnit = (TextView) view.findViewById(R.id.weight_txt_unit);
        txtWeight = (TextView) view.findViewById(R.id.txt_weight);

        if (cate.equals("Height")) {
            showHeight();
        } else {
            showWeight();
        }

    }

    /**
     * Reads the stored height and unit, sets the wheel positions from them, then attaches the
     * height listeners.
     */
    private void showHeight() {
        //.show Height view
        SharedPreferences settings = SettingsHWFragment.this.getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);

        String value = settings.getString("height", "");
        resultNum = value;
        //-- display value
        float fheight = Float.parseFloat(value);
        num = (int) fheight;
        // The split goes through decimal strings to avoid binary residue. For example, 1.75 gives
        // num 1.0, and "1.75" minus "1.0" gives point 0.75.
        BigDecimal b1 = new BigDecimal(String.valueOf(fheight));
        BigDecimal b2 = new BigDecimal(String.valueOf(num));
        point = b1.subtract(b2).floatValue();
        txtWeight.setText(value);
        //-- setup adapter
        ArrayWheelAdapter<String> unitsAdapter = new ArrayWheelAdapter<String>(getActivity(), unitsHeightValues);
        unitsAdapter.setItemResource(R.layout.cell_weight_units);
        unitsAdapter.setItemTextResource(R.id.text);
        unitsAdapter.setEmptyItemResource(R.layout.cell_weight_units);
        unitsWheel.setViewAdapter(unitsAdapter);
        //-- display value
        value = settings.getString("height_units", "");
        units = value;
        txtUnit.setText(value);
        // Any stored unit other than "ft. in." selects index 1.
        if (value.equals("ft. in.")) {
            unitsWheel.setCurrentItem(0);
        } else {
            unitsWheel.setCurrentItem(1);
        }

        //-- setup point
        NumericWheelAdapter pointAdapter = new NumericWheelAdapter(getActivity(), 0, 99, "%02d");
        pointAdapter.setItemResource(R.layout.cell_weight_units);
        pointAdapter.setItemTextResource(R.id.text);

        pointWheel.setViewAdapter(pointAdapter);
        //-- display value
        BigDecimal a1 = new BigDecimal(String.valueOf(point));
        BigDecimal a2 = new BigDecimal("100");
        // intValue truncates, so 0.75 * 100 = 75.00 becomes index 75.
        int a = a1.multiply(a2).intValue();
        pointWheel.setCurrentItem(a);

        //-- setup unit
        ArrayWheelAdapter<String> numAdapter = new ArrayWheelAdapter<String>(getActivity(), numHeightValues);
        numAdapter.setItemResource(R.layout.cell_weight_units);
        numAdapter.setItemTextResource(R.id.text);
        numAdapter.setEmptyItemResource(R.layout.cell_weight_units);
        numWheel.setViewAdapter(numAdapter);
        //-- display value
        numWheel.setCurrentItem((int) num - 1);

        //-- add all the listener
        numWheel.addScrollingListener(heightNumWheelListener);
        pointWheel.addScrollingListener(heightPointWheelListener);
        unitsWheel.addScrollingListener(heightUnitsWheelListener);
    }

    /**
     * Reads the stored weight and positions the wheels on it. No weight stored yet counts as 0; a
     * non-numeric "weight" makes parseFloat throw.
     */
    private void showWeight() {
        System.out.println("caca in showWeight");
        //-- show weight view
        SharedPreferences settings = SettingsHWFragment.this.getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
        String value = settings.getString("weight", "0");

        resultNum = value;
        txtWeight.setText(value);

        //-- display value
        float fweight = Float.parseFloat(value);
        num = (int) fweight;
        BigDecimal b1 = new BigDecimal(String.valueOf(fweight));
        BigDecimal b2 = new BigDecimal(String.valueOf(num));
        point = b1.subtract(b2).floatValue();

        //-- setup adapter
        ArrayWheelAdapter<String> unitsAdapter = new ArrayWheelAdapter<String>(getActivity(), unitsWeightValues);
        unitsAdapter.setItemResource(R.layout.cell_weight_units);
        unitsAdapter.setItemTextResource(R.id.text);
        unitsAdapter.setEmptyItemResource(R.layout.cell_weight_units);
        unitsWheel.setViewAdapter(unitsAdapter);
        //-- display value
        value = settings.getString("weight_units", "");

        // Rewrites a stored unit label between its Chinese and non-Chinese forms so it matches the
        // current locale's R.string label. Only the first matching branch applies.
        if (value.indexOf("kg") != -1 && Functions.getUserLocale(getActivity()).equals("zh")) {
            value = value.replace("kg", getString(R.string.settings_unit_kg));
        } else if (value.indexOf("公斤") != -1 && !Functions.getUserLocale(getActivity()).equals("zh")) {
            value = value.replace("公斤", getString(R.string.settings_unit_kg));
        } else if (value.indexOf("lb") != -1 && Functions.getUserLocale(getActivity()).equals("zh")) {
            value = value.replace("lb", getString(R.string.settings_unit_lb));
        } else if (value.indexOf("磅") != -1 && !Functions.getUserLocale(getActivity()).equals("zh")) {
            value = value.replace("磅", getString(R.string.settings_unit_lb));
        }

        units = value;
        txtUnit.setText(value);
        // Index 0 is chosen only on an exact match with the lb label; kg or any other label
        // selects index 1.
        if (value.equals(getResources().getString(R.string.settings_unit_lb))) {
            unitsWheel.setCurrentItem(0);
        } else {
            unitsWheel.setCurrentItem(1);
        }

        //-- setup point
        ArrayWheelAdapter<String> pointsAdapter = new ArrayWheelAdapter<String>(getActivity(), pointWeightValues);
        pointsAdapter.setItemResource(R.layout.cell_weight_units);
        pointsAdapter.setItemTextResource(R.id.text);
        pointWheel.setViewAdapter(pointsAdapter);
        //-- display value
        BigDecimal a1 = new BigDecimal(String.valueOf(point));
        BigDecimal a2 = new BigDecimal("10");
        // For example, weight 72.5 gives point 0.5, times 10 is 5.0, which selects ".5".
        int a = a1.multiply(a2).intValue();

        pointWheel.setCurrentItem(a);

        //-- setup unit
        NumericWheelAdapter numAdapter = new NumericWheelAdapter(getActivity(), 1, 999);
        numAdapter.setItemResource(R.layout.cell_weight_units);
        numAdapter.setItemTextResource(R.id.text);
        numAdapter.setEmptyItemResource(R.layout.cell_weight_units);
        numWheel.setViewAdapter(numAdapter);
        //-- display value
        numWheel.setCurrentItem((int) num - 1);

        //-- add all the listener

        numWheel.addScrollingListener(weightNumWheelListener);
        pointWheel.addScrollingListener(weightPointWheelListener);
        unitsWheel.addScrollingListener(weightUnitsWheelListener);
    }

    OnWheelScrollListener heightNumWheelListener = new OnWheelScrollListener() {

        @Override
        public void onScrollingStarted(WheelView wheel) {
            onScrollFlag = 1;
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            onScrollFlag = 0;
            // Wheel index i stands for the value i + 1, so index 4 sets num to 5.
            num = wheel.getCurrentItem() + 1;

            if (onScrollFlag != 1) {
                getHeigthTotal();
            }
        }
    };

    /**
     * Adds num and point as decimal strings, then formats the sum with two decimals. Locale.US
     * keeps the decimal separator a dot, so 5.0 + 0.75 gives "5.75".
     */
    private void getHeigthTotal() {

        float a = new BigDecimal(String.valueOf(num)).add(new BigDecimal(String.valueOf(point))).floatValue();
        resultNum = String.format(Locale.US, "%.02f", a);
        txtWeight.setText(resultNum);
    }

    OnWheelScrollListener heightPointWheelListener = new OnWheelScrollListener() {

        @Override
        public void onScrollingStarted(WheelView wheel) {
            onScrollFlag = 1;
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            onScrollFlag = 0;
            int n = wheel.getCurrentItem();

            // Index n stands for n hundredths, so index 75 gives 0.75. getHeigthTotal then formats
            // the sum with two decimals.
            point = (float) (n * 0.01);

            Log.e("asdfas", String.valueOf(point));

            if (onScrollFlag != 1) {
                getHeigthTotal();
            }
        }
    };

    OnWheelScrollListener heightUnitsWheelListener = new OnWheelScrollListener() {

        @Override
        public void onScrollingStarted(WheelView wheel) {
            onScrollFlag = 1;
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            onScrollFlag = 0;

            // Units come straight from the array by wheel index. No total is recomputed because
            // the unit does not change the number.
            units = unitsHeightValues[wheel.getCurrentItem()];
            txtUnit.setText(units);
        }
    };

    OnWheelScrollListener weightNumWheelListener = new OnWheelScrollListener() {

        @Override
        public void onScrollingStarted(WheelView wheel) {
            onScrollFlag = 1;
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            onScrollFlag = 0;
            num = wheel.getCurrentItem() + 1;

            if (onScrollFlag != 1) {
                getWeightTotal();
            }
        }
    };

    /**
     * Same decimal-string sum as the height total, but printed with String.valueOf instead of a
     * fixed format. So 72 + 0.5 gives "72.5", and a whole weight gives "72.0".
     */
    private void getWeightTotal() {
        float a = new BigDecimal(String.valueOf(num)).add(new BigDecimal(String.valueOf(point))).floatValue();
        resultNum = String.valueOf(a);
        txtWeight.setText(resultNum);
    }

    OnWheelScrollListener weightPointWheelListener = new OnWheelScrollListener() {

        @Override
        public void onScrollingStarted(WheelView wheel) {
            onScrollFlag = 1;
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            onScrollFlag = 0;
            int n = wheel.getCurrentItem();

            // Index n stands for n tenths, so index 5 gives 0.5.
            point = (float) (n * 0.1);

            if (onScrollFlag != 1) {
                getWeightTotal();
            }
        }
    };

    OnWheelScrollListener weightUnitsWheelListener = new OnWheelScrollListener() {

        @Override
        public void onScrollingStarted(WheelView wheel) {
            onScrollFlag = 1;
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            onScrollFlag = 0;

            // Index 0 gives the lb label and index 1 the kg label, from unitsWeightValues.
            units = unitsWeightValues[wheel.getCurrentItem()];
            txtUnit.setText(units);
        }
    };

}
