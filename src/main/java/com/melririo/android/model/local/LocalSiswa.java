package com.melririo.android.model.local;

import com.activeandroid.Model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

/**
 * The student accounts stored on this device, one row per login. aktif is "on" for the account in
 * use and "off" for the others; status "0" flags an account the server rejected, for removal.
 */
@Table(name = "LocalSiswa")
public class LocalSiswa extends Model {

    @Column(name = "name")
    public String name;

    @Column(name = "nis")
    public String nis;

    @Column(name = "kelas")
    public String kelas;

    @Column(name = "token")
    private String token;

    @Column(name = "foto")
    public String foto;

    @Column(name = "baseurl")
    private String baseurl;

    @Column(name = "aktif")
    public String aktif;

    @Column(name = "userId")
    public String userId;

    @Column(name = "status")
    public String status;

    public LocalSiswa() {
    }

    /**
     * Nine string arguments in column order. Swapped arguments still compile, so keep the order
     * exact.
     */
    public LocalSiswa(String name, String nis, String kelas, String token, String foto, String baseurl, String aktif, String userId, String status) {
        this.name = name;
        this.nis = nis;
        this.kelas = kelas;
        this.token = token;
        this.foto = foto;
        this.baseurl = baseurl;
        this.aktif = aktif;
        this.userId = userId;
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public String getNis() {
        return nis;
    }

    public String getKelas() {
        return kelas;
    }

    public String getToken() {
        return token;
    }

    public String getFoto() {
        return foto;
    }

    public String getBaseurl() {
        return baseurl;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Every stored account, in the order they were saved. Empty, never null, when there is none.
     */
    public static List<LocalSiswa> getAllsiswa() {
        return new Select().from(LocalSiswa.class).execute();
    }

    /**
     * The first account whose aktif equals the value ("on" gives the active student), or null.
     */
    public static LocalSiswa findByaktif(String aktif) {
        return new Select().from(LocalSiswa.class).where("aktif = ?", aktif).executeSingle();
    }

    /**
     * The first account with both this token and this base URL, or null.
     */
    public static LocalSiswa findByTokenUrl(String token, String baseurl) {
        return new Select().from(LocalSiswa.class).where("token = ?", token).where("baseurl = ?", baseurl).executeSingle();
    }

    /**
     * The first account with both this nis and this base URL, or null.
     */
    public static LocalSiswa findBynimAndBaseUrl(String nis, String baseurl) {
        return new Select().from(LocalSiswa.class).where("nis = ?", nis).where("baseurl = ?", baseurl).executeSingle();
    }

    /**
     * The first account with both this userId and this base URL, or null.
     */
    public static LocalSiswa findByuserIdAndBaseUrl(String userId, String baseurl) {
        return new Select().from(LocalSiswa.class).where("userId = ?", userId).where("baseurl = ?", baseurl).executeSingle();
    }

    /**
     * The accounts flagged for removal (status "0"). Empty when none is flagged.
     */
    public static List<LocalSiswa> cariSiswaHapus() {
        return new Select().from(LocalSiswa.class).where("status = ?", "0").execute();
    }

    /**
     * Removes every account with this token.
     */
    public static void deleteSiswabytoken(String token) {
        new Delete().from(LocalSiswa.class).where("token = ?", token).execute();
    }

    /**
     * The first account matching both column = value pairs, or null. The column names are placed
     * into the SQL text and only the values are bound, so they must be columns of this table.
     */
    public static LocalSiswa selectsiswasama(String field1, String value1, String field2, String value2) {
        return new Select().from(LocalSiswa.class).where(field1 + " = ?", value1).where(field2 + " = ?", value2).executeSingle();
    }
}
