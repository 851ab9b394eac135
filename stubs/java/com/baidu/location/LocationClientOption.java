// Stand-in for the Baidu location SDK's LocationClientOption. Only the GPS switch and the scan
// interval change what LocationClient does here; the other settings are kept for the callers.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    boolean openGps;
    int scanSpan;

    public void setCoorType(String coorType) {
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setIgnoreKillProcess(boolean ignore) {
    }

    public void SetIgnoreCacheException(boolean ignore) {
    }

    public void setEnableSimulateGps(boolean enable) {
    }

    public void setIsNeedAddress(boolean need) {
    }

    public void setLocationMode(LocationMode mode) {
    }

    /** Milliseconds between fixes after start(); below 1000 only the first fix is wanted. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
