package com.eldarex.utilities;

import java.io.File;

/**
 * Keeps the downloaded images in the activity's cache folder.
 */
public class CacheManager {

	/**
	 * Deletes everything inside dir, folders included, and keeps dir itself.
	 */
	public static void cleanDir(File dir) {
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (File f : files) {
			if (f.isDirectory())
				cleanDir(f);
			f.delete();
		}
	}
}
