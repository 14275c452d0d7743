/*
 * Caches media entries in the LocalMediaBelajar table through ActiveAndroid. Each entry has an id,
 * judul, keterangan, a file reference with its tipe_file, and the nama_mapel and singkatan it
 * belongs to. deleteAllMediaBelajar empties the table and getAllMediaBelajar returns every row.
 */
package com.melririo.android.model.local;

import com.activeandroid.Model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "LocalMediaBelajar")
public class LocalMediaBelajar extends Model
{

    /**
     * The Java fields use camel case but the columns keep underscores, so idMediaPembelajaran is
     * stored as id_media_pembelajaran and any SQL condition must use the column name.
     */
    @Column(name = "id_media_pembelajaran")
    private String idMediaPembelajaran;


    @Column(name = "judul")
    private String judul;

    @Column(name = "keterangan")
    private String keterangan;

    @Column(name = "file")
    private String file;

    @Column(name = "tipe_file")
    private String tipeFile;

    @Column(name = "nama_mapel")
    private String namaMapel;

    @Column(name = "singkatan")
    private String singkatan;

    public LocalMediaBelajar() {
    }

    /**
     * Every argument is stored exactly as given; no value is checked or converted.
     */
    public LocalMediaBelajar(String idMediaPembelajaran, String judul, String keterangan, String file, String tipeFile, String namaMapel, String singkatan)
    {
        this.idMediaPembelajaran = idMediaPembelajaran;
        this.judul = judul;
        this.keterangan = keterangan;
        this.file = file;
        this.tipeFile = tipeFile;
        this.namaMapel = namaMapel;
        this.singkatan = singkatan;
    }

    public static void deleteAllMediaBelajar()
    {
        new Delete().from(LocalMediaBelajar.class).execute();
    }

    public static List<LocalMediaBelajar> getAllMediaBelajar()
    {
        // No ORDER BY is given, so the list follows SQLite's return order; an empty table gives an
        // empty list.
        return new Select().from(LocalMediaBelajar.class).execute();
    }

    public String getFile() {
        return file;
    }

    public String getIdMediaPembelajaran() {
        return idMediaPembelajaran;
    }

    public String getJudul() {
        return judul;
    }

    public String getKeterangan() {
        return keterangan;
    }

    public String getNamaMapel() {
        return namaMapel;
    }

    public String getSingkatan() {
        return singkatan;
    }

    public String getTipeFile() {
        return tipeFile;
    }
}
