/*
 * Creates a ride request on the server from the taxis and coordinates in the start intent, then
 * opens the search screen and passes the taxis to MyFirebaseMessagingService.searchDrivers. Work
 * runs on the IntentService worker thread, and each call goes through Server.postSync, so every
 * handler runs inline before the next step; that is why Thread.sleep and recursion happen directly
 * inside callbacks. The fields id, index, intent and taxis are set in onHandleIntent and read by
 * requestTaxis and requestTaxi. requestTaxi asks drivers one at a time, at most three, and aborts
 * the ride when none takes it.
 */
package com.eltenia.toyitaxiusuario.Services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.eltenia.toyitaxiusuario.Firebase.MyFirebaseMessagingService;
import com.eltenia.toyitaxiusuario.Http.Server;
import com.eltenia.toyitaxiusuario.Models.Taxi;
import com.eltenia.toyitaxiusuario.Session.SessionManager;
import com.eltenia.toyitaxiusuario.acitivities.SearchTaxiActivity;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchTaxiService extends IntentService {

    /**
     * id is the ride id returned by createRequest; index points at the taxi that requestTaxi is
     * currently asking.
     */
    private int id, index;
    /**
     * Kept so later callbacks can read the pickup coordinates again.
     */
    private Intent intent;
    private List<Taxi> taxis;

    public SearchTaxiService() {
        super("SearchTaxiService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        this.intent = intent;
        // Reset on every intent because one service instance can handle several intents in turn.
        index = 0;
        // The extra must be an ArrayList of Taxi; when it is absent the result is null and nothing
        // is sent.
        taxis = (ArrayList<Taxi>) intent.getSerializableExtra("taxis");
        // With a missing or empty list no request is made and no message is shown.
        if (taxis != null && taxis.size() > 0) {
            RequestParams params = new RequestParams();
            // Only the first taxi's id goes into createRequest.
            params.put("driver", taxis.get(index).getId());
            params.put("passenger", SessionManager.getSession().getUser());
            // Missing coordinate extras are sent as 0.
            params.put("latP", intent.getDoubleExtra("latP", 0));
            params.put("lngP", intent.getDoubleExtra("lngP", 0));
            params.put("latD", intent.getDoubleExtra("latD", 0));
            params.put("lngD", intent.getDoubleExtra("lngD", 0));
            params.put("reference", intent.getStringExtra("reference"));
            // The favourite name is sent only when isFav is "1", otherwise an empty string.
            params.put("fav", SessionManager.getSession().getIsFav().equals("1") ? SessionManager.getSession().getFavName() : "");

            // Synchronous, so exactly one of the handlers below runs on this worker thread before
            // onHandleIntent returns.
            Server.postSync("user/createRequest/format/json", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        // "id" is read before "status", so a response without "id" goes to the
                        // catch, which shows the same error as "fail".
                        id = response.getInt("id");
                        String status = response.getString("status");
                        if (status.equals("success")) {
                            // Todo bien: mostrar la pantalla de búsqueda y luego contactar a los taxis
                            Intent mainIntent = new Intent(getApplicationContext(), SearchTaxiActivity.class);
                            mainIntent.putExtra("action", "SEARCHING");
                            mainIntent.putExtra("latP", intent.getDoubleExtra("latP", 0));
                            mainIntent.putExtra("lngP", intent.getDoubleExtra("lngP", 0));
                            // NEW_TASK is needed because the activity is started from a service
                            // context.
                            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(mainIntent);
                            // Saved in the session, where ContactDriversService reads it to send
                            // its CANCEL for this ride.
                            SessionManager.getSession().setRide(String.valueOf(id));

                            // Blocks the worker for 3000 ms before the driver search starts; an
                            // interrupt only prints the trace and skips that search.
                            Thread.sleep(3000);
                            requestTaxis();

                        } else if (status.equals("fail"))
                            toast("Error al solicitar servicio", Toast.LENGTH_SHORT);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        toast("Error al solicitar servicio", Toast.LENGTH_SHORT);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // The three failure overloads cover text, JSON object and JSON array error bodies
                // and show the same message.
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    toast("Error al iniciar servicio de búsqueda", Toast.LENGTH_LONG);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    toast("Error al iniciar servicio de búsqueda", Toast.LENGTH_LONG);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    toast("Error al iniciar servicio de búsqueda", Toast.LENGTH_LONG);
                }
            });
        }
    }

    /**
     * Shows the toast from the main thread: this worker thread's loop ends with onHandleIntent.
     */
    private void toast(final String text, final int duration) {
        // The handler is bound to the main looper so the toast is shown on the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), text, duration).show();
            }
        });
    }

    public void requestTaxis() {
        // The whole list is handed over, then the service stops itself.
        MyFirebaseMessagingService.searchDrivers(this, this.taxis);
        stopSelf();
    }

    public void requestTaxi() {
        // With five taxis, indexes 0, 1 and 2 are asked and index 3 takes the abort branch; with
        // two taxis, index 2 already aborts.
        if (index < taxis.size() && index < 3) {
            RequestParams params = new RequestParams();
            // The ride id comes from createRequest and stays 0 if that never succeeded.
            params.put("ride", id);
            params.put("driver", taxis.get(index).getId());
            params.put("passenger", SessionManager.getSession().getUser());

            Log.e("requesting", "" + taxis.get(index).getId());

            // Each move to the next driver calls requestTaxi again inside this handler, so the
            // attempts nest on the same thread.
            Server.postSync("user/requestTaxi/format/json", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        String status = response.getString("status");
                        // An inactive driver is skipped at once, with no screen change.
                        if (status.equals("INACTIVE")) {
                            index++;
                            requestTaxi();
                        } else {
                            // Any other status counts as the request reaching the driver; the 3000
                            // ms pause comes before the screen switch.
                            Thread.sleep(3000);
                            Intent mainIntent = new Intent(getApplicationContext(), SearchTaxiActivity.class);
                            mainIntent.putExtra("action", "CONTACTING");
                            mainIntent.putExtra("taxi_lat", taxis.get(index).getLatitude());
                            mainIntent.putExtra("taxi_lng", taxis.get(index).getLongitude());
                            mainIntent.putExtra("latP", intent.getDoubleExtra("latP", 0));
                            mainIntent.putExtra("lngP", intent.getDoubleExtra("lngP", 0));
                            // CLEAR_TOP brings an existing SearchTaxiActivity forward and removes
                            // the activities above it.
                            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(mainIntent);

                            Log.e("errorTimer", "res");


                            // A new params object that shadows the outer one and carries only the
                            // ride.
                            RequestParams params = new RequestParams();
                            params.put("ride", id);
                            // The status is checked once here, right after the pause and the
                            // screen switch.
                            Server.postSync("user/rideRequestStatus/format/json", params, new JsonHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                    try {
                                        switch (response.getString("status")) {
                                            // "0" moves on to the next driver and "1" means one
                                            // accepted; any other value does neither and the
                                            // method just returns.
                                            case "0":
                                                index++;
                                                Log.e("errorTaxi", "solicitando de nuevo " + index);
                                                requestTaxi();
                                                break;
                                            case "1":
                                                Log.e("errorTaxi", "encontrado " + index);
                                                stopSelf();
                                                break;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                    // Only logged, so the search stops without asking another
                                    // driver.
                                    Log.e("errorVerify", responseString);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // A failed request for this driver shows the message and does not advance
                    // index.
                    toast("Error al buscar taxis", Toast.LENGTH_LONG);
                }
            });
        } else {
            // Reached when the list is used up or three drivers were asked; the ride is aborted
            // for this passenger.
            RequestParams params = new RequestParams();
            params.put("ride", id);
            params.put("passenger", SessionManager.getSession().getUser());
            Server.postSync("user/rideRequestAbort/format/json", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // Success and failure show the same message and both stop the service.
                    toast("Error al detener servicio de búsqueda", Toast.LENGTH_LONG);
                    stopSelf();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    toast("Error al detener servicio de búsqueda", Toast.LENGTH_LONG);
                    stopSelf();
                }
            });
        }
    }
}
