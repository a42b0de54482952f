/*
 * Maps one table of a SQLite file on external storage to and from DataObjects. Each public call
 * builds its SQL from quoted names and '?' marks, opens the file, runs the SQL and closes the file
 * again, so no connection lives between calls. Criteria objects add the WHERE text and its string
 * arguments in the order of their marks. The bind helper adds the row values in the same order.
 * Inserts and key lookups first ask the table for its key column, so each of those calls opens the
 * file twice.
 */
package com.galrevan.android.framework.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Environment;
import android.util.Log;

import com.galrevan.android.framework.dataobject.DataObject;
import com.galrevan.android.framework.utility.FMLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes the rows of one table of <external storage>/<database>.sqlite as DataObjects
 * keyed by column name. Values come back by their stored type: INTEGER as Integer (Long when too
 * large), REAL as Float, TEXT as String. Names are quoted, so dotted names work; values are bound
 * as parameters.
 */
public class DatabaseHandler {
	private final String database;
	private final String table;

	public DatabaseHandler(String database, String table) {
		this.database = database;
		this.table = table;
	}

	/**
	 * Doubles any inner double quote and wraps the name in double quotes, so journey.date becomes
	 * "journey.date", one identifier and not table plus column.
	 */
	static String quote(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	private SQLiteDatabase open() {
		// For database "bike" the file is <external storage>/bike.sqlite; openOrCreateDatabase
		// makes an empty file when none exists.
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + database + ".sqlite";
		return SQLiteDatabase.openOrCreateDatabase(path, null);
	}

	/**
	 * The rows that meet the criteria, in its order; all rows for null. Never null.
	 */
	public List<DataObject> getDataByCriteria(Criteria criteria) {
		List<DataObject> result = new ArrayList<DataObject>();
		List<String> args = new ArrayList<String>();
		// WHERE has to come before ORDER BY; args is filled by criteria.where in the same order as
		// its '?' marks.
		StringBuilder sql = new StringBuilder("SELECT * FROM ").append(quote(table));
		if (criteria != null) {
			String where = criteria.where(args);
			if (where != null) {
				sql.append(" WHERE ").append(where);
			}
			if (criteria.orderBy() != null) {
				sql.append(" ORDER BY ").append(criteria.orderBy());
			}
		}
		SQLiteDatabase db = open();
		try {
			Cursor cursor = db.rawQuery(sql.toString(), args.toArray(new String[args.size()]));
			while (cursor.moveToNext()) {
				DataObject object = new DataObject();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					// Keys are the column names as the cursor reports them, so two result columns
					// with the same name leave only the later value in the object.
					object.setVariable(cursor.getColumnName(i), value(cursor, i));
				}
				result.add(object);
			}
			cursor.close();
		} catch (RuntimeException e) {
			FMLog.write("select from " + table + " failed: " + e, Log.ERROR);
		} finally {
			db.close();
		}
		return result;
	}

	private static Object value(Cursor cursor, int i) {
		switch (cursor.getType(i)) {
		case Cursor.FIELD_TYPE_INTEGER:
			long l = cursor.getLong(i);
			// The value stays an Integer when it fits in 32 bits: 5 gives Integer 5, 3000000000
			// gives Long 3000000000.
			return l == (int) l ? (Object) Integer.valueOf((int) l) : (Object) Long.valueOf(l);
		case Cursor.FIELD_TYPE_FLOAT:
			// REAL columns are read as float, so values are narrowed to float precision.
			return cursor.getFloat(i);
		case Cursor.FIELD_TYPE_NULL:
			return null;
		default:
			return cursor.getString(i);
		}
	}

	/**
	 * The row whose key is the given one, or null.
	 */
	public DataObject getDataByPrivateKey(int key) {
		// The key column is looked up first, then the row is matched by it; no match gives an
		// empty list and so null.
		List<DataObject> rows = getDataByCriteria(new Criteria(privateKey(), key));
		return rows.isEmpty() ? null : rows.get(0);
	}

	private String privateKey() {
		SQLiteDatabase db = open();
		try {
			Cursor cursor = db.rawQuery("PRAGMA table_info(" + quote(table) + ")", null);
			String key = null;
			while (key == null && cursor.moveToNext()) {
				if (cursor.getInt(cursor.getColumnIndex("pk")) > 0) {
					key = cursor.getString(cursor.getColumnIndex("name"));
				}
			}
			cursor.close();
			return key != null ? key : "rowid";
		} finally {
			db.close();
		}
	}

	/**
	 * Inserts a NEW object and writes its new key into it; an OLD object updates the row of its
	 * key instead.
	 */
	public boolean insertByDataObject(DataObject object) {
		String key = privateKey();
		if (object.getStatus() == DataObject.OLD) {
			// A copy is taken so that removing the key only affects the SET list, not the caller's
			// object. The key value itself goes into the WHERE clause.
			HashMap<String, Object> values = new HashMap<String, Object>(object.getVariables());
			values.remove(key);
			return updateByHashMap(values, new Criteria(key, object.getVariable(key)));
		}
		// Column names and bound values both come from this one map, so keySet and values are read
		// in the same order and each '?' meets its own column.
		Map<String, Object> values = object.getVariables();
		StringBuilder columns = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		for (String column : values.keySet()) {
			columns.append(columns.length() == 0 ? "" : ", ").append(quote(column));
			marks.append(marks.length() == 0 ? "?" : ", ?");
		}
		// With no values at all the row gets only its column defaults, since an empty column list
		// is not valid SQL.
		String sql = "INSERT INTO " + quote(table) + (values.isEmpty() ? " DEFAULT VALUES"
				: " (" + columns + ") VALUES (" + marks + ")");
		SQLiteDatabase db = open();
		try {
			SQLiteStatement statement = db.compileStatement(sql);
			bind(statement, 1, values.values());
			// executeInsert gives the new rowid, or -1 when the row was not inserted.
			long id = statement.executeInsert();
			statement.close();
			if (id == -1) {
				return false;
			}
			// The new key is written into the object as an int, the same way value() reads small
			// INTEGERs back.
			object.setVariable(key, (int) id);
			return true;
		} catch (RuntimeException e) {
			FMLog.write("insert into " + table + " failed: " + e, Log.ERROR);
			return false;
		} finally {
			db.close();
		}
	}

	/**
	 * Sets the given columns of the rows that meet the criteria.
	 */
	public boolean updateByHashMap(HashMap<String, Object> values, Criteria criteria) {
		// An empty map returns true without opening the file, since a SET with no columns is not
		// valid SQL.
		if (values.isEmpty()) {
			return true;
		}
		StringBuilder sql = new StringBuilder("UPDATE ").append(quote(table)).append(" SET ");
		int n = 0;
		for (String column : values.keySet()) {
			// The SET marks come before the WHERE marks, which is why execute binds the values
			// first and the criteria's args after them.
			sql.append(n++ == 0 ? "" : ", ").append(quote(column)).append(" = ?");
		}
		List<String> args = new ArrayList<String>();
		String where = criteria.where(args);
		if (where != null) {
			sql.append(" WHERE ").append(where);
		}
		return execute(sql.toString(), values.values(), args);
	}

	public boolean deleteByCriteria(Criteria criteria) {
		List<String> args = new ArrayList<String>();
		String where = criteria.where(args);
		// An empty CriteriaCompo gives no WHERE clause, and then every row of the table is
		// deleted.
		return execute("DELETE FROM " + quote(table) + (where != null ? " WHERE " + where : ""), new ArrayList<Object>(), args);
	}

	/**
	 * Returns true once the statement runs, even when no row matched.
	 */
	private boolean execute(String sql, Iterable<Object> values, List<String> args) {
		SQLiteDatabase db = open();
		try {
			SQLiteStatement statement = db.compileStatement(sql);
			int index = bind(statement, 1, values);
			// Criteria arguments are already strings, so they are bound as text, starting at the
			// index just past the last value.
			bind(statement, index, new ArrayList<Object>(args));
			statement.executeUpdateDelete();
			statement.close();
			return true;
		} catch (RuntimeException e) {
			FMLog.write(sql + " failed: " + e, Log.ERROR);
			return false;
		} finally {
			db.close();
		}
	}

	/**
	 * Float and Double are bound as double, any other Number as long, and anything else by its
	 * toString, so a Boolean becomes the text "true". The result is the next free index: two
	 * values bound from index 1 give back 3.
	 */
	private static int bind(SQLiteStatement statement, int index, Iterable<Object> values) {
		for (Object value : values) {
			if (value == null) {
				statement.bindNull(index);
			} else if (value instanceof Float || value instanceof Double) {
				statement.bindDouble(index, ((Number) value).doubleValue());
			} else if (value instanceof Number) {
				statement.bindLong(index, ((Number) value).longValue());
			} else {
				statement.bindString(index, value.toString());
			}
			index++;
		}
		return index;
	}
}
