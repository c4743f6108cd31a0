package com.eltenia.toyitaxiusuario.Models;

import java.io.Serializable;

/**
 * A nearby taxi as the server lists it, with its distance in metres from the pickup point.
 */
public class Taxi implements Serializable {

    private int id;
    private double latitude, longitude;
    private float distance;

    public Taxi(int id, double latitude, double longitude, float distance) {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.distance = distance;
    }

    public int getId() {
        return id;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getDistance() {
        return distance;
    }
}
