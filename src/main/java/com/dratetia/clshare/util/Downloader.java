/*
 * Downloads a URL into a local file. openStream opens an HTTP connection with 60-second connect
 * and read timeouts and returns the response body stream. downloadFile hands that stream to
 * FileUtils.saveStream and returns 0 when a File comes back, or -1 when it gets null or an
 * exception. The static currentUrl is shared by every caller and is overwritten on each open.
 */
package com.dratetia.clshare.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Downloader {

	/**
	 * Holds the URL most recently parsed by openStream and is never cleared here.
	 */
	public static URL currentUrl = null;

	public static int downloadFile(final String remoteFile,
			final String localDir, final String localName) {
		int ret = -1;
		InputStream in = null;
		try {
			FileUtils fu = new FileUtils();
			in = Downloader.openStream(remoteFile);
			final File ff = FileUtils.saveStream(localDir, localName, in);
			if (ff == null) {
				ret = -1;
			} else {
				ret = 0;
			}
		} catch (final Exception e) {
			e.printStackTrace();
			ret = -1;
		} finally {
			try {
				in.close();
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	public static InputStream openStream(final String url) {
		InputStream in = null;
		try {
			Downloader.currentUrl = new URL(url);
			final HttpURLConnection conn = (HttpURLConnection) Downloader.currentUrl
					.openConnection();
			conn.setConnectTimeout(60000);
			conn.setReadTimeout(60000);
			// getContentLength returns -1 when the length is unknown, so such a response passes
			// the size check below.
			final long len = conn.getContentLength();
			// responses larger than about 2 MB are not read
			if (len > 2000000L) {
				in = null;
			} else {
				in = conn.getInputStream();
			}
		} catch (final MalformedURLException e) {
			e.printStackTrace();
			in = null;
		} catch (final IOException e) {
			e.printStackTrace();
			in = null;
		}
		return in;
	}
}
