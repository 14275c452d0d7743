/*
 * Gson target that lists the profile sections, each as a path key and a title.
 */
package com.melririo.android.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of the profile menu endpoint: the school's profile sections.
 */
public class ModelProfile {
    @SerializedName("error")
    public Boolean error;

    @SerializedName("error_message")
    public String errorMessage;

    /**
     * No initializer, but like the others it stays null when the key is absent.
     */
    @SerializedName("data")
    public List<Data> data;

    public class Data {
        /**
         * The section's path key, as profil/{jenis_profil} takes it.
         */
        @SerializedName("jenis")
        public String jenis;

        @SerializedName("judul")
        public String judul;
    }
}
