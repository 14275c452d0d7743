package com.melririo.android.model;

import c.b.b.v.c_2;

public class ModelUpdateDeviceId {
    @c_2("error")
    public Boolean error;

    @c_2("error_message")
    public String errorMessage;

    @c_2("data")
    public Data data;

    /**
     * Device id and status sent back after an update, both as strings.
     */
    public class Data {
        @c_2("device_id")
        public String deviceId;

        @c_2("status")
        public String status;
    }

}
