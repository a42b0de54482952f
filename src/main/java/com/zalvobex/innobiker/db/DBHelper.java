/*
 * Keeps one process-wide SQLite database on external storage and runs the journey classes' SQL
 * through it. The first getInstance call stores its context, resolves the file path and opens the
 * file; later calls return the same instance and ignore their context. update, rawQuery and
 * execSQL reopen the handle if close has cleared it, and they catch any exception, reporting
 * failure as false or null. getAll turns a query's cursor into the list of column-to-string maps
 * that DBData holds.
 */
package com.zalvobex.innobiker.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.zalvobex.innobiker2013.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

public class DBHelper {
	private static final int DB_Version = 1;

	private static DBHelper mInstance = null;
	private Context mContext = null;
	/**
	 * Starts as a bare file name with a leading slash; getInstance prefixes the external storage
	 * folder, so a folder F gives F/innobike.sqlite.
	 */
	private static String DB_NAME = "/innobike.sqlite";
	private SQLiteDatabase sqlite = null;

	private DBHelper() {

	}

	public static DBHelper getInstance(Context context) {

		if (mInstance == null) {
			mInstance = new DBHelper();
			mInstance.mContext = context;
			final String folder = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			// Runs only inside the first-call branch, so the folder prefix is applied a single
			// time.
			DB_NAME = folder + DB_NAME;

			// A missing file is created here from the schema that ships with the app.
			if (!new File(DB_NAME).exists()) {
				Log.e("SQLite", "cannot find innobike db in DBhelper, creating it");
				mInstance.sqlite = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE,
						null);
				mInstance.createSchema();
			} else {
				mInstance.sqlite = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE,
						null);
			}
		}
		return mInstance;
	}

	private void createSchema() {
		Scanner scanner = new Scanner(mContext.getResources().openRawResource(R.raw.innobike_schema), "UTF-8");
		// Splitting at each semicolon lets every statement run through its own execSQL call; blank
		// pieces, such as the text after the last semicolon, are skipped.
		scanner.useDelimiter(";");
		while (scanner.hasNext()) {
			String sql = scanner.next().trim();
			if (sql.length() > 0) {
				sqlite.execSQL(sql);
			}
		}
		scanner.close();
	}

	/**
	 * A database still at version 0 gets the photo memo column added; the version is then set to
	 * DB_Version, 1, so that step does not run again.
	 */
	public void checkVersion() {
		int version = DBHelper.mInstance.sqlite.getVersion();

		switch (version) {
		case 0:
			execSQL(SQLVersionCommand.sql_v2);
			break;
		}

		DBHelper.mInstance.sqlite.setVersion(DB_Version);

	}

	/**
	 * Opens the database only when close has set the handle to null, and returns false only if
	 * opening throws.
	 */
	private boolean tryOpen() {
		boolean result = false;
		try {
			if (sqlite == null) {
				DBHelper.mInstance.sqlite = mContext.openOrCreateDatabase(
						DB_NAME, Context.MODE_PRIVATE, null);

			}
			result = true;
		} catch (Exception ex) {

		}

		return result;
	}

	public boolean close() {
		boolean result = false;
		try {
			// Nulling the handle lets tryOpen reopen it on the next update, rawQuery or execSQL.
			DBHelper.mInstance.sqlite.close();
			DBHelper.mInstance.sqlite = null;
			result = true;
		} catch (Exception ex) {

		}

		return result;
	}

	public boolean update(String table, ContentValues cv, String whereClause,
			String[] whereArgs) {
		boolean result = false;
		try {
			if (!tryOpen())
				throw new Exception("try open failed");
			DBHelper.mInstance.sqlite.update(table, cv, whereClause, whereArgs);
			result = true;
		} catch (Exception e) {

		}
		return result;
	}

	public Cursor rawQuery(String sql, String[] args) {
		Cursor result = null;
		try {
			if (!tryOpen())
				throw new Exception("try open failed");
			result = DBHelper.mInstance.sqlite.rawQuery(sql, args);
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * Stores each column of every row under its name as a string; when the query fails it returns
	 * an empty list, not null.
	 */
	public List<HashMap<String, String>> getAll(String sql) {
		Cursor c = this.rawQuery(sql, null);
		List<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
		if (c != null) {
			while (c.moveToNext()) {
				HashMap<String, String> data = new HashMap<String, String>();
				for (int i = 0; i < c.getColumnCount(); i++) {
					data.put(c.getColumnName(i), c.getString(i));
				}
				result.add(data);
			}
			c.close();
		} else {
			Log.e("DBHelper", "cannot find data in get all method");
		}
		return result;
	}

	public boolean execSQL(String SQL) {
		boolean result = false;
		try {
			if (!tryOpen())
				throw new Exception("try open failed");
			DBHelper.mInstance.sqlite.execSQL(SQL);
			result = true;
		} catch (Exception e) {

		}
		return result;
	}

}
