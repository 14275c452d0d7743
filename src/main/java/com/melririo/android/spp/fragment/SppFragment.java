/*
 * Shows a grid of monthly fee entries along with the chosen month's amount, status text and a
 * submit button, and attaches itself to SppPresenter as its SppView. Setup looks up views, injects
 * and attaches the presenter and starts the first fetch, while showSpp installs the grid adapter
 * and the grid and switch listeners. The callbacks highlightMonth, selectMonth and showMonthDetail
 * update selectedValue and submitEnabled, which are the two fields onSubmitClick checks before it
 * calls presenter.generateVa. A switch toggles between single-month and multi-month selection, and
 * onStart and onStop pair the EventBus and local broadcast registrations whose events reach the
 * presenter.
 */
package com.melririo.android.spp.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melririo.android.EduPongoApplication;
import com.melririo.android.R;
import com.melririo.android.data.TextValue;
import com.melririo.android.injection.component.FeatureComponentImpl;
import com.melririo.android.di.FragmentModule;
import com.melririo.android.model.Bulan;
import com.melririo.android.model.ModelResponLogin;
import com.melririo.android.model.local.LocalBio;
import com.melririo.android.model.local.LocalConfigSpp;
import com.melririo.android.model.local.LocalSPP;
import com.melririo.android.service.NotificationKeys;
import com.melririo.android.service.PrefsHelper;
import com.melririo.android.adapter.SppAdapter;
import com.melririo.android.view.Base.BaseFragment;
import com.melririo.android.view.activity.DetailPembayaran.DetailPembayaranActitivty2;
import com.melririo.android.view.widget.AppSessionHelper;
import com.melririo.android.view.widget.CurrencyFormatter;
import com.melririo.android.view.widget.DateFormatter;
import com.melririo.android.view.widget.VirtualAccountDialog;
import com.melririo.android.view.widget.WarningDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.inject.Inject;

public class SppFragment extends BaseFragment implements SppView {

    /**
     * Reset to 0 each time the multi switch changes state.
     */
    int selectedCount = 0;
    /**
     * Gate checked by onSubmitClick. It takes the enabled argument of showMonthDetail and
     * selectMonth and goes back to false whenever the multi switch changes.
     */
    boolean submitEnabled = false;
    /**
     * Zero-based month from Calendar, stored by showSpp. For example, March gives 2.
     */
    int currentMonth = 0;
    /**
     * Starts at Juli, not Januari, and showMonthDetail reads it at month - 1. So month 1 shows
     * Juli, month 7 shows Januari, and only months 1 to 12 stay in bounds.
     */
    String[] monthNames = {"Juli", "Agustus", "September", "Oktober", "November", "Desember", "Januari", "Februari", "Maret", "April", "Mei", "Juni"};

    /**
     * Passed to presenter.onMonthClick on every grid tap and set only by the switch listener.
     */
    boolean multiMode = false;
    ProgressBar progressBar;
    GridView gridView;
    TextView monthText;
    TextView billText;
    TextView statusText;
    TextView statusDescText;
    ImageView statusImage;
    Button submitButton;
    SwipeRefreshLayout swipeRefresh;
    Switch multiSwitch;
    CoordinatorLayout rootLayout;
    TextView monthLabel;
    TextView multiBayarText;
    /**
     * Filled by injectDependencies through the members injector, so it is null until
     * initFragmentViews has run that step.
     */
    @Inject
    SppPresenter presenter;
    /**
     * Built by initMonths in January-to-December order, the reverse half-order of monthNames, and
     * handed to presenter.bindMonth with each month value.
     */
    List<Bulan> months;
    /**
     * Both flags are copied from the arguments of showSpp. setupMultiSwitch reads switchEnabled
     * right after showSpp stores it, and the default true holds only until then.
     */
    boolean hasVa = false;
    boolean switchEnabled = true;

    /**
     * Replaced by a new empty list each time multi mode is switched on.
     */
    List<Integer> selectedMonths;
    SppAdapter adapter;
    Calendar calendar;

    /**
     * Month string that onSubmitClick passes to presenter.generateVa. showSpp sets it to the
     * current month 1 to 12, and highlightMonth and selectMonth overwrite it. A null or empty
     * value blocks submit.
     */
    String selectedValue;

    /**
     * Holds the grid child at previousPos while highlightMonth turns it white.
     */
    ConstraintLayout selectedItemLayout;

    BroadcastReceiver receiver;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_spp;
    }


    @Override
    protected void initFragmentViews(Bundle savedInstanceState, View view) {
        // Order matters. Injection fills presenter, and attach must come before initData because
        // initData already calls the presenter. initData also builds receiver, which onStart passes to
        // registerReceiver, so it must exist by then.
        injectDependencies();
        initViews(view);
        attachPresenter();
        initData();

    }

    /**
     * Every widget is looked up here, and the later methods and presenter callbacks assume these
     * fields are non-null.
     */
    private void initViews(View view) {
        progressBar = view.findViewById(R.id.spp_progres);
        gridView = view.findViewById(R.id.spp_gridview);
        monthText = view.findViewById(R.id.spp_bulan);
        billText = view.findViewById(R.id.spp_tagihan);
        statusText = view.findViewById(R.id.spp_status);
        statusDescText = view.findViewById(R.id.spp_ketstatus);
        statusImage = view.findViewById(R.id.spp_imgstatus);
        submitButton = view.findViewById(R.id.spp_submit);
        swipeRefresh = view.findViewById(R.id.spp_swiper);
        multiSwitch = view.findViewById(R.id.spp_switch);
        rootLayout = view.findViewById(R.id.spp_fragment);
        monthLabel = view.findViewById(R.id.spp_text_bulan);
        multiBayarText = view.findViewById(R.id.spp_multi_bayar_text);
        // A LANGUAGE_KEY value of 1 picks the English text, and any other value, including the
        // default 0 when unset, picks the Indonesian one. The same test recurs throughout the
        // fragment.
        multiBayarText.setText((PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1) ? "Multi Payment" : "Multi Bayar");
    }

    private void initData() {
        // Built before the fetch so that months is ready for any later bindMonth call.
        initMonths();
        presenter.fetchBatasSpp(false);

                // Each broadcast is forwarded unchanged to presenter.handleIntent, and the filter
                // given in onStart decides which actions arrive.
                receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                presenter.handleIntent(intent);
            }
        };
        setupListeners();
    }

    /**
     * The second Bulan argument is 2 for Januari to Juni and 1 for Juli to Desember, and the third
     * is the calendar month number 1 to 12.
     */
    private void initMonths() {
        months = new ArrayList<>();
        months.add(new Bulan("Januari", 2, 1));
        months.add(new Bulan("Februari", 2, 2));
        months.add(new Bulan("Maret", 2, 3));
        months.add(new Bulan("April", 2, 4));
        months.add(new Bulan("Mei", 2, 5));
        months.add(new Bulan("Juni", 2, 6));
        months.add(new Bulan("Juli", 1, 7));
        months.add(new Bulan("Agustus", 1, 8));
        months.add(new Bulan("September", 1, 9));
        months.add(new Bulan("Oktober", 1, 10));
        months.add(new Bulan("November", 1, 11));
        months.add(new Bulan("Desember", 1, 12));
    }

    private void setupListeners() {
        // Only submit and swipe refresh are wired here. The grid and switch listeners wait for
        // showSpp, after switchEnabled is known.
        submitButton.setOnClickListener(v -> onSubmitClick());
        setupSwipeRefresh();
    }

    /**
     * Replaces the item listener on every showSpp call. Each tap sends the position, the tapped
     * cell view and the current multiMode to presenter.onMonthClick.
     */
    private void setupGridClick() {
        try {
            gridView.setOnItemClickListener((parent, view, i, id) -> {
                presenter.onMonthClick(i, view, multiMode);
            });
        } catch (Exception e) {
        }
    }

    /**
     * Called from showSpp after switchEnabled is stored. When enabled, the listener below is
     * installed again, and when disabled the switch is forced off and made unclickable.
     */
    private void setupMultiSwitch() {
        if (switchEnabled) {
            multiSwitch.setClickable(true);
            multiSwitch.setOnCheckedChangeListener((btn, isOn) -> {
                // Turning the switch on starts an empty multi selection. Submit is disabled, the
                // count and list are cleared, the single-month text is hidden, the bill shows zero
                // and the cells turn white.
                if (isOn) {
                    AppSessionHelper.getInstance().logAnalyticsEvent("spp_multi");
                    multiMode = true;
                    submitEnabled = false;
                    submitButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.button_sudahbayar));
                    selectedCount = 0;
                    selectedMonths = new ArrayList<>();
                    monthText.setVisibility(View.GONE);
                    statusText.setText((PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1) ? getResources().getString(R.string.pembayaran_multi_bulan_eng) : getResources().getString(R.string.pembayaran_multi_bulan));
                    statusImage.setImageResource(R.drawable.circle_belumbayar);
                    statusDescText.setText((PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1) ? R.string.belum_membayar_eng : R.string.belum_membayar);
                    statusDescText.setTextColor(getResources().getColor(R.color.textPrimary));
                    // The config name replaces the default only when a config exists and its name
                    // lacks "SPP". A name X gives "X Multi Bulan " in Indonesian, while no config
                    // or a name containing SPP gives "SPP Sekolah Multi Bulan ".
                    monthLabel.setText((PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1) ? "Multiple months " + ((LocalConfigSpp.getConfigSPP() != null && !LocalConfigSpp.getConfigSPP().getNama().contains("SPP")) ? LocalConfigSpp.getConfigSPP().getNama() + " " : "Tuition fee ") + " payment  " : ((LocalConfigSpp.getConfigSPP() != null && !LocalConfigSpp.getConfigSPP().getNama().contains("SPP")) ? LocalConfigSpp.getConfigSPP().getNama() : "SPP Sekolah") + " Multi Bulan ");
                    billText.setText(CurrencyFormatter.formatRupiah(0));
                    // getChildCount covers only the cells the GridView currently holds as child
                    // views, not every adapter item.
                    for (int i = 0; i < gridView.getChildCount(); i++) {
                        gridView.getChildAt(i).setBackgroundColor(getResources().getColor(R.color.white));
                    }
                } else {
                    // Turning the switch off whitens the cells, clears the selection in the
                    // presenter, restores the single-month label and redraws the list from
                    // LocalSPP.getAllSPP().
                    for (int i = 0; i < gridView.getChildCount(); i++) {
                        gridView.getChildAt(i).setBackgroundColor(getResources().getColor(R.color.white));
                    }
                    multiMode = false;
                    submitEnabled = false;
                    selectedCount = 0;
                    presenter.resetSelection();
                    // Same config-name rule as the multi label. For example, Indonesian with name
                    // X gives "X  Bulan ", and no config gives "SPP Sekolah Bulan ".
                    monthLabel.setText((PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1) ? ((LocalConfigSpp.getConfigSPP() != null && !LocalConfigSpp.getConfigSPP().getNama().contains("SPP")) ? LocalConfigSpp.getConfigSPP().getNama() : "Tuition fee ") + " payment on " : ((LocalConfigSpp.getConfigSPP() != null && !LocalConfigSpp.getConfigSPP().getNama().contains("SPP")) ? LocalConfigSpp.getConfigSPP().getNama() + " " : "SPP Sekolah") + " Bulan ");
                    monthText.setVisibility(View.VISIBLE);
                    submitButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.button_sudahbayar));
                    presenter.showSppList(LocalSPP.getAllSPP());
                }
            });
        } else {
            // If an earlier showSpp installed the listener and the switch was on, this
            // setChecked(false) still runs that listener's off branch.
            multiSwitch.setChecked(false);
            multiSwitch.setClickable(false);

        }
    }

    private void setupSwipeRefresh() {
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Selection is cleared before refetching. This path passes true, unlike the
                // initial load and onResume.
                presenter.resetSelection();
                presenter.fetchBatasSpp(true);
            }
        });
    }

    public void injectDependencies() {
        FeatureComponentImpl.builder().setAppComponent(EduPongoApplication.getComponent()).setFeatureModule(new FragmentModule(this)).build().injectSppFragment(this);
    }

    public void attachPresenter() {
        presenter.attach(this);
    }

    public void detachPresenter() {
        // onDestroyView calls this after its super call.
        presenter.detach();
    }

    @Override
    public void showLoading(boolean pullToRefresh) {
        // Pull-to-refresh keeps the refresh layout showing its own spinner and hides the progress
        // bar. The other path hides the refresh layout entirely and shows the progress bar. Submit
        // is hidden in both cases.
        if (pullToRefresh) {
            swipeRefresh.setRefreshing(true);
            submitButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            swipeRefresh.setVisibility(View.GONE);
            submitButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideLoading() {
        // Undoes either mode of showLoading, so it needs no flag.
        progressBar.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
        swipeRefresh.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showConnectionError() {
        AppSessionHelper.getInstance().makeToast(getContext(), (PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1) ? "Please check your connection" : "Periksa kembali jaringan internet Anda ").show();
    }

    @Override
    public void showNoInternet() {
        AppSessionHelper.getInstance().makeToast(getContext(), (PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1) ? "No internet connection" : "Tidak ada koneksi").show();
    }

    @Override
    public void showError() {
        // Shown as a snackbar on rootLayout, unlike the toasts used for connection errors.
        AppSessionHelper.getInstance().makeSnackbar(rootLayout, (PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1) ? "There is an error" : "Terjadi Kesalahan").show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        detachPresenter();
    }

    @Subscribe
    public void onMatikanMulti(TextValue textValue) {
        // Only the exact text "mati" resets the selection, and any other text is ignored. Events
        // arrive only between the register in onStart and the unregister in onStop.
        if (textValue.getText().equals("mati")) {
            presenter.resetSelection();
        }
    }

    @Override
    public void showSpp(List<LocalSPP> spp, boolean hasVa, boolean switchEnabled ) {
        // A new adapter replaces the old one on every call.
        adapter = new SppAdapter(getActivity(), spp);
        gridView.setAdapter(adapter);
        // Column width comes from the int stored under "tinggi", or 0 if nothing is stored.
        gridView.setColumnWidth(PrefsHelper.getInt("tinggi", 0));
        calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based. In March, currentMonth is 2, month is 3 and selectedValue
        // becomes "3".
        currentMonth = calendar.get(Calendar.MONTH);
        int month = currentMonth + 1;
        this.hasVa = hasVa;
        // Both flags must be stored before setupMultiSwitch below reads switchEnabled.
        this.switchEnabled = switchEnabled;
        presenter.bindMonth(month, months);
        selectedValue = String.valueOf(month);
        monthLabel.setText((PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1) ? ((LocalConfigSpp.getConfigSPP() != null && !LocalConfigSpp.getConfigSPP().getNama().contains("SPP")) ? LocalConfigSpp.getConfigSPP().getNama() : "Tuition fee ") + " payment on " : ((LocalConfigSpp.getConfigSPP() != null && !LocalConfigSpp.getConfigSPP().getNama().contains("SPP")) ? LocalConfigSpp.getConfigSPP().getNama() + " " : "SPP Sekolah") + " Bulan ");
        setupMultiSwitch();
        setupGridClick();
    }

    @Override
    public void scheduleHeightMeasure() {
        try {
            // new Handler() binds to the calling thread's looper, so the callback runs on that
            // thread after 1000 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The layout listener stays registered after it runs, so every later layout
                    // pass with a positive height stores the value again.
                    gridView.getViewTreeObserver()
                            .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    int height = gridView.getMeasuredHeight();
                                    // A zero height, as before layout, stores nothing. A height of
                                    // 900 stores 300, and 901 also stores 300 because integer
                                    // division drops the remainder.
                                    if (height > 0) {
                                        System.out.println("???" + height);
                                        // stores a third of the grid height
                                        PrefsHelper.putInt(NotificationKeys.SPP_ITEM_HEIGHT_KEY, (height / 3));

                                    }
                                }
                            });

                }
            }, 1000);


        } catch (NullPointerException n) {

        }
    }

    @Override
    public void showMonthDetail(String amount, String statusDesc, int statusTextRes, int statusColorRes, int statusImageRes, int submitBg, int textColorRes, int submitTextRes, boolean enabled, int month) {
        // The monthNames index is month - 1, so month 7 shows Januari, or its English form through
        // DateFormatter.toEnglishMonth.
        monthText.setText((PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1) ? DateFormatter.toEnglishMonth(monthNames[month - 1]) : monthNames[month - 1]);
        billText.setText(amount);
        statusDescText.setText(statusDesc);
        statusText.setText(getString(statusTextRes));
        statusDescText.setTextColor(getResources().getColor(statusColorRes));
        statusImage.setImageResource(statusImageRes);
        // Whether submit acts is taken from enabled, independent of the background set next.
        submitEnabled = enabled;
        submitButton.setBackground(getResources().getDrawable(submitBg));
        submitButton.setTextColor(getResources().getColor(textColorRes));
        submitButton.setText(submitTextRes);
    }

    @Override
    public void highlightMonth(View view, int previousPos, int currentPos, int monthValue, int previousColorRes, int colorRes) {
        // The cast assumes that each grid cell's root view is a ConstraintLayout.
        ConstraintLayout layout = (ConstraintLayout) view;
        TextView itemText = view.findViewById(R.id.item_pembayaran_textview);
        itemText.setTextColor(getResources().getColor(R.color.absensi_bukan_bulan_text));
        // With no previous pick (-1), or the same cell tapped again, every visible cell turns
        // white first. Otherwise only the cell at previousPos, read as a child index of the grid,
        // turns white.
        if (previousPos == -1 || previousPos == currentPos) {
            for (int i = 0; i < gridView.getChildCount(); i++) {
                gridView.getChildAt(i).setBackgroundColor(getResources().getColor(R.color.white));
            }
            if (layout != null) {
                layout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            }
        } else {
            selectedItemLayout = (ConstraintLayout) gridView.getChildAt(previousPos);
            selectedItemLayout.setBackgroundColor(Color.WHITE);
        }
        // Runs in both branches, so colorRes overrides the colorPrimary set above.
        layout.setBackgroundColor(getResources().getColor(colorRes));
        // Refreshes the detail for the new month, and the next line makes that month the submit
        // target.
        presenter.bindMonth(monthValue, months);
        selectedValue = String.valueOf(monthValue);
    }

    @Override
    public void selectMonth(View view, boolean enabled, int colorRes, int buttonBg, String monthValue, int amount) {
        // Colours this cell, swaps the submit background and shows the amount through
        // CurrencyFormatter.formatRupiah. selectedValue and submitEnabled then follow the
        // arguments.
        ConstraintLayout layout = (ConstraintLayout) view;
        TextView itemText = view.findViewById(R.id.item_pembayaran_textview);
        itemText.setTextColor(getResources().getColor(R.color.absensi_bukan_bulan_text));
        layout.setBackgroundColor(getResources().getColor(colorRes));
        submitButton.setBackground(ContextCompat.getDrawable(getActivity(), buttonBg));
        billText.setText(CurrencyFormatter.formatRupiah(amount));
        selectedValue = monthValue;
        submitEnabled = enabled;

    }

    @Override
    public void showLogoutDialog(String message) {
        try {
            WarningDialog dialog = new WarningDialog(getActivity(), "logout", message);
            // Back presses and outside taps cannot dismiss it, so the only way out is a result,
            // and every result logs out.
            dialog.setCancelable(false);
            dialog.show();
            // Every result, whatever its text, goes on to presenter.logout.
            dialog.setListener(new WarningDialog.WarningResultListener() {
                @Override
                public void onResult(String result) {
                    presenter.logout(getActivity());
                }
            });


        } catch (Exception e) {
            // If building or showing the dialog throws, the message is logged with the getNis of
            // the first stored bio. With no bios or a null message, nothing is logged and the
            // error is dropped.
            List<LocalBio> bios = LocalBio.getAllbio();
            if (bios != null && bios.size() > 0) {
                if (e.getMessage() != null)
                    AppSessionHelper.getInstance().logError(e.getMessage(), bios.get(0).getNis(), "sppFragmentDialog");
            }
        }
    }

    @Override
    public void openPaymentDetail(String tipe, String dueDate, String tagihan, String va, String sisa, String tipePembayaran) {
        // The six strings travel as extras under these keys, and the result comes back to
        // onActivityResult with request code 155.
        Intent intent = new Intent(getActivity(), DetailPembayaranActitivty2.class);
        intent.putExtra("tipe", tipe);
        intent.putExtra("duedate", dueDate);
        intent.putExtra("tagihan", tagihan);
        intent.putExtra("va", va);
        intent.putExtra("sisa", sisa);
        intent.putExtra("tipepembayaran", tipePembayaran);
        startActivityForResult(intent, 155);
    }

    @Override
    public void showVaError(String message) {
        try {
            // This dialog is cancelable and its listener ignores the result, so closing it simply
            // returns to the screen.
            WarningDialog dialog = new WarningDialog(getActivity(), "va", message);
            dialog.show();
            dialog.setListener(new WarningDialog.WarningResultListener() {
                @Override
                public void onResult(String result) {

                }
            });

        } catch (Exception e) {
            // Same logging fallback as in showLogoutDialog.
            List<LocalBio> bios = LocalBio.getAllbio();
            if (bios != null && bios.size() > 0) {
                if (e.getMessage() != null)
                    AppSessionHelper.getInstance().logError(e.getMessage(), bios.get(0).getNis(), "sppFragmentDialog");
            }
        }
    }

    @Override
    public void uncheckSwitch() {
        // If the switch was on, this fires the listener's off branch, which clears the selection
        // and redraws the list.
        multiSwitch.setChecked(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop, which unregisters both. EventBus throws if this subscriber is registered
        // twice without onStop in between.
        EventBus.getDefault().register(this);
        // Only broadcasts with this exact action string reach receiver.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("com.melririo.android.service.AutoLoadData.REQUEST_PROCESSED"));
    }


    @Override
    public void onResume() {
        super.onResume();
        // Every return to the foreground reloads, clears the selection and refetches. On first
        // show, this fetch follows the one already started by initData.
        presenter.reload();
        presenter.resetSelection();
        presenter.fetchBatasSpp(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Undoes both registrations from onStart.
        EventBus.getDefault().unregister(this);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    public void onSubmitClick() {
        // Acts only when submit has been enabled and selectedValue is non-empty. Otherwise the
        // click does nothing.
        if (submitEnabled && selectedValue != null && !selectedValue.equals("")) {
            // A null or "1" value from getTampilSpp goes straight to generateVa. Any other value
            // asks first through a non-cancelable dialog.
            if (ModelResponLogin.getTampilSpp(getContext()) == null || ModelResponLogin.getTampilSpp(getContext()).equals("1")) {
                presenter.generateVa(selectedValue);
            } else {
                try {
                    VirtualAccountDialog dialog = new VirtualAccountDialog(getActivity(), "genVaSPP");
                    dialog.setCancelable(false);
                    dialog.show();
                    dialog.setListener(new VirtualAccountDialog.VirtualAccountResultListener() {
                        @Override
                        public void onResult(String result) {
                            // Only the exact result "ok" continues. selectedValue is read when the
                            // answer arrives, not when the button was clicked.
                            if (result.equals("ok")) {
                                presenter.generateVa(selectedValue);
                            }
                        }
                    });

                } catch (Exception e) {
                    // Same logging fallback as in showLogoutDialog.
                    List<LocalBio> bios = LocalBio.getAllbio();
                    if (bios != null && bios.size() > 0) {
                        if (e.getMessage() != null)
                            AppSessionHelper.getInstance().logError(e.getMessage(), bios.get(0).getNis(), "sppFragmentDialog");
                    }
                }

            }
        }

    }
}
