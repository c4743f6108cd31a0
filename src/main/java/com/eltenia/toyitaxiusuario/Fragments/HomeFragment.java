/*
 * Runs the home map: the camera centre is the pickup, reverse-geocoded into the pickup field and
 * into reference whenever the camera comes to rest, and the destination comes from the destination
 * field or from the favourite that FavAddressActivity returns. The static map exists only after
 * onMapReady, and showRide, the pickup listener and requestTaxi all use it. requestTaxi sends the
 * camera centre to the server, turns the answer into Taxi objects with their distances, sorts them
 * with ArrayTools.quicksort and starts SearchTaxiService with pickup, destination and reference.
 * The place fields belong to the activity's framework fragment manager, so onDestroyView removes
 * them itself.
 */
package com.eltenia.toyitaxiusuario.Fragments;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.eltenia.toyitaxiusuario.Http.Server;
import com.eltenia.toyitaxiusuario.Models.Taxi;
import com.eltenia.toyitaxiusuario.R;
import com.eltenia.toyitaxiusuario.Services.SearchTaxiService;
import com.eltenia.toyitaxiusuario.Session.SessionManager;
import com.eltenia.toyitaxiusuario.Tools.ArrayTools;
import com.eltenia.toyitaxiusuario.Tools.MapTools;
import com.eltenia.toyitaxiusuario.acitivities.ChatActivity;
import com.eltenia.toyitaxiusuario.acitivities.FavAddressActivity;
import com.eltenia.toyitaxiusuario.maps.CustomPlaceAutocomplete;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home map. The camera centre is the pickup point; the destination comes from place autocomplete
 * or the favourite address. A ride accepted or in course is shown with its driver.
 */
public class HomeFragment extends Fragment {

    /**
     * Null until onMapReady assigns it, and replaced by each new HomeFragment's map; being public
     * and static, it is also what the tests drive the camera through.
     */
    public static GoogleMap map;

    private MapView mapView;
    /**
     * Both fields are looked up in onCreateView and must be removed again in onDestroyView, since
     * they are not children of this fragment.
     */
    private CustomPlaceAutocomplete pickup, destinationField;
    /**
     * Null until a place or a favourite is chosen; while it is null, requestTaxi only shows a
     * toast.
     */
    private LatLng destination;
    /**
     * Address of the last resting camera centre, sent as the ride's reference; it stays empty
     * until the first camera-idle event.
     */
    private String reference = "";
    /**
     * Hidden unless showRide finds a ride that is waiting or in progress.
     */
    private View ridePanel;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        ridePanel = view.findViewById(R.id.ridePanel);

        // The place fields are framework fragments, held by the activity's own fragment manager.
        pickup = (CustomPlaceAutocomplete) getActivity().getFragmentManager().findFragmentById(R.id.pickup);
        destinationField = (CustomPlaceAutocomplete) getActivity().getFragmentManager().findFragmentById(R.id.destination);

        pickup.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                // Zoom 18 on the chosen place; when the animation ends, the camera-idle listener
                // overwrites the pickup text with the geocoded address of the new centre.
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(place.getLatLng(), 18));
            }

            @Override
            public void onError(Status status) {
                Log.e("placeError", status.toString());
            }
        });
        destinationField.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                // This is the only point that is kept; the place's name stays in the field for
                // display.
                destination = place.getLatLng();
                // The favourite is no longer the destination.
                SessionManager.getSession().setIsFav("0");
            }

            @Override
            public void onError(Status status) {
                Log.e("placeError", status.toString());
            }
        });

        mapView = view.findViewById(R.id.map_view);
        // MapView needs the host's lifecycle calls forwarded; onResume is called right away so the
        // map draws without this fragment forwarding its own onResume.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();
        // Initialising before getMapAsync lets CameraUpdateFactory and MarkerOptions be used in
        // the callbacks.
        MapsInitializer.initialize(getActivity());
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                // Fires after any camera move: a drag, the pickup listener's animation, or the
                // tests' moveMap.
                map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                    @Override
                    public void onCameraIdle() {
                        // The camera centre is the pickup point.
                        reference = MapTools.getAddress(getActivity(), map.getCameraPosition().target);
                        pickup.setText(reference);
                    }
                });
                // Called only here because showRide adds a marker, and the map exists only from
                // this point.
                showRide();
            }
        });

        view.findViewById(R.id.favAddress).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 28; onActivityResult tests only the result code, which
                // FavAddressActivity also sets to 28.
                startActivityForResult(new Intent(getActivity(), FavAddressActivity.class), 28);
            }
        });
        view.findViewById(R.id.requestTaxi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestTaxi();
            }
        });
        view.findViewById(R.id.call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL dials the driver's phone from the session without opening the
                // dialer, which Android allows only with the CALL_PHONE permission.
                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + SessionManager.getSession().getRideDriverPhone())));
            }
        });
        view.findViewById(R.id.chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ChatActivity.class));
            }
        });

        return view;
    }

    /**
     * The place fields stay in the activity's fragment manager after this view goes, so they are
     * removed with it; otherwise the layout could not be inflated again.
     */
    @Override
    public void onDestroyView() {
        // When the activity itself is being destroyed, no transaction can be committed on its
        // fragment manager, so the fields are left to go with it.
        if (!getActivity().isDestroyed()) {
            // Committed now, not queued, so that the fields are gone before a new HomeFragment
            // inflates the same ids; allowing state loss lets this run after the state has been
            // saved.
            getActivity().getFragmentManager().beginTransaction().remove(pickup).remove(destinationField).commitNowAllowingStateLoss();
        }
        // Pairs with the mapView.onCreate call in onCreateView.
        mapView.onDestroy();
        super.onDestroyView();
    }

    /**
     * FavAddressActivity answers 28 with the favourite's point and name.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled activity returns RESULT_CANCELED, not 28, so a backed-out favourite screen
        // changes nothing.
        if (resultCode == 28) {
            destination = data.getParcelableExtra("location");
            // Only the visible text is set here; FavAddressActivity sets the session's favourite
            // flag and name itself, as HomeTest checks.
            destinationField.setText(data.getStringExtra("name"));
        }
    }

    private void showRide() {
        String state = SessionManager.getSession().getRideState();
        // Any other state, such as a finished ride, leaves the panel hidden and the map without a
        // marker.
        if (state.equals("WAITING") || state.equals("PROGRESS")) {
            ((TextView) ridePanel.findViewById(R.id.rideDriver)).setText(SessionManager.getSession().getRideDriverName());
            ((TextView) ridePanel.findViewById(R.id.rideVehicle)).setText(SessionManager.getSession().getRideVehicleId());
            // The ride's pickup is stored in the session as text and parsed here; a value that is
            // not a number throws NumberFormatException.
            map.addMarker(new MarkerOptions().position(new LatLng(
                    Double.valueOf(SessionManager.getSession().getRidePLat()),
                    Double.valueOf(SessionManager.getSession().getRidePLng()))));
            ridePanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Lists the taxis near the pickup, nearest first, and hands them to SearchTaxiService.
     */
    private void requestTaxi() {
        if (destination == null) {
            Toast.makeText(getActivity(), "Elige un destino", Toast.LENGTH_SHORT).show();
            return;
        }
        // Taken at the click and made final for the callback, so later camera moves do not change
        // the pickup that is sent.
        final LatLng origin = map.getCameraPosition().target;
        // The answer may come after another tab replaced this fragment, when getActivity() is null.
        final Context context = getActivity();

        RequestParams params = new RequestParams();
        params.put("lat", origin.latitude);
        params.put("lng", origin.longitude);
        // The shared Server client sends the login key saved by LoginActivity as a header.
        Server.setHeader(SessionManager.getSession().getKey());  //seteando el api key
        Server.get("api/user/taxis/format/json", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] h, JSONArray json) {
                ArrayList<Taxi> taxis = new ArrayList<>();
                // One-element output array reused for every taxi; distanceBetween writes the
                // distance in metres to index 0.
                float[] distance = new float[1];
                for (int j = 0; j < json.length(); j++) {
                    // An entry missing a field is logged and skipped; the other taxis are still
                    // kept.
                    try {
                        JSONObject o = json.getJSONObject(j);
                        Location.distanceBetween(origin.latitude, origin.longitude, o.getDouble("latitude"), o.getDouble("longitude"), distance);
                        taxis.add(new Taxi(o.getInt("id"), o.getDouble("latitude"), o.getDouble("longitude"), distance[0]));
                    } catch (JSONException exc) {
                        exc.printStackTrace();
                    }
                }
                // Reached when the server lists no taxis or when every entry failed to parse.
                if (taxis.isEmpty()) {
                    Toast.makeText(context, "No hay taxis cerca", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(context, SearchTaxiService.class);
                // The list comes back nearest first, as ArrayToolsTest checks; Taxi is
                // Serializable, so the ArrayList travels as a Serializable extra.
                intent.putExtra("taxis", ArrayTools.quicksort(taxis));
                intent.putExtra("latP", origin.latitude);
                intent.putExtra("lngP", origin.longitude);
                // Unlike origin, destination and reference are read when the answer arrives, so a
                // destination chosen while the request is pending is the one sent.
                intent.putExtra("latD", destination.latitude);
                intent.putExtra("lngD", destination.longitude);
                intent.putExtra("reference", reference);
                // The service is started with the captured context because getActivity() may
                // already return null at this point.
                context.startService(intent);
            }

            @Override
            public void onFailure(int i, Header[] h, Throwable t, JSONObject error) {
                Toast.makeText(context, "Conexión inestable, intente de nuevo", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
