/*
 * Shows the details of one bill taken from the launching intent and starts its payment.
 * setupListeners passes the parcelable bill list to the presenter. The presenter answers through
 * the DetailBiayaLainView callbacks: showDetail fills the views and stores the payment state
 * (canPay, billName, paymentType, billId, vaNumber) that onPayClicked and openPaymentDetail read
 * later. The pay button asks the presenter to check or generate a virtual account, and the
 * presenter may answer with an input dialog, the payment screen (request code 177), a success
 * dialog or an error. A success dialog, or RESULT_OK from the payment screen, ends this screen
 * with result 5555; back ends it with RESULT_OK.
 */
package com.melririo.android.view.activity.DetailBiayaLain;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.melririo.android.EduPongoApplication;
import com.melririo.android.R;
import com.melririo.android.injection.component.ActivityComponentImpl;
import com.melririo.android.di.ActivityModule;
import com.melririo.android.model.ModelDetailBiayaLain;
import com.melririo.android.model.local.LocalBio;
import com.melririo.android.service.NotificationKeys;
import com.melririo.android.service.PrefsHelper;
import com.melririo.android.view.Base.BaseActivity;
import com.melririo.android.view.activity.DetailPembayaran.DetailPembayaranActitivty2;
import com.melririo.android.view.widget.AppSessionHelper;
import com.melririo.android.view.widget.ParentingTextView;
import com.melririo.android.view.widget.VirtualAccountDialog;
import com.melririo.android.view.widget.WarningDialog;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class DetailBiayaLainActivity2 extends BaseActivity implements DetailBiayaLainView {

    /**
     * Null until injectDependencies runs, so attachView and every presenter call depend on
     * injection happening first in initViews.
     */
    @Inject
    DetailBiayaLainPresenter presenter;
    ParentingTextView tvTitle, tvBill, tvStatus, tvStatusLabel, tvDescription;
    ImageView imgStatus;
    Button btnPay;
    ProgressBar progressBar;
    TextView tvDescriptionLabel;
    ConstraintLayout rootLayout;

    /**
     * Comes from the intent extra and is null when that extra is missing. openPaymentDetail reads
     * its first element to decide whether to pass a bill name.
     */
    ArrayList<ModelDetailBiayaLain> billList;
    String paymentType;
    String billId;
    String billName;
    String vaNumber;
    /**
     * Gates onPayClicked. showDetail sets it, and openPaymentDetail and finishWithResult clear it,
     * so taps after the payment screen opens do nothing until showDetail runs again.
     */
    boolean canPay = false;
    /**
     * Set to true only when the success dialog is shown.
     */
    boolean paymentDone = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_detail_biaya_lain;
    }

    /**
     * Order matters: the presenter must be injected before attachView, and the views must be bound
     * before setupListeners hands data to the presenter, whose callbacks write into those views.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        injectDependencies();
        attachView();
        bindViews();
        setupToolbar();
        setupListeners();
    }

    /**
     * Returns result code 5555 with the launching intent and CLEAR_TOP, unlike back, which returns
     * RESULT_OK. The caller can therefore tell a finished payment from a plain exit. canPay is
     * cleared first so no pay tap can fire while finishing.
     */
    private void finishWithResult(){
        canPay = false;
        Intent intent = getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        setResult(5555, intent);
        finish();
    }

    private void setupListeners() {
        if (getIntent() != null) {

            // The list is handed to the presenter even when it is null because the extra is
            // missing; the presenter must cope with that.
            billList = getIntent().getParcelableArrayListExtra(NotificationKeys.DETAIL_BIAYA_LAIN_KEY);

            presenter.showBillList(billList);

        }

        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPayClicked();
            }
        });

    }

    private void setupToolbar() {
        // A language preference of 1 picks the English title; any other value, including the
        // default 0, picks the other text. The font tag colours the title white once Html.fromHtml
        // parses it.
        String titleText = "<font color=\"#FFFFFF\">" + (PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1 ? "Payment Details" : "Detail Pembayaran") + "</font>";
        getSupportActionBar().setTitle(Html.fromHtml(titleText));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void bindViews(){
        tvTitle = findViewById(R.id.dbl_judul);
        tvBill = findViewById(R.id.dbl_tagihan);
        tvStatus = findViewById(R.id.dbl_status_bayar);
        tvStatusLabel = findViewById(R.id.dbl_ketstatus);
        tvDescription = findViewById(R.id.dbl_keterangan);
        imgStatus = findViewById(R.id.dbl_imgstatus);
        btnPay = findViewById(R.id.dbl_submit);
        progressBar = findViewById(R.id.dbl_progres);
        rootLayout = findViewById(R.id.parent_dbl);
        tvDescriptionLabel = findViewById(R.id.dbl_keterangan_text);

        // Uses the same language switch as the toolbar title, where 1 means English.
        tvDescriptionLabel.setText(PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1 ? "Information : " : "Keterangan : ");

    }

    /**
     * Shows an information-only dialog whose listener does nothing, so closing it triggers no
     * further step. Any exception is caught and logged with the first stored LocalBio's getNis
     * value, and nothing is logged when there is no bio or the exception has no message.
     */
    @Override
    public void showDialog(String title, String message) {

        try{
            final WarningDialog warningDialog = new WarningDialog(this, title, message);
            warningDialog.show();
            warningDialog.setListener(new WarningDialog.WarningResultListener() {
                @Override
                public void onResult(String result) {

                }
            });
        } catch (Exception e){
            List<LocalBio> bio = LocalBio.getAllbio();
            if (bio != null && bio.size() > 0) {
                if (e.getMessage() != null) {
                    AppSessionHelper.getInstance().logError(e.getMessage(), bio.get(0).getNis(), "DetailBiaayaLainDialog");
                }
            }
        }

    }

    /**
     * The int parameters are resource ids: status is a string resource, statusImage and
     * buttonColor are drawables, and the colour ids are colour resources. The strings go straight
     * into the views. title also becomes billName, and the last five values are kept for
     * onPayClicked and openPaymentDetail.
     */
    @Override
    public void showDetail(String title, String bill, String statusDesc, int status, int statusImage, int buttonColor, int buttonTextColor, String keterangan, int statusDescTextColor, String buttonText, boolean canPay, String paymentType, String billId, String vaNumber) {
        tvTitle.setText(title);
        tvBill.setText(bill);
        tvStatusLabel.setText(keterangan);
        tvDescription.setText(statusDesc);
        // setText(int) treats status as a string resource id, not as a number to print.
        tvStatus.setText(status);
        imgStatus.setImageResource(statusImage);
        btnPay.setBackground(ContextCompat.getDrawable(this, buttonColor));
        btnPay.setTextColor(getResources().getColor(buttonTextColor));
        tvDescription.setTextColor(getResources().getColor(statusDescTextColor));
        btnPay.setText(buttonText);
        this.canPay = canPay;
        this.billName = title;
        this.paymentType = paymentType;
        this.billId = billId;
        this.vaNumber = vaNumber;
    }

    /**
     * The dialog cannot be cancelled, so its result listener is the only way out, and that
     * listener ends the screen through finishWithResult with result 5555. Exceptions are logged
     * the same way as in showDialog.
     */
    @Override
    public void showSuccessDialog(String title, String message) {

        try{
            paymentDone = true;
            final WarningDialog warningDialog = new WarningDialog(this, title, message);
            warningDialog.setCancelable(false);
            warningDialog.show();
            hideProgress();
            warningDialog.setListener(new WarningDialog.WarningResultListener() {
                @Override
                public void onResult(String result) {
                    finishWithResult();
                }
            });
        } catch (Exception e){
            List<LocalBio> bio = LocalBio.getAllbio();
            if (bio != null && bio.size() > 0) {
                if (e.getMessage() != null) {
                    AppSessionHelper.getInstance().logError(e.getMessage(), bio.get(0).getNis(), "DetailBiaayaLainDialog");
                }
            }
        }

    }

    @Override
    public void showConnectionError() {

        // Shows a toast in English when the language preference is 1, and in the default language
        // otherwise.
        AppSessionHelper.getInstance().makeToast(
                this,
                PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1 ? "Please check your connection" : "Periksa kembali jaringan internet Anda "
        ).show();

    }

    @Override
    public void showError() {
        // Shows the snackbar on rootLayout, so bindViews must already have run.
        AppSessionHelper.getInstance().
                makeSnackbar(rootLayout, PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1 ? "There is an error" : "Terjadi Kesalahan")
                .show();
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Exceptions while creating or showing the virtual-account dialog are caught and logged with
     * the first LocalBio's getNis, as in the other dialog methods.
     */
    @Override
    public void showInputDialog(String dialogType, String billType, String billId) {
        try{
            final VirtualAccountDialog vaDialog = new VirtualAccountDialog(this, dialogType);
            // The dialog cannot be cancelled. Its result string goes to the presenter together
            // with the same dialog type, bill type and id.
            vaDialog.setCancelable(false);
            vaDialog.show();

            vaDialog.setListener(new VirtualAccountDialog.VirtualAccountResultListener() {
                @Override
                public void onResult(String result) {
                    presenter.handleResponse(result, dialogType, billType, billId);
                }
            });
        } catch (Exception e){
            List<LocalBio> bio = LocalBio.getAllbio();
            if (bio != null && bio.size() > 0) {
                if (e.getMessage() != null) {
                    AppSessionHelper.getInstance().logError(e.getMessage(), bio.get(0).getNis(), "DetailBiaayaLainDialog");
                }
            }
        }
    }

    /**
     * Does nothing until showDetail has enabled payment. It passes the stored vaNumber, billName,
     * paymentType and billId in that order.
     */
    public void onPayClicked(){
        if (canPay){
            presenter.checkAndGenerateVa(vaNumber, billName, paymentType, billId);
        }
    }

    public void injectDependencies(){
        ActivityComponentImpl.builder()
                .setAppComponent(EduPongoApplication.getComponent())
                .setModule(new ActivityModule(this))
                .build()
                .injectDetailBiayaLainActivity(this);
    }

    public void attachView(){
        presenter.attachView(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 177 is the request code openPaymentDetail uses. The payment screen's back handling
        // always returns RESULT_OK, so leaving it that way also closes this screen with result
        // 5555.
        if (requestCode == 177 && resultCode == RESULT_OK) {
            finishWithResult();
        }
    }

    public void detachView(){
        presenter.detachView();
    }

    /**
     * Skips super and finishes itself with RESULT_OK and the original intent plus CLEAR_TOP, so
     * the caller always gets a result.
     */
    @Override
    public void onBackPressed() {
        Intent intent = getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Detaches the presenter so later callbacks no longer reach this destroyed activity.
        super.onDestroy();
        detachView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through onBackPressed so a result is always set. Other keys, such as volume, go
        // on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Runs on every resume, including the return from the payment screen.
        AppSessionHelper.getInstance().checkSiswaAndLogin(this);
    }


    /**
     * The extra keys must match the ones DetailPembayaranActitivty2.loadArguments reads. The
     * screen is started with request code 177, which onActivityResult checks.
     */
    @Override
    public void openPaymentDetail(String amount, String dueDate, String type, String vaNumber, String remaining, String billingType) {

        Intent intent = new Intent(this, DetailPembayaranActitivty2.class);
        intent.putExtra("tipe", type);
        intent.putExtra("duedate", dueDate);
        intent.putExtra("tagihan", amount);
        intent.putExtra("va", vaNumber);
        intent.putExtra("sisa", remaining);
        intent.putExtra("tipepembayaran", billingType);

        // The bill name is passed only when the list exists and its first entry's nama is not
        // empty; otherwise the payment screen reads null for "NamaTagihan".
        if (billList != null && !billList.get(0).nama.equals("")){
            intent.putExtra("NamaTagihan", billName);
        }
        startActivityForResult(intent, 177);
        // Cleared after launch, so further pay taps are ignored until showDetail enables payment
        // again.
        canPay = false;
    }
}
