package com.melririo.android.model.local;

import com.activeandroid.Model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

/**
 * The latest app version the server reported: version code and name, whether the update is
 * urgent, and the day of month it was fetched. Callers keep at most one row.
 */
@Table(name = "LocalUpdate")
public class LocalUpdate extends Model {

    @Column(name = "kodeversi")
    private int kodeversi;

    @Column(name = "versionName")
    private String versionName;

    @Column(name = "urgent")
    private Boolean urgent;

    @Column(name = "day")
    private int day;

    public LocalUpdate() {
    }

    public LocalUpdate(int kodeversi, String versionName, Boolean urgent, int day) {
        this.kodeversi = kodeversi;
        this.versionName = versionName;
        this.urgent = urgent;
        this.day = day;
    }

    public int getKodeversi() {
        return kodeversi;
    }

    /**
     * A null urgent counts as not urgent.
     */
    public boolean isUrgent() {
        return urgent != null && urgent;
    }

    /**
     * Returns the first row, or null when the table is empty.
     */
    public static LocalUpdate latestUpdate() {
        return new Select().from(LocalUpdate.class).executeSingle();
    }

    /**
     * Removes every row.
     */
    public static void deleteLatesUpdate() {
        new Delete().from(LocalUpdate.class).execute();
    }
}
