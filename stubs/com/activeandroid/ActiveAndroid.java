// Stand-in for ActiveAndroid, written from the app's callers: one SQLite database
// ("Application.db") with a table per model class, plus raw SQL and transactions on it.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.melririo.android.model.local.LocalAbsenHariini;
import com.melririo.android.model.local.LocalAbsensi;
import com.melririo.android.model.local.LocalBatas;
import com.melririo.android.model.local.LocalBiayaLain;
import com.melririo.android.model.local.LocalBio;
import com.melririo.android.model.local.LocalConfigSpp;
import com.melririo.android.model.local.LocalContact;
import com.melririo.android.model.local.LocalDaftarBulan;
import com.melririo.android.model.local.LocalDataSemester;
import com.melririo.android.model.local.LocalFileAttachment;
import com.melririo.android.model.local.LocalFitur;
import com.melririo.android.model.local.LocalHari;
import com.melririo.android.model.local.LocalHariLibur;
import com.melririo.android.model.local.LocalHariLiburMingguan;
import com.melririo.android.model.local.LocalLiveChat;
import com.melririo.android.model.local.LocalMediaBelajar;
import com.melririo.android.model.local.LocalMessage;
import com.melririo.android.model.local.LocalNilaiUjian;
import com.melririo.android.model.local.LocalPengumuman;
import com.melririo.android.model.local.LocalProfileSekolah;
import com.melririo.android.model.local.LocalSPP;
import com.melririo.android.model.local.LocalSekolah;
import com.melririo.android.model.local.LocalSiswa;
import com.melririo.android.model.local.LocalSppBulanIni;
import com.melririo.android.model.local.LocalTahunAjaran;
import com.melririo.android.model.local.LocalUpdate;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

public final class ActiveAndroid {

    /**
     * A fixed name; ActiveAndroid reads it from the AA_DB_NAME manifest entry, with this name as
     * the default.
     */
    private static final String DATABASE_NAME = "Application.db";

    /**
     * Every model class of the app (model/local), since nothing scans the dex for them. A new
     * table class must be added here.
     */
    private static final List<Class<? extends Model>> MODELS = Arrays.<Class<? extends Model>>asList(
            LocalAbsenHariini.class, LocalAbsensi.class, LocalBatas.class, LocalBiayaLain.class,
            LocalBio.class, LocalConfigSpp.class, LocalContact.class, LocalDaftarBulan.class,
            LocalDataSemester.class, LocalFileAttachment.class, LocalFitur.class, LocalHari.class,
            LocalHariLibur.class, LocalHariLiburMingguan.class, LocalLiveChat.class,
            LocalMediaBelajar.class, LocalMessage.class, LocalNilaiUjian.class,
            LocalPengumuman.class, LocalProfileSekolah.class, LocalSPP.class, LocalSekolah.class,
            LocalSiswa.class, LocalSppBulanIni.class, LocalTahunAjaran.class, LocalUpdate.class);

    private static volatile SQLiteDatabase database;

    private ActiveAndroid() {
    }

    /**
     * Opens (or creates) the database in the app's private files and creates the missing tables.
     * A second call (a new Application) closes the previous database first.
     */
    public static synchronized void initialize(Context context) {
        Cache.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Cache.ENTITIES.evictAll();
        if (database != null && database.isOpen()) {
            database.close();
        }
        // Opened directly with no version, so no upgrade or migration scripts run. ActiveAndroid
        // instead opens through an SQLiteOpenHelper with the version from the manifest and runs
        // migrations on upgrade. CREATE TABLE IF NOT EXISTS here adds no column to a table that
        // already exists.
        database = Cache.context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        for (Class<? extends Model> model : MODELS) {
            TableInfo info = TableInfo.of(model);
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                    .append(info.getTableName())
                    .append(" (").append(Model.ID_COLUMN).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : info.getFields()) {
                sql.append(", ").append(TableInfo.columnName(field))
                        .append(' ').append(TableInfo.sqlType(field.getType()));
            }
            database.execSQL(sql.append(");").toString());
        }
    }

    /**
     * The database opened by initialize.
     */
    public static SQLiteDatabase getDatabase() {
        if (database == null) {
            throw new IllegalStateException("ActiveAndroid.initialize(Context) has not been called");
        }
        return database;
    }

    public static void execSQL(String sql) {
        getDatabase().execSQL(sql);
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        getDatabase().endTransaction();
    }
}
