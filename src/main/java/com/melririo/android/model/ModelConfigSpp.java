/*
 * Gson target for the tuition configuration reply, which holds the fee's display name.
 */
package com.melririo.android.model;

import com.google.gson.annotations.SerializedName;

public class ModelConfigSpp {
    @SerializedName("error")
    public Boolean error;

    @SerializedName("error_message")
    public String errorMessage;

    /**
     * Null when the reply has no data key, so check it before reading name.
     */
    @SerializedName("data")
    public Data data;

    /**
     * The school's own name for the tuition fee.
     */
    public class Data {
        @SerializedName("name")
        public String name;
    }

}
