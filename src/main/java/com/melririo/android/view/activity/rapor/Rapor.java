/*
 * Shows a student's report screen: a tabbed pager of semesters, an empty-state panel, a progress
 * bar and a logout prompt. On start it injects the presenter, attaches itself as the presenter's
 * view, binds the widgets, then asks the presenter to load semesters; the presenter answers
 * through the RaporView callbacks implemented here. Each visible text is chosen when it is shown
 * by reading the language preference, where 1 means English. The presenter is detached in
 * onDestroy, and back, the hardware back key and the up arrow all finish with RESULT_OK.
 */
package com.melririo.android.view.activity.rapor;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.melririo.android.EduPongoApplication;
import com.melririo.android.R;
import com.melririo.android.injection.component.ActivityComponentImpl;
import com.melririo.android.di.ActivityModule;
import com.melririo.android.model.local.LocalBio;
import com.melririo.android.model.local.LocalDataSemester;
import com.melririo.android.service.NotificationKeys;
import com.melririo.android.service.PrefsHelper;
import com.melririo.android.view.Base.BaseActivity;
import com.melririo.android.view.widget.AppSessionHelper;
import com.melririo.android.view.widget.SemesterPagerAdapter;
import com.melririo.android.view.widget.WarningDialog;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;

import java.util.List;

import javax.inject.Inject;

public class Rapor extends BaseActivity implements RaporView {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    ProgressBar progressBar;

    ConstraintLayout parentLayout;
    RelativeLayout noDataLayout;
    ImageView noDataImage;
    TextView noDataText, noDataDescription;

    /**
     * Filled by injectDependencies and null until that runs, so every presenter call in initViews
     * has to follow injection.
     */
    @Inject
    RaporPresenter presenter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_rapor;
    }

    /**
     * The order matters: injection provides the presenter, attachView hands it this view, and
     * setupViews binds the widgets the callbacks touch, so loadSemesters runs last.
     */
    @Override
    protected void initViews(Bundle savedInstance) {
        injectDependencies();
        attachView();
        setupViews();
        presenter.loadSemesters();
    }

    /**
     * Builds a new activity component from the application-wide component plus an ActivityModule
     * holding this activity; injectRapor then assigns the presenter field.
     */
    public void injectDependencies() {
        ActivityComponentImpl.builder()
                .setAppComponent(EduPongoApplication.getComponent())
                .setModule(new ActivityModule(this))
                .build()
                .injectRapor(this);
    }

    public void attachView() {
        presenter.attachView(this);
    }

    public void detachView() {
        presenter.detachView();
    }

    /**
     * Hides the empty panel and gives the pager a fresh SemesterPagerAdapter on the support
     * fragment manager; tabs are wired after the adapter so setupWithViewPager can build them from
     * it.
     */
    @Override
    public void showSemesters(List<LocalDataSemester> semesters) {
        noDataLayout.setVisibility(View.GONE);
        viewPager.setAdapter(new SemesterPagerAdapter(getSupportFragmentManager()));

        // The first colour is for unselected tab text, white is for the selected tab.
        tabLayout.setTabTextColors(getResources().getColor(R.color.unselxettext), getResources().getColor(R.color.white));
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicator(getResources().getDrawable(R.drawable.tri_selected));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
    }

    @Override
    public void showEmpty() {
        // Only reveals the no-data panel; the pager is left as it was.
        noDataLayout.setVisibility(View.VISIBLE);
    }

    /**
     * setCancelable(false) blocks dismissal by back or outside touch, and the listener ignores the
     * result value, logging out on any callback.
     */
    @Override
    public void showLogoutDialog(String namaSiswa) {
        try {
            final WarningDialog warningDialog = new WarningDialog(this, "logout", namaSiswa);
            warningDialog.setCancelable(false);
            warningDialog.show();
            warningDialog.setListener(new WarningDialog.WarningResultListener() {
                @Override
                public void onResult(String result) {
                    presenter.logout(Rapor.this); // Logout The Account
                }
            });
        } catch (Exception e) {
            // If building or showing the dialog throws, the message is logged with the first
            // stored bio's nis, but only when a bio exists and the exception has a message;
            // otherwise it is dropped.
            List<LocalBio> bios = LocalBio.getAllbio();
            if (bios != null && bios.size() > 0 && e.getMessage() !=null){
                AppSessionHelper.getInstance().logError(e.getMessage(), bios.get(0).getNis(), "BiayaLainFDialog");
            }
        }
    }

    @Override
    public void showNoConnection() {
        // The language preference defaults to 0 when unset, which selects the Indonesian text.
        AppSessionHelper.getInstance().makeToast(this, PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1 ? "Please check your connection" : "Periksa kembali jaringan internet Anda ").show();
    }

    @Override
    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void showError() {
        // Shown as a snackbar anchored on the parent layout rather than as a toast.
        AppSessionHelper.getInstance().makeSnackbar(parentLayout, PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1 ? "There is an error" : "Terjadi Kesalahan").show();
    }

    @Override
    public void onBackPressed() {
        // Hands the launching intent back as the result with FLAG_ACTIVITY_CLEAR_TOP added, then
        // finishes without calling super.
        Intent intent = getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void setupViews(){
        viewPager = findViewById(R.id.rapor_pager);
        tabLayout = findViewById(R.id.rapor_tabLayout);
        progressBar = findViewById(R.id.rapor_progres);
        parentLayout = findViewById(R.id.parent_rapor);

        // Assumes the activity has a support action bar; the title is wrapped in a white font tag
        // and parsed as HTML to colour it.
        getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#FFFFFF\">" + (PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1 ? "Students Report" : "Rapor") + "</font>"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);
        noDataLayout = findViewById(R.id.rapor_no_data);
        // The empty-state views sit inside the no-data layout, so they are looked up on it rather
        // than on the activity.
        noDataImage = noDataLayout.findViewById(R.id.no_data_img);
        noDataText = noDataLayout.findViewById(R.id.no_data_text);
        noDataDescription = noDataLayout.findViewById(R.id.no_data_keterangan);
        noDataText.setText(PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1? R.string.rapor_kosong_eng : R.string.rapor_kosong);
        // Only the image and title show in the empty state.
        noDataDescription.setVisibility(View.GONE);
        Picasso.get().load(R.drawable.ic_no_rapor).into(noDataImage);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.normal, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with attachView in initViews and runs after super.onDestroy.
        detachView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed to onBackPressed; other keys, such as volume, go on to the
        // default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                break;
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action-bar up arrow takes the same path as back, so it also returns RESULT_OK.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
