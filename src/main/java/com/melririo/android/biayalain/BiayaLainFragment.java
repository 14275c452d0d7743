/*
 * Shows the stored BiayaLain rows and lets the user open one at once or, with the multi switch on,
 * pick several and continue with the pay button. initFragmentViews injects BiayaLainPresenter,
 * attaches this fragment as its BiayaLainView, binds the views and starts a first load with the
 * shimmer. The presenter calls back through the BiayaLainView methods. On each tap the fragment
 * passes its isSingle and isMulti flags, and these decide whether the row opens at once or is
 * toggled in the selection. A local broadcast while the fragment is started, and a matching result
 * from the detail screen, both reload the list with no loading indicator.
 */
package com.melririo.android.biayalain;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melririo.android.EduPongoApplication;
import com.melririo.android.R;
import com.melririo.android.injection.component.FeatureComponentImpl;
import com.melririo.android.di.FragmentModule;
import com.melririo.android.model.ModelDetailBiayaLain;
import com.melririo.android.model.local.LocalBiayaLain;
import com.melririo.android.model.local.LocalBio;
import com.melririo.android.service.NotificationKeys;
import com.melririo.android.service.PrefsHelper;
import com.melririo.android.adapter.OtherCostAdapter;
import com.melririo.android.view.Base.BaseFragment;
import com.melririo.android.view.activity.DetailBiayaLain.DetailBiayaLainActivity2;
import com.melririo.android.view.widget.AppSessionHelper;
import com.melririo.android.view.widget.OnItemClickListener;
import com.melririo.android.view.widget.WarningDialog;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class BiayaLainFragment extends BaseFragment implements BiayaLainView ,OnItemClickListener {

    @Inject
    BiayaLainPresenter presenter;

    RecyclerView recyclerView;
    OtherCostAdapter adapter;
    LinearLayoutManager layoutManager;
    SwipeRefreshLayout swipeRefresh;
    RelativeLayout loadingLayout,noDataLayout;
    ConstraintLayout fragmentLayout;
    ShimmerFrameLayout shimmerView;
    ImageView noDataImage;
    TextView noDataText;
    Switch multiSwitch;
    Button payButton;
    TextView multiPaymentText;
    TextView noDataDescription;
    RelativeLayout multiLayout;
    /**
     * Set to true by every showData and by switching multi off. Only isSingle true with isMulti
     * false makes a tap open the detail screen at once; any other pair toggles the tapped row's
     * selection.
     */
    boolean isSingle;
    /**
     * Holds the first visible row saved by the last tap. The next showData restores it once and
     * resets it to 0, and a refresh also resets it.
     */
    int scrollPosition = 0;
    boolean isMulti = false;
    /**
     * Replaced by the value given to each showData; false locks the switch off and hides the pay
     * button.
     */
    boolean multiEnabled = true;

    /**
     * Registered in onStart and unregistered in onStop. The presenter checks the intent's type extra to
     * decide whether to reload.
     */
    BroadcastReceiver processedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            presenter.handleBroadcast(intent);
        }
    };

    /**
     * Needs bindViews to have run, since every listener is attached to a bound view.
     */
    private void setupListeners() {
        setupRefresh();
        // Tapping the empty-state layout retries the load with the shimmer shown, as on first
        // open.
        noDataLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.loadBiayaLain(false, true);
            }
        });
        setupPayButton();
    }

    /**
     * The load is requested before the listeners are set. Both calls only need the bound views, so
     * the order between them does not matter.
     */
    private void loadInitialData() {
        presenter.loadBiayaLain(false, true);
        setupListeners();
    }

    private void setupPayButton() {
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter navigates only when at least one row is selected, so a tap with
                // nothing chosen does nothing.
                presenter.proceedToPayment();
            }
        });
    }

    /**
     * Runs on every showData, so the listener and the switch state are applied again after each
     * load.
     */
    private void setupMultiSwitch() {
        if (multiEnabled) {
            multiSwitch.setClickable(true);
            multiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    /**
                     * jika multibayar dimatikan
                     */
                    if (!isChecked) {
                        payButton.setVisibility(View.GONE);
                        isSingle = true;
                        isMulti = false;
                        // Clears the selected flag on every stored row and empties the presenter's
                        // list, so turning multi off drops the whole selection.
                        presenter.resetSelection();
                    } else {
                        // Turning multi on keeps any existing selection and only shows the pay
                        // button.
                        AppSessionHelper.getInstance().logAnalyticsEvent("biaya_lain_multi");
                        isSingle = false;
                        isMulti = true;
                        payButton.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            payButton.setVisibility(View.GONE);
            // If an earlier call left a listener on a checked switch, this setChecked(false) fires
            // its off branch, which also resets the selection.
            multiSwitch.setChecked(false);
            multiSwitch.setClickable(false);
        }
    }

    /**
     * Each label reads LANGUAGE_KEY with default 0: the value 1 picks the English text, and any
     * other value picks the other text.
     */
    private void bindViews(View view) {
        fragmentLayout = view.findViewById(R.id.biaya_lain_fragment);
        recyclerView = view.findViewById(R.id.biayalain_recyler);
        swipeRefresh = view.findViewById(R.id.biayalain_swiper);
        noDataLayout = view.findViewById(R.id.biaya_lain_no_data);
        // These three views are searched inside the empty-state layout, not in the whole fragment
        // view.
        noDataImage = noDataLayout.findViewById(R.id.no_data_img);
        noDataText = noDataLayout.findViewById(R.id.no_data_text);
        noDataDescription = noDataLayout.findViewById(R.id.no_data_keterangan);
        payButton = view.findViewById(R.id.biaya_lain_button_lanjut);
        multiSwitch = view.findViewById(R.id.biaya_lain_switch);
        multiLayout = view.findViewById(R.id.biaya_lain_multi);
        multiPaymentText = view.findViewById(R.id.biaya_lain_text_multi);
        multiPaymentText.setText(PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY,0) == 1? "Multi Payment":"Multi Bayar");
        payButton.setText(PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY,0) == 1?"Billing Details":"Detail Tagihan");
        noDataText.setText(PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY,0) == 1? R.string.biaya_lain_kosong_eng : R.string.biaya_lain_kosong);
        noDataDescription.setText(PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY,0) == 1? R.string.pemberitahuna_biaya_lain_kosong_eng : R.string.pemberitahuna_biaya_lain_kosong);
        // Picasso loads the drawable resource into the empty-state image.
        Picasso.get().load(R.drawable.ic_tidak_ada_pembayaran_lainnya).into(noDataImage);
        loadingLayout = view.findViewById(R.id.biaya_lain_loading);
        shimmerView = view.findViewById(R.id.shimmer_view_container);
    }

    private void setupRefresh() {
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            // A pull clears both mode flags, unchecks the switch and drops the saved scroll row,
            // then reloads with only the swipe indicator. Unchecking a switch that was on runs its
            // off branch, which clears the selection.
            @Override public void onRefresh() {
                isSingle = false;
                isMulti = false;
                multiSwitch.setChecked(false);
                scrollPosition = 0;
                presenter.loadBiayaLain(true, false);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 567 is the request code used by navigateToDetail. Only the exact pair 567 and 5555
        // reloads the list, and it does so with no indicator.
        if (requestCode == 567 && resultCode == 5555) {
            presenter.loadBiayaLain(false, false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_biaya_lain;
    }

    @Override
    protected void initFragmentViews(Bundle savedInstanceState, View view) {
        // Injection must come first because attachView uses the injected presenter. attachView
        // must precede the load because it creates the presenter's disposables and selection list.
        // bindViews must also precede the load because the callbacks touch the bound views.
        injectDependencies();
        attachView();
        bindViews(view);
        loadInitialData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The receiver listens only while the fragment is started, so broadcasts sent while it is
        // stopped are missed.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(processedReceiver, new IntentFilter("com.melririo.android.service.AutoLoadData.REQUEST_PROCESSED"));
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(processedReceiver);
    }

    public void injectDependencies() {

        // Builds a component from the application component and a FragmentModule for this
        // fragment, then fills the @Inject presenter field.
        FeatureComponentImpl.builder()
                .setAppComponent(EduPongoApplication.getComponent())
                .setFeatureModule(new FragmentModule(this))
                .build()
                .injectBiayaLainFragment(this);
    }

    public void attachView() {
        presenter.attachView(this);
    }

    public void detachView() {
        // The presenter drops its view reference and clears its pending requests.
        presenter.detachView();
    }

    @Override
    public void navigateToDetail(ArrayList<ModelDetailBiayaLain> selectedDetails) {
        // The selected rows travel as a parcelable list extra. The request code 567 is what
        // onActivityResult checks.
        Intent intent = new Intent(getContext(), DetailBiayaLainActivity2.class);
        intent.putParcelableArrayListExtra(NotificationKeys.DETAIL_BIAYA_LAIN_KEY,selectedDetails);
        startActivityForResult(intent, 567);
    }

    @Override
    public void onItemClick(int position, View view) {
        // Runs after the presenter has handled the tap. A reload caused by that tap or its result
        // can then return to the same scroll row.
        presenter.onItemSelected(position, isSingle, isMulti);
        scrollPosition =((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
    }

    @Override
    public void showLoading(boolean isRefreshing, boolean isShimmering) {
        // Refreshing takes precedence over the shimmer, and with both flags false nothing is
        // shown.
        if (isRefreshing) {
            swipeRefresh.setRefreshing(true);
        } else if (isShimmering) {
            shimmerView.startShimmer();
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideLoading() {
        // Clears both indicators, whichever one showData's load actually used.
        loadingLayout.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
        shimmerView.stopShimmer();
    }

    @Override
    public void setPayButtonBackground(int drawableID) {
        // The adapter is notified so rows redraw after a selection change. It is called only after
        // showData has created the adapter.
        adapter.notifyDataSetChanged();
        payButton.setBackground(getResources().getDrawable(drawableID));
    }


    /**
     * Each load builds a fresh adapter and layout manager over the given list and restores the
     * saved scroll row once. isSingle is then set true, so with the switch off a tap opens the
     * detail screen at once.
     */
    @Override
    public void showData(List<LocalBiayaLain> localBiayaLain, boolean multiEnabled) {
        recyclerView.setVisibility(View.VISIBLE);

        noDataLayout.setVisibility(View.GONE);

        multiLayout.setVisibility(View.VISIBLE);

        adapter = new OtherCostAdapter(getActivity(),localBiayaLain);

        layoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(adapter);

        adapter.setListener(this);

        recyclerView.getLayoutManager().scrollToPosition(scrollPosition);

        scrollPosition = 0;

        this.multiEnabled = multiEnabled;

        this.isSingle = true;

        setupMultiSwitch();

    }

    @Override
    public void showNoData() {
        recyclerView.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showError() {
        // The error text is chosen by the same LANGUAGE_KEY rule and shown in a snackbar on the
        // root layout.
        AppSessionHelper.getInstance().makeSnackbar(fragmentLayout, PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY,0) == 1 ? "There is an error":"Terjadi Kesalahan").show();
    }

    @Override
    public void showConnectionError() {

        // Timeouts that have used up their retries end here, shown as a toast.
        AppSessionHelper.getInstance().makeToast(getContext(), PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY,0) == 1 ? "Please check your connection":"Periksa kembali jaringan internet Anda ").show();
    }

    @Override
    public void showLogoutDialog(String nama) {

        try {
            WarningDialog warningDialog = new WarningDialog(getActivity(), "logout", nama);

            // The dialog cannot be dismissed without a choice, so the session always passes
            // through presenter.logout.
            warningDialog.setCancelable(false);

            warningDialog.show();

            // The result flag is ignored; any result leads to the session reset in
            // presenter.logout.
            warningDialog.setListener(new WarningDialog.WarningResultListener() {
                @Override public void onResult(String flag) {
                    presenter.logout(getActivity());
                }
            });
        } catch (Exception e) {

            // Any exception while building or showing the dialog is only logged. It is logged with
            // the first stored LocalBio's nis, and only when a bio row exists and the message is
            // non-null.
            List<LocalBio> bioList = LocalBio.getAllbio();

            if (bioList != null && bioList.size() > 0) {
                if (e.getMessage() != null) {
                    AppSessionHelper.getInstance().logError(e.getMessage(), bioList.get(0).getNis(), "BiayaLainFDialog");
                }
            }
        }
    }

    @Override
    public void showNoInternet() {
        AppSessionHelper.getInstance().makeToast(getContext(), PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY,0) == 1? "No internet connection":"Tidak ada koneksi").show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching here lets the presenter drop its view and cancel pending requests before the
        // views go away.
        detachView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
