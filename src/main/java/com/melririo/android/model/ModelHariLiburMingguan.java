/*
 * Gson target for the school's weekly days off.
 */
package com.melririo.android.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ModelHariLiburMingguan {
    @SerializedName("error")
    public Boolean error;

    @SerializedName("error_message")
    public String errorMessage;

    @SerializedName("data")
    public List<Data> data = null;

    /**
     * A weekly day off, kept as the string the server sends.
     */
    public class Data {
        /**
         * No parsing here, so a comparison must use whatever form the server sends.
         */
        @SerializedName("day")
        public String day;

    }
}
