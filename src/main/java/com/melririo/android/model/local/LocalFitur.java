/*
 * Holds feature entries, each with a tipe, a judul and a jumlah stored as text, in the LocalFitur
 * table through ActiveAndroid. deleteAllFitur empties the table and getAllFitur reads every row
 * back, with no ORDER BY fixing their order.
 */
package com.melririo.android.model.local;

import com.activeandroid.Model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "LocalFitur")
public class LocalFitur extends Model {

    @Column(name = "tipe")
    private String tipe;

    @Column(name = "judul")
    private String judul;

    /**
     * jumlah is a String, so any arithmetic on it needs the caller to parse it first.
     */
    @Column(name = "jumlah")
    private String  jumlah;

    public LocalFitur() {
    }

    public LocalFitur(String tipe, String judul, String jumlah) {
        this.tipe = tipe;
        this.judul = judul;
        this.jumlah = jumlah;
    }

    public static void deleteAllFitur()
    {
        new Delete().from(LocalFitur.class).execute();
    }


    public static List<LocalFitur> getAllFitur()
    {
        return new Select().from(LocalFitur.class).execute();
    }

    public String getJudul() {
        return judul;
    }

    public String getJumlah() {
        return jumlah;
    }

    public String getTipe() {
        return tipe;
    }
}
