/*
 * Gson target holding only the common error flag, message and data of a reply.
 */
package com.melririo.android.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the older feedback endpoints, which nothing calls.
 */
public class ModelChat {
    /**
     * Null when the key is missing.
     */
    @SerializedName("error")
    public Boolean error;

    @SerializedName("error_message")
    public String errorMessage;

    /**
     * Nothing reads data, so its shape is left open: Gson fills it with plain lists and maps.
     */
    @SerializedName("data")
    public Object data;
}
