package com.melririo.android.model;

import c.b.b.v.c_2;

import java.util.List;

public class ModelSPP {

    /**
     * Months in payment order, starting at 7 and wrapping to 6. Index 0 is month 7, and index 6 is
     * month 1.
     */
    public static String[] BULAN_PEMBAYARAN_SPP =
            new String[] { "7","8","9", "10","11","12","1","2","3","4","5","6" };

    @c_2("error")
    public Boolean error;

    @c_2("error_message")
    public String errorMessage;

    /**
     * Null until filled, and stays null when the key is absent. Check before iterating.
     */
    @c_2("data")
    public List<Data> data = null;

    public class Data {

        @c_2("id_spp")
        public String idSpp;

        @c_2("nama")
        public String nama;

        @c_2("bulan")
        public String bulan;

        @c_2("spp")
        public String spp;

        @c_2("ta")
        public String ta;

        @c_2("tanggal")
        public String tanggal;

        @c_2("tanggal2")
        public String tanggal2;

        @c_2("telat")
        public String telat;

        /*
         * Indicate deadline each month
         */
        @c_2("batas_spp_tgl")
        public String batasSppTgl;

    }


}
