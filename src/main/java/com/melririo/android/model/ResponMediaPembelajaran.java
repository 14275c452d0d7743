/*
 * Gson target for a list of items, each with idMediaPembelajaran, namaMapel, singkatan, judul,
 * keterangan, tipeFile and file as strings. data stays null when the reply has no list, so check
 * it before iterating.
 */
package com.melririo.android.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponMediaPembelajaran {
    @SerializedName("error")
    public Boolean error;

    @SerializedName("error_message")
    public String errorMessage;

    @SerializedName("data")
    public List<Data> data = null;

    public class Data {
        @SerializedName("id_media_pembelajaran")
        public String idMediaPembelajaran;

        @SerializedName("nama_mapel")
        public String namaMapel;

        @SerializedName("singkatan")
        public String singkatan;

        @SerializedName("judul")
        public String judul;

        @SerializedName("keterangan")
        public String keterangan;

        @SerializedName("tipe_file")
        public String tipeFile;

        @SerializedName("file")
        public String file;

    }
}
