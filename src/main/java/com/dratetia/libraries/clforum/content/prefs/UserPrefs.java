/*
 * Reads and writes the signed-in user's profile, tokens and a few flags in one SharedPreferences
 * file, each value under one of the key fields below. getUserInfo rebuilds a whole UserInfo from
 * those entries, while the other getters and putters handle single values. A null Context is
 * replaced by resolveContext in getUserId, getUserInfo, getStringPref, putStringPref, getIntPref
 * and recordAdmire, whereas getAcToken, shouldRefreshNick and checkDefaultNick return null, false
 * or nothing on null. Each entry must be read with the type it was stored with, because
 * SharedPreferences throws ClassCastException on a mismatch.
 */
package com.dratetia.libraries.clforum.content.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.branonex.baojia.utils.PrefsUtils;

import com.dratetia.libraries.clforum.ForumDraftHelper;
import com.dratetia.libraries.clforum.util.GsonProvider;
import com.dratetia.libraries.clforum.util.NumberUtils;
import com.dratetia.libraries.clforum.model.UserInfo;
import com.google.gson.reflect.TypeToken;

import java.util.concurrent.TimeUnit;

/**
 * Static accessors over the "dratetia_userinfo" preferences file. Every method that takes a Context
 * accepts null and falls back to the context returned by resolveContext.
 */
public class UserPrefs {

    /**
     * Every accessor opens this file in MODE_PRIVATE, which keeps it private to the app.
     */
    private static String     PREFS_NAME                   = "dratetia_userinfo";

    /**
     * The key fields are public and not final, so assigning a new string to one redirects every
     * read and write that uses it, including the ones in getUserInfo.
     */
    public static String      accessTokenKey               = "ac_token";
    public static String      refreshTokenKey              = "rf_token";
    public static String      tokenExpireKey               = "token_expire";

    public static String      userIdKey                    = "user_id";
    public static String      nickKey                      = "nick_name";
    public static String      signKey                      = "prefs_sign";
    public static String      regIpKey                     = "reg_ip";
    public static String      regTimeKey                   = "reg_time";
    public static String      regOpenIdKey                 = "reg_open_id";
    public static String      typeKey                      = "type";
    public static String      identityKey                  = "identity";
    public static String      goldKey                      = "gold";
    public static String      topicsKey                    = "topics";
    public static String      postsKey                     = "posts";
    public static String      kernelsKey                   = "kernels";
    public static String      favoritesKey                 = "favorites";
    public static String      expKey                       = "exp";
    public static String      sexKey                       = "sex";
    public static String      avatarKey                    = "avatar";
    public static String      smallLogoKey                 = "small_logo";
    public static String      admiresKey                   = "admires";
    public static String      godsKey                      = "gods";
    public static String      imgsKey                      = "imgs";
    public static String      forumsKey                    = "forums";
    public static String      levelKey                     = "level";
    public static String      ctimeKey                     = "ctime";
    public static String      carTypeKey                   = "cartype";
    public static String      cityIdKey                    = "cityid";
    public static String      cityNameKey                  = "city_name";
    public static String      phoneKey                     = "phone";
    public static String      lastTopicTimeKey             = "last_topic_time";
    public static String      needExpKey                   = "need_exp";
    public static String      levelUpPercentKey            = "level_up_percent";
    public static String      drivingYearsKey              = "driving_years";
    public static String      wallpaperKey                 = "wallpaper";
    public static String      carNameKey                   = "car_name";
    public static String      fuelPercentKey               = "fuel_percent";
    public static String      fuelTimeKey                  = "fuel_time";
    public static String      goldUpKey                    = "gold_up";
    public static String      expUpKey                     = "exp_up";
    public static String      securityKey                  = "security";
    public static String      adminTypeKey                 = "admin_type";
    public static String      followerTotalKey             = "prefs_follower_total";
    public static String      followingTotalKey            = "prefs_following_total";
    public static String      authKey                      = "prefs_auth";
    public static String      defaultNickKey               = "defaultNick";
    public static String      isFollowerKey                = "prefs_is_follower";
    public static String      isFollowingKey               = "prefs_is_following";
    public static String      idAuthKey                    = "sp_id_auth";
    public static String      askAuthKey                   = "sp_ask_auth";
    /**
     * Unlike the other keys this one is private: only shouldRefreshNick reads and writes it,
     * storing epoch milliseconds from System.currentTimeMillis.
     */
    private static String     defaultNickTimeKey           = "defaultNickTime";
    public static String      speechEnableKey              = "prefs_speech_enable";
    public static String      noSpeechHintKey = "prefs_no_speech_hint";

    /**
     * Returns null when no user id is stored, whereas getUserInfo fills the same field with an
     * empty string, so a "no user" test must match the getter it uses.
     */
    public static String getUserId(Context context) {
        Context c = resolveContext(context);
        SharedPreferences   sp     = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String              uid    = sp.getString(userIdKey, null);
        return uid;
    }

    /**
     * Builds a new UserInfo on every call. Counters such as gold and posts default to "0" and text
     * fields default to "", so an empty file still yields a populated object rather than null.
     */
    public static UserInfo getUserInfo(Context context) {
        UserInfo    userInfo = new UserInfo();
        Context     c        = resolveContext(context);
        SharedPreferences  sp = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        userInfo.setUid(sp.getString(userIdKey, ""));
        userInfo.setNick(sp.getString(nickKey, ""));
        userInfo.setSign(sp.getString(signKey, ""));
        userInfo.setReg_ip(sp.getString(regIpKey, ""));
        userInfo.setReg_time(sp.getString(regTimeKey, ""));
        userInfo.setReg_openid(sp.getString(regOpenIdKey, ""));
        userInfo.setType(sp.getString(typeKey, ""));
        userInfo.setIdentity(sp.getString(identityKey, ""));
        userInfo.setGold(sp.getString(goldKey, "0"));
        userInfo.setTopics(sp.getString(topicsKey, "0"));
        userInfo.setPosts(sp.getString(postsKey, "0"));
        userInfo.setKernels(sp.getString(kernelsKey, "0"));
        userInfo.setFavorites(sp.getString(favoritesKey, "0"));
        userInfo.setExp(sp.getString(expKey, "0"));
        userInfo.setSex(sp.getString(sexKey, ""));
        userInfo.setAvatar(sp.getString(avatarKey, ""));
        userInfo.setAdmires(sp.getString(admiresKey, "0"));
        userInfo.setGods(sp.getString(godsKey, "0"));
        userInfo.setImgs(sp.getString(imgsKey, ""));
        userInfo.setForums(sp.getString(forumsKey, "0"));
        // Level, driving years, gold_up, exp_up, security, auth and the follow flags are read as
        // ints, and fuel percent as a float. Writing any of them through putStringPref would make
        // this method throw ClassCastException.
        userInfo.setLevel(sp.getInt(levelKey, 0));
        userInfo.setCtime(sp.getString(ctimeKey, ""));
        userInfo.setCartype(sp.getString(carTypeKey, ""));
        userInfo.setCityid(sp.getString(cityIdKey, ""));
        userInfo.setCity_name(sp.getString(cityNameKey, ""));
        userInfo.setPhone(sp.getString(phoneKey, ""));
        userInfo.setLast_topic_time(sp.getString(lastTopicTimeKey, ""));
        userInfo.setNeed_exp(sp.getString(needExpKey, "0"));
        userInfo.setLevel_up_percent(sp.getString(levelUpPercentKey, "0"));
        userInfo.setDriving_years(sp.getInt(drivingYearsKey, 0));
        userInfo.setWallpaper(sp.getString(wallpaperKey, ""));
        userInfo.setCar_name(sp.getString(carNameKey, ""));
        userInfo.setFuel_percent(sp.getFloat(fuelPercentKey, 0.0f));
        userInfo.setFuel_time(sp.getString(fuelTimeKey, ""));
        userInfo.setGold_up(sp.getInt(goldUpKey, 0));
        userInfo.setExp_up(sp.getInt(expUpKey, 0));
        userInfo.setSecure_level(sp.getInt(securityKey, 0));
        userInfo.setAdmin_type(sp.getString(adminTypeKey, ""));
        userInfo.setFollower_total(sp.getString(followerTotalKey, "0"));
        userInfo.setFollowing_total(sp.getString(followingTotalKey, "0"));
        userInfo.setSmall_logo(sp.getString(smallLogoKey, ""));
        userInfo.setAuth(sp.getInt(authKey, 0));
        userInfo.setIs_follower(sp.getInt(isFollowerKey, 0));
        userInfo.setIs_following(sp.getInt(isFollowingKey, 0));

        // parse medal json
        String identityAuth = sp.getString(idAuthKey, "");
        if (!TextUtils.isEmpty(identityAuth)) {
            try{
                // The anonymous TypeToken subclass captures UserInfo.Medal as the target type. Any
                // Throwable from malformed JSON is swallowed, which leaves identity_auth unset
                // instead of failing the whole profile load.
                UserInfo.Medal medal = GsonProvider.getPlainGson().fromJson(identityAuth, new TypeToken<UserInfo.Medal>() {}.getType());
                userInfo.setIdentity_auth(medal);
            } catch (Throwable th) {

            }
        }

        // parse ask medal json
        String askDaren = sp.getString(askAuthKey, "");
        if (!TextUtils.isEmpty(askDaren)) {
            try{
                // Parses the same way as the identity medal, for the value under askAuthKey; a bad
                // value leaves ask_daren unset.
                UserInfo.Medal medal = GsonProvider.getPlainGson().fromJson(askDaren, new TypeToken<UserInfo.Medal>() {}.getType());
                userInfo.setAsk_daren(medal);
            } catch (Throwable th) {

            }
        }

        return userInfo;
    }

    /**
     * Accepts any key, including ones not declared here, and returns null when the key is absent.
     */
    public static String getStringPref(Context context, String key) {
        Context             c     = resolveContext(context);
        SharedPreferences   sp    = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String              value = sp.getString(key, null);
        // Only the three city keys fall back to PrefsUtils.getString2 when nothing is stored here,
        // and that fallback receives the original context argument rather than the resolved one.
        // String.valueOf on a literal returns the same string, so these are plain equals checks.
        if(String.valueOf("prefs_set_city_fid").equals(key)||String.valueOf("prefs_set_city_name").equals(key)||String.valueOf("prefs_set_city_id").equals(key)){
            return value==null?PrefsUtils.getString2(context,key,null):value;
        }


        return value;
    }

    /**
     * commit blocks the calling thread until the write reaches disk, and its boolean result is
     * ignored. A null value removes the key, as Editor.putString defines.
     */
    public static void putStringPref(Context context, String key, String value) {
        Context             c     = resolveContext(context);
        SharedPreferences   sp    = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void checkDefaultNick(Context context) {
        if (context != null && shouldRefreshNick(context)) {
            UserInfo userInfo = UserPrefs.getUserInfo(context);
            String queryNick = userInfo.getNick();
        }
    }

    /**
     * Returns false unless the defaultNick flag is set. With the flag set, a stored stamp younger
     * than one day gives false, and an older stamp is replaced by the current time and gives true.
     * Example: with a stamp 25 hours old, 25h is not below 24h, so the stamp moves to now and the
     * method returns true, and a call an hour later returns false. A stamp of 0 skips the age
     * check and returns true without storing a time.
     */
    public static boolean shouldRefreshNick(Context context) {
        if (context != null) {
            Context c = resolveContext(context);
            SharedPreferences sp = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            boolean defaultNick = sp.getBoolean(defaultNickKey, false);
            if(defaultNick) {
                long lastTime = sp.getLong(defaultNickTimeKey, 0);
                if (lastTime != 0) {
                    if (System.currentTimeMillis() - lastTime < TimeUnit.DAYS.toMillis(1)) {
                        return false;
                    } else {
                        // apply writes to disk in the background but updates the in-memory value
                        // at once, so an immediate second call already sees the new stamp.
                        sp.edit().putLong(defaultNickTimeKey, System.currentTimeMillis()).apply();
                        return true;
                    }
                }
            }
            return defaultNick;
        }

        return false;
    }

    /**
     * Counts one more like that the user gave (the profile's "admires" counter, kept as text).
     */
    public static void recordAdmire(Context context) {
        // The count is read and written back as text because getUserInfo reads admiresKey with
        // getString, and storing an int there would make that read throw. For example, a stored
        // "7" becomes "8".
        int admires = NumberUtils.parseIntSafe(getStringPref(context, admiresKey)) + 1;
        putStringPref(context, admiresKey, String.valueOf(admires));
    }

    public static String getAcToken(Context context) {
        // A null context returns null here instead of falling back to resolveContext.
        return context == null ? null : resolveContext(context).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(accessTokenKey, null);
    }

    public static int getIntPref(Context context, String key) {
        Context             c    = resolveContext(context);
        SharedPreferences   sp   = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A missing key returns 0, so an absent entry looks the same as a stored 0. A key holding
        // a string throws ClassCastException.
        int                 res  = sp.getInt(key, 0);
        return res;
    }

    private static Context resolveContext(Context context) {
        // Passing null therefore depends on ForumDraftHelper.getCourierClient() returning a client
        // whose context is usable.
        return context == null ? ForumDraftHelper.getCourierClient().getContext() : context;
    }

}
