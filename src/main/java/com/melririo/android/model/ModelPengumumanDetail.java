/*
 * Gson target for one announcement read in full.
 */
package com.melririo.android.model;

import com.google.gson.annotations.SerializedName;

public class ModelPengumumanDetail {
    @SerializedName("error")
    public Boolean error;

    @SerializedName("error_message")
    public String errorMessage;

    /**
     * Null when the reply has no data key, so check it before reading its fields.
     */
    @SerializedName("data")
    public Data data;

    /**
     * One announcement in full. isi is HTML.
     */
    public class Data {
        @SerializedName("judul")
        public String judul;

        @SerializedName("waktu2")
        public String waktu2;

        @SerializedName("isi")
        public String isi;
    }

}
