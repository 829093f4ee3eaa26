// Stand-in for the photosel library's PictureUtil: photo file names, JPEG compression and saving.
package com.shz.photosel.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PictureUtil {
	private static final int MAX_SIDE = 1280;

	/** A timestamped name such as IMG_20240131_235959.jpg. */
	public static String getPhotoFileName() {
		return new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
	}

	/**
	 * Decodes src (downsampled so no side is much over 1280 px), writes it as a JPEG at quality
	 * into targetDir (created if missing), deletes src if asked, and returns the new file's path.
	 */
	public static String compressImage(Context context, File src, String targetDir, int quality, boolean deleteSrc)
			throws FileNotFoundException {
		if (!src.isFile()) {
			throw new FileNotFoundException(src.getPath());
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		decode(src, opts);
		int sample = 1;
		while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= MAX_SIDE) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bitmap = decode(src, opts);
		if (bitmap == null) {
			throw new FileNotFoundException("not an image: " + src.getPath());
		}
		File dir = new File(targetDir);
		dir.mkdirs();
		String base = src.getName().replaceFirst("\\.[^.]*$", "");
		File out = new File(dir, base + "_" + System.currentTimeMillis() + ".jpg");
		write(bitmap, out, quality);
		bitmap.recycle();
		if (deleteSrc) {
			src.delete();
		}
		return out.getPath();
	}

	/** Saves bitmap as the JPEG file name(.jpg) in the external storage directory and returns it. */
	public static File saveFile(Bitmap bitmap, String name) {
		File file = new File(Environment.getExternalStorageDirectory(), name + ".jpg");
		try {
			write(bitmap, file, 100);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return file;
	}

	private static Bitmap decode(File src, BitmapFactory.Options opts) throws FileNotFoundException {
		FileInputStream is = new FileInputStream(src);
		try {
			return BitmapFactory.decodeStream(is, null, opts);
		} finally {
			try {
				is.close();
			} catch (IOException ignored) {
			}
		}
	}

	private static void write(Bitmap bitmap, File file, int quality) throws FileNotFoundException {
		FileOutputStream os = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
		} finally {
			try {
				os.close();
			} catch (IOException ignored) {
			}
		}
	}
}
