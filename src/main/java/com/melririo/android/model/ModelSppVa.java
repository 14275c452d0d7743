/*
 * Gson target for a list of entries from bulan through grub, all strings, including tipe, active
 * and terbayar. data stays null when the reply has no list.
 */
package com.melririo.android.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ModelSppVa {
    @SerializedName("error")
    public Boolean error;

    @SerializedName("error_message")
    public String errorMessage;

    @SerializedName("data")
    public List<Data> data = null;


    public class Data {

        @SerializedName("bulan")
        public String bulan;

        @SerializedName("spp")
        public String spp;

        @SerializedName("ta")
        public String ta;

        @SerializedName("tanggal")
        public String tanggal;

        @SerializedName("tanggal2")
        public String tanggal2;

        @SerializedName("telat")
        public String telat;

        /**
         * tipe, active and terbayar are strings, so compare them with string values such as "1",
         * not numbers.
         */
        @SerializedName("tipe")
        public String tipe;
        @SerializedName("active")
        public String active;
        @SerializedName("terbayar")
        public String terbayar;
        @SerializedName("grub")
        public String grub;



    }

}
