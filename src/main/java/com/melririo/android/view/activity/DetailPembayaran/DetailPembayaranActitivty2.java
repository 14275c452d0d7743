/*
 * Shows how to pay a bill into a virtual account. loadArguments reads the extras set by
 * DetailBiayaLainActivity2.openPaymentDetail and hands them to the presenter. The presenter fills
 * the screen back through showBillInfo, showPaymentInfo and setWebViewVisibility. Tapping one of
 * the seven method containers sends its view id to the presenter, and the copy button puts the
 * shown virtual-account number on the clipboard. Back always returns RESULT_OK, which makes the
 * calling screen close as well.
 */
package com.melririo.android.view.activity.DetailPembayaran;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melririo.android.EduPongoApplication;
import com.melririo.android.R;
import com.melririo.android.injection.component.ActivityComponentImpl;
import com.melririo.android.di.ActivityModule;
import com.melririo.android.service.NotificationKeys;
import com.melririo.android.service.PrefsHelper;
import com.melririo.android.view.Base.BaseActivity;
import com.melririo.android.view.widget.AppSessionHelper;
import com.google.android.material.snackbar.Snackbar;

import javax.inject.Inject;

public class DetailPembayaranActitivty2 extends BaseActivity implements DetailPembayaranView {

    /**
     * Set by injectDependencies and linked to this view with setView in attachView. Both must run
     * before loadArguments calls the presenter.
     */
    @Inject
    PaymentDetailPresenter presenter;

    ImageView imgAtmBni, imgIbp, imgMb, imgSb, imgAtmb, imgTfBl, imgOvo;
    TextView tvDueDate, tvServiceType, tvTotalBill, tvVirtualAccount, tvVaText, copyButton, tvPaymentType;
    /**
     * Each WebView holds the HTML steps for one payment method. It is paired with a container of
     * the same method, whose tap reaches the presenter, and with a title TextView.
     */
    WebView atmBniWeb, ibpWeb, mbWeb, sbWeb, atmbWeb, ftblWeb, ovoWeb;
    LinearLayout atmBniContainer, ibpContainer, mbContainer, sbContainer, atmbContainer, ftblContainer, ovoContainer;
    TextView tvAtmBni, tvIbank, tvMobileBanking, tvSmsBanking, tvAtmBersama, tvTfOther, tvNote, tvPaymentText, tvPaymentWay, tvLimit, tvOvo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_detail_pembayaran;
    }

    /**
     * The presenter must be injected and attached, and the views and toolbar bound, before
     * loadArguments triggers the presenter callbacks that write into the views.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        injectDependencies();
        attachView();
        bindViews();
        loadArguments();
    }

    /**
     * virtualAccount, serviceType, totalBill, paymentType and dueDate are shown as plain text.
     * vaLabel and copyText are string resource ids.
     */
    @Override
    public void showBillInfo(String virtualAccount, String serviceType, String totalBill, String paymentType, String dueDate, int vaLabel, int copyText) {
        tvVirtualAccount.setText(virtualAccount);
        tvServiceType.setText(serviceType);
        tvTotalBill.setText(totalBill);
        tvPaymentType.setText(paymentType);
        tvDueDate.setText(dueDate);
        tvVaText.setText(vaLabel);
        copyButton.setText(copyText);
    }

    /**
     * Each HTML string is loaded into its method's WebView and each plain string into the matching
     * title TextView. The last four ints are string resource ids for fixed labels.
     */
    @Override
    public void showPaymentInfo(String atmBni, String atmBniHtml, String ibp, String ibpHtml, String mb, String mbHtml, String sb, String sbHtml, String atmb, String atmbHtml, String ftblInfo, String ftblHtml, String ovoInfo, String ovoHtml, int noteText, int paymentText, int paymentWayText, int limitText) {

        atmBniWeb.loadData(atmBniHtml, "text/html", "UTF-8");
        ibpWeb.loadData(ibpHtml, "text/html", "UTF-8");
        mbWeb.loadData(mbHtml, "text/html", "UTF-8");
        sbWeb.loadData(sbHtml, "text/html", "UTF-8");
        atmbWeb.loadData(atmbHtml, "text/html", "UTF-8");
        ftblWeb.loadData(ftblHtml, "text/html", "UTF-8");
        ovoWeb.loadData(ovoHtml, "text/html", "UTF-8");

        tvAtmBni.setText(atmBni);
        tvOvo.setText(ovoInfo);
        tvIbank.setText(ibp);
        tvMobileBanking.setText(mb);
        tvSmsBanking.setText(sb);
        tvAtmBersama.setText(atmb);
        tvTfOther.setText(ftblInfo);
        tvPaymentWay.setText(paymentWayText);
        tvPaymentText.setText(paymentText);
        tvNote.setText(noteText);
        tvLimit.setText(limitText);

    }

    /**
     * Each argument is a View visibility constant (VISIBLE, INVISIBLE or GONE), applied in
     * parameter order: the first method's view, ibp, mb, sb, atmb, ftbl, then the last one.
     */
    @Override
    public void setWebViewVisibility(int visibilityAtmBni, int visibilityIbp, int visibilityMb, int visibilitySb, int visibilityAtmb, int visibilityFtbl, int visibilityOvo) {
        atmBniWeb.setVisibility(visibilityAtmBni);
        ibpWeb.setVisibility(visibilityIbp);
        mbWeb.setVisibility(visibilityMb);
        sbWeb.setVisibility(visibilitySb);
        atmbWeb.setVisibility(visibilityAtmb);
        ftblWeb.setVisibility(visibilityFtbl);
        ovoWeb.setVisibility(visibilityOvo);
    }

    /**
     * Eight views share one listener, the copy button and the seven method containers, and
     * clickListener tells them apart by view id. It is attached only after loadArguments has
     * handed the values to the presenter.
     */
    private void setClickListeners() {

        copyButton.setOnClickListener(clickListener);
        atmBniContainer.setOnClickListener(clickListener);
        ibpContainer.setOnClickListener(clickListener);
        mbContainer.setOnClickListener(clickListener);
        sbContainer.setOnClickListener(clickListener);
        atmbContainer.setOnClickListener(clickListener);
        ftblContainer.setOnClickListener(clickListener);
        ovoContainer.setOnClickListener(clickListener);

    }

    private void loadArguments() {

        // The keys must match openPaymentDetail. "NamaTagihan" is absent when the caller had no
        // bill name, so billName can be null.
        String virtualAccount = getIntent().getStringExtra("va");
        String tipe = getIntent().getStringExtra("tipe");
        String duedate = getIntent().getStringExtra("duedate");
        String remaining = getIntent().getStringExtra("sisa");
        String billName = getIntent().getStringExtra("NamaTagihan");

        String tipepembayaran = getIntent().getStringExtra("tipepembayaran");
        String tagihan = getIntent().getStringExtra("tagihan");
        // The argument order differs from the order the extras are read in: va, tipe, sisa,
        // tipepembayaran, duedate, NamaTagihan, then tagihan. Keep it matched to the presenter's
        // parameters.
        presenter.showPaymentDetails(virtualAccount, tipe, remaining, tipepembayaran, duedate, billName, tagihan);

        setClickListeners();

    }

    /**
     * Called at the end of bindViews. A language preference of 1 picks the English title, and the
     * font tag makes it white.
     */
    private void setupToolbar() {
        String titleText = "<font color=\"#FFFFFF\">" + (PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1 ? "Payment" : "Pembayaran") + "</font>";
        getSupportActionBar().setTitle(Html.fromHtml(titleText));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void bindViews() {
        atmBniWeb = findViewById(R.id.dpembayaran_atmbni);
        ibpWeb = findViewById(R.id.dpembayaran_ibp);
        mbWeb = findViewById(R.id.dpembayaran_mb);
        sbWeb = findViewById(R.id.dpembayaran_sb);
        atmbWeb = findViewById(R.id.dpembayaran_atmb);
        ftblWeb = findViewById(R.id.dpembayaran_ftbl);
        ovoWeb = findViewById(R.id.dpembayaran_ovo);
        atmBniContainer = findViewById(R.id.kontainer_dpembayaran_atmbni);
        ovoContainer = findViewById(R.id.kontainer_ovo);
        ibpContainer = findViewById(R.id.kontainer_dpembayaran_imgibp);
        mbContainer = findViewById(R.id.kontainer_dpembayaran_imgmb);
        sbContainer = findViewById(R.id.kontainer_dpembayaran_imgsb);
        atmbContainer = findViewById(R.id.kontainer_dpembayaran_imgatmb);
        ftblContainer = findViewById(R.id.kontainer_dpembayaran_imgtfbl);
        tvTotalBill = findViewById(R.id.dpembayaran_totatagihan);
        tvDueDate = findViewById(R.id.dpembayran_duedate);
        tvServiceType = findViewById(R.id.dpembayaran_jenistagihan);
        tvVirtualAccount = findViewById(R.id.dpembayaran_nova);
        tvPaymentType = findViewById(R.id.dpembayaran_tipe_pembayran);
        tvVaText = findViewById(R.id.dpembayaran_text_nova);
        imgAtmBni = findViewById(R.id.dpembayaran_imgatmbni);
        imgIbp = findViewById(R.id.dpembayaran_imgibp);
        imgMb = findViewById(R.id.dpembayaran_imgmb);
        imgSb = findViewById(R.id.dpembayaran_imgsb);
        imgAtmb = findViewById(R.id.dpembayaran_imgatmb);
        imgTfBl = findViewById(R.id.dpembayaran_imgtfbl);
        imgOvo = findViewById(R.id.dpembayaran_imgovo);
        copyButton = findViewById(R.id.dpembayaran_salin);
        tvAtmBni = findViewById(R.id.pembayaran_atmbni);
        tvIbank = findViewById(R.id.pembayaran_ibank_personal);
        tvOvo = findViewById(R.id.pembayaran_ovo);
        tvMobileBanking = findViewById(R.id.pembayaran_mobile_banking);
        tvSmsBanking = findViewById(R.id.pembayaran_sms_banking);
        tvAtmBersama = findViewById(R.id.pembayaran_atmbersam);
        tvTfOther = findViewById(R.id.pembayaran_tf_banklain);
        tvNote = findViewById(R.id.dpembayran_ket);
        tvPaymentText = findViewById(R.id.dpembayaran_text_pembayara);
        tvPaymentWay = findViewById(R.id.dpembayaran_cara_pembayaran);
        tvLimit = findViewById(R.id.dpembayaran_batas);

        setupToolbar();
    }

    /**
     * Logs an analytics event, then copies whatever tvVirtualAccount is showing at that moment,
     * which is the value set by showBillInfo. It confirms with a snackbar in the app's colours.
     */
    public void copyVirtualAccount() {

        AppSessionHelper.getInstance().logAnalyticsEvent("detail_pembayran_copy_va");

        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // "label" is only the clip's description; the copied content is the virtual-account text.
        ClipData clip = ClipData.newPlainText("label", tvVirtualAccount.getText().toString());
        clipboard.setPrimaryClip(clip);

        // The action's listener is empty. Tapping it just dismisses the snackbar, as the Material
        // Snackbar does after any action click.
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content),
                PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1 ? "Virtual Account Number Copied" : "Nomer Virtual Account Telah disalin",
                Snackbar.LENGTH_SHORT)
                .setAction(PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1 ? "CLOSE" : "TUTUP", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
        snackbar.setActionTextColor(getResources().getColor(R.color.white));
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        // snackbar_text is the Material library's id for the snackbar message view; it is looked
        // up to make the message white.
        TextView tv = snackbarView.findViewById(R.id.snackbar_text);
        tv.setTextColor(getResources().getColor(R.color.white));
        snackbar.show();

    }

    public void injectDependencies() {
        ActivityComponentImpl.builder()
                .setAppComponent(EduPongoApplication.getComponent())
                .setModule(new ActivityModule(this))
                .build()
                .injectDetailPembayaranActivity(this);
    }

    public void attachView() {
        presenter.setView(this);
    }

    public void detachView() {
        presenter.detachView();
    }

    /**
     * Skips super and returns RESULT_OK with the original intent plus CLEAR_TOP.
     * DetailBiayaLainActivity2 answers that by finishing with result 5555.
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
        super.onDestroy();
        detachView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through onBackPressed so the caller always gets RESULT_OK. Other keys keep
        // their usual handling.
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

    /**
     * Created when the activity is constructed, before setClickListeners attaches it. Any of the
     * seven container ids goes to onPaymentMethodSelected, the copy button goes to
     * copyVirtualAccount, and every other id is ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.kontainer_dpembayaran_atmbni:
                case R.id.kontainer_dpembayaran_imgibp:
                case R.id.kontainer_dpembayaran_imgmb:
                case R.id.kontainer_dpembayaran_imgsb:
                case R.id.kontainer_dpembayaran_imgatmb:
                case R.id.kontainer_dpembayaran_imgtfbl:
                case R.id.kontainer_ovo:
                    onPaymentMethodSelected(v.getId());
                    break;
                case R.id.dpembayaran_salin:
                    copyVirtualAccount();
            }
        }
    };

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // checkSiswaAndLogin runs here and again in onResume, so one resume makes two calls.
        AppSessionHelper.getInstance().checkSiswaAndLogin(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        AppSessionHelper.getInstance().checkSiswaAndLogin(this);
    }

    /**
     * The id passed on is the raw R.id of the tapped container, always one of the seven ids listed
     * in clickListener.
     */
    public void onPaymentMethodSelected(int id) {
        presenter.setMethodVisibility(id);
    }
}
