package com.google.android.gms.location.places.ui;
import android.app.Fragment;
public class PlaceAutocompleteFragment extends Fragment { public void setOnPlaceSelectedListener(PlaceSelectionListener l) { } }
