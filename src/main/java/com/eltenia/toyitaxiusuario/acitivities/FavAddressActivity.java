/*
 * Lets the user choose a favourite place by moving a map and naming it. Once the map is ready, it
 * centres on the saved favourite when the session has one, and otherwise on the device's last
 * known location. Every time the camera settles, the map centre becomes the chosen point. The use
 * button saves that point and name to the session, sets the favourite flag, and returns both to
 * the caller as the activity result.
 */
package com.eltenia.toyitaxiusuario.acitivities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnSuccessListener;
import com.eltenia.toyitaxiusuario.R;
import com.eltenia.toyitaxiusuario.Session.SessionManager;

public class FavAddressActivity extends AppCompatActivity {

    public GoogleMap map;

    private MapView mapView;
    private EditText name;
    private Button use;

    /**
     * Holds the map centre at the last camera idle. It stays null until the camera has settled
     * once, and the use button will not proceed while it is null.
     */
    private LatLng location;

    private RadioGroup type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fav_address);

        use = findViewById(R.id.use);
        name = findViewById(R.id.name);
        mapView = findViewById(R.id.map_view);

        // MapView needs its host's lifecycle calls forwarded to it: onCreate and onResume are
        // called here, and onDestroy in onDestroy.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();

        MapsInitializer.initialize(this.getApplicationContext());

        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {

                map = googleMap;

                // An empty name is treated as no saved favourite. In that case, or when either
                // saved coordinate is empty, the camera goes to the device location instead.
                String favName = SessionManager.getSession().getFavName();

                if(!favName.equals("")){

                    if(!SessionManager.getSession().getFavLat().equals("") && !SessionManager.getSession().getFavLng().equals("")){

                        // Saved coordinates are stored as text and parsed back with
                        // Double.valueOf. Zoom level 18 is used both here and in autoLoc.
                        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                                Double.valueOf(SessionManager.getSession().getFavLat()),
                                Double.valueOf(SessionManager.getSession().getFavLng())
                        ),18));

                        name.setText(favName);

                    }else{

                        FavAddressActivity.this.autoLoc();
                    }




                }else{

                    FavAddressActivity.this.autoLoc();
                }

                map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                    @Override
                    public void onCameraIdle() {

                        // Overwrites location every time the camera stops, so the saved point is
                        // wherever the map centre was last left.
                        location = map.getCameraPosition().target;


                    }
                });
            }
        });

        use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Requires both a non-empty name and a settled camera; otherwise it only shows a
                // toast.
                if(!name.getText().toString().equals("") && location != null){

                    SessionManager.getSession().setFavLat(String.valueOf(location.latitude));
                    SessionManager.getSession().setFavLng(String.valueOf(location.longitude));
                    SessionManager.getSession().setFavName(name.getText().toString());

                    select();
                }else{

                    Toast.makeText(FavAddressActivity.this, "Escribe un nombre", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    /**
     * The empty body replaces the default back handling, so pressing back does not finish this
     * screen.
     */
    @Override
    public void onBackPressed() {
        //nothing
    }

    private void select(){

        Intent data = new Intent();
        // LatLng is Parcelable, so it can travel as an extra. The result Intent carries the point
        // under "location" and the label under "name".
        data.putExtra("location", location);
        data.putExtra("name",name.getText().toString());

        SessionManager.getSession().setIsFav("1");

        // The caller receives result code 28 rather than RESULT_OK.
        setResult(28,data);

        finish();
    }


    /**
     * Moves the camera to the device's last known location when fine or coarse location permission
     * is already granted. It requests no permission, so without one the camera stays where it is.
     */
    private void autoLoc(){

        FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this.getApplicationContext());
        if (ActivityCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION)

                == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            mFusedLocationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {

                @Override
                public void onSuccess(Location location) {

                    // getLastLocation can deliver null, for instance when no fix is cached, and
                    // the camera is then left unchanged. This parameter hides the location field,
                    // which this callback does not touch.
                    if(location != null){

                        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                                location.getLatitude(),
                                location.getLongitude()
                        ),18));
                    }
                }
            });
        }
    }
}
