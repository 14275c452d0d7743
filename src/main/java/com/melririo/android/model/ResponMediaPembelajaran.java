package com.melririo.android.model;

import c.b.b.v.c_2;

import java.util.List;

public class ResponMediaPembelajaran {
    @c_2("error")
    public Boolean error;

    @c_2("error_message")
    public String errorMessage;

    /**
     * Null when the key is absent.
     */
    @c_2("data")
    public List<Data> data = null;

    /**
     * One learning-media entry. tipe_file and file are separate strings; nothing here checks that
     * they agree.
     */
    public class Data {
        @c_2("id_media_pembelajaran")
        public String idMediaPembelajaran;

        @c_2("nama_mapel")
        public String namaMapel;

        @c_2("singkatan")
        public String singkatan;

        @c_2("judul")
        public String judul;

        @c_2("keterangan")
        public String keterangan;

        @c_2("tipe_file")
        public String tipeFile;

        @c_2("file")
        public String file;

    }
}
