package com.melririo.android.model;

import c.b.b.v.c_2;

public class ModelSekolah {

    @c_2("error")
    public Boolean error;

    @c_2("error_message")
    public String errorMessage;

    @c_2("data")
    public Data data;

    /**
     * School details. All four values, including logo_sekolah, are kept as plain strings.
     */
    public class Data {

        //nama_sekolah, logo_sekolah
        @c_2("nama_sekolah")
        public String namaSekolah;

        @c_2("logo_sekolah")
        public String logoSekolah;

        @c_2("alamat_sekolah")
        public String alamatSekolah;

        /**
         * Kept as a raw string; no allowed values are checked here.
         */
        @c_2("type_portal")
        public String typePortal;

    }

}
