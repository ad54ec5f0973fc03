/*
 * Builds sized variants of image URLs by appending fixed size suffixes, and computes display sizes
 * for images. toJpgUrl first turns .gif endings into .jpg. A suffix is then chosen from a
 * requested size code, a target ImageSize, a pixel width or an avatar size, and some choices also
 * depend on whether the network is Wi-Fi. Some methods append only when DratetiaLinkChecker
 * accepts the URL. Two parsers read size numbers back out of suffixed URLs.
 */
package com.dratetia.libraries.clforum.util;

import android.content.Context;
import android.text.TextUtils;

import com.dratetia.libraries.clforum.widget.DratetiaLinkChecker;
import com.dratetia.support.utils.display.DensityUtils;
import com.dratetia.support.common.utils.NetworkUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageUrlHelper {

	/**
	 * sizedUrl indexes this array as size - 1, so position k serves size k + 1.
	 */
	public static String[] thumbSuffixes = new String[] {
		"_320_960_x.jpg", 		//1
		"_640_640.jpg",			//2
		"_320_320.jpg",			//3
		"_200_200.jpg",			//4
		"_100_100.jpg",			//5
		"_50_50.jpg"			//6
	};
	/**
	 * Ascending suffixes indexed by the level from sizeLevel, 0 for 50 up to 5 for 320.
	 */
	public static String[] avatarSuffixes = new String[] {
		"_50_50.jpg",
		"_70_70.jpg",
		"_100_100.jpg",
		"_140_140.jpg",
		"_200_200.jpg",
		"_320_320.jpg"
	};


	private final static Pattern sizePattern 		= Pattern.compile("(\\d+_\\d+\\.)");
	/**
	 * Matches an underscore, digits and a dot, such as "_200." in "a_200.jpg".
	 */
	private final static Pattern sizeSuffixPattern 	= Pattern.compile("(_\\d+\\.)");
	/**
	 * Matches four underscore-joined numbers followed by a dot, such as "0_0_640_480.".
	 */
	private final static Pattern fourSizePattern 	= Pattern.compile("(\\d+_\\d+_\\d+_\\d+\\.)");


	/**
	 * Only non-empty http(s) URLs that DratetiaLinkChecker accepts get a suffix; empty input returns
	 * null, others come back unchanged. Sizes 1 to 6 index thumbSuffixes at size - 1, and any
	 * other size leaves the URL without a suffix.
	 */
	public static String sizedUrl(int size, String oldUrl) {

		String url = oldUrl;
		if (TextUtils.isEmpty(oldUrl)) {
			url = null;
		} else {
			// startsWith("http") already covers https. If the link checker rejects the URL, it is
			// returned as given, with no .gif conversion.
			if ((oldUrl.startsWith("http") || oldUrl.startsWith("https")) && DratetiaLinkChecker.isDratetiaUrl(oldUrl)) {
				// For example, "x.gif" with size 4 becomes "x.jpg_200_200.jpg".
				url = toJpgUrl(oldUrl);
				switch (size) {
					// _320_960_x.jpg
					case 1:
						url += thumbSuffixes[size - 1];
						break;
					// 640640.jpg
					case 2:
						url += thumbSuffixes[size - 1];
						break;
					// 320320.jpg
					case 3:
						url += thumbSuffixes[size - 1];
						break;
					// 200200.jpg
					case 4:
						url += thumbSuffixes[size - 1];
						break;
					// 100100.jpg
					case 5:
						url += thumbSuffixes[size - 1];
						break;
					// 5050.jpg
					case 6:
						url += thumbSuffixes[size - 1];
						break;
				}
			}
		}
		return url;
	}
	
	
	/**
	 * Type 0 returns the maxSize object itself, unscaled. Any other type scales originalSize to
	 * fit.
	 */
	private static ImageSize fitSizeInto(Context context, ImageSize maxSize, ImageSize originalSize, int type) {
		ImageSize newSize;
		if (type == 0) {
			newSize = maxSize;
		} else {
			newSize = fitSizeInto(maxSize, originalSize);
		}
		return newSize;
	}

	/**
	 * Clamps the aspect ratio to between 1:4 and 4:1 by writing into originalSize, so the caller's
	 * object changes. It then caps width first and height second, using integer math. For example,
	 * 1000 by 100 (ratio 10) becomes 400 by 100, and with a 360 by 360 maximum the width cap gives
	 * 360 by 90.
	 */
	private static ImageSize fitSizeInto(ImageSize maxSize, ImageSize originalSize) {
		float ratio = (float) originalSize.width / originalSize.height;
		if (ratio < 0.25f) {
			originalSize.height = originalSize.width * 4;
		} else if (ratio > 4f) {
			originalSize.width = originalSize.height * 4;
		}

		ImageSize size = new ImageSize();
		size.width = originalSize.width;
		size.height = originalSize.height;

		if (originalSize.width > maxSize.width) {
			size.width = maxSize.width;
			size.height = maxSize.width * originalSize.height / originalSize.width;
		}
		if (size.height > maxSize.height) {
			size.height = maxSize.height;
			// Uses the clamped original proportions, so both caps keep the same ratio.
			size.width = maxSize.height * originalSize.width / originalSize.height;
		}
		return size;
	}

	/**
	 * 根据策略建议的图片尺寸生成尺寸后缀
	 *
	 * @param imageSize
	 *            尺寸
	 * @param oldUrl
	 *            源图片地址
	 * @param type
	 *            0:正方形尺寸后缀，其他:宽高(_wh)尺寸后缀
	 * @return 带尺寸后缀的图片地址
	 */
	public static String appendSizeSuffix(ImageSize imageSize, String oldUrl, int type) {
		String newUrl;
		
		if (TextUtils.isEmpty(oldUrl)) {
			newUrl = "";
		} else {
			newUrl = toJpgUrl(oldUrl);
			
			// Square suffixes step up by band, and the first band that holds both sides wins. For
			// example, 120 by 90 gets "_140_140.jpg", and 250 by 250 gets "_200_200.jpg". Above
			// 640 on either side, nothing is appended.
			if (type == 0) {
				
				if (imageSize.width <= 50 && imageSize.height <= 50) {
					newUrl += "_50_50.jpg";
				} else if (imageSize.width <= 70 && imageSize.height <= 70) {
					newUrl += "_70_70.jpg";
				} else if (imageSize.width <= 80 && imageSize.height <= 80) {
					newUrl += "_80_80.jpg"; 
				} else if (imageSize.width <= 100 && imageSize.height <= 100) {
					newUrl += "_100_100.jpg";
				} else if (imageSize.width <= 140 && imageSize.height <= 140) {
					newUrl += "_140_140.jpg";
				} else if (imageSize.width <= 160 && imageSize.height <= 160) {
					newUrl += "_160_160.jpg";
				} else if (imageSize.width <= 250 && imageSize.height <= 250) {
					newUrl += "_200_200.jpg";
				} else if (imageSize.width <= 340 && imageSize.height <= 340) {
					newUrl += "_320_320.jpg";
				} else if (imageSize.width <= 640 && imageSize.height <= 640) {
					newUrl += "_640_640.jpg";
				}
				
			} else {
				// A narrow, tall 200 by 800 image skips the first two bands and gets
				// "_225_900_wh.jpg". Any width over 450 or height over 1800 gets no suffix.
				if (imageSize.width <= 180 && imageSize.height <= 180) {
					newUrl += "_180_180_wh.jpg";
				} else if (imageSize.width <= 225 && imageSize.height <= 360) {
					newUrl += "_360_360_wh.jpg";
				} else if (imageSize.width <= 225 && imageSize.height <= 900) {
					newUrl += "_225_900_wh.jpg";
				} else if (imageSize.width <= 360 && imageSize.height <= 360) {
					newUrl += "_360_360_wh.jpg";
				} else if (imageSize.width <= 450 && imageSize.height <= 1800) {
					newUrl += "_450_1800_wh.jpg";
				}
			}
		}
		
		return newUrl;
		
	}

	/**
	 * Applies only the link check, with no empty, http or .gif handling. Off Wi-Fi or with a null
	 * context, the 320 suffix is used; on Wi-Fi, widths above 500 get 640.
	 */
	public static String appendWidthSuffix(Context context, int width, String url) {
		if (DratetiaLinkChecker.isDratetiaUrl(url)) {
			if (context != null && NetworkUtils.isWifi(context)) {
				if (width <= 500) {
					url += "_320_0_x.jpg";
				} else {
					url += "_640_0_x.jpg";
				}
			} else {
				url += "_320_0_x.jpg";
			}
		}
		return url;
	}

	/**
	 * Maps a pixel size to an avatarSuffixes index: 0 up to 50, 1 up to 70, 2 up to 100, 3 up to
	 * 200, 4 up to 300, 5 beyond. Zero and negative sizes land on 0.
	 */
	private static int sizeLevel(int mSize) {
		int level;
		if (mSize <= 50) {
			level = 0;
		} else if (mSize <= 70) {
			level = 1;
		} else if (mSize <= 100) {
			level = 2;
		} else if (mSize <= 200) {
			level = 3;
		} else if (mSize <= 300) {
			level = 4;
		} else {
			level = 5;
		}
		return level;
	}

	public static String appendAvatarSuffix(Context context, String url, int mSize) {
		if (TextUtils.isEmpty(url)) {
			url = null;
		} else {
			if ((url.startsWith("http") || url.startsWith("https")) && DratetiaLinkChecker.isDratetiaUrl(url)) {
				int level = sizeLevel(mSize);
				// On Wi-Fi the level is used directly. sizeLevel never exceeds 5, so the bounds
				// check always passes.
				if (NetworkUtils.isWifi(context)) {
					if (level < avatarSuffixes.length) {
						url += avatarSuffixes[level];
					}
				} else {
					// Off Wi-Fi, levels 2 to 5 step down by two while 0 and 1 stay. So a 150 pixel
					// request (level 3) gets "_70_70.jpg" here but "_140_140.jpg" on Wi-Fi.
					int index = level >= 2 ? level - 2 : level;
					if (index < 0) {
						index = 0;
					}
					index = index > avatarSuffixes.length - 1 ? avatarSuffixes.length - 1 : index;
					url += avatarSuffixes[index];
				}
			}
		}
		return url;
	}

    /**
     * Goes through appendSizeSuffix type 0, so no link check applies and empty input gives "". Off
     * Wi-Fi, the size is replaced by 80 dp converted to pixels.
     */
    public static String avatarUrl(Context context, String url, int avatarSize) {
		if (NetworkUtils.isWifi(context)) {
            return ImageUrlHelper.appendSizeSuffix(new ImageSize(avatarSize, avatarSize), url, 0);
        } else {
            return ImageUrlHelper.appendSizeSuffix(new ImageSize(DensityUtils.dpToPx(80), DensityUtils.dpToPx(80)), url, 0);
        }
    }
	
	/**
	 * gif 地址转为 jpg 地址
	 */
	private static String toJpgUrl(String url) {
		// Replaces the last four characters with ".jpg", so "a/b.gif" becomes "a/b.jpg".
		if (ImageLoaders.isGifUrl(url)) {
			url = url.substring(0, url.length() - ".gif".length()) + ".jpg";
		}
		return url;
	}
	
	/**
	 * A null original gives 0 by 0. Otherwise the size is fitted into a 180 dp square, and
	 * originalSize itself changes if its ratio is clamped.
	 */
	public static ImageSize thumbSizeOf(Context context, ImageSize originalSize) {
		ImageSize size;
		if (originalSize == null) {
			size = new ImageSize(0, 0);
		} else {
			int sideMaxLen = DensityUtils.dpToPx(180);
			ImageSize maxSize = new ImageSize(sideMaxLen, sideMaxLen);
			size = fitSizeInto(context, maxSize, originalSize, 1);
		}
		return size;
	}
	
	/**
	 * Same fit as thumbSizeOf but into a box the caller gives. A null argument gives 0 by 0.
	 */
	public static ImageSize fitSizeOrDefault(Context context, ImageSize maxSize, ImageSize originalSize) {
		ImageSize target;
		if (originalSize == null || maxSize == null) {
			target = new ImageSize(0, 0);
		} else {
			target = fitSizeInto(context, maxSize, originalSize, 1);
		}
		return target;
	}
	
	/**
	 * 从网络地址中获取尺寸信息
	 * @param url 网络图片地址
	 * @return 尺寸数值，未找到时为 0
	 */
	public static int parseSizeFromUrl(String url) {
		int size = 0;
		if (!TextUtils.isEmpty(url)) {
			Matcher matcher = sizeSuffixPattern.matcher(url);
			if (matcher.find()) {
				// The pattern's single group makes this group 0, the whole first match.
				// "a_640_480.jpg" matches "_480.", which splits into "" and "480.", and
				// Float.valueOf accepts the trailing dot, giving 480.
				String gs = matcher.group(matcher.groupCount() - 1);
				String[] sizeArray = gs.split("_");
				try {
					size = Float.valueOf(sizeArray[1]).intValue();
				} catch (Exception e) {
				}
			}
		}
		return size;
	}
	
	public static String[] splitSizeFromUrl(String url) {
		if (!TextUtils.isEmpty(url)) {
			Matcher matcher = fourSizePattern.matcher(url);
			if (matcher.find()) {
				String gs = matcher.group();
				// Returns the four numbers with the dot left on the last, so "10_20_30_40." gives
				// "10", "20", "30", "40.". Empty input or no match gives null.
				return gs.split("_");
			}
		}
		return null;
	}


}
