package com.eltenia.toyitaxiusuario;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.eltenia.toyitaxiusuario.acitivities.SplashActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its host does (mvn -q test -Dtest=AppStart): the launcher, the permission
 * prompt answered "allow", then prints the screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Phone.start();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Phone.answerPermissions(splash, true);
        Activity screen = Phone.open(Phone.nextActivity());
        System.out.println("Pantalla: " + screen.getClass().getSimpleName() + "\n" + Phone.texts(screen.getWindow().getDecorView()));
    }
}
