package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' LatLng (Play services can't be had here); only the members the app
 * uses. The app logs it, so it reads as its two coordinates.
 */
public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
