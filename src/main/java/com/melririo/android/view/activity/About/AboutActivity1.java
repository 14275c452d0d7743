/*
 * Shows the about screen. After the base class sets the layout, initViews binds the two text views
 * and fills the version label from the package manager, also logging an about_view analytics
 * event. Back returns RESULT_OK with the launching intent, and each resume rechecks the student
 * session through AppSessionHelper.
 */
package com.melririo.android.view.activity.About;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;

import com.melririo.android.R;
import com.melririo.android.view.Base.BaseActivity;
import com.melririo.android.view.widget.AppSessionHelper;
import com.melririo.android.view.widget.ParentingTextView;

public class AboutActivity1 extends BaseActivity {

    ParentingTextView emailView;
    ParentingTextView versionView;
    String versionName;

    private void loadVersion() {
        try {
            // If the package lookup fails, the analytics event is skipped and versionName keeps
            // its previous value, null on first load, so the label reads "version null".
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0 ).versionName;
            AppSessionHelper.getInstance().logAnalyticsEvent("about_view");
        } catch (PackageManager.NameNotFoundException e) {

        }
        versionView.setText("version " + versionName);
    }

    private void bindViews() {
        emailView = findViewById(R.id.about_email);
        versionView = findViewById(R.id.about_versi);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Binding must come first, because loadVersion writes to versionView.
        bindViews();
        loadVersion();
    }

    @Override
    public void onBackPressed() {
        Intent intent = getIntent();
        // The launching intent itself is sent back as the result data.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here; other keys, such as volume, go on to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            onBackPressed();
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        AppSessionHelper.getInstance().checkSiswaAndLogin(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
