package com.melririo.android.model;

import c.b.b.v.c_2;

import java.util.List;

public class ResponNilai {
    @c_2("error")
    public Boolean error;

    @c_2("error_message")
    public String errorMessage;

    @c_2("data")
    public List<Data> data = null;

    /**
     * One score per subject. nilai is a string and must be parsed before any arithmetic.
     */
    public class Data {
        @c_2("mapel")
        public String mapel;

        @c_2("nilai")
        public String nilai;

        @c_2("id")
        public String id;

        @c_2("singkatan")
        public String singkatan;

    }
}
