/*
 * Checks where the splash screen leads once its permission prompt is answered. A key the server
 * accepts opens HomeActivity, a rejected key opens LoginActivity with a "sesion cerrada" toast,
 * and no key opens LoginActivity at once. A denial finishes the screen without opening anything.
 */
package com.eltenia.toyitaxiusuario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.eltenia.toyitaxiusuario.Session.SessionManager;
import com.eltenia.toyitaxiusuario.acitivities.HomeActivity;
import com.eltenia.toyitaxiusuario.acitivities.LoginActivity;
import com.eltenia.toyitaxiusuario.acitivities.SplashActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Before
    public void setUp() throws Exception {
        Phone.start();
    }

    private Activity splash(boolean allow) {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The main looper clock is advanced two seconds so the splash's delayed work has started
        // the permission request before answerPermissions reads it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Phone.answerPermissions(splash, allow);
        return splash;
    }

    @Test
    public void storedValidKeyOpensHome() throws Exception {
        Phone.logIn();
        splash(true);
        assertEquals(HomeActivity.class.getName(), Phone.nextActivity().getComponent().getClassName());
    }

    @Test
    public void invalidKeyClosesTheSession() throws Exception {
        // The server does not know this key, so the check comes back refused.
        SessionManager.getSession().setKey("caducada");
        splash(true);
        assertEquals(LoginActivity.class.getName(), Phone.nextActivity().getComponent().getClassName());
        assertEquals("sesion cerrada", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noKeyGoesStraightToLogin() {
        Activity splash = splash(true);
        // With no key there is no request to wait for, so the splash's own next started activity
        // can be read at once.
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deniedPermissionsCloseTheApp() {
        Activity splash = splash(false);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
