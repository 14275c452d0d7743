package com.melririo.android.model.local;

import com.activeandroid.Model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

/**
 * The SPP bills of the school year, as the server lists them. All columns are text. tipe is "spp"
 * for a paid month and "va" for a virtual-account bill, whose active is "1" or "0"; bulan is the
 * calendar month, 1 to 12.
 */
@Table(name = "LocalSPP")
public class LocalSPP extends Model {

    @Column(name = "bulan")
    private String bulan;

    @Column(name = "tanggal")
    private String tanggal;

    @Column(name = "tanggal2")
    private String tanggal2;

    @Column(name = "active")
    private String active;

    @Column(name = "spp")
    private String spp;

    @Column(name = "terbayar")
    private String terbayar;

    @Column(name = "tipe")
    private String tipe;

    @Column(name = "ta")
    private String ta;

    @Column(name = "telat")
    private String telat;

    @Column(name = "grub")
    private String grub;

    public LocalSPP() {
    }

    /**
     * Ten string arguments in column order. Swapped arguments still compile, so keep the order
     * exact.
     */
    public LocalSPP(String bulan, String tanggal, String tanggal2, String active, String spp, String terbayar, String tipe, String ta, String telat, String grub) {
        this.bulan = bulan;
        this.tanggal = tanggal;
        this.tanggal2 = tanggal2;
        this.active = active;
        this.spp = spp;
        this.terbayar = terbayar;
        this.tipe = tipe;
        this.ta = ta;
        this.telat = telat;
        this.grub = grub;
    }

    public String getBulan() {
        return bulan;
    }

    public String getTanggal2() {
        return tanggal2;
    }

    public String getActive() {
        return active;
    }

    public String getSpp() {
        return spp;
    }

    public String getTerbayar() {
        return terbayar;
    }

    public String getTipe() {
        return tipe;
    }

    /**
     * Every stored bill, in the order the server sent them. Empty when none is stored.
     */
    public static List<LocalSPP> getAllSPP() {
        return new Select().from(LocalSPP.class).execute();
    }

    /**
     * Removes every row.
     */
    public static void deleteAllSPP() {
        new Delete().from(LocalSPP.class).execute();
    }

    /**
     * The paid bill ("spp") of this month, or null. A month with one cannot be picked for a
     * multi-month payment. bulan is compared as a number, so "07" matches 7.
     */
    public static LocalSPP findSPPbybulan(int bulan) {
        return new Select().from(LocalSPP.class).where("CAST(bulan AS INTEGER) = ?", bulan).where("tipe = ?", "spp").executeSingle();
    }

    /**
     * Any bill of this month, whatever its tipe, or null. Read for the amount already paid.
     */
    public static LocalSPP findSPPbybulanAda(int bulan) {
        return new Select().from(LocalSPP.class).where("CAST(bulan AS INTEGER) = ?", bulan).executeSingle();
    }

    /**
     * A bill of this tipe, or null. Active ones ("1") come first, so with "va" the result is
     * inactive only when no active VA is stored.
     */
    public static LocalSPP findSPPfindVa(String tipe) {
        return new Select().from(LocalSPP.class).where("tipe = ?", tipe).orderBy("active DESC").executeSingle();
    }
}
