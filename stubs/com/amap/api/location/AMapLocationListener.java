package com.amap.api.location;

/**
 * Stand-in for the AMap location SDK's listener: receives each located position.
 */
public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
