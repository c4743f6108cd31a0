/*
 * Tests the taxi request and the pushes handled by MyFirebaseMessagingService against the local
 * ride server. SearchTaxiService creates a ride and contacts the first usable driver. Each
 * RIDE_DENIED push moves on to the next driver in the list, and when none is left the ride is
 * aborted. RIDE_ACCEPTED, UPDATE_RIDE, NULL_RIDE, CHAT and pushes without an action each change
 * the session's ride state or post a notification. Every test starts logged in, and the helpers
 * drain the activities and services the app started, so each assertion sees only what happened
 * since the last look.
 */
package com.eltenia.toyitaxiusuario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.eltenia.toyitaxiusuario.Firebase.MyFirebaseMessagingService;
import com.eltenia.toyitaxiusuario.Models.Taxi;
import com.eltenia.toyitaxiusuario.Services.ContactDriversService;
import com.eltenia.toyitaxiusuario.Services.SearchTaxiService;
import com.eltenia.toyitaxiusuario.Session.SessionManager;
import com.eltenia.toyitaxiusuario.acitivities.ChatActivity;
import com.eltenia.toyitaxiusuario.acitivities.HomeActivity;
import com.eltenia.toyitaxiusuario.acitivities.SearchTaxiActivity;
import com.eltenia.toyitaxiusuario.server.RideServer;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Asking for a taxi after the home screen handed the list over, and the pushes of the ride. */
@RunWith(RobolectricTestRunner.class)
public class RideTest {

    /**
     * Kept so the tests can read back the ride rows and the per-driver requests the app wrote.
     */
    private RideServer server;

    @Before
    public void setUp() throws Exception {
        server = Phone.start();
        // The login posts through Server, so it needs the server that Phone.start opened and the
        // session it bound.
        Phone.logIn();
    }

    private static ArrayList<Taxi> taxis(int... ids) {
        ArrayList<Taxi> list = new ArrayList<>();
        // Latitude is 19.43 + id/1000, so id 3 lies at 19.433; the last value is id*100, for
        // example 300.
        for (int id : ids) list.add(new Taxi(id, 19.43 + id / 1000.0, -99.13, id * 100));
        return list;
    }

    private static void push(String... data) {
        Map<String, String> map = new HashMap<>();
        // The arguments are read as key/value pairs, so push("action", "CHAT") gives
        // {action=CHAT}. An odd count fails on the last key.
        for (int i = 0; i < data.length; i += 2) map.put(data[i], data[i + 1]);
        // A fresh service is built for each push and handed the message directly, as if it had
        // been delivered.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(map));
    }

    /** The screens the app opened since the last look, by their "action". */
    private static String screens() {
        StringBuilder b = new StringBuilder();
        // getNextStartedActivity removes what it returns, so this loop empties the queue. A screen
        // without an "action" extra appends "null".
        for (Intent i; (i = shadowOf(Phone.app()).getNextStartedActivity()) != null; ) b.append(i.getStringExtra("action")).append(' ');
        return b.toString().trim();
    }

    private static Intent lastService() {
        Intent last = null;
        // This drains the started services the same way and keeps only the newest. The result is
        // null when no service was started.
        for (Intent i; (i = shadowOf(Phone.app()).getNextStartedService()) != null; ) last = i;
        return last;
    }

    private static String state(Intent screen) throws Exception {
        // The screen is opened as Android would open it, and the looper is idled so its startup
        // work has filled stateTV before it is read.
        Activity activity = Phone.open(screen);
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) activity.findViewById(R.id.stateTV)).getText().toString();
    }

    @Test
    public void searchCreatesTheRideAndAsksTheFirstActiveDriver() throws Exception {
        Intent intent = new Intent(Phone.app(), SearchTaxiService.class)
                .putExtra("taxis", taxis(3, 2, 4)).putExtra("reference", "Av. Juárez 10")
                .putExtra("latP", 19.4326).putExtra("lngP", -99.1332).putExtra("latD", 19.44).putExtra("lngD", -99.15);
        Robolectric.buildIntentService(SearchTaxiService.class, intent).create().handleIntent();

        int ride = Integer.parseInt(SessionManager.getSession().getRide());
        assertEquals("0", server.ride(ride).get("status"));
        assertEquals("Av. Juárez 10", server.ride(ride).get("reference"));
        // Driver 3 comes first in the list but gets no request; it is passed over as inactive, as
        // the five-driver test also shows.
        assertEquals("{2=REQUESTED}", server.requests(ride).toString());
        // Two screens are queued in this order: first the contacting screen carrying the driver as
        // an int, then the SEARCHING one.
        Intent contacting = shadowOf(Phone.app()).getNextStartedActivity();
        assertEquals(2, contacting.getIntExtra("driver", 0));
        assertEquals("SEARCHING", shadowOf(Phone.app()).getNextStartedActivity().getStringExtra("action"));
        assertEquals("Contactando al conductor", state(contacting));
        // The newest service is the foreground timeout for driver 2, whose id travels here as a
        // String.
        Intent timeout = lastService();
        assertEquals(ContactDriversService.ACTION_START_FOREGROUND_SERVICE, timeout.getAction());
        assertEquals("2", timeout.getStringExtra("driver"));
    }

    @Test
    public void unknownPassengerGetsNoRide() {
        // 999 is a user the server does not know, so creating the ride fails.
        SessionManager.getSession().setUser(999);
        Intent intent = new Intent(Phone.app(), SearchTaxiService.class).putExtra("taxis", taxis(1));
        Robolectric.buildIntentService(SearchTaxiService.class, intent).create().handleIntent();
        // The error toast is posted to the main looper and only shows after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Error al solicitar servicio", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(Phone.app()).getNextStartedActivity());
    }

    @Test
    public void refusalAsksTheNextDriver() {
        int ride = Phone.newRide(1);
        // The ride from newRide(1) is already with driver 1, so the search starts by asking driver
        // 1.
        MyFirebaseMessagingService.searchDrivers(Phone.app(), taxis(1, 2));
        assertEquals("{1=REQUESTED}", server.requests(ride).toString());
        push("action", "RIDE_DENIED");
        assertEquals("{1=REQUESTED, 2=REQUESTED}", server.requests(ride).toString());
        // One CONTACTING screen opens for each driver asked.
        assertEquals("CONTACTING CONTACTING", screens());
    }

    @Test
    public void refusalInAFreshProcessAbortsTheSearch() throws Exception {
        int ride = Phone.newRide(1);
        // Clearing the service's static taxis and context mimics a killed process. The denial then
        // has no list to continue with, so the ride is aborted.
        for (String name : new String[]{"taxis", "context"}) {
            java.lang.reflect.Field field = MyFirebaseMessagingService.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        push("action", "RIDE_DENIED");
        // Status 4 is what an aborted ride holds, against "0" for a new one.
        assertEquals("4", server.ride(ride).get("status"));
        assertEquals("ABORT", screens());
    }

    @Test
    public void fiveDriversAtMostInactiveSkippedThenTheSearchAborts() throws Exception {
        int ride = Phone.newRide(1);
        MyFirebaseMessagingService.searchDrivers(Phone.app(), taxis(1, 3, 2, 4, 5, 1));
        // The four denials walk 1→2→4→5, skipping 3. The fourth finds only the sixth entry left,
        // past the five the test allows, so the ride is aborted and the timeout service stopped.
        for (int i = 0; i < 4; i++) push("action", "RIDE_DENIED");
        assertEquals("[1, 2, 4, 5]", server.requests(ride).keySet().toString());
        assertEquals("4", server.ride(ride).get("status"));
        Intent last = shadowOf(Phone.app()).getNextStartedActivity();
        assertEquals("ABORT", last.getStringExtra("action"));
        assertEquals(ContactDriversService.ACTION_STOP_FOREGROUND_SERVICE, lastService().getAction());
        assertEquals("No se han encontrado taxis cercanos", state(last));
    }

    @Test
    public void acceptedRideInAFreshProcessShowsTheDriverAtHome() throws Exception {
        // A fresh process: nothing has bound the session yet.
        java.lang.reflect.Field session = SessionManager.class.getDeclaredField("session");
        // Nulling the SessionManager singleton means the push itself has to bind a session before
        // it stores the ride.
        session.setAccessible(true);
        session.set(null, null);
        push("action", "RIDE_ACCEPTED", "title", "Taxi en camino", "msg", "Tu conductor va por ti",
                "latP", "19.4326", "lngP", "-99.1332", "latD", "19.44", "lngD", "-99.15",
                "driver", "2", "driverPhone", "5523456789", "driverName", "Luis Hernández Ruiz", "vehicleId", "TX-2044");
        // After acceptance the coordinates and driver are stored as the strings the push carried.
        assertEquals("WAITING", SessionManager.getSession().getRideState());
        assertEquals("19.4326", SessionManager.getSession().getRidePLat());
        assertEquals("2", SessionManager.getSession().getRideDriver());

        Intent opened = shadowOf(Phone.app()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), opened.getComponent().getClassName());
        Activity home = Phone.open(opened);
        shadowOf(Looper.getMainLooper()).idle();
        // HomeActivity builds the ride panel from the session alone, because nothing else reached
        // it in this process.
        assertEquals(View.VISIBLE, home.findViewById(R.id.ridePanel).getVisibility());
        assertEquals("Luis Hernández Ruiz", ((TextView) home.findViewById(R.id.rideDriver)).getText().toString());
        assertEquals("TX-2044", ((TextView) home.findViewById(R.id.rideVehicle)).getText().toString());
        home.findViewById(R.id.call).performClick();
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Calling dials driverPhone from the push through ACTION_CALL.
        assertEquals(Uri.parse("tel:5523456789"), call.getData());
        home.findViewById(R.id.chat).performClick();
        assertEquals(ChatActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ridePushesMoveTheRideAndChatsOnlyNotify() {
        // A chat opens no screen but posts a notification on channel "chats" whose tap opens
        // ChatActivity. get(0) relies on it being the first notification.
        push("action", "CHAT", "title", "Ana", "msg", "Ya llegué");
        assertEquals("", screens());
        NotificationManager manager = Phone.app().getSystemService(NotificationManager.class);
        Notification chat = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("chats", chat.getChannelId());
        assertEquals(ChatActivity.class.getName(), shadowOf(chat.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("Ya llegué", chat.extras.getString(Notification.EXTRA_TEXT));

        push("action", "RIDE_ACCEPTED", "latP", "1", "lngP", "2", "driver", "4");
        push("action", "UPDATE_RIDE");
        // UPDATE_RIDE moves a WAITING ride to PROGRESS.
        assertEquals("PROGRESS", SessionManager.getSession().getRideState());
        push("action", "NULL_RIDE");
        // NULL_RIDE leaves the ride state as the string "token".
        assertEquals("token", SessionManager.getSession().getRideState());

        push("title", "Aviso", "msg", "Nueva tarifa"); // from the console: no action
        // A push with no action falls back to a plain notification under NOTIFICATION_ID.
        Notification plain = shadowOf(manager).getNotification(MyFirebaseMessagingService.NOTIFICATION_ID);
        assertEquals("Nueva tarifa", plain.extras.getString(Notification.EXTRA_TEXT));
    }
}
