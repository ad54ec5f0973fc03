/*
 * Checks a reply before sending. It is accepted when it has usable text, any image or media;
 * otherwise one toast near the top explains why.
 */
package com.dratetia.libraries.clforum.util;

import android.content.Context;
import android.text.TextUtils;

import cn.branonex.baojia.utils.TextLengthUtils;

import com.dratetia.libraries.clforum.model.Media;

import java.util.List;

public class ReplyValidator {
	public static boolean validateReply(Context context, String content, List<String> images, Media media) {
		int state = 0;

		// text: 0x01 empty, 0x80 only blanks, 0x02 too long, 0x04 ok
		if (TextUtils.isEmpty(content)) {
			state = state | 0x01;
		} else {
			String noSpaceContent = content.trim();
			if (TextUtils.isEmpty(noSpaceContent)) {
				state = state | 0x80;
			} else if (TextLengthUtils.getTextWidth(noSpaceContent) > 3000) {
				state = state | 0x02;
			} else {
				state = state | 0x04;
			}

		}

		// images: 0x10 none, 0x08 present
		if (images == null || images.size() == 0) {
			state = state | 0x10;
		} else {
			state = state | 0x08;
		}

		// media: 0x20 none, 0x40 present
		if (media == null) {
			state = state | 0x20;
		} else {
			state = state | 0x40;
		}

		// A single ok bit is enough, so overlong text still passes with an image. Example: blank
		// content, no images and null media give 0xB0, which has no ok bit, so the blank-text
		// toast shows.
		if ((state & (0x04 | 0x08 | 0x40)) > 0) {
			return true;
		}

		if ((state & 0x02) == 0x02) {
			ToastUtils.showToastNearTop(context,"回复内容不能多于3000个字");
		} else if ((state & 0x80) == 0x80) {
            ToastUtils.showToastNearTop(context, "回复内容不能全为空字符");
		} else {
			ToastUtils.showToastNearTop(context, "回复内容为（文字、图片、语音)中至少一种");
		}

		return false;
	}

	public static boolean isValidTitle(String title) {
		int i = NumberUtils.parseIntSafe(title);
		// Tests bit 0x20 of the parsed number: "32" passes and "31" fails.
		return (i & 0x20) == 0x20;
	}
}
