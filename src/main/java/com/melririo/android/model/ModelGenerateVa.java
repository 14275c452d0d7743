/*
 * Gson target for the reply that creates a virtual account for a bill.
 */
package com.melririo.android.model;

import com.google.gson.annotations.SerializedName;

public class ModelGenerateVa {
    @SerializedName("error")
    public Boolean error;

    /**
     * Shown to the user when error is true.
     */
    @SerializedName("error_message")
    public String errorMessage;

    /**
     * Null when the reply has no data key; check it before reading nomorVa.
     */
    @SerializedName("data")
    public Data data;

    /**
     * The virtual account made for a bill. Amounts and the expiry time arrive as strings.
     */
    public class Data {
        @SerializedName("tipe")
        public String tipe;

        /**
         * Held as text; nothing here parses it into a time.
         */
        @SerializedName("waktu_berakhir2")
        public String waktuBerakhir2;

        @SerializedName("jumlah")
        public String jumlah;

        @SerializedName("nomor_va")
        public String nomorVa;

        @SerializedName("sisa")
        public String sisa;

        @SerializedName("type_billing")
        public String typeBilling;
    }

}
