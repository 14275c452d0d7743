package com.melririo.android.home.presenter;

import com.melririo.android.model.local.LocalFitur;

import java.util.List;

/**
 * Screen contract the home presenter calls into. HomeFragment leaves clearMenu, hideRefresh and
 * the badge and progress updates empty.
 */
public interface HomeView {

    void openBiodata();

    void openMedia();

    void showAddStudentDialog();

    void showMenu(List<LocalFitur> featureList);

    void clearMenu();

    void showLoading();

    void hideRefresh();


    void setStudentInfo(String firstLine, String secondLine, String imageUrl, String nis);

    /**
     * visibility is handed to View.setVisibility, so pass View.VISIBLE, INVISIBLE or GONE.
     */
    void setSchoolInfo(String imageUrl, String firstLine, String secondLine, int visibility);

    void setAbsensiInfo(String first, String secondLine, int firstDrawable, int secondDrawable, int fourthVisibility, String fourthLine, String textButton);

    void setFinanceInfo(String firstLine, String secondLine, int firstDrawable, int secondVisibility, int thirdVisibility, int fourthDrawable, String fifthLine, String sixthLine, String textButton);

    void updateBadgeCounts(int unreadNotifCount, int pickupRequestCount);

    void updateProgressCounts(int progress, int max_progress);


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

    void changeStudent(String nis, String siswaAktif);
}
