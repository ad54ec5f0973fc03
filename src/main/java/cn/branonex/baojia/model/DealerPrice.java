/*
 * Turns a Dealer into a price entry: the constructor copies the id as a decimal string, the last
 * quoted price and the position, so later changes to the Dealer are not seen here. Distances are
 * computed on each call from a point the caller passes in.
 */
package cn.branonex.baojia.model;

import java.util.Locale;

import cn.branonex.baojia.utils.LocationHelper;

/**
 * A dealer's price entry for a car type in a city: type 0 a dealer with no earlier quote, 1 the
 * last inquiry, 2 the last comparison (time in seconds, price as quoted then); the dealer's
 * position gives its distance from the user.
 */
public class DealerPrice {
    private String dealerId;
    private int type;
    private Long lastMatchTime;
    private String lastMatchPrice;
    private double latitude;
    private double longitude;

    public DealerPrice(Dealer dealer, int type, Long lastMatchTime) {
        this.dealerId = String.valueOf(dealer.getDealerID());
        this.type = type;
        this.lastMatchTime = lastMatchTime;
        this.lastMatchPrice = dealer.getLastMatchPrice();
        this.latitude = dealer.getDealerLat();
        this.longitude = dealer.getDealerLng();
    }

    public String getDealerId() {
        return dealerId;
    }

    public int getType() {
        return type;
    }

    public Long getLastMatchTime() {
        return lastMatchTime;
    }

    public String getLastMatchPrice() {
        return lastMatchPrice;
    }

    /** Metres from the point (lat, lng). */
    public float getDistance(double lat, double lng) {
        // Each point is passed longitude first: the caller's point comes first, then the dealer's.
        return LocationHelper.calculateDistance(lng, lat, longitude, latitude);
    }

    /** The distance from the point as shown: "850m", "12.3km"; empty when the dealer has no position. */
    public String getDistanceString(double lat, double lng) {
        // Only both coordinates at zero count as no position; a dealer with just one zero
        // coordinate still gets a distance.
        if (latitude == 0 && longitude == 0) {
            return "";
        }
        float distance = getDistance(lat, lng);
        // Below 1000 the float is truncated to whole metres (850.7 gives "850m"). Otherwise it is
        // divided by 1000 and rounded to one decimal (12345 gives "12.3km"). Locale.US keeps the
        // decimal point a dot.
        return distance < 1000 ? String.format(Locale.US, "%dm", (int) distance) : String.format(Locale.US, "%.1fkm", distance / 1000);
    }
}
