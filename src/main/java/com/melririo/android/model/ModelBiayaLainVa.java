package com.melririo.android.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson target for the list of other-fee bills, each with its amounts, due dates and
 * virtual-account number.
 */
public class ModelBiayaLainVa {
    @SerializedName("error")
    public Boolean error;

    @SerializedName("error_message")
    public String errorMessage;

    /**
     * Null when the key is absent, so check before looping.
     */
    @SerializedName("data")
    public List<Data> data = null;

    /**
     * One other-fee bill. Amounts are strings and are parsed where they are used.
     */
    public class Data {
        @SerializedName("id_biaya_lain")
        public String idBiayaLain;

        @SerializedName("nama")
        public String nama;

        @SerializedName("jumlah")
        public String jumlah;

        /**
         * terbayar and sisa are separate keys; nothing here derives one from the others.
         */
        @SerializedName("terbayar")
        public String terbayar;

        @SerializedName("sisa")
        public String sisa;

        @SerializedName("jumlah2")
        public String jumlah2;

        @SerializedName("batas_bayar")
        public String batasBayar;

        @SerializedName("batas_bayar2")
        public String batasBayar2;

        @SerializedName("keterangan")
        public String keterangan;

        @SerializedName("tipe")
        public String tipe;

        /**
         * Kept as text, so the number is stored exactly as the reply spells it.
         */
        @SerializedName("nomor_va")
        public String nomorVa;

    }
}
