/*
 * Gson target for school details. namaSekolah, logoSekolah, alamatSekolah and typePortal are
 * strings inside data, which stays null if the reply lacks it.
 */
package com.melririo.android.model;

import com.google.gson.annotations.SerializedName;

public class ModelSekolah {

    @SerializedName("error")
    public Boolean error;

    @SerializedName("error_message")
    public String errorMessage;

    @SerializedName("data")
    public Data data;

    public class Data {

        //nama_sekolah, logo_sekolah
        @SerializedName("nama_sekolah")
        public String namaSekolah;

        @SerializedName("logo_sekolah")
        public String logoSekolah;

        @SerializedName("alamat_sekolah")
        public String alamatSekolah;

        @SerializedName("type_portal")
        public String typePortal;

    }

}
