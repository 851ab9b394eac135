package com.android.silin.utils;

import android.location.Location;

/**
 * Geographic helpers for LocationUtils.
 */
public class GeoHasher {

    /** Distance in metres between two points given in degrees. */
    public static double GetDistance(double lat1, double lng1, double lat2, double lng2) {
        float[] result = new float[1];
        Location.distanceBetween(lat1, lng1, lat2, lng2, result);
        return result[0];
    }
}
