/*
 * Checks that a refreshed Firebase token is kept in the session, but reaches user 21 on the server
 * only after Phone.logIn.
 */
package com.eltenia.toyitaxiusuario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.eltenia.toyitaxiusuario.Firebase.MyFirebaseInstanceIDService;
import com.eltenia.toyitaxiusuario.Session.SessionManager;
import com.eltenia.toyitaxiusuario.server.RideServer;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TokenTest {

    @Test
    public void newTokenIsKeptAndUploadedOnlyWhenLoggedIn() throws Exception {
        RideServer server = Phone.start();
        String token = FirebaseInstanceId.getInstance().getToken();

        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        assertEquals(token, SessionManager.getSession().getToken());
        // Before the login, the server's gcm_token for user 21 is still unset.
        assertNull(server.user(21).get("gcm_token"));

        Phone.logIn();
        // The same token, refreshed again now that a session exists, is uploaded.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        assertEquals(token, server.user(21).get("gcm_token"));
    }
}
