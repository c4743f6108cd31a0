/*
 * Shows the map centred on the pickup point while a pulsing animation runs, and sets a status text
 * from the launching Intent's "action" extra. The map work waits for getMapAsync; only then is the
 * pickup read and the action handled. For "CONTACTING" it also draws the taxi's position and
 * starts ContactDriversService with the chosen driver. The MapView gets its lifecycle calls from
 * onCreate and onDestroy.
 */
package com.eltenia.toyitaxiusuario.acitivities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.eltenia.toyitaxiusuario.R;
import com.eltenia.toyitaxiusuario.Services.ContactDriversService;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

public class SearchTaxiActivity extends AppCompatActivity {

    private LatLng pickup;
    private TextView stateTV;
    private GoogleMap map;
    private PulsatorLayout pulsator;
    private MapView mapView;
    private Marker taxi;
    private BitmapDescriptor taxiIcon;
    private Polyline routePolyline;
    private boolean tracking = true;
    private Context context;
    private String action;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_taxi);
        context = this;
        taxiIcon = BitmapDescriptorFactory.fromResource(R.drawable.taxi);
        pulsator = (PulsatorLayout) findViewById(R.id.pulsator);
        pulsator.start();
        // Read once here and used later inside onMapReady, so the launching Intent must carry
        // extras holding an "action" string before the map is ready.
        action = getIntent().getExtras().getString("action");

        stateTV = (TextView) findViewById(R.id.stateTV);


        this.mapView = (MapView) findViewById(R.id.map_view);
        this.mapView.onCreate(savedInstanceState);
        // The map view is resumed right after creation because this activity forwards only
        // onCreate and onDestroy to it.
        this.mapView.onResume();
        MapsInitializer.initialize(this);
        this.mapView.getMapAsync(new OnMapReadyCallback() {

            @Override
            public void onMapReady(GoogleMap map) {
                // The field is set first so the calls below and any later use of the field refer
                // to the ready map instance.
                SearchTaxiActivity.this.map = map;


                SearchTaxiActivity.this.map.setMyLocationEnabled(true);
                SearchTaxiActivity.this.map.getUiSettings().setMyLocationButtonEnabled(false);
                SearchTaxiActivity.this.map.getUiSettings().setRotateGesturesEnabled(false);
                // Bundle.getDouble returns 0.0 for a missing key, so without "latP"/"lngP" the
                // pickup marker lands at latitude 0, longitude 0.
                pickup = new LatLng(getIntent().getExtras().getDouble("latP"), getIntent().getExtras().getDouble("lngP"));
                map.addMarker(new MarkerOptions().position(pickup));
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(pickup, 15));
                // Each case only changes the status text, except "CONTACTING", which also adds the
                // taxi marker and starts the service.
                switch (action) {
                    case "SEARCHING":
                        stateTV.setText("Buscando conductores...");
                        break;
                    case "CONTACTING":
                        stateTV.setText("Contactando al conductor");

                        // The taxi marker is added once at the coordinates passed in; nothing here
                        // moves it afterwards.
                        LatLng taxiPosition = new LatLng(getIntent().getExtras().getDouble("taxi_lat"), getIntent().getExtras().getDouble("taxi_lng"));
                        map.addMarker(new MarkerOptions().position(taxiPosition).icon(taxiIcon));

                        Log.e("driverError", getIntent().getExtras().get("driver").toString());
                        Intent serviceIntent = new Intent(context, ContactDriversService.class);
                        serviceIntent.setAction(ContactDriversService.ACTION_START_FOREGROUND_SERVICE);
                        // The driver extra is passed as its toString() form, so the service
                        // receives a String whatever type the Intent held.
                        serviceIntent.putExtra("driver", getIntent().getExtras().get("driver").toString());
                        context.startService(serviceIntent);


                        break;
                    case "ABORT":
                        stateTV.setText("No se han encontrado taxis cercanos");
                        break;
                    // Any other action leaves only the pickup marker and the layout's default
                    // status text.
                    default:
                        break;
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        // The MapView is destroyed before super.onDestroy() so it releases its resources while the
        // activity is still being torn down.
        mapView.onDestroy();
        super.onDestroy();
    }
}
