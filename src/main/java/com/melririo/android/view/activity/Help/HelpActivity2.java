/*
 * Screen that shows a fixed help web page in a WebView, with JavaScript and DOM storage on and
 * file and content access off. Views are bound before the WebView is configured. Back and the
 * hardware back key finish with RESULT_OK, and after each resume the AppSessionHelper session
 * check runs.
 */
package com.melririo.android.view.activity.Help;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.melririo.android.R;
import com.melririo.android.view.Base.BaseActivity;
import com.melririo.android.view.widget.AppSessionHelper;

public class HelpActivity2 extends BaseActivity {
    WebView webView;

    private void setupWebView() {
        webView.loadUrl("http://help.portal.example/");
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // File access, content-provider access and both kinds of access from file URLs are all
        // switched off for this page.
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Lollipop and later refuse mixed content and render with hardware layers; below KitKat
        // software layers are used, and KitKat uses hardware layers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {

            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        } else {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setDomStorageEnabled(true);
        // A wide viewport with overview mode lets the page's viewport tag apply and opens the page
        // zoomed out to fit the screen width.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
    }

    private void bindViews() {
        webView = findViewById(R.id.help_contain);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_help;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        bindViews();
        setupWebView();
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        // Back is consumed after onBackPressed; other keys get default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Runs after the activity has fully resumed, each time it returns to the foreground.
        AppSessionHelper.getInstance().checkSiswaAndLogin(this);
    }
}
