/*
 * Loads and edits the logged-in passenger's profile. onCreateView fetches the profile for the
 * session user with the API key header, and on a "success" status fills in the name, email and
 * mobile fields. The update button posts the current text of those fields, plus the vehicle id
 * field, to the same profile path, and a toast reports the result. The load never fills the
 * vehicle id field, so it is sent as the user typed it.
 */
package com.eltenia.toyitaxiusuario.Fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.eltenia.toyitaxiusuario.Http.Server;
import com.eltenia.toyitaxiusuario.R;
import com.eltenia.toyitaxiusuario.Session.SessionManager;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends Fragment {
    EditText name, email, mobile, vehicleId;
    Button password, updateProfile, documents;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        name = (EditText) view.findViewById(R.id.name);
        email = (EditText) view.findViewById(R.id.email);
        mobile = (EditText) view.findViewById(R.id.mobile);
        vehicleId = (EditText) view.findViewById(R.id.vehicleId);
        updateProfile = (Button) view.findViewById(R.id.updateProfile);

        RequestParams params = new RequestParams();
        params.put("id", SessionManager.getSession().getUser());
        Server.setHeader(SessionManager.getSession().getKey());  //seteando el api key
        // The request runs asynchronously, so the fields are filled only after onCreateView has
        // already returned the view.
        Server.get("api/user/profile/format/json", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] h, JSONObject json) {
                try {
                    // Only a "success" status fills the fields. Any other status leaves them empty
                    // without a message, and a missing key is only printed.
                    if (json.getString("status").equals("success")) {
                        JSONObject j = json.getJSONObject("data");
                        name.setText(j.getString("name"));
                        email.setText(j.getString("email"));
                        mobile.setText(j.getString("mobile"));
                    }
                } catch (JSONException exc) {
                    exc.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] h, String res, Throwable t) {
                Log.e("errordebug", res);
                // This `view` is the inflated layout captured from onCreateView, and its context
                // is used for the toast.
                Toast.makeText(view.getContext().getApplicationContext(), "Ha ocurrido un error", Toast.LENGTH_SHORT).show();
            }
        });
        updateProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every field is sent as it currently reads, so a cleared field is sent as an
                // empty string, not left out.
                RequestParams params = new RequestParams();
                params.put("id", SessionManager.getSession().getUser());
                params.put("name", name.getText().toString());
                params.put("email", email.getText().toString());
                params.put("mobile", mobile.getText().toString());
                params.put("vehicle_id", vehicleId.getText().toString());
                Server.setHeader(SessionManager.getSession().getKey());  //seteando el api key
                // Uses the same path as the load, but as a post carrying the new values.
                Server.post("api/user/profile/format/json", params, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] h, JSONObject json) {
                        try {
                            if (json.getString("status").equals("success")) {
                                // Here `view` is the clicked button, because the click parameter
                                // hides the outer layout. A reply with a status other than
                                // "success" shows no toast.
                                Toast.makeText(view.getContext().getApplicationContext(), "Perfil actualizado", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException exc) {
                            exc.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] h, String res, Throwable t) {
                        Log.e("errordebug", res);
                        // A failed request logs the text body and shows a toast. The field values
                        // stay as typed, so the user can press update again.
                        Toast.makeText(view.getContext().getApplicationContext(), "Error al actualizar perfil", Toast.LENGTH_SHORT).show();
                    }
                });

            }
        });
        return view;
    }
}
