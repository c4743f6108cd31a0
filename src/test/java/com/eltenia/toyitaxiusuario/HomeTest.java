/*
 * Robolectric tests of the home map with Phone.Geocoding standing in for address lookup. The
 * helpers read place fields from the framework fragment manager, move the camera through the
 * static HomeFragment.map, and press the request button then wait for SearchTaxiService to be
 * started. Together they check pickup geocoding, the location button, the missing-destination
 * guard, taxi ordering, and the favourite flow through FavAddressActivity.
 */
package com.eltenia.toyitaxiusuario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;

import com.eltenia.toyitaxiusuario.Fragments.HomeFragment;
import com.eltenia.toyitaxiusuario.Models.Taxi;
import com.eltenia.toyitaxiusuario.Services.SearchTaxiService;
import com.eltenia.toyitaxiusuario.Session.SessionManager;
import com.eltenia.toyitaxiusuario.acitivities.FavAddressActivity;
import com.eltenia.toyitaxiusuario.acitivities.HomeActivity;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.Geocoding.class)
public class HomeTest {

    private Activity home;

    @Before
    public void setUp() throws Exception {
        Phone.start();
        Phone.logIn();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private EditText field(int id) {
        // The place fields are framework fragments, so they are found through getFragmentManager,
        // not the support manager.
        return home.getFragmentManager().findFragmentById(id).getView().findViewById(R.id.content);
    }

    /** The user moves the map; the camera comes to rest there. */
    private void moveMap(double lat, double lng) {
        // After the animation the camera comes to rest, and that runs HomeFragment's idle
        // listener, which geocodes the centre into the pickup field.
        HomeFragment.map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 17));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent requestTaxi() throws Exception {
        home.findViewById(R.id.requestTaxi).performClick();
        Intent[] started = new Intent[1];
        // The service starts only after the server answers; a one-element array lets the lambda
        // keep the intent it found.
        Phone.idleUntil(() -> (started[0] = shadowOf(home).getNextStartedService()) != null);
        assertEquals(SearchTaxiService.class.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    @Test
    public void mapCentreIsThePickupWithItsAddress() {
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, "Av. Juárez 10, Centro, Ciudad de México");
        // The shadow geocoder answers from this static list, so it is cleared at the end to keep
        // it out of other tests.
        Phone.Geocoding.addresses.add(address);
        moveMap(19.4326, -99.1332);
        // MapTools keeps the first two parts and the space after the comma.
        assertEquals("Av. Juárez 10  Centro", field(R.id.pickup).getText().toString());
        Phone.Geocoding.addresses.clear();
    }

    @Test
    public void locationButtonRecentresOnTheLastKnownLocation() throws Exception {
        shadowOf(Phone.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(19.4400);
        here.setLongitude(-99.1500);
        here.setTime(System.currentTimeMillis());
        shadowOf(home.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // The option button inside the pickup field moves the camera to the last known location.
        home.getFragmentManager().findFragmentById(R.id.pickup).getView().findViewById(R.id.option).performClick();
        Phone.idleUntil(() -> HomeFragment.map.getCameraPosition().target.equals(new LatLng(19.4400, -99.1500)));
        // The move uses zoom 18.
        assertEquals(18, HomeFragment.map.getCameraPosition().zoom, 0);
    }

    @Test
    public void withoutDestinationNoTaxiIsAskedFor() {
        home.findViewById(R.id.requestTaxi).performClick();
        assertEquals("Elige un destino", ShadowToast.getTextOfLatestToast());
        // No service may be started when the destination is missing.
        assertNull(shadowOf(home).getNextStartedService());
    }

    @Test
    public void chosenDestinationAsksTheNearestTaxisFirst() throws Exception {
        moveMap(19.4270, -99.1400);
        // Clicking the destination field starts the place picker for a result, which the test then
        // answers itself.
        field(R.id.destination).performClick();
        IntentForResult search = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(PlaceAutocomplete.ACTION_PICK_PLACE, search.intent.getAction());
        shadowOf(home).receiveResult(search.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PlaceAutocomplete.EXTRA_NAME, "Zócalo")
                .putExtra(PlaceAutocomplete.EXTRA_LAT_LNG, new LatLng(19.4326, -99.1332)));
        assertEquals("Zócalo", field(R.id.destination).getText().toString());
        // Choosing a place clears the favourite flag.
        assertEquals("0", SessionManager.getSession().getIsFav());

        Intent search2 = requestTaxi();
        StringBuilder ids = new StringBuilder();
        for (Taxi taxi : (ArrayList<Taxi>) search2.getSerializableExtra("taxis")) ids.append(taxi.getId());
        // The server's taxis, ordered by distance from this pickup.
        assertEquals("53124", ids.toString());
        assertEquals(19.4270, search2.getDoubleExtra("latP", 0), 1e-9);
        assertEquals(19.4326, search2.getDoubleExtra("latD", 0), 1e-9);
    }

    @Test
    public void savedFavouriteBecomesTheDestination() throws Exception {
        home.findViewById(R.id.favAddress).performClick();
        IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        // FavAddressActivity is built from the very intent home started, so its result can be sent
        // back as an answer to that request.
        Activity fav = Robolectric.buildActivity(FavAddressActivity.class, request.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((FavAddressActivity) fav).map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(19.4410, -99.1420), 18));
        shadowOf(Looper.getMainLooper()).idle();

        fav.findViewById(R.id.use).performClick();
        // Using the favourite without a name only shows this toast and leaves the screen open.
        assertEquals("Escribe un nombre", ShadowToast.getTextOfLatestToast());
        ((EditText) fav.findViewById(R.id.name)).setText("Casa");
        fav.findViewById(R.id.use).performClick();
        assertTrue(fav.isFinishing());
        // 28 is the result code HomeFragment.onActivityResult checks for.
        assertEquals(28, shadowOf(fav).getResultCode());
        assertEquals("1", SessionManager.getSession().getIsFav());
        assertEquals("Casa", SessionManager.getSession().getFavName());

        // The favourite's result is passed back to home, as the system would deliver it.
        shadowOf(home).receiveResult(request.intent, shadowOf(fav).getResultCode(), shadowOf(fav).getResultIntent());
        assertEquals("Casa", field(R.id.destination).getText().toString());
        // The ride request carries the favourite's latitude as its destination.
        assertEquals(19.4410, requestTaxi().getDoubleExtra("latD", 0), 1e-9);
    }
}
