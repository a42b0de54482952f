package com.galrevan.android.framework.database;

import java.util.ArrayList;
import java.util.List;

/**
 * Conditions that all hold, and an order. orderBy goes into the SQL as written, for example
 * "`journey.date` DESC".
 */
public class CriteriaCompo extends Criteria {
	/**
	 * Set directly; null leaves the rows unordered.
	 */
	public String orderBy = null;
	private final List<Criteria> criterias = new ArrayList<Criteria>();

	public CriteriaCompo add(Criteria criteria) {
		criterias.add(criteria);
		return this;
	}

	@Override
	String where(List<String> args) {
		// Null rather than an empty string, so callers leave out WHERE and the statement applies
		// to every row.
		if (criterias.isEmpty()) {
			return null;
		}
		StringBuilder sql = new StringBuilder();
		for (Criteria criteria : criterias) {
			// Each condition is wrapped in parentheses so nested compos keep their grouping;
			// arguments are added in the order of the marks.
			sql.append(sql.length() == 0 ? "" : " AND ").append('(').append(criteria.where(args)).append(')');
		}
		return sql.toString();
	}

	@Override
	String orderBy() {
		return orderBy;
	}
}
