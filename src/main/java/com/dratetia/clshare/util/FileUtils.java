/*
 * File helpers. saveStream creates the target directory if needed, creates the file at dir plus
 * name, and copies an input stream into it in BUFFER_SIZE chunks. deleteRecursively removes a
 * file, or a directory tree depth-first.
 */
package com.dratetia.clshare.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
	public static int BUFFER_SIZE = 4096;

	public static File createFile(final String fn) throws IOException {
		final File ff = new File(fn);
		ff.createNewFile();
		return ff;
	}

	public static void makeDirectories(final String fn) {
		final File ff = new File(fn);
		ff.mkdirs();
	}

	public static boolean exists2(final String pathName) {
		final File ff = new File(pathName);
		return ff.exists();
	}

	public static File saveStream(final String dir, final String localFileName,
			final InputStream in) {
		File ff = null;
		OutputStream out = null;
		try {
			if (!exists2(dir)) {
				makeDirectories(dir);
			}
			// The directory and name are joined with no separator, so dir must end with a slash,
			// e.g. "/a/b/" + "x.jpg".
			final String imgLocalPath = dir + localFileName;
			// createNewFile leaves an existing file in place, and FileOutputStream then truncates
			// it, so an earlier file is overwritten.
			ff = createFile(imgLocalPath);
			out = new FileOutputStream(ff);
			final byte[] bf = new byte[BUFFER_SIZE];
			int numread;
			while ((numread = in.read(bf)) > 0) {
				out.write(bf, 0, numread);
			}
			out.flush();
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			try {
				out.close();
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
		// The File is returned whenever createFile succeeded, even if a later step threw; null
		// means the file could not be created.
		return ff;
	}

	public static void deleteRecursively(final File path) {
		if (path.isFile()) {
			path.delete();
			return;
		}
		if (path.isDirectory()) {
			final File[] listfiles = path.listFiles();
			// listFiles returns null on an I/O error, and an empty directory can be deleted at
			// once.
			if ((listfiles == null) || (listfiles.length == 0)) {
				path.delete();
				return;
			}
			// Children go first because File.delete fails on a non-empty directory.
			for (final File f : listfiles) {
				FileUtils.deleteRecursively(f);
			}
			path.delete();
			return;
		}
	}
}
