/*
 * Builds the payment screen. The toolbar title and the tab names are chosen from the saved
 * language and the SPP config, and then a two-page pager is bound to the tab strip. Each page
 * change broadcasts an event over EventBus. Back and the toolbar up arrow both hand the launching
 * intent back as the result. Every resume checks that a student is still active and opens login
 * otherwise.
 */
package com.melririo.android.view.activity.Pembayaran;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melririo.android.R;
import com.melririo.android.biayalain.BiayaLainFragment;
import com.melririo.android.data.TextValue;
import com.melririo.android.model.local.LocalConfigSpp;
import com.melririo.android.service.NotificationKeys;
import com.melririo.android.service.PrefsHelper;
import com.melririo.android.spp.fragment.SppFragment;
import com.melririo.android.view.Base.BaseActivity;
import com.melririo.android.view.widget.AppSessionHelper;
import com.google.android.material.tabs.TabLayout;

import org.greenrobot.eventbus.EventBus;

/**
 * Payment screen with two tabs: position 0 is SppFragment and position 1 is BiayaLainFragment.
 * The int extra "tab" picks the first tab shown (0 when absent). Home opens it for result 811,
 * so back always returns RESULT_OK.
 */
public class PembayaranActivity extends BaseActivity {

    /**
     * Both views are bound in initViews; the pager gets its adapter before the tab strip is linked
     * to it.
     */
    ViewPager viewPager;
    TabLayout tabLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pembayaran;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        viewPager = findViewById(R.id.pembayaran_pager);
        tabLayout = findViewById(R.id.pembayaran_tabLayout);

        // Language 1 means English; any other value gives Indonesian.
        boolean english = PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1;
        // Html.fromHtml turns the font tag into a colour span, so the plain title text shows in
        // white on the action bar.
        getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#FFFFFF\">" + (english ? "Payment" : "Pembayaran") + "</font>"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);

        // The SPP tab takes the configured name unless that name already contains "SPP".
        final String sppTitle = (LocalConfigSpp.getConfigSPP() != null && !LocalConfigSpp.getConfigSPP().getNama().contains("SPP")) ? LocalConfigSpp.getConfigSPP().getNama() : "SPP";
        final String biayaLainTitle = english ? "Other Payment" : "Biaya Lain";

        // Every position other than 1 maps to the SPP page and title, so the adapter has no
        // failing index among its two pages.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 1 ? biayaLainTitle : sppTitle;
            }

            @Override
            public Fragment getItem(int position) {
                return position == 1 ? new BiayaLainFragment() : new SppFragment();
            }
        });
        // setupWithViewPager reads the count and the page titles from the adapter, so the adapter
        // has to be set first.
        tabLayout.setupWithViewPager(viewPager);
        // ViewPager clamps an out-of-range tab extra to the nearest page, so 5 shows page 1 and -1
        // shows page 0.
        viewPager.setCurrentItem(getIntent().getIntExtra("tab", 0));

        // Leaving a tab turns off the SPP multi-month selection (SppFragment.onMatikanMulti).
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The event is posted on every page change, in either direction, and whichever
                // fragment listens decides what to do with it.
                EventBus.getDefault().post(new TextValue("mati"));
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent intent = getIntent();
        // The launching intent itself is returned with RESULT_OK, so the caller's result handler
        // runs however the screen is left.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow goes through onBackPressed, so both ways out give the same result.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Runs after fragments resume; with no active student the login screen replaces the task.
        AppSessionHelper.getInstance().checkSiswaAndLogin(this);
    }
}
