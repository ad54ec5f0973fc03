/*
 * Holds the profile as flat fields with getters and setters. Nearly all fields are strings, even
 * counts such as gold, posts or exp, so callers must parse numbers themselves. A few values are
 * ints or a float and read 0 when absent, and two badges are nested Medal objects that may be
 * null. Beyond the accessors, the class only derives a display name and two sex checks. It is
 * Serializable, and Medal must be too, because Java serialization writes nested objects as well.
 */
package cn.branonex.chelunheadline.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * The signed-in user's profile as the app's server sends it (user/logininfo) and as UserPrefs
 * keeps it; field names are the JSON names.
 */
public class UserInfo implements Serializable {
    /**
     * No serialVersionUID is declared, so Java computes one from the class's shape. Adding,
     * removing or retyping a field changes it, and copies serialized earlier then fail with
     * InvalidClassException. Renaming a field also breaks its tie to the JSON key of the same
     * name.
     */
    private String uid;
    private String nick;
    private String sign;
    private String reg_ip;
    private String reg_time;
    private String reg_openid;
    private String type;
    private String identity;
    /**
     * gold through favorites are counts kept as strings. A missing key leaves null, not "0".
     */
    private String gold;
    private String topics;
    private String posts;
    private String kernels;
    private String favorites;
    /**
     * exp, need_exp and level_up_percent are strings, while fuel_percent is a float.
     */
    private String exp;
    /**
     * Only "1" and "2" are recognised. Any other value, or null, makes both isMan and isWoman
     * false.
     */
    private String sex;
    private String avatar;
    private String admires;
    private String gods;
    private String imgs;
    private String forums;
    /**
     * ctime, reg_time and last_topic_time are kept as given; no format is checked here.
     */
    private String ctime;
    private String cartype;
    private String cityid;
    private String city_name;
    private String phone;
    private String last_topic_time;
    private String need_exp;
    private String level_up_percent;
    private String wallpaper;
    private String car_name;
    private String fuel_time;
    private String admin_type;
    private String follower_total;
    private String following_total;
    private String small_logo;
    /**
     * The int fields read 0 when the key is missing, which can't be told apart from a real 0.
     */
    private int level;
    private int driving_years;
    private int gold_up;
    private int exp_up;
    private int secure_level;
    private int auth;
    private int is_follower;
    private int is_following;
    private float fuel_percent;
    /**
     * Both badges stay null when absent, so check them before reading their fields.
     */
    private Medal identity_auth;
    private Medal ask_daren;

    /** The name to show: the nick name. */
    public String getBeizName() {
        // Returns the same field as getNick.
        return nick;
    }

    /** sex "1" is male, "2" female (as the profile screen reads it). */
    public boolean isMan() {
        // TextUtils.equals accepts a null sex and returns false.
        return TextUtils.equals(sex, "1");
    }

    public boolean isWoman() {
        // Like isMan, so both checks can be false at once.
        return TextUtils.equals(sex, "2");
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        // The setters only store values; none of them validates or saves anything.
        this.uid = uid;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getReg_ip() {
        return reg_ip;
    }

    public void setReg_ip(String reg_ip) {
        this.reg_ip = reg_ip;
    }

    public String getReg_time() {
        return reg_time;
    }

    public void setReg_time(String reg_time) {
        this.reg_time = reg_time;
    }

    public String getReg_openid() {
        return reg_openid;
    }

    public void setReg_openid(String reg_openid) {
        this.reg_openid = reg_openid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public String getGold() {
        return gold;
    }

    public void setGold(String gold) {
        this.gold = gold;
    }

    public String getTopics() {
        return topics;
    }

    public void setTopics(String topics) {
        this.topics = topics;
    }

    public String getPosts() {
        return posts;
    }

    public void setPosts(String posts) {
        this.posts = posts;
    }

    public String getKernels() {
        return kernels;
    }

    public void setKernels(String kernels) {
        this.kernels = kernels;
    }

    public String getFavorites() {
        return favorites;
    }

    public void setFavorites(String favorites) {
        this.favorites = favorites;
    }

    public String getExp() {
        return exp;
    }

    public void setExp(String exp) {
        this.exp = exp;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAdmires() {
        return admires;
    }

    public void setAdmires(String admires) {
        this.admires = admires;
    }

    public String getGods() {
        return gods;
    }

    public void setGods(String gods) {
        this.gods = gods;
    }

    public String getImgs() {
        return imgs;
    }

    public void setImgs(String imgs) {
        this.imgs = imgs;
    }

    public String getForums() {
        return forums;
    }

    public void setForums(String forums) {
        this.forums = forums;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public String getCartype() {
        return cartype;
    }

    public void setCartype(String cartype) {
        this.cartype = cartype;
    }

    public String getCityid() {
        return cityid;
    }

    public void setCityid(String cityid) {
        this.cityid = cityid;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getLast_topic_time() {
        return last_topic_time;
    }

    public void setLast_topic_time(String last_topic_time) {
        this.last_topic_time = last_topic_time;
    }

    public String getNeed_exp() {
        return need_exp;
    }

    public void setNeed_exp(String need_exp) {
        this.need_exp = need_exp;
    }

    public String getLevel_up_percent() {
        // Returned as the raw string, unlike the float fuel_percent.
        return level_up_percent;
    }

    public void setLevel_up_percent(String level_up_percent) {
        this.level_up_percent = level_up_percent;
    }

    public String getWallpaper() {
        return wallpaper;
    }

    public void setWallpaper(String wallpaper) {
        this.wallpaper = wallpaper;
    }

    public String getCar_name() {
        return car_name;
    }

    public void setCar_name(String car_name) {
        this.car_name = car_name;
    }

    public String getFuel_time() {
        return fuel_time;
    }

    public void setFuel_time(String fuel_time) {
        this.fuel_time = fuel_time;
    }

    public String getAdmin_type() {
        return admin_type;
    }

    public void setAdmin_type(String admin_type) {
        this.admin_type = admin_type;
    }

    public String getFollower_total() {
        return follower_total;
    }

    public void setFollower_total(String follower_total) {
        this.follower_total = follower_total;
    }

    public String getFollowing_total() {
        return following_total;
    }

    public void setFollowing_total(String following_total) {
        this.following_total = following_total;
    }

    public String getSmall_logo() {
        return small_logo;
    }

    public void setSmall_logo(String small_logo) {
        this.small_logo = small_logo;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getDriving_years() {
        return driving_years;
    }

    public void setDriving_years(int driving_years) {
        this.driving_years = driving_years;
    }

    public int getGold_up() {
        return gold_up;
    }

    public void setGold_up(int gold_up) {
        this.gold_up = gold_up;
    }

    public int getExp_up() {
        return exp_up;
    }

    public void setExp_up(int exp_up) {
        this.exp_up = exp_up;
    }

    public int getSecure_level() {
        return secure_level;
    }

    public void setSecure_level(int secure_level) {
        this.secure_level = secure_level;
    }

    public int getAuth() {
        return auth;
    }

    public void setAuth(int auth) {
        this.auth = auth;
    }

    public int getIs_follower() {
        // A field that is missing from the reply gives 0.
        return is_follower;
    }

    public void setIs_follower(int is_follower) {
        this.is_follower = is_follower;
    }

    public int getIs_following() {
        return is_following;
    }

    /**
     * Stores the flag only; follower_total and following_total are not adjusted.
     */
    public void setIs_following(int is_following) {
        this.is_following = is_following;
    }

    public float getFuel_percent() {
        // 0 when absent.
        return fuel_percent;
    }

    public void setFuel_percent(float fuel_percent) {
        this.fuel_percent = fuel_percent;
    }

    public Medal getIdentity_auth() {
        // May be null; see the field.
        return identity_auth;
    }

    public void setIdentity_auth(Medal identity_auth) {
        this.identity_auth = identity_auth;
    }

    public Medal getAsk_daren() {
        return ask_daren;
    }

    public void setAsk_daren(Medal ask_daren) {
        this.ask_daren = ask_daren;
    }

    /** A badge of the user (identity or expert), kept by UserPrefs as JSON. */
    /** A badge: its text (content), its name and its colour. */
    public static class Medal implements Serializable {
        /**
         * Medal has no setters, so it can only be filled reflectively and is read-only afterwards.
         * color stays text and is not parsed here.
         */
        private String content;
        private String name;
        private String color;

        public String getContent() {
            return content;
        }

        public String getName() {
            return name;
        }

        public String getColor() {
            return color;
        }
    }
}
