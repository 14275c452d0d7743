/*
 * Loads report-card semesters in two chained requests: the school-year list, then the semesters of
 * its first year, whose rows replace LocalDataSemester. Every outcome ends in showStoredSemesters,
 * except a rejected response, which ends in the logout dialog. Timeouts are retried once through
 * handleError. The view must be attached before loadSemesters, because that is where the request
 * container is created, and detaching clears pending requests. The screen calls logout after the
 * dialog to switch or restore the session.
 */
package com.melririo.android.view.activity.rapor;

import androidx.fragment.app.FragmentActivity;

import com.melririo.android.BaseAPI;
import com.melririo.android.EduPongoApplication;
import com.melririo.android.model.ResponDataSemester;
import com.melririo.android.model.ResponTahunAjaran;
import com.melririo.android.model.local.LocalDataSemester;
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
 * Loads the school year and its semesters into LocalDataSemester and shows them through RaporView.
 * The view is always drawn from the stored rows, so offline and after errors the cache is shown.
 */
public class RaporPresenter {

    /**
     * Set by attachView; every callback calls it directly, so loading requires an attached view.
     */
    private RaporView view;
    private CompositeDisposable compositeDisposable;
    /**
     * Set in loadSemesters and reused by loadDataSemester, so a semester request only follows a
     * school-year request that set it.
     */
    private BaseAPI apiService;
    private EduPongoApplication app;
    /**
     * Timeout retries are counted over the presenter's lifetime, not per request.
     */
    private int retryCount = 0;

    @Inject
    public RaporPresenter() {
    }

    public void attachView(RaporView view) {
        this.view = view;
        // A new instance is created on every attach.
        this.compositeDisposable = new CompositeDisposable();
    }

    public void detachView() {
        this.view = null;
        compositeDisposable.clear();
    }

    /**
     * Asks for the school years first; the first year of the list gives the semesters that are
     * stored and shown.
     */
    public void loadSemesters() {
        // Progress is shown before the connectivity check; both branches end in
        // showStoredSemesters or the logout dialog, which hide it.
        view.showLoading();
        if (AppSessionHelper.getInstance().isNetworkConnected()) {
            app = EduPongoApplication.from(EduPongoApplication.getComponent().getContext());
            apiService = app.getApi();
            compositeDisposable.add(
                    apiService.getTahunAjaran(PrefsHelper.getString(NotificationKeys.TOKEN_KEY, ""))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribeWith(new DisposableObserver<ResponTahunAjaran>() {
                                @Override
                                public void onError(Throwable throwable) {
                                    handleError(throwable, null);
                                }

                                // Nothing to do here: the screen is updated by the semester
                                // request or by the no-year branch.
                                @Override
                                public void onComplete() {
                                }

                                @Override
                                public void onNext(ResponTahunAjaran tahunAjaran) {
                                    // Only an explicit true error flag rejects, so a response with
                                    // a null flag and a year list goes ahead; a null body or null
                                    // data leads to the logout dialog.
                                    if (tahunAjaran != null && !Boolean.TRUE.equals(tahunAjaran.error) && tahunAjaran.data != null) {
                                        if (tahunAjaran.data.size() > 0) {
                                            // Only the first year of the list is used, so a list
                                            // of three years loads only the first one's semesters.
                                            loadDataSemester(tahunAjaran.data.get(0).id);
                                        } else {
                                            // No school year at all: the old rows go, and the
                                            // empty state shows.
                                            LocalDataSemester.deleteAllDataSemester();
                                            showStoredSemesters();
                                        }
                                    } else {
                                        showLogoutDialog();
                                    }
                                }
                            })
            );
        } else {
            // Offline there is no request and no retry, only the notice followed by the cached
            // rows.
            view.showNoConnection();
            showStoredSemesters();
        }
    }

    /**
     * Replaces the stored rows with the semesters of the given school year. id_semester is the
     * semester's id ("1" odd, "2" even), which the tabs query by; the first type of each semester
     * starts selected.
     */
    private void loadDataSemester(final String yearId) {
        compositeDisposable.add(
                apiService.getDataSemester(PrefsHelper.getString(NotificationKeys.TOKEN_KEY, ""), yearId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribeWith(new DisposableObserver<ResponDataSemester>() {
                            @Override
                            public void onError(Throwable throwable) {
                                handleError(throwable, yearId);
                            }

                            @Override
                            public void onComplete() {
                                // Runs after onNext has saved the rows; after a rejection, the
                                // cleared container stops it from being delivered.
                                showStoredSemesters();
                            }

                            @Override
                            public void onNext(ResponDataSemester dataSemester) {
                                if (dataSemester != null && !Boolean.TRUE.equals(dataSemester.error) && dataSemester.data != null) {
                                    // Old rows are deleted only for an accepted response, so a
                                    // failed or rejected request keeps the previous cache.
                                    LocalDataSemester.deleteAllDataSemester();
                                    if (dataSemester.data.semester != null) {
                                        for (ResponDataSemester.Semester semester : dataSemester.data.semester) {
                                            // A semester without a type list adds no rows.
                                            if (semester.data == null) {
                                                continue;
                                            }
                                            for (int j = 0; j < semester.data.size(); j++) {
                                                ResponDataSemester.Datapersemester tipe = semester.data.get(j);
                                                // Each row repeats the year's id and name; for a
                                                // semester with types A, B and C, A is saved as
                                                // "yes" and B and C as "no".
                                                new LocalDataSemester(dataSemester.data.id, dataSemester.data.tahunAjaran,
                                                        String.valueOf(semester.id), tipe.type, tipe.nama, tipe.ranking,
                                                        tipe.nilai, j == 0 ? "yes" : "no", tipe.id).save();
                                            }
                                        }
                                    }
                                } else {
                                    showLogoutDialog();
                                }
                            }
                        })
        );
    }

    /**
     * A timeout re-issues the failed request once (yearId null means the school-year request);
     * after that, or on any other error, a notice shows and then the stored semesters.
     */
    private void handleError(Throwable throwable, String yearId) {
        if (throwable instanceof SocketTimeoutException) {
            // For example, a first timeout on the year request with the network up moves
            // retryCount from 0 to 1 and calls loadSemesters again; a second timeout then shows
            // the notice and the stored rows.
            if (retryCount < 1 && AppSessionHelper.getInstance().isNetworkConnected()) {
                retryCount++;
                if (yearId == null) {
                    // loadSemesters shows the progress bar again and checks connectivity again, so
                    // the retry can end in the offline branch.
                    loadSemesters();
                } else {
                    loadDataSemester(yearId);
                }
                return;
            }
            view.showNoConnection();
        } else {
            view.showError();
        }
        // Reached after a final timeout or any other error, so the cached rows replace the
        // progress bar.
        showStoredSemesters();
    }

    private void showStoredSemesters() {
        // Every ending path passes through here, so the progress bar is always hidden before
        // content or the empty state.
        view.hideLoading();
        List<LocalDataSemester> semesters = LocalDataSemester.getAllDataSemester();
        if (semesters != null && semesters.size() > 0) {
            view.showSemesters(semesters);
        } else {
            view.showEmpty();
        }
    }

    /**
     * The session was rejected. A student flagged for deletion is named first; otherwise the
     * active student's stored row gets status "0" and the dialog names it ("Murid" when no
     * student is active).
     */
    private void showLogoutDialog() {
        // Disposing pending requests keeps the other callbacks from redrawing the screen behind
        // the dialog.
        compositeDisposable.clear();
        view.hideLoading();
        // Unlike the profile presenter, a missing active student gives "Murid" at once, before any
        // flagged student is looked for.
        LocalSiswa siswa = LocalSiswa.findByaktif("on");
        if (siswa == null) {
            view.showLogoutDialog("Murid");
            return;
        }
        List<LocalSiswa> siswaHapus = LocalSiswa.cariSiswaHapus();
        if (siswaHapus != null && siswaHapus.size() > 0) {
            view.showLogoutDialog(siswaHapus.get(0).getName());
        } else {
            LocalSiswa tokenSiswa = LocalSiswa.findByTokenUrl(siswa.getToken(), siswa.getBaseurl());
            if (tokenSiswa != null) {
                tokenSiswa.status = "0";
                tokenSiswa.save();
            }
            view.showLogoutDialog(siswa.getName());
        }
    }

    /**
     * Called after the logout dialog. With an active student, the session is reset for that NIS
     * and base URL. Otherwise the student session is restored.
     */
    public void logout(FragmentActivity activity) {
        // The active student is looked up again when the dialog returns.
        LocalSiswa siswa = LocalSiswa.findByaktif("on");
        if (siswa != null) {
            AppSessionHelper.getInstance().resetSessionAndNavigate(activity, siswa.getNis(), siswa.getBaseurl());
        } else {
            AppSessionHelper.getInstance().restoreSiswaSession();
        }
    }
}
