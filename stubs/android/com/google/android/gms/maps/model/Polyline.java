package com.google.android.gms.maps.model;

/**
 * Stand-in for the Maps SDK's Polyline: only used as a type.
 */
public final class Polyline {
}
