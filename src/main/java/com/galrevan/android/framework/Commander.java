package com.galrevan.android.framework;

import com.galrevan.android.framework.database.DatabaseHandler;
import com.galrevan.android.framework.request.RequestHandler;

/**
 * Gives the framework's handlers by name, made on demand: "fm.request" is a new RequestHandler
 * for one request, "fm.db.<database>.<table>" a DatabaseHandler on that table of
 * <external storage>/<database>.sqlite.
 */
public class Commander {
	/**
	 * Made on the first call to instance() and shared after it.
	 */
	private static Commander instance = null;

	public static Commander instance() {
		if (instance == null) {
			instance = new Commander();
		}
		return instance;
	}

	/**
	 * Returns null for a name that names no handler.
	 */
	public Object handlerWithName(String name) {
		// Every call makes a new handler, so two requests never share a reply buffer.
		if (name.equals("fm.request")) {
			return new RequestHandler();
		}
		if (name.startsWith("fm.db.")) {
			String databaseAndTable = name.substring("fm.db.".length());
			int dot = databaseAndTable.indexOf('.');
			// The database name must not be empty; the table is everything after the first dot, so
			// "fm.db.app.journey.date" gives database "app" and table "journey.date".
			if (dot > 0) {
				return new DatabaseHandler(databaseAndTable.substring(0, dot), databaseAndTable.substring(dot + 1));
			}
		}
		return null;
	}
}
