/*
 * Caches fee rows in the ActiveAndroid table LocalBiayaLain, each holding idBiayaLain through noVa
 * as strings. Rows are filled through the full constructor. Afterwards selected can change through
 * setSelected, and terbayar is also public. Static helpers list all rows, rows with sisa other
 * than 0, rows whose selected is 1, and the first row whose tipe is va or tag_va. They also look
 * up a row by id or any column and delete every row.
 */
package com.melririo.android.model.local;

import com.activeandroid.Model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "LocalBiayaLain")
public class LocalBiayaLain extends Model {

    @Column(name = "idBiayaLain")
    private String idBiayaLain;

    /**
     * selected holds text, and findBySelected counts a row only when this value is "1".
     */
    public String getSelected() {
        return selected;
    }

    public void setSelected(String selected) {
        this.selected = selected;
    }

    @Column(name = "nama")
    private String nama;

    @Column(name = "jumlah")
    private String jumlah;

    @Column(name = "terbayar")
    public String terbayar;

    @Column(name = "sisa")
    private String sisa;

    @Column(name = "jumlah2")
    private String jumlah2;

    @Column(name = "batasBayar")
    private String batasBayar;

    @Column(name = "batasBayar2")
    private String batasBayar2;

    @Column(name = "keterangan")
    private String keterangan;

    @Column(name = "tipe")
    private String tipe;

    @Column(name = "selected")
    private String selected;

    @Column(name = "noVa")
    private String noVa;

    public String getIdBiayaLain() {
        return idBiayaLain;
    }

    public String getNama() {
        return nama;
    }

    public String getJumlah() {
        return jumlah;
    }

    public String getSisa() {
        return sisa;
    }

    public String getJumlah2() {
        return jumlah2;
    }

    public String getBatasBayar() {
        return batasBayar;
    }

    public String getBatasBayar2() {
        return batasBayar2;
    }

    public String getKeterangan() {
        return keterangan;
    }

    public String getTipe() {
        return tipe;
    }

    public String getTerbayar() {
        return terbayar;
    }

    public String getNoVa() { return noVa; }

    public LocalBiayaLain() {
    }

    /**
     * The twelve arguments are all strings, so swapping two still compiles but stores values in
     * the wrong columns.
     */
    public LocalBiayaLain(String idBiayaLain, String nama, String jumlah, String terbayar, String sisa, String jumlah2, String batasBayar, String batasBayar2, String keterangan, String tipe, String selected, String noVa) {
        this.idBiayaLain = idBiayaLain;
        this.nama = nama;
        this.jumlah = jumlah;
        this.terbayar = terbayar;
        this.sisa = sisa;
        this.jumlah2 = jumlah2;
        this.batasBayar = batasBayar;
        this.batasBayar2 = batasBayar2;
        this.keterangan = keterangan;
        this.tipe = tipe;
        this.selected = selected;
        this.noVa = noVa;
    }

    public static List<LocalBiayaLain> getBiayaLain() {
        return new Select()
                .from(LocalBiayaLain.class)
                .execute();
    }

    public static List<LocalBiayaLain> getBiayaLainBelumLunas() {
        // For a text column SQLite compares 0 as text, so a row with "0" is dropped but "0.00" is
        // kept. A null sisa is also dropped, because NULL <> 0 is not true.
        return new Select()
                .from(LocalBiayaLain.class)
                .where("sisa <> 0")
                .execute();
    }

    /**
     * Looks up by idBiayaLain. Returns the first match, or null.
     */
    public static LocalBiayaLain findByIdBiayaLain(int idBiayaLain) {
        return new Select().from(LocalBiayaLain.class).where("idBiayaLain = ?", idBiayaLain).executeSingle();
    }

    public static void deleteAllbiayaLain() {
        new Delete().from(LocalBiayaLain.class).execute();
    }

    /**
     * fieldName becomes part of the WHERE text and must be an existing column such as nama or
     * tipe. value is bound, and the first match or null comes back.
     */
    public static LocalBiayaLain selectField(String fieldName, String value) {
        return new Select()
                .from(LocalBiayaLain.class)
                .where(fieldName+" = ?", value)
                .executeSingle();
    }

    public static List<LocalBiayaLain> findBySelected() {
        // The text column turns 1 into "1" for the comparison, so only rows stored with selected
        // "1" match.
        return new Select().from(LocalBiayaLain.class).where("selected = 1").execute();
    }

    public static LocalBiayaLain findByaktif() {
        // Returns null when no row has tipe va or tag_va. With several matching rows and no
        // ordering, which one comes back is not fixed.
        return new Select().from(LocalBiayaLain.class).where("tipe in('va', 'tag_va')").executeSingle();
    }
}
