package com.google.android.gms.maps;

import android.content.Context;

/**
 * Stand-in for the Maps SDK's MapsInitializer: nothing to set up, always succeeds (0).
 */
public class MapsInitializer {

    public static int initialize(Context context) {
        return 0;
    }
}
