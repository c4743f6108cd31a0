/*
 * Robolectric tests of the history and profile tabs against the local RideServer that Phone.start
 * launches. Each test starts logged in with HomeActivity set up and the main looper idled. Because
 * the tabs load over HTTP, the tests use Phone.idleUntil to wait for a visible result rather than
 * idling once.
 */
package com.eltenia.toyitaxiusuario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eltenia.toyitaxiusuario.Http.Server;
import com.eltenia.toyitaxiusuario.acitivities.HomeActivity;
import com.eltenia.toyitaxiusuario.server.RideServer;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The history and profile tabs of the home screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private RideServer server;
    private Activity home;

    @Before
    public void setUp() throws Exception {
        server = Phone.start();
        Phone.logIn();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Runs the queued first transaction and map setup so the home tab is fully in place before
        // any tab is tapped.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void historyListsTheRidesWithTheirStatusLabels() throws Exception {
        // Four rides for driver 1, one per status code, plus one for driver 0 whose status is 9.
        for (String code : new String[]{"1", "2", "4", "7"}) server.setRideStatus(Phone.newRide(1), code);
        server.setRideStatus(Phone.newRide(0), "9"); // no known driver: the row lacks driverName

        home.findViewById(R.id.historyTab).performClick();
        // The list exists only once the history fragment's view is built, and its adapter only
        // once the server has answered.
        Phone.idleUntil(() -> home.findViewById(R.id.history) != null && ((ListView) home.findViewById(R.id.history)).getAdapter() != null);
        ListView history = home.findViewById(R.id.history);
        Set<String> statuses = new HashSet<>();
        for (int i = 0; i < history.getAdapter().getCount(); i++) {
            statuses.add(((TextView) history.getAdapter().getView(i, null, history).findViewById(R.id.status)).getText().toString());
        }
        // Each expected label must appear, the unmapped code 7 must be shown as it is, and the row
        // with status 9, which has no driver name, must not be listed.
        assertTrue(statuses.containsAll(Arrays.asList("Asignado", "En proceso", "Terminado", "No encontrado", "Cancelado", "7")));
        assertTrue(!statuses.contains("9"));
        TextView first = history.getAdapter().getView(0, null, history).findViewById(R.id.mobile);
        // The first row's mobile number carries the "Celular: " prefix.
        assertEquals("Celular: 5523456789", first.getText().toString());

        // Back to the map: the place fields come back with it.
        home.findViewById(R.id.homeTab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The pickup field can be found again only because HomeFragment.onDestroyView removed the
        // old place fields before the new map was inflated.
        assertEquals("Origen", ((TextView) home.getFragmentManager().findFragmentById(R.id.pickup).getView().findViewById(R.id.label)).getText().toString());
    }

    @Test
    public void profileLoadsAndAnUpdateIsReadBack() throws Exception {
        home.findViewById(R.id.profileTab).performClick();
        // The profile has loaded once the email field holds text.
        Phone.idleUntil(() -> home.findViewById(R.id.email) != null && ((EditText) home.findViewById(R.id.email)).getText().length() > 0);
        assertEquals("maria.lopez@correo.mx", ((EditText) home.findViewById(R.id.email)).getText().toString());
        ((EditText) home.findViewById(R.id.mobile)).setText("5599998888");
        home.findViewById(R.id.updateProfile).performClick();
        Phone.idleUntil(() -> "Perfil actualizado".equals(ShadowToast.getTextOfLatestToast()));
        // The server must hold the new number for user 21, the account the test logs in as.
        assertEquals("5599998888", server.user(21).get("mobile"));

        // Opening the tab again builds a new fragment, which reloads the profile from the server.
        home.findViewById(R.id.profileTab).performClick();
        Phone.idleUntil(() -> ((EditText) home.findViewById(R.id.mobile)).getText().toString().equals("5599998888"));
        assertEquals(server.user(21).get("name"), ((EditText) home.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void answersThatComeAfterTheProfileWasLeftAreStillShown() throws Exception {
        home.findViewById(R.id.profileTab).performClick();
        Phone.idleUntil(() -> home.findViewById(R.id.email) != null && ((EditText) home.findViewById(R.id.email)).getText().length() > 0);
        // Tapping Home straight after the update replaces the profile fragment before the server
        // has answered.
        home.findViewById(R.id.updateProfile).performClick();
        home.findViewById(R.id.homeTab).performClick();
        Phone.idleUntil(() -> "Perfil actualizado".equals(ShadowToast.getTextOfLatestToast()));

        // A plain HTTP server is bound to the same port so the app's next request receives a 500
        // with an HTML body.
        server.stop(); // the service answers with an error page
        HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(Server.BASE_URL).getPort()), 0);
        down.createContext("/", ex -> {
            ex.sendResponseHeaders(500, 0);
            ex.getResponseBody().write("<h1>Error</h1>".getBytes());
            ex.close();
        });
        down.start();
        try {
            home.findViewById(R.id.profileTab).performClick();
            // The profile tab is again left before its load can answer; the error toast must still
            // appear.
            home.findViewById(R.id.homeTab).performClick();
            Phone.idleUntil(() -> "Ha ocurrido un error".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Stopped in finally so the port is freed even when the wait fails.
            down.stop(0);
        }
    }
}
