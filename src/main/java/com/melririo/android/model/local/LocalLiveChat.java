/*
 * Stores chat messages in the LocalLiveChat table through ActiveAndroid and splits them into three
 * groups by the kategori column, with the values 1, 2 and 3. The unix column serves both as a
 * lookup key and as a status tag. Rows whose unix contains the substring gagal are returned by the
 * gagal queries, while the get queries leave out rows containing gagal or kosong. editPesan
 * rewrites unix on a row, which moves it between those sets, and findByunixDi and isunixSama look
 * rows up by unix.
 */
package com.melririo.android.model.local;

import com.activeandroid.Model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;

import java.util.List;

@Table(name = "LocalLiveChat")
public class LocalLiveChat extends Model
{
    public static final String IS_ADMIN = "0";
    public static final String IS_ME = "1";
    /**
     * A SimpleDateFormat pattern; text in this form has the largest unit first and zero-padded
     * parts, so when waktu is written this way, the waktu ASC orderings below sort in time order.
     */
    public static final String FORMAT_DATE = "yyyy-MM-dd HH:mm:ss";

    @Column(name = "pesan")
    public String pesan;

    @Column(name = "waktu")
    public String waktu;

    @Column(name = "keadmin")
    public String keAdmin;

    @Column(name = "baca")
    public String baca;

    @Column(name = "kategori")
    public String kategori;

    @Column(name = "pengirim")
    public String pengirim;

    @Column(name = "me")
    public String me;

    @Column(name = "unix")
    public String unix;

    @Column(name = "url")
    public String url;

    @Column(name = "type")
    public Integer type;

    @Column(name = "status")
    public Integer status;

    /**
     * The Java field is title but the column is tittle, so raw SQL, such as the field name given
     * to selectField, must use tittle.
     */
    @Column(name = "tittle")
    public String title;


    public LocalLiveChat() {
    }

    /**
     * type and status are Integer so they can hold null; deleteNull removes rows whose type is
     * null.
     */
    public LocalLiveChat(String pesan, String waktu, String keAdmin, String baca, String kategori, String pengirim, String me, String unix, String url, Integer type, Integer status, String title)
    {
        this.pesan = pesan;
        this.waktu = waktu;
        this.keAdmin = keAdmin;
        this.baca = baca;
        this.kategori = kategori;
        this.pengirim = pengirim;
        this.me = me;
        this.unix = unix;
        this.url = url;
        this.type = type;
        this.status = status;
        this.title = title;
    }

    public static LocalLiveChat deleteByunix(String unix)
    {
        // Removes rows whose unix equals the argument, across all kategori values.
        return new Delete().from(LocalLiveChat.class).where("unix = ?", unix).executeSingle();
    }

    public static void deleteMessage()
    {
        new Delete().from(LocalLiveChat.class).execute();
    }

    public static LocalLiveChat deleteNull()
    {
        // Removes each row whose type column is null, for example a row saved through the
        // no-argument constructor without type being set.
        return new Delete().from(LocalLiveChat.class).where("type is null").executeSingle();

    }

    /**
     * Only rows in the given kategori whose unix equals the old value change, so the same unix in
     * another kategori is left alone. Example: with kategori 1, replacing a unix that contains
     * gagal with one that contains neither gagal nor kosong moves the row from gagalAdmin to
     * getAdmin.
     */
    public static void editPesan(String unix, String newUnix, String kategori)
    {
        new Update(LocalLiveChat.class).set("unix =?" ,newUnix)
                .where("kategori =?",kategori)
                .where("unix =?", unix).execute();
    }

    public static LocalLiveChat findByunixDi(String unix, String kategori)
    {

        // Both conditions are joined with AND; returns the first row with that unix in that
        // kategori, or null.
        return new Select().from(LocalLiveChat.class).where("unix = ? ", unix).where("kategori = ? ", kategori)
                .executeSingle();
    }

    public static List<LocalLiveChat> gagalAdmin()
    {
        // Returns only kategori 1 rows whose unix contains gagal, oldest waktu first; gagalKelas
        // and gagalKeuangan do the same for kategori 3 and 2.
        return new Select().from(LocalLiveChat.class).where("kategori =  1").where("unix LIKE '%gagal%'").orderBy("waktu ASC").execute();
    }

    public static List<LocalLiveChat> gagalKelas()
    {
        return new Select().from(LocalLiveChat.class).where("kategori =  3").where("unix LIKE '%gagal%'").orderBy("waktu ASC").execute();
    }

    public static List<LocalLiveChat> gagalKeuangan()
    {
        return new Select().from(LocalLiveChat.class).where("kategori =  2").where("unix LIKE '%gagal%'").orderBy("waktu ASC").execute();
    }

    public static List<LocalLiveChat> getAdmin()
    {
        // The second where holds both NOT LIKE tests, so a row is kept only when unix contains
        // neither kosong nor gagal; a row whose unix is null is dropped too, because NOT LIKE on
        // null is never true.
        return new Select().from(LocalLiveChat.class).where("kategori =  1").where("(unix NOT LIKE '%kosong%') AND (unix NOT LIKE '%gagal%')").orderBy("waktu ASC").execute();
    }

    public static List<LocalLiveChat> getKelas()
    {
        return new Select().from(LocalLiveChat.class).where("kategori =  3").where("(unix NOT LIKE '%kosong%') AND (unix NOT LIKE '%gagal%')").orderBy("waktu ASC").execute();
    }

    public static List<LocalLiveChat> getKeuangan()
    {
        return new Select().from(LocalLiveChat.class).where("kategori =  2").where("(unix NOT LIKE '%kosong%') AND (unix NOT LIKE '%gagal%')").orderBy("waktu ASC").execute();
    }

    public static List<LocalLiveChat> getPesanAdministrasi()
    {
        // Unlike getAdmin, this keeps every kategori 1 row, including those whose unix contains
        // gagal or kosong.
        return new Select().from(LocalLiveChat.class).where("kategori =  1").orderBy("waktu ASC").execute();
    }

    public static List<LocalLiveChat> getPesanKeuangan()
    {
        return new Select().from(LocalLiveChat.class).where("kategori =  2").orderBy("waktu ASC").execute();
    }

    public static List<LocalLiveChat> getPesanWaliKelas()
    {
        return new Select().from(LocalLiveChat.class).where("kategori =  3").orderBy("waktu ASC").execute();
    }

    public static List<LocalLiveChat> getallPesan()
    {
        // Returns the rows of every kategori, with no ORDER BY fixing their order.
        return new Select().from(LocalLiveChat.class).execute();
    }

    public static LocalLiveChat isunixSama(String unix, String kategori, String  keAdmin)
    {
        // Adds keadmin to the unix and kategori match, so two rows with the same unix in one
        // kategori are told apart by their keadmin value.
        return new Select().from(LocalLiveChat.class).where("unix = ?", unix).where("kategori =?", kategori).where("keadmin =?", keAdmin).executeSingle();
    }

    public static LocalLiveChat selectField(String fieldName, String value) {

        // fieldName goes into the SQL text as given and only value is bound, so fieldName must be
        // a column name from the annotations, such as keadmin or tittle, not the Java field name.
        return new Select().from(LocalLiveChat.class).where(fieldName + " = ?", value).executeSingle();
    }

    public String getBaca() {
        return baca;
    }

    public String getKategori() {
        return kategori;
    }

    public String getKeAdmin() {
        return keAdmin;
    }

    public String getMe() {
        return me;
    }

    public String getPengirim() {
        return pengirim;
    }

    public String getPesan() {
        return pesan;
    }

    public Integer getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public Integer getType() {
        return type;
    }

    public String getUnix() {
        return unix;
    }

    public String getUrl() {
        return url;
    }

    public String getWaktu() {
        return waktu;
    }


}
