/*
 * Keeps angka and teks pairs in the LocalDaftarBulan table through ActiveAndroid, so a caller can
 * turn an angka value into its teks with findByangka. deleteAllDaftarBulan empties the table and
 * getDaftarBulanAll reads the whole set.
 */
package com.melririo.android.model.local;

import com.activeandroid.Model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "LocalDaftarBulan")
public class LocalDaftarBulan  extends Model
{

    @Column(name = "angka")
    private String angka;

    @Column(name = "teks")
    private String teks;

    public LocalDaftarBulan() {
    }

    public LocalDaftarBulan(String angka, String teks)
    {
        this.angka = angka;
        this.teks = teks;
    }

    public static void deleteAllDaftarBulan()
    {
        new Delete().from(LocalDaftarBulan.class).execute();
    }
    public static LocalDaftarBulan findByangka(String bulan)
    {
        // Matches angka exactly as text and returns the first matching row, or null when none
        // matches, so any duplicates after the first are never returned.
        return new Select().from(LocalDaftarBulan.class).where("angka = ?", bulan).executeSingle();
    }

    public String getAngka() {
        return angka;
    }

    public String getTeks() {
        return teks;
    }

    public static List<LocalDaftarBulan> getDaftarBulanAll()
    {
        return new Select().from(LocalDaftarBulan.class).execute();
    }

}
