/*
 * Voice-clip data parsed from JSON, plus player state kept only in memory. state and tempTime are
 * transient, so neither Java serialization nor Gson, which JsonParcel uses, carries them. A copy
 * rebuilt from a parcel or stream starts with state 0 and tempTime null.
 */
package com.dratetia.libraries.clforum.model;

import java.io.Serializable;

/**
 * A voice clip of a topic or reply: its url and length ("sound_time", in ms) as the server sends
 * them, and the player's state and remaining time on this device.
 */
public class Media implements Serializable {

    private String url;
    private String sound_time;
    private transient int state;
    private transient String tempTime;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSound_time() {
        return sound_time;
    }

    public void setSound_time(String sound_time) {
        this.sound_time = sound_time;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getTempTime() {
        return tempTime;
    }

    public void setTempTime(String tempTime) {
        this.tempTime = tempTime;
    }
}
