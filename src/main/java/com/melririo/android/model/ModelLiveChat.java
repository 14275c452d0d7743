/*
 * Gson target for a page of chat messages, each with an optional list of attachments.
 */
package com.melririo.android.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ModelLiveChat {
    @SerializedName("error")
    public Boolean error;

    @SerializedName("error_message")
    public String errorMessage;

    /**
     * Null when the key is absent.
     */
    @SerializedName("data")
    public List<Data> data = null;

    /**
     * One chat message. unix identifies it; a message with attachments lists them in files.
     */
    public class Data {
        @SerializedName("pesan")
        public String pesan;

        @SerializedName("waktu")
        public String waktu;

        @SerializedName("ke_admin")
        public String keAdmin;

        @SerializedName("baca")
        public String baca;

        @SerializedName("kategori")
        public String kategori;

        @SerializedName("pengirim")
        public String pengirim;

        /**
         * A text flag, kept as sent and not parsed here.
         */
        @SerializedName("me")
        public String me;

        @SerializedName("unix")
        public String unix;

        /**
         * Null or empty for a text-only message.
         */
        @SerializedName("files")
        public List<File> files = null;

    }

    /**
     * One attachment. type and status are numbers, unlike the string fields of Data.
     */
    public class File {
        /**
         * Within this class, File means this type, not java.io.File; code that uses both must
         * qualify one of them.
         */
        @SerializedName("url")
        public String url;

        /**
         * Integer, not int, so it is null when the key is missing; check it before unboxing.
         */
        @SerializedName("type")
        public Integer type;

        @SerializedName("status")
        public Integer status;

        @SerializedName("title")
        public String title;

    }
}
