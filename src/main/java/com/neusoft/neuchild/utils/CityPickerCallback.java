package com.neusoft.neuchild.utils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;

/**
 * Turns the first answer of a location client into the city it found, or a failure when there is
 * no fix (the user then picks a city from a list). The client is stopped after that answer.
 */
public abstract class CityPickerCallback implements AMapLocationListener {

    private final AMapLocationClient client;

    public CityPickerCallback(AMapLocationClient client) {
        this.client = client;
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        client.stopLocation();
        if (location != null && location.getErrorCode() == AMapLocation.LOCATION_SUCCESS
                && location.getCity() != null) {
            onCityLocated(location.getCity());
        } else {
            onLocateFailed();
        }
    }

    public abstract void onCityLocated(String district);

    public abstract void onLocateFailed();
}
