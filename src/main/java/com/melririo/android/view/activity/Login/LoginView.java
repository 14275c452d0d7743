/*
 * Screen callbacks the presenter uses for loading state, error messages and moving to the home
 * screen.
 */
package com.melririo.android.view.activity.Login;

public interface LoginView {
    void showEmptyFieldError();
    void hideLoading();
    void showLoading();
    void showGenericError();
    void showTimeoutError();
    void showDeviceIdRequired();
    void navigateToHome();
    void showSessionError();


}
