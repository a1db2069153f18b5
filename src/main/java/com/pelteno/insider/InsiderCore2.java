package com.pelteno.insider;

import android.content.Context;

/**
 * The SDK's per-app state: context, last known location and installed apps.
 */
public class InsiderCore2 {

    private final Context context;
    private String latitude;
    private String longitude;
    private String city;
    private String country;
    private String installedApps = "";
    private int geofenceInterval;

    public InsiderCore2(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Context getContext() {
        return context;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public void setLocation(String latitude, String longitude, String city, String country) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.country = country;
    }

    public int getGeofenceInterval() {
        return geofenceInterval;
    }

    public void setGeofenceInterval(int geofenceInterval) {
        this.geofenceInterval = geofenceInterval;
    }

    public String getInstalledApps() {
        return installedApps;
    }

    public void setInstalledApps(String installedApps) {
        this.installedApps = installedApps;
    }
}
