/*
 * Shows the school profile sections as a list. initViews injects the presenter, attaches itself,
 * binds the views and sets the language-dependent texts before it asks the presenter to load, so
 * every callback finds its views in place. The presenter answers through ProfileSekolahView with
 * progress, the list, error notices and the rejected-login dialog. The dialog's result goes back
 * to the presenter to switch or restore the student session. The presenter is detached in
 * onDestroy.
 */
package com.melririo.android.view.activity.ProfileSekolah;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melririo.android.EduPongoApplication;
import com.melririo.android.R;
import com.melririo.android.adapter.ProfilSekolahAdapter;
import com.melririo.android.di.ActivityModule;
import com.melririo.android.injection.component.ActivityComponentImpl;
import com.melririo.android.model.local.LocalBio;
import com.melririo.android.model.local.LocalProfileSekolah;
import com.melririo.android.service.NotificationKeys;
import com.melririo.android.service.PrefsHelper;
import com.melririo.android.view.Base.BaseActivity;
import com.melririo.android.view.activity.DetailProfileSekolah.DetailProfileSekolahActivity2;
import com.melririo.android.view.widget.AppSessionHelper;
import com.melririo.android.view.widget.OnItemClickListener;
import com.melririo.android.view.widget.WarningDialog;

import java.util.List;

import javax.inject.Inject;

/**
 * School profile: one row per profile section. A row opens DetailProfileSekolahActivity2 with the
 * section's id and title. Home opens this for result 811, so Back returns RESULT_OK.
 */
public class ProfileSekolahActivity2 extends BaseActivity implements ProfileSekolahView, OnItemClickListener {

    /**
     * Filled by injectDependencies or by ProfileSekolahActivityInjector writing the field
     * directly; it is null until initViews runs.
     */
    @Inject
    ProfileSekolahPresenter presenter;

    CoordinatorLayout rootLayout;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    FrameLayout notFoundLayout;
    TextView notFoundText;

    /**
     * Holds the same list the adapter was built from, so a click position indexes the right row;
     * it stays null while nothing has been shown.
     */
    List<LocalProfileSekolah> profilList;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_profile_sekolah;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The presenter must exist before attachView, and attachView creates the request container
        // that loadProfileMenu adds to.
        injectDependencies();
        presenter.attachView(this);
        bindViews();
        setupToolbar();
        // Cached rows can come back synchronously inside this call, which is why the views are
        // bound and texts set before it.
        presenter.loadProfileMenu();
        AppSessionHelper.getInstance().logAnalyticsEvent("profile_sekolah_menu");
    }

    /**
     * Builds a new component on every call and injects this activity, so a second call would
     * replace the presenter.
     */
    public void injectDependencies() {
        ActivityComponentImpl.builder()
                .setAppComponent(EduPongoApplication.getComponent())
                .setModule(new ActivityModule(this))
                .build()
                .injectProfileSekolahActivity(this);
    }

    private void bindViews() {
        rootLayout = findViewById(R.id.profile_sekolah_activity);
        recyclerView = findViewById(R.id.profile_sekolah_recyclerview);
        progressBar = findViewById(R.id.progressbar);
        notFoundLayout = findViewById(R.id.not_found);
        notFoundText = findViewById(R.id.not_found_text);
        // Both start hidden; the presenter shows the progress bar only when it has to fetch from
        // the network.
        notFoundLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Language 1 is English; any other value, including the default 0, is Indonesian.
     */
    private void setupToolbar() {
        boolean english = PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1;
        getSupportActionBar().setTitle(english ? R.string.profile_sekolah_eng : R.string.profile_sekolah);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        notFoundText.setText(english ? R.string.data_tidak_ditemukan_eng : R.string.data_tidak_ditemukan);
    }

    @Override
    public void onItemClick(int position, View view) {
        // The adapter gets profilList itself, so click positions always lie within this list.
        LocalProfileSekolah profil = profilList.get(position);
        Intent intent = new Intent(this, DetailProfileSekolahActivity2.class);
        // The section's jenis travels as "id_profile" and its judul as "judul_profile"; the detail
        // screen reads these keys.
        intent.putExtra("id_profile", profil.jenis);
        intent.putExtra("judul_profile", profil.judul);
        startActivity(intent);
    }

    @Override
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showProfileMenu(List<LocalProfileSekolah> profilList) {
        // A null list and an empty list are treated the same.
        boolean empty = profilList == null || profilList.size() == 0;
        notFoundLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
        if (empty) {
            // An empty result leaves the previous adapter and profilList in place; only the
            // not-found layout is shown over them.
            return;
        }
        // Stored before the adapter is attached so a click can never see an older list.
        this.profilList = profilList;
        ProfilSekolahAdapter adapter = new ProfilSekolahAdapter(profilList, this);
        adapter.setItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void showConnectionError() {
        // The language preference is read at the moment of the call, so a change takes effect on
        // the next notice.
        AppSessionHelper.getInstance().makeToast(this, PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1 ?
                "Please check your connection" : "Periksa kembali jaringan internet Anda ").show();
    }

    @Override
    public void showError() {
        // Anchored to the coordinator root, which the Snackbar uses as its parent.
        AppSessionHelper.getInstance().makeSnackbar(rootLayout, PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1 ?
                "There is an error" : "Terjadi Kesalahan").show();
    }

    @Override
    public void showLogoutDialog(String namaSiswa) {
        try {
            // Not cancelable; any result goes back to the active student's session.
            WarningDialog warningDialog = new WarningDialog(this, "logout", namaSiswa);
            warningDialog.setCancelable(false);
            warningDialog.show();
            // The listener is set after show; any result string, whatever its value, leads to the
            // session switch.
            warningDialog.setListener(new WarningDialog.WarningResultListener() {
                @Override
                public void onResult(String result) {
                    presenter.switchToActiveStudent(ProfileSekolahActivity2.this);
                }
            });
        } catch (Exception e) {
            // A failure while the dialog is built or shown is only logged, and only when a bio row
            // gives a NIS and the exception has a message; otherwise it is dropped.
            List<LocalBio> localBios = LocalBio.getAllbio();
            if (localBios != null && localBios.size() > 0 && e.getMessage() != null) {
                AppSessionHelper.getInstance().logError(e.getMessage(), localBios.get(0).getNis(), "ProfilSekolahDialog");
            }
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Same result contract as the payment screen: the launching intent comes back with
        // RESULT_OK.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Login guard: with no active student the login screen replaces the task.
        AppSessionHelper.getInstance().checkSiswaAndLogin(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the view and disposes pending requests so their callbacks no longer reach this
        // activity.
        presenter.detachView();
    }
}
