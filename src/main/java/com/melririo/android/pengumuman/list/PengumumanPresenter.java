/*
 * Loads LocalPengumuman records for a PengumumanView, preferring the local cache and calling the
 * API with the stored TOKEN_KEY. attachView must be called first, because it sets the view and
 * creates the CompositeDisposable that both fetch methods add to. fetchAllPengumuman replaces the
 * whole cache and redraws when the request completes. fetchNewPengumuman adds the rows it receives
 * to the cache and redraws. A response flagged as an error stops all requests and leads to the
 * logout dialog, and a socket timeout is retried while connected, with a separate counter for each
 * fetch.
 */
package com.melririo.android.pengumuman.list;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.activeandroid.Cache;
import com.melririo.android.BaseAPI;
import com.melririo.android.EduPongoApplication;
import com.melririo.android.model.ModelPengumuman;
import com.melririo.android.model.local.LocalBio;
import com.melririo.android.model.local.LocalPengumuman;
import com.melririo.android.model.local.LocalSiswa;
import com.melririo.android.service.NotificationKeys;
import com.melririo.android.service.PrefsHelper;
import com.melririo.android.view.widget.AppSessionHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import me.leolin.shortcutbadger.ShortcutBadger;

import java.net.SocketTimeoutException;
import java.util.List;

import javax.inject.Inject;

public class PengumumanPresenter {
    @Inject
    public PengumumanPresenter(){

    }

    private PengumumanView view;
    private CompositeDisposable disposables;
    private EduPongoApplication application;
    private BaseAPI api;
    /**
     * Counts timeout retries of fetchAllPengumuman over the presenter's lifetime; retryCountBaru
     * does the same for fetchNewPengumuman and starts at 0 by default.
     */
    private int retryCount=0;
    private int retryCountBaru;


    /**
     * If cariSiswaHapus finds any student, the dialog names the first one. Otherwise the stored
     * record matching the student's token and base URL gets status "0" and is saved before the
     * dialog names that student.
     */
    private void logoutSiswa (LocalSiswa siswa){
        List<LocalSiswa> userHapus=LocalSiswa.cariSiswaHapus();
        if(userHapus!=null&&userHapus.size()>0){

            view.showLogoutDialog(userHapus.get(0).getName());
        }else{
            LocalSiswa userLogout = LocalSiswa.findByTokenUrl(siswa.getToken(),siswa.getBaseurl());
            if(userLogout!=null) {
                userLogout.status = "0";
                userLogout.save();
            }
            view.showLogoutDialog(siswa.getName());


        }
    }

    /**
     * A non-empty cache is shown with the list made visible; an empty or null result switches the
     * screen to its empty state.
     */
    private void loadLocalData() {
        List<LocalPengumuman> result = LocalPengumuman.getPengumuman();
        if ((result != null) && (result.size() > 0)) {
            view.showPengumuman(LocalPengumuman.getPengumuman());
            view.updateVisibility(View.GONE,"lama");
        } else {
            view.updateVisibility(View.VISIBLE,"lama");
        }

    }

    /**
     * With an active ("on") student, the session is reset using that student's nis and base URL;
     * with none, restoreSiswaSession is called instead.
     */
    public void logout(FragmentActivity activity){
        LocalSiswa siswa= LocalSiswa.findByaktif("on");
        if(siswa!=null){
            AppSessionHelper.getInstance().resetSessionAndNavigate(activity,siswa.getNis(),siswa.getBaseurl());
        }else{
            AppSessionHelper.getInstance().restoreSiswaSession();

        }
    }


    public void reloadLocal() {
        loadLocalData();
    }

    public void loadPengumuman(String message, boolean refresh) {
        if (AppSessionHelper.getInstance().isNetworkConnected()) {
            List<LocalPengumuman> pengumumanList;
            if (refresh) {
                // The cache is replaced when the answer arrives, so a failed refresh still shows it.
                fetchAllPengumuman();
            } else {
                pengumumanList = LocalPengumuman.getPengumuman();
                if (pengumumanList != null && pengumumanList.size() != 0) {
                    // Cached data is shown first, then only items newer than the first one are fetched
                    view.updateVisibility(View.GONE,"baru");
                    view.showPengumuman(pengumumanList);
                    System.out.println("brbe" + pengumumanList.get(0).idPengumuman);
                    fetchNewPengumuman(pengumumanList.get(0).idPengumuman);
                } else {
                    fetchAllPengumuman();
                }
            }
        } else {
            // Offline, the toast is shown and the screen falls back to whatever is cached.
            view.showNoInternet();
            if (LocalPengumuman.getPengumuman().size() > 0) {
                view.showPengumuman(LocalPengumuman.getPengumuman());
                view.updateVisibility(View.GONE,"lama");
            } else {
                view.updateVisibility(View.VISIBLE,"lama");
            }

            }

    }

    public void fetchAllPengumuman(){
        // Only the full fetch shows the shimmer; the incremental fetch updates the list without
        // it.
        view.showLoading();
        application= EduPongoApplication.from(EduPongoApplication.getComponent().getContext());
        api = application.getApi();
        // Subscribes on the io scheduler and delivers results on the main thread, so onNext and
        // the view calls run on the UI thread.
        disposables.add(api.getPengumumanAll(PrefsHelper.getString(NotificationKeys.TOKEN_KEY,""))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new DisposableObserver<ModelPengumuman>() {
                    @Override
                    public void onComplete() {
                        loadLocalData();
                    }

                    @Override
                    public void onNext(ModelPengumuman modelPengumuman) {
                        // Success requires error false and non-null data; anything else is treated
                        // as an invalid session.
                        if(!modelPengumuman.error&&modelPengumuman.data!=null){
                        if(LocalPengumuman.getPengumuman() !=null){
                            // The old rows are deleted before inserting, so the cache holds
                            // exactly the returned list and onComplete then redraws it.
                            LocalPengumuman.deletePengumuman();
                        }

                        for (int i=0;i<modelPengumuman.data.size();i++){
                            new LocalPengumuman(modelPengumuman.data.get(i).idPengumuman,
                                    modelPengumuman.data.get(i).judul,
                                    modelPengumuman.data.get(i).isi,
                                    modelPengumuman.data.get(i).waktu,
                                    modelPengumuman.data.get(i).waktu2,
                                    modelPengumuman.data.get(i).baca).save();
                        }

                        }else{
                            // Clearing disposes this observer too, so onComplete and its
                            // loadLocalData redraw are not delivered after an error response.
                            disposables.clear();

                                // Only a NullPointerException is caught here, and it is logged
                                // only when a LocalBio record exists.
                                try{
                                    LocalSiswa local = LocalSiswa.findByaktif("on");
                                    if (local != null) {
                                        logoutSiswa(local);
                                    }else{
                                        view.showLogoutDialog("Murid");

                                    }
                                }catch (NullPointerException e){
                                    List<LocalBio> userBio = LocalBio.getAllbio();
                                    if(userBio!=null&&userBio.size()>0){
                                        if(e.getMessage()!=null&&e.getMessage()!=null) {
                                            AppSessionHelper.getInstance().logError(e.getMessage(), userBio.get(0).getNis(), "Pengumuman load all");
                                        }
                                    }


                                }


                        }

                    }
                    @Override
                    public void onError(Throwable e) {
                        // A timeout is retried while connected, at most twice
                        if (e instanceof SocketTimeoutException) {
                            // Example: with retryCount at 0 the request is retried and the count
                            // becomes 1, at 1 it retries again and becomes 2, and at 2 it falls
                            // back to the cache.
                            if (retryCount <= 1) {

                                if (AppSessionHelper.getInstance().isNetworkConnected()) {
                                    fetchAllPengumuman();
                                    retryCount++;

                                } else {
                                    loadLocalData();
                                }


                            } else {

                                loadLocalData();
                            }
                        }else{


                        // A connection failure also stops all requests and shows the error
                        // snackbar; every non-timeout error then redraws from the cache.
                        if(e.getMessage()!=null&&e.getMessage().contains("Failed to connect to")){
                            disposables.clear();
                            view.showError();
                        }
                        loadLocalData();
                    }
                        }
                }));
    }


    /**
     * Adds rows to the cache without deleting any, and onComplete does nothing, so the view
     * changes only when rows arrive or an error is handled.
     */
    public void fetchNewPengumuman(String idPengumuman){
        application= EduPongoApplication.from(EduPongoApplication.getComponent().getContext());
        api = application.getApi();
        disposables.add(api.getPengumumanbaru(PrefsHelper.getString(NotificationKeys.TOKEN_KEY,""),idPengumuman)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new DisposableObserver<ModelPengumuman>() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onNext(ModelPengumuman modelPengumuman) {
                        if(!modelPengumuman.error) {
                            if (modelPengumuman.data!=null&&modelPengumuman.data.size()>0) {


                            for (int i = 0; i < modelPengumuman.data.size(); i++) {
                                new LocalPengumuman(modelPengumuman.data.get(i).idPengumuman,
                                        modelPengumuman.data.get(i).judul,
                                        modelPengumuman.data.get(i).isi,
                                        modelPengumuman.data.get(i).waktu,
                                        modelPengumuman.data.get(i).waktu2,
                                        modelPengumuman.data.get(i).baca).save();
                            }
                            // Redraws from the whole cache, not just the new rows; an empty
                            // response leaves the screen as loadPengumuman already set it.
                            view.showPengumuman(LocalPengumuman.getPengumuman());
                            }
                        }else{
                            disposables.clear();

                            try{
                                LocalSiswa local = LocalSiswa.findByaktif("on");
                                if (local != null) {
                                    logoutSiswa(local);
                                }else{
                                    view.showLogoutDialog("Murid");

                                }
                            }catch (NullPointerException e){
                                List<LocalBio> userBio = LocalBio.getAllbio();
                                if(userBio!=null&&userBio.size()>0){
                                    if(e.getMessage()!=null&&e.getMessage()!=null) {
                                        AppSessionHelper.getInstance().logError(e.getMessage(), userBio.get(0).getNis(), "Pengumuman load baru");
                                    }
                                }


                            }


                        }


                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof SocketTimeoutException) {
                            // Same retry limit as the full fetch, but counted in retryCountBaru,
                            // so timeouts of one fetch do not use up the other's retries.
                            if (retryCountBaru <= 1) {
                                if (AppSessionHelper.getInstance().isNetworkConnected()) {
                                    fetchNewPengumuman(idPengumuman);
                                    retryCountBaru++;

                                } else {
                                    // Only the list is redrawn, because loadPengumuman made it
                                    // visible before this fetch started.
                                    view.showPengumuman(LocalPengumuman.getPengumuman());
                                }


                            } else {
                                view.showPengumuman(LocalPengumuman.getPengumuman());

                            }
                        }else if(e.getMessage()!=null&&e.getMessage().contains("Failed to connect to")) {
                            disposables.clear();
                            view.showError();
                            view.showPengumuman(LocalPengumuman.getPengumuman());
                        }
                    }
                }));

    }


    /**
     * Each attach creates a new CompositeDisposable; a fetch before attachView would add to a null
     * field.
     */
    public void attachView(PengumumanView view){
        this.view=view;
        disposables=new CompositeDisposable();
    }

    public void onRequestProcessed(Intent intent,String message){

        // The intent must carry the TYPE_EXTRA_KEY string extra, because equals is called on it
        // directly.
        if (intent.getStringExtra(NotificationKeys.TYPE_EXTRA_KEY).equals("pengumuman")) {

            loadPengumuman(message, false);
        }

    }

    /**
     * Only an unread item (baca "0") changes anything, so reopening a read item does not decrement
     * the counter again.
     */
    public void markAsRead(String pengumumanId) {
        LocalPengumuman item = LocalPengumuman.selectField("idPengumuman", pengumumanId);
        if (item != null && item.getBaca().equals("0")) {
            item.baca = "1";
            item.save();
            // Decrease the unread counter and update the launcher badge
            PrefsHelper.putInt(NotificationKeys.NOTIF_KEY_KEY, PrefsHelper.getInt(NotificationKeys.NOTIF_KEY_KEY, 0) - 1);
            ShortcutBadger.applyCount(Cache.getContext(), PrefsHelper.getInt(NotificationKeys.NOTIF_KEY_KEY, 0));

        }
    }

    public void onItemClicked(int clickedPosition){
        // Validation uses a fresh cache query rather than the adapter's list.
        List<LocalPengumuman> localPengumumenList=LocalPengumuman.getPengumuman();
        // Example: with 5 cached rows, position 5 fails the bound check. An empty cache, an
        // out-of-range position or no connection all end in the no-internet message.
        if (localPengumumenList != null && localPengumumenList.size() != 0&&AppSessionHelper.getInstance().isNetworkConnected()&&clickedPosition<localPengumumenList.size()) {
            AppSessionHelper.getInstance().logAnalyticsEvent("pengumuman_to_detail");
            view.openDetail(clickedPosition, localPengumumenList.get(clickedPosition).getIdPengumuman());

        }else{
            view.showNoInternet();
        }
    }


}
