/*
 * Fills one history_item row per HistoryRide in the list, putting driver, date, status and mobile
 * into the row's text views.
 */
package com.eltenia.toyitaxiusuario.Models;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.eltenia.toyitaxiusuario.R;

import java.util.List;

public class HistoryRideAdapter extends ArrayAdapter<HistoryRide> {
    Context context;
    List<HistoryRide> rides;

    public HistoryRideAdapter(Context context, List<HistoryRide> rides) {
        // The same list goes to ArrayAdapter, so the row count the list view asks for matches the
        // positions getView reads.
        super(context, R.layout.history_item, rides);
        this.context = context;
        this.rides = rides;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A recycled row is reused as is; a new one is inflated with attachToRoot false because
        // the list view adds it itself.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.history_item, parent, false);

        HistoryRide ride = rides.get(position);
        TextView txtDriver = (TextView) convertView.findViewById(R.id.driver);
        TextView txtDate = (TextView) convertView.findViewById(R.id.date);
        TextView txtStatus = (TextView) convertView.findViewById(R.id.status);
        TextView txtMobile = (TextView) convertView.findViewById(R.id.mobile);

        txtDriver.setText(ride.getDriver());
        txtDate.setText(ride.getDate());
        txtStatus.setText(ride.getStatus());
        // Only the mobile number gets the "Celular: " label.
        txtMobile.setText("Celular: " + ride.getMobile());
        return convertView;
    }
}
