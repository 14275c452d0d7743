/*
 * Displays the home screen for the selected student: a horizontal feature menu and cards for the
 * student profile, school, attendance and fees. The fragment is the passive HomeView, and an
 * injected HomeFragmentPresenter calls back its set and show methods to fill it, while taps on
 * cards, buttons and menu items are forwarded to that presenter by view id or feature type. The
 * open methods start other screens with request code 811 and share the canClick flag, which
 * onActivityResult clears on RESULT_OK. A local broadcast receiver, registered between onStart and
 * onStop, hands auto-load intents to the presenter. The host activity must implement
 * SiswaChangeListener so that student changes can be passed up to it.
 */
package com.melririo.android.home.presenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melririo.android.EduPongoApplication;
import com.melririo.android.R;
import com.melririo.android.injection.component.FeatureComponentImpl;
import com.melririo.android.di.FragmentModule;
import com.melririo.android.model.local.LocalBio;
import com.melririo.android.model.local.LocalFitur;
import com.melririo.android.service.NotificationKeys;
import com.melririo.android.service.PrefsHelper;
import com.melririo.android.adapter.FiturAdapter;
import com.melririo.android.view.Base.BaseFragment;
import com.melririo.android.view.activity.Absensi.AbsensiActivity3;
import com.melririo.android.view.activity.BiodataSiswa.BiodataSiswaActivity2;
import com.melririo.android.view.activity.Help.HelpActivity2;
import com.melririo.android.view.activity.Login.LoginActivity2;
import com.melririo.android.view.activity.Pembayaran.PembayaranActivity;
import com.melririo.android.view.activity.ProfileSekolah.ProfileSekolahActivity2;
import com.melririo.android.view.activity.mediaPembelajaran.MediaPembelajaran;
import com.melririo.android.view.activity.rapor.Rapor;
import com.melririo.android.view.widget.AddSiswaDialog;
import com.melririo.android.view.widget.AppSessionHelper;
import com.melririo.android.view.widget.CircledImageView;
import com.melririo.android.view.widget.OnValueClickListener;
import com.melririo.android.view.widget.WarningDialog;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.squareup.picasso.Picasso;

import java.util.List;

import javax.inject.Inject;

public class HomeFragment extends BaseFragment implements HomeView, OnValueClickListener, View.OnClickListener {

    /**
     * Filled by injectDependencies through the generated component; every other method uses it
     * without checking, so injection has to happen before attachView and before any click or
     * broadcast arrives.
     */
    @Inject
    HomeFragmentPresenter presenter;

    /**
     * Rebuilt on every showMenu call, so these hold only the adapter and layout manager for the
     * latest feature list.
     */
    RecyclerView menuRecyclerView;
    FiturAdapter menuAdapter;
    LinearLayoutManager menuLayoutManager;

    ConstraintLayout infoContainer;
    ConstraintLayout profileContainer;
    ConstraintLayout menuContainer;
    TextView studentNameText, studentClassText, studentAddressText;
    TextView schoolNameText, schoolAddressText;
    TextView absensiDayText, absensiDateText, absensiTimeText, absensiStatusText;
    TextView financeMonthText, financeAmountText, financeDateText, financeStatusText, financeNoteText;
    TextView financeNameText;
    TextView infoText, absensiLabelText, helpLabelText, sekolahLabelText;
    ImageView schoolLogoImage, absensiStatusImage, financeStatusImage;
    CircledImageView studentPhotoImage;
    Button chooseStudentButton, absensiDetailButton, financeDetailButton;
    TextView financeNoteLabelText;

    ConstraintLayout sppContainer, absensiContainer;
    ConstraintLayout sekolahContainer;
    ConstraintLayout bantuanContainer;
    ConstraintLayout loadingLayout;
    ShimmerFrameLayout shimmerContainer;
    NestedScrollView parentScrollView;
    /**
     * Assigned in onAttach by casting the host activity, which the lifecycle runs before any view
     * callback, so changeStudent can rely on it.
     */
    SiswaChangeListener siswaChangeListener;

    // Blocks opening another screen until the one started returns with RESULT_OK
    boolean canClick = true;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_homefragment;
    }

    @Override
    protected void initFragmentViews(Bundle savedInstanceState, View view) {
        // Order matters: injection fills presenter, attachView registers this fragment as its
        // view, and the views are bound before the presenter is asked for data because its
        // callbacks, such as showMenu, write into these fields.
        injectDependencies();
        attachView();
        initViews(view);
        presenter.refreshFitur();
        loadInitialData();
        // Runs last so the English labels replace whatever text the layout set.
        applyEnglishStrings();
    }

    /**
     * Most views are looked up inside their section containers rather than the whole layout, so
     * each id must exist inside homef_info, homef_profile or homef_menu as used here, or the
     * lookup returns null.
     */
    private void initViews(View view) {
        loadingLayout = view.findViewById(R.id.home_loading_baru);

        menuContainer = view.findViewById(R.id.homef_menu);
        profileContainer = view.findViewById(R.id.homef_profile);
        menuRecyclerView = menuContainer.findViewById(R.id.homef_menu_list);
        infoContainer = view.findViewById(R.id.homef_info);
        schoolNameText = infoContainer.findViewById(R.id.homef_sekolah_nama);
        schoolAddressText = infoContainer.findViewById(R.id.homef_sekolah_alamat);
        schoolLogoImage = infoContainer.findViewById(R.id.homef_sekolah_logo);
        absensiDayText = infoContainer.findViewById(R.id.homef_absensi_hari);
        absensiDateText = infoContainer.findViewById(R.id.homef_absensi_tanggal);
        absensiTimeText = infoContainer.findViewById(R.id.homef_absensi_jam);
        absensiStatusImage = infoContainer.findViewById(R.id.homef_status_absensi);
        absensiStatusText = infoContainer.findViewById(R.id.homef_status_text);


        studentPhotoImage = profileContainer.findViewById(R.id.homef_foto);
        studentNameText = profileContainer.findViewById(R.id.homef_nama);
        studentClassText = profileContainer.findViewById(R.id.homef_kelas);
        studentAddressText = profileContainer.findViewById(R.id.homef_alamat);

        financeNameText = infoContainer.findViewById(R.id.homef_keuangan_nama);
        financeAmountText = infoContainer.findViewById(R.id.homef_keuangan_jml);
        financeMonthText = infoContainer.findViewById(R.id.homef_keuangan_bulan);
        financeDateText = infoContainer.findViewById(R.id.homef_keuangan_tgl);
        financeStatusImage = infoContainer.findViewById(R.id.homef_keuangan_status);
        financeStatusText = infoContainer.findViewById(R.id.homef_keuangan_status_text);
        financeNoteText = infoContainer.findViewById(R.id.homef_keuangan_keterangan_status);
        chooseStudentButton = profileContainer.findViewById(R.id.homef_pilih_siswa);

        absensiContainer = infoContainer.findViewById(R.id.homef_kontainer_absensi);
        sekolahContainer = infoContainer.findViewById(R.id.homef_kontainer_sekolah);
        sppContainer = infoContainer.findViewById(R.id.homef_kontainer_spp);
        absensiDetailButton = infoContainer.findViewById(R.id.homef_absensi_detail);
        financeDetailButton = infoContainer.findViewById(R.id.homef_keuangan_detail);
        bantuanContainer = infoContainer.findViewById(R.id.homef_kontainer_bantuan);

        parentScrollView = view.findViewById(R.id.homef_parent);

        infoText = infoContainer.findViewById(R.id.homef_info_text);
        absensiLabelText = infoContainer.findViewById(R.id.homef_absensi_text);
        helpLabelText = infoContainer.findViewById(R.id.homef_pusat_bantuan);
        sekolahLabelText = infoContainer.findViewById(R.id.homef_sekolah_text);
        financeNoteLabelText = infoContainer.findViewById(R.id.homef_keuangan_keterangan_status);


        shimmerContainer = view.findViewById(R.id.shimmer_view_container_baru);


        // Every listener here routes to onClick, which passes only the view id to the presenter,
        // so these cards, labels and buttons are told apart by id alone.
        studentNameText.setOnClickListener(this);
        studentPhotoImage.setOnClickListener(this);
        studentClassText.setOnClickListener(this);
        absensiContainer.setOnClickListener(this);
        bantuanContainer.setOnClickListener(this);
        sekolahContainer.setOnClickListener(this);
        sppContainer.setOnClickListener(this);
        chooseStudentButton.setOnClickListener(this);
        absensiDetailButton.setOnClickListener(this);
        financeDetailButton.setOnClickListener(this);


    }

    private void applyEnglishStrings() {
        // Only a stored value of 1 switches to English; 0, the default when nothing is stored, or
        // any other value keeps the layout's own strings.
        if (PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1) {
            chooseStudentButton.setText(R.string.pilih_siswa_eng);
            infoText.setText(R.string.info_eng);
            absensiLabelText.setText(R.string.absensi_eng);
            helpLabelText.setText(R.string.help_eng);
            sekolahLabelText.setText(R.string.profile_sekolah_eng);
            financeNoteLabelText.setText(R.string.sudahbayar_eng);
        }

    }

    private void loadInitialData() {

        // Starts the first load through the presenter with the flag set to true; results come back
        // through the HomeView callbacks below.
        presenter.refresh(true);
    }

    @Override
    public void showAddStudentDialog() {
        // A NullPointerException from building or showing the dialog is not rethrown: it is logged
        // with the first stored student's NIS, and dropped silently when no student is stored or
        // the exception has no message.
        try {
            AddSiswaDialog addSiswaDialog = new AddSiswaDialog(getActivity());
            addSiswaDialog.show();
            // Only the "login" entry goes to the login screen, with ADD_MEMBER_KEY set. Any stored
            // student is logged in here with its token, base URL and id.
            addSiswaDialog.setListener(new AddSiswaDialog.SiswaSelectListener() {
                @Override
                public void onSiswaSelected(String token, String baseUrl, String userId) {
                    if (token.equals("login")) {
                        Intent intent = new Intent(getContext(), LoginActivity2.class);
                        intent.putExtra(NotificationKeys.ADD_MEMBER_KEY, "ok");
                        startActivity(intent);
                        AppSessionHelper.getInstance().logAnalyticsEvent("home_add_siswa_to_login");
                    } else {
                        presenter.onLogin(true, userId, token, baseUrl);
                        AppSessionHelper.getInstance().logAnalyticsEvent("home_add_siswa");
                    }
                }
            });
        } catch (NullPointerException e) {
            List<LocalBio> localBioList = LocalBio.getAllbio();
            if (localBioList != null && localBioList.size() > 0) {
                if (e.getMessage() != null) {
                    AppSessionHelper.getInstance().logError(e.getMessage(), localBioList.get(0).getNis(), "Home F addsiswa");
                }
            }
        }
    }

    @Override
    public void showMenu(List<LocalFitur> featureList) {
        // A new adapter and a horizontal layout manager are created on each call, replacing the
        // previous list; taps on a feature come back through onValueClick.
        menuAdapter = new FiturAdapter(getContext(), featureList);
        menuLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        menuRecyclerView.setLayoutManager(menuLayoutManager);
        menuRecyclerView.setAdapter(menuAdapter);
        menuAdapter.setListener(this);
    }

    @Override
    public void clearMenu() {

    }

    @Override
    public void showLoading() {
        // INVISIBLE keeps the info section's space in the layout while the shimmer placeholder
        // runs; showContent reverses each of these three steps.
        infoContainer.setVisibility(View.INVISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
        shimmerContainer.startShimmer();
    }

    @Override
    public void hideRefresh() {

    }

    @Override
    public void setStudentInfo(String name, String kelas, String imageUrl, String nis) {
        studentNameText.setText(name);
        studentClassText.setText(kelas);
        // Null and empty URLs both become null, so Picasso shows only the img_pp placeholder; a
        // real URL is scaled to 300x300 and center-cropped to fit the round image view.
        Picasso.get()
                .load(imageUrl == null || imageUrl.isEmpty() ? null : imageUrl)
                .placeholder(R.drawable.img_pp)
                .resize(300, 300)
                .centerCrop()
                .into(studentPhotoImage);
    }

    @Override
    public void setSchoolInfo(String imageUrl, String name, String address, int addressVisibility) {
        schoolNameText.setText(name);
        schoolAddressText.setText(address);
        // addressVisibility goes straight to setVisibility, so it must be a View visibility constant.
        schoolAddressText.setVisibility(addressVisibility);
        // Without a logo URL the view keeps whatever image it already had.
        if (imageUrl != null && !imageUrl.isEmpty()) {
            Picasso.get().load(imageUrl).into(schoolLogoImage);
        }
    }

    @Override
    public void setAbsensiInfo(String day, String date, int statusText, int statusImage, int timeVisibility, String time, String buttonText) {
        absensiDayText.setText(day);
        absensiDateText.setText(date);
        absensiTimeText.setText(time);
        // timeVisibility goes to setVisibility and statusImage to setImageResource, so they must
        // be a View visibility constant and a drawable resource id.
        absensiTimeText.setVisibility(timeVisibility);
        // statusText is passed to setText(int), so it must be a string resource id.
        absensiStatusText.setText(statusText);
        absensiStatusImage.setImageResource(statusImage);
        absensiDetailButton.setText(buttonText);
    }

    @Override
    public void setFinanceInfo(String date, String amount, int statusImage, int noteVisibility, int dateVisibility, int statusText, String month, String feeName, String buttonText) {
        financeDateText.setText(date);
        financeAmountText.setText(amount);
        financeNameText.setText(feeName);
        financeMonthText.setText(month);
        // statusText is passed to setText(int), so it must be a string resource id.
        financeStatusImage.setImageResource(statusImage);
        financeStatusText.setText(statusText);
        // noteVisibility acts on the same view as financeNoteLabelText.
        financeNoteText.setVisibility(noteVisibility);
        // dateVisibility hides only the date text; amount, month and fee name stay shown.
        financeDateText.setVisibility(dateVisibility);
        financeDetailButton.setText(buttonText);
    }

    @Override
    public void updateBadgeCounts(int unpaidCount, int visibility) {

    }

    @Override
    public void updateProgressCounts(int unreadCount, int visibility) {

    }

    @Override
    public void showErrorMessage() {
        // The snackbar is anchored on the scroll view; the language test matches
        // applyEnglishStrings, with 1 meaning English.
        AppSessionHelper.getInstance().makeSnackbar(parentScrollView, PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1 ? "There is an error" : "Terjadi Kesalahan").show();
    }

    @Override
    public void showOfflineMessage() {
        AppSessionHelper.getInstance().makeToast(getContext(), PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1 ? "No internet connection" : "Tidak ada koneksi").show();
        // Re-enables navigation, so after this message a tap can open a screen again even if a
        // guarded open method had cleared canClick.
        canClick = true;
    }

    @Override
    public void showNoConnectionMessage() {
        AppSessionHelper.getInstance().makeToast(getContext(), PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1 ? "Please check your connection" : "Periksa kembali jaringan internet Anda ").show();
    }

    @Override
    public void showContent() {
        shimmerContainer.stopShimmer();
        loadingLayout.setVisibility(View.GONE);
        infoContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void showGoldDialog(String warningText) {
        // No result listener is set, so closing this dialog reports nothing back to the presenter.
        WarningDialog warningDialogGold = new WarningDialog(getActivity(), "gold", warningText);
        warningDialogGold.show();
    }

    @Override
    public void showLogoutDialog(String warningText) {
        try {
            System.out.println("dari fragment");
            WarningDialog warningDialogLogout = new WarningDialog(getActivity(), "logout", warningText);
            // Back presses and outside taps cannot dismiss it, and every answer, whatever its
            // value, leads to presenter.pickSiswa.
            warningDialogLogout.setCancelable(false);
            warningDialogLogout.show();

            warningDialogLogout.setListener(new WarningDialog.WarningResultListener() {
                @Override
                public void onResult(String answer) {
                    presenter.pickSiswa(getActivity());
                }
            });
        } catch (Exception e) {
            List<LocalBio> localBioList = LocalBio.getAllbio();
            if (localBioList != null && localBioList.size() > 0) {
                if (e.getMessage() != null) {
                    AppSessionHelper.getInstance().logError(e.getMessage(), localBioList.get(0).getNis(), "HomeFragmentDialog");
                }
            }
        }
    }

    @Override
    public void openRapor() {
        // Unlike the guarded open methods, this neither checks nor clears canClick, so it opens
        // even while another screen is pending; its result still reaches onActivityResult under
        // 811.
        AppSessionHelper.getInstance().logAnalyticsEvent("home_rapor");
        Intent intent = new Intent(getContext(), Rapor.class);
        startActivityForResult(intent, 811);
    }

    @Override
    public void openAbsensi() {
        // The first tap clears canClick, so further taps on any guarded open method do nothing
        // until the opened screen returns RESULT_OK; this keeps a double tap from starting two
        // screens.
        if (canClick) {
            AppSessionHelper.getInstance().logAnalyticsEvent("home_absensi");
            canClick = false;
            Intent intent = new Intent(getActivity(), AbsensiActivity3.class);
            startActivityForResult(intent, 811);
        }
    }

    @Override
    public void openHelp() {
        if (canClick) {
            AppSessionHelper.getInstance().logAnalyticsEvent("home_help");
            canClick = false;
            Intent intent = new Intent(getContext(), HelpActivity2.class);
            startActivityForResult(intent, 811);
        }
    }

    @Override
    public void openSpp() {
        if (canClick) {
            AppSessionHelper.getInstance().logAnalyticsEvent("home_spp");
            canClick = false;
            Intent spp = new Intent(getActivity(), PembayaranActivity.class);
            startActivityForResult(spp, 811);
        }
    }

    @Override
    public void openSchoolProfile() {
        if (canClick) {
            AppSessionHelper.getInstance().logAnalyticsEvent("home_profile");
            canClick = false;
            Intent profileSekolah = new Intent(getContext(), ProfileSekolahActivity2.class);
            startActivityForResult(profileSekolah, 811);
        }
    }


    @Override
    public void onValueClick(String type, View view) {
        // The adapter supplies a feature type string, and only that string is passed on; the
        // clicked view is not used.
        presenter.onShortcut(type);
    }


    @Override
    public void openBiodata() {
        if (canClick) {
            AppSessionHelper.getInstance().logAnalyticsEvent("home_bio");
            canClick = false;
            Intent biodata = new Intent(getContext(), BiodataSiswaActivity2.class);
            startActivityForResult(biodata, 811);
        }

    }

    @Override
    public void openMedia() {
        AppSessionHelper.getInstance().logAnalyticsEvent("home_media");
        Intent media = new Intent(getContext(), MediaPembelajaran.class);
        startActivityForResult(media, 811);
    }

    @Override
    public void changeStudent(String nis, String baseUrl) {
        // The host activity gets a single string in the form gantiSiswa#<nis>#<baseUrl>.
        // siswaChangeListener is set in onAttach.
        siswaChangeListener.onContactSelected("gantiSiswa#" + nis + "#" + baseUrl);
    }

    /**
     * Must be implemented by the host activity; onAttach throws ClassCastException otherwise.
     */
    public interface SiswaChangeListener {
        public void onContactSelected(String value);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The cast runs at attach time, so an activity that does not implement the interface
            // fails here, before changeStudent can ever be called.
            siswaChangeListener = (SiswaChangeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        attachView();
    }

    @Override
    public void onClick(View view) {
        // Passes only the clicked view's id; the presenter decides what the id leads to.
        presenter.onMenuClick(view.getId());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 811, which every open method uses, together with RESULT_OK re-enables
        // navigation; any other result leaves canClick false until showOfflineMessage runs.
        if (requestCode == 811) {
            if (resultCode == Activity.RESULT_OK) {
                canClick = true;
            }
        }
    }

    public void injectDependencies() {
        // Builds the feature component from the application component and a FragmentModule
        // wrapping this fragment, then fills the @Inject presenter field; this must run before
        // attachView.
        FeatureComponentImpl.builder()
                .setAppComponent(EduPongoApplication.getComponent())
                .setFeatureModule(new FragmentModule(this))
                .build().injectHomeFragment(this);
    }

    public void attachView() {
        // Registers this fragment with the presenter so that its view callbacks reach the methods
        // above.
        presenter.attachView(this);
    }


    /**
     * Forwards every delivered intent unchanged to presenter.handleIntent.
     */
    BroadcastReceiver autoLoadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            presenter.handleIntent(intent);
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Only intents with this exact action are delivered. onStop unregisters this same instance, so
        // each registration is matched by a removal.
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(autoLoadReceiver,
                        new IntentFilter("com.melririo.android.service.AutoLoadData.REQUEST_PROCESSED"));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Broadcasts sent while the fragment is stopped are not delivered, because
        // LocalBroadcastManager does not queue them for a receiver that is not registered.
        LocalBroadcastManager.getInstance(getActivity())
                .unregisterReceiver(autoLoadReceiver);
    }
}
