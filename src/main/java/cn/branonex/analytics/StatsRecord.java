/*
 * Gson model of one recorded event, carrying device, app, network and user context under short
 * JSON keys, plus an event name and free-form parameters.
 */
package cn.branonex.analytics;

import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StatsRecord
{
    @Expose
    @SerializedName("uid")
    public long userId;
    @Expose
    @SerializedName("t")
    public long time;
    @Expose
    @SerializedName("g")
    public String platform;
    @Expose
    @SerializedName("sv")
    public String systemVersion;
    @Expose
    @SerializedName("av")
    public String appVersion;
    @Expose
    @SerializedName("ac")
    public String appChannel;
    @Expose
    @SerializedName("net")
    public String network;
    @Expose
    @SerializedName("sdkv")
    public String sdkVersion;
    @Expose
    @SerializedName("netd")
    public String networkDetail;
    @Expose
    @SerializedName("new")
    public int isNew;
    @Expose
    @SerializedName("newv")
    public int newVersion;

    @Expose
    @SerializedName("cold")
    public int isCold;
    @Expose
    @SerializedName("login")
    public int isLogin;

    @Expose
    @SerializedName("en")
    public String event;
    /**
     * As a JsonElement, the parameters can be any JSON shape (object, array or primitive) without
     * a fixed class.
     */
    @Expose
    @SerializedName("p")
    public JsonElement params;
    public long startTime;

    public String sessionKey;
    public int launchCount;
    public int activeTime;
}
