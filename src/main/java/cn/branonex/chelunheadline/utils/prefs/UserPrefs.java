/*
 * Maps a UserInfo profile and the login tokens to and from one preferences file. saveUserInfo
 * writes each profile field under a key constant, and loadUserInfo reads the same keys back with
 * "" or "0" defaults, so a missing file still yields a non-null UserInfo. The two medal objects
 * are stored as Gson JSON strings. A failure to convert either one is swallowed, so the rest of
 * the profile still saves or loads. Login state depends only on the access token that saveTokens
 * writes, and getPref falls back to the PrefsUtils storage for three city keys.
 */
package cn.branonex.chelunheadline.utils.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.branonex.baojia.utils.PrefsUtils;
import cn.branonex.chelunheadline.app.AppInitializer;
import cn.branonex.chelunheadline.model.UserInfo;
import cn.branonex.chelunheadline.utils.GsonProvider;

import com.google.gson.reflect.TypeToken;

/**
 * Key names and accessors for the dratetia_userinfo file, which holds the profile, tokens and loose
 * keys. Most methods resolve a null context to the application context.
 */
public class UserPrefs {
    /**
     * These key strings are also used by callers through getPref, setPref and getUserPrefs.
     * Changing a value leaves data already stored under the old key unreachable.
     */
    public static String speechEnable = "prefs_speech_enable";
    public static String noSpeechHint = "prefs_no_speech_hint";
    public static String followingTotal = "prefs_following_total";
    public static String followerTotal = "prefs_follower_total";
    public static String followingTotalChanged = "prefs_following_total_changed";

    /**
     * Every method here uses this one file, and clearUserInfo wipes all of it, tokens included.
     */
    private static String userPrefName = "dratetia_userinfo";
    /**
     * All three are written together by saveTokens; isLoggedIn and getAcToken read only acToken.
     */
    public static String acToken = "ac_token";
    public static String rfToken = "rf_token";
    public static String tokenExpire = "token_expire";

    public static String userId = "user_id";
    public static String nickName = "nick_name";
    public static String sign = "prefs_sign";
    public static String regIp = "reg_ip";
    public static String regTime = "reg_time";
    public static String regOpenId = "reg_open_id";
    public static String type = "type";
    public static String identity = "identity";
    public static String gold = "gold";
    public static String topics = "topics";
    public static String posts = "posts";
    public static String kernels = "kernels";
    public static String favorites = "favorites";

    public static String exp = "exp";
    public static String sex = "sex";
    public static String avatar = "avatar";
    public static String smallLogo = "small_logo";

    public static String admires = "admires";
    public static String gods = "gods";
    public static String imgs = "imgs";
    public static String forums = "forums";
    public static String level = "level";
    public static String ctime = "ctime";
    public static String carType = "cartype";
    public static String cityId = "cityid";
    public static String cityName = "city_name";
    public static String phone = "phone";

    public static String lastTopicTime = "last_topic_time";
    public static String needExp = "need_exp";
    public static String levelUpPercent = "level_up_percent";
    public static String drivingYears = "driving_years";
    public static String wallpaper = "wallpaper";
    public static String carName = "car_name";
    public static String fuelPercent = "fuel_percent";
    public static String fuelTime = "fuel_time";
    public static String goldUp = "gold_up";
    public static String expUp = "exp_up";
    public static String secureLevel = "security";
    public static String tagGetMsgStartTime = "tag_getmsg_start_time";

    public static String adminType = "admin_type";

    public static String myChexingBar = "prefs_my_chexing_bar";
    public static String welfareUid = "prefs_welfare_uid";
    public static String auth = "prefs_auth";
    public static String isFollowing = "prefs_is_following";
    public static String isFollower = "prefs_is_follower";
    public static String activityGroupTotal = "prefs_activity_group_total";
    public static String wallpaperNum = "wallpaper_num";
    public static String  atUser = "prefs_at_user";
    public static String  status = "status";
    public static String  carId = "car_id";
    public static String authCarName = "auth_car_name";
    public static String  appliedCount = "applied_count";
    public static String fubiAmount = "fubi_amount";
    /**
     * The dot is part of a flat key name; preferences do not treat it as a path.
     */
    public static String realName = "extension.realName";

    public static String defaultNick = "defaultNick";
    private static String defaultNickTime = "defaultNickTime";
    public static String queryScoreStatus = "spf_query_score_status";


    /**
     * Hold the JSON form of the identity-auth and ask medals; saveUserInfo removes each key when
     * the profile has no such medal.
     */
    public static String spIdAuth = "sp_id_auth";
    public static String spAskAuth = "sp_ask_auth";

    /**
     * Gives callers the raw file, so direct reads must use the same value type that saveUserInfo
     * wrote for each key.
     */
    public static SharedPreferences getUserPrefs(Context context) {
        Context ctx = resolveContext(context);
        return ctx.getSharedPreferences(userPrefName, Context.MODE_PRIVATE);
    }

    /**
     * A null info is ignored. All fields go into one editor and are written by a single commit
     * whose result is not returned.
     */
    public static void saveUserInfo(Context context, UserInfo info) {
        if (info != null) {
            SharedPreferences sp = resolveContext(context).getSharedPreferences(userPrefName, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();

            edit.putString(userId, info.getUid());
            edit.putString(nickName, info.getNick());
            edit.putString(sign, info.getSign());
            edit.putString(regIp, info.getReg_ip());
            edit.putString(regTime, info.getReg_time());
            edit.putString(regOpenId, info.getReg_openid());
            edit.putString(type, info.getType());
            edit.putString(identity, info.getIdentity());
            edit.putString(gold, info.getGold());
            edit.putString(topics, info.getTopics());
            edit.putString(posts, info.getPosts());
            edit.putString(kernels, info.getKernels());
            edit.putString(favorites, info.getFavorites());
            edit.putString(exp, info.getExp());
            edit.putString(sex, info.getSex());
            edit.putString(avatar, info.getAvatar());
            edit.putString(admires, info.getAdmires());
            edit.putString(gods, info.getGods());
            edit.putString(imgs, info.getImgs());
            edit.putString(forums, info.getForums());
            // Level, driving years, fuel percent, the gold and exp increments, security level,
            // auth and the follow flags are stored as int or float. loadUserInfo must read them
            // with the matching getter, or SharedPreferences throws ClassCastException.
            edit.putInt(level, info.getLevel());
            edit.putString(ctime, info.getCtime());
            edit.putString(carType, info.getCartype());
            edit.putString(cityId, info.getCityid());
            edit.putString(cityName, info.getCity_name());
            // Phone is written only when non-empty, so a profile without a phone keeps the number
            // saved earlier.
            if (!TextUtils.isEmpty(info.getPhone())) {

                edit.putString(phone, info.getPhone());
            }
            edit.putString(lastTopicTime, info.getLast_topic_time());
            edit.putString(needExp, info.getNeed_exp());
            edit.putString(levelUpPercent, info.getLevel_up_percent());
            edit.putInt(drivingYears, info.getDriving_years());
            edit.putString(wallpaper, info.getWallpaper());
            edit.putString(carName, info.getCar_name());
            edit.putFloat(fuelPercent, info.getFuel_percent());
            edit.putString(fuelTime, info.getFuel_time());
            edit.putInt(goldUp, info.getGold_up());
            edit.putInt(expUp, info.getExp_up());
            edit.putInt(secureLevel, info.getSecure_level());

            edit.putString(adminType, info.getAdmin_type());

            edit.putString(followerTotal, info.getFollower_total());
            edit.putString(followingTotal, info.getFollowing_total());

            edit.putString(smallLogo, info.getSmall_logo());

            edit.putInt(auth, info.getAuth());
            edit.putInt(isFollower, info.getIs_follower());
            edit.putInt(isFollowing, info.getIs_following());

            // A medal that fails to serialise is skipped silently and the JSON stored earlier
            // stays. A null medal deletes the key, so loadUserInfo leaves that medal unset.
            if(info.getIdentity_auth() != null){
                try {
                    String value = GsonProvider.getGson().toJson(info.getIdentity_auth());
                    edit.putString(spIdAuth, value);
                }catch (Throwable throwable){

                }
            }else{
                edit.remove(spIdAuth);
            }

            // Same handling for the ask medal under spAskAuth.
            if(info.getAsk_daren() != null){
                try {
                    String value = GsonProvider.getGson().toJson(info.getAsk_daren());
                    edit.putString(spAskAuth, value);
                }catch (Throwable throwable){

                }
            }else{
                edit.remove(spAskAuth);
            }

            edit.commit();
        }

    }

    /**
     * Overwrites all three token keys in one commit and returns its result. Passing null for at
     * removes the access token, which makes isLoggedIn report false.
     */
    public static boolean saveTokens(Context context, String at, String rt, long expire) {



        SharedPreferences sp = resolveContext(context).getSharedPreferences(userPrefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(acToken, at);
        edit.putString(rfToken, rt);
        edit.putLong(tokenExpire, expire);
        return edit.commit();
    }

    /**
     * Uses apply, so the write is asynchronous and gives no success flag, unlike the commit-based
     * writers here.
     */
    public static void setDefaultNickFlag(Context context, boolean flag) {


        SharedPreferences sp = resolveContext(context).getSharedPreferences(userPrefName, Context.MODE_PRIVATE);
        sp.edit().putBoolean(defaultNick, flag).apply();
    }


    public static boolean isLoggedIn(Context context) {

        // The null check comes before resolveContext, so a null context reports logged out instead
        // of reading through the application context.
        if (context == null) {
            return false;
        }
        SharedPreferences sp = resolveContext(context).getSharedPreferences(userPrefName, Context.MODE_PRIVATE);
        // Any stored access token counts, even an empty one; tokenExpire is not consulted here.
        return sp.getString(acToken, null) != null;
    }

    public static String getUserId(Context context) {

        // Returns null, not "", when no profile has been saved, unlike the empty uid that
        // loadUserInfo gives.
        SharedPreferences sp = resolveContext(context).getSharedPreferences(userPrefName, Context.MODE_PRIVATE);
        return sp.getString(userId, null);
    }

    public static String getAcToken(Context context){
        // Like isLoggedIn, a null context returns null without consulting the application context.
        if (context == null) {
            return null;
        } else {

            SharedPreferences sp = resolveContext(context).getSharedPreferences(userPrefName, Context.MODE_PRIVATE);
            return sp.getString(acToken, null);
        }
    }

    public static UserInfo loadUserInfo(Context context) {
        // Always returns a new object. Missing text fields get "", counters get "0" and numeric
        // fields get 0, so a missing profile cannot be told apart from an empty one by null
        // checks.
        UserInfo info = new UserInfo();
        SharedPreferences sp = resolveContext(context).getSharedPreferences(userPrefName, Context.MODE_PRIVATE);
        info.setUid(sp.getString(userId, ""));
        info.setNick(sp.getString(nickName, ""));
        info.setSign(sp.getString(sign, ""));
        info.setReg_ip(sp.getString(regIp, ""));
        info.setReg_time(sp.getString(regTime, ""));
        info.setReg_openid(sp.getString(regOpenId, ""));
        info.setType(sp.getString(type, ""));
        info.setIdentity(sp.getString(identity, ""));
        info.setGold(sp.getString(gold, "0"));
        info.setTopics(sp.getString(topics, "0"));
        info.setPosts(sp.getString(posts, "0"));
        info.setKernels(sp.getString(kernels, "0"));
        info.setFavorites(sp.getString(favorites, "0"));
        info.setExp(sp.getString(exp, "0"));
        info.setSex(sp.getString(sex, ""));
        info.setAvatar(sp.getString(avatar, ""));
        info.setAdmires(sp.getString(admires, "0"));
        info.setGods(sp.getString(gods, "0"));
        info.setImgs(sp.getString(imgs, ""));
        info.setForums(sp.getString(forums, "0"));
        info.setLevel(sp.getInt(level, 0));
        info.setCtime(sp.getString(ctime, ""));
        info.setCartype(sp.getString(carType, ""));
        info.setCityid(sp.getString(cityId, ""));
        info.setCity_name(sp.getString(cityName, ""));
        // Defaults to "", which matches saveUserInfo skipping empty phones.
        info.setPhone(sp.getString(phone, ""));
        info.setLast_topic_time(sp.getString(lastTopicTime, ""));
        info.setNeed_exp(sp.getString(needExp, "0"));
        info.setLevel_up_percent(sp.getString(levelUpPercent, "0"));
        info.setDriving_years(sp.getInt(drivingYears, 0));
        info.setWallpaper(sp.getString(wallpaper, ""));
        info.setCar_name(sp.getString(carName, ""));
        info.setFuel_percent(sp.getFloat(fuelPercent, 0));
        info.setFuel_time(sp.getString(fuelTime, ""));
        info.setGold_up(sp.getInt(goldUp, 0));
        info.setExp_up(sp.getInt(expUp, 0));
        info.setSecure_level(sp.getInt(secureLevel, 0));
        info.setAdmin_type(sp.getString(adminType, ""));
        info.setFollower_total(sp.getString(followerTotal, "0"));
        info.setFollowing_total(sp.getString(followingTotal, "0"));
        info.setSmall_logo(sp.getString(smallLogo, ""));
        info.setAuth(sp.getInt(auth, 0));
        info.setIs_follower(sp.getInt(isFollower, 0));
        info.setIs_following(sp.getInt(isFollowing, 0));
        // Medals are parsed with GsonProvider.getGsonExcluding(); unparseable or empty JSON leaves
        // the medal unset instead of failing the load.
        String idAuth = sp.getString(spIdAuth, "");
        if(!TextUtils.isEmpty(idAuth)){
            try {
                UserInfo.Medal idAuthObj = GsonProvider.getGsonExcluding().fromJson(idAuth,
                        new TypeToken<UserInfo.Medal>() {
                        }.getType());
                info.setIdentity_auth(idAuthObj);

            }catch (Throwable ex){

            }
        }

        String askAuth = sp.getString(spAskAuth, "");
        if(!TextUtils.isEmpty(askAuth)){
            try {
                UserInfo.Medal askAuthObj = GsonProvider.getGsonExcluding().fromJson(askAuth,
                        new TypeToken<UserInfo.Medal>() {
                        }.getType());
                info.setAsk_daren(askAuthObj);

            }catch (Throwable ex){

            }
        }




        return info;
    }
    public static String getPref(Context context,String key){
        // Reads any string key from the user file and returns null when it is absent.
        SharedPreferences sharedPreferences=resolveContext(context).getSharedPreferences(userPrefName,Context.MODE_PRIVATE);
        String returnKey=sharedPreferences.getString(key,null);
        // 城市相关的值不存在时，回退到报价模块的存储
        if (("prefs_set_city_fid".equals(key))||"prefs_set_city_name".equals(key)||"prefs_set_city_id".equals(key)) {
            // Only a null result triggers the fallback; an empty stored string is returned as it
            // is. The original context, possibly null, is passed to PrefsUtils unresolved.
            if (returnKey==null) {
                return PrefsUtils.getString2(context,key,null);
            }
        }
        return returnKey;
    }
    /**
     * Writes a string under any key in the user file and commits; a null value removes the key.
     */
    public static void setPref(Context context,String key,String value){
        SharedPreferences sharedPreferences=resolveContext(context).getSharedPreferences(userPrefName,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putString(key,value);
        editor.commit();
    }
    /**
     * Clears the whole file: profile, tokens, flags and any setPref keys alike. The context is
     * used directly, without the null fallback, so it must not be null.
     */
    public static void clearUserInfo(Context context){
        SharedPreferences sp=context.getSharedPreferences(UserPrefs.userPrefName,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.clear();
        editor.commit();
    }

    private static Context resolveContext(Context context) {
        if(context == null){
            context = AppInitializer.getAppContext();
        }
        return context;
    }
}
