/*
 * Shows a list of learning media items loaded by the presenter, with pull-to-refresh, a shimmer
 * loading layout and an empty state. Tapping an item passes its position to presenter.openMedia.
 * requestStoragePermission keeps that position until the permission result arrives and then
 * retries openMedia with it. The presenter opens files through openFileWithIntent or
 * openFileWithProvider. MutableText events that arrive between onStart and onStop go to
 * presenter.showMessage. The back key and the Up button both end the screen with RESULT_OK.
 */
package com.melririo.android.view.activity.mediaPembelajaran;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melririo.android.EduPongoApplication;
import com.melririo.android.R;
import com.melririo.android.data.MutableText;
import com.melririo.android.injection.component.ActivityComponentImpl;
import com.melririo.android.di.ActivityModule;
import com.melririo.android.model.local.LocalMediaBelajar;
import com.melririo.android.service.NotificationKeys;
import com.melririo.android.service.PrefsHelper;
import com.melririo.android.adapter.MediaBelajarAdapter;
import com.melririo.android.view.Base.BaseActivity;
import com.melririo.android.view.widget.AppSessionHelper;
import com.melririo.android.view.widget.OnItemClickListener;
import com.melririo.android.view.widget.WarningDialog;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MediaPembelajaran extends BaseActivity implements MediaPembelajaranView, OnItemClickListener {

    @Inject
    MediaPembelajaranPresenter presenter;
    RecyclerView recyclerView;
    MediaBelajarAdapter mediaAdapter;
    LinearLayoutManager layoutManager;
    ProgressBar progressBar;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Text Tittle Katagori
     */
    TextView categoryText, emptyTitle, emptyDescription;
    /**
     * Layout if list empty
     */
    RelativeLayout emptyLayout;
    /**
     * Image if list empty
     */
    ImageView emptyImage;
    /**
     * Layout loading shimmer
     */
    ShimmerFrameLayout shimmerView;

    ConstraintLayout loadingLayout, parentLayout;

    /**
     * Position of the tapped item that is waiting on the storage permission.
     * requestStoragePermission sets it, and a granted result uses it and resets it to 0. On denial
     * it keeps its value until the next request overwrites it.
     */
    int pendingPermissionIndex = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_media_pembelajaran;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Order matters. The presenter is null until it is injected, and it must hold this view
        // before it loads anything. Views are bound before setupRefresh and loadMedia, so
        // swipeRefresh and the callbacks find their fields set.
        injectDependencies();
        attachView();
        bindViews();
        setupRefresh();
        presenter.loadMedia();
    }

    public void injectDependencies() {
        ActivityComponentImpl.builder()
                .setAppComponent(EduPongoApplication.getComponent())
                .setModule(new ActivityModule(this))
                .build()
                .injectMediaPembelajaran(this);
    }

    public void attachView() {
        presenter.attachView(this);
    }

    public void detachView() {
        presenter.detachView();
    }

    @Override
    public void onBackPressed() {
        Intent intent = this.getIntent();
        // The flag goes only on the intent handed back as the result; nothing is launched here.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The caller gets this screen's own launch intent back as the result.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        detachView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        // Back is consumed and routed through onBackPressed; other keys, such as volume, go on to
        // the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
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
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 14: {
                // Only the first result, for WRITE_EXTERNAL_STORAGE, is checked. On denial nothing
                // is opened; the next tap asks again.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Retries the same item the user tapped before the permission prompt appeared.
                    MediaPembelajaran.this.presenter.openMedia(pendingPermissionIndex);
                    pendingPermissionIndex = 0;
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so onMessageEvent receives events only while the
        // activity is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN delivers the event on the UI thread, whichever thread posted it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MutableText mutableText) {
        presenter.showMessage(mutableText);
    }

    /**
     * Init recyclerview
     *
     * @param pelajarList list dari sever
     */
    @Override
    public void showMediaList(List<LocalMediaBelajar> pelajarList) {
        emptyLayout.setVisibility(View.GONE);
        // Stops the pull-to-refresh spinner, since a swipe also ends by delivering a new list
        // here.
        swipeRefresh.setRefreshing(false);
        recyclerView.setVisibility(View.VISIBLE);
        // Each call builds a new adapter and layout manager, so the previous list is replaced
        // rather than merged.
        mediaAdapter = new MediaBelajarAdapter(pelajarList, this);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mediaAdapter);
        // The click listener is set on the new adapter each time, because the old adapter and its
        // listener are dropped.
        mediaAdapter.setItemClickListener(this);
    }

    @Override
    public void onItemClick(int position, View v) {
        // The position comes from the adapter and indexes the list last passed to showMediaList.
        presenter.openMedia(position);
    }

    /**
     * Init view
     */
    private void bindViews() {
        parentLayout = findViewById(R.id.parent_media);
        swipeRefresh = findViewById(R.id.media_swipe);
        recyclerView = findViewById(R.id.media_list);
        progressBar = findViewById(R.id.media_progres);
        categoryText = findViewById(R.id.media_katagori);
        // The title is wrapped in an HTML font tag to colour it white. A LANGUAGE_KEY value of 1
        // selects the English label.
        getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#FFFFFF\">"
                + (PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1 ?
                "Learning Media" : "Media Pembelajaran") + "</font>"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);
        categoryText.setText(PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1 ?
                "Category" : "Kategori");

        emptyLayout = findViewById(R.id.media_no_data);
        emptyImage = emptyLayout.findViewById(R.id.no_data_img);
        emptyTitle = emptyLayout.findViewById(R.id.no_data_text);
        emptyDescription = emptyLayout.findViewById(R.id.no_data_keterangan);
        // Picks between two string resources by the same language setting; the description line
        // below is hidden.
        emptyTitle.setText(PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1 ?
                R.string.media_kosong_eng : R.string.media_kosong);
        emptyDescription.setVisibility(View.GONE);
        Picasso.get().load(R.drawable.ic_no_media).into(emptyImage);

        loadingLayout = findViewById(R.id.media_loading);
        shimmerView = findViewById(R.id.shimmer_view_container);
    }

    /**
     * Init Refresh
     */
    private void setupRefresh() {
        // A swipe reloads from the presenter. The spinner is stopped later by showMediaList or
        // hideLoading.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.loadMedia();
            }
        });

    }

    @Override
    public void showEmptyState() {
        // Only swaps the list for the empty layout; the refresh spinner is stopped by hideLoading.
        emptyLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void showLogoutDialog(String name) {
        // Not cancelable, and every result, whatever its value, leads to navigateToSiswaSession.
        WarningDialog dialog = new WarningDialog(this, "logout", name);
        dialog.setCancelable(false);
        dialog.show();
        dialog.setListener(new WarningDialog.WarningResultListener() {
            @Override
            public void onResult(String result) {
                presenter.navigateToSiswaSession(MediaPembelajaran.this);
            }
        });
    }

    /**
     * Show loading shimmer
     */
    @Override
    public void showLoading() {
        // Pairs with hideLoading, which hides the layout and stops the shimmer in the reverse
        // order.
        shimmerView.startShimmer();
        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Hide swipe and progress bar
     */
    @Override
    public void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
        shimmerView.stopShimmer();
        // Also ends a pull-to-refresh, so one call clears both loading indicators.
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void openFileWithIntent(File file, String type) {
        try {
            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            // Uses a plain file URI. NEW_TASK and NO_HISTORY start the viewer in a new task and
            // keep it out of history. Any exception, such as there being no app to handle the
            // type, shows a toast instead.
            intent.setDataAndType(Uri.fromFile(file), type);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } catch (Exception exception) {
            showToast("No Application Available to View The File");
        }
    }

    @Override
    public void openFileWithProvider(File file, String type) {
        try {
            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            // FileProvider turns the file into a content URI under the given authority, which must
            // match a provider declared for the app. FLAG_GRANT_READ_URI_PERMISSION lets the
            // viewer read it.
            Uri uri = FileProvider.getUriForFile(this, "com.melririo.android.provider", file);
            intent.setDataAndType(uri, type);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } catch (Exception exception) {
            showToast("No Application Available to View The File");
        }
    }

    @Override
    public void requestStoragePermission(int position) {
        pendingPermissionIndex = position;
        // Request code 14 matches the case in onRequestPermissionsResult. Both storage permissions
        // are requested, but only the first result is checked there.
        requestPermissions(new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, 14);
    }

    @Override
    public void showNetworkError() {
        AppSessionHelper.getInstance().makeToast(this, PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1 ?
                "Please check your connection" : "Periksa kembali jaringan internet Anda ").show();
    }

    @Override
    public void showToast(String message) {
        // Posts to the UI thread, so presenter code running on a background thread can call this.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppSessionHelper.getInstance().makeToast(MediaPembelajaran.this, message).show();
            }
        });
    }

    @Override
    public void showErrorSnackbar() {
        // The snackbar is anchored on the parent layout. A LANGUAGE_KEY value of 1 selects the
        // English text.
        AppSessionHelper.getInstance().makeSnackbar(parentLayout,
                PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1 ?
                        "There is an error" : "Terjadi Kesalahan").show();
    }


}
