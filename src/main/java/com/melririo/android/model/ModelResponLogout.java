package com.melririo.android.model;

import c.b.b.v.c_2;

/**
 * Logout reply. Here data is a plain string, not an object.
 */
public class ModelResponLogout {

    @c_2("error")
    public Boolean error;

    @c_2("error_message")
    public String errorMessage;

    @c_2("data")
    public String data;

}
