/*
 * Shows cached LocalPengumuman records in a RecyclerView and acts as the PengumumanView that
 * PengumumanPresenter drives. initFragmentViews fixes the setup order: inject, attach the
 * presenter, bind the views, then initData. initData needs the listener set in onAttach, the
 * presenter and the bound swipeRefresh. A local broadcast receiver, registered in onStart and
 * unregistered in onStop, asks the presenter to reload. The clickable flag blocks item taps while
 * a detail activity opened with request code 161 is pending, and onActivityResult clears it.
 */
package com.melririo.android.pengumuman.list;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import com.melririo.android.model.local.LocalBio;
import com.melririo.android.model.local.LocalPengumuman;
import com.melririo.android.service.NotificationKeys;
import com.melririo.android.service.PrefsHelper;
import com.melririo.android.adapter.PengumumanAdapter;
import com.melririo.android.view.Base.BaseFragment;
import com.melririo.android.view.activity.DetailPengumuman.DetailPengumumanActivity;
import com.melririo.android.view.widget.AppSessionHelper;
import com.melririo.android.view.widget.OnItemClickListener;
import com.melririo.android.view.widget.WarningDialog;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.squareup.picasso.Picasso;

import java.util.List;

import javax.inject.Inject;

public class PengumumanFragment extends BaseFragment implements PengumumanView, OnItemClickListener {
    @Inject
    PengumumanPresenter presenter;
    /**
     * Holds the "message" argument, or null, and is passed unchanged to every loadPengumuman call.
     */
    String message;
    PengumumanAdapter adapter;
    ShimmerFrameLayout shimmerContainer;
    RelativeLayout loadingLayout;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    RelativeLayout noDataLayout;
    ImageView noDataImage;
    TextView noDataText, noDataDescription;
    SwipeRefreshLayout swipeRefresh;
    ConstraintLayout parentLayout;
    LinearLayoutManager layoutManager;
    PengumumanActivityListener listener;
    BroadcastReceiver receiver;
    /**
     * Set to false in openDetail and back to true only in onActivityResult for request code 161.
     */
    boolean clickable = true;

    private void initData() {

        Bundle extras = getArguments();
        // Null when there are no arguments or no "message" key, so later loads always receive
        // either a string or null.
        message = (extras != null && extras.getString("message") != null) ? extras.getString("message") : null;
        // listener is assigned in onAttach, so the fragment must already be attached to a host
        // implementing PengumumanActivityListener.
        listener.onContactSelected("pengumuman");
        // A non-refresh load: with cached rows the presenter shows them at once and requests only
        // newer ones, and with an empty cache it fetches everything.
        presenter.loadPengumuman(message, false);
        // Every broadcast is forwarded, and the presenter reloads only when the intent's type
        // extra is "pengumuman"; onStart relies on this receiver already existing.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                presenter.onRequestProcessed(intent, message);
            }
        };
        // Uses swipeRefresh, which is why bindViews must run before initData.
        setupRefresh();


    }

    private void bindViews(View view) {
        parentLayout = view.findViewById(R.id.pengumumanlist_parent);
        shimmerContainer = view.findViewById(R.id.shimmer_view_container);
        recyclerView = view.findViewById(R.id.fragment_pengumuman_recylcer);
        progressBar = view.findViewById(R.id.fragment_pengumuman_progressbar);
        noDataLayout = view.findViewById(R.id.pengumuman_no_data);
        // The empty-state image and texts are looked up inside noDataLayout rather than the whole
        // view.
        noDataImage = noDataLayout.findViewById(R.id.no_data_img);
        noDataText = noDataLayout.findViewById(R.id.no_data_text);
        noDataDescription = noDataLayout.findViewById(R.id.no_data_keterangan);

        // LANGUAGE_KEY equal to 1 picks the _eng strings; the default 0 or any other value picks
        // the other set.
        noDataText.setText((PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1) ?
                R.string.pengumuman_kosong_eng : R.string.pengumuman_kosong);
        noDataDescription.setText((PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1) ?
                R.string.pemeberitahuan_pengumuman_kosong_eng : R.string.pemeberitahuan_pengumuman_kosong);

        Picasso.get().load(R.drawable.ic_tidak_ada_pengumuman).into(noDataImage);
        swipeRefresh = view.findViewById(R.id.fragment_pengumuman_swiper);
        loadingLayout = view.findViewById(R.id.pengumuman_loading);
    }

    private void setupRefresh() {
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh always forces a full fetch that replaces the cached list.
                presenter.loadPengumuman(message, true);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 161 is the request code used in openDetail; RESULT_OK only re-enables taps, while result
        // code 111 also redraws the list from local storage.
        if (requestCode == 161 && resultCode == Activity.RESULT_OK) {
            clickable = true;
        } else if (requestCode == 161 && resultCode == 111) {
            clickable = true;
            presenter.reloadLocal();
        }

    }

    public interface PengumumanActivityListener {
        void onContactSelected(String type);

    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);


        // The host activity must implement PengumumanActivityListener; if it does not, the cast
        // failure is rethrown with the activity's text in the message.
        try {
            //Send Data to Activity
            listener = (PengumumanActivityListener) activity;

        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
        }


    }

    @Override
    public void showPengumuman(List<LocalPengumuman> localPengumumenList) {

        // Each call builds a fresh adapter and layout manager, so adapter always refers to the
        // latest list passed in.
        adapter = new PengumumanAdapter(getActivity(), localPengumumenList);

        layoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Registering the fragment routes item taps to onItemClick.
        adapter.setItemClickListener(this);


    }

    @Override
    public void openDetail(int clickedPosition, String idTerkait) {

        try {
            // Cleared before the activity starts, so a second tap cannot open another detail
            // screen before a result comes back.
            clickable = false;
            Intent pengumumanDetail = new Intent(getActivity(), DetailPengumumanActivity.class);
            pengumumanDetail.putExtra("id_terkait", idTerkait);
            startActivityForResult(pengumumanDetail, 161);
            // The read flag and badge are updated in storage, then the adapter is told to redraw.
            presenter.markAsRead(idTerkait);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            // Any failure is logged through logError only when a LocalBio record exists and the
            // exception has a message; otherwise it is swallowed.
            List<LocalBio> userBio = LocalBio.getAllbio();
            if (userBio != null && userBio.size() > 0) {
                if (e.getMessage() != null && e.getMessage() != null) {
                    AppSessionHelper.getInstance().logError(e.getMessage(), userBio.get(0).getNis(), "pengumuman to detail");
                }
            }


        }

    }

    @Override
    public void onItemClick(int position, View v) {
        // Taps are dropped while a detail screen is pending; the presenter also checks the
        // position and connectivity.
        if (clickable) {
            presenter.onItemClicked(position);

        }


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // detach calls onDetach directly after the view is destroyed.
        detach();
    }


    @Override
    public void showLogoutDialog(String siswaName) {
        try {
            // The dialog cannot be dismissed by cancelling, and any result it reports triggers
            // presenter.logout, whatever the string is.
            WarningDialog warningDialog = new WarningDialog(getActivity(), "logout", siswaName);
            warningDialog.setCancelable(false);
            warningDialog.show();
            warningDialog.setListener(new WarningDialog.WarningResultListener() {
                @Override
                public void onResult(String result) {
                    presenter.logout(getActivity());

                }
            });
        } catch (Exception e) {
            List<LocalBio> userBio = LocalBio.getAllbio();
            if (userBio != null && userBio.size() > 0) {
                if (e.getMessage() != null && e.getMessage() != null) {
                    AppSessionHelper.getInstance().logError(e.getMessage(), userBio.get(0).getNis(), "pengumumanFragmentDialog");
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pengumuman;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The action string must match the one the broadcasts are sent with, or onReceive never
        // fires.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("com.melririo.android.service.AutoLoadData.REQUEST_PROCESSED"));
    }

    @Override
    protected void initFragmentViews(Bundle savedInstanceState, View inflatedView) {
        // Injection must come first because attachPresenter dereferences the injected presenter.
        injectDependencies();
        attachPresenter();
        bindViews(inflatedView);
        initData();

    }


    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);

    }

    @Override
    public void showError() {
        // The snackbar is anchored to parentLayout, and the text language follows LANGUAGE_KEY as
        // in bindViews.
        AppSessionHelper.getInstance().makeSnackbar(parentLayout, (PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1) ? "There is an error" : "Terjadi Kesalahan").show();

    }

    public void injectDependencies() {
        FeatureComponentImpl.builder()
                .setAppComponent(EduPongoApplication.getComponent())
                .setFeatureModule(new FragmentModule(this))
                .build()
                .injectPengumumanFragment(this);
    }

    public void attachPresenter() {
        presenter.attachView(this);
    }

    @Override
    public void showNoInternet() {
        AppSessionHelper.getInstance().makeToast(getContext(), (PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1) ? "No internet connection" : "Tidak ada koneksi").show();


    }

    public void detach() {
        onDetach();
    }

    @Override
    public void showLoading() {
        shimmerContainer.setVisibility(View.VISIBLE);
        shimmerContainer.startShimmer();
    }

    // GONE means there is data: the list is shown and the empty state hidden
    @Override
    public void updateVisibility(int visibility, String source) {
        if (visibility == View.GONE) {
            // Both branches stop the shimmer, hide the loading layout and stop the refresh
            // spinner; they differ only in which of the list and the empty state is visible.
            shimmerContainer.startShimmer();
            shimmerContainer.stopShimmer();
            shimmerContainer.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
            swipeRefresh.setRefreshing(false);

        } else {
            shimmerContainer.startShimmer();
            shimmerContainer.stopShimmer();
            shimmerContainer.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            swipeRefresh.setRefreshing(false);
            noDataLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);

        }
    }
}
