package com.galrevan.android.framework.ui;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FMTool {
	
	public static FMSize getDisplayScreenSize(Context context)
	{
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return FMSize.instance(metrics.widthPixels, metrics.heightPixels);
	}
	
	/**
	 * The ratio is screen over design. For example, a 1080px screen with a 720px design gives 1.5.
	 * A non-positive design dimension gives a scale of 1.0 on that axis.
	 */
	public static FMScale getScaleRate(Context context, FMSize designSize)
	{
		FMSize size = getDisplayScreenSize(context);
		return FMScale.instance(designSize.width > 0 ? (float)size.width / (float)designSize.width : 1.0f, 
								designSize.height > 0 ? (float)size.height / (float)designSize.height : 1.0f);
	}
	
	public static int px2dp(Context context, int px)
	{
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Divides by density and rounds up. For example, 10 at density 2.0 gives 5.
		return (int)Math.ceil((double)px / metrics.density);
	}
	
	public static int dp2px(Context context, int dp)
	{
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
	}
	
	/**
	 * Climbs the ancestors while a width above EXACTLY shows a spec-encoded value. Returns the
	 * first ordinary width found. The parent must be a ViewGroup.
	 */
	public static int findParentViewWidth(View view)
	{
		ViewGroup vg = (ViewGroup)view.getParent();
		if (vg != null && vg.getWidth() > View.MeasureSpec.EXACTLY)
		{
			return findParentViewWidth(vg);
		}
		// a view without a parent gives its own width
		return vg == null ? view.getWidth() : vg.getWidth();
	}
	
	public static int findParentViewHeight(View view)
	{
		ViewGroup vg = (ViewGroup)view.getParent();
		if (vg != null && vg.getHeight() > View.MeasureSpec.EXACTLY)
		{
			return findParentViewHeight(vg);
		}
		return vg == null ? view.getHeight() : vg.getHeight();
	}
	
    /**
     * The pattern accepts a number, an optional fraction, then a unit of letters, with surrounding
     * spaces allowed. Units are lowercased before lookup, so "DP" also matches.
     */
    private static final Pattern DimensionPattern = Pattern.compile("^\\s*(\\d+(\\.\\d+)*)\\s*([a-zA-Z]+)\\s*$"); 

    private static final Map<String, Integer> DimensionConstantLookup;
    
    static {
        final Map<String, Integer> lookup = new HashMap<String, Integer>() {
			private static final long serialVersionUID = 1L;
    	};
        lookup.put("px", TypedValue.COMPLEX_UNIT_PX);
        lookup.put("dip", TypedValue.COMPLEX_UNIT_DIP);
        lookup.put("dp", TypedValue.COMPLEX_UNIT_DIP);
        lookup.put("sp", TypedValue.COMPLEX_UNIT_SP);
        lookup.put("pt", TypedValue.COMPLEX_UNIT_PT);
        lookup.put("in", TypedValue.COMPLEX_UNIT_IN);
        lookup.put("mm", TypedValue.COMPLEX_UNIT_MM);

        DimensionConstantLookup = Collections.unmodifiableMap(lookup);
    }

    /**
     * Converts a dimension given as a String in the forms NN[unit] or N.N[unit], where unit is
     * one of: px, dp/dip, sp, pt, in or mm (See {@link TypedValue}), to pixels. If the value is
     * zero, 0 is returned. If the value is greater than zero, it will return at least 1.
     * If it is less than zero, it will return at most -1.
     * @param value the dimension as a String in a valid format
     * @return The number of pixels that the dimension is equivalent to
     */
    public static int stringToPixel(String value, DisplayMetrics dm){
        FMDimension dim = stringToDimension(value);
        final float floatPixels = TypedValue.applyDimension(dim.unit, dim.value, dm);

        // Round to the nearest pixel
        int pixels = (int)(floatPixels + 0.5f);
        if (pixels == 0) {
            // Need to check if it is really zero or if it is >0 or <0 but did not round
            // properly
            if (dim.value == 0) {
                pixels = 0;
            } else if (dim.value > 0) {
                pixels = 1;
            } else {
                pixels = -1;
            }
        }

        return pixels;
    }
    
    /**
     * Parses a dimension as a String in the forms NN[unit] or N.N[unit], where unit is
     * one of: px, dp/dip, sp, pt, in or mm (See {@link TypedValue}).
     * @param dimension the dimension to convert
     * @return the matching dimension object
     * @throws NumberFormatException if the format or the unit is not recognized
     */
    private static FMDimension stringToDimension(String dimension) {
        Matcher m = DimensionPattern.matcher(dimension);
        if (m.matches()) {
            final float value = Float.valueOf(m.group(1));
            final Integer unitConstant = DimensionConstantLookup.get(m.group(3).toLowerCase());
            if (unitConstant != null) {
                return new FMDimension(value, unitConstant);
            }
        }
        throw new NumberFormatException();
    }
}
