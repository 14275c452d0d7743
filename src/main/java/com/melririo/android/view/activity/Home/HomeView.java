/*
 * Declares what HomePresenter can ask of the home screen. It covers switching between loading and
 * content, replacing the fragment and setting the title, and opening the category, announcement,
 * payment, bill, attendance and login screens. It also covers connectivity and error notices, the
 * device token, and the logout and account-switch steps.
 */
package com.melririo.android.view.activity.Home;

/**
 * Screen contract HomePresenter drives, implemented by HomeActivity. The fragment's contract is the
 * other HomeView, in home.presenter.
 */
public interface HomeView {

    void showLoading();

    void showContent();

    /**
     * Puts a new HomeFragment in the content area, which loads the dashboard again.
     */
    void showHomeFragment();

    void setToolbarTitle(String title);

    /**
     * A switch to the account with this userId or NIS and base URL failed; it is now marked with
     * status "0".
     */
    void switchStudent(String nis, String baseUrl);

    void confirmLogout(String nama);

    void openCategory(String groupId);

    void openAnnouncementDetail(String idTerkait);

    void openPayment();

    void openBillPayment();

    void openAttendance();

    void showConnectionError();

    void showError();

    void showNoInternetMessage();

    void fetchDeviceToken();

    void openLogin();

    void showLogoutFailed();
}
