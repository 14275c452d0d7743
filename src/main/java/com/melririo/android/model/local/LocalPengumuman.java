/*
 * Keeps announcements in a local ActiveAndroid table, one row per instance, with static helpers to
 * list, look up and delete rows. Rows are written by the save method inherited from Model. The
 * list helper sorts them numerically by id, so the newest comes first.
 */
package com.melririo.android.model.local;

import com.activeandroid.Model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

/**
 * Cached announcements. baca is "1" once read and "0" before; all columns are text.
 */
@Table(name = "LocalPengumuman")
public class LocalPengumuman extends Model {

    /**
     * Column names match the field names, which the where clauses below rely on.
     */
    @Column(name = "idPengumuman")
    public String idPengumuman;

    @Column(name = "judul")
    private String judul;

    @Column(name = "isi")
    public String isi;

    @Column(name = "waktu")
    public String waktu;

    @Column(name = "waktu2")
    private String waktu2;

    @Column(name = "baca")
    public String baca;

    /**
     * ActiveAndroid builds the rows it reads from the table through this no-argument constructor.
     */
    public LocalPengumuman() {
    }

    public LocalPengumuman(String idPengumuman, String judul, String isi, String waktu, String waktu2, String baca) {
        this.idPengumuman = idPengumuman;
        this.judul = judul;
        this.isi = isi;
        this.waktu = waktu;
        this.waktu2 = waktu2;
        this.baca = baca;
    }

    public String getIdPengumuman() {
        return idPengumuman;
    }

    public String getJudul() {
        return judul;
    }

    public String getBaca() {
        return baca;
    }

    /**
     * Newest first, by the numeric idPengumuman: element 0 is the id asked "after" for newer
     * ones. Empty when none is stored.
     */
    public static List<LocalPengumuman> getPengumuman() {
        // The cast sorts by number: ids "9" and "10" come out as 10 then 9, where text order would
        // put 9 first. SQLite casts a non-numeric id to 0, so such rows sort last.
        return new Select().from(LocalPengumuman.class).orderBy("CAST(idPengumuman AS INTEGER) DESC").execute();
    }

    /**
     * Removes every row.
     */
    public static void deletePengumuman() {
        new Delete().from(LocalPengumuman.class).execute();
    }

    public static void deletePengumumanById(String idPengumuman) {
        // Removes every row that shares the id, not just one.
        new Delete().from(LocalPengumuman.class).where("idPengumuman = ?", idPengumuman).execute();
    }

    /**
     * The first row with this idPengumuman, or null.
     */
    public static LocalPengumuman findByid(String idPengumuman) {
        // With no order given, SQLite decides which of several rows with the same id comes back.
        return new Select().from(LocalPengumuman.class).where("idPengumuman = ?", idPengumuman).executeSingle();
    }

    /**
     * fieldName must be a column of this table; only value is bound. Returns the first match, or
     * null.
     */
    public static LocalPengumuman selectField(String fieldName, String value) {
        return new Select().from(LocalPengumuman.class).where(fieldName + " = ?", value).executeSingle();
    }
}
