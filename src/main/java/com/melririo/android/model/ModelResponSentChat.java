package com.melririo.android.model;

import c.b.b.v.c_2;

public class ModelResponSentChat {
    @c_2("error")
    public Boolean error;

    @c_2("error_message")
    public String errorMessage;

    @c_2("data")
    public Data data;


    /**
     * Values returned after a message is sent. Both id_feedback and unix arrive as strings.
     */
    public class Data {

        @c_2("id_feedback")
        public String idFeedback;

        @c_2("unix")
        public String unix;

    }
}
