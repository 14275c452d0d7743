package com.melririo.android.model.local;

import com.activeandroid.Model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

/**
 * This month's SPP from the landing data: due date, amount and amount paid, all as text.
 */
@Table(name = "LocalSppBulanIni")
public class LocalSppBulanIni extends Model {

    @Column(name = "tanggal")
    private String tanggal;

    @Column(name = "jumlah")
    private String jumlah;

    @Column(name = "terbayar")
    private String terbayar;

    public LocalSppBulanIni() {
    }

    public LocalSppBulanIni(String tanggal, String jumlah, String terbayar) {
        this.tanggal = tanggal;
        this.jumlah = jumlah;
        this.terbayar = terbayar;
    }

    public String getTanggal() {
        return tanggal;
    }

    public String getJumlah() {
        return jumlah;
    }

    public String getTerbayar() {
        return terbayar;
    }

    /**
     * Returns the first row, or null when the table is empty.
     */
    public static LocalSppBulanIni getSppBulanIni() {
        return new Select().from(LocalSppBulanIni.class).executeSingle();
    }

    /**
     * Removes every row.
     */
    public static void deleteSppBulanIni() {
        new Delete().from(LocalSppBulanIni.class).execute();
    }
}
