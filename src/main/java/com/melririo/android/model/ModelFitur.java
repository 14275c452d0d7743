package com.melririo.android.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson target for the list of home-screen features.
 */
public class ModelFitur {
    @SerializedName("error")
    public Boolean error;

    @SerializedName("error_message")
    public String errorMessage;

    @SerializedName("data")
    public List<Data> data = null;

    /**
     * One home-screen feature: its type tag and its title.
     */
    public class Data {
        /**
         * Kept as the raw text Gson reads; nothing here limits its values.
         */
        @SerializedName("type")
        public String type;

        @SerializedName("judul")
        public String judul;

    }
}
