package com.melririo.android.model.local;

import com.activeandroid.Model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

/**
 * Cached sections of the school profile: jenis is the section's key in the profil/{jenis_profil}
 * request, judul its title in the list.
 */
@Table(name = "LocalProfileSekolah")
public class LocalProfileSekolah extends Model {

    @Column(name = "jenis")
    public String jenis;

    @Column(name = "judul")
    public String judul;

    public LocalProfileSekolah() {
    }

    /**
     * Every stored section, in the order they were saved. Empty when none is stored.
     */
    public static List<LocalProfileSekolah> getAllProfile() {
        return new Select().from(LocalProfileSekolah.class).execute();
    }

    /**
     * Removes every row.
     */
    public static void deleteAllProfile() {
        new Delete().from(LocalProfileSekolah.class).execute();
    }
}
