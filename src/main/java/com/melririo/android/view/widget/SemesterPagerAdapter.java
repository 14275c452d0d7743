/*
 * Supplies a two-page pager with one DataRaporFragment per semester, each given a "semester"
 * argument of "1" for page 0 and "2" for page 1. Page titles are rebuilt from the language
 * preference on every getPageTitle call, so they are English when the stored value is 1 and
 * Indonesian otherwise.
 */
package com.melririo.android.view.widget;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.melririo.android.service.NotificationKeys;
import com.melririo.android.service.PrefsHelper;
import com.melririo.android.home.injection.DataRaporFragment;

public class SemesterPagerAdapter extends FragmentPagerAdapter {

    private String[] semesterTitles = {"Ganjil", "Genap"};

    public SemesterPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Stays 2, because getPageTitle always replaces the array with another two-entry one.
     */
    @Override
    public int getCount() { return semesterTitles.length; }

    @Override
    public CharSequence getPageTitle(int position) {
        semesterTitles = new String[]{PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY,0) == 1 ? "Odd Semester" : "Ganjil", PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY,0) == 1 ? "Even Semester" : "Genap"};
        return semesterTitles[position];
    }

    @Override
    public Fragment getItem(int position) {
    Fragment f;
    Bundle b = new Bundle();

    // The default branch covers position 0 and any other position, so every position except 1 gets
    // semester "1".
    switch (position){
        case 1:
            b.putString("semester", "2");
            f = new DataRaporFragment();
            f.setArguments(b);
            return  f;

        default:
            b.putString("semester", "1");
            f = new DataRaporFragment();
            f.setArguments(b);
            return f;

    }

    }
}
