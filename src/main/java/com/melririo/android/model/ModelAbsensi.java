/*
 * Gson target for the attendance-list reply: an error flag with its message and a list of days.
 */
package com.melririo.android.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ModelAbsensi {
    /**
     * Boxed, so it stays null when the reply lacks the key; test it with Boolean.TRUE.equals
     * instead of unboxing.
     */
    @SerializedName("error")
    public Boolean error;

    @SerializedName("error_message")
    public String errorMessage;

    /**
     * Null when the key is absent; check before iterating.
     */
    @SerializedName("data")
    public List<Data> data = null;

    /**
     * One attendance day. All values are strings, including the times and the late flag.
     */
    public class Data {
        @SerializedName("id_presensi")
        public String idPresensi;

        @SerializedName("tanggal")
        public String tanggal;

        @SerializedName("tanggal2")
        public String tanggal2;

        @SerializedName("jam_masuk")
        public String jamMasuk;

        @SerializedName("jam_pulang")
        public String jamPulang;

        /**
         * Gson also accepts a JSON number or boolean here and keeps its text, so compare it as a
         * string.
         */
        @SerializedName("telat")
        public String telat;

        @SerializedName("setatus")
        public String setatus;

        @SerializedName("keterangan")
        public String keterangan;

    }
}
