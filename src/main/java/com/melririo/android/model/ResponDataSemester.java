/*
 * Gson target for grades grouped three levels deep. data holds one year with id and tahunAjaran
 * plus a Semester list. Each Semester has an Integer id and a list of Datapersemester rows, and
 * each row gives nama, nilai, id, type, semester and ranking as strings. Any list stays null when
 * its key is missing.
 */
package com.melririo.android.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponDataSemester {
    @SerializedName("error")
    public Boolean error;

    @SerializedName("error_message")
    public String errorMessage;

    @SerializedName("data")
    public Data data;

    public class Data {
        @SerializedName("id")
        public String id;

        @SerializedName("tahun_ajaran")
        public String tahunAjaran;

        @SerializedName("semester")
        public List<Semester> semester = null;

    }

    public class Semester {
        /**
         * Boxed Integer, unlike the string ids at the other levels. It is null when the key is
         * absent.
         */
        @SerializedName("id")
        public Integer id;

        @SerializedName("data")
        public List<Datapersemester> data = null;

    }
    public class Datapersemester {
        @SerializedName("nama")
        public String nama;

        @SerializedName("nilai")
        public String nilai;

        @SerializedName("id")
        public String id;

        @SerializedName("type")
        public String type;

        @SerializedName("semester")
        public String semester;

        @SerializedName("ranking")
        public String ranking;

    }
}
