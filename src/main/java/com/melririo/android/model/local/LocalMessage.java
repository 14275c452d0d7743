/*
 * Stores messages, each with a pesan, waktu, keAdmin and unix value, in the LocalMessage table
 * through ActiveAndroid. Rows are found or removed by unix, read all at once, or fetched by any
 * one column with selectField.
 */
package com.melririo.android.model.local;

import com.activeandroid.Model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "LocalMessage")
public class LocalMessage extends Model
{
    @Column(name = "pesan")
    public String pesan;

    @Column(name = "waktu")
    public String waktu;

    @Column(name = "keAdmin")
    public String keAdmin;

    @Column(name = "unix")
    public String unix;

    public LocalMessage() {
    }

    public LocalMessage(String pesan, String waktu, String keAdmin, String unix)
    {
        this.pesan = pesan;
        this.waktu = waktu;
        this.keAdmin = keAdmin;
        this.unix = unix;
    }

    public static LocalMessage deleteByunix(int unix)
    {
        return new Delete().from(LocalMessage.class).where("unix = ?", unix).executeSingle();
    }

    public static void deleteMessage()
    {
        new Delete().from(LocalMessage.class).execute();
    }

    public static LocalMessage findByunix(int unix)
    {
        // Returns the first row whose unix equals the argument, or null when none does.
        return new Select().from(LocalMessage.class).where("unix = ?", unix).executeSingle();
    }

    public static List<LocalMessage> getallPesan()
    {
        // Returns every row with no ORDER BY fixing their order; an empty table gives an empty
        // list.
        return new Select().from(LocalMessage.class).execute();
    }

    public static LocalMessage selectField(String fieldName, String value) {

        // fieldName is written into the SQL text and only value is bound, so it must be an exact
        // column name; here the column names match the Java fields, for example keAdmin.
        return new Select().from(LocalMessage.class).where(fieldName + " = ?", value).executeSingle();
    }

    public String getKeAdmin() {
        return keAdmin;
    }

    public String getPesan() {
        return pesan;
    }

    public String getUnix() {
        return unix;
    }

    public String getWaktu() {
        return waktu;
    }

}
