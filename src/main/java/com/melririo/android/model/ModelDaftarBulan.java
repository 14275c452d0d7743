/*
 * Gson target for a list of months from the server.
 */
package com.melririo.android.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ModelDaftarBulan {
    @SerializedName("error")
    public Boolean error;

    @SerializedName("error_message")
    public String errorMessage;

    @SerializedName("data")
    public List<Data> data = null;

    /**
     * A month as its number (angka) and its name (teks), both strings.
     */
    public class Data {
        /**
         * Text, so parse it before using it as a month number or an index.
         */
        @SerializedName("angka")
        public String angka;

        @SerializedName("teks")
        public String teks;

    }
}
