/*
 * Holds the SQL that DBHelper.checkVersion runs on a version-0 database.
 */
package com.zalvobex.innobiker.db;

public class SQLVersionCommand {

	static final String sql_v2 = "ALTER TABLE 'journey.photo' ADD COLUMN 'photo.memo' TEXT DEFAULT ''";

}
