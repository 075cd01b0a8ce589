package com.google.android.gms.location.places.ui;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for Google Play services' PlaceAutocompleteFragment: Google's place search needs the
 * Play services app and Google's servers, which can't be had here. Only the member the app calls.
 * It shows one search field; the user types "name, latitude, longitude" (e.g. "Lyon, 45.76, 4.84")
 * and submits it (search key or Enter). That text becomes the selected Place; text it cannot read
 * goes to onError.
 */
public class PlaceAutocompleteFragment extends Fragment {
    private PlaceSelectionListener listener;

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final EditText search = new EditText(inflater.getContext());
        search.setSingleLine(true);
        search.setInputType(InputType.TYPE_CLASS_TEXT);
        search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        search.setHint("City, latitude, longitude");
        search.setBackgroundColor(Color.WHITE);
        int padding = (int) (12 * inflater.getContext().getResources().getDisplayMetrics().density);
        search.setPadding(padding, padding, padding, padding);
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Enter arrives twice, pressed and released; only the press submits.
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN)
                    submit(search.getText().toString());
                return true;
            }
        });
        return search;
    }

    private void submit(String text) {
        Place place = parse(text);
        if (place != null)
            listener.onPlaceSelected(place);
        else
            listener.onError(new Status(13, "Cannot read \"" + text
                    + "\": type name, latitude, longitude (e.g. Lyon, 45.76, 4.84)"));
    }

    /** The place that "name, latitude, longitude" names, or null for any other text. */
    private static Place parse(String text) {
        String[] parts = text.split(",");
        if (parts.length != 3 || parts[0].trim().isEmpty()) return null;
        final String name = parts[0].trim();
        final LatLng latLng;
        try {
            latLng = new LatLng(Double.parseDouble(parts[1].trim()), Double.parseDouble(parts[2].trim()));
        } catch (NumberFormatException e) {
            return null;
        }
        // Written as a negation so that NaN is turned away too.
        if (!(Math.abs(latLng.latitude) <= 90 && Math.abs(latLng.longitude) <= 180)) return null;
        final String id = name + "@" + latLng.latitude + "," + latLng.longitude;
        return new Place() {
            @Override
            public CharSequence getName() {
                return name;
            }

            @Override
            public LatLng getLatLng() {
                return latLng;
            }

            @Override
            public String getId() {
                return id;
            }
        };
    }
}
