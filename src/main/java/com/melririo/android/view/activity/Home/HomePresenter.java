/*
 * Drives the home screen: it routes notification taps to the right view screen, loads three pieces
 * of student data in parallel with RxJava, and switches between or logs out of stored student
 * accounts. startLoading sets requiredCount to 3 and resets successCount. The biodata, SPP-limit
 * and SPP-config observers each add one to successCount when they finish, and checkLoadComplete
 * reveals the content once the total is reached. A notification for a different account is parked
 * in the pending fields, the account is switched, and the notification is replayed when loading
 * completes. attachView must run before any load, because it creates the CompositeDisposable that
 * every request is added to.
 */
package com.melririo.android.view.activity.Home;

import android.content.Intent;

import com.melririo.android.AppConfig;
import com.melririo.android.BaseAPI;
import com.melririo.android.EduPongoApplication;
import com.melririo.android.data.MutableText;
import com.melririo.android.model.ModelBatasSPP;
import com.melririo.android.model.ModelBiodataSiswa;
import com.melririo.android.model.ModelConfigSpp;
import com.melririo.android.model.ModelNotifikasi;
import com.melririo.android.model.ModelResponLogin;
import com.melririo.android.model.ModelResponLogout;
import com.melririo.android.model.ModelUpdateDeviceId;
import com.melririo.android.model.local.LocalBatas;
import com.melririo.android.model.local.LocalBio;
import com.melririo.android.model.local.LocalConfigSpp;
import com.melririo.android.model.local.LocalSiswa;
import com.melririo.android.service.NotificationKeys;
import com.melririo.android.service.PrefsHelper;
import com.melririo.android.view.activity.Login.LoginActivity2;
import com.melririo.android.view.widget.AppSessionHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import me.leolin.shortcutbadger.ShortcutBadger;

import java.net.SocketTimeoutException;
import java.util.Calendar;
import java.util.List;

import javax.inject.Inject;

/**
 * Presenter state is shared by every RxJava callback below; all observers are delivered on the
 * Android main thread, so the counters and flags are read and written from that one thread.
 */
public class HomePresenter {

  private HomeView view;
  private EduPongoApplication app;
  private BaseAPI api;

  private Calendar calendar;
  private int dayOfMonth;
  /**
   * Group id kept alongside pendingTag and pendingExtra so a notification raised for another
   * account can be replayed with its original arguments after the switch.
   */
  String pendingGroupId = "";
  /**
   * Created in attachView and cleared on detach or on connection failures; a null value here means
   * attachView has not been called yet.
   */
  private CompositeDisposable disposables;

  /**
   * Raised by openMatchingSiswa when the notification belongs to a non-active account, and
   * consumed by checkLoadComplete once loading finishes.
   */
  private boolean pendingNotification = false;
  /**
   * Per-request timeout retry counters; batas and biodata allow three retries, and config allows
   * two.
   */
  private int batasRetries = 0;
  private int biodataRetries = 0;
  private int configRetries = 0;
  /**
   * Set to 1 by a successful logout or device update and read in the same request's onComplete;
   * the logout and device-update requests share this field.
   */
  private int deviceUpdated = 0;

  /**
   * Set by a successful logout before switching to another stored account, so the next biodata
   * load skips turning off the previously active row.
   */
  private boolean switchingAccount = false;
  private String pendingTag;

  private String pendingExtra;
  /**
   * Completion counter for the startLoading batch; checkLoadComplete compares it against
   * requiredCount.
   */
  private int successCount = 0;
  private int requiredCount = 0;

  @Inject
  public HomePresenter() {
  }

  /**
   * A null type does nothing, and so does a type that matches none of the known values.
   * JENIS_ABSENSI is an array of several attendance types, and any one of them opens attendance.
   * Each branch logs its own analytics event before navigating.
   */
  public void handleNotification(String whichNotification, String idTerkait, String groupId) {
    if (whichNotification != null && whichNotification.equals(ModelNotifikasi.JENIS_FEEDBACK)) {
      AppSessionHelper.getInstance().logAnalyticsEvent("notif_chat");

      view.openCategory(groupId);

    } else if (whichNotification != null && whichNotification.equals(ModelNotifikasi.JENIS_PENGUMUMAN)) {
      AppSessionHelper.getInstance().logAnalyticsEvent("notif_pengumuman");
      view.openAnnouncementDetail(idTerkait);

    } else if (whichNotification != null && whichNotification.equals(ModelNotifikasi.JENIS_SPP)) {
      AppSessionHelper.getInstance().logAnalyticsEvent("notif_spp");
      view.openPayment();

    } else if (whichNotification != null && (whichNotification.equals(ModelNotifikasi.JENIS_BIAYALAIN) || whichNotification.equals(ModelNotifikasi.JENIS_BIAYALAIN_ADD))) {
      AppSessionHelper.getInstance().logAnalyticsEvent("notif_biaya_lain");
      view.openBillPayment();

    } else if (whichNotification != null) {
      // The linear scan stops at the first match, so the analytics event and openAttendance fire
      // once even if the array holds duplicates.
      for (int i = 0; i < ModelNotifikasi.JENIS_ABSENSI.length; i++) {
        if (whichNotification.equals(ModelNotifikasi.JENIS_ABSENSI[i])) {
          AppSessionHelper.getInstance().logAnalyticsEvent("notif_absen");
          view.openAttendance();
          break;
        }
      }
    }
  }

  /**
   * Entry point for a full reload of one student, identified by nis and base URL; it is used at
   * start, after a forced logout and by switchSiswa.
   */
  public void startLoading(final String nis,final String base) {
    app = EduPongoApplication.from(EduPongoApplication.getComponent().getContext());
    api = app.getApi();
    // The api reference has already been copied into this presenter, so nulling the application's
    // field does not affect the requests started below.
    app.api = null;

    successCount = 0;
    // One count each for biodata, SPP limit and SPP config. Example: if the config is already
    // cached, successCount becomes 1 here, and the two onComplete callbacks bring it to 3.
    requiredCount = 3;

    view.showLoading();
    AppSessionHelper.getInstance().clearLocalData();
    loadBiodataSiswa(nis,base);
    loadBatasSpp(nis,base);

    if (LocalConfigSpp.getConfigSPP() != null) {
      successCount++;
      checkLoadComplete();
    } else {
      // The day of the month is captured before the request, because the config observer stores
      // dayOfMonth with the config name.
      calendar = Calendar.getInstance();
      dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
      loadConfigSpp(false);
    }
  }

  /**
   * The check uses >= rather than ==, so any extra increment after the batch is done shows the
   * content and home fragment again. The pending notification is replayed before showHomeFragment,
   * and its flag is cleared only after handleNotification returns.
   */
  public void checkLoadComplete() {
    if (successCount >= requiredCount) {
      view.showContent();
      if (pendingNotification) {
        handleNotification(pendingTag, pendingExtra,pendingGroupId);
        pendingNotification = false;
      }
      view.showHomeFragment();
    }
  }

  /**
   * Fetches the SPP limit with the token stored under TOKEN_KEY and replaces any stored
   * LocalBatas. It counts toward the batch through onComplete or onError.
   */
  public void loadBatasSpp(final String nis,final String baseUrl) {
    app = EduPongoApplication.from(EduPongoApplication.getComponent().getContext());
    api = app.getApi();

    disposables.add(api.getBatasSPP(PrefsHelper.getString(NotificationKeys.TOKEN_KEY, ""))
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribeWith(new DisposableObserver<ModelBatasSPP>() {
          @Override
          public void onNext(ModelBatasSPP response) {
            if (!response.error && response.data != null) {
              if (LocalBatas.getBatas() != null) {
                // At most one limit row is kept, so old rows are removed before the new one is
                // saved.
                LocalBatas.deleteAllbatas();
              }

              LocalBatas local = new LocalBatas(
                  response.data.spp,
                  response.data.batasSppTgl,
                  response.data.keringananSpp,
                  response.data.keringananBulan);
              local.save();

            } else {
              // CHANGE_KEY is true while a switchSiswa is in progress. A rejected response then
              // marks the target row with status "0" and hands control to view.switchStudent,
              // instead of falling back to the active student.
              if (PrefsHelper.getBoolean(NotificationKeys.CHANGE_KEY, false)) {
                disposables.clear();
                // The row is looked up by userId first and then by nis, because nis may hold
                // either value depending on how the account was stored.
                LocalSiswa replace = LocalSiswa.findByuserIdAndBaseUrl(nis,baseUrl);
                if (replace == null) {
                  replace = LocalSiswa.findBynimAndBaseUrl(nis, baseUrl);
                }
                if (replace != null) {
                  replace.status = "0";
                  replace.save();
                }
                view.switchStudent(nis,baseUrl);
              } else {
                disposables.clear();
                try {
                  LocalSiswa siswa = LocalSiswa.findByaktif("on");
                  if (siswa != null) {
                    fallbackToSiswa(siswa);
                  } else {
                    view.confirmLogout("Murid");
                  }
                } catch (NullPointerException e) {
                  // A NullPointerException during the fallback is only logged, tagged with the
                  // first stored biodata's nis; with no biodata rows it is swallowed.
                  List<LocalBio> biodatas = LocalBio.getAllbio();
                  if (biodatas != null && biodatas.size() != 0) {
                    AppSessionHelper.getInstance().logError(e.getMessage(), biodatas.get(0).getNis(), "Home A LoadBatas");
                  }
                }
              }
            }
          }

          @Override
          public void onError(Throwable throwable) {
            if (throwable instanceof SocketTimeoutException) {
              // A timeout resubscribes through a fresh call and returns before counting, so only
              // the final attempt adds to successCount. Example: counters 0, 1 and 2 retry, and
              // the fourth timeout sees 3, shows the connection error, resets the counter and
              // counts.
              if (batasRetries < 3) {
                loadBatasSpp(nis,baseUrl);
                batasRetries++;
                return;
              } else {
                view.showConnectionError();
                batasRetries = 0;
              }
            } else {
              // Errors whose message contains "Failed to connect to" cancel every in-flight
              // request. The content is still shown, and the increment below still runs so the
              // batch can finish.
              if (throwable.getMessage() != null && throwable.getMessage().contains("Failed to connect to")) {
                disposables.clear();
                view.showError();
                view.showContent();
              }
            }
            successCount++;
            checkLoadComplete();
          }

          @Override
          public void onComplete() {
            // Counts only when a limit row exists, so a rejected response, which saved nothing,
            // never completes the batch through this path.
            if (LocalBatas.getBatas() != null) {
              successCount++;
              checkLoadComplete();
            }
          }
        }));
  }

  /**
   * Fetches the student's biodata and stores the first entry of response.data as the only LocalBio
   * row. It then marks the matching LocalSiswa as the active account ("on") and copies name,
   * photo, nis and class into it.
   */
  public void loadBiodataSiswa(final String nis,final String baseUrl) {

    app = EduPongoApplication.from(EduPongoApplication.getComponent().getContext());
    api = app.getApi();

    disposables.add(api.getBiodataSiswa(PrefsHelper.getString(NotificationKeys.TOKEN_KEY, ""))
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribeWith(new DisposableObserver<ModelBiodataSiswa>() {
          @Override
          public void onNext(ModelBiodataSiswa response) {
            if (!response.error && response.data != null) {
              LocalBio.deleteAllbio();
              LocalBio local = new LocalBio(
                  response.data.get(0).nama,
                  response.data.get(0).namaWali,
                  response.data.get(0).kelas,
                  response.data.get(0).nis,
                  response.data.get(0).nisn,
                  response.data.get(0).lahir,
                  response.data.get(0).noTelp,
                  response.data.get(0).alamat,
                  response.data.get(0).foto,
                  response.data.get(0).namaSekolah,
                  response.data.get(0).userId,
                  response.data.get(0).kecamatan,
                  response.data.get(0).jenisKelamin);
              local.save();

              // In the normal case the previously active row is turned off before the new one is
              // turned on, so a single row stays "on". After a logout-driven switch the flag is
              // consumed instead.
              if (!switchingAccount) {
                LocalSiswa localLama = LocalSiswa.findByaktif("on");
                if (localLama != null) {
                  localLama.aktif = "off";
                  localLama.save();
                }
              } else {
                switchingAccount = false;
              }

              // Matching falls through three lookups against the current BASE_URL_KEY: userId,
              // then nis, then the stored login token. If all three miss, the method returns early
              // and CHANGE_KEY stays set.
              LocalSiswa localSiswa = LocalSiswa.findByuserIdAndBaseUrl(
                  response.data.get(0).userId,
                  PrefsHelper.getString(NotificationKeys.BASE_URL_KEY, AppConfig.baseUrl));
              if (localSiswa != null) {
                localSiswa.aktif = "on";
                localSiswa.foto = response.data.get(0).foto;
                localSiswa.name = response.data.get(0).nama;
                localSiswa.nis = response.data.get(0).nis;
                localSiswa.kelas = response.data.get(0).kelas;
                localSiswa.save();
                System.out.println("ok");
              } else {
                LocalSiswa localSiswaNis = LocalSiswa.findBynimAndBaseUrl(response.data.get(0).nis,
                    PrefsHelper.getString(NotificationKeys.BASE_URL_KEY, AppConfig.baseUrl));
                if (localSiswaNis == null) {
                  String token = ModelResponLogin.getToken(EduPongoApplication.getComponent().getContext());
                  localSiswaNis = LocalSiswa.findByTokenUrl(token,
                      PrefsHelper.getString(NotificationKeys.BASE_URL_KEY, AppConfig.baseUrl));
                  if (localSiswaNis == null) {
                    return;
                  }
                }
                localSiswaNis.aktif = "on";
                // userId is written back here so later lookups by userId find this row directly.
                localSiswaNis.userId = response.data.get(0).userId;
                localSiswaNis.foto = response.data.get(0).foto;
                localSiswaNis.name = response.data.get(0).nama;
                localSiswaNis.nis = response.data.get(0).nis;
                localSiswaNis.kelas = response.data.get(0).kelas;
                localSiswaNis.save();
              }
              // Clearing CHANGE_KEY ends the switch, so later rejected responses take the fallback
              // path rather than switchStudent.
              PrefsHelper.putBoolean(NotificationKeys.CHANGE_KEY, false);
            } else {
              // checkLoadComplete runs here without an increment, so it only changes anything if
              // the other requests have already reached the required count.
              checkLoadComplete();
              if (PrefsHelper.getBoolean(NotificationKeys.CHANGE_KEY, false)) {
                disposables.clear();
                LocalSiswa replace = LocalSiswa.findByuserIdAndBaseUrl(nis,baseUrl);
                if (replace == null) {
                  replace = LocalSiswa.findBynimAndBaseUrl(nis, baseUrl);
                }
                if (replace != null) {
                  replace.status = "0";
                  replace.save();
                }
                view.switchStudent(nis,baseUrl);
              } else {
                disposables.clear();
                try {
                  LocalSiswa siswa = LocalSiswa.findByaktif("on");
                  if (siswa != null) {
                    fallbackToSiswa(siswa);
                  } else {
                    view.confirmLogout("Murid");
                  }
                } catch (NullPointerException e) {
                  List<LocalBio> biodatas = LocalBio.getAllbio();
                  if (biodatas != null && biodatas.size() > 0) {
                    if (e.getMessage() != null) {
                      AppSessionHelper.getInstance().logError(e.getMessage(), biodatas.get(0).getNis(), "Home A Biodata");
                    }
                  }
                }
              }
            }
          }

          @Override
          public void onError(Throwable throwable) {
            // The same retry and counting rules as loadBatasSpp apply: up to three timeout
            // retries, and only the final attempt increments successCount.
            if (throwable instanceof SocketTimeoutException) {
              if (biodataRetries < 3) {
                loadBiodataSiswa(nis,baseUrl);
                biodataRetries++;
                return;
              } else {
                view.showConnectionError();
                biodataRetries = 0;
              }
            } else {
              if (throwable.getMessage() != null && throwable.getMessage().contains("Failed to connect to")) {
                disposables.clear();
                view.showError();
                view.showContent();
              }
            }
            successCount++;
            checkLoadComplete();
          }

          @Override
          public void onComplete() {
            // Counts only when at least one biodata row exists after the response has been
            // handled.
            List<LocalBio> bios = LocalBio.getAllbio();
            if (bios != null && bios.size() > 0) {
              successCount++;
              checkLoadComplete();
            }
          }
        }));
  }

  /**
   * withheader is true when the call comes from handleIntent outside a startLoading batch. In that
   * case the success and failure paths show the home fragment directly instead of touching
   * successCount. The token comes from ModelResponLogin; switchSiswa keeps it in step with
   * TOKEN_KEY.
   */
  public void loadConfigSpp(final boolean withheader) {
    app = EduPongoApplication.from(EduPongoApplication.getComponent().getContext());
    api = app.getApi();

    disposables.add(api.getConfigSPP(ModelResponLogin.getToken(EduPongoApplication.getComponent().getContext()))
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribeWith(new DisposableObserver<ModelConfigSpp>() {
          @Override
          public void onNext(ModelConfigSpp response) {
            if (!response.error && response.data != null) {
              LocalConfigSpp.deleteConfigSPP();
              // The stored day is the one captured in startLoading; when withheader is true and
              // startLoading has not run, it is the field's default value of 0.
              LocalConfigSpp local = new LocalConfigSpp(response.data.name, dayOfMonth);
              local.save();
            }
          }

          @Override
          public void onError(Throwable throwable) {
            if (throwable instanceof SocketTimeoutException) {
              // Retries happen only while the device reports a network connection. Counters 0 and
              // 1 retry, and 2 gives up, resets and proceeds.
              if (configRetries <= 1 && AppSessionHelper.getInstance().isNetworkConnected()) {
                configRetries++;
                loadConfigSpp(withheader);
                return;
              }
              configRetries = 0;
              if (withheader) {
                view.showHomeFragment();
                return;
              }

            } else if (throwable.getMessage() != null && throwable.getMessage().contains("Failed to connect to")) {
              disposables.clear();
              view.showError();
              view.showContent();
            } else if (withheader) {
              view.showHomeFragment();
              return;
            }
            // In a batch run (withheader false), a failed config request still counts, so the home
            // screen is not held back by a missing config.
            successCount++;
            checkLoadComplete();

          }

          @Override
          public void onComplete() {
            if (LocalConfigSpp.getConfigSPP() != null) {
              if (withheader) {
                view.showHomeFragment();
              } else {
                successCount++;
                checkLoadComplete();
              }
            }
          }
        }));
  }

  /**
   * A null or empty device id asks the view to fetch one and stops; logout is expected to be
   * called again with the fetched id.
   */
  public void logout(final String deviceId) {

    if (deviceId == null || deviceId.equals("")) {
      view.fetchDeviceToken();
      return;
    }

    app = EduPongoApplication.from(EduPongoApplication.getComponent().getContext());
    api = app.getApi();

    AppSessionHelper.getInstance().logAnalyticsEvent("home_logout");
    try {
      disposables.add(api.logout(ModelResponLogin.getToken(EduPongoApplication.getComponent().getContext()), deviceId)
          .observeOn(AndroidSchedulers.mainThread())
          .subscribeOn(Schedulers.io())
          .subscribeWith(new DisposableObserver<ModelResponLogout>() {
            @Override
            public void onNext(ModelResponLogout response) {
              // onNext resets and sets the shared flag, and onComplete reads it to decide between
              // switching account and reporting failure.
              deviceUpdated = 0;
              if (!response.error && response.data.equalsIgnoreCase("sukses")) {
                // Deletes every stored student row that uses the current token before the next
                // account is chosen.
                LocalSiswa.deleteSiswabytoken(ModelResponLogin.getToken(EduPongoApplication.getComponent().getContext()));
                deviceUpdated++;
              } else {
                view.showContent();
              }
            }

            @Override
            public void onError(Throwable throwable) {
              if (throwable.getMessage() != null && throwable.getMessage().contains("Failed to connect to")) {
                disposables.clear();
                view.showError();
                view.showContent();
                // This connection-failure branch also bumps the load counter, so a loading batch
                // waiting on the counter can still complete.
                successCount++;
                checkLoadComplete();
              } else {
                view.showError();
                view.showContent();
              }
            }

            @Override
            public void onComplete() {
              if (deviceUpdated >= 1) {
                // The launcher badge is set from the stored notification count.
                ShortcutBadger.applyCount(EduPongoApplication.getComponent().getContext(),
                    PrefsHelper.getInt(NotificationKeys.NOTIF_KEY_KEY, 0));

                List<LocalSiswa> siswa = LocalSiswa.getAllsiswa();
                if (siswa != null && siswa.size() > 0) {
                  // The first stored student with a non-empty nis, token and base URL becomes the
                  // new account through switchSiswa. If rows exist but none qualify, the loop ends
                  // and the method returns without navigating.
                  switchingAccount = true;
                  for (int i = 0; i < siswa.size(); i++) {
                    if (siswa.get(i).getNis() != null && !siswa.get(i).getNis().equals("")) {
                      if (siswa.get(i).getToken() != null && !siswa.get(i).getToken().equals("")) {
                        if (siswa.get(i).getBaseurl() != null && !siswa.get(i).getBaseurl().equals("")) {
                          switchSiswa(siswa.get(i).getNis(), siswa.get(i).getToken(), siswa.get(i).getBaseurl());
                          return;
                        }
                      }
                    }
                  }
                } else {
                  view.openLogin();
                  return;
                }

                return;
              }
              // Reached when the server did not answer "sukses", including the case where onNext
              // never arrived.
              view.showLogoutFailed();
            }
          }));
    } catch (Exception e) {
      // Exceptions thrown while building the request are logged with the first stored biodata's
      // nis; nothing is shown to the user.
      List<LocalBio> biodatas = LocalBio.getAllbio();
      if (biodatas != null && biodatas.size() > 0) {
        if (e.getMessage() != null) {
          AppSessionHelper.getInstance().logError(e.getMessage(), biodatas.get(0).getNis(), "Home A logout");
        }
      }
    }

  }

  /**
   * When cariSiswaHapus returns rows, the logout prompt names the first of them. Otherwise the row
   * sharing the active student's token and base URL is marked with status "0", and the prompt
   * names the active student.
   */
  private void fallbackToSiswa(LocalSiswa siswa) {
    List<LocalSiswa> siswaHapus = LocalSiswa.cariSiswaHapus();
    if (siswaHapus != null && siswaHapus.size() > 0) {
      view.confirmLogout(siswaHapus.get(0).getName());
    } else {
      LocalSiswa siswaYangError = LocalSiswa.findByTokenUrl(siswa.getToken(), siswa.getBaseurl());
      if (siswaYangError != null) {
        siswaYangError.status = "0";
        siswaYangError.save();
      }
      view.confirmLogout(siswa.getName());
    }
  }

  public void attachView(HomeView view) {
    this.view = view;
    // A fresh composite is created on each attach, so requests from a previous attach are not
    // added to this one.
    disposables = new CompositeDisposable();
  }

  /**
   * clear disposes the current subscriptions but leaves the composite usable, so pending callbacks
   * stop before the view reference is nulled.
   */
  public void detachView() {
    this.view = null;
    disposables.clear();
  }

  /**
   * Only intents whose type extra is "token" trigger an update, and the new id is read from the
   * CHANNEL_KEY extra.
   */
  public void handleDeviceIntent(Intent intent) {
    if (intent != null && intent.getStringExtra(NotificationKeys.TYPE_EXTRA_KEY) != null &&
        intent.getStringExtra(NotificationKeys.TYPE_EXTRA_KEY).equals("token")) {
      updateDeviceId(intent.getStringExtra(NotificationKeys.CHANNEL_KEY));
    }
  }

  /**
   * Keys are matched case-insensitively. "home" shows the stored school name, or "School App"
   * without biodata. LANGUAGE_KEY 1 switches the announcements title to English, and null or
   * unknown keys fall back to "Home".
   */
  public void setToolbarTitle(String title) {
    if (title != null && title.equalsIgnoreCase("home")) {
      LocalBio biodata = LocalBio.getBio();
      if (biodata != null) {
        view.setToolbarTitle(biodata.getNamaSekolah());
      } else {
        view.setToolbarTitle("School App");
      }
    } else if (title != null && title.equalsIgnoreCase("pengumuman")) {
      int language;
      language = PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0);
      if (language == 1) {
        view.setToolbarTitle("Announcement");
      } else {
        view.setToolbarTitle("Pengumuman");
      }
    } else if (title != null && title.equalsIgnoreCase("contact")) {
      view.setToolbarTitle("Live Chat");
    } else {
      view.setToolbarTitle("Home");
    }
  }

  /**
   * Registers the device id for the current token. onNext sets deviceUpdated to 1 on success, and
   * onComplete resets it to 0. Only a connection failure changes the view.
   */
  public void updateDeviceId(final String deviceId) {
    app = EduPongoApplication.from(EduPongoApplication.getComponent().getContext());
    api = app.getApi();

    disposables.add(api.sentUpdateDevice(
        ModelResponLogin.getToken(EduPongoApplication.getComponent().getContext()),
        deviceId, "1")
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribeWith(new DisposableObserver<ModelUpdateDeviceId>() {
          @Override
          public void onNext(ModelUpdateDeviceId response) {
            deviceUpdated = 0;
            if (!response.error && response.data != null) {
              deviceUpdated = 1;
            }
          }

          @Override
          public void onError(Throwable throwable) {
            if (throwable.getMessage() != null && throwable.getMessage().contains("Failed to connect to")) {
              disposables.clear();
              view.showError();
              view.showContent();
            }
          }

          @Override
          public void onComplete() {
            if (deviceUpdated == 1) {
              deviceUpdated = 0;
            }
          }
        }));
  }

  public void handleJobMati(MutableText text) {
    String job;

    // A null holder is skipped before its text is read.
    if (text != null) {
      job = text.getText();
      if (job.equals("JobMati")) {
      }
    }
  }

  /**
   * Switches the session to another stored account and reloads everything for it. CHANGE_KEY is
   * set first, so that load failures during the reload call view.switchStudent.
   */
  public void switchSiswa(String nis, String token, String baseUrl) {
    String shortUrl;
    PrefsHelper.putBoolean(NotificationKeys.CHANGE_KEY, true);
    PrefsHelper.putString(NotificationKeys.BASE_URL_KEY, "");
    PrefsHelper.putString(NotificationKeys.BASE_URL_KEY, baseUrl);
    // The token is written to prefs here and to ModelResponLogin below, because the load methods
    // read it from both places.
    PrefsHelper.putString(NotificationKeys.TOKEN_KEY, token);
    PrefsHelper.putInt(NotificationKeys.NOTIF_KEY_KEY, 0);
    PrefsHelper.putString(NotificationKeys.JOB_KEY, "mati");
    PrefsHelper.remove(NotificationKeys.UNIX_KEY);
    PrefsHelper.remove(NotificationKeys.LAST_UNIX_KEY);

    ModelResponLogin.setToken(EduPongoApplication.getComponent().getContext(), token);
    shortUrl = baseUrl.replace(".schoolportal.example/api/", "").split("//")[1];
    ModelResponLogin.setUserSekolah(EduPongoApplication.getComponent().getContext(), shortUrl);
    AppSessionHelper.getInstance().clearLocalData();
    app = EduPongoApplication.from(EduPongoApplication.getComponent().getContext());
    api = app.getApi();
    // The cached API is cleared so that startLoading obtains one for the new base URL.
    app.clearApi();
    startLoading(nis, baseUrl);
  }

  /**
   * Resets the session to the default base URL, removes the token, device and school entries, and
   * opens LoginActivity2 with FLAG_ACTIVITY_CLEAR_TOP. DELETE_MEMBER_KEY is reset after the
   * activity has been started.
   */
  public void returnToLogin(HomeActivity homeActivity) {
    PrefsHelper.remove(NotificationKeys.LAST_UNIX_KEY);
    PrefsHelper.remove(NotificationKeys.UNIX_KEY);
    PrefsHelper.putString(NotificationKeys.JOB_KEY, "mati");
    PrefsHelper.putString(NotificationKeys.BASE_URL_KEY, "");
    PrefsHelper.putString(NotificationKeys.BASE_URL_KEY, AppConfig.baseUrl);
    PrefsHelper.putInt(NotificationKeys.NOTIF_KEY_KEY, 0);

    ModelResponLogin.setToken(homeActivity, "");
    ModelResponLogin.removeToken(homeActivity);
    ModelResponLogin.removeDevice(homeActivity);
    ModelResponLogin.removeUserSekolah(homeActivity);

    AppSessionHelper.getInstance().clearLocalData();
    app = EduPongoApplication.from(homeActivity);
    api = app.getApi();
    app.clearApi();
    Intent targetIntent = new Intent(homeActivity, LoginActivity2.class);
    targetIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    homeActivity.startActivity(targetIntent);
    PrefsHelper.putInt(NotificationKeys.DELETE_MEMBER_KEY, 0);
  }

  /**
   * intent must not be null. Notification extras (tag, NIS and USERNAME all present) take priority
   * over a force-logout extra, and an intent with neither just shows home, loading the config
   * first if none is cached.
   */
  public void handleIntent(Intent intent, HomeActivity homeActivity) {
    if (intent.getStringExtra("tag") != null && intent.getStringExtra("NIS") != null && intent.getStringExtra("USERNAME") != null) {
      String whichNotification = intent.getStringExtra("tag");
      String username = intent.getStringExtra("USERNAME");
      String nis = intent.getStringExtra("NIS");
      String idTerkait = intent.getStringExtra("IDTERKAIT");
      String idgroup = intent.getStringExtra("IDGROUP");

      openMatchingSiswa(whichNotification, idTerkait, nis, username, idgroup);
    } else if (intent.getStringExtra("forcelogout") != null && intent.getStringExtra("forcelogout").equals("force_logout")) {
      LocalSiswa siswa = LocalSiswa.findByaktif("on");
      if (siswa != null) {
        // After a forced logout the still-active stored student is reloaded; with none left, the
        // user is prompted and sent to login.
        startLoading(siswa.getNis(), siswa.getBaseurl());
      } else {
        view.confirmLogout("Murid");
        returnToLogin(homeActivity);
      }
    } else {
      if (LocalConfigSpp.getConfigSPP() == null) {
        loadConfigSpp(true);
      } else {
        view.showHomeFragment();
      }

    }
  }

  public void openMatchingSiswa(String whichNotification, String idTerkait, String nis, String username, String idgroup) {
    LocalSiswa siswa = LocalSiswa.findByaktif("on");

    LocalSiswa siswaSwitch;
    String token;
    String baseurl;
    // The active row's userId is compared only when it holds a real value (not empty and not the
    // text "null"); otherwise its nis is compared in the else branch.
    if (siswa != null && siswa != null && siswa.getUserId() != null && !siswa.getUserId().equals("") && !siswa.getUserId().equals("null")) {
      if (siswa.getUserId().equals(nis) && siswa.getBaseurl().equalsIgnoreCase("https://" + username + ".schoolportal.example/api/")) {
        handleNotification(whichNotification, idTerkait, idgroup);
      } else {
        pendingNotification = true;
        // The target account is searched by userId first and then by nis. It is used only when
        // both its base URL and token are non-empty.
        siswaSwitch = LocalSiswa.findByuserIdAndBaseUrl(nis, "https://" + username + ".schoolportal.example/api/");
        if (siswaSwitch != null && !siswaSwitch.getBaseurl().equals("") && !siswaSwitch.getToken().equals("")) {
          pendingExtra = idTerkait;
          pendingTag = whichNotification;
          pendingGroupId = idgroup;
          token = siswaSwitch.getToken();
          baseurl = siswaSwitch.getBaseurl();

          switchSiswa(nis, token, baseurl);
          // showLoading is called after switchSiswa, which has already started the reload.
          view.showLoading();
        } else {
          siswaSwitch = LocalSiswa.findBynimAndBaseUrl(nis, "https://" + username + ".schoolportal.example/api/");
          if (siswaSwitch != null) {
            if (!siswaSwitch.getBaseurl().equals("") && !siswaSwitch.getToken().equals("")) {
              pendingExtra = idTerkait;
              pendingTag = whichNotification;
              pendingGroupId = idgroup;
              token = siswaSwitch.getToken();
              baseurl = siswaSwitch.getBaseurl();

              switchSiswa(nis, token, baseurl);
              view.showLoading();
            }
          }
        }
      }
    } else {
      // With no active row, or one without a usable userId, the notification is handled directly
      // only when nis and base URL match; otherwise only the nis lookup is tried.
      if (siswa != null && siswa.getNis().equals(nis) && siswa.getBaseurl().equalsIgnoreCase("https://" + username + ".schoolportal.example/api/")) {
        handleNotification(whichNotification, idTerkait, idgroup);
      } else {
        pendingNotification = true;
        siswaSwitch = LocalSiswa.findBynimAndBaseUrl(nis, "https://" + username + ".schoolportal.example/api/");
        if (siswaSwitch != null) {
          if (!siswaSwitch.getBaseurl().equals("") && !siswaSwitch.getToken().equals("")) {
            pendingExtra = idTerkait;
            pendingTag = whichNotification;
            pendingGroupId = idgroup;
            token = siswaSwitch.getToken();
            baseurl = siswaSwitch.getBaseurl();

            switchSiswa(nis, token, baseurl);
            view.showLoading();
          }
        }
      }
    }
  }

  /**
   * Delegates the account removal and navigation to AppSessionHelper, passing the given student.
   */
  public void dropSiswa(String nis, String baseUrl, HomeActivity homeActivity) {
    AppSessionHelper.getInstance().resetSessionAndNavigate(homeActivity,nis,baseUrl);
  }

  /**
   * Re-opens the session for the active student; without one, AppSessionHelper restores a stored
   * session instead.
   */
  public void showActiveSiswa(HomeActivity homeActivity) {
    LocalSiswa siswa = LocalSiswa.findByaktif("on");
    if (siswa != null) {
      AppSessionHelper.getInstance().resetSessionAndNavigate(homeActivity,siswa.getNis(),siswa.getBaseurl());
    } else {
      AppSessionHelper.getInstance().restoreSiswaSession();
    }
  }

  public void onLogoutClicked() {
    if (AppSessionHelper.getInstance().isNetworkConnected()) {
      view.showLoading();
      // With an empty stored device id, fetchDeviceToken is called here, and logout then receives
      // the same empty id and asks for the token as well.
      if (ModelResponLogin.getDeviceId(EduPongoApplication.getComponent().getContext()).equals("")) {
        view.fetchDeviceToken();
      }
      logout(ModelResponLogin.getDeviceId(EduPongoApplication.getComponent().getContext()));
    } else {
      // Nothing is sent while offline; the user only sees the no-internet message.
      view.showNoInternetMessage();
    }
  }
}
