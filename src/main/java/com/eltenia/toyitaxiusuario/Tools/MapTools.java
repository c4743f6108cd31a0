/*
 * Turns a map coordinate into a short street label by reverse geocoding it in the device's locale.
 * It returns an empty string when no address comes back or when the lookup throws IOException.
 */
package com.eltenia.toyitaxiusuario.Tools;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class MapTools {

    public static String getAddress(Activity activity, LatLng ll) {

        String address = "";

        Geocoder geocoder;

        List<Address> addresses;

        geocoder = new Geocoder(activity, Locale.getDefault());

        try {

            // getFromLocation runs the lookup synchronously on the calling thread and asks for at
            // most one result.
            addresses = geocoder.getFromLocation(ll.latitude, ll.longitude, 1);

            Log.e("address",addresses.toString());

            if(!addresses.isEmpty()) {

                // Keeps the first two comma-separated parts of the first address line. For
                // example, "Calle 5, Centro, Norte" becomes "Calle 5  Centro" with two spaces,
                // because the second part keeps its leading space.
                String[] newAddress = addresses.get(0).getAddressLine(0).split(",");

                address = newAddress[0];

                if(newAddress.length>1){

                    address += ' ';
                    address += newAddress[1];
                }
            }

        } catch (IOException e) {

            e.printStackTrace();
        }

        return address;
    }
}
