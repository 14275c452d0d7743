package com.melririo.android.model;

import c.b.b.v.c_2;

import java.util.List;

public class ResponTahunAjaran {
    @c_2("error")
    public Boolean error;

    @c_2("error_message")
    public String errorMessage;

    @c_2("data")
    public List<Data> data = null;

    /**
     * A school year with its semesters.
     */
    public class Data {
        @c_2("id")
        public String id;

        @c_2("ta")
        public String ta;

        @c_2("semester")
        public List<Semester> semester = null;

    }

    /**
     * The id here is an Integer, unlike the string id in Data.
     */
    public class Semester
    {
        @c_2("id")
        public Integer id;

        @c_2("nama")
        public String nama;

    }

}
