package com.eltenia.toyitaxiusuario.maps;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.OnSuccessListener;
import com.eltenia.toyitaxiusuario.Fragments.HomeFragment;
import com.eltenia.toyitaxiusuario.R;

/**
 * Replaces the stock autocomplete view with a custom layout. Its label, hint and option button are
 * set from the PlaceAutocomplete XML attributes.
 */
public class CustomPlaceAutocomplete extends PlaceAutocompleteFragment {
    TextView labelTV;
    EditText contentET;
    ImageButton optionsIB;
    String label = "";
    String hint = "";
    String option = "";
    @Nullable
    private PlaceSelectionListener placeSelectionListener;
    @Nullable
    private AutocompleteFilter filter;
    @Nullable
    private LatLngBounds boundsBias;
    private EditText editText;

    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);

        //Attrs
        TypedArray a = getActivity().getTheme().obtainStyledAttributes(attrs, R.styleable.PlaceAutocomplete, 0, 0);

        try {
            // Indices follow the attribute order in R.styleable.PlaceAutocomplete: 0 is the hint,
            // 1 the label, 2 the option. An attribute that is not set gives null.
            label = a.getString(1);
            hint = a.getString(0);
            option = a.getString(2);
        } catch (Exception e) {
            Toast.makeText(context, "Error de personalización", Toast.LENGTH_SHORT).show();
        } finally {
            // Recycling in finally returns the TypedArray even if reading an attribute threw.
            a.recycle();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.custom_place_autocomplete, container, false);
        labelTV = (TextView) view.findViewById(R.id.label);
        contentET = (EditText) view.findViewById(R.id.content);
        optionsIB = (ImageButton) view.findViewById(R.id.option);


        labelTV.setText(label);
        contentET.setHint(hint);

        // The option attribute must be set, because switching on null throws. "location" wires the
        // button to recenter the map and "fav" hides it. Any other value leaves the button visible
        // with no action.
        switch (option) {
            case "location":
                optionsIB.setImageResource(R.drawable.ic_my_location);
                optionsIB.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity().getApplicationContext());
                        // Returns silently, without asking, when neither fine nor coarse location
                        // is granted.
                        if (ActivityCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        // Registering with the activity ties the listener to that activity's
                        // lifecycle.
                        mFusedLocationClient.getLastLocation().addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location location) {
                                // Got last known location. In some rare situations this can be null.

                                if (location != null) {
                                    // Uses the static HomeFragment.map at zoom 18, so that map
                                    // must already be assigned when the button is tapped.
                                    HomeFragment.map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 18));

                                }
                            }
                        });


                    }
                });


                break;
            case "fav":
                optionsIB.setVisibility(View.GONE);
                break;
        }


        // Tapping the field opens the autocomplete screen instead of accepting typed input.
        contentET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAutocomplete();
            }
        });


        return view;
    }

    @Override
    public void onDestroyView() {
        // Setting the fragment's UI to null to avoid text updates after the view has been destroyed
        contentET = null;

        super.onDestroyView();
    }

    /**
     * Sets the [LatLngBounds] used for location biasing. This can be used to prioritize
     * returned places to a certain area. However, predictions are not guaranteed to be inside the
     * bounds specified.
     *
     * @param bounds the viewport to use for location biasing
     */
    @Override
    public void setBoundsBias(@Nullable LatLngBounds bounds) {
        // Stored only; it is applied the next time openAutocomplete builds its intent.
        boundsBias = bounds;
    }

    /**
     * Sets the [AutocompleteFilter] used for selecting the type of results returned.
     *
     * @param filter the [AutocompleteFilter] to use for this auto complete.
     */
    @Override
    public void setFilter(@Nullable AutocompleteFilter filter) {

        // Like the bounds, the filter takes effect only on the next openAutocomplete call.
        this.filter = filter;
    }

    @Override
    public void setText(CharSequence text) {
        // Needs the view to exist; after onDestroyView, contentET is null.
        contentET.setText(text);


    }


    /**
     * Sets a listener to be notified when the user has selected a place or when an error has occurred during
     * the selection flow.
     *
     * @param listener callback object to notify when a place has been selected or an error has occurred.
     */

    @Override
    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.placeSelectionListener = listener;
    }

    private void checkContentEmpty() {
        if (contentET.getText().toString().isEmpty()) {

        } else {

        }
    }

    private void openAutocomplete() {
        // -1 means no error; either catch block replaces it with a Play Services error code.
        int errorCode = -1;

        try {
            // The autocomplete activity requires Google Play Services to be available. The intent
            // builder checks this and throws an exception if it is not the case.
            Intent intent = new PlaceAutocomplete.IntentBuilder(1)
                    .setBoundsBias(boundsBias)
                    .setFilter(filter)
                    .zzh(contentET.getText().toString())
                    .zzg(1)
                    .build(getActivity());
            // Request code 1 must match the check in onActivityResult.
            startActivityForResult(intent,
                    1);
        } catch (GooglePlayServicesRepairableException e) {
            // Indicates that Google Play Services is either not installed or not up to date. Prompt
            // the user to correct the issue.
            errorCode = e.getConnectionStatusCode();
            Log.e("Places", "Could not open autocomplete activity", e);


        } catch (GooglePlayServicesNotAvailableException e) {
            // Indicates that Google Play Services is not available and the problem is not easily
            // resolvable.
            errorCode = e.errorCode;
            Log.e("Places", "Could not open autocomplete activity", e);
        }

        if (errorCode != -1) {

            // Request code 2 belongs to the error dialog; onActivityResult handles only code 1.
            GoogleApiAvailability.getInstance().showErrorDialogFragment(getActivity(), errorCode, 2);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // The listener is told about the place before the field shows its name.
                Place place = PlaceAutocomplete.getPlace(getActivity(), data);
                if (placeSelectionListener != null) {
                    placeSelectionListener.onPlaceSelected(place);
                }

                setText(place.getName().toString());


            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                // Errors are forwarded to the listener. A cancelled search, or any other result
                // code, changes nothing.
                Status status = PlaceAutocomplete.getStatus(getActivity(), data);
                if (placeSelectionListener != null) {
                    placeSelectionListener.onError(status);
                }
            }

        }
        // Calls super for every request code, including codes other than 1.
        super.onActivityResult(requestCode, resultCode, data);
    }


}
