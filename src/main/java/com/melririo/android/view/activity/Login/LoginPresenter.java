/*
 * Drives a login screen: it checks input, turns a school code into a stored API base URL, sends
 * the login request with RxJava and stores the returned token. After a successful login it starts
 * two sync requests, one for the SPP limits and one for the student biodata. Each one, when it
 * completes with data in local storage, adds to completedSteps, and the second one to finish sends
 * the view home. attachView must run before any request because it sets the view and creates the
 * disposables container. Every request adds its subscription to that container, so detachView or a
 * connection failure can cancel them all together.
 */
package com.melririo.android.view.activity.Login;

import com.melririo.android.AppConfig;
import com.melririo.android.BaseAPI;
import com.melririo.android.EduPongoApplication;
import com.melririo.android.model.ModelBatasSPP;
import com.melririo.android.model.ModelBiodataSiswa;
import com.melririo.android.model.ModelResponLogin;
import com.melririo.android.model.local.LocalAbsenHariini;
import com.melririo.android.model.local.LocalAbsensi;
import com.melririo.android.model.local.LocalBatas;
import com.melririo.android.model.local.LocalBiayaLain;
import com.melririo.android.model.local.LocalBio;
import com.melririo.android.model.local.LocalConfigSpp;
import com.melririo.android.model.local.LocalContact;
import com.melririo.android.model.local.LocalDaftarBulan;
import com.melririo.android.model.local.LocalDataSemester;
import com.melririo.android.model.local.LocalFileAttachment;
import com.melririo.android.model.local.LocalFitur;
import com.melririo.android.model.local.LocalHari;
import com.melririo.android.model.local.LocalHariLibur;
import com.melririo.android.model.local.LocalHariLiburMingguan;
import com.melririo.android.model.local.LocalLiveChat;
import com.melririo.android.model.local.LocalMediaBelajar;
import com.melririo.android.model.local.LocalMessage;
import com.melririo.android.model.local.LocalNilaiUjian;
import com.melririo.android.model.local.LocalPengumuman;
import com.melririo.android.model.local.LocalProfileSekolah;
import com.melririo.android.model.local.LocalSPP;
import com.melririo.android.model.local.LocalSekolah;
import com.melririo.android.model.local.LocalSiswa;
import com.melririo.android.model.local.LocalSppBulanIni;
import com.melririo.android.model.local.LocalTahunAjaran;
import com.melririo.android.model.local.LocalUpdate;
import com.melririo.android.service.NotificationKeys;
import com.melririo.android.service.PrefsHelper;
import com.melririo.android.view.widget.AppSessionHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.net.SocketTimeoutException;

import javax.inject.Inject;

public class LoginPresenter {

    /**
     * Left empty for injection. The view and the disposables container stay null until attachView
     * supplies them.
     */
    @Inject
    public LoginPresenter() {
    }

    private LoginView view;
    private EduPongoApplication app;
    private BaseAPI api;
    /**
     * Counts finished sync steps since the last refreshAll. Only the onComplete callbacks of
     * loadBatas and loadBiodata raise it.
     */
    private int completedSteps = 0;
    /**
     * Two, matching the two sync requests that refreshAll starts.
     */
    private int requiredSteps = 2;
    /**
     * Timeout retry counters, one per request. Retries continue while a counter is below 2, so a
     * request gets at most two extra attempts before the timeout error is shown.
     */
    private int biodataRetries;
    private int batasRetries;
    private int loginRetries;
    /**
     * Set while the login response is processed and read afterwards in onComplete. 0 means failed, 1
     * means a token was stored, 2 means the server asked for a device id.
     */
    private int loginState = 0;

    /**
     * Created anew by attachView. Each request's observer goes in here so that clear() can dispose
     * every pending call at once.
     */
    private CompositeDisposable disposables;


    /**
     * The stored value falls back to an empty string when absent, so the error only shows when the
     * migration key holds exactly "error".
     */
    public void checkSessionError() {
        if(PrefsHelper.getString(NotificationKeys.MIGRATION_KEY, "").equals("error")) {
            view.showSessionError();
        }

    }

    /**
     * Called after each step. For example, batas finishes first: the count is 1 and nothing
     * happens. Biodata finishes next: 2 >= 2 and the view navigates home. The order of the two
     * does not matter.
     */
    public void checkAllLoaded() {
        if(completedSteps>= requiredSteps) {
            view.navigateToHome();
        }

    }

    /**
     * Both requests start at once and finish in either order. The local SPP config is deleted
     * right after they are started.
     */
    public void refreshAll(String nis) {
        // Each sign-in counts its own two steps.
        completedSteps = 0;
        loadBatas();
        loadBiodata(nis);

        if(LocalConfigSpp.getConfigSPP()!=null) {
            LocalConfigSpp.deleteConfigSPP();
        }

    }

    public void loadBatas() {
        // The application and API are fetched again on every call rather than kept from an earlier
        // login.
        app = EduPongoApplication.from(EduPongoApplication.getComponent().getContext());
        api  =  app.getApi();
        // The request uses the token saved by login. Work subscribes on the IO scheduler and
        // callbacks are observed on the main thread, so the view may be touched inside them.
        disposables.add(  api.getBatasSPP( PrefsHelper.getString(NotificationKeys.TOKEN_KEY, "")).
                                        observeOn(AndroidSchedulers.mainThread())
                                        .subscribeOn(Schedulers.io())
                                        .subscribeWith(new DisposableObserver<ModelBatasSPP>() {
                                            @Override
                                            public void onError(Throwable e) {
                                                // A timeout reissues the whole request through
                                                // loadBatas. That adds a new subscription to
                                                // disposables, while the failed one has already
                                                // terminated.
                                                if (e instanceof SocketTimeoutException) {
                                                    if(batasRetries<2) {
                                                        batasRetries = batasRetries + 1;
                                                        loadBatas();
                                                    } else {
                                                        view.showTimeoutError();
                                                        view.hideLoading();

                                                    }

                                                } else {
                                                    // A connection failure clears every subscription in
                                                    // the container, which also cancels the biodata
                                                    // request if it is still running, before the error
                                                    // is shown.
                                                    if(e.getMessage()!=null && e.getMessage().contains("Failed to connect to")) {
                                                        disposables.clear();
                                                    }
                                                    view.hideLoading();
                                                    view.showGenericError();

                                                }


                                            }

                                            @Override
                                            public void onComplete() {
                                                // The step counts when any limit row exists locally.
                                                // If the response had an error flag but an older row
                                                // remains, the step still succeeds. With nothing
                                                // cached, the generic error shows instead.
                                                if(LocalBatas.getBatas()!=null) {
                                                    completedSteps = completedSteps + 1;
                                                    checkAllLoaded();
                                                } else {
                                                    view.hideLoading();
                                                    view.showGenericError();

                                                }


                                            }

                                            @Override
                                            public void onNext(ModelBatasSPP t) {
                                                // Responses flagged as errors or without data are
                                                // ignored. Otherwise the old rows are deleted and
                                                // exactly one new limit row is saved.
                                                if( !t.error && t.data!=null) {
                                                    if(LocalBatas.getBatas()!=null) {
                                                        LocalBatas.deleteAllbatas();
                                                    }
                                                    new LocalBatas(t.data.spp,t.data.batasSppTgl,t.data.keringananSpp,t.data.keringananBulan).save();

                                                }


                                            }
                                        }));

    }


    /**
     * nis is only passed on to retries and is not sent. The request itself is identified by the
     * stored token.
     */
    public void loadBiodata(String nis) {
    app = EduPongoApplication.from(EduPongoApplication.getComponent().getContext());
    api = app.getApi();
    disposables.add(api.getBiodataSiswa( PrefsHelper.getString(NotificationKeys.TOKEN_KEY, "")).
            observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeWith(new DisposableObserver<ModelBiodataSiswa>() {
                @Override
                public void onError(Throwable e) {
                    // Same retry rule as loadBatas, using biodataRetries.
                    if (e instanceof SocketTimeoutException) {
                        if(biodataRetries<2) {
                            biodataRetries = biodataRetries + 1;
                            loadBiodata(nis);
                        } else {
                            view.showTimeoutError();
                            view.hideLoading();

                        }

                    } else {
                        // As in loadBatas, a connection failure cancels every pending request.
                        if(e.getMessage()!=null && e.getMessage().contains("Failed to connect to")) {
                            disposables.clear();
                        }
                        view.hideLoading();
                        view.showGenericError();

                    }


                }

                @Override
                public void onComplete() {
                    // Counts the step only if a biodata row exists, which onNext saves last when
                    // the response is valid.
                    if(LocalBio.getAllbio()!=null) {
                        completedSteps = completedSteps + 1;
                        checkAllLoaded();
                    } else {
                        view.hideLoading();
                        view.showGenericError();

                    }


                }

                @Override
                public void onNext(ModelBiodataSiswa t) {
                    // Only the first element of the returned list is used, in every branch below.
                    if(!t.error    && t.data!=null && t.data.size()>0) {
                        LocalSiswa sis = null;
                        // With students already stored, the currently active one is switched off
                        // first, so that at most one record ends up "on" after this block.
                        if(LocalSiswa.getAllsiswa()!=null && LocalSiswa.getAllsiswa().size()>=1) {
                            {
                                // Assumes some stored student is marked "on" whenever the list is
                                // non-empty.
                                LocalSiswa aktifSiswa = LocalSiswa.findByaktif("on");
                                aktifSiswa.aktif = "off";
                                aktifSiswa.save();


                                // cek berdasar userid dan base_url jika ada ganti jadi aktif
                                sis = LocalSiswa.findByuserIdAndBaseUrl(t.data.get(0).userId, PrefsHelper.getString(NotificationKeys.BASE_URL_KEY, AppConfig.baseUrl));
                                if(sis!=null) {
                                    sis.aktif ="on";
                                    sis.save();
                                } else {
                                    // cek berdasar nis dan base_url jika ada ganti jadi aktif jika tidak ada insert baru
                                    sis = LocalSiswa.findBynimAndBaseUrl(t.data.get(0).nis, PrefsHelper.getString(NotificationKeys.BASE_URL_KEY, AppConfig.baseUrl));
                                    if(sis==null) {
                                        // The new record is saved as active with the token
                                        // currently in preferences.
                                        sis = new LocalSiswa(t.data.get(0).nama, t.data.get(0).nis, t.data.get(0).kelas, PrefsHelper.getString(NotificationKeys.TOKEN_KEY, ""), t.data.get(0).foto, PrefsHelper.getString(NotificationKeys.BASE_URL_KEY, AppConfig.baseUrl), "on", t.data.get(0).userId, "1");
                                        sis.save();
                                    } else {
                                       sis.aktif = "on";
                                       sis.userId = t.data.get(0).userId;
                                       sis.save();
                                    }
                                }

                            }

                        } else {
                            // First student on this device: insert it directly as the active one.
                            sis = new LocalSiswa(t.data.get(0).nama, t.data.get(0).nis, t.data.get(0).kelas, PrefsHelper.getString(NotificationKeys.TOKEN_KEY, ""), t.data.get(0).foto, PrefsHelper.getString(NotificationKeys.BASE_URL_KEY, AppConfig.baseUrl), "on", t.data.get(0).userId, "1");
                            sis.save();

                        }

                        // Every cached table tied to the previous student is wiped before the new
                        // biodata is saved. Otherwise screens could show the earlier student's
                        // messages, attendance, payments or grades.
                        if(LocalBio.getAllbio()!=null) {
                            LocalBio.deleteAllbio();
                        }
                        if(LocalMessage.getallPesan()!=null) {
                            LocalMessage.deleteMessage();
                        }

                        if(LocalPengumuman.getPengumuman()!=null) {
                            LocalPengumuman.deletePengumuman();
                        }
                        if(LocalSekolah.getSekolah()!=null) {
                            LocalSekolah.deleteAllSekolah();
                        }


                        if(LocalProfileSekolah.getAllProfile()!=null) {
                            LocalProfileSekolah.deleteAllProfile();
                        }
                        if(LocalHari.getHari()!=null) {
                            LocalHari.deleteAllHari();
                        }
                        if(LocalConfigSpp.getConfigSPP()!=null) {
                            LocalConfigSpp.deleteConfigSPP();
                        }

                        // These deletes are unconditional, unlike the guarded ones above.
                        LocalLiveChat.deleteMessage();
                        LocalFitur.deleteAllFitur();
                        LocalContact.deleteAllContact();
                        LocalMediaBelajar.deleteAllMediaBelajar();
                        LocalAbsenHariini.deleteAbsensHariIni();
                        LocalAbsensi.deleteAllAbsensi();
                        LocalDaftarBulan.deleteAllDaftarBulan();
                        LocalBiayaLain.deleteAllbiayaLain();
                        LocalConfigSpp.deleteConfigSPP();
                        LocalSPP.deleteAllSPP();
                        LocalSppBulanIni.deleteSppBulanIni();
                        LocalFileAttachment.deleteAllFileAttachment();
                        LocalDataSemester.deleteAllDataSemester();
                        LocalHariLibur.deleteAllHariLibur();
                        LocalHariLiburMingguan.deleteLocalMingguini();
                        LocalNilaiUjian.deleteAllNilai();
                        LocalTahunAjaran.deleteAllTahunAjaran();
                        LocalUpdate.deleteLatesUpdate();

                        // Saved last. Its presence is what onComplete checks to count the step.
                        LocalBio bio = new LocalBio(t.data.get(0).nama,t.data.get(0).namaWali,t.data.get(0).kelas,t.data.get(0).nis,t.data.get(0).nisn,t.data.get(0).lahir,t.data.get(0).noTelp,t.data.get(0).alamat,t.data.get(0).foto,t.data.get(0).namaSekolah,t.data.get(0).userId,t.data.get(0).kecamatan,t.data.get(0).jenisKelamin);
                        bio.save();

                    }




                }
            }));

}

    /**
     * Only device is checked for emptiness here. NIS and password go to the server as given.
     */
    public void login(String nis, String password, String device) {
        // An empty or null device id shows the empty-field error and sends nothing.
        if(device!=null && !device.equals("")) {
            // The default base URL is used when none is stored, so this branch only fails if the
            // stored value itself reads back as null.
            if(PrefsHelper.getString(NotificationKeys.BASE_URL_KEY, AppConfig.baseUrl)!=null) {
                app = EduPongoApplication.from(EduPongoApplication.getComponent().getContext());
                api = app.getApi();
                // Loading is shown only when a request is really sent. Every failure path below
                // hides it again.
                view.showLoading();
                disposables.add(api.login(nis, password, device, "1").
                        observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribeWith(new DisposableObserver<ModelResponLogin>() {
                            @Override
                            public void onError(Throwable e) {
                                // Timeouts repeat the full login with the same arguments, at most
                                // twice, tracked by loginRetries.
                                if(e instanceof SocketTimeoutException) {
                                    if(loginRetries<2) {
                                        loginRetries = loginRetries + 1;
                                        login(nis,password,device);
                                    } else {
                                        view.showTimeoutError();
                                        view.hideLoading();

                                    }

                                } else {
                                    // Both branches show the generic error. Only a connection
                                    // failure cancels all pending requests, and only other errors
                                    // call clearApi.
                                    if(e.getMessage()!=null && e.getMessage().contains("Failed to connect to")) {
                                        disposables.clear();
                                        view.hideLoading();
                                        view.showGenericError();
                                    } else {
                                        view.hideLoading();
                                        view.showGenericError();
                                        app.clearApi();

                                    }



                                }

                            }

                            @Override
                            public void onComplete() {
                                // Runs after onNext has set loginState. State 1 starts the sync that
                                // ends in navigateToHome once both steps are counted.
                                if(loginState == 1) {
                                    refreshAll(nis);
                                } else if(loginState == 2) {
                                    view.hideLoading();
                                    app.clearApi();
                                    view.showDeviceIdRequired();

                                } else {
                                    // State 0 covers failed logins and responses with another
                                    // error message.
                                    System.out.println("error");
                                    view.hideLoading();
                                    view.showGenericError();
                                    app.clearApi();

                                }

                            }

                            @Override
                            public void onNext(ModelResponLogin t) {
                                // Reset on each response, so a state left over from an earlier
                                // login cannot lead to navigation.
                                loginState = 0;
                                if( !t.error && t.data!=null) {
                                    loginState = 1;
                                    // The token goes to preferences before onComplete starts refreshAll,
                                    // because both sync requests read TOKEN_KEY.
                                    ModelResponLogin.setToken(EduPongoApplication.getComponent().getContext(),t.data.token);
                                    PrefsHelper.putString(NotificationKeys.TOKEN_KEY,t.data.token);
                                } else {
                                    // Only this exact message, ignoring case, selects state 2. Any
                                    // other error message leaves state 0.
                                    if(t.errorMessage.equalsIgnoreCase("device_id diperlukan.")) {
                                        loginState = 2;
                                    }
                                }

                            }
                        })
                );
            } else {
                view.showGenericError();

            }



        } else {
            view.showEmptyFieldError();
        }

    }

    /**
     * Must be called before any load or login. Each attach starts with a fresh, empty container.
     */
    public void attachView(LoginView v) {
        view = v;
        disposables = new CompositeDisposable();

    }

    /**
     * Clearing disposes every pending request, so no callback reaches the now null view. The
     * container can still take new requests after a later attach.
     */
    public void detachView() {
        view = null;
        disposables.clear();
    }

    public void setBaseUrl(String schoolCodeOrUrl) {
        try {

            if (schoolCodeOrUrl == null || !schoolCodeOrUrl.contains(".schoolportal.example/api/")) {
                if(schoolCodeOrUrl==null) {
                    return;
                } else {
                    // The key is blanked first and then overwritten with the built URL.
                    PrefsHelper.putString(NotificationKeys.BASE_URL_KEY, "");
                    PrefsHelper.putString(NotificationKeys.BASE_URL_KEY, "https://" + schoolCodeOrUrl + ".schoolportal.example/api/");
                }
            } else {
                PrefsHelper.putString(NotificationKeys.BASE_URL_KEY, "");
                PrefsHelper.putString(NotificationKeys.BASE_URL_KEY, schoolCodeOrUrl);

            }
        } catch(NullPointerException e) {
            // A null-pointer failure is logged under the first stored student's nis, and only when
            // biodata exists and the exception has a message.
            if(LocalBio.getAllbio()!=null && LocalBio.getAllbio().size()>0 && e.getMessage()!=null) {
            AppSessionHelper.getInstance().logError(e.getMessage(), LocalBio.getAllbio().get(0).getNis(), "loginPresenter set Base Url");

            }
        }


    }

    public void loginWithSchool(String schoolCode, String username, String password, boolean isRegistered, String deviceId) {
        // All four inputs must pass isBlank. Any blank one shows the generic error and sends
        // nothing.
        if(AppSessionHelper.getInstance().isBlank(schoolCode) || AppSessionHelper.getInstance().isBlank(username)|| AppSessionHelper.getInstance().isBlank(password)|| AppSessionHelper.getInstance().isBlank(deviceId)) {
            view.showGenericError();
        } else {
            app = EduPongoApplication.from(EduPongoApplication.getComponent().getContext());
            api = app.getApi();

            // clearApi runs before the base URL changes and before login fetches the API again.
            app.clearApi();
            // The school code is stored in two places: through ModelResponLogin and under
            // USER_SEKOLAH_KEY.
            ModelResponLogin.setUserSekolah(EduPongoApplication.getComponent().getContext(), schoolCode);

            PrefsHelper.putString(NotificationKeys.USER_SEKOLAH_KEY, schoolCode);
            setBaseUrl(schoolCode);
            if (PrefsHelper.getString(NotificationKeys.BASE_URL_KEY, AppConfig.baseUrl).contains(schoolCode)) {
                login(username, password, deviceId);
            }
        }

    }
}
