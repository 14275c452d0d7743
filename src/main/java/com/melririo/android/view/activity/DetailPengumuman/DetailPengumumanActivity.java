/*
 * Shows a single announcement and handles what happens around it. On startup, initViews injects
 * the presenter, attaches this activity as its view, binds the widgets and reads the id from the
 * launching intent, which starts the presenter's load. The presenter answers through the
 * DetailPengumumanView callbacks: progress, the filled detail, error messages, logout or update
 * dialogs, and finishWithResult. The body is rendered as HTML in a WebView whose client drives the
 * same progress bar and sends link taps and downloads to external apps. Every resume also rechecks
 * the login session and asks the presenter whether a newer app version exists.
 */
package com.melririo.android.view.activity.DetailPengumuman;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.melririo.android.EduPongoApplication;
import com.melririo.android.R;
import com.melririo.android.injection.component.ActivityComponentImpl;
import com.melririo.android.di.ActivityModule;
import com.melririo.android.model.local.LocalBio;
import com.melririo.android.model.local.LocalUpdate;
import com.melririo.android.service.NotificationKeys;
import com.melririo.android.service.PrefsHelper;
import com.melririo.android.view.Base.BaseActivity;
import com.melririo.android.view.widget.AppSessionHelper;
import com.melririo.android.view.widget.UpdateDialog;
import com.melririo.android.view.widget.WarningDialog;

import java.util.List;

import javax.inject.Inject;

/**
 * Shows one announcement (title, time and an HTML body in a WebView), loaded by the id in the
 * "id_terkait" extra. It closes with RESULT_OK, or with 111 after deleting it on a failed load.
 */
@SuppressWarnings("ALL")
public class DetailPengumumanActivity extends BaseActivity implements DetailPengumumanView {
    /**
     * Stays null until injectDependencies runs, so initViews must inject before anything touches
     * the presenter.
     */
    @Inject
    DetailPengumumanPresenter presenter;

    TextView judul;
    TextView waktu;
    WebView isi;
    ProgressBar progress;
    ConstraintLayout pengumumanDetail;

    /**
     * Holds the id from the "id_terkait" extra. It is null when the extra is absent, and in that
     * case no load is started.
     */
    String id_terkait;

    /**
     * Refreshed from the package manager in every onPostResume and passed to the presenter's
     * version check.
     */
    String versionName;
    int versionCode;

    private boolean isStoragePermissionGranted() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pengumuman_detil;
    }

    /**
     * The load is started only for a non-null id, so without the extra the screen keeps its empty
     * layout and no progress is shown.
     */
    private void fillFromIntent() {
        setUpToolbar();

        Intent intent = getIntent();
        id_terkait = intent.getStringExtra("id_terkait");
        if (id_terkait!=null) {
            presenter.loadDetail(id_terkait);
        }
    }

    /**
     * When Android asks for a rationale, only a toast is shown and no request is made. Otherwise
     * the permission is requested with code 997.
     */
    private void requestDownloadPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            Toast.makeText(this, "Write External Storage permission allows us to do store images. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 997);
        }

    }

    private void setUpToolbar() {
        // Language 1 selects English; any other stored value, including the default 0, selects
        // Indonesian. The same rule is used for the error messages below.
        int language = PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY,0);
        // The title is wrapped in a font tag so Html.fromHtml renders it in white.
        getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#FFFFFF\">" + (language==1? "Announcement Details":"Detail Pengumuman")+"</font>"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void setupView() {
        judul = findViewById(R.id.pengumuman_detil_judul);
        waktu = findViewById(R.id.pengumuman_detil_tgl);
        progress = findViewById(R.id.pengumuman_detil_progres);
        pengumumanDetail = findViewById(R.id.detail_pengumuan_activity);
        isi = findViewById(R.id.pengumuman_webview_isi);
    }

    /**
     * The order matters: the presenter must be injected before attachView, and setupView must bind
     * the progress bar before fillFromIntent, because loadDetail calls showProgress right away.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        injectDependencies();
        attachPresenter();
        setupView();
        fillFromIntent();
    }

    public void injectDependencies() {
        ActivityComponentImpl.builder().setAppComponent(EduPongoApplication.getComponent())
                .setModule(new ActivityModule(this))
                .build()
                .injectDetailPengumumanActivity(this);
    }

    public void attachPresenter() {
        presenter.attachView(this);
    }

    public void detachPresenter() {
        presenter.detachView();
    }

    /**
     * Detaching clears the presenter's subscriptions, so pending network callbacks no longer reach
     * this finished activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        detachPresenter();
    }

    /**
     * Back is consumed and goes through onBackPressed; other keys, such as volume, reach the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        // For example, KEYCODE_BACK returns true without the default handling, while
        // KEYCODE_VOLUME_UP returns whatever super.onKeyDown decides.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }

    }

    /**
     * Sends the launching intent back as the result with RESULT_OK, so the caller gets its
     * original extras but no "id" extra.
     */
    @Override
    public void onBackPressed() {

        Intent returnIntent = getIntent();
        returnIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Runs after every resume, so the session check and the version check repeat each time the
     * screen returns, and each version check adds a new subscription in the presenter.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        AppSessionHelper.getInstance().checkSiswaAndLogin(this);
        //check latest version
        PackageInfo pInfo = null;
        try {
            // The installed versionCode is what the presenter compares against the server's latest
            // code.
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pInfo.versionName;
            versionCode = pInfo.versionCode;
            presenter.checkLatestVersion(versionName,versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void finishWithResult() {

        // The "id" extra carries the announcement id back; the presenter calls this after deleting
        // that announcement locally on a failed load, and result 111 makes the list reload.
        Intent returnIntent = getIntent();
        returnIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        returnIntent.putExtra("id",id_terkait);
        setResult(111,returnIntent);
        finish();
    }

    @Override
    public void showDetail(String judul, String waktu, String isi) {
        this.judul.setText(judul);
        this.waktu.setText(waktu);
        // The body is placed in a full HTML page with a device-width viewport, images capped at
        // 100% width and word wrapping, so wide content fits the screen.
        String summary = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"/><style>img {    max-width: 100%;    height: auto;}</style></head><body><div style=\"text-align:left;max-width: 100%;word-wrap: break-word;\">" + isi + "</div></body></html>";
        // Relative references in the body resolve against the app's assets folder; the history URL
        // is left null.
        this.isi.loadDataWithBaseURL("file:///android_asset/", summary, "text/html", "utf-8", null);
        // Turns on JavaScript, automatic image loading, built-in zoom and the wide viewport for
        // the content.
        WebSettings settings = this.isi.getSettings();
        settings.setJavaScriptEnabled(true);
        this.isi.getSettings().setLoadsImagesAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        this.isi.getSettings().setBuiltInZoomControls(true);
        this.isi.setVerticalScrollBarEnabled(true);
        this.isi.getSettings().setUseWideViewPort(true);
        // The client toggles the progress bar on page start and finish, and sends tapped links to
        // other apps.
        this.isi.setWebViewClient(new DetailPengumumanWebViewClient());
        // From Android M the write permission is a runtime grant. The download listener is set
        // only if the permission is already held when showDetail runs; if it is requested here,
        // this call sets no listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isStoragePermissionGranted()) {
                setupDownloader();
            } else {
                requestDownloadPermission();
            }
        }else{
            setupDownloader();
        }
    }

    /**
     * Download links are not saved by the app. Each one is handed to an ACTION_VIEW intent, so
     * another app handles the file, and then a toast is shown.
     */
    private void setupDownloader() {
        this.isi.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);

                Toast.makeText(getApplicationContext(), "Downloading File", //To notify the Client that the file is being downloaded
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The snackbar is anchored to the root layout, and the screen stays open.
     */
    @Override
    public void showError() {
        int language = PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY,0);
        AppSessionHelper.getInstance().makeSnackbar(pengumumanDetail, language==1? "There is an error":"Terjadi Kesalahan").show();
    }

    @Override
    public void showConnectionError() {
        int language = PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY,0);
        AppSessionHelper.getInstance().makeToast(this, language==1? "Please check your connection":"Periksa kembali jaringan internet Anda ").show();
    }

    /**
     * The dialog cannot be cancelled, and any result it reports leads to the presenter's logout.
     * If building or showing it throws, the message is logged with the first stored bio's nis, but
     * only when a bio exists and the message is not null.
     */
    @Override
    public void showLogoutDialog(String nama) {
        try {
        WarningDialog dialog = new WarningDialog(this, "logout", nama);
        dialog.setCancelable(false);
        dialog.show();
        dialog.setListener(new WarningDialog.WarningResultListener() {
            @Override
            public void onResult(String result) {
                presenter.logout(DetailPengumumanActivity.this);
            }
        });
        } catch (Exception ex) {
            List<LocalBio> cariBio = LocalBio.getAllbio();
            if (cariBio!=null&&cariBio.size()>0){
                if (ex.getMessage()!=null) {
                    AppSessionHelper.getInstance().logError(ex.getMessage(), cariBio.get(0).getNis(), "DetailPegumumanDialog");
                }
            }
        }
    }

    @Override
    public void showProgress() {
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progress.setVisibility(View.GONE);
    }

    /**
     * The dialog cannot be cancelled. Only an "ok" or "update" result opens the app's store page
     * and deletes the stored latest-update record; other results just close it. Failures are
     * logged under "SplashDialog" with the first bio's nis.
     */
    @Override
    public void showUpdateDialog(boolean urgent) {
        try {
            UpdateDialog dialog = new UpdateDialog(this,urgent);
            dialog.setCancelable(false);
            dialog.show();
            dialog.setListener(new UpdateDialog.UpdateResultListener() {
                @Override
                public void onResult(String result) {
                    if (result.equals("ok")||result.equals("update")) {
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.melririo.android&hl=in"));
                        startActivity(marketIntent);
                        LocalUpdate.deleteLatesUpdate();
                    }
                }
            });
        } catch (Exception ex) {
            List<LocalBio> cariBio = LocalBio.getAllbio();
            if (cariBio!=null)
                AppSessionHelper.getInstance().logError(ex.getMessage(),cariBio.get(0).getNis(),"SplashDialog");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 997) {
            if (grantResults.length > 0) {
                int write = grantResults[0];
            }
        }
    }

    /**
     * Non-static, so its callbacks can reach the activity's progress methods and startActivity.
     */
    public class DetailPengumumanWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            hideProgress();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            showProgress();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        /**
         * Returning true stops the WebView from loading the URL itself, so every link navigation
         * leaves the app through an ACTION_VIEW intent.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
            return true;
        }

    }
}
