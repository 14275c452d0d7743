/*
 * Runs the splash screen. It wires up a SplashPresenter, binds the progress bar and root layout,
 * and asks the presenter to restore the session. On every onPostResume it reads the installed
 * version and passes it, with the launch intent, to presenter.startSplash. The presenter then
 * drives the screen through the SplashScreenView callbacks: progress, error messages, an update
 * dialog, a logout dialog, device-token registration, and navigation to login or home. The launch
 * intent saved in checkVersion is shared with the update dialog, whose "no" answer routes by that
 * same intent.
 */
package com.melririo.android.view.activity.SplashScreen;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.melririo.android.EduPongoApplication;
import com.melririo.android.R;
import com.melririo.android.injection.component.ActivityComponentImpl;
import com.melririo.android.di.ActivityModule;
import com.melririo.android.model.ModelResponLogin;
import com.melririo.android.model.local.LocalBio;
import com.melririo.android.model.local.LocalUpdate;
import com.melririo.android.service.NotificationKeys;
import com.melririo.android.service.PrefsHelper;
import com.melririo.android.view.Base.BaseActivity;
import com.melririo.android.view.activity.Home.HomeActivity;
import com.melririo.android.view.activity.Login.LoginActivity2;
import com.melririo.android.view.widget.AppSessionHelper;
import com.melririo.android.view.widget.UpdateDialog;
import com.melririo.android.view.widget.WarningDialog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.List;

import javax.inject.Inject;

public class SplashScreenActivity2 extends BaseActivity implements SplashScreenView {

    /**
     * Filled by SplashScreenInjector through direct field assignment, so it cannot be private; it
     * stays null until injectDependencies runs.
     */
    @Inject
    SplashPresenter presenter;

    ProgressBar progressBar;
    CoordinatorLayout rootLayout;
    FrameLayout notFoundView;

    /**
     * Set in checkVersion on each resume and read by the update dialog's "no" branch, so that
     * branch depends on checkVersion having run first.
     */
    Intent launchIntent;
    /**
     * Filled from the package manager in checkVersion; if the lookup fails, both keep their
     * earlier values, which are null and 0 on the first resume.
     */
    String versionName;
    int versionCode;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash_screen;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Order matters: the presenter field is null until injected, it must hold this view before
        // restoreSession, and views are bound first so callbacks such as showProgress find their fields
        // set.
        injectDependencies();
        attachView();
        bindViews();
        presenter.restoreSession();
    }

    public void injectDependencies() {
        // Builds an activity component from the application component plus an ActivityModule bound
        // to this activity, then fills the presenter field.
        ActivityComponentImpl.builder()
                .setAppComponent(EduPongoApplication.getComponent())
                .setModule(new ActivityModule(this))
                .build()
                .injectSplashScreenActivity(this);
    }

    public void attachView() {
        presenter.attachView(this);
    }

    @Override
    public void registerDeviceToken() {
        // The token arrives asynchronously, so onComplete runs some time after this method has
        // returned.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                String deviceId = task.getResult();
                ModelResponLogin.setDeviceId(SplashScreenActivity2.this, deviceId);
                // The token is kept in ModelResponLogin and in preferences; the next line reads it
                // back from preferences, with "" as the default, for the presenter.
                PrefsHelper.putString(NotificationKeys.DEVICE_ID_KEY, deviceId);
                presenter.updateDeviceId(PrefsHelper.getString(NotificationKeys.DEVICE_ID_KEY, ""));
            }
        });
    }

    public void detachView() {
        presenter.detachView();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with presenter.attachView in initViews.
        detachView();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Runs on every resume, including a return from the store or from another screen, so
        // startSplash can be called more than once in this activity's life.
        checkVersion();
    }

    private void checkVersion() {
        // Kept in a field because routeByIntent later reuses the same launch intent.
        launchIntent = getIntent();
        try {
            // Flag 0 asks only for the basic package info, which holds the version name and code.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pInfo.versionName;
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        try {
            presenter.startSplash(launchIntent, this, versionName, versionCode);
        } catch (Exception e) {
            List<LocalBio> bios = LocalBio.getAllbio();
            if (bios != null && bios.size() > 0
                    && bios.get(0).getNis() != null && e.getMessage() != null) {
                AppSessionHelper.getInstance().logError(e.getMessage(), bios.get(0).getNis(), "Splash awal");
            }
        }
    }

    @Override
    public void openLoginScreen() {
        Intent intent = new Intent(this, LoginActivity2.class);
        startActivity(intent);
    }

    @Override
    public void openHomeScreen() {
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
    }

    /**
     * Init views
     */
    private void bindViews() {
        progressBar = findViewById(R.id.spalsh_progressbar);
        rootLayout = findViewById(R.id.splash_activity);
        notFoundView = findViewById(R.id.not_found);
        // The not-found view starts hidden, and nothing else in this class changes its visibility.
        notFoundView.setVisibility(View.GONE);
    }

    /**
     * Show Error Snackbar
     */
    @Override
    public void showErrorSnackbar() {
        // A LANGUAGE_KEY value of 1 picks the English text; the default 0, or any other value,
        // picks the other text.
        AppSessionHelper.getInstance().makeSnackbar(rootLayout,
                PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1 ?
                        "There is an error" : "Terjadi Kesalahan").show();

    }

    @Override
    public void showNetworkError() {
        AppSessionHelper.getInstance().makeToast(this, PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1 ?
                "Please check your connection" : "Periksa kembali jaringan internet Anda ").show();
    }

    /**
     * Hide progress bar
     */
    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Show progress bar
     */
    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void showErrorMessage() {
        // Shows the same snackbar text as showErrorSnackbar.
        AppSessionHelper.getInstance().makeSnackbar(rootLayout,
                PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1 ?
                        "There is an error" : "Terjadi Kesalahan").show();
    }

    @Override
    public void showUpdateDialog(boolean updateData) {
        try {
            UpdateDialog dialog = new UpdateDialog(this, updateData);
            // Not cancelable, so the dialog closes only through one of its own answers.
            dialog.setCancelable(false);
            dialog.show();
            // The result "ok" or "update" opens the store listing and deletes the latest
            // LocalUpdate record. The result "no" hands routing back to the presenter with the
            // saved launch intent. Any other value does nothing.
            dialog.setListener(new UpdateDialog.UpdateResultListener() {
                @Override
                public void onResult(String result) {
                    if (result.equals("ok") || result.equals("update")) {
                        String url = "https://play.google.com/store/apps/details?id=" + "com.melririo.android" + "&hl=in";
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                        // The latest update record is deleted only after the store intent has been
                        // started.
                        LocalUpdate.deleteLatesUpdate();
                    } else if (result.equals("no")) {
                        presenter.routeByIntent(launchIntent, SplashScreenActivity2.this);
                    }
                }
            });
        } catch (Exception e) {
            List<LocalBio> bios = LocalBio.getAllbio();
            if (bios != null && bios.size() > 0
                    && bios.get(0).getNis() != null && e.getMessage() != null) {
                // Logs under the tag "SplashDialog" under the same conditions as in checkVersion.
                AppSessionHelper.getInstance().logError(e.getMessage(), bios.get(0).getNis(), "SplashDialog");
            }
        }
    }

    @Override
    public void openHomeWithExtras(String src, String nis, String
            userName, String idTerk, String idGroup) {
        // HomeActivity receives the five values under the keys set below.
        Intent detailIntent = new Intent(this, HomeActivity.class);
        detailIntent.putExtra("tag", src);
        detailIntent.putExtra("NIS", nis);
        detailIntent.putExtra("USERNAME", userName);
        detailIntent.putExtra("IDTERKAIT", idTerk);
        detailIntent.putExtra("IDGROUP", idGroup);
        startActivity(detailIntent);
    }

    @Override
    public void showLogoutDialog(String message) {
        try {
            WarningDialog dialog = new WarningDialog(this, "logout", message);
            dialog.setCancelable(false);
            dialog.show();
            dialog.setListener(new WarningDialog.WarningResultListener() {
                @Override
                public void onResult(String result) {
                    // Every result, whatever its value, leads to presenter.showActiveSiswa.
                    presenter.showActiveSiswa(SplashScreenActivity2.this);
                }
            });
        } catch (Exception e) {
            List<LocalBio> bios = LocalBio.getAllbio();
            if (bios != null && bios.size() > 0
                    && bios.get(0).getNis() != null && e.getMessage() != null) {
                AppSessionHelper.getInstance().logError(e.getMessage(), bios.get(0).getNis(), "SplashDialog");
            }
        }
    }


}
