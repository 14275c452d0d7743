/*
 * Gson target for one page of the school profile.
 */
package com.melririo.android.model;

import com.google.gson.annotations.SerializedName;

public class ModelProfilSekolah {
    @SerializedName("error")
    public Boolean error;

    @SerializedName("error_message")
    public String errorMessage;

    /**
     * Null when the key is absent, so check it before reading isi or gambar.
     */
    @SerializedName("data")
    public Data data;

    /**
     * One school profile page: isi is its HTML body and gambar its header image URL. The screen
     * compares both with "", so the reply must carry them.
     */
    public class Data {
        @SerializedName("isi")
        public String isi;

        @SerializedName("gambar")
        public String gambar;
    }

}
