/*
 * Fetches the BiayaLain rows from the API, replaces the local LocalBiayaLain table with them and
 * renders from that table after success, after a failed request and when offline. It also keeps
 * the user's selection in two places: a selected flag on each stored row and an in-memory
 * selectedDetails list that is handed to the view for navigation. attachView must be called before
 * any other method because it creates the disposables and the list. detachView cancels pending
 * requests. A response with its error flag set, or without data, is handled as an ended session:
 * the matching student row is marked inactive and the view is asked for a logout dialog, whose
 * answer comes back through logout.
 */
package com.melririo.android.biayalain;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.activeandroid.Cache;
import com.melririo.android.BaseAPI;
import com.melririo.android.EduPongoApplication;
import com.melririo.android.R;
import com.melririo.android.model.ModelBiayaLainVa;
import com.melririo.android.model.ModelDetailBiayaLain;
import com.melririo.android.model.local.LocalBiayaLain;
import com.melririo.android.model.local.LocalBio;
import com.melririo.android.model.local.LocalSiswa;
import com.melririo.android.service.NotificationKeys;
import com.melririo.android.service.PrefsHelper;
import com.melririo.android.view.widget.AppSessionHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;

public class BiayaLainPresenter {

    /**
     * Looked up again from the application on every networked load.
     */
    BaseAPI baseApi;

    @Inject
    public BiayaLainPresenter() {
    }

    BiayaLainView view;

    private CompositeDisposable disposables;

    EduPongoApplication application;

    /**
     * Counts timeout retries. Nothing shown here resets it, so the count carries across calls.
     */
    int retryCount = 0;

    /**
     * Mirrors the stored rows flagged as selected. It holds the rows sent to the detail screen.
     */
    ArrayList<ModelDetailBiayaLain> selectedDetails;

    private void deactivateSiswa(LocalSiswa siswa) {

        // If any student matches cariSiswaHapus, the dialog uses the first match's name and no row
        // is changed. Otherwise the stored student with the same token and base URL gets status
        // "0" before the dialog opens.
        List<LocalSiswa> listSiswa = LocalSiswa.cariSiswaHapus();

        if (listSiswa != null && listSiswa.size() > 0) {

            view.showLogoutDialog(listSiswa.get(0).getName());
        } else {

            LocalSiswa deleteSiswa = LocalSiswa.findByTokenUrl(siswa.getToken(), siswa.getBaseurl());

            if (deleteSiswa != null) {
                deleteSiswa.status = "0";
                deleteSiswa.save();
            }

            view.showLogoutDialog(siswa.getName());
        }
    }

    /**
     * Shows the stored rows, or the empty state when the table has no rows or returns null.
     */
    private void loadLocalBiayaLain() {
        // The selected flags stored on the rows are cleared as the in-memory list is below, so
        // every reload starts with no selection, as a successful load does.
        for (LocalBiayaLain selectedRow : LocalBiayaLain.findBySelected()) {
            selectedRow.setSelected("0");
            selectedRow.save();
        }
        List<LocalBiayaLain> localBiayaLains = LocalBiayaLain.getBiayaLain();

        if (localBiayaLains != null && localBiayaLains.size() != 0) {
            // Multi selection is enabled only when findByaktif finds no row.
            view.showData(localBiayaLains, LocalBiayaLain.findByaktif() == null);
            selectedDetails.clear();
        } else {
            view.showNoData();
        }
    }

    public void logout(FragmentActivity activity) {

        // With an active ("on") student, the session for that student's nis and base URL is reset.
        // Otherwise the student session is restored.
        LocalSiswa siswa = LocalSiswa.findByaktif("on");

        if (siswa != null) {

            AppSessionHelper.getInstance().resetSessionAndNavigate(activity, siswa.getNis(), siswa.getBaseurl());
        } else {

            AppSessionHelper.getInstance().restoreSiswaSession();
        }
    }

    /**
     * isRefresh shows the swipe indicator and showShimmer shows the shimmer; with both false the
     * reload shows no indicator.
     */
    public void loadBiayaLain(final boolean isRefresh, final boolean showShimmer) {

        AppSessionHelper session = AppSessionHelper.getInstance();

        // Without network no request is made; the stored rows are shown with a no-internet
        // message.
        if (session.isNetworkConnected()) {

            view.showLoading(isRefresh,showShimmer);

            // The application and its API are looked up from the Cache context on each call.
            application = EduPongoApplication.from(Cache.getContext());

            baseApi = application.getApi();

            // The token comes from preferences and defaults to an empty string when none is
            // stored.
            String token = PrefsHelper.getString(NotificationKeys.TOKEN_KEY, "");

            // The request runs on the io scheduler and its callbacks on the main thread, so they
            // can touch the view. The disposable is kept so that detachView or a clear can cancel
            // it.
            disposables.add(baseApi.getBiayaLainVa(token)
                                 .observeOn(AndroidSchedulers.mainThread())
                                 .subscribeOn(Schedulers.io())
                                 .subscribeWith(new DisposableObserver<ModelBiayaLainVa>() {
                                     @Override
                                     public void onError(Throwable e) {

                                         if (e instanceof SocketTimeoutException) {

                                             // With retryCount starting at 0, the first timeout
                                             // retries (0) and the second retries (1). The third
                                             // reaches the error branch.
                                             if (retryCount <= 1 && AppSessionHelper.getInstance().isNetworkConnected()) {

                                                 // The retry calls this method again with the same
                                                 // indicator flags. The return skips
                                                 // loadLocalBiayaLain, so stored rows are not drawn
                                                 // between attempts.
                                                 loadBiayaLain(isRefresh, showShimmer);

                                                 retryCount++;
                                                 return;
                                             } else {
                                                 view.showConnectionError();
                                                 view.hideLoading();
                                             }
                                         } else {
                                             if(e.getMessage() != null && e.getMessage().contains("Failed to connect to")){
                                                 // This also cancels any other request still held in
                                                 // disposables.
                                                 disposables.clear();
                                             }
                                             view.hideLoading();
                                             view.showError();
                                         }

                                         // After any error that is not retried, the last stored
                                         // rows are shown.
                                         loadLocalBiayaLain();
                                     }

                                     @Override
                                     public void onComplete() {
                                         view.hideLoading();
                                         // Rows saved by onNext are read back from storage and
                                         // shown after the loading indicator is hidden.
                                         loadLocalBiayaLain();
                                     }

                                     @Override
                                     public void onNext(ModelBiayaLainVa response) {

                                         if(!response.error && response.data != null){
                                             if (LocalBiayaLain.getBiayaLain() != null) {
                                                 // The table is emptied before inserting, so the
                                                 // stored rows match this response exactly.
                                                 LocalBiayaLain.deleteAllbiayaLain();
                                             }

                                             // Each response item becomes a new stored row with
                                             // its selected flag set to "0".
                                             for (int i = 0; i<response.data.size(); i++){
                                                 new LocalBiayaLain(response.data.get(i).idBiayaLain,
                                                                    response.data.get(i).nama,
                                                                    response.data.get(i).jumlah,
                                                                    response.data.get(i).terbayar,
                                                                    response.data.get(i).sisa,
                                                                    response.data.get(i).jumlah2,
                                                                    response.data.get(i).batasBayar,
                                                                    response.data.get(i).batasBayar2,
                                                                    response.data.get(i).keterangan,
                                                                    response.data.get(i).tipe,
                                                                    "0",
                                                                    response.data.get(i).nomorVa).save();

                                             }
                                         }else{
                                             // An error flag or missing data is treated as an
                                             // invalid session and leads to the logout dialog.
                                             // Clearing cancels this request's completion, so
                                             // loading is hidden here.
                                             disposables.clear();
                                             view.hideLoading();

                                             // A NullPointerException during session handling is
                                             // only logged, with the first stored LocalBio's nis,
                                             // and only when a bio row exists and the message is
                                             // non-null.
                                             try {
                                                 LocalSiswa siswa = LocalSiswa.findByaktif("on");

                                                 if (siswa != null) {
                                                     deactivateSiswa(siswa);
                                                 } else {
                                                     // With no active student, the dialog uses a fixed
                                                     // name instead.
                                                     view.showLogoutDialog("Murid");
                                                 }
                                             }catch (NullPointerException e){
                                                 List<LocalBio> bioList = LocalBio.getAllbio();

                                                 if(bioList !=null && bioList.size() >0){
                                                     if(e.getMessage() != null){
                                                         AppSessionHelper.getInstance().logError(e.getMessage(),bioList.get(0).getNis(),"BiayaLain");
                                                     }
                                                 }
                                             }
                                         }
                                     }
                                 }));
        } else {
            view.hideLoading();
            view.showNoInternet();
            loadLocalBiayaLain();
        }
    }

    public void attachView(BiayaLainView view) {
        // Each attach creates a new disposable container and an empty selection list, so nothing
        // from an earlier attach carries over.
        this.view = view;

        disposables = new CompositeDisposable();

        selectedDetails = new ArrayList<>();
        selectedDetails.clear();
    }

    public void detachView() {
        // Cleared after the view is dropped, so cancelled requests deliver no further callbacks.
        this.view = null;

        disposables.clear();
    }

    public void handleBroadcast(Intent intent) {

        // Reloads with no indicator only when the type extra is exactly "pembayaran_biaya_lain" or
        // "biaya_lain_add". A null intent or a missing extra is ignored.
        if((intent !=null) && (intent.getStringExtra(NotificationKeys.TYPE_EXTRA_KEY)!=null) && intent.getStringExtra(NotificationKeys.TYPE_EXTRA_KEY).equals("pembayaran_biaya_lain")
           ||(intent !=null) && (intent.getStringExtra(NotificationKeys.TYPE_EXTRA_KEY)!=null) && intent.getStringExtra(NotificationKeys.TYPE_EXTRA_KEY).equals("biaya_lain_add")){

            loadBiayaLain(false, false);
        }
    }

    public void resetSelection() {
        // With no selected rows the loop body never runs, so the pay button keeps its current
        // background.
        List<LocalBiayaLain> localBiayaLains = LocalBiayaLain.findBySelected();

        for (int i = 0; i < localBiayaLains.size(); i++) {

            // Each row is fetched again by its id, parsed as an int, so stored ids must be
            // numeric.
            LocalBiayaLain item = LocalBiayaLain.findByIdBiayaLain(Integer.parseInt(localBiayaLains.get(i).getIdBiayaLain()));

            item.setSelected("0");

            item.save();

            selectedDetails.clear();

            view.setPayButtonBackground(R.drawable.button_sudahbayar);
            /** akhir perbarui lokal data **/
        }
    }

    public void proceedToPayment() {

        // Navigation happens only with a non-empty selection; otherwise nothing happens.
        if(selectedDetails!=null && selectedDetails.size()>0){
            view.navigateToDetail(selectedDetails);
        }
    }

    public void onItemSelected(int position, boolean isSingle, boolean isMulti) {

        // Every flag pair except isSingle true with isMulti false toggles the tapped row. That
        // single pair sends the tapped row straight to the detail screen.
        if(!(isSingle && !isMulti)) {
            List<LocalBiayaLain> localBiayaLains = LocalBiayaLain.getBiayaLain();

            if (localBiayaLains != null && localBiayaLains.size() != 0) {

                // position indexes the stored order returned by getBiayaLain, which must match the
                // order the adapter shows.
                LocalBiayaLain adapterItem = localBiayaLains.get(position);

                if (adapterItem != null) {

                    if (adapterItem.getSelected().equals("0")) {

                        // A row whose sisa is the exact string "0" cannot be selected.
                        if (adapterItem.getSisa().equals("0")) {
                            return;
                        }

                        adapterItem.setSelected("1");
                        adapterItem.save();

                        /**
                         * add the item to the selection
                         */
                        selectedDetails.add(new ModelDetailBiayaLain(adapterItem.getIdBiayaLain()
                                , adapterItem.getNama()
                                , adapterItem.getJumlah()
                                , adapterItem.getTerbayar()
                                , adapterItem.getSisa()
                                , adapterItem.getJumlah2()
                                , adapterItem.getBatasBayar()
                                , adapterItem.getBatasBayar2()
                                , adapterItem.getKeterangan()
                                , adapterItem.getTipe()
                                , adapterItem.getNoVa()));

                        /**
                         * switch the pay button background depending on whether any item is selected
                         */
                        if (selectedDetails.size() > 0) {
                            // After an add the list is never empty, so this always sets the
                            // button_belumbayar background.
                            view.setPayButtonBackground(R.drawable.button_belumbayar);
                        } else {
                            view.setPayButtonBackground(R.drawable.button_sudahbayar);
                        }

                    } else if (adapterItem.getSelected().equals("1")) {

                        adapterItem.setSelected("0");
                        adapterItem.save();

                        String deleteId = adapterItem.getIdBiayaLain();

                        // Every detail with the tapped row's id is removed, duplicates included.
                        Iterator<ModelDetailBiayaLain> iterator = selectedDetails.iterator();
                        while (iterator.hasNext()) {

                            ModelDetailBiayaLain detail = iterator.next();
                            if (detail.idBiayaLain.equals(deleteId)) {
                                iterator.remove();
                            }
                        }

                        if (selectedDetails.size() > 0) {
                            view.setPayButtonBackground(R.drawable.button_belumbayar);
                        } else {
                            // Reached when the last selected row has just been deselected.
                            view.setPayButtonBackground(R.drawable.button_sudahbayar);
                        }
                    }
                }
            }
            /** akhir perbarui lokal data**/
        }else{
            List<LocalBiayaLain> localBiayaLains = LocalBiayaLain.getBiayaLain();

            if (localBiayaLains != null && localBiayaLains.size() != 0 ){
                //TODO bisa error disini
                String selectedBiayaLain = localBiayaLains.get(position).getIdBiayaLain();

                // Every stored row whose id matches the tapped one, ignoring case, is added to the
                // list.
                for(int i = 0; i< localBiayaLains.size(); i++){
                    if(localBiayaLains.get(i).getIdBiayaLain().equalsIgnoreCase(selectedBiayaLain)){
                        selectedDetails.add(new ModelDetailBiayaLain(localBiayaLains.get(i).getIdBiayaLain()
                                , localBiayaLains.get(i).getNama()
                                , localBiayaLains.get(i).getJumlah()
                                , localBiayaLains.get(i).getTerbayar()
                                , localBiayaLains.get(i).getSisa()
                                , localBiayaLains.get(i).getJumlah2()
                                , localBiayaLains.get(i).getBatasBayar()
                                , localBiayaLains.get(i).getBatasBayar2()
                                , localBiayaLains.get(i).getKeterangan()
                                , localBiayaLains.get(i).getTipe()
                                , localBiayaLains.get(i).getNoVa()));
                    }
                }
                view.navigateToDetail(selectedDetails);
                // A new list replaces the one just sent, so later taps do not change what was
                // passed to the detail screen.
                selectedDetails = new ArrayList<>();
            }
        }
    }


}
