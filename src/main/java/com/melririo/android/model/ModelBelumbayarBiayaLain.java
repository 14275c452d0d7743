/*
 * Gson target for a reply that carries one count.
 */
package com.melririo.android.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply whose data is the number of unpaid other fees, sent as a string.
 */
public class ModelBelumbayarBiayaLain {

    @SerializedName("error")
    public Boolean error;

    @SerializedName("error_message")
    public String errorMessage;

    /**
     * Parse it before use; a JSON number here also arrives as text.
     */
    @SerializedName("data")
    public String data;
}
