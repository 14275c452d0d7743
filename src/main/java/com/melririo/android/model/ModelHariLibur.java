/*
 * Gson target for the holiday list of one month.
 */
package com.melririo.android.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ModelHariLibur {
    @SerializedName("error")
    public Boolean error;

    @SerializedName("error_message")
    public String errorMessage;

    /**
     * Null when the key is absent and empty when the list is; treat both as no holidays.
     */
    @SerializedName("data")
    public List<Data> data = null;

    /**
     * One holiday of the month asked for.
     */
    public class Data {
        @SerializedName("id_hari_libur")
        public String idHariLibur;

        /**
         * tanggal and tanggal2 are two separate keys, each kept as sent.
         */
        @SerializedName("tanggal")
        public String tanggal;

        @SerializedName("keterangan")
        public String keterangan;

        @SerializedName("tanggal2")
        public String tanggal2;

    }
}
