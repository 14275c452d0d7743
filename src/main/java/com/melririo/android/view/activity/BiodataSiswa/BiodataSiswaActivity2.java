/*
 * Shows one student's profile on a screen with a collapsing toolbar. initViews injects the
 * presenter, attaches this activity as its view, binds the widgets and then asks the presenter for
 * the bio. The presenter calls back through the BiodataSiswaView methods to toggle the progress
 * bar, fill the header and the five-row list, report errors, or open a logout dialog. Labels and
 * messages switch to English when the stored language setting is 1. Back, whether the key or the
 * toolbar home button, returns RESULT_OK with the launching intent and finishes, and onDestroy
 * detaches the presenter.
 */
package com.melririo.android.view.activity.BiodataSiswa;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melririo.android.EduPongoApplication;
import com.melririo.android.R;
import com.melririo.android.injection.component.ActivityComponentImpl;
import com.melririo.android.di.ActivityModule;
import com.melririo.android.model.ModelBiodataSiswa;
import com.melririo.android.model.local.LocalBio;
import com.melririo.android.service.NotificationKeys;
import com.melririo.android.service.PrefsHelper;
import com.melririo.android.adapter.BiodataAdapter;
import com.melririo.android.view.Base.BaseActivity;
import com.melririo.android.view.widget.AppSessionHelper;
import com.melririo.android.view.widget.ParentingTextView;
import com.melririo.android.view.widget.WarningDialog;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class BiodataSiswaActivity2 extends BaseActivity implements BiodataSiswaView {
    CollapsingToolbarLayout collapsingToolbar;
    TextView titleView;
    ImageView backgroundImage, photoImage;
    LinearLayout titleLayout;
    ParentingTextView nameView, classView;
    /**
     * Package-private so the members injector in this package can assign it; it is null until
     * injectDependencies runs.
     */
    @Inject
    BiodataSiswaPresenter presenter;
    RecyclerView recyclerView;
    CoordinatorLayout rootLayout;
    ProgressBar progressBar;
    FrameLayout notFoundLayout;
    AppBarLayout appBar;
    Toolbar toolbar;
    /**
     * Replaced by a new adapter on each showBiodata call.
     */
    BiodataAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_biodata_siswa;
    }

    /**
     * The order matters: the presenter must be injected before it can be attached, and the views
     * must be bound before loadData, because the presenter may call showBiodata synchronously when
     * a bio is already stored.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        injectDependencies();
        attachPresenter();
        bindViews();
        loadData();
    }

    private void bindViews() {
        toolbar = findViewById(R.id.biodata_toolbar);
        titleView = findViewById(R.id.biodata_textview_title);
        rootLayout = findViewById(R.id.biodata_activity);
        titleLayout = findViewById(R.id.biodata_linearlayout_title);
        appBar = findViewById(R.id.biodata_appbar);
        collapsingToolbar = findViewById(R.id.biodata_collapsing);
        backgroundImage = findViewById(R.id.biodata_imageview_background);
        photoImage = findViewById(R.id.biodata_imageview_foto);
        nameView = findViewById(R.id.biodata_textview_nama);
        classView = findViewById(R.id.biodata_textview_kelas);
        recyclerView = findViewById(R.id.biodata_recyclerview);
        progressBar = findViewById(R.id.progressbar);
        notFoundLayout = findViewById(R.id.not_found);
        // The not-found panel starts hidden, and nothing in this class makes it visible.
        notFoundLayout.setVisibility(View.GONE);
    }

    /**
     * The toolbar is set up before the request so the collapsing toolbar is ready for the title
     * that showBiodata sets. The progress bar is hidden here and only shown again if the presenter
     * has to go to the network. The analytics event is logged once the request has started,
     * whatever its outcome.
     */
    void loadData() {
        setupToolbar();
        notFoundLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        presenter.loadBiodata();
        AppSessionHelper.getInstance().logAnalyticsEvent("biodata_view");
    }

    /**
     * Builds an activity component from the application component, with an ActivityModule wrapping
     * this activity, and injects the presenter field.
     */
    public void injectDependencies() {
        ActivityComponentImpl.builder().setAppComponent(EduPongoApplication.getComponent())
                .setModule(new ActivityModule(this)).build()
                .injectBiodataSiswaActivity(this);
    }

    /**
     * Gives the presenter this view and a fresh disposable container, so it must run before any
     * presenter call.
     */
    public void attachPresenter() {
        presenter.attachView(this);
    }

    public void detachPresenter() {
        presenter.detachView();
    }
    /**
     * Adds CLEAR_TOP to the intent that started this activity and returns that same intent as the
     * result, so the caller gets back its original extras with RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        Intent intent = getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        setResult(RESULT_OK, intent);
        finish();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow, enabled in setupToolbar, arrives here as the home item.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.normal, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Detaching clears the presenter's subscriptions, so a pending API response is not delivered
     * to a destroyed view.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        detachPresenter();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and routes through onBackPressed; other keys, such as volume, go
        // on to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            onBackPressed();
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * Runs the session check on every resume, including the first one after creation.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        AppSessionHelper.getInstance().checkSiswaAndLogin(this);
    }

    @Override
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * The header image and the round photo load the same URL, each resized to 300x300 and
     * center-cropped but with a different placeholder. When the photo is null, both images keep
     * whatever the layout gives them.
     */
    @Override
    public void showBiodata(LocalBio data) {
        collapsingToolbar.setTitle(data.getNama());

            if(data.getFoto()!=null) {
                if (!data.getFoto().equals("") || !data.getFoto().isEmpty())
                    Picasso.get()
                            .load(data.getFoto())
                            .placeholder(R.drawable.ic_menu_biodata_siswa)
                            .resize(300, 300)
                            .centerCrop()
                            .into(backgroundImage);
                if (!data.getFoto().equals("") || !data.getFoto().isEmpty())
                    Picasso.get()
                            .load(data.getFoto())
                            .placeholder(R.drawable.img_pp)
                            .resize(300, 300)
                            .centerCrop()
                            .into(photoImage);
            }

            // Name and class show "-" unless the value is non-null and non-empty; for example, a
            // class of "" is shown as "-".
            nameView.setText("-");
            if (data.getNama() != null && !data.getNama().equals(""))
                nameView.setText(data.getNama());

            classView.setText("-");
            if (data.getKelas() != null && !data.getKelas().equals(""))
                classView.setText(data.getKelas());

        // Rows appear in a fixed order: NISN, NIS, parent, birth and address. Each value is passed
        // to the adapter as stored, including null.
        ArrayList<ModelBiodataSiswa.ModelFieldBiodataSiswa> fields = new ArrayList<>();

            // A language setting of 1 selects the English labels
            String nisnString = getString(PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1 ? R.string.nisn_eng : R.string.nisn_indo);
            String nisnValue = data.getNisn();
            fields.add(new ModelBiodataSiswa.ModelFieldBiodataSiswa(
                    R.drawable.ic_flag_white_24dp, nisnString, nisnValue));

            // The language preference is read again for each label rather than once.
            String nisString = getString(PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1 ? R.string.nis_eng : R.string.nis);
            String nisValue = data.getNis();
            fields.add(new ModelBiodataSiswa.ModelFieldBiodataSiswa(
                    R.drawable.ic_school_white_24dp, nisString, nisValue));

            String waliString = getString(PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1 ? R.string.orang_tua_eng : R.string.orang_tua);
            String waliValue = data.getNamaWali();
            fields.add(new ModelBiodataSiswa.ModelFieldBiodataSiswa(
                    R.drawable.ic_parent_white, waliString, waliValue));

            String lahirString = getString(PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1 ? R.string.ttl_eng : R.string.ttl);
            String lahirValue = data.getLahir();
            fields.add(new ModelBiodataSiswa.ModelFieldBiodataSiswa(
                    R.drawable.ic_birthday_white_24dp, lahirString, lahirValue));

            String alamatString = getString(PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1 ? R.string.alamat_eng : R.string.alamat);
            String alamatValue = data.getAlamat();
            fields.add(new ModelBiodataSiswa.ModelFieldBiodataSiswa(
                    R.drawable.ic_home_white_24dp, alamatString, alamatValue));

            // A new adapter and layout manager are built on each call, replacing any earlier list.
            adapter = new BiodataAdapter(this, fields);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);

    }

    @Override
    public void showLogoutDialog(String nama) {
        try {
            // Not cancelable, so the user can only leave through the dialog. Any result string
            // triggers the logout; the value is not checked.
            WarningDialog warning = new WarningDialog(this, "logout", nama);
            warning.setCancelable(false);
            warning.show();
            warning.setListener(new WarningDialog.WarningResultListener() {
                @Override
                public void onResult(String result) {
                    presenter.logout(BiodataSiswaActivity2.this);
                }
            });
        } catch (Exception e) {
            // The error is logged with the first stored bio's NIS only when a bio exists and the
            // exception has a message; otherwise it is dropped.
            List<LocalBio> data=LocalBio.getAllbio();
            if(data!=null&&data.size()>0&&e.getMessage()!=null)
            AppSessionHelper.getInstance().logError(e.getMessage(),data.get(0).getNis(),"bioDialog");
        }
    }

    @Override
    public void showConnectionError() {
        // Connection problems appear as a toast, while showError uses a snackbar anchored on the
        // root layout.
        AppSessionHelper.getInstance().makeToast(this,
                PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0)==1?"Please check your connection":"Periksa kembali jaringan internet Anda ").show();
    }

    @Override
    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showError() {
        AppSessionHelper.getInstance().makeSnackbar(rootLayout,
                PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0)==1?"There is an error":"Terjadi Kesalahan").show();
    }

    /**
     * The expanded title is transparent, so the name set by showBiodata shows only once the bar
     * collapses, over a colorPrimary scrim. This runs on every loadData call, and each call
     * registers another offset listener.
     */
    void setupToolbar() {
        collapsingToolbar.setExpandedTitleColor(getResources().getColor(android.R.color.transparent));
        collapsingToolbar.setContentScrimColor(getResources().getColor(R.color.colorPrimary));
        collapsingToolbar.setStatusBarScrimColor(getResources().getColor(R.color.colorPrimary));
        setSupportActionBar(toolbar);
        getSupportActionBar()
                .setDisplayHomeAsUpEnabled(true);
        titleView.setText(PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0)==1?
                getResources().getString(R.string.biodata_eng):getResources().getString(R.string.biodata));
        // Hides the toolbar title while the app bar is fully collapsed
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isCollapsed = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                // The total scroll range is read once, on the first offset event, and reused
                // afterwards.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }

                // The offset is 0 when the bar is fully expanded and minus the scroll range when
                // it is fully collapsed. With a range of 400, an offset of -400 gives 0 and hides
                // the title; -399 does not.
                if (scrollRange + verticalOffset == 0) {
                    titleView.setVisibility(View.GONE);
                    titleLayout.setVisibility(View.INVISIBLE);
                    isCollapsed = true;
                } else if (isCollapsed) {
                    titleLayout.setVisibility(View.VISIBLE);
                    titleView.setText(PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0)==1?
                    getResources().getString(R.string.biodata_eng):getResources().getString(R.string.biodata));
                    titleView.setVisibility(View.VISIBLE);
                    isCollapsed = false;
                }

            }
        });
    }
}
