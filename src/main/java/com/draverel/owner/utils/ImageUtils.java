/*
 * Makes a smaller JPEG copy of a picture in two passes: a bounds-only decode reads the size, then
 * a sampled decode loads a reduced bitmap that is written to the target path.
 */
package com.draverel.owner.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks a picture file into a JPEG copy small enough to upload.
 */
public class ImageUtils {
	private static final int MAX_SIDE = 1024;
	private static final int QUALITY = 80;

	/**
	 * Decodes srcPath with a power-of-two sample size so its longer side is at most MAX_SIDE,
	 * and writes it to outPath as JPEG.
	 */
	public static void compressAndGenImage(String srcPath, String outPath) throws IOException {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			throw new IOException("cannot decode " + srcPath);
		}
		int sample = 1;
		// Example: 4000x3000 gives 4000/1=4000 and 4000/2=2000, both over 1024, then 4000/4=1000,
		// so sample is 4 and the bitmap decodes at about 1000x750.
		while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		// Fresh options turn inJustDecodeBounds off again, so the second decode returns pixels
		// rather than only the size.
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, opts);
		if (bitmap == null) {
			throw new IOException("cannot decode " + srcPath);
		}
		FileOutputStream out = new FileOutputStream(outPath);
		try {
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out)) {
				throw new IOException("cannot write " + outPath);
			}
		} finally {
			out.close();
			bitmap.recycle();
		}
	}
}
