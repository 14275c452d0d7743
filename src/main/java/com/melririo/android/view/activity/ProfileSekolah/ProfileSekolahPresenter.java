/*
 * Drives the school profile screen. loadProfileMenu shows the cached rows when there are any.
 * Otherwise it fetches the menu with the saved token, replaces the stored rows in onNext and shows
 * them from storage in onComplete. A rejected response drops the request and starts the logout
 * dialog, whose result comes back through switchToActiveStudent. attachView must run before
 * loading, as it sets the view and creates the container the callbacks use.
 */
package com.melririo.android.view.activity.ProfileSekolah;

import com.melririo.android.BaseAPI;
import com.melririo.android.EduPongoApplication;
import com.melririo.android.model.ModelProfile;
import com.melririo.android.model.local.LocalBio;
import com.melririo.android.model.local.LocalProfileSekolah;
import com.melririo.android.model.local.LocalSiswa;
import com.melririo.android.service.NotificationKeys;
import com.melririo.android.service.PrefsHelper;
import com.melririo.android.view.widget.AppSessionHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.net.SocketTimeoutException;
import java.util.List;

import javax.inject.Inject;

/**
 * Loads the list of school profile sections. The cached rows are shown when there are any (home
 * and login clear them); otherwise the list is fetched, stored and shown.
 */
public class ProfileSekolahPresenter {
    /**
     * Set by attachView and null again after detachView.
     */
    ProfileSekolahView view;
    /**
     * Created anew on each attach; every request of this presenter is added to it so detach can
     * dispose them together.
     */
    private CompositeDisposable disposables;

    EduPongoApplication app;
    BaseAPI api;

    /**
     * One retry after a timeout while the network is up.
     */
    int retryCount = 0;

    @Inject
    public ProfileSekolahPresenter() {
    }

    public void loadProfileMenu() {
        // A non-empty cache skips the network entirely, so stored rows stay until something
        // deletes them.
        List<LocalProfileSekolah> cached = LocalProfileSekolah.getAllProfile();
        if (cached != null && cached.size() > 0) {
            view.showProfileMenu(cached);
            return;
        }
        view.showLoading();
        // The API is looked up on each load rather than kept from construction.
        app = EduPongoApplication.from(EduPongoApplication.getComponent().getContext());
        api = app.getApi();
        // The token is read at request time, with "" when none is saved; the call runs on an io
        // thread and its results arrive on the main thread.
        disposables.add(api.getProfileMenu(PrefsHelper.getString(NotificationKeys.TOKEN_KEY, ""))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new DisposableObserver<ModelProfile>() {
                    @Override
                    public void onError(Throwable e) {
                        // For example, a first timeout with the network up moves retryCount from 0
                        // to 1 and calls loadProfileMenu again; a second timeout goes past this
                        // branch, and retryCount returns to 0 only there.
                        if (e instanceof SocketTimeoutException && retryCount == 0
                                && AppSessionHelper.getInstance().isNetworkConnected()) {
                            retryCount++;
                            loadProfileMenu();
                            return;
                        }
                        retryCount = 0;
                        view.hideLoading();
                        // A timeout gives the connection toast and any other failure gives the
                        // error snackbar.
                        if (e instanceof SocketTimeoutException) {
                            view.showConnectionError();
                        } else {
                            view.showError();
                        }
                    }

                    @Override
                    public void onComplete() {
                        view.hideLoading();
                        // Rows are read back from storage, so the screen shows exactly what onNext
                        // saved; an empty response shows the not-found layout.
                        view.showProfileMenu(LocalProfileSekolah.getAllProfile());
                    }

                    @Override
                    public void onNext(ModelProfile modelProfile) {
                        // An error flag or missing data means the school no longer accepts this
                        // login: the logout dialog names the student.
                        if (!Boolean.FALSE.equals(modelProfile.error) || modelProfile.data == null) {
                            // Disposing this observer stops its onComplete from being delivered,
                            // so the menu is not drawn behind the logout dialog.
                            disposables.clear();
                            view.hideLoading();
                            try {
                                LocalSiswa localSiswa = LocalSiswa.findByaktif("on");
                                if (localSiswa != null) {
                                    logoutStudent(localSiswa);
                                } else {
                                    // "Murid" is the name the dialog shows when no student is
                                    // active.
                                    view.showLogoutDialog("Murid");
                                }
                            } catch (NullPointerException ex) {
                                List<LocalBio> localBios = LocalBio.getAllbio();
                                if (localBios != null && localBios.size() > 0 && ex.getMessage() != null) {
                                    AppSessionHelper.getInstance().logError(ex.getMessage(), localBios.get(0).getNis(), "ProfileSekolah");
                                }
                            }
                        } else {
                            // Old rows go before the new ones are saved, so storage mirrors the
                            // latest response; entries are saved in response order, duplicates
                            // included.
                            LocalProfileSekolah.deleteAllProfile();
                            for (ModelProfile.Data data : modelProfile.data) {
                                LocalProfileSekolah profil = new LocalProfileSekolah();
                                profil.jenis = data.jenis;
                                profil.judul = data.judul;
                                profil.save();
                            }
                        }
                    }
                }));
    }

    /**
     * A student flagged by cariSiswaHapus is named first. Otherwise the active student's stored
     * record gets status "0" before the dialog names it.
     */
    private void logoutStudent(LocalSiswa localSiswa) {
        List<LocalSiswa> cariSiswa = LocalSiswa.cariSiswaHapus();
        if (cariSiswa != null && cariSiswa.size() > 0) {
            view.showLogoutDialog(cariSiswa.get(0).getName());
        } else {
            LocalSiswa currentUser = LocalSiswa.findByTokenUrl(localSiswa.getToken(), localSiswa.getBaseurl());
            if (currentUser != null) {
                // The status is written on the row found by token and base URL, which is looked up
                // separately from the active-student object.
                currentUser.status = "0";
                currentUser.save();
            }
            view.showLogoutDialog(localSiswa.getName());
        }
    }

    /**
     * Called when the logout dialog returns: the active student's session is reset, or a stored
     * login restored when none is active.
     */
    public void switchToActiveStudent(ProfileSekolahActivity2 activity) {
        // The active student is looked up again when the dialog returns, not taken from the
        // earlier rejection.
        LocalSiswa localSiswa = LocalSiswa.findByaktif("on");
        if (localSiswa != null) {
            AppSessionHelper.getInstance().resetSessionAndNavigate(activity, localSiswa.getNis(), localSiswa.getBaseurl());
        } else {
            AppSessionHelper.getInstance().restoreSiswaSession();
        }
    }

    public void attachView(ProfileSekolahView v) {
        view = v;
        // Each attach gets a fresh container; detachView has already cleared the previous one.
        disposables = new CompositeDisposable();
    }

    public void detachView() {
        view = null;
        // clear disposes everything added so far, but the container stays usable for later
        // requests.
        disposables.clear();
    }
}
