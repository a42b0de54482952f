/*
 * Loads the journey.photo table, either whole or through a caller-supplied query, into the
 * inherited DBData rows via DBHelper.
 */
package com.zalvobex.innobiker.db;

import android.content.Context;

public class JourneyPhoto extends DBData {
	DBHelper mHelper;

	public JourneyPhoto(Context context) {
		mHelper = DBHelper.getInstance(context);
	}

	public void getAll() {
		final String sql = "select * from 'journey.photo'";

		setData(mHelper.getAll(sql));
	}

	public void getRow(String sql) {
		setData(mHelper.getAll(sql));
	}

}
