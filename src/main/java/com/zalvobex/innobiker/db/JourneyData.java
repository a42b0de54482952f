/*
 * Loads every row of the journey table through the shared DBHelper into the inherited DBData rows.
 */
package com.zalvobex.innobiker.db;

import android.content.Context;

public class JourneyData extends DBData {
	DBHelper mHelper;

	public JourneyData(Context context) {
		mHelper = DBHelper.getInstance(context);
	}

	public void getAll() {
		final String sql = "select * from journey";

		setData(mHelper.getAll(sql));
	}

}
