/*
 * Holds shared defaults for forum images: one solid-colour placeholder drawable, plus resource ids
 * for the fallback avatar and the group icon.
 */
package com.dratetia.libraries.clforum.util;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.dratetia.libraries.clforum.R;

public class ForumDefaults {

	public static final Drawable placeholderDrawable = new ColorDrawable(0xFFE9E9E9);
	public static final int defaultAvatarRes = R.drawable.clforum_profile_icon_defalut_avatar;
	public static final int defaultGroupIconRes = R.drawable.clforum_group_default_icon;
}
