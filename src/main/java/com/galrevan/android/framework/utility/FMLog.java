/*
 * Writes to the Android log with a tag naming the calling class, method and line, filtering
 * messages by two levels read from Configure: "log.default.level" for calls that give no level,
 * and "log.write.level" as the lowest level that is written.
 */
package com.galrevan.android.framework.utility;

import android.util.Log;

import com.galrevan.android.framework.Configure;

public class FMLog {

	private static final int DefaultLogLevel = Log.DEBUG;

	/**
	 * Maps a level name to its android.util.Log constant; any other string yields DEBUG.
	 */
	private static int strignToLevel(String levelString) {
		int logLevel = DefaultLogLevel;
		if (levelString.equals("VERBOSE")) {
			logLevel = Log.VERBOSE;
		} else if (levelString.equals("DEBUG")) {
			logLevel = Log.DEBUG;
		} else if (levelString.equals("INFO")) {
			logLevel = Log.INFO;
		} else if (levelString.equals("WARN")) {
			logLevel = Log.WARN;
		} else if (levelString.equals("ERROR")) {
			logLevel = Log.ERROR;
		}
		
		return logLevel;
	}
	
	/**
	 * Swaps the arguments to reach the private overload; a lone int passed to write(String,
	 * Object...) also lands here, since this overload is more specific.
	 */
	public static void write(String format, int logLevel) {
		write(logLevel, format);
	}
    public static void write(String format, Object... args) {
    	write(0, format, args);
    }

    public static void write(String format) {
    	write(0, format);
    }

    private static void write(int logLevel, String format, Object... args) {
    
	    format = (args != null && args.length > 0) ? String.format(format, args) : format;
	    
	    // index 4 is the caller of the public write overload
	    StackTraceElement[] trace = Thread.currentThread().getStackTrace();
	    String tag = "FMLog :: write :: -1 line";
	    if (trace.length > 2)
	    {
	    	String className = trace[4].getClassName();
	    	// Drops the package part, e.g. "a.b.Foo" becomes "Foo".
	    	className = className.substring(className.lastIndexOf(".") > 0 ? className.lastIndexOf(".") + 1 : 0, className.length());
		    
	    	tag = String.format("%s :: %s :: %s line", 
	    			className,
	    			trace[4].getMethodName(),
	    			trace[4].getLineNumber());
	    }
		    
	    // A level of 0 means "not given" and falls back to the configured default; unknown level
	    // names map to DEBUG.
	    logLevel = (logLevel == 0) ? strignToLevel(Configure.instance().getString("log.default.level")) : logLevel;
	    // E.g. with a default level of "INFO" and a write level of "WARN", a call without a level
	    // gives INFO (4), which is below WARN (5), so nothing is written.
	    if (logLevel >= strignToLevel(Configure.instance().getString("log.write.level")))
	    {
		    switch (logLevel) {
				case Log.VERBOSE:
					Log.v(tag, format);
					break;
				case Log.DEBUG:
				    Log.d(tag, format);
					break;
				case Log.INFO:
				    Log.i(tag, format);
					break;
				case Log.WARN:
				    Log.w(tag, format);
					break;
				case Log.ERROR:
				    Log.e(tag, format);
					break;
			    default:
				    Log.d(tag, format);
					break;
			}
	    }
    }
}
