/*
 * Keeps spp, batasSppTgl, keringananSpp and keringananBulan as strings in the ActiveAndroid table
 * LocalBatas. getBatas takes whichever row comes first, or null when the table is empty, and
 * deleteAllbatas clears every row. Deleting before saving a new row therefore keeps getBatas's
 * result predictable.
 */
package com.melririo.android.model.local;

import com.activeandroid.Model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

@Table(name = "LocalBatas")
public class LocalBatas extends Model {

    @Column(name = "spp")
    public String spp;
    @Column(name = "batasSppTgl")
    public String batasSppTgl;
    @Column(name = "keringananSpp")
    public String keringananSpp;
    @Column(name = "keringananBulan")
    public String keringananBulan;


    /**
     * ActiveAndroid builds rows loaded from the table through this no-argument constructor.
     */
    public LocalBatas() {
    }

    public LocalBatas(String spp, String batasSppTgl, String keringananSpp, String keringananBulan) {
        this.spp = spp;
        this.batasSppTgl = batasSppTgl;
        this.keringananSpp = keringananSpp;
        this.keringananBulan = keringananBulan;
    }

    public String getSpp() {
        return spp;
    }

    public String getBatasSppTgl() {
        return batasSppTgl;
    }

    public String getKeringananSpp() {
        return keringananSpp;
    }

    public String getKeringananBulan() {
        return keringananBulan;
    }

    /**
     * No ordering, so with several rows stored, which one is returned is not fixed.
     */
    public static LocalBatas getBatas() {
        return new Select()
                .from(LocalBatas.class)
                .executeSingle();
    }

    public static void deleteAllbatas() {
        new Delete().from(LocalBatas.class).execute();
    }


}
