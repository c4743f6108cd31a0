package com.google.android.gms.maps.model;

/**
 * Stand-in for the Maps SDK's Marker: what GoogleMap.addMarker returns; it only holds its position.
 */
public final class Marker {

    private final LatLng position;

    public Marker(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }
}
