/*
 * Loads every row of the journey.gps table, quoted because its name has a dot, into the inherited
 * rows.
 */
package com.zalvobex.innobiker.db;

import android.content.Context;

public class JourneyGPS extends DBData {

	DBHelper mHelper;

	public JourneyGPS(Context context) {
		mHelper = DBHelper.getInstance(context);
	}

	public void getAll() {
		final String sql = "select * from 'journey.gps'";

		setData(mHelper.getAll(sql));
	}

}
