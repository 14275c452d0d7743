/*
 * Gson target for a logout reply, whose data is read as a plain string, not an object.
 */
package com.melririo.android.model;

import com.google.gson.annotations.SerializedName;

public class ModelResponLogout {

    @SerializedName("error")
    public Boolean error;

    @SerializedName("error_message")
    public String errorMessage;

    @SerializedName("data")
    public String data;

}
