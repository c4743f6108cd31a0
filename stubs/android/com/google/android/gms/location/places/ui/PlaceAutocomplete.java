package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Stand-in for Play services' PlaceAutocomplete. IntentBuilder.build gives the intent of the
 * autocomplete screen (action PICK_PLACE, the typed text in EXTRA_INITIAL_TEXT). Whoever plays that
 * screen answers with RESULT_OK and EXTRA_NAME + EXTRA_LAT_LNG (read by getPlace), or with
 * RESULT_ERROR and EXTRA_STATUS (read by getStatus).
 */
public class PlaceAutocomplete {

    public static final String ACTION_PICK_PLACE = "com.google.android.gms.location.places.ui.PICK_PLACE";
    /** Text typed in the field when the screen opens (String). */
    public static final String EXTRA_INITIAL_TEXT = "initialText";
    /** Name of the chosen place (String). */
    public static final String EXTRA_NAME = "name";
    /** Position of the chosen place (LatLng). */
    public static final String EXTRA_LAT_LNG = "latLng";
    /** Status code of a failed search (int). */
    public static final String EXTRA_STATUS = "status";

    public static final int RESULT_ERROR = 2;

    public static Place getPlace(Context context, Intent intent) {
        return new Place(intent.getStringExtra(EXTRA_NAME), (LatLng) intent.getParcelableExtra(EXTRA_LAT_LNG));
    }

    public static Status getStatus(Context context, Intent intent) {
        return new Status(intent.getIntExtra(EXTRA_STATUS, CommonStatusCodes.ERROR));
    }

    public static class IntentBuilder {

        private String initialText;

        public IntentBuilder(int mode) {
        }

        public IntentBuilder setBoundsBias(LatLngBounds bounds) {
            return this;
        }

        public IntentBuilder setFilter(AutocompleteFilter filter) {
            return this;
        }

        /** Sets the initial text. */
        public IntentBuilder zzh(String text) {
            initialText = text;
            return this;
        }

        public IntentBuilder zzg(int origin) {
            return this;
        }

        /** Never throws here: there is no Play services app to check. */
        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent(ACTION_PICK_PLACE).putExtra(EXTRA_INITIAL_TEXT, initialText);
        }
    }
}
