/*
 * Gson target for replies whose data is a single text.
 */
package com.melririo.android.model;

import com.google.gson.annotations.SerializedName;

/**
 * Plain reply whose data is a message text.
 */
public class ModelResponCommons {

    @SerializedName("error")
    public Boolean error;

    @SerializedName("error_message")
    public String errorMessage;

    /**
     * Null when the key is missing.
     */
    @SerializedName("data")
    public String data;
}
