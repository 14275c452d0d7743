/*
 * Gson target for the latest-version reply, read only through getters.
 */
package com.melririo.android.model;

import com.google.gson.annotations.SerializedName;

/**
 * Latest app version. Unlike the other replies, the values sit at the top level and are read
 * through getters.
 */
public class ModelLatesVer {

    /**
     * Boxed, so null when the key is missing.
     */
    @SerializedName("error")
    private Boolean error;

    /**
     * Kept as a string; callers parse it as an int.
     */
    @SerializedName("version_code")
    private String versionCode;

    @SerializedName("version_name")
    private String versionName;

    /**
     * Null when the key is absent. Callers that unbox it must check first.
     */
    @SerializedName("urgent")
    private Boolean urgent;

    /**
     * Getters only: Gson sets the private fields by reflection, and this class offers no way to
     * change them.
     */
    public Boolean getError() {
        return error;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public Boolean getUrgent() {
        return urgent;
    }
}
