package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for Google Play services' Place (Play services can't be had here); only the members the
 * app calls. PlaceAutocompleteFragment makes one from what the user typed.
 */
public interface Place {
    CharSequence getName();

    LatLng getLatLng();

    String getId();
}
