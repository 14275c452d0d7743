/*
 * Stores entries keyed by a tanggal text value, each with an id, a keterangan and a second
 * tanggal2, in the LocalHariLibur table through ActiveAndroid. Entries can be read all together,
 * filtered by a tanggal prefix, or looked up by an exact tanggal. Both list reads sort by tanggal
 * as text.
 */
package com.melririo.android.model.local;

import com.activeandroid.Model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "LocalHariLibur")
public class LocalHariLibur extends Model
{

    @Column(name = "idHariLibur")
    private String idHariLibur;

    @Column(name = "tanggal")
    private String tanggal;

    @Column(name = "keterangan")
    private String keterangan;

    @Column(name = "tanggal2")
    private String tanggal2;

    public LocalHariLibur() {
    }

    public LocalHariLibur(String idHariLibur, String tanggal, String keterangan, String tanggal2)
    {
        this.idHariLibur = idHariLibur;
        this.tanggal = tanggal;
        this.keterangan = keterangan;
        this.tanggal2 = tanggal2;
    }

    public static void deleteAllHariLibur()
    {
        new Delete().from(LocalHariLibur.class).execute();
    }
    public static LocalHariLibur findBytangggal(String tanggal)
    {
        // Exact text match on tanggal; returns the first matching row or null.
        return new Select().from(LocalHariLibur.class).where("tanggal = ?", tanggal).executeSingle();
    }

    public static List<LocalHariLibur> getHariLibur()
    {
        // The ordering compares tanggal as text, so it follows calendar order only when every
        // value is written year first with zero-padded parts.
        return new Select().from(LocalHariLibur.class).orderBy("tanggal ASC").execute();
    }

    public static List<LocalHariLibur> gethariliburByBulan(String bulan)
    {
        // A trailing % is appended and the result is used as a LIKE pattern, so any tanggal that
        // begins with bulan matches; SQLite's LIKE also ignores ASCII letter case.
        return new Select().from(LocalHariLibur.class).where("tanggal like ?", bulan + "%").orderBy("tanggal ASC").execute();
    }

    public String getIdHariLibur() {
        return idHariLibur;
    }

    public String getKeterangan() {
        return keterangan;
    }

    public String getTanggal() {
        return tanggal;
    }

    public String getTanggal2() {
        return tanggal2;
    }
}
