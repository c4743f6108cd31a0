package com.eltenia.toyitaxiusuario;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltenia.toyitaxiusuario.Http.Server;
import com.eltenia.toyitaxiusuario.Session.SessionManager;
import com.eltenia.toyitaxiusuario.server.RideServer;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

/** What the run does in the phone's place: the ride service, the looper, permission answers. */
public class Phone {

    public static final String EMAIL = "maria.lopez@correo.mx", PASSWORD = "taxi1234";

    /** Starts the ride-service stand-in where Server points, binds a fresh session. */
    public static RideServer start() throws Exception {
        RideServer server = RideServer.start(URI.create(Server.BASE_URL).getPort());
        SessionManager.getSession().setPreferences(app());
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        return server;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (HTTP answers come through it), 10 s at most. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            if (i == 500) throw new AssertionError("no answer in time");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    public static Intent nextActivity() throws InterruptedException {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the activity that the app asked for, as Android would. */
    public static Activity open(Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** The user answers the permission prompt that the activity opened. */
    public static void answerPermissions(Activity activity, boolean allow) {
        Intent request = shadowOf(activity).getNextStartedActivity();
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        if (allow) {
            shadowOf(app()).grantPermissions(names);
        } else {
            shadowOf(app()).denyPermissions(names);
            java.util.Arrays.fill(results, -1);
        }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    /** The geocoder of the phone: it answers every point with the addresses a test gives. */
    @Implements(Geocoder.class)
    public static class Geocoding {
        public static List<Address> addresses = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return addresses;
        }
    }

    /** Logs the passenger in as the login screen does, straight through Server. */
    public static void logIn() {
        RequestParams params = new RequestParams();
        params.put("email", EMAIL);
        params.put("password", PASSWORD);
        Server.postSync("user/login/format/json", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                SessionManager.getSession().setKey(response.optString("key"));
                SessionManager.getSession().setUser(response.optInt("id"));
            }
        });
    }

    /** Creates a ride for the passenger with the given first driver; it becomes the session's ride. */
    public static int newRide(int driver) {
        RequestParams params = new RequestParams();
        params.put("driver", driver);
        params.put("passenger", SessionManager.getSession().getUser());
        params.put("latP", 19.4326);
        params.put("lngP", -99.1332);
        int[] id = new int[1];
        Server.postSync("user/createRequest/format/json", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                id[0] = response.optInt("id");
            }
        });
        SessionManager.getSession().setRide(String.valueOf(id[0]));
        return id[0];
    }

    /** The texts a user sees on the screen, top to bottom. */
    public static String texts(View view) {
        StringBuilder b = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) {
            TextView t = (TextView) view;
            b.append(t.getText().length() > 0 ? t.getText() : t.getHint() == null ? "" : "(" + t.getHint() + ")").append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) b.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return b.toString().replaceAll("\n+", "\n");
    }
}
