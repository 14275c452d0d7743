package com.melririo.android.model.local;

import com.activeandroid.Model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

/**
 * The school of the active student: logo URL, name, address and portal type ("gold" unlocks the
 * rapor and media menus).
 */
@Table(name = "LocalSekolah")
public class LocalSekolah extends Model {

    @Column(name = "logoSekolah")
    private String logoSekolah;

    @Column(name = "namaSekolah")
    private String namaSekolah;

    @Column(name = "alamatSekolah")
    private String alamatSekolah;

    @Column(name = "typeportal")
    private String typeportal;

    public LocalSekolah() {
    }

    public LocalSekolah(String logoSekolah, String namaSekolah, String alamatSekolah, String typeportal) {
        this.logoSekolah = logoSekolah;
        this.namaSekolah = namaSekolah;
        this.alamatSekolah = alamatSekolah;
        this.typeportal = typeportal;
    }

    public String getLogoSekolah() {
        return logoSekolah;
    }

    public String getNamaSekolah() {
        return namaSekolah;
    }

    public String getAlamatSekolah() {
        return alamatSekolah;
    }

    public String getTypeportal() {
        return typeportal;
    }

    /**
     * Returns the first row, or null when the table is empty.
     */
    public static LocalSekolah getSekolah() {
        return new Select().from(LocalSekolah.class).executeSingle();
    }

    /**
     * Removes every row.
     */
    public static void deleteAllSekolah() {
        new Delete().from(LocalSekolah.class).execute();
    }
}
