/*
 * Shows each child of the options' query as a row and reloads the whole list on any change,
 * whereas FirebaseUI's adapter keeps a snapshot array updated child by child.
 */
package com.firebase.ui.database;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for FirebaseUI's FirebaseListAdapter: a BaseAdapter over the children of the options'
 * query in the in-memory database, each turned into T (no-arg constructor, fields set by name).
 * While listening, every change under the query reloads the rows and calls notifyDataSetChanged.
 */
public abstract class FirebaseListAdapter<T> extends BaseAdapter {

    private final FirebaseListOptions<T> options;
    private final List<T> items = new ArrayList<>();
    private final Runnable reload = new Runnable() {
        @Override
        public void run() {
            load();
            notifyDataSetChanged();
        }
    };

    public FirebaseListAdapter(FirebaseListOptions<T> options) {
        this.options = options;
    }

    protected abstract void populateView(View v, T model, int position);

    public void startListening() {
        options.query.addChangeListener(reload);
        reload.run();
    }

    public void stopListening() {
        options.query.removeChangeListener(reload);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(options.layout, parent, false);
        populateView(v, getItem(position), position);
        return v;
    }

    private void load() {
        items.clear();
        for (Map<String, Object> child : options.query.childrenInOrder()) {
            items.add(toModel(child));
        }
    }

    private T toModel(Map<String, Object> values) {
        try {
            Constructor<T> constructor = options.modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            T model = constructor.newInstance();
            for (Class<?> c = options.modelClass; c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    Object value = values.get(f.getName());
                    // Any non-static field with a matching name is set, private ones included,
                    // whereas Firebase's own mapper only uses public fields and setters.
                    if (value == null || Modifier.isStatic(f.getModifiers())) {
                        continue;
                    }
                    f.setAccessible(true);
                    f.set(model, fit(value, f.getType()));
                }
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("No se pudo leer " + options.modelClass.getName(), e);
        }
    }

    /** Numbers are widened or narrowed to the field's type; other values are set as they are. */
    private static Object fit(Object value, Class<?> type) {
        if (!(value instanceof Number)) {
            return value;
        }
        Number n = (Number) value;
        if (type == long.class || type == Long.class) return n.longValue();
        if (type == int.class || type == Integer.class) return n.intValue();
        if (type == double.class || type == Double.class) return n.doubleValue();
        if (type == float.class || type == Float.class) return n.floatValue();
        if (type == String.class) return n.toString();
        return value;
    }
}
