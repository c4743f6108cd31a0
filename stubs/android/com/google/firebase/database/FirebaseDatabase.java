package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for Firebase's Realtime Database: one in-memory tree for the process. Each node is a
 * TreeMap of child keys to child nodes or leaf values.
 */
public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    final TreeMap<String, Object> root = new TreeMap<>();

    /** Change listeners with the path of the query they listen to. */
    final Map<Runnable, String> listeners = new LinkedHashMap<>();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }

    /** Tells the listeners of the changed path and of its ancestors, on the main thread. */
    void changed(String path) {
        final List<Runnable> told = new ArrayList<>();
        synchronized (root) {
            for (Map.Entry<Runnable, String> e : listeners.entrySet()) {
                String p = e.getValue();
                if (p.isEmpty() || path.equals(p) || path.startsWith(p + "/")) {
                    told.add(e.getKey());
                }
            }
        }
        Runnable tell = new Runnable() {
            @Override
            public void run() {
                for (Runnable r : told) {
                    r.run();
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            tell.run();
        } else {
            new Handler(Looper.getMainLooper()).post(tell);
        }
    }
}
