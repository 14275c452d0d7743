/*
 * Gson target for a chat-send reply: an error flag, a message, and a data object with idFeedback
 * and unix, both strings.
 */
package com.melririo.android.model;

import com.google.gson.annotations.SerializedName;

public class ModelResponSentChat {
    @SerializedName("error")
    public Boolean error;

    @SerializedName("error_message")
    public String errorMessage;

    @SerializedName("data")
    public Data data;


    public class Data {

        @SerializedName("id_feedback")
        public String idFeedback;

        @SerializedName("unix")
        public String unix;

    }
}
