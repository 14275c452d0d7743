package com.melririo.android.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson target for the student biodata reply, plus a small row type that the biodata screen builds
 * from it.
 */
public class ModelBiodataSiswa {
    /**
     * Boxed Boolean, so null when the key is missing.
     */
    @SerializedName("error")
    public Boolean error;

    @SerializedName("error_message")
    public String errorMessage;

    /**
     * Callers read only the first entry.
     */
    @SerializedName("data")
    public List<Data> data = null;

    /**
     * Student biodata, all as strings.
     */
    public class Data {
        @SerializedName("nama")
        public String nama;

        @SerializedName("nama_wali")
        public String namaWali;

        @SerializedName("kelas")
        public String kelas;

        /**
         * nis and nisn are separate keys, both kept as text.
         */
        @SerializedName("nis")
        public String nis;

        @SerializedName("nisn")
        public String nisn;

        @SerializedName("lahir")
        public String lahir;

        @SerializedName("no_telp")
        public String noTelp;

        @SerializedName("alamat")
        public String alamat;

        @SerializedName("foto")
        public String foto;

        @SerializedName("nama_sekolah")
        public String namaSekolah;

        @SerializedName("user_id")
        public String userId;

        @SerializedName("kecamatan")
        public String kecamatan;

        @SerializedName("jenis_kelamin")
        public String jenisKelamin;

    }

    /**
     * One row of the biodata screen: a drawable resource id, a label and its value. Not part of
     * the reply.
     */
    public static class ModelFieldBiodataSiswa {
        /**
         * The class is static, unlike Data, so screens create rows with plain new and no outer
         * ModelBiodataSiswa; Gson never fills it.
         */
        public int icon;
        public String field;
        public String value;

        /**
         * Stores the three values as given; any of them may be null.
         */
        public ModelFieldBiodataSiswa(int icon, String field, String value) {
            this.icon = icon;
            this.field = field;
            this.value = value;
        }
    }
}
