/*
 * Robolectric tests of ContactDriversService's 20-second timeout. Each start command carries a
 * driver id, and the tests read from RideServer what was sent for the ride. Looper time is
 * advanced by hand, and a short sleep lets any HTTP request reach the server before it is checked.
 */
package com.eltenia.toyitaxiusuario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.eltenia.toyitaxiusuario.Services.ContactDriversService;
import com.eltenia.toyitaxiusuario.server.RideServer;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** A driver who doesn't answer within 20 s is told the request is cancelled. */
@RunWith(RobolectricTestRunner.class)
public class ContactDriversTest {

    private RideServer server;
    private int ride;

    @Before
    public void setUp() throws Exception {
        server = Phone.start();
        Phone.logIn();
        ride = Phone.newRide(2);
    }

    private ServiceController<ContactDriversService> contact(String driver) {
        // create followed by startCommand mirrors what happens when the service is started with
        // this intent.
        return Robolectric.buildService(ContactDriversService.class,
                new Intent(ContactDriversService.ACTION_START_FOREGROUND_SERVICE).putExtra("driver", driver)).create().startCommand(0, 1);
    }

    @Test
    public void cancelIsSentTwentySecondsAfterTheStart() throws Exception {
        contact("2");
        // After 19 seconds of looper time nothing may have been sent for the ride yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
        Thread.sleep(300);
        assertTrue(server.requests(ride).isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One more second reaches 20, and the entry for driver 2 must become CANCEL.
        Phone.idleUntil(() -> "CANCEL".equals(server.requests(ride).get(2)));
    }

    @Test
    public void stopBeforeThenSendsNothing() throws Exception {
        ServiceController<ContactDriversService> service = contact("2");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The next driver is contacted: the first timer goes, and the stop ends the second one.
        service.withIntent(new Intent(ContactDriversService.ACTION_START_FOREGROUND_SERVICE).putExtra("driver", "4")).startCommand(0, 2);
        service.withIntent(new Intent(ContactDriversService.ACTION_STOP_FOREGROUND_SERVICE)).startCommand(0, 3);
        // Thirty more seconds is past both timers, so any cancel still scheduled would have fired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // An empty map means neither the first driver nor the second was sent anything.
        assertEquals("{}", server.requests(ride).toString());
    }
}
