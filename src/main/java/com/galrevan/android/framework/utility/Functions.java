/*
 * Small static helpers: reading an int field by name through reflection, checking that a class can
 * be loaded, converting dp to pixels, and draining a stream into a byte array.
 */
package com.galrevan.android.framework.utility;

import android.content.Context;
import android.util.TypedValue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

public class Functions {
	
    /**
     * Reads the named static int field of c; -1 is returned for any failure, such as a missing,
     * non-int or non-static field.
     */
    public static int string2ResId(String variableName, Class<?> c) {

        try {
            Field idField = c.getDeclaredField(variableName);
            return idField.getInt(idField);
        } catch (Exception e) {
            return -1;
        }
    }

    public static boolean classExists(String className) {

    	boolean bExist = true;
        try {
			Class.forName(className);
		} catch (ClassNotFoundException e) {
			bExist = false;
		}
        
        return bExist;
    }
    
    /**
     * The result is truncated, e.g. 10 dp at density 1.5 gives 15 pixels.
     */
    public static int dp2Px(Context context, int dp)
    {
    	return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

	/**
	 * Reads until end of stream in 4096-byte chunks; returns null on IOException, and the stream
	 * is left open.
	 */
	public static byte[] inputStream2ByteArray(InputStream inputStream) {
	    ByteArrayOutputStream bo;
	    
	    try
	    {
	        bo = new ByteArrayOutputStream();
	        byte[] b = new byte[4096];
	        int n;
	        while ((n = inputStream.read(b, 0, b.length)) != -1)
	        {
	           bo.write(b, 0, n);
	        }
	        bo.flush();
		    
	        return bo.toByteArray();
	    }
	    catch (IOException e) {
	        System.out.println("inputStream2ByteArray convert fail");
			return null;
	    }
	}

}
