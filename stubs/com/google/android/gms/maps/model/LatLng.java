package com.google.android.gms.maps.model;
public class LatLng { public final double latitude = 0, longitude = 0; }
