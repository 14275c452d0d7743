/*
 * Screen that shows one school profile entry, named by the launching Intent, as HTML in a WebView
 * with an optional header image under a collapsing toolbar. It implements DetailProfileView, so
 * the injected DetailProfilePresenter switches its progress, not-found, toast, snackbar and
 * logout-dialog states. In initViews the presenter is injected and attached before views are bound
 * and the load starts, and onDestroy detaches it. Back, the hardware back key and the toolbar home
 * button all finish with RESULT_OK. Each resume runs the AppSessionHelper session check.
 */
package com.melririo.android.view.activity.DetailProfileSekolah;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.melririo.android.EduPongoApplication;
import com.melririo.android.R;
import com.melririo.android.injection.component.ActivityComponentImpl;
import com.melririo.android.di.ActivityModule;
import com.melririo.android.model.ModelProfilSekolah;
import com.melririo.android.model.local.LocalBio;
import com.melririo.android.service.NotificationKeys;
import com.melririo.android.service.PrefsHelper;
import com.melririo.android.view.Base.BaseActivity;
import com.melririo.android.view.widget.AppSessionHelper;
import com.melririo.android.view.widget.WarningDialog;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

import javax.inject.Inject;

public class DetailProfileSekolahActivity2 extends BaseActivity implements DetailProfileView {
    WebView webView;
    ImageView headerImage;

    ProgressBar progressBar;

    CoordinatorLayout rootLayout;

    CollapsingToolbarLayout collapsingToolbar;

    Toolbar toolbar;

    FrameLayout notFoundLayout;

    @Inject
    DetailProfilePresenter presenter;


    /**
     * Uses the "judul_profile" extra as the title and the "id_profile" extra as the request id; a
     * missing extra arrives as null.
     */
    private void loadProfile() {
        setupToolbar(getIntent().getStringExtra("judul_profile"));
        presenter.loadProfile(getIntent().getStringExtra("id_profile"));
    }

    /**
     * The expanded title is painted transparent, so it only appears once the toolbar collapses.
     * The toolbar becomes the action bar with its own title hidden and the up arrow on, which
     * onOptionsItemSelected handles as android.R.id.home.
     */
    private void setupToolbar(String title) {
        collapsingToolbar.setExpandedTitleColor(getResources().getColor(android.R.color.transparent));
        collapsingToolbar.setContentScrimColor(getResources().getColor(R.color.colorPrimary));
        collapsingToolbar.setStatusBarScrimColor(getResources().getColor(R.color.colorPrimary));
        collapsingToolbar.setTitle(title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_detail_profile;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // This order is required: loadProfile uses the presenter's view and disposables set by
        // attach, and the presenter at once calls showProgress on the progress bar that bindViews
        // finds.
        injectDependencies();
        attachPresenter();
        bindViews();
        loadProfile();
    }

    private void bindViews() {
        webView = findViewById(R.id.profil_sambutan_kepsek_isi);
        headerImage = findViewById(R.id.profil_sambutan_kepsek_gambar);
        progressBar = findViewById(R.id.progressbar);
        rootLayout = findViewById(R.id.detail_profile_sekolah_aktifiti);
        collapsingToolbar = findViewById(R.id.profil_sambutan_kepsek_collapsing_toolbar);
        toolbar = findViewById(R.id.profil_sambutan_kepsek_toolbar_pin);
        notFoundLayout = findViewById(R.id.not_found);
        // Stays hidden until the presenter reports an error or empty content.
        notFoundLayout.setVisibility(View.GONE);
        AppSessionHelper.getInstance().logAnalyticsEvent("profile_sekolah");
    }

    public void injectDependencies() {
        // Builds an activity component from the application component and this activity's module;
        // it fills presenter before attachPresenter reads it.
        ActivityComponentImpl.builder()
                .setAppComponent(EduPongoApplication.getComponent())
                .setModule(new ActivityModule(this))
                .build()
                .injectDetailProfileSekolahActivity(this);
    }

    public void attachPresenter() {
        presenter.attachView(this);
    }

    public void detachPresenter() {
        presenter.detachView();
    }

    @Override
    public void onBackPressed() {
        Intent intent = getIntent();
        // The launching Intent goes back as result data with FLAG_ACTIVITY_CLEAR_TOP added, and
        // always with RESULT_OK.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching clears the pending request, so late callbacks do not reach the destroyed
        // views.
        detachPresenter();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        // Back is consumed after onBackPressed; every other key goes to default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Re-checks the stored student and login on every resume, not only at creation.
        AppSessionHelper.getInstance().checkSiswaAndLogin(this);
    }


    @Override
    public void showProfile(ModelProfilSekolah.Data data) {
        // The presenter calls this only with non-empty isi. The HTML is wrapped in a device-width
        // viewport with images capped at the container width, so wide content wraps instead of
        // scrolling sideways.
        if (!data.isi.equals("")) {
            String isiProfile = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"/><style>img {" +
                    "    max-width: 100%;" +
                    "    height: auto;" +
                    "}" +
                    "</style>" +
                    "</head>" +
                    "<body>" +
                    "<div style=\"text-align:left;max-width: 100%;word-wrap: break-word;\">" + data.isi + "</div>" +
                    "</body>" +
                    "</html>";
            // With the asset folder as base URL, relative references in the HTML resolve against
            // bundled assets.
            webView.loadDataWithBaseURL("file:///android_asset/", isiProfile, "text/html", "utf-8", null);
        }

        // kalau ada gambar sambutan, tampil
        if (!data.gambar.equals("")) {
            Picasso imageLoader = Picasso.get();
            // NO_CACHE skips reading and NO_STORE skips writing Picasso's cache, so every load
            // downloads the image again; the logo shows until it arrives.
            imageLoader.load(data.gambar).networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                    .placeholder(R.drawable.ic_logo_login).into(headerImage);
        }
    }

    @Override
    public void setNotFoundVisibility(int visibility) {
        notFoundLayout.setVisibility(visibility);
    }


    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showNetworkError() {
        // A language preference of 1 selects English; any other value, including the default 0,
        // selects Indonesian.
        if (PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1) {
            AppSessionHelper.getInstance().makeToast(this, "Please check your connection").show();
        } else {
            AppSessionHelper.getInstance().makeToast(this, "Periksa kembali jaringan internet Anda ").show();
        }
    }

    /**
     * menampilkan dialog apabila akun ditekaktifkan sekolah
     */
    @Override
    public void showLogoutDialog(String namaSiswa) {
        try {
            WarningDialog warningDialog = new WarningDialog(this, "logout", namaSiswa);
            // Not cancelable, so the listener is the only way out, and it switches to the active
            // student whatever the result string is.
            warningDialog.setCancelable(false);
            warningDialog.show();
            warningDialog.setListener(new WarningDialog.WarningResultListener() {
                @Override
                public void onResult(String result) {
                    presenter.switchToActiveStudent(DetailProfileSekolahActivity2.this);
                }
            });
        } catch (Exception e) {
            // A failure creating or showing the dialog is only logged, under the first stored
            // bio's nis, when a bio and a message exist.
            List<LocalBio> localBios = LocalBio.getAllbio();
            if (localBios != null) {
                if (localBios.size() > 0) {
                    if (e.getMessage() != null) {
                        AppSessionHelper.getInstance().logError(e.getMessage(), localBios.get(0).getNis(), "DetailPrfilSdialog");
                    }
                }
            }
        }
    }

    @Override
    public void showLoadError() {
        // Same language rule as showNetworkError, shown as a snackbar on the root layout.
        if (PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1) {
            AppSessionHelper.getInstance().makeSnackbar(rootLayout, "There is an error").show();
        } else {
            AppSessionHelper.getInstance().makeSnackbar(rootLayout, "Terjadi Kesalahan").show();
        }
    }
}
