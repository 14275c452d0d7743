/*
 * Parses the login reply through Gson annotations and keeps five strings in the app's private
 * SharedPreferences through static set, get and remove helpers. Each value has its own preferences
 * file, and that file's name is the same string as its key, so the three helpers for one value
 * must name the same file. Getters return "" when nothing is stored or after a remove. Removing
 * one value leaves the others alone because they sit in different files.
 */
package com.melririo.android.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.annotations.SerializedName;

public class ModelResponLogin {

    public String device_id;

    /**
     * Boxed Boolean, so it stays null when the reply has no "error" key, and unboxing a null
     * throws.
     */
    @SerializedName("error")
    public Boolean error;

    @SerializedName("error_message")
    public String errorMessage;

    @SerializedName("data")
    public Data data;

    /**
     * When the reply has no "data" key, the data field stays null, so check it before reading
     * token or deviceId.
     */
    public class Data {

        @SerializedName("device_id")
        public String deviceId;

        @SerializedName("token")
        public String token;

        @SerializedName("status")
        public String status;
    }


    /**
     * setTampilLain and setTampilSpp pass the file name and key as literals equal to TAMPILLAIN
     * and TAMPILSPP. The token, user and device helpers use the constant as the key but a literal
     * for the file name, so a change to one spelling must be matched in the other.
     */
    public static final String TAMPILLAIN = "tampillain";
    public static final String TAMPILSPP = "tampilspp";
    public static final String PREFS_TOKEN = "token";
    public static final String USERSEKOLAH = "sekolhausername";
    public static final String DEVICE_ID = "device_id";

    public static void setTampilLain(Context c, String value){
        // commit() writes synchronously before returning, so a read right
        // after sees the new value.
        SharedPreferences mPrefs = c.getSharedPreferences("tampillain", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString("tampillain", value);
        editor.commit();
    }

    public static void removeTampilLain(Context c){
        SharedPreferences mPrefs = c.getSharedPreferences("tampillain", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.remove("tampillain");
        editor.commit();
    }
    /**
     * A stored "" and an absent value both come back as "", so the two cases cannot be told apart
     * here.
     */
    public static String getTampilLain(Context c){

        SharedPreferences prefs = c.getSharedPreferences("tampillain", Context.MODE_PRIVATE);
        return prefs.getString("tampillain", "");
    }


    /**
     * Works like setTampilLain but uses the separate "tampilspp" file, so the two values never
     * overwrite each other.
     */
    public static void setTampilSpp(Context c, String value){
        SharedPreferences mPrefs = c.getSharedPreferences("tampilspp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString("tampilspp", value);
        editor.commit();
    }

    public static void removeTampilSpp(Context c){
        SharedPreferences mPrefs = c.getSharedPreferences("tampilspp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.remove("tampilspp");
        editor.commit();
    }
    public static String getTampilSpp(Context c){

        SharedPreferences prefs = c.getSharedPreferences("tampilspp", Context.MODE_PRIVATE);
        return prefs.getString("tampilspp", "");
    }





    /**
     * getToken and removeToken open the same "token" file with the PREFS_TOKEN key. All three must
     * agree on both strings, or a read misses what was written.
     */
    public static void setToken(Context c, String value){
        SharedPreferences mPrefs = c.getSharedPreferences("token", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(PREFS_TOKEN, value);
        editor.commit();
    }

    public static void removeToken(Context c){
        SharedPreferences mPrefs = c.getSharedPreferences("token", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.remove(PREFS_TOKEN);
        editor.commit();
    }
    /**
     * Returns "" rather than null before any setToken or after removeToken.
     */
    public static String getToken(Context c){

        SharedPreferences prefs = c.getSharedPreferences("token", Context.MODE_PRIVATE);
        return prefs.getString(PREFS_TOKEN, "");
    }





    /**
     * The file name "sekolhausername" is the same string as USERSEKOLAH, the key used inside it.
     * setUserSekolah and removeUserSekolah use the same pair.
     */
    public static String getUsersekolah(Context c) {
        SharedPreferences prefs_user = c.getSharedPreferences("sekolhausername",Context.MODE_PRIVATE);
        return prefs_user.getString(USERSEKOLAH,"");
    }
    public static void setUserSekolah(Context c, String value){
        SharedPreferences perfs_user = c.getSharedPreferences("sekolhausername",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = perfs_user.edit();
        editor.putString(USERSEKOLAH,value);
        editor.commit();
    }

    public static void removeUserSekolah(Context c){
        SharedPreferences mPrefs = c.getSharedPreferences("sekolhausername", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.remove(USERSEKOLAH);
        editor.commit();
    }


    /**
     * Reads from the "device_id" file under DEVICE_ID and gives "" when unset. It never reads the
     * device_id or data.deviceId fields, which only parsing fills.
     */
    public static String getDeviceId(Context c) {
        SharedPreferences prefs_user = c.getSharedPreferences("device_id",Context.MODE_PRIVATE);
        return prefs_user.getString(DEVICE_ID,"");
    }
    public static void setDeviceId(Context c, String value){
        SharedPreferences perfs_user = c.getSharedPreferences("device_id",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = perfs_user.edit();
        editor.putString(DEVICE_ID,value);
        editor.commit();
    }

    public static void removeDevice(Context c){
        SharedPreferences mPrefs = c.getSharedPreferences("device_id", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.remove(DEVICE_ID);
        editor.commit();
    }


}
