/*
 * When Firebase issues a new registration token, this service saves it in the session and, if a
 * user is logged in, posts it to the backend so that pushes can reach this device. onTokenRefresh
 * reads the current token and passes it to sendRegistrationToServer, which gives the session the
 * application context before it reads or writes the session.
 */
package com.eltenia.toyitaxiusuario.Firebase;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.eltenia.toyitaxiusuario.Http.Server;
import com.eltenia.toyitaxiusuario.Session.SessionManager;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        sendRegistrationToServer(refreshedToken);
    }

    /**
     * The token is always saved in the session first, so it is kept even when it cannot be
     * uploaded yet.
     */
    private void sendRegistrationToServer(final String token) {
        SessionManager.getSession().setPreferences(getApplicationContext());
        SessionManager.getSession().setToken(token);
        Log.e("errorToken", SessionManager.getSession().getKey() + "  --  " + SessionManager.getSession().getUser());
        // A null API key or a user id of 0 means no usable login, so the upload is skipped and the
        // token stays only in the session.
        if (SessionManager.getSession().getKey() != null && SessionManager.getSession().getUser() != 0) {
            RequestParams params = new RequestParams();
            params.put("id", SessionManager.getSession().getUser());
            params.put("gcm_token", SessionManager.getSession().getToken());
            Log.e("errorToken", "token2: " + SessionManager.getSession().getToken());
            // The API key header is set before the post, because the update endpoint sits under
            // the authenticated "api/" path.
            Server.setHeader(SessionManager.getSession().getKey());
            // The request sends the user id and the stored token as "gcm_token". None of the three
            // callbacks retries or changes state; they only log the reply.
            Server.postSync("api/user/updateToken/format/json", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.e("successToken", response.toString());
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                    super.onFailure(statusCode, headers, res, t);
                    Log.e("FailToken", res);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.e("failtoken", String.valueOf(errorResponse));
                }
            });
        }
    }
}
