/*
 * Checks the app's local store through the model classes' own static finders, with Robolectric
 * supplying the Android runtime. One test saves two student rows, edits them in place, queries
 * them by several column pairs and deletes one by token. The other test checks the sort order of
 * semester rows, then adds a column with ColumnMigrator and confirms the saved rows survive it.
 */
package com.melririo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.activeandroid.ActiveAndroid;
import com.melririo.android.model.local.LocalDataSemester;
import com.melririo.android.model.local.LocalSiswa;
import com.melririo.android.view.widget.ColumnMigrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The ActiveAndroid replacement, through the app's own Local* queries. */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {

    @Test
    public void saveThenUpdateWhereAndDelete() {
        // Both students share this base URL, so the lookups below that pair a NIS or token with a
        // URL can match either row by URL alone and must also check the other column.
        String url = "https://demo.schoolportal.example/api/";
        new LocalSiswa("Budi", "1001", "X", "tok1", "", url, "on", "u1", "1").save();
        new LocalSiswa("Ani", "1002", "XI", "tok2", "", url, "off", "u2", "1").save();

        // At this point only the first row has aktif "on", so findByaktif must return it; after
        // the two flips below the "on" row is the second one.
        LocalSiswa budi = LocalSiswa.findByaktif("on");
        budi.aktif = "off";
        budi.save();
        LocalSiswa ani = LocalSiswa.findBynimAndBaseUrl("1002", url);
        ani.aktif = "on";
        ani.save();

        assertEquals(2, LocalSiswa.getAllsiswa().size());
        assertEquals("Ani", LocalSiswa.findByaktif("on").getName());
        // Each of the two column/value pairs narrows the match: nis "1001" with aktif "off" fits
        // only the first row after its flip.
        assertEquals("tok1", LocalSiswa.selectsiswasama("nis", "1001", "aktif", "off").getToken());
        // The token matches the first row but the URL does not, so a null result shows both values
        // must match.
        assertNull(LocalSiswa.findByTokenUrl("tok1", "https://other.schoolportal.example/api/"));

        // Only the row holding this token goes; the count and the remaining NIS below show the
        // other row is untouched.
        LocalSiswa.deleteSiswabytoken("tok2");
        List<LocalSiswa> left = LocalSiswa.getAllsiswa();
        assertEquals(1, left.size());
        assertEquals("1001", left.get(0).getNis());
    }

    @Test
    public void orderByAndColumnMigrator() {
        // The saved order is 2, 1, 2, so the checks below prove the list is sorted ascending by
        // id_semester and keeps duplicate ids (index 0 is "1", index 2 is "2", and two rows have
        // "2").
        for (String id : new String[]{"2", "1", "2"}) {
            new LocalDataSemester("1", "2026/2027", id, "UTS", "Ujian", "1", "80", "0", "7").save();
        }
        List<LocalDataSemester> sorted = LocalDataSemester.getAllDataSemester();
        assertEquals("1", sorted.get(0).getId_semester());
        assertEquals("2", sorted.get(2).getId_semester());
        assertEquals(2, LocalDataSemester.getAllsatuSemester("2").size());

        // The test expects ensureColumn to return false before ActiveAndroid.initialize runs and
        // true after it, for the same class and column name.
        assertFalse(ColumnMigrator.ensureColumn(LocalDataSemester.class, "catatan"));
        ActiveAndroid.initialize(RuntimeEnvironment.getApplication());
        assertTrue(ColumnMigrator.ensureColumn(LocalDataSemester.class, "catatan"));
        // All three rows are still readable after the column is added.
        assertEquals(3, LocalDataSemester.getAllDataSemester().size());
    }
}
