package com.melririo.android.model;

import c.b.b.v.c_2;

import java.util.List;

public class ResponDataSemester {
    @c_2("error")
    public Boolean error;

    @c_2("error_message")
    public String errorMessage;

    @c_2("data")
    public Data data;

    /**
     * Nesting: Data holds one school year with a list of Semester. Each Semester holds a list of
     * Datapersemester rows.
     */
    public class Data {
        @c_2("id")
        public String id;

        @c_2("tahun_ajaran")
        public String tahunAjaran;

        /**
         * Null when the key is absent; check before iterating.
         */
        @c_2("semester")
        public List<Semester> semester = null;

    }

    /**
     * The id here is an Integer, while Datapersemester ids are strings.
     */
    public class Semester {
        @c_2("id")
        public Integer id;

        @c_2("data")
        public List<Datapersemester> data = null;

    }
    public class Datapersemester {
        @c_2("nama")
        public String nama;

        @c_2("nilai")
        public String nilai;

        @c_2("id")
        public String id;

        @c_2("type")
        public String type;

        @c_2("semester")
        public String semester;

        @c_2("ranking")
        public String ranking;

    }
}
