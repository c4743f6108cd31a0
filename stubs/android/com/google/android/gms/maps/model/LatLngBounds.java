package com.google.android.gms.maps.model;

/**
 * Stand-in for the Maps SDK's LatLngBounds: only used as a type (an autocomplete bias).
 */
public final class LatLngBounds {
}
