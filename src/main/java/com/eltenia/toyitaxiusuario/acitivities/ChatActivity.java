/*
 * Shows and sends chat messages for the ride stored in the session, through a Firebase list under
 * Chats/<ride> ordered by its time child. The adapter picks an outgoing or incoming row for each
 * message by comparing the message's user with the session user. A data observer scrolls to the
 * newest row after every change. Sending writes the message to Firebase and also posts it to the
 * app server's chat endpoint. The adapter listens only between onStart and onStop, and the static
 * open flag follows that same span.
 */
package com.eltenia.toyitaxiusuario.acitivities;

import android.app.Activity;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.ui.database.FirebaseListAdapter;
import com.firebase.ui.database.FirebaseListOptions;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.eltenia.toyitaxiusuario.Http.Server;
import com.eltenia.toyitaxiusuario.Models.ChatMessage;
import com.eltenia.toyitaxiusuario.R;
import com.eltenia.toyitaxiusuario.Session.SessionManager;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

public class ChatActivity extends Activity {

    /**
     * Set to true in onStart and to false in onStop. Because it is static, it can be read without
     * an instance.
     */
    public static boolean open = false;

    private ListView chats;

    private FirebaseListAdapter<ChatMessage> adapter;

    public String ride;
    public String driver_id;
    public String driver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        // Ride, driver id and driver name come from the session, so they must be saved there
        // before this screen opens. An unset ride or driver reads back as "token", and an unset
        // name reads back as empty.
        ride = SessionManager.getSession().getRide();
        driver_id = SessionManager.getSession().getRideDriver();
        driver = SessionManager.getSession().getRideDriverName();

        Log.e("edo",ride+"  "+driver_id+"  "+driver);

        ImageButton back = findViewById(R.id.back);
        Button sendMessage = findViewById(R.id.sendMessage);
        EditText message = findViewById(R.id.message);
        chats = findViewById(R.id.chats);

        TextView title =findViewById(R.id.title);

        title.setText(driver);

        // The send handler writes to this same Chats/<ride> path, so sent messages come back
        // through this query.
        Query query = FirebaseDatabase.getInstance().
                getReference().
                child("Chats/"+ride).
                orderByChild("time");

        FirebaseListOptions<ChatMessage> options = new FirebaseListOptions.Builder<ChatMessage>().
                setQuery(query,ChatMessage.class).
                setLayout(R.layout.view_chat_message_out).
                build();

        // The layout in the options is only a default. getView inflates its own row for every
        // position and then fills it through populateView.
        adapter = new FirebaseListAdapter<ChatMessage>(options) {


            @Override
            protected void populateView(View v, ChatMessage model, int position) {

                // getTime() holds epoch milliseconds set by the server timestamp. It is shown as
                // HH:mm in fixed GMT-5, so 3600000 ms displays as 20:00 whatever the device's time
                // zone.
                Date date = new Date(model.getTime());

                SimpleDateFormat time = new SimpleDateFormat("HH:mm");

                time.setTimeZone(TimeZone.getTimeZone("GMT-5"));

                String t = time.format(date);

                ((TextView) v.findViewById(R.id.message)).setText(model.getMessage());
                ((TextView) v.findViewById(R.id.time)).setText(t);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View v;

                // Own messages use the outgoing layout, the driver's the incoming one
                if (getItem(position).getUser().equals(String.valueOf(SessionManager.getSession().getUser()))){

                    // A new row is inflated for each position; convertView is not reused.
                    v = getLayoutInflater().inflate(R.layout.view_chat_message_out,parent,false);

                }else{

                    v = getLayoutInflater().inflate(R.layout.view_chat_message_in,parent,false);
                }

                populateView(v,getItem(position),position);

                return v;
            }
        };

        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();

                // Selects the last row after each data change so the newest message is in view.
                chats.setSelection(adapter.getCount() - 1);

            }
        });

        chats.setAdapter(adapter);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });


        sendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DatabaseReference chatReference = FirebaseDatabase.getInstance().
                        getReference().
                        child("Chats/"+ride);

                Map<String,Object> chat = new HashMap<>();

                chat.put("message",message.getText().toString());
                chat.put("user",String.valueOf(SessionManager.getSession().getUser()));
                // ServerValue.TIMESTAMP is replaced by the server's clock on write, which keeps
                // orderByChild("time") consistent across devices.
                chat.put("time", ServerValue.TIMESTAMP);

                // push() creates a child with a unique, time-ordered key, so a new message never
                // overwrites an earlier one.
                chatReference.push().setValue(chat);

                // The same text is also posted to the app server, together with the ride, the
                // driver id as recipient, the session user as sender, and type "user".
                RequestParams params = new RequestParams();

                params.put("ride",ride);
                params.put("message",message.getText().toString());
                params.put("to",driver_id);
                params.put("from",String.valueOf(SessionManager.getSession().getUser()));
                params.put("type","user");

                Server.setHeader(SessionManager.getSession().getKey());

                Server.post("api/user/chat", params, new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);

                        // The input is cleared only after the server accepts the post. The
                        // Firebase copy was already written above, whatever the server answers.
                        message.setText("");
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);

                        Log.e("errorDebugResponse",responseString);

                        Toast.makeText(ChatActivity.this, "Error al enviar notificación "+statusCode, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        Toast.makeText(ChatActivity.this, "Error al enviar notificación "+statusCode, Toast.LENGTH_SHORT).show();
                    }

                });

                // Attaches the same adapter to the list again after each send.
                chats.setAdapter(adapter);
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();

        // The adapter receives Firebase data only after startListening. Pairing it with
        // stopListening in onStop stops updates while the screen is not visible.
        adapter.startListening();

        open = true;
    }

    @Override
    protected void onStop() {
        super.onStop();

        adapter.stopListening();

        open = false;
    }


}
