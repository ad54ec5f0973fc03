/*
 * Reports whether external storage is mounted. A read-only mount counts only when mustWritable is
 * false.
 */
package com.dratetia.libraries.clforum.util;

import android.os.Environment;

public abstract class StorageUtils {

	public static boolean isStorageAvailable(boolean mustWritable) {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state)	|| (!mustWritable && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state));	
	}
	
}
