package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for Firebase's Query: the children of one node of the in-memory database, in key
 * order or ordered by one child's value (nulls, booleans, numbers, strings, then the rest; ties by
 * key, as Firebase orders).
 */
public class Query {

    final String path;
    final String orderBy;

    Query(String path, String orderBy) {
        this.path = path;
        this.orderBy = orderBy;
    }

    public Query orderByChild(String name) {
        return new Query(path, name);
    }

    /**
     * Internal to the stand-ins (used by FirebaseListAdapter), not Firebase API: the node's
     * children that are maps, in this query's order.
     */
    public List<Map<String, Object>> childrenInOrder() {
        FirebaseDatabase db = FirebaseDatabase.getInstance();
        final List<String> keys = new ArrayList<>();
        final List<Map<String, Object>> children = new ArrayList<>();
        synchronized (db.root) {
            Object node = DatabaseReference.node(db.root, path, false);
            if (node instanceof Map) {
                for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
                    if (e.getValue() instanceof Map) {
                        keys.add(e.getKey());
                        children.add(Collections.unmodifiableMap(new TreeMap<>((Map<String, Object>) e.getValue())));
                    }
                }
            }
        }
        if (orderBy == null) {
            return children;
        }
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < children.size(); i++) {
            order.add(i);
        }
        Collections.sort(order, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                int c = compareValues(children.get(a).get(orderBy), children.get(b).get(orderBy));
                return c != 0 ? c : keys.get(a).compareTo(keys.get(b));
            }
        });
        List<Map<String, Object>> sorted = new ArrayList<>();
        for (int i : order) {
            sorted.add(children.get(i));
        }
        return sorted;
    }

    /** Internal to the stand-ins: runs the listener after each change under this query's node. */
    public void addChangeListener(Runnable listener) {
        FirebaseDatabase db = FirebaseDatabase.getInstance();
        synchronized (db.root) {
            db.listeners.put(listener, path);
        }
    }

    /** Internal to the stand-ins: stops a listener added with addChangeListener. */
    public void removeChangeListener(Runnable listener) {
        FirebaseDatabase db = FirebaseDatabase.getInstance();
        synchronized (db.root) {
            db.listeners.remove(listener);
        }
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return 1;
        if (v instanceof Number) return 2;
        if (v instanceof String) return 3;
        return 4;
    }

    private static int compareValues(Object a, Object b) {
        int c = Integer.compare(rank(a), rank(b));
        if (c != 0) return c;
        if (a instanceof Boolean) return ((Boolean) a).compareTo((Boolean) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }
}
