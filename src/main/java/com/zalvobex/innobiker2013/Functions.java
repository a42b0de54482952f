package com.zalvobex.innobiker2013;

import android.content.Context;

/**
 * The app's own helpers: calories of a ride, durations as text, the user's language.
 */
public class Functions {
	/**
	 * Energy of cycling at a moderate pace, in kcal per kilogram of body weight and hour.
	 */
	private static final double CyclingMET = 8.0;

	/**
	 * The kcal burnt in the given seconds of riding, from the weight set in the settings (in kg, or
	 * in lb converted to kg); 0 while no weight is set.
	 */
	public static double getCaroli(long seconds, Context context) {
		double weight = Constants.getMyWeight(context);
		String unit = Constants.getMyWeightUnit(context);
		// Matched by substring, so any unit label containing either text counts as pounds.
		if (unit.contains("lb") || unit.contains("磅")) {
			weight = Constants.lb2kg(weight);
		}
		// For example, 70 kg ridden for 1800 s gives 8 × 70 × 0.5 = 280 kcal.
		return CyclingMET * weight * seconds / 3600.0;
	}

	/**
	 * Seconds as "hh:mm:ss", for example 3725 as "01:02:05".
	 */
	public static String Sec2Str(int seconds) {
		// Hours are not capped: 360000 becomes "100:00:00".
		return String.format("%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
	}

	/**
	 * The language code of the app's locale, such as "zh" or "en".
	 */
	public static String getUserLocale(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage();
	}
}
