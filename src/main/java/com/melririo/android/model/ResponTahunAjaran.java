/*
 * Gson target for a list of entries, each with a string id and ta and a Semester list. Each
 * Semester holds a boxed Integer id and a nama string.
 */
package com.melririo.android.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponTahunAjaran {
    @SerializedName("error")
    public Boolean error;

    @SerializedName("error_message")
    public String errorMessage;

    @SerializedName("data")
    public List<Data> data = null;

    public class Data {
        @SerializedName("id")
        public String id;

        @SerializedName("ta")
        public String ta;

        @SerializedName("semester")
        public List<Semester> semester = null;

    }

    public class Semester
    {
        @SerializedName("id")
        public Integer id;

        @SerializedName("nama")
        public String nama;

    }

}
