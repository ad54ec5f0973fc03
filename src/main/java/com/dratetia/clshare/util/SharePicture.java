/*
 * Turns an image into JPEG bytes whose shorter side is at most 72 px. The image can be an Android
 * resource, a local file, or a URL first downloaded to SHARE_PIC_PATH. All three loaders delegate
 * to encodeImage, and resources travel as their id converted to text and parsed back. A null
 * result signals failure, and every download overwrites the same fixed file.
 */
package com.dratetia.clshare.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.ByteArrayOutputStream;

public class SharePicture {
	/**
	 * External storage root plus a fixed folder; the trailing slash is needed because saveStream
	 * joins dir and name with no separator.
	 */
	public static final String SHARE_DIR = Environment
			.getExternalStorageDirectory() + "/dratetia/clshare/wechat/";
	public static final String SHARE_PIC_PATH = SharePicture.SHARE_DIR
			+ "sharepic.jpg";

	public static byte[] loadResourceBytes(final Context context, final int id) {
		byte[] encoded;
		// The id is sent as text; with fromFile false, encodeImage parses it back with
		// Integer.parseInt.
		encoded = SharePicture.encodeImage(context, id + "", false);
		return encoded;
	}

	public static byte[] loadFileBytes(final Context context, final String path) {
		byte[] encoded;
		encoded = SharePicture.encodeImage(context, path, true);
		return encoded;
	}

	public static byte[] loadSharePicBytes(final Context context, final String url) {
		// This name must match the end of SHARE_PIC_PATH so that encodeImage reads the file just
		// written.
		int ret = Downloader.downloadFile(url, SharePicture.SHARE_DIR,
				"sharepic.jpg");
		byte[] encoded;
		if (ret == 0) {
			encoded = SharePicture.encodeImage(context,
					SharePicture.SHARE_PIC_PATH, true);
		} else {
			encoded = null;
		}
		return encoded;
	}

	public static byte[] encodeImage(final Context context, final String data,
			final boolean fromFile) {
		byte[] binaryData = null;
		int resId = 0;
		Bitmap thunbnail = null;
		if (!fromFile) {
			resId = Integer.parseInt(data);
		}
		ByteArrayOutputStream out = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass fills only outWidth and outHeight, without allocating pixels.
			options.inJustDecodeBounds = true;
			if (fromFile) {
				BitmapFactory.decodeFile(data, options);
			} else {
				BitmapFactory.decodeResource(context.getResources(), resId,
						options);
			}
			int width = options.outWidth;
			int height = options.outHeight;
			// limit the shorter side to 72 px, keeping the aspect ratio
			double scaledWidth;
			double scaledHeight;
			if (height == width) {
				if (width > 72) {
					scaledWidth = 72;
					scaledHeight = 72;
				} else {
					scaledWidth = width;
					scaledHeight = height;
				}
			} else if (width > height) {
				if (height > 72) {
					// Example: 400x200 gives (int)(400 / (200 / 72.0)) = 144, so the target is
					// 144x72.
					scaledWidth = (int) (width / (1.0F * height / 72.0F));
					scaledHeight = 72;
				} else {
					scaledWidth = width;
					scaledHeight = height;
				}
			} else {
				if (width > 72) {
					scaledWidth = 72;
					scaledHeight = (int) (height / (1.0F * width / 72.0F));
				} else {
					scaledWidth = width;
					scaledHeight = height;
				}
			}
			options = new BitmapFactory.Options();
			int inSampleSize = 1;
			// Doubles the sample while halving both sides still leaves them above the target; for
			// 400x200 to 144x72, size 1 passes (100>72, 200>144) and size 2 fails (50>72), so
			// inSampleSize is 2 and the decode is 200x100.
			while (height / 2 / inSampleSize > scaledHeight
					&& width / 2 / inSampleSize > scaledWidth) {
				inSampleSize *= 2;
			}
			options.inSampleSize = inSampleSize;
			options.inJustDecodeBounds = false;
			// outWidth and outHeight are output fields that the decoder overwrites, so the decoded
			// size follows from inSampleSize alone.
			options.outHeight = (int) (scaledHeight * 1.1);
			options.outWidth = (int) (scaledWidth * 1.1);
			if (fromFile) {
				thunbnail = BitmapFactory.decodeFile(data, options);
			} else {
				thunbnail = BitmapFactory.decodeResource(context.getResources(),
						resId, options);
			}
			out = new ByteArrayOutputStream();
			// Quality is 95, and the bitmap's native pixels are freed once its bytes are in the
			// stream.
			thunbnail.compress(Bitmap.CompressFormat.JPEG, 95, out);
			thunbnail.recycle();
			binaryData = out.toByteArray();
			out.close();
		} catch (Exception e) {
			// Any exception, including a null bitmap from decoding, makes the method return null.
			binaryData = null;
			e.printStackTrace();
		} finally {
			// Frees the bitmap when compress or toByteArray throws before the recycle above.
			if ((thunbnail != null) && (!thunbnail.isRecycled())) {
				thunbnail.recycle();
			}
		}
		return binaryData;
	}
}
