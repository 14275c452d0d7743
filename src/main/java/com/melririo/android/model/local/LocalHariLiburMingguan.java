/*
 * Keeps a list of day values as text in the LocalHariLiburMingguan table through ActiveAndroid,
 * with one call to clear the table and one to read it back in descending order.
 */
package com.melririo.android.model.local;

import com.activeandroid.Model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "LocalHariLiburMingguan")
public class LocalHariLiburMingguan extends Model {

    @Column(name = "day")
    private String day;

    public LocalHariLiburMingguan() {
    }

    public LocalHariLiburMingguan(String day) {
        this.day = day;
    }

    public static void deleteLocalMingguini()
    {
        new Delete().from(LocalHariLiburMingguan.class).execute();
    }

    public static List<LocalHariLiburMingguan> getHariLiburMingguan()
    {
        // DESC sorts day as text, so a value such as 6 comes before 10 because the first
        // characters, 6 and 1, are compared.
        return new Select().from(LocalHariLiburMingguan.class).orderBy("day DESC").execute();
    }

    public String getDay() {
        return day;
    }
}
