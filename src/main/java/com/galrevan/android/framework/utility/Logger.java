/*
 * Writes messages to the Android log under one fixed tag, each prefixed with the calling class,
 * method and line and followed by a timestamp. Every public overload turns its value into a string
 * and passes a level and a stack depth of 2 to the private write. That depth depends on the fixed
 * call chain: the private write is frame 0, the public overload frame 1, and its caller frame 2.
 * Calling the private method through any other path would report the wrong frame.
 */
package com.galrevan.android.framework.utility;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger {

    /**
     * Logger's own level numbers, 0 to 4; they are not the android.util.Log constants and are
     * mapped to those in the switch below.
     */
    public static final int Verbose = 0;
    public static final int Debug = 1;
    public static final int Info = 2;
    public static final int Warning = 3;
    public static final int Error = 4;
    
    private static final String TAG_NAME = "PHONII";
    private static final String SEPARATOR = " | ";
    
    private static final int DEFAULT_TYPE = Debug;
    /**
     * Messages below this level are dropped, so Verbose (0) is never written.
     */
    private static final int DEFAULT_LEVEL = Debug;
    private static final int DEFAULT_STACK = 2;
    
    public static void write(int message) {
    	
    	write(Integer.toString(message),DEFAULT_TYPE, DEFAULT_STACK);
    }
    
    public static void write(int message, int logType) {
    	
    	write(Integer.toString(message), logType, DEFAULT_STACK);
    }
    
    public static void write(String message) {
    	
    	write(message,DEFAULT_TYPE, DEFAULT_STACK);
    }
    
    public static void write(String message, int logType) {
    	
    	write(message,logType, DEFAULT_STACK);
    }

    public static void write(float message) {
    	
    	write(Float.toString(message),DEFAULT_TYPE, DEFAULT_STACK);
    }
    
    public static void write(float message, int logType) {
    	
    	write(Float.toString(message), logType, DEFAULT_STACK);
    }
    
    public static void write(double message) {
    	
    	write(Double.toString(message),DEFAULT_TYPE, DEFAULT_STACK);
    }
    
    public static void write(double message, int logType) {
    	
    	write(Double.toString(message), logType, DEFAULT_STACK);
    }

    private static void write(String message,int logType,int stack) {
    	// E.g. Verbose (0) < Debug (1) returns here, while Error (4) goes on; a value above 4
    	// passes this check but matches no case below, so nothing is logged.
    	if (logType < DEFAULT_LEVEL)
    		return;

       StringBuffer logMessage = new StringBuffer();
       // A new Throwable captures the current stack, and its frames are used to find the caller.
       Throwable throwable = new Throwable();
       StackTraceElement[] elements = throwable.getStackTrace();
       
       // Guards the frame index; a stack with fewer than stack + 1 frames logs "Out of range"
       // instead.
       if(elements.length - 1 < stack){
    	   Log.e(TAG_NAME, "Out of range");
    	   return;
       }
       
       StackTraceElement ste = elements[stack];  
        
       logMessage.append(ste.getClassName());
       logMessage.append(SEPARATOR);
       logMessage.append(ste.getMethodName());
       logMessage.append(SEPARATOR);
       logMessage.append("line : ");
       logMessage.append(ste.getLineNumber());
       logMessage.append(SEPARATOR);
       logMessage.append(message);
       
       // "hh" is the 12-hour clock, so morning and evening times print alike; a new formatter is
       // made on each call.
       SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss");
       Date date = new Date();
       String sDate = sdFormat.format(date);
       logMessage.append(SEPARATOR);
       logMessage.append(sDate);
       
       switch(logType){
       case Verbose:
    	   Log.v(TAG_NAME, logMessage.toString());
    	   break;
       case Debug:
    	   Log.d(TAG_NAME, logMessage.toString());
    	   break;
       case Info:
    	   Log.i(TAG_NAME, logMessage.toString());
    	   break;
       case Warning:
    	   Log.w(TAG_NAME, logMessage.toString());
    	   break;
       case Error:
    	   Log.e(TAG_NAME, logMessage.toString());
    	   break;
       }
       
    }
}
