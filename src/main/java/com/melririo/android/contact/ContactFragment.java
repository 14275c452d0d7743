/*
 * Shows the contact categories as a pull-to-refresh list and opens a live chat for the tapped
 * category, leaving loading and session decisions to ContactPresenter, which calls back through
 * ContactView. Setup in initFragmentViews must run in order: inject the presenter, attach this
 * view, bind the widgets, then load. While the fragment is started, a local broadcast receiver
 * passes incoming events to the presenter. When the chat screen returns RESULT_OK, the list is
 * reloaded.
 */
package com.melririo.android.contact;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melririo.android.EduPongoApplication;
import com.melririo.android.R;
import com.melririo.android.adapter.ContactAdapter;
import com.melririo.android.di.FragmentModule;
import com.melririo.android.injection.component.FeatureComponentImpl;
import com.melririo.android.model.local.LocalBio;
import com.melririo.android.model.local.LocalContact;
import com.melririo.android.service.NotificationKeys;
import com.melririo.android.service.PrefsHelper;
import com.melririo.android.view.Base.BaseFragment;
import com.melririo.android.view.activity.LiveChat.LiveChatActivity;
import com.melririo.android.view.widget.AppSessionHelper;
import com.melririo.android.view.widget.OnValueClickListener;
import com.melririo.android.view.widget.WarningDialog;

import java.util.List;

import javax.inject.Inject;

public class ContactFragment extends BaseFragment implements ContactView,OnValueClickListener {

    @Inject
    ContactPresenter presenter;

    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefresh;

    ContactAdapter adapter;
    LinearLayoutManager layoutManager;

    OnContactSelectedListener listener;
    ConstraintLayout parentLayout;

    /**
     * Passes the fragment arguments to the presenter, which opens a chat straight away if they
     * hold a non-empty "kategori" and otherwise shows or fetches the list. The host listener set
     * in onAttach is then told "liveChat", and the refresh handler is wired last.
     */
    private void loadContacts(){
        Bundle bundle = getArguments();
        presenter.loadContacts(bundle);
        listener.onContactSelected("liveChat");
        setupRefresh();
    }

    private void setupRefresh(){
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A null bundle skips the direct-chat branch, so a pull always reloads the list
                // itself.
                presenter.loadContacts(null);
            }
        });
    }

    /**
     * Must run before loadContacts, because the presenter can call showContacts synchronously and
     * that uses these widgets.
     */
    private void bindViews(View view){
        recyclerView=view.findViewById(R.id.contact_recyler);
        swipeRefresh=view.findViewById(R.id.contact_swiper);
        parentLayout=view.findViewById(R.id.contact_parent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 822 is the request code used when opening the live chat
        if (requestCode == 822) {
            if (resultCode == Activity.RESULT_OK) {
                // Reloads with a null bundle so the chat is not reopened from the arguments.
                presenter.loadContacts(null);
            }
        }
    }

    @Override
    public void onStart(){
        super.onStart();
        // Registers the same receiver instance that onStop unregisters, so the two must keep using
        // this field.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver,new IntentFilter("com.melririo.android.service.AutoLoadData.REQUEST_PROCESSED"));
    }
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_contact;
    }

    @Override
    protected void initFragmentViews(Bundle savedInstanceState, View view) {
        // The presenter field is null until injection, and attachView creates the presenter's
        // disposable container that loadContacts relies on, so these two calls come first.
        injectDependencies();
        attachPresenter();
        bindViews(view);
        loadContacts();
    }

    /**
     * Forwards every broadcast matching the filter; the presenter refetches only when the type
     * extra is "msg".
     */
    BroadcastReceiver receiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            presenter.onMessageReceived(intent);
        }
    };

    @Override
    public void onStop(){
        super.onStop();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    /**
     * Builds a new feature component on each call and uses it to fill the presenter field.
     */
    public void injectDependencies() {
        FeatureComponentImpl
                .builder()
                .setAppComponent(EduPongoApplication.getComponent())
                .setFeatureModule(new FragmentModule(this))
                .build()
                .injectContactFragment(this);
    }

    public void attachPresenter() {
        presenter.attachView(this);
    }

    /**
     * Called from onDestroyView; clears the presenter's pending requests and drops its reference
     * to this view.
     */
    public void detachPresenter() {
        presenter.detachView();
    }

    @Override
    public void showContacts(List<LocalContact> contacts) {
        // Stops the refresh spinner, then builds a new adapter and layout manager on every call,
        // so each result replaces the whole list.
        swipeRefresh.setRefreshing(false);
        adapter=new ContactAdapter(getActivity(),contacts);
        layoutManager=new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Row clicks come back to onValueClick, which opens the chat for that value.
        adapter.setListener(this);
    }

    @Override
    public void openChat(String category) {
        // The event name is the prefix plus the category, so category "2" logs "contact_ke_2".
        AppSessionHelper.getInstance().logAnalyticsEvent("contact_ke_"+category);
        Intent intent=new Intent(getActivity(), LiveChatActivity.class);
        // The category goes into preferences rather than onto the intent.
        PrefsHelper.putString(NotificationKeys.MESSAGE_CATEGORY_KEY,category);
        startActivityForResult(intent,822);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnContactSelectedListener, or attaching fails with
            // a ClassCastException.
            listener=(OnContactSelectedListener)activity;
        }catch (ClassCastException cce){
            throw new ClassCastException(activity.toString()+" must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void showError() {
        // A stored language value of 1 selects the English text; any other value, including the
        // default 0, selects the other text.
        boolean english = PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1;
        AppSessionHelper.getInstance()
                .makeSnackbar(parentLayout,english?"There is an error":"Terjadi Kesalahan").show();
    }

    @Override
    public void showLogoutDialog(String bioName){
        try{
            WarningDialog dialog=new WarningDialog(getActivity(),"logout",bioName);
            // Not cancelable, so the user can leave only through the dialog's result.
            dialog.setCancelable(false);
            dialog.show();
            dialog.setListener(new WarningDialog.WarningResultListener() {
                @Override
                public void onResult(String validate) {
                    // Every result leads to resetSessionAndNavigate, and the validate value is not used.
                    presenter.resetSessionAndNavigate(getActivity());
                }
            });
        }catch (Exception ex){
            // Any failure while building or showing the dialog is logged with the first stored
            // bio's NIS. It is logged only when a bio exists and the exception has a message, and
            // is otherwise dropped.
            List<LocalBio> bios = LocalBio.getAllbio();
            if(bios != null &&bios.size()>0 && ex.getMessage() != null) {
                AppSessionHelper.getInstance().logError(ex.getMessage(), bios.get(0).getNis(), "contactDialog");
            }
        }
    }

    @Override
    public void showConnectionError() {
        // Uses the same language rule as showError, but shows a toast rather than a snackbar.
        boolean english=PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1;
        AppSessionHelper.getInstance()
                .makeToast(getContext(),english?"Please check your connection":"Periksa kembali jaringan internet Anda ").show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        detachPresenter();
    }

    @Override
    public void onValueClick(String value, View view) {
        // The clicked value is used as the chat category.
        openChat(value);
    }

    /**
     * Implemented by the host activity; this fragment calls it with "liveChat" each time it loads.
     */
    public  interface  OnContactSelectedListener{
        void onContactSelected(String kategori);
    }
}
