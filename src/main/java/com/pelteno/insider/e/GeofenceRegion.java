/*
 * A mutable record of a geographic region: an identifier, a centre latitude and longitude, an
 * integer radius and an integer entered state. Values go in through setters and come back out
 * through getters.
 */
package com.pelteno.insider.e;

public class GeofenceRegion {
    private String identifier;
    private int entered;
    private int radius;
    private int active;
    private double latitude,longitude;

    public String getIdentifier() {
        return identifier;
    }

    public void setLatitude(double latitude){ this.latitude = latitude; }

    public void setEntered(int entered) {
        this.entered = entered;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public int getEntered() {
        return entered;
    }

    public void setLongitude(double longitude){ this.longitude = longitude; }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public int getRadius() {
        return radius;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public String toString() {
        // The output labels use the LocationModel name and m-prefixed keys, not the field names,
        // so log searches must match those labels.
        return "LocationModel{" + "mIdentifier='" + identifier + '\'' + ", mIsEntered=" + entered + ", mRadius=" + radius + ", mActive=" + active + ", mLatitude=" + latitude + ", mLongitude=" + longitude + '}';
    }
}
