/*
 * Stores contact entries as rows of the LocalContact SQLite table through ActiveAndroid, with
 * static helpers that empty the whole table or read every row back. Instances are built with the
 * three-argument constructor and written with the save method inherited from Model.
 */
package com.melririo.android.model.local;

import com.activeandroid.Model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "LocalContact")
public class LocalContact extends Model
{

    @Column(name = "unread")
    private String unread;

    @Column(name = "pesan")
    private String pesan;

    @Column(name = "kategori")
    private String kategori;

    /**
     * ActiveAndroid needs this no-argument constructor to build instances when it reads rows back.
     */
    public LocalContact() {
    }

    public LocalContact(String unread, String pesan, String kategori) {
        this.unread = unread;
        this.pesan = pesan;
        this.kategori = kategori;
    }

    public static void deleteAllContact()
    {
        new Delete().from(LocalContact.class).execute();
    }

    public static List<LocalContact> getAllContact()
    {
        // No ORDER BY is given, so the list comes back in whatever order SQLite returns the rows.
        return new Select().from(LocalContact.class).execute();
    }

    public String getKategori() {
        return kategori;
    }

    public String getPesan() {
        return pesan;
    }

    public String getUnread() {
        return unread;
    }
}
