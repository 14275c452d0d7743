package com.melririo.android.model;

import c.b.b.v.c_2;

import java.util.List;

public class ModelSppVa {
    @c_2("error")
    public Boolean error;

    @c_2("error_message")
    public String errorMessage;

    @c_2("data")
    public List<Data> data = null;


    /**
     * One row per billed period. active and terbayar are strings, so any check on them compares
     * text.
     */
    public class Data {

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

        @c_2("tipe")
        public String tipe;
        @c_2("active")
        public String active;
        @c_2("terbayar")
        public String terbayar;
        /**
         * The key is spelled "grub" exactly as received.
         */
        @c_2("grub")
        public String grub;



    }

}
