package com.galrevan.android.framework.database;

import java.util.List;

/**
 * One condition: a column equals a value.
 */
public class Criteria {
	private String column;
	private Object value;

	protected Criteria() {
	}

	public Criteria(String column, Object value) {
		this.column = column;
		this.value = value;
	}

	/**
	 * The condition as SQL with its value as a parameter, added to args.
	 */
	String where(List<String> args) {
		// Exactly one argument is added for the one "?" returned, so arguments and marks stay in
		// step.
		args.add(String.valueOf(value));
		return DatabaseHandler.quote(column) + " = ?";
	}

	/**
	 * The ORDER BY clause as written, or null.
	 */
	String orderBy() {
		// A single condition sets no order.
		return null;
	}
}
