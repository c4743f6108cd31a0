package com.google.android.gms.location.places.ui;

import android.app.Fragment;

import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Stand-in for Play services' PlaceAutocompleteFragment (a framework Fragment): the setters a
 * subclass overrides; the stand-in itself shows nothing.
 */
public class PlaceAutocompleteFragment extends Fragment {

    public void setBoundsBias(LatLngBounds bounds) {
    }

    public void setFilter(AutocompleteFilter filter) {
    }

    public void setText(CharSequence text) {
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
    }
}
