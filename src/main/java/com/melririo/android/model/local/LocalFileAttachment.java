/*
 * Tracks file attachments in the LocalFileAttachment table through ActiveAndroid, each row holding
 * a display name, size, path, the uploaddari group it belongs to and a kategori. Rows are read for
 * one uploaddari and kategori pair with getAllAttachment, looked up by path, and removed by row
 * id, by group, by size or all at once.
 */
package com.melririo.android.model.local;

import com.activeandroid.Model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "LocalFileAttachment")
public class LocalFileAttachment extends Model
{

    @Column(name = "nama")
    private String nama;

    @Column(name = "size")
    private String size;

    @Column(name = "path")
    private String path;

    @Column(name = "uploaddari")
    private String uploaddari;

    @Column(name = "kategori")
    private String kategori;


    public LocalFileAttachment() {
    }

    public LocalFileAttachment(String nama, String size, String path, String uploaddari, String kategori) {
        this.nama = nama;
        this.size = size;
        this.path = path;
        this.uploaddari = uploaddari;
        this.kategori = kategori;

    }

    public static void deleteAllFileAttachment()
    {
        new Delete().from(LocalFileAttachment.class).execute();
    }

    public static void deleteallSection(String uploaddari)
    {
        // Removes every attachment in the given uploaddari group, whatever its kategori.
        new Delete().from(LocalFileAttachment.class).where("uploaddari =?", uploaddari).execute();
    }

    public static void deletebyId(Long id)
    {
        // id is the row id ActiveAndroid assigns when a row is first saved.
        new Delete().from(LocalFileAttachment.class).where("id= " + id ).execute();
    }

    public static void deletebySize(String size)
    {
        // Removes every row with that size text, so two different files that report the same size
        // are both removed.
        new Delete().from(LocalFileAttachment.class).where("size =?", size).execute();
    }

    public static LocalFileAttachment findByselected(String path)
    {

        // Returns the first row whose path equals the argument, or null when no row matches.
        return new Select().from(LocalFileAttachment.class).where("path =?", path).executeSingle();
    }


    public static List<LocalFileAttachment> getAllAttachment(String uploaddari, String kategori)
    {
        // The two where calls are joined with AND, so a row must match both uploaddari and
        // kategori.
        return new Select().from(LocalFileAttachment.class).where("uploaddari =?", uploaddari).where("kategori =?", kategori).execute();
    }

    public String getKategori() {
        return kategori;
    }

    public String getNama() {
        return nama;
    }

    public String getPath() {
        return path;
    }

    public String getSize() {
        return size;
    }

    public String getUploaddari() {
        return uploaddari;
    }
}
