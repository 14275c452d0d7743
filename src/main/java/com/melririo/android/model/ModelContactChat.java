/*
 * Gson target for the chat-category list, one entry per category.
 */
package com.melririo.android.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ModelContactChat {
    @SerializedName("error")
    public Boolean error;

    @SerializedName("error_message")
    public String errorMessage;

    @SerializedName("data")
    public List<Data> data = null;

    /**
     * One chat category with its last message and unread count, all as strings. kategori "0" is
     * never shown.
     */
    public class Data {
        /**
         * Compared as text, so "0" matches only that exact string.
         */
        @SerializedName("kategori")
        public String kategori;

        @SerializedName("pesan")
        public String pesan;

        /**
         * A count as text; parse it before comparing it with zero.
         */
        @SerializedName("unread")
        public String unread;

    }
}
