/*
 * Logs the user in: the two fields are checked to be filled, then email, password and the stored
 * push token are posted. A "success" status stores the server's key and user id in the session,
 * opens HomeActivity and finishes this screen. Any other status shows the wrong-credentials toast,
 * and a failed request shows the connection toast.
 */
package com.eltenia.toyitaxiusuario.acitivities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.eltenia.toyitaxiusuario.Http.Server;
import com.eltenia.toyitaxiusuario.R;
import com.eltenia.toyitaxiusuario.Session.SessionManager;
import com.eltenia.toyitaxiusuario.Tools.FormTools;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen. The server checks the credentials; its key and user id are kept in the session
 * before Home opens.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText email, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Bound before login() reads the token and before the key and user id are written.
        SessionManager.getSession().setPreferences(getApplicationContext());

        email = findViewById(R.id.email);
        password = findViewById(R.id.password);

        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        // FormTools.validateFill receives every field that must be filled.
        ArrayList<EditText> inputs = new ArrayList<>();
        inputs.add(email);
        inputs.add(password);

        // Empty fields are marked and nothing is sent.
        if (!FormTools.validateFill(inputs)) {
            return;
        }

        RequestParams params = new RequestParams();
        params.put("email", email.getText().toString());
        params.put("password", password.getText().toString());
        // The push token is sent so the server can link this device to the account.
        params.put("gcm_token", SessionManager.getSession().getToken());
        Server.post("user/login/format/json", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // A reply without status, key or id throws JSONException, which is only
                    // logged, so the user sees nothing.
                    if (response.getString("status").equals("success")) {
                        // The key is stored before Home opens because HomeFragment sends it as a
                        // header on its first server request.
                        SessionManager.getSession().setKey(response.getString("key"));
                        SessionManager.getSession().setUser(response.getInt("id"));
                        startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                        // Finishing removes the login screen from the back stack, so Back from
                        // Home does not return to it.
                        finish();
                    } else {
                        Toast.makeText(LoginActivity.this, "Correo o contraseña incorrectos", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject error) {
                // A failure with a JSON error body only tells the user to retry; nothing is
                // stored.
                Toast.makeText(LoginActivity.this, "Conexión inestable, intente de nuevo",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }
}
