/*
 * Lists the calls a presenter makes on the home screen: switching between loading and content,
 * filling the student, school, attendance and finance sections, showing error and connection
 * messages and warning dialogs, opening feature screens and asking for a student change. In
 * HomeFragment these only render or navigate, and the caller decides what to show.
 */
package com.melririo.android.home.presenter;

import com.melririo.android.model.local.LocalFitur;

import java.util.List;

public interface HomeView {

    void openBiodata();

    void openMedia();

    void showAddStudentDialog();

    void showMenu(List<LocalFitur> featureList);

    void clearMenu();

    void showLoading();

    void hideRefresh();


    void setStudentInfo(String name, String kelas, String imageUrl, String nis);

    /**
     * addressVisibility is handed to View.setVisibility, so pass View.VISIBLE, INVISIBLE or GONE.
     */
    void setSchoolInfo(String imageUrl, String name, String address, int addressVisibility);

    /**
     * statusText and statusImage are resource ids and timeVisibility is a View visibility
     * constant, as HomeFragment uses them; setFinanceInfo uses its int parameters the same way.
     */
    void setAbsensiInfo(String day, String date, int statusText, int statusImage, int timeVisibility, String time, String buttonText);

    void setFinanceInfo(String date, String amount, int statusImage, int noteVisibility, int dateVisibility, int statusText, String month, String feeName, String buttonText);

    void updateBadgeCounts(int unpaidCount, int visibility);

    void updateProgressCounts(int unreadCount, int visibility);


    void showErrorMessage();

    void showOfflineMessage();

    void showNoConnectionMessage();


    void showContent();

    void showGoldDialog(String warningText);

    void showLogoutDialog(String warningText);

    void openRapor();

    void openAbsensi();

    void openSpp();

    void openSchoolProfile();

    void openHelp();

    void changeStudent(String nis, String baseUrl);
}
