/*
 * Runs the login screen: it binds the fields, sets their hints in one of two languages, and wires
 * the sign-in button and a show/hide-password toggle. Signing in first fetches a Firebase
 * messaging token, stores it as the device id, then hands the cleaned-up school code, NIS,
 * password, the loggedIn flag and the device id to LoginPresenter. The presenter reports back
 * through the LoginView callbacks for loading, errors and navigation. The loggedIn flag comes from
 * the intent extra. It changes what back does: send the task to the background, or restore the
 * active base URL and finish with RESULT_OK.
 */
package com.melririo.android.view.activity.Login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.melririo.android.EduPongoApplication;
import com.melririo.android.R;
import com.melririo.android.injection.component.ActivityComponentImpl;
import com.melririo.android.di.ActivityModule;
import com.melririo.android.model.ModelResponLogin;
import com.melririo.android.model.local.LocalBio;
import com.melririo.android.model.local.LocalSiswa;
import com.melririo.android.service.NotificationKeys;
import com.melririo.android.service.PrefsHelper;
import com.melririo.android.view.Base.BaseActivity;
import com.melririo.android.view.activity.Home.HomeActivity;
import com.melririo.android.view.widget.AppSessionHelper;
import com.melririo.android.view.widget.WarningDialog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.List;

import javax.inject.Inject;

public class LoginActivity2 extends BaseActivity implements LoginView {

    @Inject
    LoginPresenter presenter;

    CoordinatorLayout mainLayout;
    /**
     * True only when the ADD_MEMBER_KEY extra equals "ok"; a missing extra leaves it false.
     */
    boolean loggedIn = false;
    // UI references.
    ProgressBar progressBar;
    EditText nisField, passwordField, schoolCodeField;
    Button signInButton;
    RelativeLayout contentLayout;

    private void readIntentExtras() {
        // noinspection ConstantConditions
        loggedIn = getIntent().getStringExtra(NotificationKeys.ADD_MEMBER_KEY) != null &&
                getIntent().getStringExtra(NotificationKeys.ADD_MEMBER_KEY).equals("ok");

        // Listeners are set up here, after bindViews has run, because they need the button and
        // password field to exist.
        setupListeners();
    }

    private void bindViews() {
        mainLayout = findViewById(R.id.mainlayout);
        nisField = findViewById(R.id.login_nis);
        passwordField = findViewById(R.id.login_password);
        schoolCodeField = findViewById(R.id.login_usernamesekolah);
        schoolCodeField.requestFocus();
        signInButton = findViewById(R.id.email_sign_in_button);
        contentLayout = findViewById(R.id.login_konten_utama);
        progressBar = findViewById(R.id.login_progress);

        // set hint
        schoolCodeField.setHint(PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1 ? R.string.kode_sekolah_eng : R.string.kode_sekolah);
        passwordField.setHint(PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1 ? R.string.kata_sandi_eng : R.string.kata_sandi);
        signInButton.setText(PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1 ? R.string.masuk_eng : R.string.masuk);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupListeners() {
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        passwordField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // The tap counts only when it lands in the right padding area, where the icon
                    // is drawn. For example, with a width of 600 and a total right padding of 80,
                    // x must be at least 520.
                    if (motionEvent.getX() >= (passwordField.getWidth() - passwordField.getTotalPaddingRight())) {
                        // When the flag is true, the tap clears the transformation so the text
                        // shows in plain form, shows the visibility_off icon and sets the flag to
                        // false. The other branch restores masking.
                        if (passwordVisible) {
                            // set drawable icon
                            passwordField.setTransformationMethod(null);
                            passwordField.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.ic_visibility_off, 0);
                            passwordVisible = false;
                        } else {
                            // set drawable icon
                            passwordField.setTransformationMethod(new PasswordTransformationMethod());
                            passwordField.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.ic_visibility, 0);
                            passwordVisible = true;
                        }
                    }
                }
                // Returning false leaves the touch unconsumed, so the field still gets focus and
                // its cursor as usual.
                return false;
            }
        });
    }

    /**
     * Starts true, so the first tap on the icon takes the unmasking branch.
     */
    boolean passwordVisible = true;

    @Override
    public void showLoading() {
        // Loading and content are swapped, so the form cannot be used while a request is pending.
        progressBar.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
    }

    @Override
    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void navigateToHome() {
        startActivity(new Intent(this, HomeActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        injectDependencies();
        attachPresenter();
        bindViews();
        // This runs after bindViews, because readIntentExtras also installs the listeners on the
        // bound views.
        readIntentExtras();
    }

    public void injectDependencies() {
        ActivityComponentImpl.builder().setAppComponent(EduPongoApplication.getComponent())
                .setModule(new ActivityModule(this))
                .build()
                .injectLoginActivity(this);
    }

    public void requestTokenAndLogin() {
        // The token arrives asynchronously, so the login call happens only inside this callback,
        // never directly from the button.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    // A failed token fetch shows the wrong-user-or-password message, not a network
                    // one.
                    showGenericError();
                    return;
                }

                // Get new Instance ID token
                String token = task.getResult();
                ModelResponLogin.setDeviceId(LoginActivity2.this, token);
                // The school code is trimmed, lowercased, then stripped of everything except a-z,
                // digits and hyphens: " SMA N-1 " becomes "sman-1". NIS and password are trimmed
                // and lose every space: "12 34" becomes "1234". The device id is read back after
                // being stored just above.
                presenter.loginWithSchool(
                        schoolCodeField.getText().toString().trim().toLowerCase().replaceAll("[^a-z0-9-]",""),
                        nisField.getText().toString().trim().replace(" ", ""),
                        passwordField.getText().toString().trim().replace(" ", ""),
                        loggedIn, ModelResponLogin.getDeviceId(LoginActivity2.this)
                );
            }
        });
    }

    public void attemptLogin() {

        requestTokenAndLogin();
    }

    public void attachPresenter() {
        presenter.attachView(this);
    }

    public void detachPresenter() {
        presenter.detachView();
    }

    @Override
    public void onBackPressed() {
        if (!loggedIn) {
            // Without loggedIn, back keeps this activity and only sends the task to the
            // background.
            moveTaskToBack(true);
        } else {
            // Before finishing, the presenter's base URL is set from the LocalSiswa record whose
            // active flag is "on".
            presenter.setBaseUrl(LocalSiswa.findByaktif("on").getBaseurl());
            Intent intent = getIntent();
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detached after super.onDestroy, so the presenter drops its view reference once the
        // screen is gone.
        detachPresenter();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and acts; other keys go on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            onBackPressed();
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    public void showEmptyFieldError() {
        // Although the method is named for empty fields, the message it shows is about a missing
        // device id.
        AppSessionHelper.getInstance().makeSnackbar(mainLayout,
                PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1 ? "Device Id null" : "Device Id kosong")
                .show();
    }

    @Override
    public void showGenericError() {
        AppSessionHelper.getInstance().makeSnackbar(mainLayout,
                PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1 ? "User Id/Password is wrong" : "User Id/Kata sandi salah")
                .show();
    }

    @Override
    public void showTimeoutError() {
        // Unlike the other errors, this one is a toast rather than a snackbar, so it does not need
        // mainLayout.
        AppSessionHelper.getInstance().makeToast(this, PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1
                ? "Please check your connection" : "Periksa kembali jaringan internet Anda ").show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every start, not only the first, so the session check repeats each time the
        // screen comes back into view.
        presenter.checkSessionError();
    }

    @Override
    public void showDeviceIdRequired() {
        try {
            // show Modal CheckResult
            WarningDialog warningDialog = new WarningDialog(this,"service","");
            warningDialog.setCancelable(false);
            warningDialog.show();
            warningDialog.setListener(new WarningDialog.WarningResultListener() {
                @Override
                public void onResult(String result) {
                    Intent onIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms&hl=in"));
                    startActivity(onIntent);
                }
            });
        } catch (Exception ex) {
            // The exception is logged only when a bio record exists and the message is non-null,
            // using the first record's NIS; otherwise it is silently dropped.
            List<LocalBio> localBios = LocalBio.getAllbio();
            if(localBios != null && localBios.size()>0 && ex.getMessage() != null)
                AppSessionHelper.getInstance().logError(ex.getMessage(),localBios.get(0).getNis(),"LogoginDialog");
        }
    }

    @Override
    public void showSessionError() {
        // show Modal CheckResult
        WarningDialog warningDialog = new WarningDialog(this,"migrasi","");
        warningDialog.setCancelable(false);
        // Any result from the dialog stores "no" under MIGRATION_KEY, whatever the result string
        // is.
        warningDialog.setListener(new WarningDialog.WarningResultListener() {
            @Override
            public void onResult(String result) {
                PrefsHelper.putString(NotificationKeys.MIGRATION_KEY, "no");
            }
        });
        warningDialog.show();
    }
}
