package com.galrevan.android.framework;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The framework's settings, read once from framework.properties, which ships with the code.
 */
public class Configure {
	private static Configure instance = null;
	private final Properties settings = new Properties();

	private Configure() {
		// Read once, on the first call to instance(); later calls share these settings.
		InputStream in = Configure.class.getResourceAsStream("/framework.properties");
		try {
			settings.load(in);
			in.close();
		} catch (IOException e) {
			// The file ships with the code, so failing to read it ends in an unchecked exception
			// rather than running without settings.
			throw new IllegalStateException("framework.properties cannot be read", e);
		}
	}

	public static Configure instance() {
		if (instance == null) {
			instance = new Configure();
		}
		return instance;
	}

	/**
	 * Returns null for a key that is not set.
	 */
	public String getString(String key) {
		return settings.getProperty(key);
	}
}
