package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Stand-in for the Maps SDK's GoogleMap: it keeps the camera position and draws nothing.
 * animateCamera moves the camera at once; the camera-idle listener is then called from the main
 * looper, as when a real move finishes.
 */
public final class GoogleMap {

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0);
    private OnCameraIdleListener idleListener;
    private final UiSettings uiSettings = new UiSettings();

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options.getPosition());
    }

    public void animateCamera(CameraUpdate update) {
        camera = new CameraPosition(update.target, update.zoom);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (idleListener != null) {
                    idleListener.onCameraIdle();
                }
            }
        });
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }
}
