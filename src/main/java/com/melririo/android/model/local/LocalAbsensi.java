/*
 * Caches attendance records in the ActiveAndroid table LocalAbsensi, one row per record with
 * idPresensi through keterangan as strings. Fields are private with getters only, so values are
 * set through the full constructor. Static helpers list all rows by tanggal descending, filter or
 * delete by a substring of tanggal, and fetch one row by any named column.
 */
package com.melririo.android.model.local;

import com.activeandroid.Model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "LocalAbsensi")
public class LocalAbsensi extends Model {

    @Column(name = "idPresensi")
    private String idPresensi;

    @Column(name = "tanggal")
    private String tanggal;

    @Column(name = "tanggal2")
    private String tanggal2;

    @Column(name = "jamMasuk")
    private String jamMasuk;

    @Column(name = "jamPulang")
    private String jamPulang;

    @Column(name = "telat")
    private String telat;

    /**
     * The column and field keep the spelling setatus, so queries through selectField must use that
     * name.
     */
    @Column(name = "setatus")
    private String setatus;

    @Column(name = "keterangan")
    private String keterangan;

    public String getIdPresensi() {
        return idPresensi;
    }

    public String getTanggal() {
        return tanggal;
    }

    public String getTanggal2() {
        return tanggal2;
    }

    public String getJamMasuk() {
        return jamMasuk;
    }

    public String getJamPulang() {
        return jamPulang;
    }

    public String getTelat() {
        return telat;
    }

    public String getSetatus() {
        return setatus;
    }

    public String getKeterangan() {
        return keterangan;
    }

    public LocalAbsensi() {
    }

    public LocalAbsensi(String idPresensi, String tanggal, String tanggal2, String jamMasuk, String jamPulang, String telat, String setatus, String keterangan) {
        this.idPresensi = idPresensi;
        this.tanggal = tanggal;
        this.tanggal2 = tanggal2;
        this.jamMasuk = jamMasuk;
        this.jamPulang = jamPulang;
        this.telat = telat;
        this.setatus = setatus;
        this.keterangan = keterangan;
    }

    public static void deleteAllAbsensi() {
        new Delete().from(LocalAbsensi.class).execute();
    }

    public static List<LocalAbsensi> getAllAbsensi() {
        // Sorts tanggal as text, so DESC puts the newest first only when dates are stored year
        // first.
        return new Select()
                .from(LocalAbsensi.class)
                .orderBy("tanggal DESC")
                .execute();
    }

    /**
     * Wraps month in % wildcards, so it matches anywhere in tanggal. For example, "03" also
     * matches a date whose day is 03.
     */
    public static List<LocalAbsensi> getAbsensiBulan(String month) {
        return new Select()
                .from(LocalAbsensi.class)
                .where("tanggal LIKE? ", "%"+month+"%")
                .execute();
    }

    /**
     * fieldName is joined into the WHERE text as a column name, while value is bound as a
     * parameter. It returns the first match or null.
     */
    public static LocalAbsensi selectField(String fieldName, String value) {
        return new Select()
                .from(LocalAbsensi.class)
                .where(fieldName+" = ?", value)
                .executeSingle();
    }

    /**
     * Uses the same substring match as getAbsensiBulan, so it deletes exactly the rows that method
     * would return.
     */
    public static void deleteAllAbsensibyBulan(String bulan) {
        new Delete().from(LocalAbsensi.class).where("tanggal LIKE? ","%"+bulan+"%").execute();
    }
}
