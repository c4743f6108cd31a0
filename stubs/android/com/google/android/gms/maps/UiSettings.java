package com.google.android.gms.maps;

/**
 * Stand-in for the Maps SDK's UiSettings: the stand-in map has no controls, so these do nothing.
 */
public final class UiSettings {

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }
}
