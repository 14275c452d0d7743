/*
 * Drives the attendance calendar from Home's attendance card and checks the marks, day details,
 * month choice, refresh paths, grid layout and English text. The instance initializer builds one
 * school around the current month. That school has an academic year from two months back to six
 * ahead, Sunday as the weekly day off, two holidays in this month and one last month, and
 * attendance rows for days 1 to 5 and day 7. Each test calls open() or launch(), which starts the
 * portal on that data, logs in and builds AbsensiActivity3 from Home's click. The helpers find
 * grid cells from a date and the `shown` field. Any test that changes the month must update
 * `shown` first, or cell() and mark() read the wrong cells.
 */
package com.melririo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melririo.android.model.local.LocalHariLiburMingguan;
import com.melririo.android.service.PrefsHelper;
import com.melririo.android.view.activity.Absensi.AbsensiActivity3;
import com.melririo.android.view.activity.Home.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.Locale;

import portal.PortalStandIn;

/** Attendance calendar: month grid, choosing a month, day detail, refresh and the "absensi" broadcast. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceJobsTest {
    /**
     * All dates come from LocalDate.now(), so the fixture moves with the current month.
     */
    private final LocalDate first = LocalDate.now().withDayOfMonth(1);
    /** The first Sunday from the 8th: a weekly day off without records, as is the Monday after it. */
    private final LocalDate sunday = first.plusDays(7).with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY));
    /**
     * JUnit builds a new instance for each test, so the changes made in the initializer and in
     * single tests start again every time.
     */
    private final JsonObject data = TestPortal.school();
    private final JsonObject school = data.getAsJsonObject("school");
    private PortalStandIn portal;
    private AbsensiActivity3 absensi;
    /**
     * Monday-first month grid; cell positions are worked out in cell().
     */
    private GridView grid;
    /**
     * The month whose first day cell() uses as its base; it starts at the current month.
     */
    private LocalDate shown = first;

    {
        // Months run from two back to six ahead, but the spinner lists three, so it offers only
        // the months up to the current one.
        school.add("tahun_ajaran", array(year(first.minusMonths(2), first.plusMonths(6))));
        school.add("android_version", json("version_code", "1", "version_name", "1.0"));
        // "Minggu" is Indonesian for Sunday.
        school.add("libur_mingguan", array(json("day", "Minggu")));
        // Holidays fall on days 6 and 7 of this month and on day 10 of the previous month.
        school.add("hari_libur", array(holiday(first.plusDays(5), "Libur Semester"), holiday(first.plusDays(6), "Hari Guru"),
                holiday(first.minusMonths(1).plusDays(9), "Cuti Bersama")));
        // Day 7 has both a record and a holiday, which is used to check which one takes
        // precedence; the last row is on the previous month's first day.
        data.getAsJsonArray("students").get(0).getAsJsonObject().add("absensi", array(row(first, "masuk", "07:05:00", "14:30:00"),
                row(first.plusDays(1), "telat", "07:40:00", "00:00:00"), row(first.plusDays(2), "izin", "", ""),
                row(first.plusDays(3), "sakit", "", ""), row(first.plusDays(4), "tanpa keterangan", "", ""),
                row(first.plusDays(6), "masuk", "07:00:00", "13:00:00"), row(first.minusMonths(1), "izin", "", "")));
    }

    @After
    public void stopPortal() {
        portal.stop();
    }

    @Test
    public void calendarFromHomeMarksEachDayOfTheCurrentMonth() throws Exception {
        open();
        Spinner spinner = absensi.findViewById(R.id.absensi_spinner);
        assertEquals(3, spinner.getCount());
        // Month names come in Indonesian unless the "bahasa" preference is set to 1.
        assertEquals(first.format(DateTimeFormatter.ofPattern("MMMM yyyy", new Locale("id"))), spinner.getSelectedItem());
        assertEquals("Sen", text(R.id.senin));
        // Days 1 to 6: a late arrival still gets the "masuk" circle, and the holiday on day 6 gets
        // the holiday circle.
        int[] marks = {R.drawable.circle_masuk, R.drawable.circle_masuk, R.drawable.circle_ijin, R.drawable.circle_sakit,
                R.drawable.circle_alpha, R.drawable.circle_hari_libur};
        for (int i = 0; i < marks.length; i++) {
            assertEquals(marks[i], mark(first.plusDays(i)));
        }
        // A weekly day off with no record gets no circle at all.
        assertEquals(0, mark(sunday));
        TextView today = cell(LocalDate.now()).findViewById(R.id.calender_text);
        assertEquals(String.valueOf(LocalDate.now().getDayOfMonth()), today.getText().toString());
        // Today's cell is the only one checked for bold text.
        assertEquals(Typeface.BOLD, today.getTypeface().getStyle());
    }

    @Test
    public void choosingAnotherMonthDrawsItsRecordsAndHolidays() throws Exception {
        open();
        ((Spinner) absensi.findViewById(R.id.absensi_spinner)).setSelection(1);
        // Must be set before mark() is called, since cell() computes positions from this month.
        shown = first.minusMonths(1);
        // The holiday circle on day 10 appears only once the previous month has been loaded and
        // drawn.
        TestPortal.await(() -> mark(shown.plusDays(9)) == R.drawable.circle_hari_libur);
        assertEquals(R.drawable.circle_ijin, mark(shown));
        // Choosing a month puts its first day into the date header.
        assertEquals(shown.format(DateTimeFormatter.ofPattern("dd MMMM yyyy", new Locale("id"))), text(R.id.absensi_tanggal_hari_ini));
    }

    @Test
    public void tappingADayShowsArrivalAndDepartureTimes() throws Exception {
        open();
        tap(first);
        assertEquals(first.format(DateTimeFormatter.ofPattern("dd MMMM yyyy", new Locale("id"))), text(R.id.absensi_tanggal_hari_ini));
        // Times are shown without seconds, so "07:05:00" becomes "07:05".
        assertEquals("Pada pukul 07:05 WIB", text(R.id.absensi_hadir_pukul));
        assertEquals("Pada pukul 14:30 WIB", text(R.id.absensi_pulang_pukul));
    }

    @Test
    public void pullToRefreshAndTheAbsensiBroadcastLoadFromThePortalAgain() throws Exception {
        open();
        // The live array held by the portal; later edits change what the portal serves.
        JsonArray rows = portal.student("1001").getAsJsonArray("absensi");
        // Edits are made while holding the lock on the portal's store, not on a copy.
        synchronized (portal.store()) {
            // Moving the start one month earlier should give the spinner a fourth month.
            school(portal).add("tahun_ajaran", array(year(first.minusMonths(3), first.plusMonths(6))));
            school(portal).getAsJsonArray("hari_libur").add(holiday(first.plusDays(20), "Libur Baru"));
            // Index 4 is the "tanpa keterangan" row of day 5, so its circle must vanish after
            // reloading.
            rows.remove(4);
            rows.add(row(first.plusDays(19), "sakit", "", ""));
        }
        SwipeRefreshLayout refresh = absensi.findViewById(R.id.refresh_layout);
        pullDown(refresh);
        TestPortal.await(() -> mark(first.plusDays(19)) == R.drawable.circle_sakit);
        assertEquals(R.drawable.circle_hari_libur, mark(first.plusDays(20)));
        assertEquals(0, mark(first.plusDays(4)));
        assertEquals(4, ((Spinner) absensi.findViewById(R.id.absensi_spinner)).getCount());
        // The refresh indicator must be cleared once the reload is done.
        assertFalse(refresh.isRefreshing());

        synchronized (portal.store()) {
            rows.add(row(first.plusDays(21), "izin", "", ""));
        }
        // The AutoLoadData action with feedload "absensi" must trigger the same reload as the pull
        // gesture.
        LocalBroadcastManager.getInstance(absensi).sendBroadcast(new Intent(
                "com.melririo.android.service.AutoLoadData.REQUEST_PROCESSED").putExtra("feedload", "absensi"));
        TestPortal.await(() -> mark(first.plusDays(21)) == R.drawable.circle_ijin);
    }

    @Test
    public void dayDetailTakesTheRecordThenTheHolidayThenTheWeeklyDayOff() throws Exception {
        open();
        String notYet = "Belum Waktu Pulang Sekolah";
        // Each row holds a date, the arrival text and, when it differs, the departure text. Day 2
        // has "00:00:00" as departure, the Monday after the chosen Sunday has no record at all,
        // and day 6 is a holiday.
        Object[][] days = {{first.plusDays(1), "Pada pukul 07:40 WIB", notYet},
                {first.plusDays(2), "Siswa telah izin sekolah"}, {first.plusDays(3), "Siswa sedang sakit"},
                {first.plusDays(4), "Siswa tidak masuk sekolah"}, {first.plusDays(6), "Pada pukul 07:00 WIB", "Pada pukul 13:00 WIB"},
                {sunday, "Hari Libur Mingguan"}, {sunday.plusDays(1), "Belum Waktu Datang Sekolah", notYet},
                {first.plusDays(5), "Libur Semester"}};
        for (Object[] day : days) {
            tap((LocalDate) day[0]);
            assertEquals(day[0] + " arrival", day[1], text(R.id.absensi_hadir_pukul));
            // Rows with two elements expect the same text for departure as for arrival.
            assertEquals(day[0] + " departure", day[day.length - 1], text(R.id.absensi_pulang_pukul));
        }
        // Left over from the last tap, the holiday on day 6.
        assertEquals("Libur", text(R.id.absensi_hadir_keterangan));
        // On the grid the holiday is drawn over the record of the same day.
        assertEquals(R.drawable.circle_hari_libur, mark(first.plusDays(6)));
    }

    @Test
    public void gridHoldsFiveOrSixMondayFirstWeeksAndIgnoresTapsOutsideTheMonth() throws Exception {
        // Replaces the year before launch, so the portal serves 2021 and the calendar opens on its
        // first month.
        school.add("tahun_ajaran", array(year(LocalDate.of(2021, 2, 1), LocalDate.of(2021, 8, 1))));
        launch();
        // February 2021: Monday 1 to Sunday 7 March, five weeks; August 2021: Monday 26 July to Sunday 5 September.
        TestPortal.await(() -> grid.getChildCount() == 35 && text(R.id.absensi_tanggal_hari_ini).equals("01 Februari 2021"));
        // Position 0 is Monday 1 February and position 34 is Sunday 7 March.
        assertEquals("1 7", dayText(0) + " " + dayText(34));
        // Days outside the shown month are drawn in this grey.
        int grey = absensi.getColor(R.color.absensi_bukan_bulan_text);
        assertEquals(grey, ((TextView) grid.getChildAt(34).findViewById(R.id.calender_text)).getCurrentTextColor());
        ((Spinner) absensi.findViewById(R.id.absensi_spinner)).setSelection(6);
        TestPortal.await(() -> grid.getChildCount() == 42 && text(R.id.absensi_tanggal_hari_ini).equals("01 Agustus 2021"));
        // 1 August 2021 is a Sunday, so it sits at position 6 after the days of July.
        assertEquals("26 1 5", dayText(0) + " " + dayText(6) + " " + dayText(41));
        assertEquals(grey, ((TextView) grid.getChildAt(0).findViewById(R.id.calender_text)).getCurrentTextColor());
        // Position 0 is 26 July, outside the month, so the header must still show 1 August.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals("01 Agustus 2021", text(R.id.absensi_tanggal_hari_ini));
    }

    @Test
    public void englishGivesEnglishMonthsDayNamesAndDetail() throws Exception {
        // Set before launch so the activity reads English from the start.
        PrefsHelper.putInt("bahasa", 1);
        open();
        assertEquals(first.format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.ENGLISH)),
                ((Spinner) absensi.findViewById(R.id.absensi_spinner)).getSelectedItem());
        assertEquals("Mon", text(R.id.senin));
        tap(first);
        assertEquals("Has checked on 07:05 WIB", text(R.id.absensi_hadir_pukul));
        tap(sunday);
        // On a weekly day off, the day name and the detail line together read as one phrase.
        assertEquals("Sunday Weekly Holiday", text(R.id.absensi_hari_ini) + " " + text(R.id.absensi_hadir_pukul));
    }

    /** From Home's attendance card to the calendar, once this month's records are drawn. */
    private void open() throws Exception {
        launch();
        // Waits until the first day carries a circle, which proves this month's records are drawn.
        TestPortal.await(() -> mark(first) != 0);
    }

    private void launch() throws Exception {
        // Starts the portal on this instance's data, with any change a test made before calling
        // launch().
        portal = TestPortal.start(data);
        HomeActivity home = TestPortal.loginFromStart("1001", "rahasia");
        TestPortal.await(() -> home.findViewById(R.id.homef_absensi_detail) != null);
        home.findViewById(R.id.homef_absensi_detail).performClick();
        // Builds the calendar from the intent Home started, so its extras match the real path.
        absensi = Robolectric.buildActivity(AbsensiActivity3.class, TestPortal.nextStarted(home)).setup().get();
        grid = absensi.findViewById(R.id.calendar_grid);
        // Waits until the grid has cells and the weekly days off are stored locally, since the
        // marks depend on both.
        TestPortal.await(() -> grid.getChildCount() > 0 && !LocalHariLiburMingguan.getHariLiburMingguan().isEmpty());
    }

    /**
     * The pull gesture up to where the layout calls the app's listener; that call waits for the end
     * of the spinner's animation, which Robolectric does not run.
     */
    private static void pullDown(SwipeRefreshLayout layout) throws Exception {
        // mListener is a private field, read by reflection because the app's listener has no
        // public getter.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Shows the indicator first, as the gesture would, so the check after the reload can see
        // it cleared.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    private void tap(LocalDate day) throws Exception {
        View cell = cell(day);
        grid.performItemClick(cell, grid.indexOfChild(cell), 0);
        // Runs TestPortal.await once with a condition that is always true before the detail is
        // read.
        TestPortal.await(() -> true);
    }

    private View cell(LocalDate day) {
        // Position is the Monday-first weekday offset of `shown` plus the days since `shown`. For
        // `shown` Sunday 1 August 2021, 10 August gives 7 − 1 + 9 = 15. This holds only while
        // `shown` is the first day of the month on screen.
        return grid.getChildAt(shown.getDayOfWeek().getValue() - 1 + (int) (day.toEpochDay() - shown.toEpochDay()));
    }

    /** The circle drawn under the day, or 0. */
    private int mark(LocalDate day) {
        View dot = cell(day).findViewById(R.id.calender_background_dua);
        // getCreatedFromResId gives the drawable resource the background was loaded from.
        return dot.getVisibility() == View.VISIBLE ? shadowOf(dot.getBackground()).getCreatedFromResId() : 0;
    }

    private String dayText(int position) {
        return ((TextView) grid.getChildAt(position).findViewById(R.id.calender_text)).getText().toString();
    }

    private String text(int id) {
        return ((TextView) absensi.findViewById(id)).getText().toString();
    }

    private static JsonObject school(PortalStandIn portal) {
        // The live store object, so callers must edit it under the store's lock.
        return portal.store().getAsJsonObject("school");
    }

    private static JsonObject json(String... pairs) {
        JsonObject o = new JsonObject();
        // Arguments alternate key and value; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pairs.length; i += 2) {
            o.addProperty(pairs[i], pairs[i + 1]);
        }
        return o;
    }

    private static JsonArray array(JsonObject... rows) {
        JsonArray a = new JsonArray();
        for (JsonObject r : rows) {
            a.add(r);
        }
        return a;
    }

    private static JsonObject year(LocalDate from, LocalDate to) {
        // substring(0, 7) keeps the year and month, for example 2021-02-01 gives "2021-02".
        JsonObject ta = json("id", "1", "ta", "TA", "mulai", from.toString().substring(0, 7), "selesai", to.toString().substring(0, 7));
        ta.addProperty("aktif", true);
        return ta;
    }

    private static JsonObject holiday(LocalDate d, String name) {
        // The date string serves as the id and as both date fields.
        return json("id_hari_libur", d.toString(), "tanggal", d.toString(), "keterangan", name, "tanggal2", d.toString());
    }

    private static JsonObject row(LocalDate d, String status, String in, String out) {
        // Every row has telat "0" and an empty keterangan; the date doubles as id_presensi.
        return json("id_presensi", d.toString(), "tanggal", d.toString(), "tanggal2", d.toString(), "jam_masuk", in,
                "jam_pulang", out, "telat", "0", "setatus", status, "keterangan", "");
    }
}
