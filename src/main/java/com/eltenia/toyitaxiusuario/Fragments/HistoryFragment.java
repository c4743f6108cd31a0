/*
 * Shows the logged-in passenger's past rides. When the view is created, it requests the history
 * for the session user with type "user". If the server returns an array, each element becomes a
 * HistoryRide, with its numeric status turned into a Spanish label, and the list is shown in the
 * ListView through HistoryRideAdapter. The attached context is tracked in onAttach and onDetach
 * and given to the adapter when the reply arrives.
 */
package com.eltenia.toyitaxiusuario.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.eltenia.toyitaxiusuario.Http.Server;
import com.eltenia.toyitaxiusuario.Models.HistoryRide;
import com.eltenia.toyitaxiusuario.Models.HistoryRideAdapter;
import com.eltenia.toyitaxiusuario.R;
import com.eltenia.toyitaxiusuario.Session.SessionManager;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryFragment extends Fragment {

    ListView history;
    /**
     * Holds the host context only while the fragment is attached. It is null after onDetach, and
     * the adapter receives whatever value it has when the response comes back.
     */
    Context myContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        myContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        myContext = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        history = (ListView) view.findViewById(R.id.history);


        RequestParams params = new RequestParams();
        params.put("id", SessionManager.getSession().getUser());
        params.put("type", "user");
        // The API key header is set before the request, because the history endpoint is under
        // "api/".
        Server.setHeader(SessionManager.getSession().getKey());  //seteando el api key
        Server.get("api/user/history/format/json", params, new JsonHttpResponseHandler() {
            // A single object instead of an array, such as an error reply, is only logged, and no
            // adapter is set.
            @Override
            public void onSuccess(int i, Header[] h, JSONObject json) {
                Log.e("errorhistory", json.toString());
            }

            @Override
            public void onSuccess(int i, Header[] h, JSONArray json) {
                List<HistoryRide> hist = new ArrayList<>();
                Log.e("json.0", json.toString());
                if (json != null) {
                    for (int j = 0; j < json.length(); j++) {
                        try {
                            // Each element is parsed again from its string form, so getString
                            // below works on a separate JSONObject.
                            JSONObject o = new JSONObject(json.get(j).toString());
                            String status = o.getString("status");
                            // Maps status codes "0" to "5" to labels, for example "3" becomes
                            // "Terminado". Any other code is shown as the raw string.
                            switch (status) {
                                case "0":
                                    status = "Buscando";
                                    break;
                                case "1":
                                    status = "Asignado";
                                    break;
                                case "2":
                                    status = "En proceso";
                                    break;
                                case "3":
                                    status = "Terminado";
                                    break;
                                case "4":
                                    status = "No encontrado";
                                    break;
                                case "5":
                                    status = "Cancelado";
                                    break;
                            }
                            // If any of these keys is missing, only that ride is skipped. The loop
                            // goes on with the rest.
                            hist.add(new HistoryRide(o.getString("id"), o.getString("driverName"), o.getString("created_at"), status, o.getString("mobile")));
                        } catch (JSONException exc) {
                            exc.printStackTrace();
                        }
                    }
                    // The adapter is set once after the loop, even when no ride could be parsed,
                    // which gives an empty list.
                    history.setAdapter(new HistoryRideAdapter(myContext, hist));
                }
                Log.e("json", hist.size() + "");
            }

            @Override
            public void onFailure(int i, Header[] header, String res, Throwable t) {
                // A failure with a text body is only logged, and the list stays empty.
                Log.e("failhistory", res);
            }
        });

        return view;
    }
}
