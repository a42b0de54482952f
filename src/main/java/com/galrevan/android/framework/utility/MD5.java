/*
 * Turns text, a bitmap or a stream into an MD5 hex string by getting bytes and passing them to one
 * digest helper.
 */
package com.galrevan.android.framework.utility;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as 32 lowercase hex digits, used as file names; null when the input cannot be read.
 */
public class MD5 {

	public static String string(String text) {
		return digest(text.getBytes(StandardCharsets.UTF_8));
	}

	public static String bitmap(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The bitmap is compressed to PNG first, so the digest covers its encoded pixels and not
		// its memory layout.
		return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) ? digest(out.toByteArray()) : null;
	}

	public static String inputStream(InputStream is) {
		byte[] bytes = Functions.inputStream2ByteArray(is);
		return bytes == null ? null : digest(bytes);
	}

	private static String digest(byte[] bytes) {
		try {
			StringBuilder out = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
				// Masking with 0xff avoids the sign, and %02x pads to two digits: byte -1 gives
				// "ff", byte 10 gives "0a".
				out.append(String.format("%02x", b & 0xff));
			}
			return out.toString();
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}
}
