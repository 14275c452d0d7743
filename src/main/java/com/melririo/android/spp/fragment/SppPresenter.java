/*
 * Presents a student's monthly school-fee bills. It downloads the fee limits and then the bills,
 * caches both in local tables, and turns a chosen month into the status text, colours and button
 * state that SppView shows. attach must run before any other call, because it sets the view and
 * the CompositeDisposable that every request joins; detach drops the view and cancels pending
 * requests. fetchBatasSpp saves the fee, due day and discount settings, and only when a fee was
 * saved does its completion start fetchSpp, which replaces the cached bills and lists them.
 * bindMonth and bindBillStatus read those cached rows to describe one month, while onMonthClick
 * and updateTotal keep a multi-month selection and its running total in presenter fields.
 */
package com.melririo.android.spp.fragment;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.activeandroid.ActiveAndroid;
import com.melririo.android.BaseAPI;
import com.melririo.android.EduPongoApplication;
import com.melririo.android.R;
import com.melririo.android.model.Bulan;
import com.melririo.android.model.ModelBatasSPP;
import com.melririo.android.model.ModelGenerateVa;
import com.melririo.android.model.ModelSppVa;
import com.melririo.android.model.local.LocalBatas;
import com.melririo.android.model.local.LocalBio;
import com.melririo.android.model.local.LocalSPP;
import com.melririo.android.model.local.LocalSiswa;
import com.melririo.android.service.NotificationKeys;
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

public class SppPresenter {

    /**
     * Set by attach and nulled by detach; the methods that reach it assume attach ran first.
     */
    private SppView view;
    /**
     * A new container is made on each attach. Requests are added here so detach or an error path
     * can cancel them with clear, which leaves the container usable for later requests.
     */
    private CompositeDisposable disposables;
    /**
     * Counts fetchSpp retries after timeouts. Values 0, 1 and 2 allow a retry, so at most three
     * retries follow the first attempt.
     */
    private int sppRetryCount = 0;

    /**
     * The injector builds it with no arguments; the view and the disposables come later from
     * attach.
     */
    @Inject
    public SppPresenter() {
    }
    /**
     * Formatted fee last chosen by bindBillStatus. It keeps its old value when that method only
     * starts a limits download.
     */
    private String discountText = "";
    /**
     * sppAmount, paidAmount, type, active and month hold the fields of the bill bindMonth is
     * checking. A bill with a null field keeps the value parsed from an earlier bill or an earlier
     * call.
     */
    private int sppAmount;
    private int paidAmount;
    private String type;
    private String active;
    private int month;

    private BaseAPI apiService;
    private EduPongoApplication application;
    /**
     * Payment data from the latest generateVa response, read when that request completes; set to
     * null after a refused response.
     */
    private ModelGenerateVa.Data vaData;
    /**
     * isVa and isNotVa are set only by showSppList, always as opposites.
     */
    private boolean isVa;
    private boolean isNotVa;
    /**
     * Recomputed by bindMonth and bindBillStatus; while true, the pay button is disabled for
     * months that would otherwise allow paying.
     */
    private boolean isVaActive;
    /**
     * School-year slot last highlighted by a plain click. -1 means none yet, and resetSelection
     * restores it.
     */
    private int lastPosition = -1;
    /**
     * Running sum of what is still owed for the months in selectedMonths; updateTotal adjusts it
     * and resetSelection zeroes it.
     */
    private int totalAmount;
    /**
     * Selected months joined by dashes, rebuilt by buildSelectedText after each change.
     */
    private StringBuilder selectedText;
    /**
     * Whether at least one month is selected; it is passed to the view with each selection change.
     */
    private boolean hasSelection;
    /**
     * Counts fetchBatasSpp retries after timeouts, allowing at most three, the same way
     * sppRetryCount does.
     */
    private int batasRetryCount;
    /**
     * Calendar months (1-12) of unpaid bills picked in detail mode, in click order. A new list is
     * made when selectCount is zero.
     */
    private List<Integer> selectedMonths;
    /**
     * Number of detail-mode clicks since the last resetSelection. Zero makes the next click start
     * a fresh selectedMonths list.
     */
    private int selectCount;

    /**
     * Shows the logout dialog after a refused response. If cariSiswaHapus returns any students,
     * the first one's name is shown and nothing is saved. Otherwise the stored row with the same
     * token and base URL, when found, gets status "0", and the given student's name is shown.
     */
    private void deactivateSiswa(LocalSiswa siswa){
        List<LocalSiswa> listSiswa = LocalSiswa.cariSiswaHapus();
        if (listSiswa != null && listSiswa.size() > 0) {
            view.showLogoutDialog(listSiswa.get(0).getName());
        } else {
            LocalSiswa storedSiswa = LocalSiswa.findByTokenUrl(siswa.getToken(), siswa.getBaseurl());
            if (storedSiswa!=null) {
                storedSiswa.status = "0";
                storedSiswa.save();
            }
            view.showLogoutDialog(siswa.getName());
        }
    }

    /**
     * Joins selectedMonths with dashes, so [7, 8, 10] gives "7-8-10" and an empty list gives an
     * empty string. With a null list, selectedText is left as it was.
     */
    private void buildSelectedText() {
        if (selectedMonths != null) {
            selectedText = new StringBuilder();
            for (int i = 0; i < selectedMonths.size(); i++) {
                String data = i == selectedMonths.size() - 1
                        ? String.valueOf(selectedMonths.get(i))
                        : String.valueOf(selectedMonths.get(i)) + "-";
                selectedText.append(data);
            }
        }
    }

    /**
     * Adds what is still owed for selectedMonth to totalAmount for "plus", and subtracts it for
     * any other action. The owed amount is the discounted fee when the month is in the
     * comma-separated keringananBulan list, otherwise the normal fee, minus what the stored bill
     * says is paid. Example: fee 500000, keringananSpp 300000, keringananBulan "7,8", and month 8
     * with 100000 paid adds 200000. Cached limits must exist, and their fee fields must parse as
     * integers.
     */
    private void updateTotal(int selectedMonth, String action) {
            int terbayar = 0;
            // A missing bill or an empty terbayar counts as nothing paid.
            LocalSPP sppterbayar = LocalSPP.findSPPbybulanAda(selectedMonth);
            if(sppterbayar!=null && sppterbayar.getTerbayar()!=null && !sppterbayar.getTerbayar().equals("")){
                System.out.println("??? terbayar 0 "+sppterbayar.getTerbayar());
                terbayar = Integer.parseInt(sppterbayar.getTerbayar());
            }

        System.out.println("??? terbayar"+terbayar);

            if (action.equals("plus")){
                if ( LocalBatas.getBatas().getKeringananBulan() != null && !LocalBatas.getBatas().getKeringananBulan().equals("")
                        && LocalBatas.getBatas().getKeringananSpp() != null && !LocalBatas.getBatas().getKeringananSpp().equals("")) {
                    String months [] = LocalBatas.getBatas().getKeringananBulan().split(",");
                    // A first entry of "0" means no discount months, so the normal fee applies.
                    if (!months[0].equals("0")) {

                        // The loop stops at the first matching month. The normal fee is added only
                        // when the loop reaches the last entry without a match, so exactly one
                        // amount is added.
                        for (int i=0;i < months.length;i++){
                            if (String.valueOf(selectedMonth).equals(months[i])){
                                totalAmount = totalAmount + (Integer.parseInt(LocalBatas.getBatas().getKeringananSpp())-terbayar);
                                break;
                            } else if (i== months.length-1){
                                totalAmount = totalAmount + (Integer.parseInt(LocalBatas.getBatas().getSpp())-terbayar);
                            }
                        }
                    } else
                        totalAmount = totalAmount + (Integer.parseInt(LocalBatas.getBatas().getSpp())-terbayar);
                } else
                    totalAmount = totalAmount + (Integer.parseInt(LocalBatas.getBatas().getSpp())-terbayar);

            } else
                if ( LocalBatas.getBatas().getKeringananBulan() != null && !LocalBatas.getBatas().getKeringananBulan().equals("")
                        && LocalBatas.getBatas().getKeringananSpp() != null && !LocalBatas.getBatas().getKeringananSpp().equals("")) {
                    // Subtraction mirrors the plus branch with the same fee choice. Removing a
                    // month therefore takes back what adding it added, as long as the stored paid
                    // amount has not changed in between.
                    String months [] = LocalBatas.getBatas().getKeringananBulan().split(",");
                    if (!months[0].equals("0")) {

                        for (int i=0;i < months.length;i++){
                            if (String.valueOf(selectedMonth).equals(months[i])){
                                totalAmount = totalAmount - (Integer.parseInt(LocalBatas.getBatas().getKeringananSpp())-terbayar);
                                break;
                            } else if (i== months.length-1){
                                totalAmount = totalAmount - (Integer.parseInt(LocalBatas.getBatas().getSpp())-terbayar);
                            }
                        }
                    } else
                        totalAmount = totalAmount - (Integer.parseInt(LocalBatas.getBatas().getSpp())-terbayar);
                } else
                    totalAmount = totalAmount - (Integer.parseInt(LocalBatas.getBatas().getSpp())-terbayar);
    }

    /**
     * Fills the month detail from the cached limits: the fee text, whether the deadline has
     * passed, and whether paying is allowed. month is a calendar month from 1 to 12. bulan is
     * indexed by zero-based calendar month, both through Calendar.MONTH and through month - 1, so
     * it needs an entry for each of them.
     */
    private void bindBillStatus(int month, List<Bulan> bulan) {
        // A VA counts as active when findSPPfindVa("va") returns a row with tipe "va" and active
        // other than "0".
        isVaActive = (LocalSPP.findSPPfindVa("va") != null && LocalSPP.findSPPfindVa("va").getTipe().equalsIgnoreCase("va")) && !LocalSPP.findSPPfindVa("va").getActive().equals("0") ;

        int paidMonth;
        int semester;
        int margin = 6;
        int activeMonth;

        // January to June count as semester 2 and July to December as semester 1. For example,
        // month 3 gives activeMonth 9, and month 8 gives activeMonth 2.
        if (month <= margin) {
            //dipilih bulan sebelum juli Jan - Jun
            activeMonth = month + 6;
            semester = 2;
        } else {
            activeMonth = month - margin;
            semester = 1;
        }

            // The discounted fee is shown when month appears in keringananBulan and the list's
            // first entry is not "0". Any other cached limits show the normal fee.
            if (LocalBatas.getBatas() != null
                    && LocalBatas.getBatas().getKeringananBulan() != null
                    && !LocalBatas.getBatas().getKeringananBulan().equals("")
                    && LocalBatas.getBatas().getKeringananSpp() != null
                    && !LocalBatas.getBatas().getKeringananSpp().equals("")) {

                String months[] = LocalBatas.getBatas().getKeringananBulan().split(",");
                if (!months[0].equals("0")) {
                    // Each miss overwrites discountText with the normal fee, and a match breaks
                    // out, so the final value says whether any entry matched.
                    for (String monthKeringanan : months) {
                        if (String.valueOf(month).equals(monthKeringanan)) {
                            discountText = CurrencyFormatter.formatRupiah(Integer.parseInt(LocalBatas.getBatas().getKeringananSpp()));
                            break;
                        } else
                            discountText = CurrencyFormatter.formatRupiah(Integer.parseInt(LocalBatas.getBatas().getSpp()));
                    }
                } else
                    discountText = CurrencyFormatter.formatRupiah(Integer.parseInt(LocalBatas.getBatas().getSpp()));

            } else if (LocalBatas.getBatas() == null) {
                // The download runs asynchronously, so the block below is skipped on this call and
                // no detail is shown yet.
                fetchBatasSpp(false);
            } else
                discountText = CurrencyFormatter.formatRupiah(Integer.parseInt(LocalBatas.getBatas().getSpp()));

        // Nothing reaches the view unless cached limits with a due day exist.
        if (LocalBatas.getBatas() != null && LocalBatas.getBatas().getBatasSppTgl() != null) {
            Calendar cal = Calendar.getInstance();
            int today = cal.get(Calendar.DAY_OF_MONTH);
            int currentMonth = cal.get(Calendar.MONTH);
            // Semester of the current month as the bulan entry for it reports; Calendar.MONTH is
            // zero-based, like the list index.
            paidMonth = bulan.get(currentMonth).getSemester();
            String tahunAjaran;
            // A stored language value of 1 picks English text and resources; any other value picks
            // Indonesian.
            if (PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0)  == 1)
                tahunAjaran = (DateFormatter.toEnglish(bulan.get(month - 1).getBulan()));
            else
                tahunAjaran = (DateFormatter.toIndonesian(bulan.get(month - 1).getBulan()));

            String label;
            int statusText;
            int colorLabel;
            int drawableCircle;
            int drawableButton;
            int colorButtonText;
            boolean enabled;

            // sudah melewati batas pembayaran: semester lalu, bulan lalu, atau bulan ini setelah tanggal batas
            if (semester < paidMonth
                    || (semester == paidMonth && (currentMonth + 1) > month)
                    || (today > Integer.parseInt(LocalBatas.getBatas().getBatasSppTgl()) && (currentMonth + 1) == month)) {
                // The due-day test is strict, so the due day itself is not yet overdue. Example:
                // on 20 March with due day 10, March is overdue because 20 > 10, and January is
                // overdue as an earlier month of the same semester. May is not overdue, provided
                // bulan reports semester 2 for March.
                label = PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1
                        ? "Please do your payment right away" : "Mohon segera melakukan pembayaran";
                statusText = PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1
                        ? R.string.pesan_melewati_batas_eng : R.string.pesan_melewati_batas;
                colorLabel = R.color.colorWarning;
                drawableCircle = R.drawable.circle_telatbayar;
            } else {
                // Before the deadline, the label shows the due day followed by the month name
                // taken from bulan.
                label = (PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) != 1 ? "Batas Pembayaran : " : "Payment Due : ")
                        + LocalBatas.getBatas().getBatasSppTgl() + " " + tahunAjaran;
                statusText = PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1
                        ? R.string.belum_membayar_eng : R.string.belum_membayar;
                colorLabel = R.color.textPrimary;
                drawableCircle = R.drawable.circle_belumbayar;
            }

            // While a VA is active, the pay button is disabled for any month shown here.
            if (isVaActive) {
                drawableButton = R.drawable.button_sudahbayar;
                colorButtonText = R.color.text_sudahbayar;
                enabled = false;
            } else {
                drawableButton = R.drawable.button_belumbayar;
                colorButtonText = R.color.white;
                enabled = true;
            }

            // activeMonth tells the view which school-year slot the detail belongs to.
            view.showMonthDetail(discountText, label, statusText, colorLabel, drawableCircle, drawableButton, colorButtonText,
                    (PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1 ? R.string.bayar_tagihan_eng : R.string.bayar_tagihan),
                    enabled, activeMonth);
        }

    }

    public void reload() {
        // The height measure is scheduled only when no SPP item height is stored. A NullPointerException
        // from the call is ignored.
        if (PrefsHelper.getInt(NotificationKeys.SPP_ITEM_HEIGHT_KEY, 0) == 0) {
            try {
                view.scheduleHeightMeasure();
            } catch (NullPointerException ignore) {

            }
        }

    }

    /**
     * monthPosition is the zero-based school-year slot: 0-5 map to July-December (0 gives 7), and
     * 6-11 map to January-June (6 gives 1). In detail mode a click toggles an unpaid month in the
     * selection; otherwise it only moves the single highlight.
     */
    public void onMonthClick(int monthPosition, View view, boolean monthDetail) {
        int selectedMonth;

            if (monthPosition + 1 <= 6) {
                selectedMonth = monthPosition + 7;
            } else {
                selectedMonth = monthPosition - 5;
            }
        if (monthDetail) {
            // Only months with no bill found by findSPPbybulan can be selected; clicks on other
            // months do nothing.
            LocalSPP spp = LocalSPP.findSPPbybulan(selectedMonth);
            if (spp == null) {
                // The first click after resetSelection, or the first click ever, starts a new list
                // and drops any months kept from before.
                if (selectCount <= 0) {
                    selectCount++;
                    selectedMonths = new ArrayList<>();
                } else {
                    selectCount++;
                }

                if (selectedMonths.contains(selectedMonth)) {
                    // The cast makes remove drop the value rather than treat the month as a list
                    // index.
                    selectedMonths.remove((Integer)selectedMonth);
                    //update total
                    updateTotal(selectedMonth, "kurang");
                    buildSelectedText();
                    this.view.selectMonth(view, hasSelection, R.color.white, R.drawable.button_belumbayar, selectedText.toString(), totalAmount);

                    // When the last month is removed, the view is told twice: first with the
                    // updated total, then with hasSelection false and the sudahbayar button
                    // drawable.
                    if (selectedMonths.size() > 0){
                        return;
                    } else {
                        hasSelection = false;
                        buildSelectedText();
                        this.view.selectMonth(view, hasSelection, R.color.white, R.drawable.button_sudahbayar, selectedText.toString(), totalAmount);
                    }
                } else {
                    //update total
                    updateTotal(selectedMonth, "plus");
                    // updateTotal reads only the month and the cached tables, so updating the
                    // total before adding the month gives the same sum.
                    selectedMonths.add(selectedMonth);
                    for (int i = 0; i < selectedMonths.size() ; i++){
                        System.out.println("??? month"+String.valueOf(selectedMonths.get(i)));
                    }
                    hasSelection = true;
                    buildSelectedText();
                    this.view.selectMonth(view, hasSelection, R.color.colorPrimary, R.drawable.button_belumbayar, selectedText.toString(), totalAmount);

                }

            }
        } else {
            int color = R.color.colorPrimary;
            // The very first click passes colorPrimary as the first colour, a click on a new slot
            // passes white, and lastPosition is updated in every case.
            if (lastPosition != -1) {
                // bulan yang sama tidak di-highlight ulang
                if (lastPosition != monthPosition) {
                    color = R.color.white;
                    this.view.highlightMonth(view, lastPosition, monthPosition, selectedMonth, color, R.color.colorPrimary);
                }
            } else {
                this.view.highlightMonth(view, lastPosition, monthPosition, selectedMonth, color, R.color.colorPrimary);
            }
            lastPosition = monthPosition;
        }


    }

    /**
     * After this, the next detail click creates a new month list, the running total is zero and no
     * slot is highlighted. selectedMonths, hasSelection and selectedText keep their values until
     * then.
     */
    public void resetSelection() {
        selectCount = 0;
        totalAmount = 0;
        lastPosition = -1;
        this.view.uncheckSwitch();
    }

    /**
     * Asks the server for a VA of the given billing type. A successful response is stored in
     * vaData, and completion opens the payment detail from it; a refused one clears it.
     */
    public void generateVa(String typeBilling) {
        if (AppSessionHelper.getInstance().isNetworkConnected()) {
            AppSessionHelper.getInstance().logAnalyticsEvent( "spp_generate_va");
            view.showLoading(false);
            application = EduPongoApplication.from(EduPongoApplication.getComponent().getContext());
            apiService = application.getApi();
            // The request runs on an io thread and its callbacks run on the main thread. The
            // subscription is kept in disposables, so detach or clear cancels it.
            disposables.add(apiService.generatesppva(PrefsHelper.getString(NotificationKeys.TOKEN_KEY, ""), typeBilling)
                    .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                    .subscribeWith(new DisposableObserver<ModelGenerateVa>() {
                        @Override
                        public void onError(Throwable e) {
                            // A timeout shows the no-internet message. A message containing
                            // "Failed to connect to" cancels every pending request through clear,
                            // and any other error shows its message. Loading is hidden in each
                            // case.
                            if (e instanceof SocketTimeoutException) {

                                view.showNoInternet();
                            } else if (e.getMessage()!=null && e.getMessage().contains("Failed to connect to")){
                                disposables.clear();
                                view.hideLoading();
                            } else {
                                view.showVaError(e.getMessage());
                            }
                            view.hideLoading();
                        }

                        @Override
                        public void onComplete() {

                            // vaData is read here rather than in onNext, so the payment detail
                            // opens only after the response stream ends.
                            if (vaData != null) {
                                System.out.println("??? masuk complite");
                                view.openPaymentDetail(vaData.tipe, vaData.waktuBerakhir2, vaData.jumlah, vaData.nomorVa, vaData.sisa, vaData.typeBilling);
                            }
                        }

                        @Override
                        public void onNext(ModelGenerateVa va) {
                            // A response flagged as an error, or one with no data, shows its
                            // message and clears vaData, so completion opens nothing.
                            if (!va.error && va.data != null) {
                                vaData = va.data;
                            } else {
                                vaData = null;
                                view.hideLoading();
                                view.showVaError(va.errorMessage);
                            }
                        }
                    }));

        } else {
            view.showNoInternet();
            view.hideLoading();
        }
    }

    /**
     * With a student whose aktif value is "on", the session is reset for that student's NIS and
     * base URL and navigation follows. With no such student, the student session is restored
     * instead.
     */
    public void logout(FragmentActivity activity) {
        LocalSiswa siswa = LocalSiswa.findByaktif("on");
        if (siswa != null) {
            AppSessionHelper.getInstance().resetSessionAndNavigate(activity, siswa.getNis(), siswa.getBaseurl());
        } else {
            AppSessionHelper.getInstance().restoreSiswaSession();
        }
    }

    /**
     * Downloads the fee limits with the stored token, and fromUserUpdate goes to showLoading.
     * Success replaces the cached limits and then starts fetchSpp; offline, the cached bills are
     * listed instead.
     */
    public void fetchBatasSpp(boolean fromUserUpdate) {
        if (AppSessionHelper.getInstance().isNetworkConnected()) {
            view.showLoading(fromUserUpdate);
            application = EduPongoApplication.from(EduPongoApplication.getComponent().getContext());
            apiService = application.getApi();
            disposables.add(apiService.getBatasSPP(PrefsHelper.getString(NotificationKeys.TOKEN_KEY, ""))

                    .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                    .subscribeWith(new DisposableObserver<ModelBatasSPP>() {
                        @Override
                        public void onError(Throwable e) {
                            if (e instanceof SocketTimeoutException) {
                                // coba ulang paling banyak tiga kali
                                if (batasRetryCount <= 2 && AppSessionHelper.getInstance().isNetworkConnected()) {
                                    // The early return keeps loading visible for the new attempt.
                                    // The count is raised after the new request is started.
                                    fetchBatasSpp(fromUserUpdate);
                                    batasRetryCount = batasRetryCount + 1;
                                    return;
                                } else {
                                    view.showConnectionError();
                                }
                            } else if (e.getMessage()!=null && e.getMessage().contains("Failed to connect to")){
                                // clear cancels every request in disposables, including a running
                                // fetchSpp or generateVa.
                                disposables.clear();
                                view.showError();
                            } else {
                                view.showConnectionError();
                            }
                            view.hideLoading();
                        }

                        @Override
                        public void onComplete() {
                            // The limits are read back from the table, so fetchSpp runs only if a
                            // row with a fee is cached.
                            LocalBatas batas = LocalBatas.getBatas();
                            if (batas != null && batas.getSpp() != null)
                                fetchSpp();
                            else {
                                view.showError();
                                view.hideLoading();
                            }
                        }

                        @Override
                        public void onNext(ModelBatasSPP batas) {
                            if (!batas.error && batas.data != null) {
                                // Old limits are deleted first, so the new row replaces them.
                                if (LocalBatas.getBatas() != null)
                                    LocalBatas.deleteAllbatas();

                                LocalBatas spp = new LocalBatas(batas.data.spp, batas.data.batasSppTgl, batas.data.keringananSpp, batas.data.keringananBulan);
                                spp.save();
                            } else {
                                // A response flagged as an error, or one without data, cancels
                                // pending requests and shows the logout dialog. The dialog names
                                // the active student, or "Murid" when no student is active.
                                disposables.clear();
                                try {
                                    LocalSiswa siswa = LocalSiswa.findByaktif("on");
                                    if (siswa != null) {
                                        deactivateSiswa(siswa);
                                    } else {
                                        view.showLogoutDialog("Murid");
                                    }
                                } catch (NullPointerException e) {
                                    // A NullPointerException here is logged with the first stored
                                    // NIS when a bio and a message exist; otherwise it is dropped.
                                    List<LocalBio> localBios = LocalBio.getAllbio();
                                    if (localBios != null && localBios.size() > 0) {
                                        if (e.getMessage()!=null) {
                                            AppSessionHelper.getInstance().logError(e.getMessage(), localBios.get(0).getNis(), "sppFragment batas");
                                        }
                                    }
                                }
                            }
                        }
                    }));

        } else {
            view.showNoInternet();
            view.hideLoading();
            // The cached bills are passed on as the query returns them, null included.
            showSppList(LocalSPP.getAllSPP());
        }
    }

    /**
     * Downloads the bill list with the stored token, replaces the cached bills on success and
     * lists them; on failure or offline it lists whatever is cached. The outer try covers only
     * starting the request, because the callbacks run later on the main thread, outside it.
     */
    public void fetchSpp() {
        try{
        if (AppSessionHelper.getInstance().isNetworkConnected()) {
            application = EduPongoApplication.from(EduPongoApplication.getComponent().getContext());
            apiService = application.getApi();
            disposables.add(apiService.getSPPBaru(PrefsHelper.getString(NotificationKeys.TOKEN_KEY, ""))
                    .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                    .subscribeWith(new DisposableObserver<ModelSppVa>() {
                        @Override
                        public void onError(Throwable e) {
                            if (e instanceof SocketTimeoutException) {
                                // coba ulang paling banyak tiga kali
                                if (sppRetryCount <= 2 && AppSessionHelper.getInstance().isNetworkConnected()) {
                                    // Unlike fetchBatasSpp, this path does not return, but no
                                    // other step follows it, so loading stays visible for the
                                    // retry.
                                    fetchSpp();
                                    sppRetryCount = sppRetryCount + 1;
                                } else {
                                    view.showConnectionError();
                                    view.hideLoading();
                                    List<LocalSPP> sppList = LocalSPP.getAllSPP();
                                    if (sppList != null) {
                                        showSppList(sppList);
                                    }
                                }
                            } else if (e.getMessage()!=null && e.getMessage().contains("Failed to connect to")){
                                disposables.clear();
                                view.showError();
                                view.hideLoading();
                                List<LocalSPP> sppList = LocalSPP.getAllSPP();
                                if (sppList != null) {
                                    showSppList(sppList);
                                }
                            } else {
                                view.showConnectionError();
                                view.hideLoading();
                                List<LocalSPP> sppList = LocalSPP.getAllSPP();
                                if (sppList != null) {
                                    showSppList(sppList);
                                }
                            }

                        }

                        @Override
                        public void onComplete() {
                            // Loading is hidden only when the cache query returns a list.
                            List<LocalSPP> sppList = LocalSPP.getAllSPP();
                            if (sppList != null) {
                                showSppList(sppList);
                                view.hideLoading();
                            }
                        }

                        @Override
                        public void onNext(ModelSppVa spp) {
                            if (!spp.error && spp.data != null) {
                                // Old bills are deleted before the transaction starts, so the
                                // delete is not part of it. The inserts commit together only after
                                // setTransactionSuccessful, and endTransaction in finally closes
                                // the transaction even if a save throws.
                                if (LocalSPP.getAllSPP() != null)
                                    LocalSPP.deleteAllSPP();
                                ActiveAndroid.beginTransaction();
                                try {
                                    for (int i = 0; i < spp.data.size(); i++) {
                                        LocalSPP sppbaru = new LocalSPP(spp.data.get(i).bulan, spp.data.get(i).tanggal, spp.data.get(i).tanggal2, spp.data.get(i).active, spp.data.get(i).spp, spp.data.get(i).terbayar, spp.data.get(i).tipe, spp.data.get(i).ta, spp.data.get(i).telat, spp.data.get(i).grub);
                                        sppbaru.save();
                                    }
                                    ActiveAndroid.setTransactionSuccessful();
                                } finally {
                                    ActiveAndroid.endTransaction();
                                }
                            } else {
                                // Refusal is handled as in fetchBatasSpp, but logged under its own
                                // tag.
                                disposables.clear();
                                try {
                                    LocalSiswa siswa = LocalSiswa.findByaktif("on");
                                    if (siswa != null) {
                                        deactivateSiswa(siswa);
                                    } else {
                                        view.showLogoutDialog("Murid");
                                    }
                                } catch (NullPointerException e) {
                                    List<LocalBio> localBios = LocalBio.getAllbio();
                                    if (localBios != null && localBios.size() > 0) {
                                        if (e.getMessage()!=null) {
                                            AppSessionHelper.getInstance().logError(e.getMessage(), localBios.get(0).getNis(), "sppFragment spp");
                                        }
                                    }
                                }
                            }
                        }
                    }));

        } else {
            view.showNoInternet();
            view.hideLoading();
            List<LocalSPP> sppList = LocalSPP.getAllSPP();
            if (sppList != null) {
                showSppList(sppList);
                view.hideLoading();
            }
        }
        } catch (Exception ignore){

        }
    }

    /**
     * Must be called before any request or bind method. It sets the view and replaces disposables
     * with a fresh container.
     */
    public void attach(SppView view) {
        this.view = view;
        disposables = new CompositeDisposable();
    }

    /**
     * Clearing cancels every pending request, so none of their callbacks run after the view is
     * nulled.
     */
    public void detach() {
        view = null;
        disposables.clear();
    }

    /**
     * Acts only on an intent whose type extra is "pembayaran_spp": the selection is reset, and the
     * limits and then the bills are downloaded again.
     */
    public void handleIntent(Intent intent) {
        if (intent!=null && intent.getStringExtra(NotificationKeys.TYPE_EXTRA_KEY)!=null && intent.getStringExtra(NotificationKeys.TYPE_EXTRA_KEY).equals("pembayaran_spp")){

            resetSelection();
            fetchBatasSpp(false);
        }
    }

    /**
     * calendarMonth, 1–12, is compared with each bill's month. activeMonth is its
     * school-year place: 7 gives 1, 12 gives 6, 1 gives 7, 6 gives 12.
     */
    public void bindMonth(int calendarMonth, List<Bulan> bulan) {
        // Uses the same active-VA test as bindBillStatus.
        isVaActive = LocalSPP.findSPPfindVa("va") != null && LocalSPP.findSPPfindVa("va").getTipe().equalsIgnoreCase("va")
                && !LocalSPP.findSPPfindVa("va").getActive().equals("0");
        int activeMonth;

            if (calendarMonth <= 6) {
                activeMonth = calendarMonth + 6;
            } else {
                activeMonth = calendarMonth - 6;
            }

        // Each cached bill is checked in turn. The first bill for calendarMonth that fits one of
        // the cases below fills the detail and returns. A bill that fits none, bills for other
        // months included, calls bindBillStatus, so that call can run several times before a match
        // or the end of the loop.
        List<LocalSPP> sppList = LocalSPP.getAllSPP();
        if (sppList != null && sppList.size() > 0) {
            for (int i = 0; i < sppList.size(); i++) {
                    // A non-null field must parse as an integer.
                    if (sppList.get(i).getBulan() != null)
                        month = Integer.parseInt(sppList.get(i).getBulan());

                    if (sppList.get(i).getSpp() != null)
                        sppAmount = Integer.parseInt(sppList.get(i).getSpp());

                    if (sppList.get(i).getTerbayar() != null)
                        paidAmount = Integer.parseInt(sppList.get(i).getTerbayar());

                    if (sppList.get(i).getTipe() != null)
                        type = sppList.get(i).getTipe();

                    if (sppList.get(i).getActive() != null)
                        active = sppList.get(i).getActive();


                /*
                 * bulan yang dipilih adalah bulan ini
                 * dan statusnya adalah va
                 */
                if (calendarMonth == month
                        && type.equalsIgnoreCase("va")
                        && paidAmount == 0
                        && active.equalsIgnoreCase("1")) {

                    // Active VA with nothing paid: the due date comes from the bill's tanggal2,
                    // and the enabled button opens the bill detail.
                    String tahunAjaran;
                    if (PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0)  == 1)
                        tahunAjaran = "Payment Due : " + (DateFormatter.toEnglish(DateFormatter.formatDate(sppList.get(i).getTanggal2())));
                    else
                        tahunAjaran = "Batas Pembayaran : " + (DateFormatter.toIndonesian(sppList.get(i).getTanggal2()));

                    view.showMonthDetail(CurrencyFormatter.formatRupiah(sppAmount), tahunAjaran,
                            (PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0)  == 1 ? R.string.belum_membayar_eng : R.string.belum_membayar),
                            R.color.textsecondary, R.drawable.circle_ijin, R.drawable.button_belumbayar, R.color.white,
                            (PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0)  == 1 ? R.string.lihat_detail_tagihan_eng : R.string.lihat_detail_tagihan), true, activeMonth);
                    return;
                /*
                 * bulan yang dipilih adalah bulan ini
                 * statusnya adalah va
                 * nominal spp/ ta sudah dibayar tapi belum lunas
                 */
                } else if (calendarMonth == month
                        && type.equalsIgnoreCase("va")
                        && (sppAmount-paidAmount) > 0
                        && active.equalsIgnoreCase("1")){

                    // Active VA still owed with some payment, since the previous case already took
                    // the zero-paid bill. For example, a fee of 500000 with 200000 paid shows
                    // 500000 as the fee and 200000 as the paid total.
                    view.showMonthDetail(CurrencyFormatter.formatRupiah(sppAmount),
                            (PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0)  == 1 ? "Total Paid : " : "Total yang sudah dibayar : ")
                                    + CurrencyFormatter.formatRupiah(paidAmount),
                            (PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0)  == 1 ? R.string.cicilan_eng : R.string.cicilan),
                            R.color.textPrimary, R.drawable.circle_ijin, R.drawable.button_belumbayar, R.color.white,
                            (PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0)  == 1 ? R.string.lihat_detail_tagihan_eng : R.string.lihat_detail_tagihan), true, activeMonth);
                    return;

                /*
                 * bulan yang dipilih adalah bulan ini
                 * statusnya adalah va yang tidak aktif
                 * nominal spp/ ta masih memiliki cicilan
                 */

                } else if (calendarMonth == month
                        && type.equalsIgnoreCase("va")
                        && (sppAmount-paidAmount) > 0
                        && paidAmount > 0
                        && active.equalsIgnoreCase("0")){

                    // Inactive VA, partly paid and still owed: paying is allowed only when no
                    // other VA is active. With nothing paid the unpaid-bill branch below applies.
                    if (isVaActive) {
                        view.showMonthDetail(CurrencyFormatter.formatRupiah(sppAmount),
                                (PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0)  == 1 ? "Total Paid : " : "Total yang sudah dibayar : ")
                                        + CurrencyFormatter.formatRupiah(paidAmount),
                                (PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0)  == 1 ? R.string.cicilan_eng : R.string.cicilan),
                                R.color.textPrimary, R.drawable.circle_sakit, R.drawable.button_sudahbayar, R.color.text_sudahbayar,
                                (PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0)  == 1 ? R.string.bayar_tagihan_eng : R.string.bayar_tagihan), false, activeMonth);
                    } else {
                        view.showMonthDetail(CurrencyFormatter.formatRupiah(sppAmount),
                                (PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0)  == 1 ? "Total Paid : " : "Total yang sudah dibayar : ")
                                        + CurrencyFormatter.formatRupiah(paidAmount),
                                (PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0)  == 1 ? R.string.cicilan_eng : R.string.cicilan),
                                R.color.textPrimary, R.drawable.circle_sakit, R.drawable.button_belumbayar, R.color.white,
                                (PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0)  == 1 ? R.string.bayar_tagihan_eng : R.string.bayar_tagihan), true, activeMonth);
                    }
                    return;

                /*
                 * bulan yang dipilih adalah bulan ini
                 * statusnya adalah va yang tidak aktif
                 * nominal spp/ ta belum dibayar sama sekali
                 */

                } else if (calendarMonth == month
                        && type.equalsIgnoreCase("va")
                        && paidAmount == 0
                        && active.equalsIgnoreCase("0")){

                    // paidAmount is 0 here, so the amount shown equals the full fee. The button is
                    // enabled only when no VA is active.
                    view.showMonthDetail(CurrencyFormatter.formatRupiah(sppAmount - paidAmount),
                            (PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0)  != 1 ? "Tagihan belum dibayar : " : "Unpaid Billings : ")
                                    + CurrencyFormatter.formatRupiah(sppAmount - paidAmount),
                            (PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0)  == 1 ? R.string.belum_membayar_eng : R.string.belum_membayar),
                            R.color.textPrimary, R.drawable.circle_belumbayar, R.drawable.button_belumbayar, R.color.white,
                            (PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0)  == 1 ? R.string.bayar_tagihan_eng : R.string.bayar_tagihan), !isVaActive, activeMonth);
                    return;


                    /*
                     * bulan yang dipilih adalah bulan ini
                     * statusnya adalah spp
                     * nominal spp/ ta sudah dibayar
                     */

                } else if (calendarMonth == month
                        && type.equalsIgnoreCase("spp")
                        && (sppAmount-paidAmount) == 0){

                    // A plain spp bill that is fully paid shows its payment date from tanggal2 and
                    // a disabled button.
                    String formattedSpp = CurrencyFormatter.formatRupiah(sppAmount);
                    String tahunAjaran;
                    if (PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0)  == 1)
                        tahunAjaran = "Payment on : " + (DateFormatter.formatDate(DateFormatter.toEnglish(sppList.get(i).getTanggal2())));
                    else
                        tahunAjaran = "Pembayaran pada : " + (DateFormatter.toIndonesian(sppList.get(i).getTanggal2()));

                    view.showMonthDetail(formattedSpp, tahunAjaran,
                            (PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0)  == 1 ? R.string.sudahbayar_eng : R.string.sudahbayar),
                            R.color.textPrimary, R.drawable.cirlce_sudahbayar, R.drawable.button_sudahbayar, R.color.text_sudahbayar,
                            (PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0)  == 1 ? R.string.bayar_tagihan_eng : R.string.bayar_tagihan), false, activeMonth);
                    return;
                    /*
                     * pilihan user selain bulan ini, atau diluar semester ini
                     */
                } else {
                    // A VA bill for this month that is fully paid also lands here, since no case
                    // above covers it.
                    bindBillStatus(calendarMonth, bulan);
                }
            }
        } else {
            // With no cached bills, the status comes from the limits alone.
            bindBillStatus(calendarMonth, bulan);
        }

    }

    /**
     * Sets the VA flags from the row findSPPfindVa("va") returns: isVa is true when its tipe is
     * "va", ignoring case. Both flags go to the view with the list. sppList may be null when
     * fetchBatasSpp calls this while offline.
     */
    public void showSppList(List<LocalSPP> sppList) {
        if (LocalSPP.findSPPfindVa("va") != null && LocalSPP.findSPPfindVa("va").getTipe().equalsIgnoreCase("va")) {
            isVa = true;
            isNotVa = false;
        } else {
            isVa = false;
            isNotVa = true;
        }
        view.showSpp(sppList, isVa, isNotVa);
    }

}
