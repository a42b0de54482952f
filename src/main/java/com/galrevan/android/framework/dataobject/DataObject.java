package com.galrevan.android.framework.dataobject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named values, such as one row of a table keyed by column name. A NEW object is inserted as a
 * new row; an OLD one updates the row of its key.
 */
public class DataObject {
	public static final int NEW = 0;
	public static final int OLD = 1;

	/**
	 * Insertion order is kept, so rows keep the column order and inserts follow the order of
	 * setVariable.
	 */
	private final Map<String, Object> variables = new LinkedHashMap<String, Object>();
	/**
	 * Starts as NEW; only setStatus changes it.
	 */
	private int status = NEW;

	public void setVariable(String name, Object value) {
		variables.put(name, value);
	}

	/**
	 * Returns null when the name is not set.
	 */
	public Object getVariable(String name) {
		return variables.get(name);
	}

	public void removeVariable(String name) {
		variables.remove(name);
	}

	public Map<String, Object> getVariables() {
		// The live map: changes made through it change the object.
		return variables;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}
}
