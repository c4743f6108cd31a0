package com.google.firebase.database;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for Firebase's DatabaseReference: a path in the in-memory database of
 * FirebaseDatabase.
 */
public class DatabaseReference extends Query {

    private static long lastPush;

    DatabaseReference(String path) {
        super(path, null);
    }

    /** The child at a relative path, which may hold '/' (e.g. "Chats/12"). */
    public DatabaseReference child(String childPath) {
        StringBuilder p = new StringBuilder(path);
        for (String part : childPath.split("/")) {
            if (!part.isEmpty()) {
                p.append(p.length() > 0 ? "/" : "").append(part);
            }
        }
        return new DatabaseReference(p.toString());
    }

    /** A new child whose key sorts after every earlier push key (microsecond time, zero-padded). */
    public DatabaseReference push() {
        long key;
        synchronized (DatabaseReference.class) {
            key = Math.max(System.currentTimeMillis() * 1000, lastPush + 1);
            lastPush = key;
        }
        return child(String.format("%019d", key));
    }

    /**
     * Stores the value at this path (a Map becomes this node's children; null removes the node),
     * with ServerValue.TIMESTAMP replaced by the current time, then tells the listeners.
     */
    public void setValue(Object value) {
        FirebaseDatabase db = FirebaseDatabase.getInstance();
        synchronized (db.root) {
            if (path.isEmpty()) {
                db.root.clear();
                if (value instanceof Map) {
                    db.root.putAll((Map<String, Object>) convert(value));
                }
            } else {
                int slash = path.lastIndexOf('/');
                Map<String, Object> parent = (Map<String, Object>) node(db.root, slash < 0 ? "" : path.substring(0, slash), true);
                String key = path.substring(slash + 1);
                if (value == null) {
                    parent.remove(key);
                } else {
                    parent.put(key, convert(value));
                }
            }
        }
        db.changed(path);
    }

    private static Object convert(Object value) {
        if (ServerValue.TIMESTAMP.equals(value)) {
            return System.currentTimeMillis();
        }
        if (!(value instanceof Map)) {
            return value;
        }
        TreeMap<String, Object> node = new TreeMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
            if (e.getValue() != null) {
                node.put(String.valueOf(e.getKey()), convert(e.getValue()));
            }
        }
        return node;
    }

    /** The map node at path (null if missing or a leaf); with create, such nodes become maps. */
    static Object node(Map<String, Object> root, String path, boolean create) {
        Object node = root;
        if (path.isEmpty()) {
            return node;
        }
        for (String part : path.split("/")) {
            Map<String, Object> map = (Map<String, Object>) node;
            node = map.get(part);
            if (!(node instanceof Map)) {
                if (!create) {
                    return null;
                }
                node = new TreeMap<String, Object>();
                map.put(part, node);
            }
        }
        return node;
    }
}
