/*
 * Keeps rows of tanggal, jamMasuk, jamPulang and status strings in the ActiveAndroid table
 * LocalAbsenHariini. Static helpers read the first row, a row by tanggal or all rows, and delete
 * either the row whose Id is 1 or every row.
 */
package com.melririo.android.model.local;

import com.activeandroid.Model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "LocalAbsenHariini")
public class LocalAbsenHariini extends Model {

    @Column(name = "tanggal")
    public String tanggal;

    @Column(name = "jamMasuk")
    public String jamMasuk;

    @Column(name = "jamPulang")
    public String jamPulang;

    @Column(name = "status")
    public String status;


    /**
     * ActiveAndroid builds rows read from the table through this no-argument constructor.
     */
    public LocalAbsenHariini() {
    }

    public LocalAbsenHariini(String tanggal, String jamMasuk, String jamPulang, String status) {
        this.tanggal = tanggal;
        this.jamMasuk = jamMasuk;
        this.jamPulang = jamPulang;
        this.status = status;
    }

    public String getTanggal() {
        return tanggal;
    }

    public String getJamMasuk() {
        return jamMasuk;
    }

    public String getJamPulang() {
        return jamPulang;
    }

    public String getStatus() {
        return status;
    }


    /**
     * Has no where or order clause, so it returns whichever row comes first, or null on an empty
     * table. It picks a definite row only when at most one is stored.
     */
    public static LocalAbsenHariini getAbsenHariIni(){
        return new Select()
                .from(LocalAbsenHariini.class)
                .executeSingle();
    }
    /**
     * Exact match on tanggal, returning the first matching row or null.
     */
    public static LocalAbsenHariini findabsenbyTanggal(String tanggal){
        return new Select().from(LocalAbsenHariini.class).where("tanggal = ?", tanggal).executeSingle();
    }


    public static List<LocalAbsenHariini> getAllabsen(){
        return new Select()
                .from(LocalAbsenHariini.class)
                .execute();
    }

    public static void deletebyid() {
        // Matches ActiveAndroid's generated Id column, so only the row with Id 1 is removed and
        // rows with other ids remain.
        new Delete().from(LocalAbsenHariini.class).where("Id = ?", 1).execute();
    }

    public static void deleteAbsensHariIni() {
        new Delete().from(LocalAbsenHariini.class).execute();
    }

}
