/*
 * Read-only apart from the match state and match time, which CarCollectionStore changes and writes
 * back. Identity is the pair of car id and city id, so one car kept for two cities counts as two
 * entries.
 */
package cn.branonex.baojia.model;

import android.text.TextUtils;

/**
 * A car kept in the garage with its inquiry city and match state (0 pending, 1 none, 2 changed).
 */
public class CollectedCarModel {
    private String carID;
    private String cityID;
    private String cityName;
    private String carName;
    private String serialName;
    private String carImage;
    private int matchStatus;
    private long matchTime;

    public String getCarID() {
        return carID;
    }

    public String getCityID() {
        return cityID;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCarName() {
        return carName;
    }

    public String getSerialName() {
        return serialName;
    }

    public String getCarImage() {
        return carImage;
    }

    public int getMatchStatus() {
        return matchStatus;
    }

    public void setMatchStatus(int matchStatus) {
        this.matchStatus = matchStatus;
    }

    public long getMatchTime() {
        return matchTime;
    }

    public void setMatchTime(long matchTime) {
        this.matchTime = matchTime;
    }

    /** The same car kept for the same city. */
    @Override
    public boolean equals(Object o) {
        // TextUtils.equals treats two nulls as equal, so two models with no city still match when
        // their car ids match.
        return o instanceof CollectedCarModel && TextUtils.equals(carID, ((CollectedCarModel) o).carID) && TextUtils.equals(cityID, ((CollectedCarModel) o).cityID);
    }

    @Override
    public int hashCode() {
        // Built from the same two ids as equals, so equal models hash alike: car "12" in city "3"
        // hashes the string "12-3".
        return (carID + "-" + cityID).hashCode();
    }
}
