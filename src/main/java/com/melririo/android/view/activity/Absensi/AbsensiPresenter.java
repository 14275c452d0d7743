/*
 * Drives an attendance calendar screen: it fetches a student's month list, monthly attendance,
 * dated holidays and weekly holidays from the API. Each result is stored in local tables, and the
 * view gets month labels, calendar events and per-day details built from those tables. Requests
 * subscribe on an IO scheduler and report on the main thread, and each success replaces the
 * matching stored rows. A response carrying an error flag or no data is treated as an ended
 * session and leads to a logout dialog. The attendance and holiday requests of one month share the
 * loadedCount counter, and rebuildWhenLoaded turns stored rows into calendar events only after
 * both have finished. A version check compares a stored latest-version record with the installed
 * version code.
 */
package com.melririo.android.view.activity.Absensi;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;

import com.melririo.android.BaseAPI;
import com.melririo.android.EduPongoApplication;
import com.melririo.android.R;
import com.melririo.android.model.ModelAbsensi;
import com.melririo.android.model.ModelDaftarBulan;
import com.melririo.android.model.ModelHariLibur;
import com.melririo.android.model.ModelHariLiburMingguan;
import com.melririo.android.model.ModelLatesVer;
import com.melririo.android.model.local.LocalAbsensi;
import com.melririo.android.model.local.LocalDaftarBulan;
import com.melririo.android.model.local.LocalHari;
import com.melririo.android.model.local.LocalHariLibur;
import com.melririo.android.model.local.LocalHariLiburMingguan;
import com.melririo.android.model.local.LocalModelAbsen;
import com.melririo.android.model.local.LocalSiswa;
import com.melririo.android.model.local.LocalUpdate;
import com.melririo.android.service.PrefsHelper;
import com.melririo.android.view.widget.AppSessionHelper;
import com.melririo.android.view.widget.DateFormatter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

import javax.inject.Inject;

import static com.melririo.android.service.NotificationKeys.ABSENSI_ITEM_HEIGHT_KEY;
import static com.melririo.android.service.NotificationKeys.LANGUAGE_KEY;
import static com.melririo.android.service.NotificationKeys.TOKEN_KEY;
import static com.melririo.android.service.NotificationKeys.TYPE_EXTRA_KEY;

/**
 * Texts and string resources are picked per call from the LANGUAGE_KEY preference: a value of 1
 * selects the English forms, and any other value, including the default 0, selects the other
 * texts.
 */
public class AbsensiPresenter {

    /**
     * Set by attachView and set to null by detachView, so callbacks reach the view only between
     * those two calls.
     */
    private AbsensiView view;
    /**
     * Holds every pending request, so clearing it cancels all of them at once, both on detach and
     * in the connection-failure branches.
     */
    private CompositeDisposable disposables;
    private BaseAPI api;
    private EduPongoApplication app;

    /**
     * Day of month taken by handleIntent; checkLatestVersion saves it with the update record.
     */
    int day ;
    Date today ;
    // Counts finished monthly requests (attendance and holidays)
    private int loadedCount;
    /**
     * Selected month as year, a dash and a two-digit month; month 3 gives the year followed by
     * "-03".
     */
    private String yearMonth;
    /**
     * Number of monthly requests that must report before the calendar is rebuilt: one for
     * attendance and one for holidays.
     */
    private int loadTarget = 2;
    /**
     * Counts how often a timed-out attendance request has been re-issued. Re-issues happen while
     * it is 0 or 1, so at most two happen before a timeout is reported.
     */
    private int timeoutRetry;
    /**
     * Same re-issue count as timeoutRetry, kept separately for the holiday request.
     */
    private int holidayRetry;
    /**
     * Same re-issue count for the weekly holiday request, which does not take part in loadedCount.
     */
    private int weeklyRetry = 0;
    /**
     * Two-digit month of the current selection, padded by selectMonth and setSelectedDate.
     */
    private String month;
    /**
     * Calendar events rebuilt by buildAbsenDates. As a LinkedHashSet it keeps insertion order:
     * holidays first, then attendance rows.
     */
    private HashSet<LocalModelAbsen> absenDates = new LinkedHashSet<>();

    @Inject
    public AbsensiPresenter() {
    }

    /**
     * Builds one label per stored month in list order, then chooses the current month as the
     * initial selection. The view gets both the labels and that index.
     */
    private void populateMonths(List<LocalDaftarBulan> daftarBulanList) {
        List<String> monthLabels = new ArrayList<>();
        int monthIndex = 0;
        String bulan;
        for (int i = 0; i < daftarBulanList.size(); i++) {
            // A language preference of 1 formats the month text in English; any other value uses
            // the other formatter.
            if (PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1) {
                bulan = DateFormatter.formatMonthEnglish(daftarBulanList.get(i).getTeks());
            } else
                bulan = DateFormatter.formatMonth(daftarBulanList.get(i).getTeks());

            monthLabels.add(bulan);
        }
        SimpleDateFormat monthFormat = new SimpleDateFormat("MM");
        SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
        int currentMonth = Integer.parseInt(monthFormat.format(new Date()));
        // The current month is formatted without a leading zero, a slash and the four-digit year.
        // For the third month the string is "3/" plus the year, and it must equal getAngka
        // exactly. If no entry matches, index 0 stays selected.
        String date = currentMonth + "/" + yearFormat.format(new Date());
        for (int i = 0; i < daftarBulanList.size(); i++) {
            if (date.equals(daftarBulanList.get(i).getAngka())) {
                monthIndex = i;
                break;
            }
        }

        view.setMonthOptions(monthLabels, monthIndex);
    }

    /**
     * Prompts only when the stored version code is higher than the installed one. For example,
     * stored 12 against installed 11 shows the dialog, while an equal or lower code shows nothing.
     * The stored urgent flag decides the kind of dialog.
     */
    private void handleUpdate(LocalUpdate localUpdate, String versionName, int versionCode) {
        System.out.println("??? ver" +localUpdate.getKodeversi()+"local" +versionCode);
        if (localUpdate.getKodeversi() > versionCode) {
            view.showUpdateDialog(localUpdate.isUrgent());
        }
    }

    /**
     * If any stored students are marked for removal, the dialog names the first of them. Otherwise
     * the record matching the active student's token and base URL gets status "0" and is saved
     * before the dialog names the active student.
     */
    private void showLogoutDialogFor(LocalSiswa localStudent) {
        List<LocalSiswa> studentsExpired = LocalSiswa.cariSiswaHapus();
        if (studentsExpired != null && studentsExpired.size() > 0) {
            view.showLogoutDialog(studentsExpired.get(0).getName());
        } else {
            LocalSiswa tokenStudent = LocalSiswa.findByTokenUrl(localStudent.getToken(), localStudent.getBaseurl());
            if (tokenStudent != null) {
                tokenStudent.status = "0";
                tokenStudent.save();
            }

            view.showLogoutDialog(localStudent.getName());
        }
    }

    /**
     * Sends the view the entry and exit detail for one day by checking, in order, weekly holidays,
     * dated holidays and attendance rows. Each later match calls the view again, so an attendance
     * row, when present, is the last detail the view receives. Any exception ends the method
     * silently, leaving the view with the detail it received last.
     */
    public void showDayStatus(String dateForWeeklyHoliday, String date) {
        try {
            // Walks the stored weekly holiday days and compares them, ignoring case, with the
            // weekday name of dateForWeeklyHoliday. It stops at the first match. Every
            // non-matching day before it sends the default "not yet" detail, so with the match at
            // index 2 the default is sent twice before the holiday detail.
            if (LocalHariLiburMingguan.getHariLiburMingguan() != null && LocalHariLiburMingguan.getHariLiburMingguan().size() != 0) {
                for (int i = 0; i < LocalHariLiburMingguan.getHariLiburMingguan().size(); i++) {
                    if (DateFormatter.dayName(dateForWeeklyHoliday).equalsIgnoreCase(LocalHariLiburMingguan.getHariLiburMingguan().get(i).getDay())) {
                            view.showAttendanceDetail(PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? R.string.libur_eng : R.string.libur, PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? "Weekly Holiday" : "Hari Libur Mingguan", PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? R.string.libur_eng : R.string.libur, PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? "Weekly Holiday" : "Hari Libur Mingguan", R.drawable.circle_alpha, R.drawable.circle_alpha, View.VISIBLE);
                        break;
                    }
                    else {
                        // Default detail for a day with no record yet: both entry and exit say the
                        // time has not come.
                        view.showAttendanceDetail(PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? R.string.hadir_dikelas_eng : R.string.hadir_dikelas, PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? "Before school time" : "Belum Waktu Datang Sekolah", PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? R.string.telah_pulang_eng : R.string.telah_pulang, PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? "Before returning time" : "Belum Waktu Pulang Sekolah", R.drawable.circle_belum_absen, R.drawable.circle_belum_absen, View.VISIBLE);
                    }
                }
            }
            else {
                // With no weekly days stored, the default "not yet" detail is sent once.
                view.showAttendanceDetail(PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? R.string.hadir_dikelas_eng : R.string.hadir_dikelas, PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? "Before school time" : "Belum Waktu Datang Sekolah", PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? R.string.telah_pulang_eng : R.string.telah_pulang, PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? "Before returning time" : "Belum Waktu Pulang Sekolah", R.drawable.circle_belum_absen, R.drawable.circle_belum_absen, View.VISIBLE);
            }

            // Dated holidays match only when date equals the stored getTanggal string exactly, so
            // both must use the same format. The first match shows the holiday's own getKeterangan
            // text for entry and exit.
            for (int i = 0; i < LocalHariLibur.getHariLibur().size(); i++) {
                if (date.equals(LocalHariLibur.getHariLibur().get(i).getTanggal())) {
                    view.showAttendanceDetail(PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? R.string.libur_eng : R.string.libur, LocalHariLibur.getHariLibur().get(i).getKeterangan(), PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? R.string.libur_eng : R.string.libur, LocalHariLibur.getHariLibur().get(i).getKeterangan(), R.drawable.circle_alpha, R.drawable.circle_alpha, View.VISIBLE);
                    break;
                }
            }

            // The first attendance row whose getTanggal equals date decides the final detail.
            // Statuses other than the five compared here leave the earlier detail in place.
            for (int i = 0; i < LocalAbsensi.getAllAbsensi().size(); i++) {
                if (date.equals(LocalAbsensi.getAllAbsensi().get(i).getTanggal())) {
                    if (LocalAbsensi.getAllAbsensi().get(i).getSetatus().equals("masuk")) {
                        // A check-out of "00:00:00" means none is recorded yet. That case shows
                        // the entry time with a "before returning time" exit, and its two
                        // drawables differ.
                        if (!LocalAbsensi.getAllAbsensi().get(i).getJamPulang().equals("00:00:00")) {
                            // substring(0, 5) keeps hours and minutes, so "07:15:00" is shown as
                            // "07:15" followed by WIB.
                            view.showAttendanceDetail(PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? R.string.hadir_dikelas_eng : R.string.hadir_dikelas, PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? "Has checked on " + LocalAbsensi.getAllAbsensi().get(i).getJamMasuk().substring(0, 5) + " WIB" : "Pada pukul " + LocalAbsensi.getAllAbsensi().get(i).getJamMasuk().substring(0, 5) + " WIB", PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? R.string.telah_pulang_eng : R.string.telah_pulang, PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? "Has checked on " + LocalAbsensi.getAllAbsensi().get(i).getJamPulang().substring(0, 5) + " WIB" : "Pada pukul " + LocalAbsensi.getAllAbsensi().get(i).getJamPulang().substring(0, 5) + " WIB", R.drawable.circle_masuk, R.drawable.circle_masuk, View.VISIBLE);
                            break;
                        } else {
                            view.showAttendanceDetail(PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? R.string.hadir_dikelas_eng : R.string.hadir_dikelas, PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? "Has checked on " + LocalAbsensi.getAllAbsensi().get(i).getJamMasuk().substring(0, 5) + " WIB" : "Pada pukul " + LocalAbsensi.getAllAbsensi().get(i).getJamMasuk().substring(0, 5) + " WIB", PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? R.string.telah_pulang_eng : R.string.telah_pulang, PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? "Before returning time" : "Belum Waktu Pulang Sekolah", R.drawable.circle_belum_absen, R.drawable.circle_masuk, View.VISIBLE);
                            break;
                        }
                    } else if (LocalAbsensi.getAllAbsensi().get(i).getSetatus().equals("telat")) {
                        if (!LocalAbsensi.getAllAbsensi().get(i).getJamPulang().equals("00:00:00")) {
                            view.showAttendanceDetail(PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? R.string.hadir_dikelas_eng : R.string.hadir_dikelas, PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? "Has checked on " + LocalAbsensi.getAllAbsensi().get(i).getJamMasuk().substring(0, 5) + " WIB" : "Pada pukul " + LocalAbsensi.getAllAbsensi().get(i).getJamMasuk().substring(0, 5) + " WIB", PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? R.string.telah_pulang_eng : R.string.telah_pulang, PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? "Has checked on " + LocalAbsensi.getAllAbsensi().get(i).getJamPulang().substring(0, 5) + " WIB" : "Pada pukul " + LocalAbsensi.getAllAbsensi().get(i).getJamPulang().substring(0, 5) + " WIB", R.drawable.circle_masuk, R.drawable.circle_masuk, View.VISIBLE);
                            break;
                        } else {
                            view.showAttendanceDetail(PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? R.string.hadir_dikelas_eng : R.string.hadir_dikelas, PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? "Has checked on " + LocalAbsensi.getAllAbsensi().get(i).getJamMasuk().substring(0, 5) + " WIB" : "Pada pukul " + LocalAbsensi.getAllAbsensi().get(i).getJamMasuk().substring(0, 5) + " WIB", PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? R.string.telah_pulang_eng : R.string.telah_pulang, PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? "Before returning time" : "Belum Waktu Pulang Sekolah", R.drawable.circle_belum_absen, R.drawable.circle_masuk, View.VISIBLE);
                            break;
                        }
                    } else if (LocalAbsensi.getAllAbsensi().get(i).getSetatus().equals("tanpa keterangan")) {
                        // "tanpa keterangan" shows the absent text for both entry and exit.
                        view.showAttendanceDetail(PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? R.string.hadir_dikelas_eng : R.string.hadir_dikelas, PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? "The student is absent" : "Siswa tidak masuk sekolah", PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? R.string.telah_pulang_eng : R.string.telah_pulang, PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? "The student is absent" : "Siswa tidak masuk sekolah", R.drawable.circle_alpha, R.drawable.circle_alpha, View.VISIBLE);
                        break;
                    } else if (LocalAbsensi.getAllAbsensi().get(i).getSetatus().equals("izin")) {
                        // "izin" shows the permit text with the circle_ijin drawable for both
                        // sides.
                        view.showAttendanceDetail(PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? R.string.hadir_dikelas_eng : R.string.hadir_dikelas, PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? "The student has permit" : "Siswa telah izin sekolah", PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? R.string.telah_pulang_eng : R.string.telah_pulang, PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? "The student has permit" : "Siswa telah izin sekolah", R.drawable.circle_ijin, R.drawable.circle_ijin, View.VISIBLE);
                        break;
                    } else if (LocalAbsensi.getAllAbsensi().get(i).getSetatus().equals("sakit")) {
                        // "sakit" shows the illness text with the circle_sakit drawable for both
                        // sides.
                        view.showAttendanceDetail(PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? R.string.hadir_dikelas_eng : R.string.hadir_dikelas, PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? "The student is currently ill" : "Siswa sedang sakit", PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? R.string.telah_pulang_eng : R.string.telah_pulang, PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? "The student is currently ill" : "Siswa sedang sakit", R.drawable.circle_sakit, R.drawable.circle_sakit, View.VISIBLE);
                        break;
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * position indexes the stored month list and must lie inside it. An empty or missing list
     * instead requests the list through loadMonths(0).
     */
    public void selectMonth(int position, int hariDownload) {
        if (LocalDaftarBulan.getDaftarBulanAll() != null && LocalDaftarBulan.getDaftarBulanAll().size() > 0) {
            // getAngka holds month and year split by a slash. For "3/" plus a year, bul[0] is "3"
            // and bul[1] the year, and the month is padded to "03" for month and yearMonth.
            String[] bul = LocalDaftarBulan.getDaftarBulanAll().get(position).getAngka().split("/");
            if (bul[0].length() == 1) {
                month = "0" + bul[0];
            }
            else {
                month = bul[0];
            }
            year = bul[1];
            yearMonth = year + "-" + month;

            if (AppSessionHelper.getInstance().isNetworkConnected()) {
                // Weekly holidays are fetched again when none are stored, when no download-day
                // record exists, or when its stored day differs from hariDownload. This request
                // runs alongside the monthly ones and does not delay the calendar rebuild.
                if (LocalHariLiburMingguan.getHariLiburMingguan() == null || LocalHariLiburMingguan.getHariLiburMingguan().size() == 0 || LocalHari.getHari() == null || LocalHari.getHari().getHariDownload() != hariDownload) {
                    fetchWeeklyHoliday();
                }
                // The unpadded month bul[0] goes to the request. fetchMonthlyAbsensi pads it
                // itself for the local delete key.
                loadAbsensi(bul[1], bul[0], false);
            }
            else {
                // Offline, the calendar is rebuilt only if loadedCount already reached loadTarget from
                // an earlier load.
                rebuildWhenLoaded();
                view.showNoInternet();
            }
        }
        else {
            // With no months stored, the list is requested; its onComplete then fills the month
            // options.
            loadMonths(0);
        }
    }

    /**
     * bulan is a month and year pair as split from getAngka. The view gets today's date when that
     * pair is the current month, and the given date otherwise.
     */
    public void setSelectedDate(String[] bulan, Date date) {
        Date selectedDate = date;
        Calendar cal = Calendar.getInstance();
        cal.get(Calendar.DAY_OF_MONTH);
        String currentMonth = String.valueOf(cal.get(Calendar.MONTH) + 1);
        int currentYear = cal.get(Calendar.YEAR);
        // yearMonth must already hold a value from selectMonth or an earlier call, because it is
        // split here before being reassigned.
        System.out.println("vvv" + yearMonth.split("-")[0]);
        System.out.println("vvv" + yearMonth.split("-")[1]);

        if (bulan[0].length() == 1) {
            month = "0" + bulan[0];
        }
        else {
            month = bulan[0];
        }
        year = bulan[1];
        yearMonth = year + "-" + month;

        // The current month is padded so it compares with the padded month; the third month
        // becomes "03".
        if (currentMonth.length() == 1) {
            currentMonth = "0" + currentMonth;
        }
        // Both the padded month and the year must equal today's. A matching month in another year
        // keeps the given date.
        if (yearMonth.split("-")[1].equals(currentMonth) && year.equals(String.valueOf(currentYear)))  {
            selectedDate = new Date();
            view.onDateSelected(selectedDate);
        }
        else {
            view.onDateSelected(selectedDate);
        }
    }

    /**
     * A positive stored item height leaves the view untouched; only a height of 0 or less saves the
     * calendar height.
     */
    public void checkSession() {
        int itemHeight = PrefsHelper.getInt(ABSENSI_ITEM_HEIGHT_KEY, 0);
        if (itemHeight > 0){}
        else{
            view.saveCalendarHeight();
        }
    }

    // Once both monthly requests have finished, hides loading and rebuilds the calendar events
    public void rebuildWhenLoaded(){
        // The comparison is >= rather than ==, so the offline value of 3 set by loadAbsensi also
        // passes.
        if(loadedCount>=loadTarget) {
            view.hideLoading();
            buildAbsenDates();
        }
    }

    /**
     * Uses the student whose aktif value is "on". If one exists, the session is reset and the
     * screen navigated with that student's NIS and base URL; otherwise the stored session is
     * restored.
     */
    public void openAbsenWidget(AbsensiActivity3 absensiActivity) {
        LocalSiswa siswa = LocalSiswa.findByaktif("on");
        if (siswa != null) {
            AppSessionHelper.getInstance().resetSessionAndNavigate(absensiActivity, siswa.getNis(), siswa.getBaseurl());
        } else {
            AppSessionHelper.getInstance().restoreSiswaSession();
        }
    }

    /**
     * Loads one month when fullReload is false, or wipes and refetches the cached lists when it is
     * true. Both paths need a network connection; otherwise the view shows an unknown error and
     * the calendar is rebuilt from stored rows.
     */
    public void loadAbsensi(String year, String month, boolean fullReload) {
        if(AppSessionHelper.getInstance().isNetworkConnected()) {
            // Reset before the two monthly requests. Each of them adds exactly one to loadedCount
            // when it completes or gives up, so the calendar is rebuilt only after both have
            // finished (count reaches loadTarget, 2).
            loadedCount=0;
            if(fullReload){
                if (absenDates != null && absenDates.size() > 0) {
                    absenDates.clear();
                }

                // Full reload: wipes all cached months, attendance and holidays, then
                // refetches weekly holidays and the month list. No attendance request is made
                // here, so the calendar is not rebuilt from this call.
                LocalDaftarBulan.deleteAllDaftarBulan();
                LocalAbsensi.deleteAllAbsensi();
                LocalHariLibur.deleteAllHariLibur();
                LocalHariLiburMingguan.deleteLocalMingguini();
                fetchWeeklyHoliday();
                loadMonths(0);
            }else{
                // Attendance and holidays are requested together and finish in either order.
                // Whichever reports second brings loadedCount to 2 and triggers the rebuild.
                fetchMonthlyAbsensi(year, month);
                fetchHolidays(year, month);
            }
        }else{
            view.hideLoading();
            view.showUnknownError();
            // Setting loadedCount to 3 against a loadTarget of 2 makes the next call pass its
            // threshold at once, so offline the loading indicator is hidden and the calendar is
            // rebuilt from whatever rows are already stored.
            loadedCount = 3;
            loadTarget = 2;
            rebuildWhenLoaded();
        }
    }

    /**
     * Requests one month of attendance with the stored token. Success replaces that month's stored
     * rows; an error flag or no data leads to the logout dialog. Its onComplete, or its final
     * failure, adds one to loadedCount.
     */
    public void fetchMonthlyAbsensi(final String year, final String month){

        // The API client is taken from the application component on every call, so the request
        // does not depend on an earlier call having set api.
        app = EduPongoApplication.from(EduPongoApplication.getComponent().getContext());
        api = app.getApi();
        // Work runs on the IO scheduler and callbacks on the main thread. Because of that,
        // loadedCount and the retry counters are changed on one thread only.
        disposables.add(
                api.getAbsensiBulan(PrefsHelper.getString(TOKEN_KEY, ""), month, year)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribeWith(new DisposableObserver<ModelAbsensi>() {
                            @Override
                            public void onError(Throwable e) {
                                // A timeout re-issues the same month while timeoutRetry is 0 or 1.
                                // The counter is raised right after the new request is subscribed,
                                // and before any of its callbacks can run on the main thread.
                                if (e instanceof SocketTimeoutException) {
                                    if (timeoutRetry <= 1 && AppSessionHelper.getInstance().isNetworkConnected()) {
                                        fetchMonthlyAbsensi(year,month);
                                        timeoutRetry += 1;
                                        // Returns without counting, because the re-issued request
                                        // will add to loadedCount itself. Counting here as well
                                        // would reach loadTarget before the retry has finished.
                                        return;
                                    }
                                    // Reached on the third timeout, or when the device is offline,
                                    // after which the failure counts toward loadedCount.
                                    view.showConnectionError();
                                }
                                else if (e.getMessage() != null && e.getMessage().contains("Failed to connect to")) {
                                    // A message containing "Failed to connect to" cancels every
                                    // pending request, including the holiday request of the same
                                    // month, and hides loading.
                                    disposables.clear();
                                    view.hideLoading();
                                    view.showGeneralError();
                                    // This path returns before loadedCount is incremented, so the
                                    // calendar is not rebuilt from it.
                                    return;
                                }
                                else {
                                    // Any other error still counts toward loadedCount below, so
                                    // the calendar is rebuilt from the rows already stored.
                                    view.showGeneralError();
                                }
                                loadedCount++;
                                rebuildWhenLoaded();
                            }

                            @Override
                            public void onComplete() {
                                if (LocalAbsensi.getAllAbsensi() != null)
                                    LocalAbsensi.getAllAbsensi().size();
                                loadedCount++;
                                rebuildWhenLoaded();
                            }

                            @Override
                            public void onNext(ModelAbsensi modelAbsensi) {
                                // Only a response whose error flag is false and whose data is
                                // present is stored.
                                if(modelAbsensi.error==false && modelAbsensi.data!=null){
                                    String temp;
                                    if(month.length()==1){
                                        temp="0"+month;
                                    }else{
                                        temp=month;
                                    }
                                    // The delete key uses the padded month, so month "3" removes
                                    // the rows of the year followed by "-03" before the new rows
                                    // are saved.
                                    LocalAbsensi.deleteAllAbsensibyBulan(year+"-"+temp);

                                    for (int i = 0; i < modelAbsensi.data.size(); i++) {
                                        // Each returned row is saved with its id, both date forms,
                                        // entry and exit times, lateness, status and getKeterangan
                                        // text.
                                        LocalAbsensi absensi = new LocalAbsensi(modelAbsensi.data.get(i).idPresensi, modelAbsensi.data.get(i).tanggal, modelAbsensi.data.get(i).tanggal2, modelAbsensi.data.get(i).jamMasuk, modelAbsensi.data.get(i).jamPulang, modelAbsensi.data.get(i).telat, modelAbsensi.data.get(i).setatus, modelAbsensi.data.get(i).keterangan);
                                        absensi.save();
                                    }
                                }else{
                                    // An error flag or missing data is treated as an ended
                                    // session: all pending requests are cancelled and a logout
                                    // dialog is shown.
                                    disposables.clear();
                                    try {
                                        LocalSiswa localStudent = LocalSiswa.findByaktif("on");
                                        if (localStudent != null) {
                                            showLogoutDialogFor(localStudent);
                                        } else {
                                            // "Murid" is the name shown when no active student
                                            // record exists.
                                            view.showLogoutDialog("Murid");
                                        }
                                    }catch (NullPointerException npe) {

                                    }
                                }

                            }
                        })
        );
    }

    /**
     * When online, it fetches the latest version, stores it, and compares it with versionCode in
     * onComplete. When offline, or when a timeout or other error occurs, it falls back to the
     * stored record and shows nothing if none exists.
     */
    public void checkLatestVersion(final String versionName, final int versionCode){
        if(AppSessionHelper.getInstance().isNetworkConnected()) {
            app = EduPongoApplication.from(EduPongoApplication.getComponent().getContext());
            api = app.getApi();
            disposables.add(
                    api.getlatesVer()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribeWith(new DisposableObserver<ModelLatesVer>() {
                                @Override
                                public void onError(Throwable e) {
                                    if (e instanceof SocketTimeoutException) {
                                        // A timeout with no stored record ends here without a
                                        // dialog.
                                        if (LocalUpdate.latestUpdate() == null) {
                                            return;
                                        }
                                    }
                                    else if (e.getMessage() != null && e.getMessage().contains("Failed to connect to")) {
                                        // A connection failure cancels all pending requests and
                                        // skips the version comparison.
                                        disposables.clear();
                                        view.hideLoading();
                                        view.showGeneralError();
                                        return;
                                    }
                                    else {
                                        if (LocalUpdate.latestUpdate() == null) {
                                            return;
                                        }
                                    }

                                    // Timeouts and other errors still compare the record stored by
                                    // an earlier check.
                                    handleUpdate(LocalUpdate.latestUpdate(), versionName, versionCode);
                                }

                                @Override
                                public void onComplete() {
                                    // After a successful fetch, the record just saved in onNext is
                                    // compared.
                                    if (LocalUpdate.latestUpdate() != null)
                                        handleUpdate(LocalUpdate.latestUpdate(), versionName, versionCode);
                                }

                                @Override
                                public void onNext(ModelLatesVer modelLatesVer) {
                                    // The previous record is removed first, so at most one update
                                    // record is kept from this path.
                                    if(modelLatesVer.getError()==false){
                                        if (LocalUpdate.latestUpdate() != null) {
                                            LocalUpdate.deleteLatesUpdate();
                                        }

                                        // The version code arrives as text and is parsed to an int
                                        // for the later comparison with the installed code.
                                        LocalUpdate update = new LocalUpdate(Integer.parseInt(modelLatesVer.getVersionCode()),modelLatesVer.getVersionName(),modelLatesVer.getUrgent(),day);
                                        update.save();
                                    }
                                }
                            })
            );
        }else {
            // Offline, only a previously stored record can trigger the update dialog.
            LocalUpdate update = LocalUpdate.latestUpdate();
            if(update!=null){
                handleUpdate(LocalUpdate.latestUpdate(), versionName, versionCode);
            }
        }


    }

    /**
     * Uses the cached month list when months are stored and the saved download day equals
     * hariDownload; otherwise it requests the list. A day saved from the calendar is 1 to 31, so
     * calling with 0 does not match it and requests again.
     */
    public void loadMonths(int hariDownload) {
        boolean isDataAvailable = LocalDaftarBulan.getDaftarBulanAll() != null && LocalDaftarBulan.getDaftarBulanAll().size() > 0;

        if (LocalHari.getHari() != null) {
            if (isDataAvailable && LocalHari.getHari().getHariDownload() == hariDownload) {
                populateMonths(LocalDaftarBulan.getDaftarBulanAll());
                return;
            }
        }
        // From here the list is fetched. The view gets its options only in onComplete, after
        // onNext has stored the rows.
        app = EduPongoApplication.from(EduPongoApplication.getComponent().getContext());
        api = app.getApi();
        disposables.add(
                api.getDaftarBulan(PrefsHelper.getString(TOKEN_KEY, ""))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribeWith(new DisposableObserver<ModelDaftarBulan>() {
                            @Override
                            public void onError(Throwable e) {
                                // A timeout is not retried here: the view shows a connection error
                                // and hides loading.
                                if (e instanceof SocketTimeoutException) {
                                    view.showConnectionError();
                                    view.hideLoading();
                                }
                                else if (e.getMessage() != null && e.getMessage().contains("Failed to connect to")) {
                                    // A connection failure also cancels every other pending
                                    // request.
                                    disposables.clear();
                                    view.hideLoading();
                                    view.showGeneralError();
                                }
                                else {
                                    view.hideLoading();
                                    view.showUnknownError();
                                }
                            }

                            @Override
                            public void onComplete() {
                                // Fills the month options from whatever is stored, so nothing is
                                // shown if onNext stored no rows.
                                if (LocalDaftarBulan.getDaftarBulanAll() != null && LocalDaftarBulan.getDaftarBulanAll().size() > 0) {
                                    populateMonths(LocalDaftarBulan.getDaftarBulanAll());
                                }
                            }

                            @Override
                            public void onNext(ModelDaftarBulan modelDaftarBulan) {
                                // A valid response replaces the whole stored month list with the
                                // returned rows, in response order.
                                if(modelDaftarBulan.error==false && modelDaftarBulan.data!=null){
                                    LocalDaftarBulan.deleteAllDaftarBulan();
                                    for (int i = 0; i < modelDaftarBulan.data.size(); i++) {
                                        LocalDaftarBulan daftarBulan = new LocalDaftarBulan(modelDaftarBulan.data.get(i).angka,modelDaftarBulan.data.get(i).teks);
                                        daftarBulan.save();
                                    }
                                    LocalHari mDate= new LocalHari();
                                    // The download day is today's day of month when hariDownload
                                    // is 0, or the caller's value otherwise; loadMonths and
                                    // selectMonth compare against it later.
                                    int hari = Calendar.getInstance().get(Calendar.DATE);
                                    if(hariDownload==0) {
                                        mDate.setHariDownload(hari);
                                    }else{
                                        mDate.setHariDownload(hariDownload);
                                    }
                                    mDate.save();
                                }else{
                                    disposables.clear();
                                    try {
                                        LocalSiswa localStudent = LocalSiswa.findByaktif("on");
                                        if(localStudent != null) {
                                            showLogoutDialogFor(localStudent);
                                        }else {
                                            view.showLogoutDialog("Murid");
                                        }
                                    }catch (NullPointerException npe) {

                                    }
                                }

                            }
                        })
        );
    }

    /**
     * Requests one month's dated holidays. Success replaces the stored holidays, and completion or
     * final failure adds one to loadedCount, as the attendance request does.
     */
    public void fetchHolidays(final String year, final String month) {
        app = EduPongoApplication.from(EduPongoApplication.getComponent().getContext());
        api = app.getApi();
        disposables.add(
                api.getAbsensiHariLibur(PrefsHelper.getString(TOKEN_KEY, ""), month, year)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())

                        .subscribeWith(new DisposableObserver<ModelHariLibur>() {
                            @Override
                            public void onError(Throwable e) {
                                if (e instanceof SocketTimeoutException) {
                                    // The retry rule matches the attendance request's, but uses
                                    // its own holidayRetry counter.
                                    if (holidayRetry <= 1 && AppSessionHelper.getInstance().isNetworkConnected()) {
                                        fetchHolidays(year, month);
                                        holidayRetry += 1;
                                        return;
                                    }
                                    view.showConnectionError();
                                }
                                else if (e.getMessage() != null && e.getMessage().contains("Failed to connect to")) {
                                    // Returns without counting, so after a connection failure the
                                    // calendar is not rebuilt from this request.
                                    disposables.clear();
                                    view.hideLoading();
                                    view.showGeneralError();
                                    return;
                                }
                                else {
                                    view.showUnknownError();
                                }
                                // Final timeouts and other errors count, so a failed holiday
                                // request still lets the attendance result trigger the rebuild.
                                loadedCount++;
                                rebuildWhenLoaded();
                            }

                            @Override
                            public void onComplete() {
                                if (LocalHariLibur.getHariLibur() != null)
                                    LocalHariLibur.getHariLibur().size();
                                loadedCount++;
                                rebuildWhenLoaded();
                            }

                            @Override
                            public void onNext(ModelHariLibur modelHariLibur) {
                                if(modelHariLibur.error==false && modelHariLibur.data!=null){
                                    // Every stored holiday is cleared, not only this month's,
                                    // before the returned rows are saved.
                                    LocalHariLibur.deleteAllHariLibur();
                                    for (int i = 0; i < modelHariLibur.data.size(); i++) {
                                        LocalHariLibur hariLibur = new LocalHariLibur(modelHariLibur.data.get(i).idHariLibur, modelHariLibur.data.get(i).tanggal, modelHariLibur.data.get(i).keterangan, modelHariLibur.data.get(i).tanggal2);
                                        hariLibur.save();
                                    }
                                }else{
                                    disposables.clear();
                                    try{
                                        LocalSiswa localStudent = LocalSiswa.findByaktif("on");
                                        if (localStudent != null) {
                                            showLogoutDialogFor(localStudent);
                                        } else {
                                            view.showLogoutDialog("Murid");
                                        }
                                    }catch (NullPointerException npe){

                                    }

                                }

                            }
                        })
        );
    }

    /**
     * Year of the current selection as split from getAngka; setSelectedDate compares it with the
     * current year.
     */
    private String year = "";

    /**
     * Requests the school's weekly holiday days and stores them for showDayStatus. It touches
     * neither loadedCount nor the loading indicator, except in the connection-failure branch.
     */
    public void fetchWeeklyHoliday() {
        app = EduPongoApplication.from(EduPongoApplication.getComponent().getContext());
        api = app.getApi();
        disposables.add(
                api.getLiburMingguan(PrefsHelper.getString(TOKEN_KEY, ""))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribeWith(new DisposableObserver<ModelHariLiburMingguan>() {
                            @Override
                            public void onError(Throwable e) {
                                if (e instanceof SocketTimeoutException) {
                                    // A timeout is re-issued while weeklyRetry is 0 or 1, and
                                    // otherwise reported as a connection error.
                                    if (weeklyRetry <= 1 && AppSessionHelper.getInstance().isNetworkConnected()) {
                                        fetchWeeklyHoliday();
                                        weeklyRetry++;
                                        return;
                                    }
                                    view.showConnectionError();
                                }
                                else if (e.getMessage() != null && e.getMessage().contains("Failed to connect to")) {
                                    // A connection failure cancels all pending requests, including
                                    // any monthly ones, so their counts are not added.
                                    disposables.clear();
                                    view.hideLoading();
                                    view.showGeneralError();
                                }
                                else {
                                    view.showUnknownError();
                                }
                            }

                            @Override
                            public void onComplete() {

                            }

                            @Override
                            public void onNext(ModelHariLiburMingguan modelHariLiburMingguan) {
                                if (modelHariLiburMingguan.error == false && modelHariLiburMingguan.data != null) {
                                    // The stored days are replaced by those of the response.
                                    LocalHariLiburMingguan.deleteLocalMingguini();
                                    for (int i = 0; i < modelHariLiburMingguan.data.size(); i++) {
                                        LocalHariLiburMingguan mingguan = new LocalHariLiburMingguan(modelHariLiburMingguan.data.get(i).day);
                                        mingguan.save();
                                    }
                                }
                                else {
                                    // As in the other requests, an error flag or missing data
                                    // cancels all requests and shows the logout dialog.
                                    disposables.clear();
                                    try {
                                        LocalSiswa localStudent = LocalSiswa.findByaktif("on");
                                        if(localStudent != null) {
                                            showLogoutDialogFor(localStudent);
                                        }else {
                                            view.showLogoutDialog("Murid");
                                        }
                                    }catch (NullPointerException npe) {

                                    }
                                }
                            }
                        })
        );
    }

    /**
     * Must be called before any fetch, because every request is added to the set created here.
     * Calling it again replaces the set without disposing the old one.
     */
    public void attachView(AbsensiView view) {
        this.view = view;
        disposables = new CompositeDisposable();
    }


    /**
     * Disposes all pending requests and drops the view. A fetch started after this still needs
     * attachView, since its callbacks call the view.
     */
    public void detachView() {
        view = null;
        disposables.clear();
    }

    Calendar calendar ;
    /**
     * Records today's day of month and date for later use. When the intent's type extra is
     * "absensi", it loads the current month right away.
     */
    public void handleIntent(Intent intent) {
        calendar= Calendar.getInstance();
        day = calendar.get(Calendar.DATE);
        today = new Date();

        if(intent!=null) {
            if (intent.getStringExtra(TYPE_EXTRA_KEY) != null) {
                if (intent.getStringExtra(TYPE_EXTRA_KEY).equals("absensi")) {
                    // Here the month is formatted as two digits, such as "03", unlike the unpadded
                    // month passed by selectMonth.
                    loadAbsensi(new SimpleDateFormat("yyyy").format(today), new SimpleDateFormat("MM").format(today), false);
                }
            }
        }


    }
    /**
     * Turns stored holidays and attendance rows into calendar events for the view. It first
     * requires a stored month list and requests one instead when it is missing. Any exception
     * leaves the view's events unchanged.
     */
    @SuppressLint("SimpleDateFormat")
    public void buildAbsenDates() {
        try{
            List<LocalDaftarBulan> daftarBulanes = LocalDaftarBulan.getDaftarBulanAll();
            // Without stored months the events are not built; loadMonths(0) requests the list and
            // this method returns.
            if (daftarBulanes == null || LocalDaftarBulan.getDaftarBulanAll().size() == 0) {
                loadMonths(0);
                return;
            }

            // The set is cleared so each call shows only the rows stored now.
            if (absenDates != null && absenDates.size() > 0) {
                absenDates.clear();
            }

            if (LocalHariLibur.getHariLibur() != null && LocalHariLibur.getHariLibur().size() > 0) {
                for (int i=0; i<LocalHariLibur.getHariLibur().size();i++) {
                    Date date = null;
                    try {
                        // Dates are parsed as year-month-day. A date that fails to parse leaves
                        // null, and the event is still added with that null date.
                        date = new SimpleDateFormat("yyyy-MM-dd").parse(LocalHariLibur.getHariLibur().get(i).getTanggal());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Holidays are tagged "libur" and added before attendance rows.
                    absenDates.add(new LocalModelAbsen(date, "libur"));

                }
            }

            if (LocalAbsensi.getAllAbsensi() != null && LocalAbsensi.getAllAbsensi().size() > 0) {
                for (int j=0; j<LocalAbsensi.getAllAbsensi().size();j++){
                    Date date = null;
                    try {
                        date = new SimpleDateFormat("yyyy-MM-dd").parse(LocalAbsensi.getAllAbsensi().get(j).getTanggal());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // Attendance events carry the row's own status string as their tag.
                    absenDates.add(new LocalModelAbsen(date, LocalAbsensi.getAllAbsensi().get(j).getSetatus()));
                }
            }

            // An empty set is sent as null rather than as an empty collection.
            if (absenDates != null && absenDates.size() > 0) {
                view.showAttendanceEvents(absenDates);
            }
            else {
                view.showAttendanceEvents(null);
            }

        }catch (Exception e){
        }

    }
}
