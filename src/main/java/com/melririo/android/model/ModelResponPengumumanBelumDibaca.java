package com.melririo.android.model;

import c.b.b.v.c_2;

/**
 * Reply whose data arrives as one string rather than a list or object.
 */
public class ModelResponPengumumanBelumDibaca {

    @c_2("error")
    public Boolean error;

    @c_2("error_message")
    public String errorMessage;

    @c_2("data")
    public String data;
}
