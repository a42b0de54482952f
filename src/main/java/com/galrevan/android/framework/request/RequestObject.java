/*
 * Holds what one request sends: its URL, method and name-value parameters. RequestHandler reads
 * these fields to build its call.
 */
package com.galrevan.android.framework.request;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What one request sends: its URL, method and parameters.
 */
public class RequestObject {
	public enum METHOD {
		GET, POST
	}

	private String url = null;
	/**
	 * Requests are GET until setMethod says otherwise.
	 */
	private METHOD method = METHOD.GET;
	/**
	 * Parameters keep the order they were added in; adding a name again replaces its value in
	 * place.
	 */
	private final Map<String, String> parameters = new LinkedHashMap<String, String>();

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public void setMethod(METHOD method) {
		this.method = method;
	}

	public METHOD getMethod() {
		return method;
	}

	public void addParameter(String name, String value) {
		parameters.put(name, value);
	}

	public Map<String, String> getParameters() {
		return parameters;
	}
}
