/*
 * Gson target for the home-screen reply, which nests today's attendance and this month's tuition
 * under data.
 */
package com.melririo.android.model;

import com.google.gson.annotations.SerializedName;

public class ModelLanding {
    @SerializedName("error")
    public Boolean error;

    @SerializedName("error_message")
    public String errorMessage;

    /**
     * Null when the key is absent; check it before reaching absensi or spp.
     */
    @SerializedName("data")
    public Data data;

    /**
     * Home card values. absensi and spp are each null when the key is absent.
     */
    public class Data {
        @SerializedName("absensi")
        public Absensi absensi;

        @SerializedName("spp")
        public Spp spp;
    }

    /**
     * Today's attendance.
     */
    public class Absensi {
        @SerializedName("tanggal")
        public String tanggal;

        @SerializedName("jam_masuk")
        public String jamMasuk;

        @SerializedName("jam_pulang")
        public String jamPulang;

        @SerializedName("status")
        public String status;
    }

    /**
     * This month's tuition bill.
     */
    public class Spp {
        @SerializedName("tanggal")
        public String tanggal;

        /**
         * jumlah and terbayar are both text, so parse each before comparing them.
         */
        @SerializedName("jumlah")
        public String jumlah;

        @SerializedName("terbayar")
        public String terbayar;
    }

}
