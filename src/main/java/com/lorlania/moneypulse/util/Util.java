package com.lorlania.moneypulse.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class Util {

	/** JPEG bytes of the bitmap, lowering the quality until they fit in maxSize bytes (or quality hits 10). */
	public static byte[] bitmap2Bytes(Bitmap bitmap, int maxSize) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		do {
			// Drops the previous, too large attempt, so only the last compression is returned.
			out.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			// At most ten passes, at quality 100 down to 10; the result at 10 is returned even if
			// still over maxSize.
			quality -= 10;
		} while (out.size() > maxSize && quality > 0);
		return out.toByteArray();
	}
}
