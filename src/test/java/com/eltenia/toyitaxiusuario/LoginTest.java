/*
 * Drives the login screen under Robolectric against the ride server that Phone.start brings up, by
 * typing into the email and password fields and clicking the login button. The right password must
 * store user 21 and a 32-character key in the session, open HomeActivity and finish the screen. A
 * wrong one must show a toast and store no key. Empty fields must each get the alert background,
 * and the session and screen must stay as they were.
 */
package com.eltenia.toyitaxiusuario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.eltenia.toyitaxiusuario.Session.SessionManager;
import com.eltenia.toyitaxiusuario.acitivities.HomeActivity;
import com.eltenia.toyitaxiusuario.acitivities.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private Activity login;
    private EditText email, password;

    @Before
    public void setUp() throws Exception {
        // This runs first so the server is listening and the session writes to the app's
        // preferences before the login screen is built.
        Phone.start();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        email = login.findViewById(R.id.email);
        password = login.findViewById(R.id.password);
    }

    private int background(EditText input) {
        // Backgrounds are compared by the drawable resource they were created from, so the
        // assertions can name R.drawable ids.
        return shadowOf(input.getBackground()).getCreatedFromResId();
    }

    @Test
    public void rightPasswordStoresTheSessionAndOpensHome() throws Exception {
        email.setText(Phone.EMAIL);
        password.setText(Phone.PASSWORD);
        login.findViewById(R.id.login).performClick();
        // nextActivity idles the main looper until the start shows up, because the HTTP answer
        // arrives through the looper.
        assertEquals(HomeActivity.class.getName(), Phone.nextActivity().getComponent().getClassName());
        // 21 is the id the server answers for Phone.EMAIL, the same user that TokenTest looks up.
        assertEquals(21, SessionManager.getSession().getUser());
        assertEquals(32, SessionManager.getSession().getKey().length());
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        email.setText(Phone.EMAIL);
        password.setText("otra");
        login.findViewById(R.id.login).performClick();
        // A refusal opens nothing, so the test waits for the toast instead.
        Phone.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Correo o contraseña incorrectos", ShadowToast.getTextOfLatestToast());
        assertNull(SessionManager.getSession().getKey());
    }

    @Test
    public void everyEmptyFieldIsMarkedAndNothingIsSent() throws Exception {
        login.findViewById(R.id.login).performClick();
        assertEquals(R.drawable.custom_edittext_alert, background(email));
        assertEquals(R.drawable.custom_edittext_alert, background(password));

        email.setText(Phone.EMAIL);
        login.findViewById(R.id.login).performClick();
        assertEquals(R.drawable.custom_edittext, background(email));
        assertEquals(R.drawable.custom_edittext_alert, background(password));
        // Nothing signals that no request went out, so the test waits and idles once. Any answer
        // that did come back would then reach the looper before the checks below.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(SessionManager.getSession().getKey());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }
}
