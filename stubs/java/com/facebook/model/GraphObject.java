/*
 * Stand-in for the Facebook SDK's Graph object (sign-in service, not rebuilt): a JSON object.
 */
package com.facebook.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public interface GraphObject {
	Map<String, Object> asMap();

	JSONObject getInnerJSONObject();

	Object getProperty(String propertyName);

	/**
	 * GraphObject.Json is this stub's own wrapper; the Facebook SDK builds graph objects with
	 * GraphObject.Factory.
	 */
	class Json implements GraphUser {
		private final JSONObject json;

		public Json(JSONObject json) {
			this.json = json;
		}

		public Map<String, Object> asMap() {
			Map<String, Object> map = new HashMap<String, Object>();
			for (Iterator<String> keys = json.keys(); keys.hasNext();) {
				String key = keys.next();
				map.put(key, json.opt(key));
			}
			return map;
		}

		public JSONObject getInnerJSONObject() {
			return json;
		}

		public Object getProperty(String propertyName) {
			return json.opt(propertyName);
		}

		public String getId() {
			return json.optString("id", null);
		}

		public String getName() {
			return json.optString("name", null);
		}
	}
}
