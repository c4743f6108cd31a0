/*
 * Turns incoming push data messages into session updates, screens and notifications, and runs a
 * driver search one taxi at a time. onMessageReceived binds the session, makes sure the channels
 * exist and passes the data map to sendNotification, which acts on its "action" value. The search
 * state lives in static fields: searchDrivers stores the candidate list and resets the position,
 * and requestTaxi asks the taxi at that position. The position moves on when the server answers
 * "INACTIVE" or when a RIDE_DENIED push arrives. The search ends either in openActivity, when a
 * driver answers, or in an abort after the list or five tries run out.
 */
package com.eltenia.toyitaxiusuario.Firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.eltenia.toyitaxiusuario.Http.Server;
import com.eltenia.toyitaxiusuario.Models.Taxi;
import com.eltenia.toyitaxiusuario.R;
import com.eltenia.toyitaxiusuario.Services.ContactDriversService;
import com.eltenia.toyitaxiusuario.Session.SessionManager;
import com.eltenia.toyitaxiusuario.acitivities.ChatActivity;
import com.eltenia.toyitaxiusuario.acitivities.HomeActivity;
import com.eltenia.toyitaxiusuario.acitivities.SearchTaxiActivity;

import cz.msebera.android.httpclient.Header;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Raised before each message, so the first notification uses id 2 and every message gets its
     * own notification id and PendingIntent request code.
     */
    public static int NOTIFICATION_ID = 1;
    /**
     * Set by searchDrivers, or by a RIDE_DENIED push if still unset. It is used to start the
     * stop-service call and SearchTaxiActivity from static methods.
     */
    private static Context context;
    private static List<Taxi> taxis;
    private static int requesting;
    /**
     * Position in taxis of the driver being asked. openActivity reads the same position to
     * describe the driver who answered.
     */
    private static int index;
    private static Handler handler;
    private static Runnable runnable;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // The session is bound before any action handler below writes ride data into it.
        SessionManager.getSession().setPreferences(getApplicationContext());
        // On API 26+ notifications need an existing channel. Creating the channels again on each
        // message is harmless, because an existing channel id is only updated.
        initChannels(getApplicationContext());
        sendNotification(remoteMessage.getData());
    }

    /**
     * Every data entry is logged and copied into the bundle, which supplies the notification's
     * "title" and "msg". If either key is missing, that part of the notification has no text.
     */
    private void sendNotification(Map<String, String> data) {
        NOTIFICATION_ID++;
        Bundle bundle = new Bundle();
        for (String key : data.keySet()) {
            Log.e(key, data.get(key));
            bundle.putString(key, data.get(key));
        }
        Intent intent = new Intent(this, HomeActivity.class);
        // NEW_TASK is needed to start an activity from a service, and CLEAR_TASK makes
        // HomeActivity the only screen of that task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        if (data.containsKey("action")) {
            intent.putExtra("action", data.get("action"));
        }
        // A message without "action", such as a plain console notification, matches none of the
        // checks below.
        if ("RIDE_ACCEPTED".equals(data.get("action"))) {
            // HomeActivity gets the pickup point and driver as extras. The full ride, including
            // the destination and the driver's phone, name and vehicle, is stored in the session
            // with state WAITING.
            intent.putExtra("latP", data.get("latP"));
            intent.putExtra("lngP", data.get("lngP"));
            intent.putExtra("driver", data.get("driver"));
            SessionManager.getSession().setRideState("WAITING");
            SessionManager.getSession().setRideDLat(data.get("latD"));
            SessionManager.getSession().setRidePLat(data.get("latP"));
            SessionManager.getSession().setRideDLng(data.get("lngD"));
            SessionManager.getSession().setRidePLng(data.get("lngP"));
            SessionManager.getSession().setRideDriver(data.get("driver"));
            SessionManager.getSession().setRideDriverPhone(data.get("driverPhone"));
            SessionManager.getSession().setRideDriverName(data.get("driverName"));
            SessionManager.getSession().setRideVehicleId(data.get("vehicleId"));
        }
        // The session's ride state goes through these steps: WAITING when a ride is accepted,
        // PROGRESS on UPDATE_RIDE, and null on NULL_RIDE.
        if ("UPDATE_RIDE".equals(data.get("action"))) SessionManager.getSession().setRideState("PROGRESS");
        if ("NULL_RIDE".equals(data.get("action"))) SessionManager.getSession().setRideState(null);

        // Uses the "default" channel. In the vibration pattern each value lasts one second,
        // alternating wait and buzz, which gives three buzzes. The light is yellow, on for 2 s and
        // off for 1 s.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "default")
                .setSmallIcon(R.drawable.notification)
                .setContentTitle(bundle.getString("title"))
                .setContentText(bundle.getString("msg"))
                .setAutoCancel(true)
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000, 1000})
                .setLights(Color.YELLOW, 2000, 1000);

        // Chat messages go to the high-importance "chats" channel, and tapping them opens
        // ChatActivity. They play no sound and do not open a screen on their own.
        if ("CHAT".equals(data.get("action"))) {
            mBuilder.setChannelId("chats");
            mBuilder.setContentIntent(PendingIntent.getActivity(this, NOTIFICATION_ID, new Intent(this, ChatActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), PendingIntent.FLAG_ONE_SHOT));
        } else if (!"RIDE_DENIED".equals(data.get("action"))) {
            // Every action except CHAT and RIDE_DENIED, including messages with no action, plays
            // the ride sound and opens HomeActivity at once, without waiting for a tap.
            MediaPlayer player = MediaPlayer.create(this, R.raw.carrera);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Each message creates its own player, and releasing it when playback ends
                    // frees it.
                    mp.release();
                }
            });
            player.start();
            startActivity(intent);
        }


        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // RIDE_DENIED posts no notification and only moves the search forward.
        if (!"RIDE_DENIED".equals(data.get("action"))) notificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        else {
            // the driver refused: try the next taxi in the list
            index++;
            // In a restarted process searchDrivers never ran: with no list left the search aborts.
            if (context == null) context = getApplicationContext();
            requestTaxi();
        }
    }

    private void initChannels(Context context) {
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

        NotificationChannel mChannel = new NotificationChannel("default",
                "Default channel",
                NotificationManager.IMPORTANCE_DEFAULT);
        mChannel.setDescription("Default");
        notificationManager.createNotificationChannel(mChannel);

        NotificationChannel chatChannel = new NotificationChannel("chats",
                "Chats channel",
                NotificationManager.IMPORTANCE_HIGH);
        chatChannel.setDescription("Chats");
        notificationManager.createNotificationChannel(chatChannel);
    }

    /**
     * Starts a new search. It replaces the list and context and restarts at position 0, so a list
     * of three taxis first asks the taxi at index 0.
     */
    public static void searchDrivers(Context c, List<Taxi> t) {
        Log.e("taxisSize", t.size() + "");
        context = c;
        taxis = t;
        index = 0;
        requesting = 0;
        requestTaxi();
    }

    public static void requestTaxi() {
        // At most five drivers are asked. With eight taxis, indices 0 to 4 are tried and index 5
        // leads to the abort branch. An empty or null list aborts at once.
        if (taxis != null && index < taxis.size() && index < 5) {
            RequestParams params = new RequestParams();
            params.put("ride", SessionManager.getSession().getRide());
            params.put("driver", taxis.get(index).getId());
            params.put("passenger", SessionManager.getSession().getUser());
            Log.e("requesting", taxis.get(index).getId() + "");
            // Sends the ride, the driver at the current position and the passenger.
            Server.postSync("user/requestTaxi/format/json", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] h, JSONObject json) {
                    try {
                        // "INACTIVE" moves on to the next taxi. Any other status takes the pickup
                        // point from the reply and ends the search. A reply missing these keys is
                        // only printed, and no further request or abort follows.
                        if (json.getString("status").equals("INACTIVE")) {
                            index++;
                            requestTaxi();
                        } else openActivity(json.getDouble("latP"), json.getDouble("lngP"));
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } else {
            Log.e("aborting", "true");
            RequestParams params = new RequestParams();
            params.put("ride", SessionManager.getSession().getRide());
            params.put("passenger", SessionManager.getSession().getUser());
            // The server is told that the ride request is abandoned. The empty handler ignores its
            // reply.
            Server.postSync("user/rideRequestAbort/format/json", params, new JsonHttpResponseHandler() {
            });
            // Nobody took the ride: the driver timeout stops and the search screen shows the abort.
            Intent in = new Intent(context, ContactDriversService.class);
            in.setAction(ContactDriversService.ACTION_STOP_FOREGROUND_SERVICE);
            context.startService(in);
            // CLEAR_TOP brings an open SearchTaxiActivity to the front with the "ABORT" action.
            Intent intent = new Intent(context.getApplicationContext(), SearchTaxiActivity.class);
            intent.putExtra("action", "ABORT");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }

    /**
     * Stops the foreground ContactDriversService and opens SearchTaxiActivity with "CONTACTING".
     * It reads the driver's id and position from taxis at the current index, so the index must
     * still point to the taxi that answered.
     */
    public static void openActivity(Double latP, Double lngP) {
        Intent in = new Intent(context, ContactDriversService.class);
        in.setAction(ContactDriversService.ACTION_STOP_FOREGROUND_SERVICE);
        context.startService(in);

        Intent intent = new Intent(context.getApplicationContext(), SearchTaxiActivity.class);
        intent.putExtra("action", "CONTACTING");
        intent.putExtra("taxi_lat", taxis.get(index).getLatitude());
        intent.putExtra("taxi_lng", taxis.get(index).getLongitude());
        intent.putExtra("latP", latP);
        intent.putExtra("lngP", lngP);
        intent.putExtra("driver", taxis.get(index).getId());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
