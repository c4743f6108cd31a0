/*
 * Stores session values in a private preferences file, shared through one lazily created instance:
 * an id, a key and token, a user number and type, the current ride's points, driver and state, a
 * saved favourite place and a string set. Each getter reads straight from the file with a fixed
 * fallback. Each setter writes one key and commits it at once, so a value set on one screen is
 * read back by any later getSession() caller.
 */
package com.eltenia.toyitaxiusuario.Session;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;
import java.util.UUID;

/**
 * Holds the "ElteNiaPasajero" preferences file for the whole process. setPreferences must run
 * before any getter or setter, because preferences and editor start out null.
 */
public class SessionManager {

    /**
     * Created on the first getSession() call and kept for the life of the process.
     */
    private static SessionManager session;

    public static SessionManager getSession(){

        if(session == null){

            session = new SessionManager();
        }

        return session;
    }

    private Context context;

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;


    /**
     * Keeps the context and opens the file in private mode. Calling this again rebinds both
     * preferences and editor to a freshly opened file. It returns the preferences for callers that
     * want to read them directly.
     */
    public SharedPreferences setPreferences(Context context){

        this.context = context;

        preferences = context.getSharedPreferences("ElteNiaPasajero",Context.MODE_PRIVATE);

        editor = preferences.edit();

        return preferences;
    }

    /**
     * Lazily creates the id. When nothing is stored, a random UUID is persisted through setId and
     * then read back. The first call fixes the id, and every later call returns that same value
     * until setId replaces it.
     */
    public String getId(){

        if(preferences.getString("ID",null)== null){

            setId(UUID.randomUUID().toString());
        }

        return preferences.getString("ID",null);
    }

    public void setId(String id){

        // Every setter follows this put-then-commit pattern on the one shared editor. commit()
        // writes synchronously, so the file already holds the value when the setter returns.
        editor.putString("ID",id);
        editor.commit();
    }

    public String getKey(){

        return preferences.getString("KEY",null);
    }

    public void setKey(String key){

        editor.putString("KEY",key);
        editor.commit();
    }

    /**
     * Reads 0 when no user has been stored. ChatActivity compares this number, as text, with each
     * message's user field.
     */
    public int getUser(){

        return preferences.getInt("USER",0);
    }

    public void setUser(int user){

        editor.putInt("USER",user);
        editor.commit();
    }


    /**
     * Reads -1 when no type was ever set.
     */
    public int getUserType(){

        return preferences.getInt("USERTYPE",-1);
    }

    public void setUserType(int user){

        editor.putInt("USERTYPE",user);
        editor.commit();
    }


    /**
     * An unset token and most unset ride fields read back as the literal text "token", not null. A
     * caller testing for "not set" must therefore compare against that string.
     */
    public String getToken(){

        return preferences.getString("TOKEN","token");
    }

    public void setToken(String token){

        editor.putString("TOKEN",token);
        editor.commit();
    }

    public String getRide(){

        return preferences.getString("RIDE","token");
    }

    public void setRide(String ride){

        editor.putString("RIDE",ride);
        editor.commit();
    }


    public String getRidePLat(){

        return preferences.getString("RIDEPLAT","token");
    }

    public void setRidePLat(String ride){

        editor.putString("RIDEPLAT",ride);
        editor.commit();
    }


    public String getRidePLng(){

        return preferences.getString("RIDEPLNG","token");
    }

    public void setRidePLng(String ride){

        editor.putString("RIDEPLNG",ride);
        editor.commit();
    }


    public String getRideDLat(){

        return preferences.getString("RIDEDLAT","token");
    }

    public void setRideDLat(String ride){

        editor.putString("RIDEDLAT",ride);
        editor.commit();
    }


    public String getRideDLng(){

        return preferences.getString("RIDEDLNG","token");
    }

    public void setRideDLng(String ride){

        editor.putString("RIDEDLNG",ride);
        editor.commit();
    }



    public String getRideDriver(){

        return preferences.getString("RIDEDRIVER","token");
    }

    public void setRideDriver(String ride){

        editor.putString("RIDEDRIVER",ride);
        editor.commit();
    }


    /**
     * Driver phone, driver name and vehicle id fall back to the empty string instead.
     */
    public String getRideDriverPhone(){

        return preferences.getString("RIDEDRIVERPHONE","");
    }

    public void setRideDriverPhone(String ride){

        editor.putString("RIDEDRIVERPHONE",ride);
        editor.commit();
    }

    public String getRideDriverName(){

        return preferences.getString("RIDEDRIVERNAME","");
    }

    public void setRideDriverName(String ride){

        editor.putString("RIDEDRIVERNAME",ride);
        editor.commit();
    }

    public String getRideVehicleId(){

        return preferences.getString("RIDEVEHICLEID","");
    }

    public void setRideVehicleId(String ride){

        editor.putString("RIDEVEHICLEID",ride);
        editor.commit();
    }


    public String getRideState(){

        return preferences.getString("RIDESTATE","token");
    }

    public void setRideState(String ride){

        editor.putString("RIDESTATE",ride);
        editor.commit();
    }


    public String getFavName(){

        return preferences.getString("FAVNAME","");
    }

    public void setFavName(String name){

        editor.putString("FAVNAME",name);
        editor.commit();
    }


    /**
     * Favourite latitude, longitude and the is-favourite flag fall back to "DEF".
     */
    public String getFavLat(){

        return preferences.getString("FAVLAT","DEF");
    }

    public void setFavLat(String lat){

        editor.putString("FAVLAT",lat);
        editor.commit();
    }


    public String getFavLng(){

        return preferences.getString("FAVLNG","DEF");
    }

    public void setFavLng(String lng){

        editor.putString("FAVLNG",lng);
        editor.commit();
    }


    public String getIsFav(){

        return preferences.getString("ISFAV","DEF");
    }

    public void setIsFav(String fav){

        editor.putString("ISFAV",fav);
        editor.commit();
    }

    /**
     * Returns null when no set has been stored.
     */
    public Set<String> getTaxisQueue(){

        return preferences.getStringSet("TAXISQUEUE",null);
    }

    public void setTaxisQueue(Set<String> queue){

        editor.putStringSet("TAXISQUEUE",queue);
        editor.commit();
    }


}
