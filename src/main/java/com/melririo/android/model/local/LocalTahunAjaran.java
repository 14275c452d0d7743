package com.melririo.android.model.local;

import com.activeandroid.Model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;

/**
 * Cached school years (id and name). Only cleared at login; nothing in the app fills it.
 */
@Table(name = "LocalTahunAjaran")
public class LocalTahunAjaran extends Model {

    @Column(name = "idTahunAjaran")
    private String idTahunAjaran;

    @Column(name = "ta")
    private String ta;

    public LocalTahunAjaran() {
    }

    /**
     * Removes every row.
     */
    public static void deleteAllTahunAjaran() {
        new Delete().from(LocalTahunAjaran.class).execute();
    }
}
