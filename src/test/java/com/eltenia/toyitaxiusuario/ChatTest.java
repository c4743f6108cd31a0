/*
 * Robolectric test of ChatActivity: the user sends a message through the UI, the driver's reply is
 * written straight to the database under Chats/<ride>, and the list must hold both in time order
 * while the server records the sent message with its sender and recipient.
 */
package com.eltenia.toyitaxiusuario;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eltenia.toyitaxiusuario.Session.SessionManager;
import com.eltenia.toyitaxiusuario.acitivities.ChatActivity;
import com.eltenia.toyitaxiusuario.server.RideServer;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private static String row(ListView chats, int position) {
        View row = chats.getAdapter().getView(position, null, chats);
        // The row helper adds "(out)" when the message's background has the own-message colour and
        // "(in)" otherwise.
        TextView message = row.findViewById(R.id.message);
        // Own messages are green, the driver's grey.
        return message.getText() + (((ColorDrawable) message.getBackground()).getColor() == 0xFFC8E6C9 ? " (out)" : " (in)");
    }

    @Test
    public void sentMessageIsListedAsOwnInTimeOrderAndPosted() throws Exception {
        RideServer server = Phone.start();
        Phone.logIn();
        // The chat reads the driver's id and name from the session, so both are set before the
        // activity is built.
        int ride = Phone.newRide(4);
        SessionManager.getSession().setRideDriver("4");
        SessionManager.getSession().setRideDriverName("Ana Martínez Cruz");

        Activity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        assertEquals("Ana Martínez Cruz", ((TextView) chat.findViewById(R.id.title)).getText().toString());
        EditText message = chat.findViewById(R.id.message);
        message.setText("Estoy en la esquina");
        chat.findViewById(R.id.sendMessage).performClick();
        // The field is cleared only after sending, so an empty field marks the message as sent.
        Phone.idleUntil(() -> message.getText().length() == 0);

        // The driver's answer, written later but stamped a minute earlier, is listed first.
        Map<String, Object> answer = new HashMap<>();
        answer.put("message", "Voy en camino");
        answer.put("user", "4");
        // Stamped a minute before now, so it is older than the message already sent.
        answer.put("time", System.currentTimeMillis() - 60000);
        FirebaseDatabase.getInstance().getReference().child("Chats/" + ride).push().setValue(answer);
        shadowOf(Looper.getMainLooper()).idle();

        ListView chats = chat.findViewById(R.id.chats);
        // Two rows and the order checks show that the list is sorted by time, not by arrival.
        assertEquals(2, chats.getAdapter().getCount());
        assertEquals("Voy en camino (in)", row(chats, 0));
        assertEquals("Estoy en la esquina (out)", row(chats, 1));
        assertEquals("Estoy en la esquina", server.lastChat().get("message"));
        // The server records the driver's id as recipient and user 21 as sender.
        assertEquals("4", server.lastChat().get("to"));
        assertEquals("21", server.lastChat().get("from"));
    }
}
