/*
 * Drives a bill-detail screen: it turns a list of bill records into one call to the view's
 * showDetail, and it runs two server requests, generateVA and nonActiveVa, through the API taken
 * from the application. attachView must run before anything else, because it stores the view and
 * creates the CompositeDisposable that each request is added to; detachView clears that container
 * and drops the view. checkAndGenerateVa either calls generateVa at once or asks the view for an
 * input dialog, and handleResponse routes a dialog result to generateVa or requestNonActiveVa.
 * Both requests do their work on the IO scheduler and deliver callbacks on the Android main
 * thread, where they write shared fields such as vaData, vaResponseMessage and responded before
 * onComplete reads them. showBillList also keeps its per-bill values in fields, so each call
 * overwrites what the last one left.
 */
package com.melririo.android.view.activity.DetailBiayaLain;

import com.melririo.android.BaseAPI;
import com.melririo.android.EduPongoApplication;
import com.melririo.android.R;
import com.melririo.android.model.ModelDetailBiayaLain;
import com.melririo.android.model.ModelGenerateVa;
import com.melririo.android.model.ModelResponCommons;
import com.melririo.android.model.ModelResponLogin;
import com.melririo.android.model.local.LocalBiayaLain;
import com.melririo.android.model.local.LocalBio;
import com.melririo.android.service.PrefsHelper;
import com.melririo.android.view.widget.AppSessionHelper;
import com.melririo.android.view.widget.CurrencyFormatter;
import com.melririo.android.view.widget.DateFormatter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.inject.Inject;

import static com.melririo.android.service.NotificationKeys.LANGUAGE_KEY;
import static com.melririo.android.service.NotificationKeys.TOKEN_KEY;

/**
 * One presenter serves one attached view at a time. The Rx callbacks are observed on the main
 * thread, while showBillList is not scheduled by this class and runs on whatever thread calls it.
 */
public class DetailBiayaLainPresenter {
    /**
     * Looked up again from the application component at the start of each request, so both stay
     * null until the first request runs.
     */
    private EduPongoApplication application;
    private BaseAPI api;
    /**
     * Made by attachView. Every subscription is added here, so detachView's clear() disposes
     * requests still in flight and their callbacks are no longer delivered. Calling a request
     * method before attachView throws NullPointerException, since view and this container are both
     * still null.
     */
    private CompositeDisposable disposables;
    private DetailBiayaLainView view;

    /**
     * errorMessage of the latest generateVa reply, stored for every reply whether or not its error
     * flag is set.
     */
    private String vaErrorMessage;
    /**
     * Payload of the latest generateVa reply whose error flag was false and whose data was
     * present; onComplete reads it to open the payment detail. Being a field, it outlives one
     * request: only a later error reply sets it back to null.
     */
    private ModelGenerateVa.Data vaData;

    /**
     * Text of the latest nonActiveVa reply, written in onNext and handed to showSuccessDialog in
     * onComplete.
     */
    String vaResponseMessage;


    /**
     * Text parts of the bill's batasBayar after splitting on "-", taken in the order year, month,
     * day. They stay strings and are parsed with Integer.parseInt at each comparison, so a
     * non-numeric part fails only when its test is reached.
     */
    private String dueYear, dueMonth, dueDay;

    /**
     * Today's date as read from Calendar in showBillList. month is zero-based (January is 0),
     * which is why every comparison with dueMonth uses month + 1.
     */
    private int year, dayOfMonth, month;
    private String[] dueDateParts;
    /**
     * Per-bill values written by showBillList. In the multi-bill branch each iteration overwrites
     * them, so after the loop they hold the last bill's values, and payButtonText follows the last
     * bill's type.
     */
    private String billingType, selectedBillId, billName, payButtonText;
    private Calendar calendar;



    /**
     * Set to 1 in the response handler of requestNonActiveVa and read by onComplete(), so the success
     * dialog appears only once a response has been stored. Nothing in this class sets it back to
     * 0.
     */
    int responded =0;




    /**
     * Empty so the injector can build the presenter; view and disposables stay null until
     * attachView runs.
     */
    @Inject
    public DetailBiayaLainPresenter() {

    }

    /**
     * Deactivates the account number nova. The server reply is kept in vaResponseMessage: the data
     * text on success, errorMessage on error. It is then shown through showSuccessDialog with the
     * tag "nonActive". A failed request hides the progress indicator and shows the error.
     */
    private void requestNonActiveVa(final String nova){

        // Progress is shown before the request is sent; onError hides it again.
        view.showProgress();
        application = EduPongoApplication.from(EduPongoApplication.getComponent().getContext());
        api = application.getApi();

        // The call sends the stored token (the empty string when none is saved), the value from
        // ModelResponLogin.getUsersekolah, and nova. subscribeOn(Schedulers.io()) runs the network
        // work off the main thread, and observeOn(AndroidSchedulers.mainThread()) moves every
        // callback onto it, which is needed because the callbacks touch view.
        disposables.add(api.nonActiveVa(

                PrefsHelper.getString(TOKEN_KEY, ""),
                ModelResponLogin.getUsersekolah(EduPongoApplication.getComponent().getContext()),
                nova)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new DisposableObserver<ModelResponCommons>() {

                    // A failed request leaves responded and vaResponseMessage as they were and
                    // shows only the generic error.
                    @Override
                    public void onError(Throwable e) {
                        view.hideProgress();
                        view.showError();
                    }

                    @Override
                    public void onComplete() {
                        // This check is what ties the dialog to a stored reply; without it onComplete()
                        // could show the dialog with a null or old message.
                        if(responded == 1){

                            view.showSuccessDialog("nonActive",vaResponseMessage);

                        }
                    }

                    @Override
                    public void onNext(ModelResponCommons modelRespon) {
                        // The flag is set before the message is chosen, so an error reply also
                        // reaches showSuccessDialog, with errorMessage as its text instead of
                        // data.
                        responded =1;
                        if(!modelRespon.error){

                            vaResponseMessage = modelRespon.data;

                        }else {
                            vaResponseMessage = modelRespon.errorMessage;
                        }

                    }
                }));
    }

    /**
     * Routes a dialog result by reason: "ok" calls generateVa with type and id, "nonactive"
     * deactivates the number taken from dialogType, and any other value does nothing. Matching is
     * case-sensitive, and a null reason throws NullPointerException.
     */
    public void handleResponse(String reason,String dialogType,String type, String id){
        if(reason.equals("ok")){

            generateVa(type, id);
        }else if(reason.equals("nonactive")){
            // dialogType must contain at least one "/". Only the second segment is sent, so "a/b/c"
            // sends "b". Without a "/", indexing [1] throws ArrayIndexOutOfBoundsException.
            requestNonActiveVa(dialogType.split("/")[1]);
        }
    }


    /**
     * Maps the caller's type to the billing type sent to generateVA, then requests a VA for
     * biayaId. A reply with its error flag set ends in a dialog showing its errorMessage, a good
     * reply opens the payment detail in onComplete, and a failed request ends in a connection
     * error or a generic error.
     */
    public void generateVa(final String type, final String biayaId) {

        // The event is logged before type is checked, so a null type that ends in showError is
        // still counted.
        AppSessionHelper.getInstance().logAnalyticsEvent("biaya_lain_generate_va");

        String billType = type;

        if(type!=null){
            // Matching ignores case: "LAIN" and "va" become "biaya_lain", while "TAG" and "tag_va"
            // become "tag". Any other non-null type is sent unchanged, so "xyz" goes to the server
            // as "xyz".
            if(type.equalsIgnoreCase("lain") || type.equalsIgnoreCase("va"))
                billType = "biaya_lain";
            else if(type.equalsIgnoreCase("tag") || type.equalsIgnoreCase("tag_va"))
                billType = "tag";
        }

        // billType can only be null here when type was null. The error is then shown without
        // showing progress or sending a request.
        if(billType==null){
            view.showError();
            return;
        }

        view.showProgress();

        application = EduPongoApplication.from(EduPongoApplication.getComponent().getContext());
        api = application.getApi();

        // The request carries the stored token (empty when none is saved), the mapped billType and
        // biayaId, and uses the same IO and main-thread schedulers as requestNonActiveVa.
        disposables.add(api.generateVA(
                PrefsHelper.getString(TOKEN_KEY, ""),
                billType,
                biayaId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new DisposableObserver<ModelGenerateVa>() {

                    @Override
                    public void onError(Throwable e) {
                        // Progress is hidden first on every failure path.
                        view.hideProgress();

                        // A timeout shows only the connection error; the generic error below is
                        // not shown for it.
                        if(e instanceof SocketTimeoutException){
                            view.showConnectionError();
                        }else{

                            if (e.getMessage() != null) {
                                // For this message, disposables.clear() runs before the generic error
                                // is shown, so the other requests in the container are dropped
                                // along with this one.
                                if (e.getMessage().contains("Failed to connect to")) {
                                    disposables.clear();
                                    view.hideProgress();
                                }
                            }

                            // Every failure other than a timeout reaches this generic error,
                            // including the "Failed to connect to" case after its clear().
                            view.showError();
                        }
                    }

                    @Override
                    public void onComplete() {
                        // openPaymentDetail runs only when vaData is set. A reply with null data
                        // never sets it here, and a reply with an error clears it.
                        if(vaData!=null) {


                            view.openPaymentDetail(vaData.jumlah, vaData.waktuBerakhir2, vaData.tipe, vaData.nomorVa, vaData.sisa,vaData.typeBilling);
                        }
                    }

                    @Override
                    public void onNext(ModelGenerateVa generateVa) {
                        vaErrorMessage = generateVa.errorMessage;
                        // There are three cases. Error false with data stores the data for
                        // onComplete. Error true clears vaData and shows the server's errorMessage
                        // in a "va" dialog. Error false with null data matches neither test, so
                        // vaData keeps whatever an earlier reply left.
                        if (!generateVa.error && generateVa.data != null) {
                            vaData = generateVa.data;
                        } else if(generateVa.error){
                            vaData = null;
                            // Progress is hidden here because, with vaData now null, onComplete
                            // opens nothing.
                            view.hideProgress();
                            view.showDialog("va", generateVa.errorMessage);
                        }
                    }
                }));
    }

    /**
     * Decides how a VA request starts for type and id. It stops early when a locally stored active
     * record carries a different number; otherwise it picks between an immediate request and an
     * input dialog.
     */
    public void checkAndGenerateVa(String nova, String billName,String type, String id) {

        // When an active local record has a non-null noVa that differs from nova, the method
        // returns with no progress, dialog or error. A missing record, a null noVa or an equal one
        // lets it go on. For example, a stored noVa "A" with nova "B" stops here, while "A" with
        // "A" continues.
        LocalBiayaLain biayaLain = LocalBiayaLain.findByaktif();
        if (biayaLain != null) {
            if (biayaLain.getNoVa()!=null && !biayaLain.getNoVa().equals(nova))
                return;
        }

        // getTampilLain is read twice. A null value or "1" sends the request at once; any other
        // value, such as "0", makes the view show the "genVaLain" input dialog with type and id
        // instead.
        if (ModelResponLogin.getTampilLain(EduPongoApplication.getComponent().getContext()) == null || ModelResponLogin.getTampilLain(EduPongoApplication.getComponent().getContext()).equals("1")) {
            generateVa(type, id);
        } else {
            view.showInputDialog("genVaLain", type, id);
        }
    }

    /**
     * Each attach makes a new CompositeDisposable, so a presenter can be attached again after
     * detachView. This must run before any request or showBillList, since they all call view.
     */
    public void attachView(DetailBiayaLainView view) {
        this.view = view;
        this.disposables = new CompositeDisposable();
    }

    /**
     * clear() disposes every request added since attachView and leaves the container reusable.
     * Calling this before attachView throws NullPointerException, since disposables is still null.
     */
    public void detachView() {
        this.view = null;
        this.disposables.clear();
    }

    /**
     * Multi-bill text and id list, rebuilt from scratch in each multi-bill call of showBillList.
     */
    StringBuilder detailBuilder;
    StringBuilder idBuilder;
    /**
     * Type of the last bill in the multi-bill loop, passed to showDetail as the type for the whole
     * group.
     */
    String lastTipe;
    /**
     * Running sum of the remaining amounts in the multi-bill branch. It is reset to 0 at the start
     * of that branch.
     */
    int totalSisa=0;

    /**
     * noVa of the last bill in the multi-bill loop; it starts as the empty string and is
     * overwritten by every bill.
     */
    String lastNoVa="";

    /**
     * Turns the bills into one showDetail call. With one bill, its status, colors and texts come
     * from sisa, terbayar and batasBayar compared against today's date. With more than one, the
     * bills are summed into a total with a line for each bill. An empty list shows nothing. A null
     * list throws NullPointerException at the size() check before the try, so the exception
     * reaches the caller.
     */
    public void showBillList(ArrayList<ModelDetailBiayaLain> dataBiayaLain) {
        // The two labels differ only in the case of one letter, and that letter is what tells the
        // logged error which branch ran.
        String errorSource = dataBiayaLain.size() <= 1 ? "Detail Biaya Lain" : "Detail Biaya lain";
        try {

            // The loop runs at most once here, for index 0; with an empty list it does not run at
            // all.
            if (dataBiayaLain.size() <= 1) {


//                Single one bill
                for (int i = 0; i < dataBiayaLain.size(); i++) {

                    billingType = dataBiayaLain.get(i).tipe;
                    selectedBillId = dataBiayaLain.get(i).idBiayaLain;

                    // This is an exact, case-sensitive match, unlike the equalsIgnoreCase mapping
                    // in generateVa, so "VA" gets the pay label. A LANGUAGE_KEY of 1 picks the
                    // English text; any other value, including the default 0, picks the Indonesian
                    // one. A null tipe throws NullPointerException, which the catch below handles.
                    if (billingType.equals("va") || billingType.equals("tag_va"))
                        payButtonText = PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? "View Billing Details" : "Lihat Detail Tagihan";
                    else
                        payButtonText = PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? "Pay Billings" : "Bayar Tagihan";

                    billName = dataBiayaLain.get(i).nama;

                    // sisa and terbayar arrive as strings. A non-numeric or null value throws
                    // NumberFormatException, which the catch below logs, and no detail is shown.
                    int sisa = Integer.parseInt(dataBiayaLain.get(i).sisa);
                    int terbayar = Integer.parseInt(dataBiayaLain.get(i).terbayar);

                    // Read at each call, in the device's default time zone and locale.
                    calendar = Calendar.getInstance();
                    year = calendar.get(Calendar.YEAR);
                    dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                    month = calendar.get(Calendar.MONTH);

                    // batasBayar must hold at least three "-"-separated parts in year-month-day
                    // order. With fewer parts, reading index 1 or 2 throws
                    // ArrayIndexOutOfBoundsException, which the catch below handles. The shown due
                    // text uses batasBayar2 instead, formatted per language.
                    dueDateParts = dataBiayaLain.get(i).batasBayar.split("-");
                    dueYear = dueDateParts[0];
                    dueMonth = dueDateParts[1];
                    dueDay = dueDateParts[2];

                    // sisa is tested first, so a bill with nothing left counts as paid whatever
                    // terbayar says. This is the only branch that passes false, an empty due text
                    // and the fixed label "Bayar Tagihan" instead of payButtonText.
                    if (sisa == 0) {
                        //Sudah Lunas
                        view.showDetail(
                                billName,
                                CurrencyFormatter.formatRupiah(Integer.parseInt(dataBiayaLain.get(i).jumlah)),
                                dataBiayaLain.get(i).keterangan,
                                PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? R.string.sudahbayar_eng : R.string.sudahbayar,
                                R.drawable.circle_belumbayar,
                                R.drawable.button_sudahbayar,
                                R.color.text_sudahbayar,
                                "",
                                R.color.textPrimary,
                                "Bayar Tagihan",
                                false,
                                dataBiayaLain.get(i).tipe,
                                dataBiayaLain.get(i).idBiayaLain,
                                dataBiayaLain.get(i).noVa);
                    } else if (terbayar == 0) {
                        //Belum Bayar
                        if (year > Integer.parseInt(dueYear)) {
                            // Unpaid branch (terbayar is 0 and sisa is not 0), first case: today's
                            // year is past the due year. Each status here and below is shown by
                            // two calls that differ only in the sixth argument. When findByaktif
                            // returns an active local record, the button drawable follows the bill
                            // type: button_belumbayar for "va" or "tag_va", and button_sudahbayar
                            // otherwise. When it returns null, the drawable is always
                            // button_belumbayar. findByaktif is queried anew in each branch.
                            if (LocalBiayaLain.findByaktif() != null) {
                                view.showDetail(
                                        billName,
                                        CurrencyFormatter.formatRupiah(Integer.parseInt(dataBiayaLain.get(i).jumlah)),
                                        PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? "Please do your payment right away" : "Mohon segera melakukan pembayaran",
                                        PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? R.string.pesan_melewati_batas_eng : R.string.pesan_melewati_batas,
                                        R.drawable.circle_alpha,
                                        billingType.equals("va") || billingType.equals("tag_va") ? R.drawable.button_belumbayar : R.drawable.button_sudahbayar,
                                        R.color.white,
                                        PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? "Payment due : " + DateFormatter.formatEnglish(
                                                DateFormatter.convertDate(dataBiayaLain.get(i).batasBayar2)) : "Batas Pembayaran : " + DateFormatter.formatIndonesian(dataBiayaLain.get(i).batasBayar2),
                                        R.color.colorWarning,
                                        payButtonText,
                                        true,
                                        dataBiayaLain.get(i).tipe,
                                        dataBiayaLain.get(i).idBiayaLain,
                                        dataBiayaLain.get(i).noVa);
                            } else {
                                view.showDetail(
                                        billName,
                                        CurrencyFormatter.formatRupiah(Integer.parseInt(dataBiayaLain.get(i).jumlah)),
                                        PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? "Please do your payment right away" : "Mohon segera melakukan pembayaran",
                                        PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? R.string.pesan_melewati_batas_eng : R.string.pesan_melewati_batas,
                                        R.drawable.circle_alpha,
                                        R.drawable.button_belumbayar,
                                        R.color.white,
                                        PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? "Payment due : " + DateFormatter.formatEnglish(
                                                DateFormatter.convertDate(dataBiayaLain.get(i).batasBayar2)) : "Batas Pembayaran : " + DateFormatter.formatIndonesian(dataBiayaLain.get(i).batasBayar2),
                                        R.color.colorWarning,
                                        payButtonText,
                                        true,
                                        dataBiayaLain.get(i).tipe,
                                        dataBiayaLain.get(i).idBiayaLain,
                                        dataBiayaLain.get(i).noVa);
                            }
                        } else {
                            // month + 1 turns Calendar's zero-based month into the 1-based month
                            // of batasBayar. This case needs the same year and a later month: with
                            // due month 4, month 5 of the due year lands here. A later year was
                            // already taken above, and an earlier year fails the year == test.
                            if ((month + 1) > Integer.parseInt(dueMonth) && year == Integer.parseInt(dueYear)) {
                                // Lewat bulan batas pembayaran

                                if (LocalBiayaLain.findByaktif() != null) {
                                    view.showDetail(
                                            billName,
                                            CurrencyFormatter.formatRupiah(Integer.parseInt(dataBiayaLain.get(i).jumlah)),
                                            PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? "Please do your payment right away" : "Mohon segera melakukan pembayaran",
                                            PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? R.string.pesan_melewati_batas_eng : R.string.pesan_melewati_batas,
                                            R.drawable.circle_alpha,
                                            billingType.equals("va") || billingType.equals("tag_va") ? R.drawable.button_belumbayar : R.drawable.button_sudahbayar,
                                            R.color.white,
                                            PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? "Payment due : " + DateFormatter.formatEnglish(
                                                    DateFormatter.convertDate(dataBiayaLain.get(i).batasBayar2)) : "Batas Pembayaran : " + DateFormatter.formatIndonesian(dataBiayaLain.get(i).batasBayar2),
                                            R.color.colorWarning,
                                            payButtonText,
                                            true,
                                            dataBiayaLain.get(i).tipe,
                                            dataBiayaLain.get(i).idBiayaLain,
                                            dataBiayaLain.get(i).noVa);
                                } else {
                                    view.showDetail(
                                            billName,
                                            CurrencyFormatter.formatRupiah(Integer.parseInt(dataBiayaLain.get(i).jumlah)),
                                            PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? "Please do your payment right away" : "Mohon segera melakukan pembayaran",
                                            PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? R.string.pesan_melewati_batas_eng : R.string.pesan_melewati_batas,
                                            R.drawable.circle_alpha,
                                            R.drawable.button_belumbayar,
                                            R.color.white,
                                            PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? "Payment due : " + DateFormatter.formatEnglish(
                                                    DateFormatter.convertDate(dataBiayaLain.get(i).batasBayar2)) : "Batas Pembayaran : " + DateFormatter.formatIndonesian(dataBiayaLain.get(i).batasBayar2),
                                            R.color.colorWarning,
                                            payButtonText,
                                            true,
                                            dataBiayaLain.get(i).tipe,
                                            dataBiayaLain.get(i).idBiayaLain,
                                            dataBiayaLain.get(i).noVa);
                                }
                            } else if (dayOfMonth <= Integer.parseInt(dueDay) || (month + 1) != Integer.parseInt(dueMonth) || year != Integer.parseInt(dueYear)) {
                                // Belum lewat batas pembayaran

                                if (LocalBiayaLain.findByaktif() != null) {
                                    // The test is false only when year and month equal the due
                                    // ones and today is after the due day, so an earlier year or
                                    // month also lands here through the != tests. With due day 10
                                    // in the current month, day 10 still lands here and day 11
                                    // goes to the warning branch. This case shows keterangan and
                                    // the textPrimary color instead of the overdue message.
                                    view.showDetail(
                                            billName,
                                            CurrencyFormatter.formatRupiah(Integer.parseInt(dataBiayaLain.get(i).jumlah)),
                                            dataBiayaLain.get(i).keterangan,
                                            PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? R.string.belum_membayar_eng : R.string.belum_membayar,
                                            R.drawable.cirlce_sudahbayar,
                                            billingType.equals("va") || billingType.equals("tag_va") ? R.drawable.button_belumbayar : R.drawable.button_sudahbayar,
                                            R.color.white,
                                            PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? "Payment due : " + DateFormatter.formatEnglish(
                                                    DateFormatter.convertDate(dataBiayaLain.get(i).batasBayar2)) : "Batas Pembayaran : " + DateFormatter.formatIndonesian(dataBiayaLain.get(i).batasBayar2),
                                            R.color.textPrimary,
                                            payButtonText,
                                            true,
                                            dataBiayaLain.get(i).tipe,
                                            dataBiayaLain.get(i).idBiayaLain,
                                            dataBiayaLain.get(i).noVa);
                                } else {
                                    view.showDetail(
                                            billName,
                                            CurrencyFormatter.formatRupiah(Integer.parseInt(dataBiayaLain.get(i).jumlah)),
                                            dataBiayaLain.get(i).keterangan,
                                            PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? R.string.belum_membayar_eng : R.string.belum_membayar,
                                            R.drawable.cirlce_sudahbayar,
                                            R.drawable.button_belumbayar,
                                            R.color.white,
                                            PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? "Payment due : " + DateFormatter.formatEnglish(
                                                    DateFormatter.convertDate(dataBiayaLain.get(i).batasBayar2)) : "Batas Pembayaran : " + DateFormatter.formatIndonesian(dataBiayaLain.get(i).batasBayar2),
                                            R.color.textPrimary,
                                            payButtonText,
                                            true,
                                            dataBiayaLain.get(i).tipe,
                                            dataBiayaLain.get(i).idBiayaLain,
                                            dataBiayaLain.get(i).noVa);
                                }
                            } else {
                                // Peringatan Batas Pembayaran

                                if (LocalBiayaLain.findByaktif() != null) {
                                    // Reached only with the due year and month and a day past
                                    // dueDay, for example day 11 with due day 10. It shows the
                                    // same overdue message, circle_alpha and colorWarning as the
                                    // two overdue cases above.
                                    view.showDetail(
                                            billName,
                                            CurrencyFormatter.formatRupiah(Integer.parseInt(dataBiayaLain.get(i).jumlah)),
                                            PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? "Please do your payment right away" : "Mohon segera melakukan pembayaran",
                                            PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? R.string.pesan_melewati_batas_eng : R.string.pesan_melewati_batas,
                                            R.drawable.circle_alpha,
                                            billingType.equals("va") || billingType.equals("tag_va") ? R.drawable.button_belumbayar : R.drawable.button_sudahbayar,
                                            R.color.white,
                                            PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? "Payment due : " + DateFormatter.formatEnglish(
                                                    DateFormatter.convertDate(dataBiayaLain.get(i).batasBayar2)) : "Batas Pembayaran : " + DateFormatter.formatIndonesian(dataBiayaLain.get(i).batasBayar2),
                                            R.color.colorWarning,
                                            payButtonText,
                                            true,
                                            dataBiayaLain.get(i).tipe,
                                            dataBiayaLain.get(i).idBiayaLain,
                                            dataBiayaLain.get(i).noVa);
                                } else {
                                    view.showDetail(
                                            billName,
                                            CurrencyFormatter.formatRupiah(Integer.parseInt(dataBiayaLain.get(i).jumlah)),
                                            PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? "Please do your payment right away" : "Mohon segera melakukan pembayaran",
                                            PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? R.string.pesan_melewati_batas_eng : R.string.pesan_melewati_batas,
                                            R.drawable.circle_alpha,
                                            R.drawable.button_belumbayar,
                                            R.color.white,
                                            PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? "Payment due : " + DateFormatter.formatEnglish(
                                                    DateFormatter.convertDate(dataBiayaLain.get(i).batasBayar2)) : "Batas Pembayaran : " + DateFormatter.formatIndonesian(dataBiayaLain.get(i).batasBayar2),
                                            R.color.colorWarning,
                                            payButtonText,
                                            true,
                                            dataBiayaLain.get(i).tipe,
                                            dataBiayaLain.get(i).idBiayaLain,
                                            dataBiayaLain.get(i).noVa);
                                }
                            }
                        }
                    } else if (sisa > 0) {
                        // Sudah dibayar sebagian (cicilan)
                        if (year > Integer.parseInt(dueYear)) {
                            // Lewat tahun batas pembayaran

                            if (LocalBiayaLain.findByaktif() != null) {
                                // Partly paid branch: sisa is above 0 and terbayar is not 0. A
                                // negative sisa with a non-zero terbayar matches none of the three
                                // tests, so no detail is shown. These calls use the cicilan
                                // string, circle_sakit and, in place of the due-date text, the
                                // amount already paid; terbayar is parsed again for that text.
                                view.showDetail(
                                        billName,
                                        CurrencyFormatter.formatRupiah(Integer.parseInt(dataBiayaLain.get(i).jumlah)),
                                        PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? "Please do your payment right away" : "Mohon segera melakukan pembayaran",
                                        PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? R.string.cicilan_eng : R.string.cicilan,
                                        R.drawable.circle_sakit,
                                        billingType.equals("va") || billingType.equals("tag_va") ? R.drawable.button_belumbayar : R.drawable.button_sudahbayar,
                                        R.color.white,
                                        PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? "Charges that have been paid : " + CurrencyFormatter.formatRupiah(Integer.parseInt(dataBiayaLain.get(i).terbayar)) : "Tagihan yang telah dibayar : " + CurrencyFormatter.formatRupiah(Integer.parseInt(dataBiayaLain.get(i).terbayar)),
                                        R.color.colorWarning,
                                        payButtonText,
                                        true,
                                        dataBiayaLain.get(i).tipe,
                                        dataBiayaLain.get(i).idBiayaLain,
                                        dataBiayaLain.get(i).noVa);
                            } else {
                                view.showDetail(
                                        billName,
                                        CurrencyFormatter.formatRupiah(Integer.parseInt(dataBiayaLain.get(i).jumlah)),
                                        PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? "Please do your payment right away" : "Mohon segera melakukan pembayaran",
                                        PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? R.string.cicilan_eng : R.string.cicilan,
                                        R.drawable.circle_sakit,
                                        R.drawable.button_belumbayar,
                                        R.color.white,
                                        PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? "Charges that have been paid : " + CurrencyFormatter.formatRupiah(Integer.parseInt(dataBiayaLain.get(i).terbayar)) : "Tagihan yang telah dibayar : " + CurrencyFormatter.formatRupiah(Integer.parseInt(dataBiayaLain.get(i).terbayar)),
                                        R.color.colorWarning,
                                        payButtonText,
                                        true,
                                        dataBiayaLain.get(i).tipe,
                                        dataBiayaLain.get(i).idBiayaLain,
                                        dataBiayaLain.get(i).noVa);
                            }
                        } else {

                            // The partly-paid bill uses the same due-date order as the unpaid one.
                            // Instead of a due-date line it shows the amount already paid,
                            // formatted with formatRupiah.
                            if ((month + 1) > Integer.parseInt(dueMonth) && year == Integer.parseInt(dueYear)) {
                                // Lewat bulan batas pembayaran

                                if (LocalBiayaLain.findByaktif() != null) {
                                    view.showDetail(
                                            billName,
                                            CurrencyFormatter.formatRupiah(Integer.parseInt(dataBiayaLain.get(i).jumlah)),
                                            PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? "Please do your payment right away" : "Mohon segera melakukan pembayaran",
                                            PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? R.string.cicilan_eng : R.string.cicilan,
                                            R.drawable.circle_sakit,
                                            billingType.equals("va") || billingType.equals("tag_va") ? R.drawable.button_belumbayar : R.drawable.button_sudahbayar,
                                            R.color.white,
                                            PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? "Charges that have been paid : " + CurrencyFormatter.formatRupiah(Integer.parseInt(dataBiayaLain.get(i).terbayar)) : "Tagihan yang telah dibayar : " + CurrencyFormatter.formatRupiah(Integer.parseInt(dataBiayaLain.get(i).terbayar)),
                                            R.color.colorWarning,
                                            payButtonText,
                                            true,
                                            dataBiayaLain.get(i).tipe,
                                            dataBiayaLain.get(i).idBiayaLain,
                                            dataBiayaLain.get(i).noVa);
                                } else {
                                    view.showDetail(
                                            billName,
                                            CurrencyFormatter.formatRupiah(Integer.parseInt(dataBiayaLain.get(i).jumlah)),
                                            PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? "Please do your payment right away" : "Mohon segera melakukan pembayaran",
                                            PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? R.string.cicilan_eng : R.string.cicilan,
                                            R.drawable.circle_sakit,
                                            R.drawable.button_belumbayar,
                                            R.color.white,
                                            PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? "Charges that have been paid : " + CurrencyFormatter.formatRupiah(Integer.parseInt(dataBiayaLain.get(i).terbayar)) : "Tagihan yang telah dibayar : " + CurrencyFormatter.formatRupiah(Integer.parseInt(dataBiayaLain.get(i).terbayar)),
                                            R.color.colorWarning,
                                            payButtonText,
                                            true,
                                            dataBiayaLain.get(i).tipe,
                                            dataBiayaLain.get(i).idBiayaLain,
                                            dataBiayaLain.get(i).noVa);
                                }
                            } else if (dayOfMonth <= Integer.parseInt(dueDay) || (month + 1) != Integer.parseInt(dueMonth) || year != Integer.parseInt(dueYear)) {
                                // Belum lewat batas pembayaran

                                if (LocalBiayaLain.findByaktif() != null) {
                                    // In the not-yet-due case, unlike the unpaid branch, the
                                    // cicilan string and circle are kept, and the paid-amount text
                                    // is colored with textsecondary.
                                    view.showDetail(
                                            billName,
                                            CurrencyFormatter.formatRupiah(Integer.parseInt(dataBiayaLain.get(i).jumlah)),
                                            dataBiayaLain.get(i).keterangan,
                                            PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? R.string.cicilan_eng : R.string.cicilan,
                                            R.drawable.circle_sakit,
                                            billingType.equals("va") || billingType.equals("tag_va") ? R.drawable.button_belumbayar : R.drawable.button_sudahbayar,
                                            R.color.white,
                                            PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? "Charges that have been paid : " + CurrencyFormatter.formatRupiah(Integer.parseInt(dataBiayaLain.get(i).terbayar)) : "Tagihan yang telah dibayar : " + CurrencyFormatter.formatRupiah(Integer.parseInt(dataBiayaLain.get(i).terbayar)),
                                            R.color.textsecondary,
                                            payButtonText,
                                            true,
                                            dataBiayaLain.get(i).tipe,
                                            dataBiayaLain.get(i).idBiayaLain,
                                            dataBiayaLain.get(i).noVa);
                                } else {
                                    view.showDetail(
                                            billName,
                                            CurrencyFormatter.formatRupiah(Integer.parseInt(dataBiayaLain.get(i).jumlah)),
                                            dataBiayaLain.get(i).keterangan,
                                            PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? R.string.cicilan_eng : R.string.cicilan,
                                            R.drawable.circle_sakit,
                                            R.drawable.button_belumbayar,
                                            R.color.white,
                                            PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? "Charges that have been paid : " + CurrencyFormatter.formatRupiah(Integer.parseInt(dataBiayaLain.get(i).terbayar)) : "Tagihan yang telah dibayar : " + CurrencyFormatter.formatRupiah(Integer.parseInt(dataBiayaLain.get(i).terbayar)),
                                            R.color.textsecondary,
                                            payButtonText,
                                            true,
                                            dataBiayaLain.get(i).tipe,
                                            dataBiayaLain.get(i).idBiayaLain,
                                            dataBiayaLain.get(i).noVa);
                                }
                            } else {
                                // Peringatan Batas Pembayaran

                                if (LocalBiayaLain.findByaktif() != null) {
                                    // This is the same day-past-due case as in the unpaid branch,
                                    // shown with the overdue message and colorWarning.
                                    view.showDetail(
                                            billName,
                                            CurrencyFormatter.formatRupiah(Integer.parseInt(dataBiayaLain.get(i).jumlah)),
                                            PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? "Please do your payment right away" : "Mohon segera melakukan pembayaran",
                                            PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? R.string.cicilan_eng : R.string.cicilan,
                                            R.drawable.circle_sakit,
                                            billingType.equals("va") || billingType.equals("tag_va") ? R.drawable.button_belumbayar : R.drawable.button_sudahbayar,
                                            R.color.white,
                                            PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? "Charges that have been paid : " + CurrencyFormatter.formatRupiah(Integer.parseInt(dataBiayaLain.get(i).terbayar)) : "Tagihan yang telah dibayar : " + CurrencyFormatter.formatRupiah(Integer.parseInt(dataBiayaLain.get(i).terbayar)),
                                            R.color.colorWarning,
                                            payButtonText,
                                            true,
                                            dataBiayaLain.get(i).tipe,
                                            dataBiayaLain.get(i).idBiayaLain,
                                            dataBiayaLain.get(i).noVa);
                                } else {
                                    view.showDetail(
                                            billName,
                                            CurrencyFormatter.formatRupiah(Integer.parseInt(dataBiayaLain.get(i).jumlah)),
                                            PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? "Please do your payment right away" : "Mohon segera melakukan pembayaran",
                                            PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? R.string.cicilan_eng : R.string.cicilan,
                                            R.drawable.circle_sakit,
                                            R.drawable.button_belumbayar,
                                            R.color.white,
                                            PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? "Charges that have been paid : " + CurrencyFormatter.formatRupiah(Integer.parseInt(dataBiayaLain.get(i).terbayar)) : "Tagihan yang telah dibayar : " + CurrencyFormatter.formatRupiah(Integer.parseInt(dataBiayaLain.get(i).terbayar)),
                                            R.color.colorWarning,
                                            payButtonText,
                                            true,
                                            dataBiayaLain.get(i).tipe,
                                            dataBiayaLain.get(i).idBiayaLain,
                                            dataBiayaLain.get(i).noVa);
                                }
                            }
                        }
                    }
                }
            } else if (dataBiayaLain.size() > 1) {


//                Multi Bills


                detailBuilder = new StringBuilder();
                // Both builders and the total are reset on every multi-bill call, so a repeated
                // call does not append to the previous list or sum.
                idBuilder = new StringBuilder();
                totalSisa = 0;

                for (int i = 0; i < dataBiayaLain.size(); i++) {


                    billingType = dataBiayaLain.get(i).tipe;
                    // selectedBillId and billingType are overwritten for every bill; after the
                    // loop they hold the last bill's values.
                    selectedBillId = dataBiayaLain.get(i).idBiayaLain;
                    // Sums remaining amounts: sisa "1500" and "2500" give 4000. The sum is an int,
                    // so a total past Integer.MAX_VALUE wraps to a negative number. A non-numeric
                    // sisa throws before showDetail, which runs only after the loop, so one bad
                    // entry means nothing is shown.
                    totalSisa += Integer.parseInt(dataBiayaLain.get(i).sisa);
                    lastTipe = dataBiayaLain.get(i).tipe;
                    lastNoVa = dataBiayaLain.get(i).noVa;



                    // Decided again for each bill, so the last bill's type sets the single button
                    // label of the group.
                    if (billingType.equals("va") || billingType.equals("tag_va"))
                        payButtonText = PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? "View Billing Details" : "Lihat Detail Tagihan";
                    else
                        payButtonText = PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? "Pay Billings" : "Bayar Tagihan";

                    String newEntry;
                    String billID;



                    // Both branches build the same text: the name, a newline, a space and a tab,
                    // the remaining amount (sisa, not jumlah), and a newline. Only the id differs:
                    // every id but the last gets a trailing "-", so ids 12, 15 and 20 give
                    // "12-15-20".
                    if(i==dataBiayaLain.size()-1){
                         newEntry = dataBiayaLain.get(i).nama + "\n"
                                + " \t" +CurrencyFormatter.formatRupiah(Integer.parseInt(dataBiayaLain.get(i).sisa)) + "\n";

                        billID = dataBiayaLain.get(i).idBiayaLain;
                    }else{

                         newEntry = dataBiayaLain.get(i).nama + "\n"
                                + " \t" +CurrencyFormatter.formatRupiah(Integer.parseInt(dataBiayaLain.get(i).sisa)) + "\n";

                        billID = dataBiayaLain.get(i).idBiayaLain +"-";
                    }

                    // Entries are appended in list order, so the text and the id list follow the
                    // order of dataBiayaLain.
                    detailBuilder.append(newEntry);
                    idBuilder.append(billID);


                }

                // The group uses fixed drawables and the multi_biaya_lain string. It passes the
                // total of remaining amounts, the per-bill lines as the description, lastTipe,
                // lastNoVa, and the joined id string in the slot where the single-bill branch
                // passes one idBiayaLain.
                view.showDetail(
                        PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? "Totals" : "Total Tagihan",
                        CurrencyFormatter.formatRupiah(totalSisa),
                        detailBuilder.toString(),
                        R.string.multi_biaya_lain,
                        R.drawable.circle_belumbayar,
                        R.drawable.button_belumbayar,
                        R.color.white,
                        PrefsHelper.getInt(LANGUAGE_KEY, 0) == 1 ? "Unpaid Bills" : "Tagihan belum dibayar",
                        R.color.textPrimary,
                        payButtonText,
                        true,
                        lastTipe,
                        idBuilder.toString(),
                        lastNoVa);




            }


        }catch (Exception e){
            // Any exception in either branch ends here, including one thrown by the view. No view
            // method is called from here, so the screen shows no error. The message is logged with
            // getNis() of the first stored LocalBio and with errorSource only when at least one
            // bio exists and the message is non-null; otherwise the exception is dropped.
            List<LocalBio> bios = LocalBio.getAllbio();

            if(bios!=null && bios.size()>0){
                if(e.getMessage()!=null){
                    AppSessionHelper.getInstance().logError(e.getMessage(), bios.get(0).getNis(),errorSource);
                }
            }
        }
    }
}
