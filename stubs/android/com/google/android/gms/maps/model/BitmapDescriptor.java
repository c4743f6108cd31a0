package com.google.android.gms.maps.model;

/**
 * Stand-in for the Maps SDK's BitmapDescriptor: a marker icon; the stand-in map draws none.
 */
public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
