/*
 * Drives a home screen through the HomeView it is given: refresh starts up to four requests
 * (pengumuman, biaya lain, landing and sekolah). Each request stores its result in a field or
 * local table, then adds one to loadedCount and calls checkProgress. Once loadedCount reaches
 * loadTarget, checkProgress draws school, badge, student, attendance and payment info from those
 * tables. A response flagged as error or lacking data clears every pending request and shows a
 * logout dialog. The feature menu is cached in LocalFitur and loaded separately, and onLogin wipes
 * the per-student tables before a student switch.
 */
package com.melririo.android.home.presenter;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.activeandroid.Cache;
import com.melririo.android.BaseAPI;
import com.melririo.android.EduPongoApplication;
import com.melririo.android.R;
import com.melririo.android.data.MutableText;
import com.melririo.android.model.ModelBelumbayarBiayaLain;
import com.melririo.android.model.ModelFitur;
import com.melririo.android.model.ModelLanding;
import com.melririo.android.model.ModelResponLogin;
import com.melririo.android.model.ModelResponPengumumanBelumDibaca;
import com.melririo.android.model.ModelSekolah;
import com.melririo.android.model.local.LocalAbsenHariini;
import com.melririo.android.model.local.LocalAbsensi;
import com.melririo.android.model.local.LocalBatas;
import com.melririo.android.model.local.LocalBiayaLain;
import com.melririo.android.model.local.LocalBio;
import com.melririo.android.model.local.LocalConfigSpp;
import com.melririo.android.model.local.LocalContact;
import com.melririo.android.model.local.LocalDaftarBulan;
import com.melririo.android.model.local.LocalFileAttachment;
import com.melririo.android.model.local.LocalFitur;
import com.melririo.android.model.local.LocalHari;
import com.melririo.android.model.local.LocalHariLibur;
import com.melririo.android.model.local.LocalHariLiburMingguan;
import com.melririo.android.model.local.LocalLiveChat;
import com.melririo.android.model.local.LocalMessage;
import com.melririo.android.model.local.LocalPengumuman;
import com.melririo.android.model.local.LocalProfileSekolah;
import com.melririo.android.model.local.LocalSPP;
import com.melririo.android.model.local.LocalSekolah;
import com.melririo.android.model.local.LocalSiswa;
import com.melririo.android.model.local.LocalSppBulanIni;
import com.melririo.android.service.NotificationKeys;
import com.melririo.android.service.PrefsHelper;
import com.melririo.android.view.widget.AppSessionHelper;
import com.melririo.android.view.widget.CurrencyFormatter;
import com.melririo.android.view.widget.DateFormatter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import me.leolin.shortcutbadger.ShortcutBadger;

import org.greenrobot.eventbus.EventBus;

import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

/**
 * Callbacks from every request are delivered on the Android main thread through observeOn, so the
 * counters and counts below are changed there.
 */
public class HomeFragmentPresenter {

    /**
     * Counts timeout retries of loadFitur. It is only ever incremented, so the presenter retries
     * at most twice over its lifetime: at values 0 and 1.
     */
    int fiturRetry = 0;
    /**
     * app and api are looked up again at the start of each load method rather than once here.
     */
    private EduPongoApplication app;
    private BaseAPI api;
    /**
     * Assigned only by attachView. Every load callback reports through it.
     */
    HomeView view;

    /**
     * Holds every in-flight request. clear() disposes all of them at once, which the
     * invalid-response and "Failed to connect to" paths rely on.
     */
    CompositeDisposable subscriptions;


    /**
     * Set from the pengumuman response in loadPengumuman and shown by checkProgress as the
     * progress count.
     */
    private int pengumumanBelumBaca;
    /**
     * Set from the loadBiayaLain response, not from the landing SPP data, and shown as the badge
     * count.
     */
    private int spp;
    private int totalBadge;
    /**
     * baseUrl and nis are written only by onLogin and read by showSpp when CHANGE_KEY is true.
     */
    private String baseUrl = "";
    private String nis;

    /**
     * hariDownload is the day of month taken by refresh(false) and saved into LocalHari by
     * loadSekolah. The other four are per-request timeout retry counters that are never reset.
     */
    private int hariDownload, sekolahRetry, biayaLainRetry, pengumumanRetry, landingRetry;

    private Calendar calendar;
    /**
     * checkProgress draws the screen only once loadedCount reaches loadTarget. refresh resets
     * loadedCount to 0 and loadTarget to 4.
     */
    private int loadedCount = 0, loadTarget = 4;

    /**
     * Built by dependency injection with no state. attachView must be called before anything else.
     */
    @Inject
    public HomeFragmentPresenter() {

    }
    /**
     * Fetches the feature list with the stored token. On a valid response it replaces the
     * LocalFitur rows, and onComplete then draws the menu from that table. An error, a null model
     * or an exception while building the request leaves showFitur to draw whatever is cached,
     * which may be an empty menu.
     */
    private void loadFitur() {
        try {
            app = EduPongoApplication.from(EduPongoApplication.getComponent().getContext());
            api = app.getApi();
            // The request runs on the io scheduler and its callbacks on the main thread, so the
            // view calls inside them are made from the UI thread.
            DisposableObserver<ModelFitur> subscription = api.getFitur(PrefsHelper.getString(NotificationKeys.TOKEN_KEY, ""))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribeWith(new DisposableObserver<ModelFitur>() {
                        @Override
                        public void onComplete() {
                            showFitur();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Only a SocketTimeoutException is retried. With fiturRetry at 0 and
                            // then 1 the request is reissued, so the third timeout falls through
                            // to showFitur from cache. The increment after the call still runs
                            // first, because the reissued request completes asynchronously.
                            if (e instanceof SocketTimeoutException && fiturRetry <= 1) {
                                loadFitur();
                                fiturRetry += 1;
                            } else {
                                showFitur();
                            }
                        }

                        @Override
                        public void onNext(ModelFitur response) {
                            // An error flag or missing data is treated as an invalid session: the
                            // cached menu is dropped and the user is offered a logout.
                            if (response.error || response.data==null){
                                LocalFitur.deleteAllFitur();
                                // Disposes every request still held in the container, not only
                                // this one.
                                subscriptions.clear();
                                try {
                                    // The student returned by findByaktif("on") picks the dialog's
                                    // name. With none, the literal "Murid" is shown.
                                    LocalSiswa siswa = LocalSiswa.findByaktif("on");
                                    if (siswa != null) {
                                        showLogoutDialogFor(siswa);
                                    } else {
                                        view.showLogoutDialog("Murid");
                                    }
                                } catch (NullPointerException e) {
                                    List<LocalBio> localBios = LocalBio.getAllbio();
                                    if (localBios != null && localBios.size() > 0) {
                                        AppSessionHelper.getInstance().logError(e.getMessage(), localBios.get(0).getNis(), "sppFragment");
                                    }
                                }
                            }else{
                                // Rows are deleted before the insert loop, so the table mirrors
                                // the response in its order, each with its type and judul and an
                                // empty third field.
                                LocalFitur.deleteAllFitur();
                                for (int i = 0; i < response.data.size(); i++) {
                                    new LocalFitur(response.data.get(i).type, response.data.get(i).judul, "").save();
                                }
                                // With FEATURE_KEY false, refreshFitur shows this cached menu at
                                // once before reloading.
                                PrefsHelper.putBoolean(NotificationKeys.FEATURE_KEY,false);
                            }

                        }
                    });
            // Adding the request lets a later subscriptions.clear() dispose it.
            subscriptions.add(subscription);
        } catch (Exception e) {
            // A failure before the request starts empties the cache, so showFitur ends in
            // clearMenu.
            LocalFitur.deleteAllFitur();
            showFitur();
        }
    }

    /**
     * A null or empty LocalFitur list clears the menu rather than showing stale items.
     */
    private void showFitur() {
        List<LocalFitur> localFiturList = LocalFitur.getAllFitur();
        if (localFiturList != null && localFiturList.size()>0) {
            view.showMenu(localFiturList);
        }else{
            view.clearMenu();
        }
    }


    /**
     * Draws today's attendance card from the given LocalAbsenHariini row, or the belum_absen state
     * when it is null. The status string picks the text resource and circle drawable, and only
     * masuk and telat make the time visible. When the LANGUAGE_KEY preference is 1, the *_eng
     * resources and the English day and date are used; otherwise translateDay and translateMonth
     * are applied.
     */
    private void showAbsenHariIni(LocalAbsenHariini home) {
        calendar = Calendar.getInstance();
        String tgl = "";
        String day = "";
        // The pattern is formatted in the device's default locale. Language 1 then passes the
        // result through formatEnglish.
        SimpleDateFormat df = new SimpleDateFormat("dd MMMM yyyy");
        if(PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY,0)==1){
            tgl = DateFormatter.formatEnglish(df.format(calendar.getTime()));
        }
        else{
            tgl = df.format(calendar.getTime());
        }
        // The day name is always taken in English, for example "Monday", and is translated later
        // only when the language preference is not 1.
        day = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.ENGLISH);
        if (home != null) {
            // HH is the 24-hour field, so a stored "13:05" stays "13:05".
            SimpleDateFormat dft = new SimpleDateFormat("HH:mm");
            String time = null;
            Date date = null;
            try {
                // A null jamMasuk is parsed as an empty string. The ParseException is only
                // printed, leaving date null.
                date = dft.parse(home.getJamMasuk() != null ? home.getJamMasuk() : "");
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // An empty or missing entry time (e.g. sick or leave) leaves time null.
            time = date != null ? dft.format(date) : null;

            // Statuses are compared ignoring case. A status matching none of sakit, izin, masuk or
            // telat leaves the card unchanged.
            if (home.getStatus().equalsIgnoreCase("sakit")) {
                day= PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY,0)!=1?DateFormatter.translateDay(day):day;
                tgl = PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY,0)!=1?(DateFormatter.formatIndonesian(DateFormatter.translateMonth(tgl))):tgl;
                view.setAbsensiInfo(day,
                        tgl,
                        (PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY,0)==1)?R.string.sakit_eng:R.string.sakit,
                        R.drawable.circle_sakit,
                        View.GONE,
                        time,
                        (PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY,0)!=1)?"Details":"Detail");
            } else if (home.getStatus().equalsIgnoreCase("izin")) {
                day= PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY,0)!=1?DateFormatter.translateDay(day):day;
                tgl = PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY,0)!=1?(DateFormatter.formatIndonesian(DateFormatter.translateMonth(tgl))):tgl;
                view.setAbsensiInfo(day,
                        tgl,
                        (PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY,0)==1)?R.string.izin_eng:R.string.izin,
                        R.drawable.circle_ijin,
                        View.GONE,
                        time,
                        (PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY,0)!=1)?"Details":"Detail");
            } else if (home.getStatus().equalsIgnoreCase("masuk")) {

                day= PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY,0)!=1?DateFormatter.translateDay(day):day;
                tgl = PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY,0)!=1?(DateFormatter.formatIndonesian(DateFormatter.translateMonth(tgl))):tgl;
                view.setAbsensiInfo(day,
                        tgl,
                        (PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY,0)==1)?R.string.telah_absen_pada_jam_eng:R.string.telah_absen_pada_jam,
                        R.drawable.circle_masuk,
                        View.VISIBLE,
                        time,
                        (PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY,0)!=1)?"Details":"Detail");
            } else if (home.getStatus().equalsIgnoreCase("telat")) {

                day= PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY,0)!=1?DateFormatter.translateDay(day):day;
                tgl = PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY,0)!=1?(DateFormatter.formatIndonesian(DateFormatter.translateMonth(tgl))):tgl;
                view.setAbsensiInfo(day,
                        tgl,
                        (PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY,0)==1)?R.string.telat_absen_pada_jam_eng:R.string.telat_absen_pada_jam,
                        R.drawable.circle_masuk,
                        View.VISIBLE,
                        time,
                        (PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY,0)!=1)?"Details":"Detail");
            }
        } else {
            // With no row for today, the time argument is an empty string rather than null, and
            // the time view is hidden.
            day= PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY,0)!=1?DateFormatter.translateDay(day):day;
            tgl = PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY,0)!=1?(DateFormatter.formatIndonesian(DateFormatter.translateMonth(tgl))):tgl;
            view.setAbsensiInfo(day,
                    tgl,
                    (PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY,0)==1)?R.string.belum_absen_pada_jam_eng:R.string.belum_absen_pada_jam,
                    R.drawable.circle_belum_absen,
                    View.GONE,
                    "",
                    (PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY,0)==1)?"Detail":"Details");
        }
    }

    /**
     * Draws the payment card for the current month. The label is the LocalConfigSpp name plus a
     * space when that name lacks "SPP". Otherwise it is "SPP Sekolah " unless the language is 1,
     * where it stays "Tuition fee ". With a saldo row the card shows the paid or outstanding
     * amount. Without one, the amount comes from LocalBatas, or the student is handed back to the
     * view when no limit is stored.
     */
    private void showSpp(LocalSppBulanIni saldo) {
        String month = "";
        calendar = Calendar.getInstance();
        // Like the day name, the month name is always English and is translated only when the
        // language preference is not 1.
        month = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH);
        String namaBiaya="Tuition fee ";
        if (LocalConfigSpp.getConfigSPP()!=null && !LocalConfigSpp.getConfigSPP().getNama().contains("SPP")){
            if (PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY,0)==1 && LocalConfigSpp.getConfigSPP()!=null && LocalConfigSpp.getConfigSPP().getNama().contains("SPP")){

            }else {
                namaBiaya=LocalConfigSpp.getConfigSPP().getNama() + " ";
            }

        }else{
            if (PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY,0)!=1)
            namaBiaya="SPP Sekolah" + " ";
        }

        // jumlah and terbayar are parsed as ints. A non-numeric value throws
        // NumberFormatException, which reaches checkProgress's catch before the badge update and
        // showContent.
        if (saldo != null) {
            String day = "";
            String date = "";
            String tgl=saldo.getTanggal();
            int angka = Integer.parseInt(saldo.getJumlah());
            int kekurangan = angka - Integer.parseInt(saldo.getTerbayar());
            // Example: jumlah "150000" with terbayar "100000" gives 50000 > 0, so 50000 is shown
            // with ic_check_cicilan. With terbayar "150000" it gives 0, so the full 150000 is
            // shown with ic_check_sudah_bayar.
            if (kekurangan > 0) {
                // The day variable carries the formatted tanggal and date carries the Rupiah text,
                // passed to setFinanceInfo in that order.
                day=(PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY,0)==1?DateFormatter.formatEnglish(DateFormatter.formatDate(tgl)):DateFormatter.formatIndonesian(tgl));
                date = CurrencyFormatter.formatRupiah(kekurangan);
                view.setFinanceInfo(day,
                        date,
                        R.drawable.ic_check_cicilan,
                        View.VISIBLE,
                        View.VISIBLE,
                        (PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY,0)==1)?R.string.telah_dibayar_eng:R.string.telah_dibayar,
                        PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY,0)!=1?(DateFormatter.formatIndonesian(DateFormatter.translateMonth(month))):month,
                        namaBiaya,
                        (PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY,0)==1)?"Detail":"Details");
            } else {
                day=(PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY,0)==1?DateFormatter.formatEnglish(DateFormatter.formatDate(tgl)):DateFormatter.formatIndonesian(tgl));
                date = CurrencyFormatter.formatRupiah(angka);
                view.setFinanceInfo(day,
                        date,
                        R.drawable.ic_check_sudah_bayar,
                        View.VISIBLE,
                        View.VISIBLE,
                        (PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY,0)==1)?R.string.telah_dibayar_eng:R.string.telah_dibayar,
                        PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY,0)!=1?(DateFormatter.formatIndonesian(DateFormatter.translateMonth(month))):month,
                        namaBiaya,
                        (PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY,0)==1)?"Detail":"Details");
            }
        } else {
            // No saldo and no usable LocalBatas SPP amount. With CHANGE_KEY true, set by onLogin,
            // the nis and baseUrl stored there are passed to changeStudent; otherwise the active
            // student's own values are used.
            if (LocalBatas.getBatas() == null || LocalBatas.getBatas().getSpp() == null || LocalBatas.getBatas().getSpp().equals("")) {
                if(PrefsHelper.getBoolean(NotificationKeys.CHANGE_KEY,false)){
                    view.changeStudent(nis,baseUrl);
                }else{
                    view.changeStudent(LocalSiswa.findByaktif("on").getNis(),LocalSiswa.findByaktif("on").getBaseurl());
                }
            } else {
                // tidak ada data pembayaran bulan ini
                if ((LocalBatas.getBatas().getKeringananBulan() != null && !LocalBatas.getBatas().getKeringananBulan().equals("")) && (LocalBatas.getBatas().getKeringananSpp() != null && !LocalBatas.getBatas().getKeringananSpp().equals(""))) {
                    // Reached only when both keringananBulan and keringananSpp are non-empty.
                    // keringananBulan is read as a comma-separated list of month numbers.
                    String keringanan = LocalBatas.getBatas().getKeringananBulan();
                    String split[] = keringanan.split(",");
                    // A first entry of "0" means the regular SPP amount is shown regardless of the
                    // other entries.
                    if (split[0].equals("0")) {
                        view.setFinanceInfo("",
                                CurrencyFormatter.formatRupiah(Integer.parseInt(LocalBatas.getBatas().getSpp())),
                                R.drawable.ic_check_belum_bayar_2,
                                View.GONE,
                                View.GONE,
                                (PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY,0)==1)?R.string.belum_membayar_eng:R.string.belum_membayar,
                                PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY,0)!=1?(DateFormatter.formatIndonesian(DateFormatter.translateMonth(month))):month,
                                namaBiaya,
                                (PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY,0)!=1)?"Details":"Detail");
                    } else {
                        // bulan keringanan: tampilkan nominal keringanan, selain itu nominal SPP biasa
                        for (String bulan : split) {
                            // Months are compared as exact strings against MONTH + 1. Example: in
                            // June the value is "6", so for the list "3,6" the first item draws
                            // the regular amount and the second redraws with keringananSpp and
                            // stops. An entry such as " 6" with a space never matches.
                            if (String.valueOf(calendar.get(Calendar.MONTH) + 1).equals(bulan)) {
                                view.setFinanceInfo("",
                                        CurrencyFormatter.formatRupiah(Integer.parseInt(LocalBatas.getBatas().getKeringananSpp())),
                                        R.drawable.ic_check_belum_bayar_2,
                                        View.GONE,
                                        View.GONE,
                                        (PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY,0)==1)?R.string.belum_membayar_eng:R.string.belum_membayar,
                                        PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY,0)!=1?(DateFormatter.formatIndonesian(DateFormatter.translateMonth(month))):month,
                                        namaBiaya,
                                        (PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY,0)!=1)?"Details":"Detail");
                                break;
                            } else {
                                view.setFinanceInfo("",
                                        CurrencyFormatter.formatRupiah(Integer.parseInt(LocalBatas.getBatas().getSpp())),
                                        R.drawable.ic_check_belum_bayar_2,
                                        View.GONE,
                                        View.GONE,
                                        (PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY,0)==1)?R.string.belum_membayar_eng:R.string.belum_membayar,
                                        PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY,0)==1?month:(DateFormatter.formatIndonesian(DateFormatter.translateMonth(month))),
                                        namaBiaya,
                                        (PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY,0)==1)?"Detail":"Details");
                            }
                        }
                    }
                } else {
                    // When either keringanan field is empty, the regular SPP amount from
                    // LocalBatas is shown.
                    view.setFinanceInfo("",
                            CurrencyFormatter.formatRupiah(Integer.parseInt(LocalBatas.getBatas().getSpp())),
                            R.drawable.ic_check_belum_bayar_2,
                            View.GONE,
                            View.GONE,
                            (PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY,0)==1)?R.string.belum_membayar_eng:R.string.belum_membayar,
                            PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY,0)!=1?(DateFormatter.formatIndonesian(DateFormatter.translateMonth(month))):month,
                            namaBiaya,
                            (PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY,0)!=1)?"Details":"Detail");
                }
            }
        }
    }


    /**
     * Rapor and media are opened only when the stored school's typeportal is exactly "gold". Any
     * tipe other than "rapor" opens media. Without a school row nothing happens.
     */
    private void openMenu(String tipe) {
        LocalSekolah s = LocalSekolah.getSekolah();
        if (s != null) {
            if (s.getTypeportal() != null && s.getTypeportal().equals("gold")) {
                if (tipe.equals("rapor"))
                    view.openRapor();
                else
                    view.openMedia();
            } else {
                System.out.println("goldo" + s.getTypeportal());
                // Non-gold portals get a dialog naming the school instead of the screen.
                view.showGoldDialog(s.getNamaSekolah());
            }
        }
    }

    /**
     * Runs after every request finishes and draws only once loadedCount >= loadTarget. Because the
     * test is >=, later single loads from handleIntent redraw the whole screen again. Any
     * exception raised while drawing is caught below and logged, which skips the remaining steps.
     */
    private void checkProgress() {
        try {
            // tampilkan data setelah semua request selesai
            if (loadedCount >= loadTarget) {

                // School info comes from the LocalSekolah row written by loadSekolah. An empty
                // address hides the address view.
                LocalSekolah s = LocalSekolah.getSekolah();
                if (s != null) {
                    String address = s.getAlamatSekolah();
                    String name = s.getNamaSekolah();
                    String logo = s.getLogoSekolah();
                    int addressVisibility = (address.equals("") ? View.GONE : View.VISIBLE);
                    view.setSchoolInfo(logo, name, address, addressVisibility);
                }

                // A count of zero or below hides the badge and passes 0 to the view.
                if (spp > 0) {
                    view.updateBadgeCounts(spp, View.VISIBLE);
                } else {
                    view.updateBadgeCounts(0, View.GONE);
                }

                if (pengumumanBelumBaca > 0) {
                    view.updateProgressCounts(pengumumanBelumBaca, View.VISIBLE);
                } else {
                    view.updateProgressCounts(0, View.GONE);
                }

                try {
                    final LocalSiswa siswa = LocalSiswa.findByaktif("on");
                    if (siswa != null) {
                        String name = "";
                        String kelas = "";
                        String foto = "";
                        String nis = "";
                        // Names of 15 or more characters are cut to their first 15; for example a
                        // 20-character name keeps characters 0 to 14.
                        if (siswa.getName().length() >= 15) {
                            name = siswa.getName().substring(0, 15);
                        } else {
                            name = siswa.getName();
                        }
                        kelas = siswa.getKelas();
                        // A null or empty photo is passed on as an empty string.
                        if (siswa.getFoto() != null && !siswa.getFoto().equals("")) {
                            foto = siswa.getFoto();
                        }

                        view.setStudentInfo(name, kelas, foto, nis);
                    } else {
                        // With no active student, the session helper restores one.
                        AppSessionHelper.getInstance().restoreSiswaSession();
                    }
                } catch (NullPointerException e) {
                    List<LocalBio> localBios = LocalBio.getAllbio();
                    if (localBios != null && localBios.size() > 0 && e.getMessage() != null) {
                        AppSessionHelper.getInstance().logError(e.getMessage(), localBios.get(0).getNis(), "Home F siswa Kososng");
                    }
                }
                // Both cards read the tables that loadLanding has just replaced.
                showAbsenHariIni(LocalAbsenHariini.getAbsenHariIni());
                showSpp(LocalSppBulanIni.getSppBulanIni());
                // The launcher badge is the sum of both counts, for example 3 unread plus 2 gives
                // 5. The sum is stored in NOTIF_KEY_KEY and read back for ShortcutBadger.
                totalBadge = pengumumanBelumBaca + spp+0;
                PrefsHelper.putInt(NotificationKeys.NOTIF_KEY_KEY, totalBadge);
                ShortcutBadger.applyCount(Cache.getContext(), PrefsHelper.getInt(NotificationKeys.NOTIF_KEY_KEY, 0));
                view.showContent();

            }
        } catch (Exception e) {
            List<LocalBio> localBios = LocalBio.getAllbio();
            if (localBios != null && localBios.size() > 0 && e.getMessage() != null) {
                AppSessionHelper.getInstance().logError(e.getMessage(), localBios.get(0).getNis(), "Home F chekProgres");
            }
        }
    }

    /**
     * If cariSiswaHapus returns rows, the dialog names the first of them. Otherwise the student
     * matching this token and baseurl has its status set to "0" and saved, and the given student's
     * name is shown.
     */
    private void showLogoutDialogFor(LocalSiswa siswa) {

        List<LocalSiswa> localSiswas = LocalSiswa.cariSiswaHapus();
        if (localSiswas != null && localSiswas.size() > 0) {
            view.showLogoutDialog(localSiswas.get(0).getName());
        } else {
            LocalSiswa siswa1 = LocalSiswa.findByTokenUrl(siswa.getToken(), siswa.getBaseurl());
            if (siswa1 != null) {
                siswa1.status = "0";
                siswa1.save();
            }
            view.showLogoutDialog(siswa.getName());
        }

    }

    /**
     * Fetches a count with the stored token into spp. On a timeout with the network up and
     * biayaLainRetry at 0 or 1, it reissues itself and returns without counting, so only the final
     * attempt adds to loadedCount. Any other outcome counts exactly once.
     */
    public void loadBiayaLain() {
        app = EduPongoApplication.from(Cache.getContext());
        api = app.getApi();
        DisposableObserver<ModelBelumbayarBiayaLain> subs = api.getBiayalainBelumBayar(PrefsHelper.getString(NotificationKeys.TOKEN_KEY, ""))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new DisposableObserver<ModelBelumbayarBiayaLain>() {
                    @Override
                    public void onComplete() {
                        // Under the Observable contract, onComplete and onError never both run, so
                        // each request advances loadedCount by one.
                        loadedCount += 1;
                        checkProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        System.out.println("tt erb " + e.getMessage());
                        if (e instanceof SocketTimeoutException) {
                            if (biayaLainRetry <= 1 && AppSessionHelper.getInstance().isNetworkConnected()) {
                                loadBiayaLain();
                                biayaLainRetry += 1;
                                return;
                            } else {
                                // Retries are used up or the network is down, so a no-connection
                                // message is shown and the request is still counted.
                                view.showNoConnectionMessage();
                            }
                        } else {
                            // This matches on the exception message text. Only errors whose
                            // message contains this phrase also run subscriptions.clear() and
                            // showContent before the generic error message.
                            if (e.getMessage() != null && e.getMessage().contains("Failed to connect to")) {
                                // Disposes every other pending request too, and shows the content
                                // right away.
                                subscriptions.clear();
                                view.showContent();
                            }
                            view.showErrorMessage();
                        }
                        loadedCount += 1;
                        checkProgress();
                    }

                    @Override
                    public void onNext(ModelBelumbayarBiayaLain response1) {
                        // Same invalid-session handling as the other loads: clear pending
                        // requests, then show the logout dialog.
                        if (response1.error || response1.data == null) {
                            subscriptions.clear();
                            try {
                                LocalSiswa siswa = LocalSiswa.findByaktif("on");
                                if (siswa != null) {
                                    showLogoutDialogFor(siswa);
                                } else {
                                    view.showLogoutDialog("Murid");
                                }
                            } catch (NullPointerException e) {
                                List<LocalBio> localBios = LocalBio.getAllbio();
                                if (localBios != null && localBios.size() > 0 && e.getMessage() != null) {
                                    AppSessionHelper.getInstance().logError(e.getMessage(), localBios.get(0).getNis(), "Home F belum Bayar");
                                }
                            }

                        } else {
                            // The count arrives as a string and is parsed into spp, which
                            // checkProgress later shows.
                            spp = Integer.parseInt(response1.data);
                        }
                    }
                });
        subscriptions.add(subs);

    }

    /**
     * Replaces today's attendance and this month's SPP rows with the landing response. It follows
     * the same retry, counting and invalid-session rules as loadBiayaLain.
     */
    public void loadLanding() {
        app = EduPongoApplication.from(EduPongoApplication.getComponent().getContext());
        api = app.getApi();
        DisposableObserver<ModelLanding> subs = api.getLandinginfo(PrefsHelper.getString(NotificationKeys.TOKEN_KEY, ""))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new DisposableObserver<ModelLanding>() {
                    @Override
                    public void onComplete() {
                        loadedCount += 1;
                        checkProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        System.out.println("tt er ld" + e.getMessage());
                        if (e instanceof SocketTimeoutException) {
                            if (landingRetry <= 1 && AppSessionHelper.getInstance().isNetworkConnected()) {
                                loadLanding();
                                landingRetry += 1;
                                return;
                            } else {
                                view.showNoConnectionMessage();
                            }
                        } else {
                            if (e.getMessage() != null && e.getMessage().contains("Failed to connect to")) {
                                subscriptions.clear();
                                view.showContent();
                            }
                            view.showErrorMessage();
                        }
                        loadedCount += 1;
                        checkProgress();
                    }

                    @Override
                    public void onNext(ModelLanding response1) {
                        if (response1.error || response1.data == null) {
                            subscriptions.clear();
                            try {
                                subscriptions.clear();
                                LocalSiswa siswa = LocalSiswa.findByaktif("on");
                                if (siswa != null) {
                                    showLogoutDialogFor(siswa);
                                } else {
                                    view.showLogoutDialog("Murid");
                                }
                            } catch (NullPointerException e) {
                                List<LocalBio> localBios = LocalBio.getAllbio();
                                if (localBios != null && localBios.size() > 0 && e.getMessage() != null) {
                                    AppSessionHelper.getInstance().logError(e.getMessage(), localBios.get(0).getNis(), "Home F landing");
                                }
                            }
                        } else {
                            // Both tables are emptied before saving, so a response missing absensi
                            // or spp leaves that table empty. showAbsenHariIni then draws the
                            // belum_absen state, and showSpp falls back to LocalBatas.
                            LocalAbsenHariini.deleteAbsensHariIni();
                            LocalSppBulanIni.deleteSppBulanIni();

                            if (response1.data.absensi != null) {
                                new LocalAbsenHariini(response1.data.absensi.tanggal,
                                        response1.data.absensi.jamMasuk,
                                        response1.data.absensi.jamPulang,
                                        response1.data.absensi.status).save();
                            }

                            if (response1.data.spp != null) {
                                new LocalSppBulanIni(response1.data.spp.tanggal,
                                        response1.data.spp.jumlah,
                                        response1.data.spp.terbayar).save();
                            }
                        }
                    }
                });
        subscriptions.add(subs);

    }

    /**
     * Replaces the single LocalSekolah row with the response. It follows the same retry, counting
     * and invalid-session rules as loadBiayaLain.
     */
    public void loadSekolah() {
        app = EduPongoApplication.from(EduPongoApplication.getComponent().getContext());
        api = app.getApi();
        DisposableObserver<ModelSekolah> subs = api.getSekolah(PrefsHelper.getString(NotificationKeys.TOKEN_KEY, ""))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new DisposableObserver<ModelSekolah>() {
                    @Override
                    public void onComplete() {
                        loadedCount += 1;
                        checkProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof SocketTimeoutException) {
                            if (sekolahRetry <= 1 && AppSessionHelper.getInstance().isNetworkConnected()) {
                                loadSekolah();
                                sekolahRetry += 1;
                                return;
                            } else {
                                view.showNoConnectionMessage();
                            }
                        } else {
                            if (e.getMessage() != null && e.getMessage().contains("Failed to connect to")) {
                                subscriptions.clear();
                                view.showContent();
                            }
                            view.showErrorMessage();
                        }
                        loadedCount += 1;
                        checkProgress();
                    }

                    @Override
                    public void onNext(ModelSekolah response1) {
                        if (response1.error || response1.data == null) {
                            subscriptions.clear();
                            try {
                                LocalSiswa siswa = LocalSiswa.findByaktif("on");
                                if (siswa != null) {
                                    showLogoutDialogFor(siswa);
                                } else {
                                    view.showLogoutDialog("Murid");
                                }
                            } catch (NullPointerException e) {
                                System.out.println("tt sel " + e.getMessage());
                                List<LocalBio> localBios = LocalBio.getAllbio();
                                if (localBios != null && localBios.size() > 0 && e.getMessage() != null) {
                                    AppSessionHelper.getInstance().logError(e.getMessage(), localBios.get(0).getNis(), "Home F Sekolah");
                                }
                            }
                        } else {
                            LocalSekolah.deleteAllSekolah();
                            new LocalSekolah(response1.data.logoSekolah,
                                    response1.data.namaSekolah,
                                    response1.data.alamatSekolah,
                                    response1.data.typePortal).save();
                            // The LocalHari row stores the current hariDownload, which only
                            // refresh(false) sets. refresh(false) compares against it to skip this
                            // request later on the same day of month.
                            LocalHari.deleteAllHari();
                            LocalHari today = new LocalHari();
                            today.setHariDownload(hariDownload);
                            today.save();
                        }
                    }
                });
        subscriptions.add(subs);

    }

    public void attachView(HomeView view) {
        this.view = view;
        // A new container is created on every attach. Every load method passes its request to
        // subscriptions.add, so this must run before any of them.
        subscriptions = new CompositeDisposable();
    }

    /**
     * The TYPE_EXTRA_KEY extra picks one reload: pembayaran_spp or absensi reload landing,
     * pengumuman reloads the count, and pembayaran_biaya_lain or biaya_lain_add reload biaya lain.
     * Other types and a missing extra do nothing. loadedCount is not reset, so after a full
     * refresh at 4 the reload brings it to 5 and checkProgress redraws.
     */
    public void handleIntent(Intent intent) {
        if (intent != null && intent.getStringExtra(NotificationKeys.TYPE_EXTRA_KEY) != null) {
            if (intent.getStringExtra(NotificationKeys.TYPE_EXTRA_KEY).equals("pembayaran_spp") || intent.getStringExtra(NotificationKeys.TYPE_EXTRA_KEY).equals("absensi")) {
                loadLanding();
            } else if (intent.getStringExtra(NotificationKeys.TYPE_EXTRA_KEY).equals("pengumuman")) {
                loadPengumuman();
            } else if (intent.getStringExtra(NotificationKeys.TYPE_EXTRA_KEY).equals("pembayaran_biaya_lain") || intent.getStringExtra(NotificationKeys.TYPE_EXTRA_KEY).equals("biaya_lain_add")) {
                loadBiayaLain();
            }
        }
    }

    /**
     * Switches to another student. It posts MutableText("JobMati") on the default EventBus, sets
     * CHANGE_KEY, and saves url and token to both ModelResponLogin and PrefsHelper. It then wipes
     * the per-student tables so no data from the previous student remains, and asks the view to
     * change student.
     */
    public void onLogin(boolean ganti, String nis, String token, String url) {
        EventBus.getDefault().post(new MutableText("JobMati"));
        PrefsHelper.putBoolean(NotificationKeys.CHANGE_KEY, true);
        // Kept for showSpp, which hands this student back when its reload finds no SPP limit.
        this.nis = nis;
        // Kept for showSpp together with nis.
        this.baseUrl = url;
        // The school identifier is the text after "//" once a fixed host suffix is removed. A url
        // without "//" makes split return one element, so index 1 throws
        // ArrayIndexOutOfBoundsException.
        ModelResponLogin.setUserSekolah(EduPongoApplication.getComponent().getContext(), url.replace(".schoolportal.example/api/", "").split("//")[1]);
        PrefsHelper.putString(NotificationKeys.BASE_URL_KEY, "");
        PrefsHelper.putString(NotificationKeys.BASE_URL_KEY, url);
        // The stored badge count restarts at 0 for the new student.
        PrefsHelper.putInt(NotificationKeys.NOTIF_KEY_KEY, 0);
        ModelResponLogin.setToken(EduPongoApplication.getComponent().getContext(), token);
        PrefsHelper.putString(NotificationKeys.TOKEN_KEY, token);
        LocalBio.deleteAllbio();
        LocalMessage.deleteMessage();
        LocalPengumuman.deletePengumuman();
        LocalSekolah.deleteAllSekolah();
        LocalHari.deleteAllHari();
        LocalAbsensi.deleteAllAbsensi();
        LocalHariLiburMingguan.deleteLocalMingguini();
        LocalHariLibur.deleteAllHariLibur();
        LocalProfileSekolah.deleteAllProfile();
        LocalAbsenHariini.deleteAbsensHariIni();
        LocalSppBulanIni.deleteSppBulanIni();
        LocalBatas.deleteAllbatas();
        LocalSPP.deleteAllSPP();
        LocalBiayaLain.deleteAllbiayaLain();
        LocalDaftarBulan.deleteAllDaftarBulan();
        LocalConfigSpp.deleteConfigSPP();
        LocalLiveChat.deleteMessage();
        LocalContact.deleteAllContact();
        LocalFileAttachment.deleteAllFileAttachment();
        view.changeStudent(nis,url);
    }

    /**
     * With an active student, its nis and baseurl go to resetSessionAndNavigate; otherwise the
     * session helper restores one.
     */
    public void pickSiswa(FragmentActivity activity) {
        LocalSiswa s = LocalSiswa.findByaktif("on");
        if (s != null) {
            AppSessionHelper.getInstance().resetSessionAndNavigate(activity, s.getNis(), s.getBaseurl());
        } else {
            AppSessionHelper.getInstance().restoreSiswaSession();
        }

    }

    /**
     * Several views share an action: photo, name and class open the biodata, and the two
     * attendance ids and the two SPP ids open the same screens. Unknown ids are ignored.
     */
    public void onMenuClick(int id) {
        switch (id) {
            case R.id.homef_pilih_siswa:
                view.showAddStudentDialog();
                break;
            case R.id.homef_absensi_detail:
                view.openAbsensi();
                break;
            case R.id.homef_kontainer_absensi:
                view.openAbsensi();
                break;
            case R.id.homef_foto:
            case R.id.homef_nama:
            case R.id.homef_kelas:
                view.openBiodata();
                break;
            case R.id.homef_keuangan_detail:
                view.openSpp();
                break;
            case R.id.homef_kontainer_bantuan:
                view.openHelp();
                break;
            case R.id.homef_kontainer_sekolah:
                view.openSchoolProfile();
                break;
            case R.id.homef_kontainer_spp:
                view.openSpp();
                break;
        }
    }

    /**
     * Online: when FEATURE_KEY is false and the cache has rows, the cached menu is shown first and
     * loadFitur then refreshes it. Offline: only the cache is shown.
     */
    public void refreshFitur() {
        if (AppSessionHelper.getInstance().isNetworkConnected()){
            List<LocalFitur> localFiturList = LocalFitur.getAllFitur();
            if (!PrefsHelper.getBoolean(NotificationKeys.FEATURE_KEY, false) && localFiturList.size()!=0) {
                showFitur();
            }
            loadFitur();
        }else{
            showFitur();
        }
    }

    /**
     * rapor and media_pembelajaran pass through the gold portal check in openMenu, while
     * pembayaran and presensi open directly. Unknown tags are ignored.
     */
    public void onShortcut(String tag) {
        switch (tag) {
            case "rapor":
                openMenu("rapor");
                break;
            case "media_pembelajaran":
                openMenu("media");
                break;
            case "pembayaran":
                view.openSpp();
                break;
            case "presensi":
                view.openAbsensi();
                break;
        }
    }

    /**
     * Starts a load round with loadTarget 4 and loadedCount 0. forced always reloads all four and
     * drops the cached school profile. The non-forced path first disposes in-flight requests and
     * hides the refresh indicator, then reloads three. It reloads the school only when the stored
     * day of month differs or the school row is missing or nameless; otherwise it counts the
     * school as already loaded.
     */
    public void refresh(boolean forced) {
        if (AppSessionHelper.getInstance().isNetworkConnected()) {
            view.showLoading();
            calendar = Calendar.getInstance();
            if (forced) {
                loadTarget = 4;
                loadedCount = 0;
                loadPengumuman();
                loadBiayaLain();
                loadLanding();
                LocalProfileSekolah.deleteAllProfile();
                loadSekolah();
            } else {
                subscriptions.clear();
                loadTarget = 4;
                loadedCount = 0;
                view.hideRefresh();
                loadLanding();
                loadPengumuman();
                loadBiayaLain();
                // Only the day of month is compared. A school downloaded on the 12th is not
                // reloaded on the 12th of the next month.
                hariDownload = calendar.get(Calendar.DAY_OF_MONTH);
                if (LocalHari.getHari() == null || LocalHari.getHari().getHariDownload() != hariDownload) {
                    loadSekolah();
                    LocalProfileSekolah.deleteAllProfile();
                } else {
                    if (LocalSekolah.getSekolah()==null || LocalSekolah.getSekolah().getNamaSekolah().equals("")){
                        loadSekolah();
                        LocalProfileSekolah.deleteAllProfile();
                    }else{
                        // Stands in for the skipped school request so the round can still reach 4.
                        loadedCount += 1;
                        checkProgress();
                    }

                }
            }

        } else {
            // Offline, the counter is forced to 4 so checkProgress draws from the cached tables at
            // once, before the offline message appears.
            loadedCount = 4;
            checkProgress();
            view.showOfflineMessage();
        }
    }

    /**
     * Fetches the unread count into pengumumanBelumBaca. It follows the same retry, counting and
     * invalid-session rules as loadBiayaLain.
     */
    public void loadPengumuman() {
        app = EduPongoApplication.from(Cache.getContext());
        api = app.getApi();
        DisposableObserver<ModelResponPengumumanBelumDibaca> subs = api.getPengumumanBelumBaca(PrefsHelper.getString(NotificationKeys.TOKEN_KEY, ""))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new DisposableObserver<ModelResponPengumumanBelumDibaca>() {
                    @Override
                    public void onComplete() {
                        loadedCount += 1;
                        checkProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        System.out.println("tt er bc" + e.getMessage());
                        if (e instanceof SocketTimeoutException) {
                            if (pengumumanRetry <= 1 && AppSessionHelper.getInstance().isNetworkConnected()) {
                                loadPengumuman();
                                pengumumanRetry += 1;
                                return;
                            } else {
                                view.showNoConnectionMessage();
                            }
                        } else {
                            if (e.getMessage() != null && e.getMessage().contains("Failed to connect to")) {
                                subscriptions.clear();
                                view.showContent();
                            }
                            view.showErrorMessage();
                        }
                        loadedCount += 1;
                        checkProgress();
                    }

                    @Override
                    public void onNext(ModelResponPengumumanBelumDibaca response1) {
                        if (response1.error || response1.data == null) {
                            subscriptions.clear();
                            try {
                                LocalSiswa siswa = LocalSiswa.findByaktif("on");
                                if (siswa != null) {
                                    showLogoutDialogFor(siswa);
                                } else {
                                    view.showLogoutDialog("Murid");
                                }
                            } catch (NullPointerException e) {
                                List<LocalBio> localBios = LocalBio.getAllbio();
                                if (localBios != null && localBios.size() > 0 && e.getMessage() != null) {
                                    AppSessionHelper.getInstance().logError(e.getMessage(), localBios.get(0).getNis(), "Home F belum baca");
                                }
                            }
                        } else {
                            // The count arrives as a string and is parsed to an int. checkProgress
                            // shows it, and it also adds into the launcher badge total.
                            pengumumanBelumBaca = Integer.parseInt(response1.data);
                        }
                    }
                });
        subscriptions.add(subs);

    }

}
