/*
 * Lists the callbacks a splash presenter calls on its screen: progress and error display, the
 * update and logout dialogs, device-token registration, and navigation to login or home.
 */
package com.melririo.android.view.activity.SplashScreen;

/**
 * Defines the contract between the {@link SplashPresenter} and the {@link SplashScreenActivity2}
 */
public interface SplashScreenView {

    void showNetworkError();

    void hideProgress();

    void showProgress();

    void showErrorSnackbar();

    void showErrorMessage();

    void showUpdateDialog(boolean updateData);

    void registerDeviceToken();

    void openLoginScreen();

    void openHomeScreen();

    void openHomeWithExtras(String src, String nis, String userName, String idTerk, String idGroup);

    void showLogoutDialog(String msg);
}
