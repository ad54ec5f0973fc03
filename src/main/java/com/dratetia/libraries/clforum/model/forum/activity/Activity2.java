/*
 * Holds one activity of an activity topic as read from the server, with its ids kept as strings.
 * The id, topic, forum and status fields are read-only. The place fields (location and
 * coordinates) also have setters, so a place picked on the topic screen can overwrite what was
 * received; city and its code have setters only.
 */
package com.dratetia.libraries.clforum.model.forum.activity;

/**
 * An activity topic's activity (activity2/info): its id, topic, forum, state (3 ended, 4
 * cancelled) and place; the topic screen also keeps the place the user picked in it.
 */
public class Activity2 {
    private String act2_id;
    private String tid;
    private String fid;
    /**
     * Only 3 and 4 get their own text in ForumActivityView; any other value is shown there as an
     * activity still going on.
     */
    private int status;
    private String location;
    /**
     * Latitude and longitude are held as strings, both as received and as set, and are never
     * parsed here.
     */
    private String a_lat;
    private String a_lng;
    private String city;
    private String cityCode;

    public String getAct2_id() {
        return act2_id;
    }

    public String getTid() {
        return tid;
    }

    public String getFid() {
        return fid;
    }

    public int getStatus() {
        return status;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getA_lat() {
        return a_lat;
    }

    public void setA_lat(String a_lat) {
        this.a_lat = a_lat;
    }

    public String getA_lng() {
        return a_lng;
    }

    public void setA_lng(String a_lng) {
        this.a_lng = a_lng;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }
}
