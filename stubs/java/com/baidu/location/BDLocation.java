// Stand-in for the Baidu location SDK's BDLocation: one fix (or a failed one) and its type code:
// 61 from GPS, 161 from the network, 62 when no fix could be had (coordinates 0).
package com.baidu.location;

public class BDLocation {

    private final double latitude;
    private final double longitude;
    private final int locType;

    BDLocation(double latitude, double longitude, int locType) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.locType = locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getLocType() {
        return locType;
    }
}
