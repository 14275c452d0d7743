/*
 * Stores a single int, HariDownload, in the LocalHari table through ActiveAndroid; getHari reads
 * one row back and deleteAllHari clears the table.
 */
package com.melririo.android.model.local;

import com.activeandroid.Model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

@Table(name = "LocalHari")
public class LocalHari extends Model
{

    @Column(name = "HariDownload")
    private int HariDownload;

    public LocalHari() {
    }

    public LocalHari(int hariDownload) {
        HariDownload = hariDownload;
    }

    public static void deleteAllHari()
    {
        new Delete().from(LocalHari.class).execute();
    }

    public static LocalHari getHari()
    {
        // Returns one row, or null when the table is empty; with several rows saved, no ORDER BY
        // fixes which one comes back.
        return new Select().from(LocalHari.class).executeSingle();
    }

    public int getHariDownload() {
        return HariDownload;
    }

    /**
     * Changes only this object until save is called.
     */
    public void setHariDownload(int hariDownload) {
        HariDownload = hariDownload;
    }
}
