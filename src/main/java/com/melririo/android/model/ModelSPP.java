/*
 * Gson target for a list of SPP entries. Each entry's fields, idSpp through batasSppTgl, are
 * strings, and data stays null when the reply has no list.
 */
package com.melririo.android.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ModelSPP {

    /**
     * Month numbers run 7 to 12, then 1 to 6. Index 0 holds "7", index 5 holds "12" and index 6
     * holds "1".
     */
    public static String[] BULAN_PEMBAYARAN_SPP =
            new String[] { "7","8","9", "10","11","12","1","2","3","4","5","6" };

    @SerializedName("error")
    public Boolean error;

    @SerializedName("error_message")
    public String errorMessage;

    @SerializedName("data")
    public List<Data> data = null;

    public class Data {

        @SerializedName("id_spp")
        public String idSpp;

        @SerializedName("nama")
        public String nama;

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

        /*
         * Indicate deadline each month
         */
        @SerializedName("batas_spp_tgl")
        public String batasSppTgl;

    }


}
