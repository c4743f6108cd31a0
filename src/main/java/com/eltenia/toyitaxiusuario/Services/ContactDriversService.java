package com.eltenia.toyitaxiusuario.Services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.eltenia.toyitaxiusuario.Http.Server;
import com.eltenia.toyitaxiusuario.R;
import com.eltenia.toyitaxiusuario.Session.SessionManager;
import com.eltenia.toyitaxiusuario.acitivities.SearchTaxiActivity;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * Foreground service driven by the two action strings. A start schedules one CANCEL response to
 * the ride request 20 s later, unless a stop or the next start comes first.
 */
public class ContactDriversService extends Service {
    public static final String ACTION_START_FOREGROUND_SERVICE = "ACTION_START_FOREGROUND_SERVICE";
    public static final String ACTION_STOP_FOREGROUND_SERVICE = "ACTION_STOP_FOREGROUND_SERVICE";
    private Handler handler;
    private Runnable runnable;

    private String driver;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY, the system can restart the service with a null intent. In that case
        // nothing is scheduled.
        if (intent != null) {
            String action = intent.getAction();
            Log.e("serviceDrivers", "startCommand");
            switch (action) {
                case ACTION_START_FOREGROUND_SERVICE:
                    // Stored in a field that the runnable reads when it fires. A later start
                    // replaces the earlier runnable, so only the newest driver is cancelled.
                    driver = intent.getExtras().getString("driver");
                    startForegroundService();
                    break;
                case ACTION_STOP_FOREGROUND_SERVICE:
                    stopForegroundService();
                    break;
            }
        }
        return START_STICKY;
    }

    private void startForegroundService() {
        Log.e("serviceDrivers", "start");
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }

        // Ride, passenger and key are read from the session when the runnable runs, not when it is
        // scheduled.
        runnable = new Runnable() {
            @Override
            public void run() {
                Log.e("serviceDrivers", "Runnable " + driver);
                RequestParams params = new RequestParams();
                params.put("response", "CANCEL");
                params.put("ride", SessionManager.getSession().getRide());
                params.put("driver", driver);
                params.put("passenger", SessionManager.getSession().getUser());

                Server.setHeader(SessionManager.getSession().getKey());
                Server.post("api/driver/rideRequest/format/json", params, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        Log.e("rideRun", response.toString());
                    }
                });
            }
        };

        handler = new Handler();
        // Runs once after 20000 ms on the looper of the thread calling onStartCommand. A stop, or
        // the next start, removes it.
        handler.postDelayed(runnable, 20000);

        // Create notification default intent.
        Intent notificationIntent = new Intent(this, SearchTaxiActivity.class);
        // Tapping the notification clears the existing task and starts SearchTaxiActivity fresh.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);

        // Create notification builder.
        Notification notification = new NotificationCompat.Builder(this, "default")
                .setSmallIcon(R.drawable.notification)
                .setContentTitle("Demo Cab Conductor")
                .setContentText("Contactando conductor")
                .setContentIntent(pendingIntent).build();

        // Make this service run in the foreground, supplying the ongoing
        // notification to be shown to the user while in this state.
        startForeground(1, notification);
    }

    /**
     * Removing the callback before 20 s means no CANCEL is posted. The handler is null if stop
     * arrives before any start.
     */
    private void stopForegroundService() {
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }

        // Remove service from foreground state,
        // thus allowing it to be killed if more memory is needed.
        this.stopForeground(true);

        // Stop service.
        this.stopSelf();
        Log.e("serviceDrivers", "stop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("CDS", "destroy");
    }
}
