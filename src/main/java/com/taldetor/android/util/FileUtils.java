/*
 * External-storage helpers: a mount check, and a copy of a stream into a file under the storage
 * root.
 */
package com.taldetor.android.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	public static boolean isSdcardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Writes the stream to external storage dir/dir/name and closes it. */
	public static File writeSdCard(String dir, String name, InputStream is) throws IOException {
		File folder = new File(Environment.getExternalStorageDirectory(), dir);
		// The result of mkdirs is ignored; if the folder can't be made, the FileOutputStream below
		// throws instead.
		folder.mkdirs();
		File file = new File(folder, name);
		OutputStream os = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			for (int n; (n = is.read(buffer)) > 0;) {
				os.write(buffer, 0, n);
			}
		} finally {
			os.close();
			is.close();
		}
		return file;
	}
}
