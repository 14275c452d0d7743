/*
 * Gson target for a list of rows giving mapel, nilai, id and singkatan as strings. data is null
 * unless the reply includes the list.
 */
package com.melririo.android.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponNilai {
    @SerializedName("error")
    public Boolean error;

    @SerializedName("error_message")
    public String errorMessage;

    @SerializedName("data")
    public List<Data> data = null;

    public class Data {
        @SerializedName("mapel")
        public String mapel;

        @SerializedName("nilai")
        public String nilai;

        @SerializedName("id")
        public String id;

        @SerializedName("singkatan")
        public String singkatan;

    }
}
