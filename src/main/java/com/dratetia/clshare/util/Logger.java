/*
 * Writes Android log lines under the tag "CLSHARE-LOG", prefixed with the caller's line number,
 * simple class name and method, e.g. "(42)Foo.bar(): msg". Error-level messages are always
 * written. Other levels are written only while debugEnabled is true. The public methods all pass
 * through logWithLevel, with errorFormat first formatting its message in logFormatted.
 */
package com.dratetia.clshare.util;

import android.util.Log;

public class Logger {
	/**
	 * Static switch that gates every level except ERROR.
	 */
	public static boolean debugEnabled = false;

	public static void info(Object param) {
		logWithLevel(Log.INFO, (Throwable) null, param);
	}

	public static void error(Object param) {
		logWithLevel(Log.ERROR, (Throwable) null, param);
	}

	public static void errorFormat(String msg, Object... arg) {
		logFormatted(Log.ERROR, (Throwable) null, msg, arg);
	}

	private static void logFormatted(int level, Throwable t, String msg,
			Object... arg) {
		// Formatting happens only when arguments are given, so a message containing a literal %
		// and no arguments passes through unchanged.
		if (arg != null && arg.length != 0) {
			msg = String.format(msg, arg);
		}

		logWithLevel(level, t, msg);
	}

	private static void logWithLevel(int level, Throwable t, Object msg) {
		if (level == Log.ERROR || debugEnabled) {
			// fixed stack depth used to locate the calling frame
			StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
			String cname = caller.getClassName();
			// Keeps the text after the last dot, so "com.a.Foo" becomes "Foo"; a name with no dot
			// is kept whole, since lastIndexOf returns -1.
			cname = cname.substring(cname.lastIndexOf(".") + 1);
			int line = caller.getLineNumber();
			String mname = caller.getMethodName();
			StringBuilder actualMsg = new StringBuilder();
			actualMsg.append("(");
			actualMsg.append(line);
			actualMsg.append(")");
			actualMsg.append(cname);
			actualMsg.append(".");
			actualMsg.append(mname);
			actualMsg.append("(): ");
			if (msg != null) {
				actualMsg.append(msg.toString());
			}
			// A level other than these five builds the message but writes nothing.
			switch (level) {
			case Log.ERROR:
				if (t != null) {
					Log.e("CLSHARE-LOG", actualMsg.toString(), t);
				} else {
					Log.e("CLSHARE-LOG", actualMsg.toString());
				}
				break;
			case Log.INFO:
				if (t != null) {
					Log.i("CLSHARE-LOG", actualMsg.toString(), t);
				} else {
					Log.i("CLSHARE-LOG", actualMsg.toString());
				}
				break;
			case Log.WARN:
				if (t != null) {
					Log.w("CLSHARE-LOG", actualMsg.toString(), t);
				} else {
					Log.w("CLSHARE-LOG", actualMsg.toString());
				}
				break;
			case Log.DEBUG:
				if (t != null) {
					Log.d("CLSHARE-LOG", actualMsg.toString(), t);
				} else {
					Log.d("CLSHARE-LOG", actualMsg.toString());
				}
				break;
			case Log.VERBOSE:
				if (t != null) {
					Log.v("CLSHARE-LOG", actualMsg.toString(), t);
				} else {
					Log.v("CLSHARE-LOG", actualMsg.toString());
				}
			}

		}
	}
}
