/*
 * Gson target for the announcement list.
 */
package com.melririo.android.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ModelPengumuman {
    @SerializedName("error")
    public Boolean error;

    @SerializedName("error_message")
    public String errorMessage;

    @SerializedName("data")
    public List<Data> data = null;

    /**
     * One announcement. baca is "1" once read and "0" before.
     */
    public class Data {
        /**
         * Text, but LocalPengumuman sorts on its own idPengumuman cast to an integer, so a plain
         * number is expected.
         */
        @SerializedName("id_pengumuman")
        public String idPengumuman;

        @SerializedName("judul")
        public String judul;

        @SerializedName("isi")
        public String isi;

        @SerializedName("waktu")
        public String waktu;

        /**
         * waktu and waktu2 are separate keys, both kept as sent.
         */
        @SerializedName("waktu2")
        public String waktu2;

        @SerializedName("baca")
        public String baca;

    }
}
