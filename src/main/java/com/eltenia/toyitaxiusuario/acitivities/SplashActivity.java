/*
 * Shows a full-screen splash, then after a delay asks for the app's permissions and chooses the
 * first screen. If permissions are granted, the stored session key is checked: no key leads to
 * login, and a key is sent to the server, whose "status" reply picks home or login. A denied
 * permission closes the activity. On a network or parse failure the splash stays open and only a
 * toast or log appears.
 */
package com.eltenia.toyitaxiusuario.acitivities;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.thebrownarrow.permissionhelper.ActivityManagePermission;
import com.thebrownarrow.permissionhelper.PermissionResult;
import com.eltenia.toyitaxiusuario.Http.Server;
import com.eltenia.toyitaxiusuario.R;
import com.eltenia.toyitaxiusuario.Session.SessionManager;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends ActivityManagePermission {

    /**
     * Empty bundle passed along to HomeActivity; nothing is put into it in this class.
     */
    private Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);
        extras = new Bundle();

        //Remove notification bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //Call to validate the permissions
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 2000 ms after onCreate, so the splash layout is visible for about two
                // seconds before the permission prompt.
                requestPermission();
            }
        }, 2000);



    }

    private void requestPermission() {

        //List of the permisions needed
        String[] permissionArrays = new String[]{android.Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CALL_PHONE};
        // All six permissions are requested together, and the result arrives through exactly one
        // of the three callbacks below.
        askCompactPermissions(permissionArrays, new PermissionResult() {
            @Override
            public void permissionGranted() {
                validLogin();
            }

            @Override
            public void permissionDenied() {
                // Denial finishes the activity without opening any other screen, so the app
                // closes.
                finish();

            }

            @Override
            public void permissionForeverDenied() {
                finish();
            }

        });


    }

    private void validLogin() {
        // The session must be bound to the application preferences before getKey() can read a
        // stored key.
        SessionManager.getSession().setPreferences(getApplicationContext());

        if (SessionManager.getSession().getKey() != null) { //stored key, checked with the server
            RequestParams params = new RequestParams();

            params.put("key", SessionManager.getSession().getKey());
            Server.post("user/validateSession/format/json", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        // Only "valid" and "invalid" navigate; any other status leaves the user on
                        // the splash with no message.
                        switch (response.getString("status")) {
                            case "valid":
                                startActivity(new Intent(SplashActivity.this, HomeActivity.class).putExtras(extras));
                                finish();
                                break;
                            case "invalid":
                                Toast.makeText(SplashActivity.this, "sesion cerrada", Toast.LENGTH_SHORT).show();
                                startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                                finish();
                                break;

                        }
                    } catch (JSONException e) {
                        // A reply without a "status" field ends here; the splash stays open and
                        // the error is only printed.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    // A JSON array reply is logged and otherwise ignored, so the splash stays
                    // open.
                    Log.e("errordebug2", response.toString());
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                    // No retry is made; the toast is shown and the user stays on the splash
                    // screen.
                    Log.e("errordebug", res);
                    Toast.makeText(SplashActivity.this, "Conexión inestable, intente de nuevo",
                            Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable t,
                                      JSONObject error) {
                    Toast.makeText(SplashActivity.this, "Conexión inestable, intente de nuevo",
                            Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // With no stored key, the server is not contacted and the login screen opens straight
            // away.
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }
}
