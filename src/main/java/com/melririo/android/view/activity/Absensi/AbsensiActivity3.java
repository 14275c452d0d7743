/*
 * Attendance screen for one month. The activity implements AbsensiView and renders what the
 * presenter sends back. initViews injects the presenter, attaches itself, binds views and asks for
 * the month list. Spinner and calendar choices go back to the presenter, and the results arrive
 * through showAttendanceEvents and showAttendanceDetail. onResume reloads the month of
 * selectedDate and checks the session and app version. Local broadcasts received between onStart
 * and onStop are passed to presenter.handleIntent, and the presenter is detached in onDestroy.
 */
package com.melririo.android.view.activity.Absensi;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melririo.android.EduPongoApplication;
import com.melririo.android.R;
import com.melririo.android.injection.component.ActivityComponentImpl;
import com.melririo.android.di.ActivityModule;
import com.melririo.android.model.local.LocalBio;
import com.melririo.android.model.local.LocalDaftarBulan;
import com.melririo.android.model.local.LocalModelAbsen;
import com.melririo.android.model.local.LocalUpdate;
import com.melririo.android.service.NotificationKeys;
import com.melririo.android.service.PrefsHelper;
import com.melririo.android.adapter.DropDownAdapter;
import com.melririo.android.view.Base.BaseActivity;
import com.melririo.android.view.widget.AppSessionHelper;
import com.melririo.android.view.widget.CalenderView;
import com.melririo.android.view.widget.CircledImageView;
import com.melririo.android.view.widget.ParentingTextView;
import com.melririo.android.view.widget.UpdateDialog;
import com.melririo.android.view.widget.WarningDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

public class AbsensiActivity3 extends BaseActivity implements AbsensiView {

    /**
     * Null until injectDependencies runs, so attachPresenter and every other presenter call must
     * come after it.
     */
    @Inject
    AbsensiPresenter presenter;

    Toolbar toolbar;

    ConstraintLayout rootLayout;
    SwipeRefreshLayout refreshLayout;
    NestedScrollView scrollView;
    ParentingTextView dayNameText, dateText;
    CircledImageView photoView;
    ParentingTextView hadirNoteText, hadirTimeText;
    View hadirIcon;
    ParentingTextView pulangNoteText, pulangTimeText;
    View pulangIcon;
    ImageView pulangIconImage;
    ProgressBar progressBar;
    CalenderView calendarView;
    Spinner monthSpinner;

    /**
     * Created in initData, registered in onStart and unregistered in onStop.
     */
    BroadcastReceiver attendanceReceiver;
    Calendar calendar;
    /**
     * onRefresh and onResume read this to build the yyyy and MM strings passed to loadAbsensi.
     */
    Date selectedDate;
    String monthDateString;
    /**
     * Set in showAttendanceEvents to the first day of the chosen month, and kept between calls.
     */
    Date parsedDate = null;
    /**
     * Day of month captured once in initData and passed to loadMonths and selectMonth.
     */
    int todayDay;

    /**
     * Refreshed on every resume and passed to checkLatestVersion.
     */
    String appVersionName;
    int appVersionCode;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_absensi;
    }

    @Override
    public void showAttendanceEvents(HashSet<LocalModelAbsen> events) {
        try {
            // The spinner position is used directly as an index into getDaftarBulanAll(). An
            // out-of-range position throws, the outer catch swallows it, and the calendar stays
            // unchanged.
            LocalDaftarBulan bulan = LocalDaftarBulan.getDaftarBulanAll().get(monthSpinner.getSelectedItemPosition());

            // For the yyyy-MM-dd parse below to work, getAngka must be month/year; for example
            // 03/2024 becomes 2024-03-01. Fewer than two parts throws into the outer catch.
            String[] month = bulan.getAngka().split("/");
            monthDateString = month[1] + "-" + month[0] + "-01";

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            // On a parse failure parsedDate keeps its previous value, null at first, and the
            // calendar and presenter still receive it.
            try {
                parsedDate = formatter.parse(monthDateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            calendarView.updateCalendar(parsedDate, events);

            // The scroll view takes focus before any of its children.
            scrollView.setFocusableInTouchMode(true);
            scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

            // The presenter gets the split month/year parts along with the first-of-month date.
            presenter.setSelectedDate(LocalDaftarBulan.getDaftarBulanAll().get(monthSpinner.getSelectedItemPosition()).getAngka().split("/"), parsedDate);
        } catch (Exception e) {
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Order matters: injection before attaching, and views bound before initData, which uses
        // the toolbar, calendar and refresh layout and calls the presenter.
        injectDependencies();
        attachPresenter();
        bindViews();
        initData();
    }

    @Override
    public void setMonthOptions(List<String> months, int lastIndex) {
        // Shows today's labels and requests today's status before the spinner is filled.
        onDateSelected(new Date());
        DropDownAdapter adapter = new DropDownAdapter(toolbar.getContext(), months);
        monthSpinner.setAdapter(adapter);

        // lastIndex must be a valid position in months.
        monthSpinner.setSelection(lastIndex);
        monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each pick sends the new position and the day captured in initData, not the
                // current day.
                presenter.selectMonth(position, todayDay);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void saveCalendarHeight() {
        try {
            final Handler h = new Handler();
            final int delay = 1000;
            // Once the calendar is laid out, store a third of its height
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs one second after the call. The listener stays registered, so the value
                    // is rewritten on each later layout pass that reports a non-zero height.
                    calendarView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            int viewHeight = calendarView.getMeasuredHeight();

                            // A zero height means the calendar has not been measured yet, so
                            // nothing is stored.
                            if (viewHeight > 0) {
                                System.out.println("???" + viewHeight);
                                int itemHeight = viewHeight;
                                // Integer division: a measured height of 901 px stores 300 under
                                // ABSENSI_ITEM_HEIGHT_KEY.
                                itemHeight = itemHeight / 3;
                                PrefsHelper.putInt(NotificationKeys.ABSENSI_ITEM_HEIGHT_KEY, itemHeight);
                            }
                        }
                    });
                }
            }, delay);
        } catch (NullPointerException e) {
        }
    }

    @Override
    public void onDateSelected(Date date) {
        // Labels are updated first because the day name passed to showDayStatus is read back from
        // dayNameText, in the language chosen by LANGUAGE_KEY.
        updateDateLabels(date);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String formatDate = dateFormat.format(date);
        presenter.showDayStatus(dayNameText.getText().toString(), formatDate);

        scrollView.setFocusableInTouchMode(true);
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
    }

    @Override
    public void showAttendanceDetail(int hadirNote, String hadirTime, int pulangNote, String pulangTime, int pulangIcon, int hadirIcon, int iconVisibility) {

        // The note arguments are string resource ids, so setText(int) resolves them. The icon
        // arguments are drawable resources, and iconVisibility is a View visibility constant.
        hadirNoteText.setText(hadirNote);
        hadirTimeText.setText(hadirTime);
        pulangNoteText.setText(pulangNote);
        pulangTimeText.setText(pulangTime);
        this.pulangIcon.setBackgroundResource(pulangIcon);
        this.hadirIcon.setBackgroundResource(hadirIcon);
        pulangIconImage.setVisibility(iconVisibility);

    }

    private void setupCalendar() {
        try {
            // If calendarView was not found, the NullPointerException is caught and a toast is
            // shown instead of a date handler.
            calendarView.setEventHandler(new CalenderView.DateSelectListener() {
                @Override
                public void onDateSelected(Date date) {
                    AbsensiActivity3.this.onDateSelected(date);
                    // The analytics event is logged after the day's detail has been requested.
                    AppSessionHelper.getInstance().logAnalyticsEvent("absensi_detail");
                }
            });
        } catch (NullPointerException e) {
            Toast.makeText(this, "Please Wait", Toast.LENGTH_SHORT).show();
        }
    }

    private void initData() {
        calendar = Calendar.getInstance();
        todayDay = calendar.get(Calendar.DAY_OF_MONTH);
        // Only set here, so refresh and resume always load the current month.
        selectedDate = new Date();
        setupToolbar();
        // The toolbar must already be bound, because setMonthOptions builds its adapter from the
        // toolbar's context.
        presenter.loadMonths(todayDay);

        // The receiver only forwards the intent; registering it happens in onStart.
        attendanceReceiver = new BroadcastReceiver() {
            @Override
            @SuppressLint("SimpleDateFormat")
            public void onReceive(Context context, Intent intent) {
                presenter.handleIntent(intent);
            }
        };

        setupCalendar();
        setupRefresh();
    }

    private void updateDateLabels(Date date) {
        // LANGUAGE_KEY value 1 selects English. Any other value, including the default 0, selects
        // Indonesian. Both use country ID.
        Locale locale = new Locale(PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1 ? "en" : "id", "ID");
        SimpleDateFormat dayName = new SimpleDateFormat("EEEE", locale);
        SimpleDateFormat dateName = new SimpleDateFormat("dd MMMM yyyy", locale);
        dayNameText.setText(dayName.format(date));
        dateText.setText(dateName.format(date));
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because the toolbar was just set as the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void bindViews() {
        toolbar = findViewById(R.id.absensi_toolbar);
        rootLayout = findViewById(R.id.absensi_parent);
        refreshLayout = findViewById(R.id.refresh_layout);
        scrollView = findViewById(R.id.absensi_scrollview);
        dayNameText = findViewById(R.id.absensi_hari_ini);
        dateText = findViewById(R.id.absensi_tanggal_hari_ini);
        photoView = findViewById(R.id.absensi_foto);
        hadirNoteText = findViewById(R.id.absensi_hadir_keterangan);
        pulangIconImage = findViewById(R.id.absensi_ic_pulang);
        hadirTimeText = findViewById(R.id.absensi_hadir_pukul);
        hadirIcon = findViewById(R.id.absensi_hadir_icon);
        pulangNoteText = findViewById(R.id.absensi_pulang_keterangan);
        pulangTimeText = findViewById(R.id.absensi_pulang_pukul);
        pulangIcon = findViewById(R.id.absensi_pulang_icon);
        progressBar = findViewById(R.id.progressbar);
        calendarView = findViewById(R.id.absensi_calendar_view);
        monthSpinner = findViewById(R.id.absensi_spinner);
    }

    private void setupRefresh() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            @SuppressLint("SimpleDateFormat")
            public void onRefresh() {
                // Refresh reloads the month of selectedDate, not the month chosen in the spinner,
                // with true as the third argument, while onResume passes false.
                SimpleDateFormat parseYear = new SimpleDateFormat("yyyy");
                SimpleDateFormat parseMonth = new SimpleDateFormat("MM");
                String year = parseYear.format(selectedDate);
                String month = parseMonth.format(selectedDate);

                presenter.loadAbsensi(year, month, true);
            }
        });
    }

    @Override
    public void hideLoading() {
        // Stops both the swipe indicator and the progress bar.
        refreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showLogoutDialog(String message) {
        try {
            // The dialog cannot be cancelled. Any result, whatever the operation string, calls
            // openAbsenWidget.
            WarningDialog dialog = new WarningDialog(this, "logout", message);
            dialog.setCancelable(false);
            dialog.show();
            dialog.setListener(new WarningDialog.WarningResultListener() {
                @Override
                public void onResult(String operation) {
                    presenter.openAbsenWidget(AbsensiActivity3.this);
                }
            });
        } catch (Exception e) {
            // A failure is logged only when a stored LocalBio exists and the exception has a
            // message; the first bio's NIS is used.
            List<LocalBio> listBio = LocalBio.getAllbio();
            if( listBio != null && listBio.size() > 0) {
                if(e.getMessage() != null){
                    AppSessionHelper.getInstance().logError(e.getMessage(), listBio.get(0).getNis(), "Absensi");
                }
            }
        }
    }

    @Override
    public void showConnectionError() {
        // Same language switch as updateDateLabels: 1 gives English, anything else Indonesian.
        String msg = PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1 ? "Please check your connection" : "Periksa kembali jaringan internet Anda ";
        Toast toast = AppSessionHelper.getInstance().makeToast(this, msg);
        toast.show();
    }

    @Override
    public void showNoInternet() {
        String msg = PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1 ? "No internet connection" : "Tidak ada koneksi";
        Toast toast = AppSessionHelper.getInstance().makeToast(this, msg);
        toast.show();
    }

    @Override
    public void showUnknownError() {
        String msg = PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1 ? "There is an error" : "Terjadi Kesalahan";
        // Unlike the connection messages, which are toasts, this is a snackbar anchored on
        // rootLayout.
        AppSessionHelper.getInstance().makeSnackbar(rootLayout, msg).show();
    }

    @Override
    public void showGeneralError() {
        showUnknownError();
    }

    @Override
    public void showUpdateDialog(boolean isPraLogin) {
        try {
            UpdateDialog dialog = new UpdateDialog(this, isPraLogin);
            dialog.setCancelable(false);
            dialog.show();
            dialog.setListener(new UpdateDialog.UpdateResultListener() {
                @Override
                public void onResult(String operation) {
                    // Only "ok" or "update" opens the store page and deletes the stored update
                    // record; any other result just closes the dialog.
                    if (operation.equals("ok") || operation.equals("update")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=com.melririo.android&hl=in"));
                        startActivity(intent);
                        LocalUpdate.deleteLatesUpdate();
                    }
                }
            });
        } catch (Exception e) {
            List<LocalBio> listBio = LocalBio.getAllbio();
            if(listBio != null && listBio.size() > 0){
                // Logged under the SplashDialog tag with the first stored bio's NIS.
                AppSessionHelper.getInstance().logError(e.getMessage(), listBio.get(0).getNis(), "SplashDialog");
            }
        }
    }

    public void injectDependencies() {
        // Builds a component from the application component and an ActivityModule for this
        // activity, and injectAbsensiActivity fills the presenter field.
        ActivityComponentImpl.builder()
                .setAppComponent(EduPongoApplication.getComponent())
                .setModule(new ActivityModule(this))
                .build()
                .injectAbsensiActivity(this);
    }

    public void attachPresenter() {
        presenter.attachView(this);
    }

    public void detachPresenter() {
        presenter.detachView();
    }

    @Override
    public void onBackPressed() {
        // Returns the launching intent with FLAG_ACTIVITY_CLEAR_TOP as the result data.
        Intent intent = getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching happens after super.onDestroy, so the presenter stops calling back into this
        // activity.
        detachPresenter();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            onBackPressed();
        }
        // Back is consumed here; other keys, such as volume, go on to the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves the same as back.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.normal, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    @SuppressLint("SimpleDateFormat")
    protected void onResume() {
        super.onResume();

        // Each resume checks the session, then reloads attendance with false as the third
        // argument, where refresh passes true.
        presenter.checkSession();
        SimpleDateFormat parseYear = new SimpleDateFormat("yyyy");
        SimpleDateFormat parseMonth = new SimpleDateFormat("MM");
        String year = parseYear.format(selectedDate);
        String month = parseMonth.format(selectedDate);
        presenter.loadAbsensi(year, month, false);

        AppSessionHelper.getInstance().checkSiswaAndLogin(this);
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersionName = pInfo.versionName;
            appVersionCode = pInfo.versionCode;
            presenter.checkLatestVersion(appVersionName, appVersionCode);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the version check is skipped for this resume.
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only broadcasts with this exact action string reach the receiver, and only while the
        // activity is started.
        LocalBroadcastManager.getInstance(AbsensiActivity3.this)
                .registerReceiver(attendanceReceiver, new IntentFilter("com.melririo.android.service.AutoLoadData.REQUEST_PROCESSED"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(AbsensiActivity3.this)
                .unregisterReceiver(attendanceReceiver);
    }

}
