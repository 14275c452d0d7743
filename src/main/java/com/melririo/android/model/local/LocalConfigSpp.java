/*
 * Holds a nama string and an int hari in the ActiveAndroid table LocalConfigSpp. getConfigSPP
 * returns the first row, or null when empty. deleteConfigSPP removes every row.
 */
package com.melririo.android.model.local;

import com.activeandroid.Model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

@Table(name = "LocalConfigSpp")
public class LocalConfigSpp extends Model {

    @Column(name = "nama")
    private String nama;

    /**
     * The only int column among these local tables; every other column is a string.
     */
    @Column(name = "hari")
    private int hari;


    public LocalConfigSpp() {
    }

    public LocalConfigSpp(String nama, int hari) {
        this.nama = nama;
        this.hari = hari;
    }

    public String getNama() {
        return nama;
    }

    public int getHari() {
        return hari;
    }

    public static LocalConfigSpp getConfigSPP() {
        return new Select().from(LocalConfigSpp.class).executeSingle();
    }

    public static void deleteConfigSPP() {
        new Delete().from(LocalConfigSpp.class).execute();
    }

}
