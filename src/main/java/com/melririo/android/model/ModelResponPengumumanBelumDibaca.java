/*
 * Gson target for a reply holding an error flag, an error message and a string data value.
 */
package com.melririo.android.model;

import com.google.gson.annotations.SerializedName;

public class ModelResponPengumumanBelumDibaca {

    @SerializedName("error")
    public Boolean error;

    @SerializedName("error_message")
    public String errorMessage;

    @SerializedName("data")
    public String data;
}
