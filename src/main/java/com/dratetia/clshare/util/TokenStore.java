/*
 * Stores and reloads login tokens in three SharedPreferences files named in sdkNames. saveToken
 * chooses the file from an integer platform code. loadWeiboToken rebuilds an Oauth2AccessToken
 * from the separate fields that saveToken writes for code 2. A null Context falls back to the one
 * held by ShareConfig's singleton config.
 */
package com.dratetia.clshare.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dratetia.clshare.share.ShareConfig;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class TokenStore {

	/**
	 * Order matters: index 0 serves code 2 and loadWeiboToken, index 1 serves codes 1 and 32, and
	 * index 2 serves codes 4, 8 and 16.
	 */
	static final String[] sdkNames = { "clshare_weibo_sdk_android",
			"clshare_qq_sdk_android", "clshare_wechat_sdk_android" };

	private static Context resolveContext(final Context context) {
		return context == null ? ShareConfig.getInstance().getConfig().getContext() : context;
	}

	public static Oauth2AccessToken loadWeiboToken(final Context context) {
		final Oauth2AccessToken accessToken = new Oauth2AccessToken();
		final SharedPreferences pref = resolveContext(context)
				.getSharedPreferences(sdkNames[0], Context.MODE_APPEND);
		// Missing keys give empty strings and a zero expiry, so a store that was never saved
		// yields a token with empty fields rather than null.
		accessToken.setUid(pref.getString("uid", ""));
		accessToken.setToken(pref.getString("access_token", ""));
		accessToken.setRefreshToken(pref.getString("refresh_token", ""));
		accessToken.setExpiresTime(pref.getLong("expires_in", 0));
		return accessToken;
	}

	public static void saveToken(final Context context, final int platform,
			Oauth2AccessToken token, String tokenJson) {
		// Codes other than 1, 2, 4, 8, 16 and 32 fall through the switch and save nothing.
		switch (platform) {
		// platforms whose token goes to the WeChat preferences
		case 4:
		case 8:
		case 16: {
			final SharedPreferences pref = resolveContext(context)
					.getSharedPreferences(sdkNames[2],
							Context.MODE_APPEND);
			SharedPreferences.Editor editor;
			editor = pref.edit();
			editor.putString("tokenJson", tokenJson);
			// apply commits to memory at once and writes to disk in the background.
			editor.apply();
			break;
		}
		// platforms whose token goes to the QQ preferences
		case 1:
		case 32: {
			final SharedPreferences pref = resolveContext(context)
					.getSharedPreferences(sdkNames[1],
							Context.MODE_APPEND);
			SharedPreferences.Editor editor;
			editor = pref.edit();
			editor.putString("tokenJson", tokenJson);
			editor.apply();
			break;
		}
		// Weibo keeps the token fields separately as well
		case 2: {
			final SharedPreferences pref = resolveContext(context)
					.getSharedPreferences(sdkNames[0],
							Context.MODE_APPEND);
			SharedPreferences.Editor editor;
			editor = pref.edit();
			// The stored text is the token's own toString; token must be non-null here because its
			// getters are called next.
			editor.putString("tokenJson", token + "");
			editor.putString("uid", token.getUid());
			editor.putString("access_token", token.getToken());
			editor.putString("refresh_token", token.getRefreshToken());
			// Saved under "expires_in" and read back by loadWeiboToken through setExpiresTime.
			editor.putLong("expires_in", token.getExpiresTime());
			editor.apply();
			break;
		}
		}
	}
}
