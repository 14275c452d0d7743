/*
 * Shows one semester's report-card screen and sends every user action to DataRaporPresenter, which
 * calls back through the DataRaporView methods below. initFragmentViews injects the presenter,
 * attaches this view, binds the widgets and then asks the presenter to load the semester named in
 * the fragment arguments. That order matters because the presenter calls showSemesters and the
 * score methods on the attached view during that load. A download starts when the button is
 * tapped: the presenter asks for a permission check, may ask this fragment to request the storage
 * permission, and resumes in onRequestPermissionsResult under request code 997. Every user-facing
 * label is picked from the stored language preference: value 1 gives the English text, and any
 * other value, including the default 0, gives the alternative text.
 */
package com.melririo.android.home.injection;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melririo.android.EduPongoApplication;
import com.melririo.android.R;
import com.melririo.android.adapter.NilaiAdapter;
import com.melririo.android.adapter.RaporTipeAdapter;
import com.melririo.android.injection.component.FeatureComponentImpl;
import com.melririo.android.di.FragmentModule;
import com.melririo.android.model.local.LocalBio;
import com.melririo.android.model.local.LocalDataSemester;
import com.melririo.android.model.local.LocalNilaiUjian;
import com.melririo.android.service.NotificationKeys;
import com.melririo.android.service.PrefsHelper;
import com.melririo.android.view.Base.BaseFragment;
import com.melririo.android.view.widget.AppSessionHelper;
import com.melririo.android.view.widget.WarningDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import javax.inject.Inject;

/**
 * Screen that acts as the presenter's view, as the click target of the rapor-type list and as the
 * click listener of the download button.
 */
public class DataRaporFragment extends BaseFragment implements
        DataRaporView,
        RaporTipeAdapter.RaporTipeListener,
        View.OnClickListener {
    /**
     * Filled by injectDependencies; it stays null until initFragmentViews has run.
     */
    @Inject
    DataRaporPresenter presenter;
    RecyclerView nilaiRecycler;
    RaporTipeAdapter semesterAdapter;
    NilaiAdapter nilaiAdapter;
    LinearLayoutManager layoutManager;
    RecyclerView raporTypeRecycler;
    ConstraintLayout parentLayout;
    TextView categoryText,detailText,nilaiText,matpelText;
    FloatingActionButton downloadButton;
    NestedScrollView scrollView;
    RelativeLayout noDataLayout;
    ImageView noDataImage;
    TextView noDataText,noDataDescription;
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_datarapor;
    }

    @Override
    protected void initFragmentViews(Bundle savedInstanceState, View rootView) {
        // The presenter must be injected before attachPresenter dereferences it, and it must be
        // attached before loadSemesterData, which calls back into this view.
        injectDependencies();
        attachPresenter();
        bindViews(rootView);

        // The presenter reads the "semester" argument, and only the values "1" and "2" load
        // anything; a null argument bundle leaves the screen unfilled.
        presenter.loadSemesterData(getArguments());
    }

    public void injectDependencies() {
        // Builds a feature component from the application component and a FragmentModule bound to
        // this fragment, then fills the @Inject fields of this instance.
        FeatureComponentImpl.builder()
                .setAppComponent(EduPongoApplication.getComponent())
                .setFeatureModule(new FragmentModule(this))
                .build()
                .injectDataRaporFragment(this);
    }

    public void attachPresenter() {
        presenter.attachView(this);
    }

    private void bindViews(View rootView) {
        scrollView = rootView.findViewById(R.id.drapor_scrol);
        // Nested scrolling is turned off on the outer scroll view and turned on for each inner
        // RecyclerView when its adapter is set.
        scrollView.setNestedScrollingEnabled(false);

        downloadButton = rootView.findViewById(R.id.drapor_download);
        downloadButton.setOnClickListener(this);

        raporTypeRecycler = rootView.findViewById(R.id.drapor_tipe_rapor);
        nilaiRecycler = rootView.findViewById(R.id.drapor_nilai_list);
        parentLayout = rootView.findViewById(R.id.drapor_parent);

        categoryText = rootView.findViewById(R.id.drapor_kategori);
        detailText = rootView.findViewById(R.id.drapor_detail_text);
        nilaiText = rootView.findViewById(R.id.drapor_niali_text);
        matpelText = rootView.findViewById(R.id.drapor_matpel_text);

        // Set translated text based on language preference
        categoryText.setText(PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1 ? "Category" : "Kategori");
        // Each label reads the language preference again, so all of them follow the value stored
        // when the view is bound.
        detailText.setText(PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1 ? "Students Report Details" : "Detail Rapor");
        nilaiText.setText(PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1 ? "Value" : "Nilai");
        matpelText.setText(PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1 ? "Subjects" : "Mata Pelajaran");
        // No data layout
        noDataLayout = rootView.findViewById(R.id.nilai_rapor_no_data);
        noDataImage = noDataLayout.findViewById(R.id.no_data_img);
        noDataText = noDataLayout.findViewById(R.id.no_data_text);
        noDataDescription = noDataLayout.findViewById(R.id.no_data_keterangan);
        // The empty-state title uses a string resource chosen by the same language check as the
        // labels above.
        noDataText.setText(
                PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1 ?
                        R.string.nilai_kosong_eng : R.string.nilai_kosong
        );
        // Only the image and the title of the empty-state layout are used here; its description is
        // hidden.
        noDataDescription.setVisibility(View.GONE);
        Picasso.get()
                .load(R.drawable.ic_no_nilai)
                .into(noDataImage);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this call the presenter has no view and its pending score requests are disposed; a
        // download that finishes later still saves its file but does not open it.
        detachPresenter();
    }

    public void detachPresenter() {
        presenter.detachView();
    }

    @Override
    public void showNilaiList(List<LocalNilaiUjian> nilaiList) {
        noDataLayout.setVisibility(View.GONE);
        // A new adapter replaces the previous one each time, so the list shows only the scores
        // just read for the selected rapor type.
        nilaiAdapter = new NilaiAdapter( nilaiList);
        nilaiRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        nilaiRecycler.setAdapter(nilaiAdapter);

        nilaiRecycler.setNestedScrollingEnabled(true);
        nilaiRecycler.setHasFixedSize(false);

    }

    @Override
    public void showNoData() {
        // Only the empty layout's visibility changes here; the score RecyclerView keeps whatever
        // adapter it had before.
        noDataLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showError() {
        AppSessionHelper.getInstance()
                .makeSnackbar(parentLayout,PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1 ? "There is an error" : "Terjadi Kesalahan")
                .show();
    }

    @Override
    public void showConnectionError() {
        AppSessionHelper.getInstance()
                .makeToast(getContext(), PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1 ? "Please check your connection" : "Periksa kembali jaringan internet Anda ")
                .show();
    }

    @Override
    public void showNoInternet() {
        AppSessionHelper.getInstance()
                .makeToast(getContext(), PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1 ? "No internet connection" : "Tidak ada koneksi").show();
    }

    @Override
    public void showMessage(String message) {
        // The presenter can call this from an AsyncTask background thread while a download is
        // saved, so the toast is posted to the UI thread.
        getActivity().runOnUiThread(() -> {
            AppSessionHelper.getInstance()
                    .makeToast(getActivity(), message)
                    .show();
        });
    }

    @Override
    public void showLogoutDialog(String studentName) {
        try {
            // The dialog receives the action "logout" and the student name that the presenter
            // chose.
            WarningDialog warningDialog = new WarningDialog(
                    getActivity(),
                    "logout",
                    studentName
            );

            warningDialog.setCancelable(false);
            warningDialog.show();

            // The listener ignores the action string, so any result reported by the dialog logs
            // the student out.
            warningDialog.setListener(new WarningDialog.WarningResultListener() {
                @Override
                public void onResult(String action) {
                    presenter.logout(getActivity());
                }
            });

        } catch (Exception e) {
            // If building or showing the dialog throws, the error is logged with the first stored
            // bio's NIS, but only when a bio exists and the exception carries a message; otherwise
            // it is dropped.
            List<LocalBio> allbio = LocalBio.getAllbio();
            if(allbio != null && allbio.size() > 0) {
                if (e.getMessage() != null) {
                    AppSessionHelper.getInstance().logError(e.getMessage(), allbio.get(0).getNis(), "DataRapor");
                }
            }
        }
    }

    @Override
    public void openFile(File file, String mimeType) {
        try {
            Intent pdfIntent = new Intent();
            pdfIntent.setAction(Intent.ACTION_VIEW);

            // A plain file URI; the presenter uses this method only below Android 7.0.
            pdfIntent.setDataAndType(Uri.fromFile(file), mimeType);
            pdfIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            pdfIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // If no installed app can view the MIME type, startActivity throws and the catch shows
            // a toast instead.
            startActivity(pdfIntent);
        } catch (Exception e) {
            showMessage("No Application Available to View The File");
        }
    }

    @Override
    public void openFileWithProvider(File file, String mimeType) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);

            // FileProvider.getUriForFile returns a content URI and throws IllegalArgumentException
            // when the authority or the file's folder is not set up for the provider; that case
            // ends in the catch below.
            Uri data = FileProvider.getUriForFile(
                    getActivity(),
                    "com.melririo.android.provider",
                    file);

            intent.setDataAndType(data, mimeType);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            // The receiving viewer gets temporary read and write access to this one content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            startActivity(intent);
        } catch (Exception e) {
            System.out.println("ppddf"+e.getMessage());
            // The exception message is shown to the user through showMessage, which posts it to
            // the UI thread.
            showMessage(e.getMessage());
        }
    }

    @Override
    public void requestStoragePermission() {
        // Both branches make the same request with code 997, so the rationale check does not
        // change what happens; the answer arrives in onRequestPermissionsResult.
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
            requestPermissions(permissions, 997);


        } else {
            // Request Permissions.

            String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
            requestPermissions(permissions, 997);
        }
    }

    // Helper for storage permission check
    private boolean hasStoragePermission() {
        return (ContextCompat.checkSelfPermission(
                getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    public void checkStoragePermission() {
        // The SDK level is passed so the presenter can skip the runtime check on versions below
        // Android 6.0.
        presenter.onStoragePermissionResult(Build.VERSION.SDK_INT, hasStoragePermission());
    }

    // RecyclerView adapter listener implementation
    @Override
    public void onRaporTypeClick(String raporType, String templateId, String semesterId, String yearId) {
        // The presenter reloads the scores for the tapped entry and keeps its template, semester
        // and year ids for the next download.
        presenter.refreshNilai(raporType, templateId, semesterId, yearId);
    }

    // Click listener
    @Override
    public void onClick(View view) {
        // Every click is forwarded with the view id; the presenter acts only on the download
        // button's id.
        presenter.onViewClick(view.getId());
    }

    // Permission request result handler
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes are ignored here.
        if(requestCode==997){
            //Check if requested permission is granted or not.
            if ((grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                // Once the permission is granted, the download runs with the ids the presenter
                // currently holds.
                presenter.downloadFile();
            }
            else {
                Toast.makeText(getContext(),"Write External Storage permission allows us to do store images. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
            }
        }
    }


    // Semester data display
    @Override
    public void showSemesters(List<LocalDataSemester> semesters) {
        // The adapter gets this fragment as its listener, so taps on a rapor type come back
        // through onRaporTypeClick.
        semesterAdapter = new RaporTipeAdapter(semesters);
        // The rapor types are laid out in a single horizontal row, not reversed.
        layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);

        raporTypeRecycler.setLayoutManager(layoutManager);
        raporTypeRecycler.setAdapter(semesterAdapter);
        semesterAdapter.setListener(this);

        raporTypeRecycler.setHasFixedSize(false);
        raporTypeRecycler.setNestedScrollingEnabled(true);
    }


}
