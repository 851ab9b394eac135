// Stand-in for the Baidu location SDK's LocationClient (a host service that is not rebuilt here):
// it hands on to Android's LocationManager. start() and requestLocation() each report, on the
// main looper, the newest last known fix of the GPS (when the option opens it) and network
// providers, or a failed BDLocation when there is none. With a scan span of 1000 ms or more,
// each update the providers send while started is reported too. Coordinates are passed on as the providers give them.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final LocationManager manager;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable reportLast = this::reportLastKnown;
    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            report(toBD(location));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        for (String provider : option.scanSpan >= 1000 ? providers() : new ArrayList<String>()) {
            try {
                manager.requestLocationUpdates(provider, option.scanSpan, 0, updates, Looper.getMainLooper());
            } catch (RuntimeException e) {
                Log.e("LocationClient", "no updates from " + provider + ": " + e);
            }
        }
        requestLocation();
    }

    public void stop() {
        started = false;
        main.removeCallbacks(reportLast);
        manager.removeUpdates(updates);
    }

    /** Asks for one more report; only while started. */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        main.removeCallbacks(reportLast);
        main.post(reportLast);
        return 0;
    }

    private List<String> providers() {
        List<String> list = new ArrayList<>();
        if (option.openGps) {
            list.add(LocationManager.GPS_PROVIDER);
        }
        list.add(LocationManager.NETWORK_PROVIDER);
        return list;
    }

    private void reportLastKnown() {
        Location best = null;
        for (String provider : providers()) {
            try {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            } catch (RuntimeException e) {
                Log.e("LocationClient", "no last fix from " + provider + ": " + e);
            }
        }
        report(best == null ? new BDLocation(0, 0, 62) : toBD(best));
    }

    private static BDLocation toBD(Location l) {
        return new BDLocation(l.getLatitude(), l.getLongitude(), LocationManager.GPS_PROVIDER.equals(l.getProvider()) ? 61 : 161);
    }

    private void report(BDLocation location) {
        if (!started) {
            return;
        }
        for (BDLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }
}
