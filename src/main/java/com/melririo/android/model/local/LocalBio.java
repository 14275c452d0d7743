/*
 * Stores profile rows with nama, namaWali, kelas, nis, nisn, lahir, noTelp, alamat, foto,
 * namaSekolah, userId, kecamatan and jeniskelamin as strings in the ActiveAndroid table LocalBio.
 * getBio returns the first row or null. getAllbio lists rows by nama descending, findBioByNama
 * fetches one row by exact nama, and deleteAllbio empties the table.
 */
package com.melririo.android.model.local;

import com.activeandroid.Model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "LocalBio")
public class LocalBio extends Model {

    @Column(name = "nama")
    public String nama;

    @Column(name = "namaWali")
    public String namaWali;

    @Column(name = "kelas")
    public String kelas;

    @Column(name = "nis")
    public String nis;

    @Column(name = "nisn")
    public String nisn;

    @Column(name = "lahir")
    public String lahir;

    @Column(name = "noTelp")
    public String noTelp;

    @Column(name = "alamat")
    public String alamat;

    @Column(name = "foto")
    public String foto;

    @Column(name = "namaSekolah")
    public String namaSekolah;

    @Column(name = "userId")
    public String userId;

    @Column(name = "kecamatan")
    public String kecamatan;

    @Column(name = "jeniskelamin")
    public String jeniskelamin;

    /**
     * ActiveAndroid builds rows loaded from the table through this no-argument constructor.
     */
    public LocalBio() {
    }

    /**
     * Parameters follow the column order. All thirteen are strings, so a swapped pair compiles and
     * lands in the wrong columns.
     */
    public LocalBio(String nama, String namaWali, String kelas, String nis,
                    String nisn, String lahir, String noTelp, String alamat,
                    String foto, String namaSekolah, String userId, String kecamatan, String jeniskelamin) {
        this.nama = nama;
        this.namaWali = namaWali;
        this.kelas = kelas;
        this.nis = nis;
        this.nisn = nisn;
        this.lahir = lahir;
        this.noTelp = noTelp;
        this.alamat = alamat;
        this.foto = foto;
        this.namaSekolah = namaSekolah;
        this.userId = userId;

        this.kecamatan = kecamatan;
        this.jeniskelamin = jeniskelamin;
    }


    public static LocalBio getBio() {
        // No ordering, so with several rows stored, which profile comes back is not fixed.
        // Clearing with deleteAllbio before saving keeps a single row.
        return new Select().from(LocalBio.class).executeSingle();
    }

    public static void deleteAllbio() {
        new Delete().from(LocalBio.class).execute();
    }

    public static List<LocalBio> getAllbio(){
        // Compares nama as text, so a name starting with "B" comes before one starting with "A".
        return new Select().from(LocalBio.class).orderBy("nama DESC").execute();
    }

    public static LocalBio findBioByNama(String nama){
        // Uses SQLite's default case-sensitive equality on nama and returns the first match or
        // null.
        return  new Select().from(LocalBio.class).where("nama = ?", nama).executeSingle();
    }
    public String getNama() {
        return nama;
    }
    public String getNamaWali() {
        return namaWali;
    }
    public String getKelas() {
        return kelas;
    }

    public String getNis() {return nis; }
    public String getNisn() {
        return nisn;
    }
    public String getLahir() {
        return lahir;
    }
    public String getNoTelp() {
        return noTelp;
    }
    public String getAlamat() {
        return alamat;
    }
    public String getFoto() {
        return foto;
    }
    public String getNamaSekolah() {
        return namaSekolah;
    }

    /**
     * kecamatan and jeniskelamin have no getters, so read them through their public fields.
     */
    public String getUserId() {
        return userId;
    }
}
