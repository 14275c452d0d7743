/*
 * Gson target for the tuition-limit reply, with the limits in one nested object.
 */
package com.melririo.android.model;

import com.google.gson.annotations.SerializedName;

public class ModelBatasSPP {
    @SerializedName("error")
    public Boolean error;

    @SerializedName("error_message")
    public String errorMessage;

    /**
     * Null when the reply has no data key.
     */
    @SerializedName("data")
    public Data data;

    /**
     * Tuition limits. keringananBulan is a comma-separated list of month numbers that get the
     * reduced fee keringananSpp.
     */
    public class Data {
        @SerializedName("spp")
        public String spp;

        @SerializedName("batas_spp_tgl")
        public String batasSppTgl;

        @SerializedName("keringanan_spp")
        public String keringananSpp;

        /**
         * A value such as "1,7" marks January and July.
         */
        @SerializedName("keringanan_bulan")
        public String keringananBulan;
    }

}
