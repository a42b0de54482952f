/*
 * Saves bitmaps, streams and byte buffers as files, and reads them back as bitmaps, in two places:
 * a folder under external storage (savePath) and the app cache directory. Cache files are named by
 * passing the caller's name through MD5.string, so writeToCacheFile and bitmapByCacheName find the
 * same file for the same name. Saved images are named from their content through MD5.bitmap or
 * MD5.inputStream, and that name is returned for later use with bitmapByName. Failures are printed
 * to standard output and reported as null or false rather than thrown.
 */
package com.galrevan.android.framework.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FMFileHandler {
	
	/**
	 * External storage root with a trailing slash, so a relative name can be appended directly.
	 */
	public static final String storagePath = String.format("%s/", Environment.getExternalStorageDirectory());
	/**
	 * Folder for saved images; the trailing slash lets every method build a path by plain
	 * concatenation with the file name.
	 */
	public static final String savePath = String.format("%s%s", Environment.getExternalStorageDirectory(), "/huhu/");
	
	/**
	 * Returns false on any IOException, including when the cache file cannot be opened; the stream
	 * is closed even if the write fails.
	 */
	public static boolean writeToCacheFile(Context context, ByteArrayOutputStream result, String fileName) {
	    boolean success = true;
	    try {
	    	String filePath = context.getCacheDir().getAbsolutePath().concat("/" + MD5.string(fileName));
	        FileOutputStream out = new FileOutputStream(filePath);
	        try {
	        	result.writeTo(out);
	        } finally {
	        	out.close();
	        }
	    } catch (IOException e) {
	        success = false;
	        System.out.println("eee" + e);
	    }
	    return success;
	}

	/**
	 * fileName is used as a full path as given, not joined to savePath; true is set only after
	 * both the write and the close succeed.
	 */
	public static boolean wiriteToFile(ByteArrayOutputStream result, String fileName) {
		boolean success = false;
		try {
			System.out.println("size = " + result.size());
			FileOutputStream out = new FileOutputStream(fileName);
			try {
				result.writeTo(out);
			} finally {
				out.close();
			}
			success = true;
		} catch (IOException e) {
		}
		return success;
	}

	/**
	 * Returns true whether or not the file existed or the delete succeeded.
	 */
	public static boolean deleteByName(String fileName) {
		
		String saveFileName = String.format("%s%s", savePath, fileName);
		File file = new File(saveFileName);
		if (file.exists()) {
			file.delete();
		}
		
		return true;
	}

	/**
	 * Returns the content-derived name the image was saved under, or null when MD5.bitmap gives
	 * null or the save fails.
	 */
	public static String saveImageByBitmap(Bitmap bitmap) {
		String fileName = MD5.bitmap(bitmap);
		if (fileName == null)
		{
			System.out.println("saveImageByImageView :: md5 bitmap fail");
		} else
		{
			fileName = saveImageByBitmap(bitmap, fileName);
		}
		
		return fileName;
	}
	
	public static String saveImageByImageView(ImageView image) {
		// The cast throws ClassCastException when the view's drawable is not a BitmapDrawable.
		Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
		
		String fileName = MD5.bitmap(bitmap);
		if (fileName == null)
		{
			System.out.println("saveImageByImageView :: md5 bitmap fail");
		} else
		{
			fileName = saveImageByImage(image, fileName);
		}
		
		return fileName;
	}

	public static String saveImageByImage(ImageView image, String fileName) {
		Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
		return saveImageByBitmap(bitmap, fileName);
	}
	
	/**
	 * Only the "removed" storage state is rejected up front; any other state goes on and, if the
	 * file cannot be opened, ends in the IOException branch with a null result.
	 */
	public static String saveImageByBitmap(Bitmap bitmap, String fileName) {
		
		if ("removed".equals(Environment.getExternalStorageState()))
		{
			System.out.println("saveImageByImageView :: no sd card found");
			fileName = null;
		} else
		{
			if (!(new File(savePath)).isDirectory())
			{
				(new File(savePath)).mkdirs();
			}
			
			// A file already under this name is overwritten, since FileOutputStream truncates by
			// default.
			String saveFileName = String.format("%s%s", savePath, fileName);
			
			try {
				FileOutputStream out = new FileOutputStream(saveFileName);
				try {
					// PNG is lossless, so Bitmap.compress ignores the quality value 90 here.
					bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
				} finally {
					out.close();
				}
			} catch (IOException e) {
				System.out.println("saveImageByImageView :: save image fail");
				fileName = null;
			}
		}
		
		return fileName;

	}

	/**
	 * Any exception, not only IOException, is caught, so every failure gives null.
	 */
	public static String saveImageByStream(InputStream is) {
		String fileName;
		try {
			if ("removed".equals(Environment.getExternalStorageState()))
			{
				System.out.println("saveImageByImageView :: no sd card found");
				fileName = null;
			} else
			{
				// The stream is read once into memory, so the hash and the copy below see the same
				// bytes.
				byte[] data = Functions.inputStream2ByteArray(is);
				fileName = data == null ? null : MD5.inputStream(new ByteArrayInputStream(data));
				if (fileName != null)
				{
					is = new ByteArrayInputStream(data);
					String saveFileName = String.format("%s%s", savePath, fileName);
					OutputStream output = new FileOutputStream(saveFileName);
					byte[] buffer = new byte[1024];
					int len;
					while ((len = is.read(buffer)) > 0) {
						output.write(buffer, 0, len);
					}
					output.close();
				} else
				{
					System.out.println("saveImageByImageView :: md5 inputstream fail");
				}
			}
		} catch (Exception e) {
			System.out.println("saveImageByImageView :: save inputstream file fail");
			fileName = null;
		}
		
		return fileName;

	}
	
	/**
	 * An empty name returns null without touching disk; a missing cache file raises
	 * FileNotFoundException, which is caught, so the result is null as well.
	 */
	public static Bitmap bitmapByCacheName(Context context, String fileName) {
		Bitmap bitmap = null;
		
		try {
			if (fileName.length() != 0) {
				String saveFileName = context.getCacheDir().getAbsolutePath().concat("/" + MD5.string(fileName));
				
				File saveFile = new File(saveFileName); 
				InputStream is = new FileInputStream(saveFile); 
				// The whole file is read into one buffer sized by its length cast to int, then
				// decoded; decodeByteArray returns null for bytes it cannot decode.
				int streamLength = (int) saveFile.length();
				byte[] fileContent = new byte[streamLength];
				try {
					is.read(fileContent);
				} finally {
					is.close();
				}
					
				bitmap = BitmapFactory.decodeByteArray(fileContent, 0,
																streamLength);
			}
		} catch (IOException e) {
			System.out.println("bitmapByCacheName :: get bitmap fail");
		}
		
		return bitmap;
	}

	public static Bitmap bitmapByName(String fileName) {
		Bitmap bitmap = null;
		
		try {
			if (fileName.length() != 0) {
				String mdfileName;
				// Names starting with "http" in any letter case are mapped the same way as
				// fileNameByUrl; other names, such as those returned by the save methods, are used
				// as they are.
				if (fileName.substring(0, 4).toUpperCase().equals("HTTP"))
				{
					mdfileName = MD5.string(fileName);
				} else
				{
					mdfileName = fileName;
				}
				
				String saveFileName = String.format("%s%s", savePath, mdfileName);
				
				File saveFile = new File(saveFileName); 
				InputStream is = new FileInputStream(saveFile); 
				int streamLength = (int) saveFile.length();
				byte[] fileContent = new byte[streamLength];
				try {
					is.read(fileContent);
				} finally {
					is.close();
				}
					
				bitmap = BitmapFactory.decodeByteArray(fileContent, 0,
																streamLength);
			}
		} catch (IOException e) {
			System.out.println("bitmapByName :: get bitmap fail");
		}
		
		return bitmap;
	}
	
	/**
	 * Gives the file name under which bitmapByName looks up an image saved for this URL.
	 */
	public static String fileNameByUrl(String url) {
		return MD5.string(url); 
	}
}
