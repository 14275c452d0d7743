/*
 * Gson target for a device id update reply: an error flag and message, plus data with deviceId and
 * status strings.
 */
package com.melririo.android.model;

import com.google.gson.annotations.SerializedName;

public class ModelUpdateDeviceId {
    @SerializedName("error")
    public Boolean error;

    @SerializedName("error_message")
    public String errorMessage;

    @SerializedName("data")
    public Data data;

    public class Data {
        @SerializedName("device_id")
        public String deviceId;

        @SerializedName("status")
        public String status;
    }

}
