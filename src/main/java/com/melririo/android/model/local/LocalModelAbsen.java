/*
 * Pairs a Date with a keterangan text in memory only; it is not an ActiveAndroid model, so it is
 * never written to the database. The ABSEN constants hold the keterangan values the class defines.
 */
package com.melririo.android.model.local;

import java.util.Date;

public class LocalModelAbsen {

    public Date tanggal;
    public String keterangan;


    /**
     * When compared with equals, keterangan must match a constant exactly, case included; for
     * example, ABSEN_IJIN is izin, not ijin.
     */
    public static final String ABSEN_ALPHA = "tanpa keterangan";
    public static final String ABSEN_TELAT = "telat";
    public static final String ABSEN_LIBUR = "libur";
    public static final String ABSEN_SAKIT = "sakit";
    public static final String ABSEN_IJIN = "izin";
    public static final String ABSEN_MASUK = "masuk";
    public LocalModelAbsen() {
    }

    public LocalModelAbsen(Date tanggal, String keterangan) {
        this.tanggal = tanggal;
        this.keterangan = keterangan;
    }

    public String getKeterangan() {
        return keterangan;
    }

    public Date getTanggal() {
        return tanggal;
    }
}
