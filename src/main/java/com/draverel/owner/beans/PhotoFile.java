/*
 * Gives upload code one File for a picture whatever its source: the File constructor wraps a
 * camera file, and the Uri constructor either uses a file Uri's path or streams the content into a
 * new cache file. getUri turns the chosen file back into a file Uri.
 */
package com.draverel.owner.beans;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A picture as a real file: a camera file as it is, or a gallery picture copied out of its content
 * Uri into the app's cache folder.
 */
public class PhotoFile {
	private File file;

	public PhotoFile(File file) {
		this.file = file;
	}

	/**
	 * A file Uri is used in place. If the copy fails the file is missing, and reading it fails
	 * there.
	 */
	public PhotoFile(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			file = new File(uri.getPath());
			return;
		}
		// The millisecond timestamp keeps successive gallery picks from overwriting one another;
		// the copies stay in the cache folder until the system or the app clears it.
		file = new File(context.getCacheDir(), "gallery_" + System.currentTimeMillis() + ".jpg");
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			try {
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			file.delete();
		}
	}

	public File getFile() {
		return file;
	}

	public Uri getUri() {
		return Uri.fromFile(file);
	}
}
