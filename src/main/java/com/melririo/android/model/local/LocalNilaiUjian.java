/*
 * Stores nilai entries grouped by tipe in the LocalNilaiUjian table through ActiveAndroid, each
 * with idMapel, mapel, nilai and singkatan kept as text. Each tipe group can be deleted or read on
 * its own, while deleteAllNilai clears every group at once.
 */
package com.melririo.android.model.local;

import com.activeandroid.Model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "LocalNilaiUjian")
public class LocalNilaiUjian extends Model
{

    @Column(name = "tipe")
    private String tipe;

    @Column(name = "idMapel")
    private String idMapel;

    @Column(name = "mapel")
    private String mapel;

    @Column(name = "nilai")
    private String nilai;

    @Column(name = "singkatan")
    private String singkatan;

    public LocalNilaiUjian() {
    }

    /**
     * nilai is a String, so a value is kept exactly as received; for example, 85.5 stays the text
     * 85.5.
     */
    public LocalNilaiUjian(String tipe, String idMapel, String mapel, String nilai, String singkatan)
    {
        this.tipe = tipe;
        this.idMapel = idMapel;
        this.mapel = mapel;
        this.nilai = nilai;
        this.singkatan = singkatan;
    }

    public static void deleteAllNilai()
    {
        new Delete().from(LocalNilaiUjian.class).execute();
    }

    public static void deleteAllNilaiUjian(String tipe)
    {
        // Removes only rows of the given tipe, so rows with other tipe values stay.
        new Delete().from(LocalNilaiUjian.class).where("tipe =? ",tipe).execute();
    }


    public static List<LocalNilaiUjian> getAllNilaiUjian(String tipe)
    {
        // Returns an empty list when no row has that tipe, and no ORDER BY fixes the order of the
        // rows.
        return new Select().from(LocalNilaiUjian.class).where("tipe =?",tipe).execute();
    }

    public String getIdMapel() {
        return idMapel;
    }

    public String getMapel() {
        return mapel;
    }

    public String getNilai() {
        return nilai;
    }

    public String getSingkatan() {
        return singkatan;
    }

    public String getTipe() {
        return tipe;
    }

}
