/*
 * Lists stored students in a dialog and reports the chosen one's token, base URL and identifier to
 * a SiswaSelectListener. The constructor sets up a titleless window, binds views, then loads
 * students from LocalSiswa into a RecyclerView whose adapter calls back onItemClick. Each click
 * re-reads the stored students, prefers userId over nis as the identifier, and sends "login" for
 * positions past the list.
 */
package com.melririo.android.view.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melririo.android.R;
import com.melririo.android.model.local.LocalSiswa;
import com.melririo.android.service.NotificationKeys;
import com.melririo.android.service.PrefsHelper;
import com.melririo.android.adapter.SiswaAdapter;

import java.util.List;

public class AddSiswaDialog extends Dialog implements OnItemClickListener {
    public Activity activity;
    SiswaAdapter adapter;
    LinearLayoutManager layoutManager;
    RecyclerView recyclerView;
    TextView titleText;
    public SiswaSelectListener listener;

    public AddSiswaDialog(Activity activity) {
        super(activity);

        this.activity = activity;

        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_add_siswa);
        // Alpha 0 makes the window background fully transparent, so only the layout's own drawing
        // shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));

        // Views are bound first because showSiswaList writes to titleText and recyclerView.
        bindViews();
        loadSiswa();
    }

    private void loadSiswa(){
        List<LocalSiswa> siswaList = LocalSiswa.getAllsiswa();
        // With no students, the title and list keep their layout defaults and no click listener is
        // attached.
        if (siswaList != null && siswaList.size() > 0) {
            showSiswaList(siswaList);
        }
    }

    private void showSiswaList(List<LocalSiswa> siswaList){
        try {
            titleText.setText(PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1 ? "Choose a Student " : "Pilih Siswa");
            adapter = new SiswaAdapter(getContext(), siswaList);
            layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
            adapter.setItemClickListener(this);
        } catch (Exception e){
            // A failure while filling the list is only recorded as an analytics event; the dialog
            // stays as far as it got.
            AppSessionHelper.getInstance().logAnalyticsEvent("dialog add Member");
        }
    }

    private void bindViews() {
        titleText = findViewById(R.id.dialog_add_judul);
        recyclerView = findViewById(R.id.dialod_add_recycler);
    }

    @Override
    public void onItemClick(int position, View view) {
        // Re-read on every click rather than kept from loadSiswa.
        List<LocalSiswa> siswaList = LocalSiswa.getAllsiswa();
        if (position < siswaList.size() ) {
            // Requires setListener to have been called, as listener is used unchecked. Example: a
            // student with userId "" and nis "123" fails here and takes the next branch, passing
            // "123" as the userId argument.
            if (siswaList.get(position).getUserId() != null &&
                    siswaList.get(position).getToken() != null &&
                    siswaList.get(position).getBaseurl() != null &&
                    !siswaList.get(position).getUserId().equals("")){
                    listener.onSiswaSelected(
                            LocalSiswa.getAllsiswa().get(position).getToken(),
                            LocalSiswa.getAllsiswa().get(position).getBaseurl(),
                            LocalSiswa.getAllsiswa().get(position).getUserId()
                    );

            } else if (siswaList.get(position).getNis() != null &&
                    siswaList.get(position).getToken() != null &&
                    siswaList.get(position).getBaseurl() != null &&
                    !siswaList.get(position).getNis().equals("")){
                listener.onSiswaSelected(
                        LocalSiswa.getAllsiswa().get(position).getToken(),
                        LocalSiswa.getAllsiswa().get(position).getBaseurl(),
                        LocalSiswa.getAllsiswa().get(position).getNis()
                );
            }
        } else if (position < LocalSiswa.getAllsiswa().size()) {
            // Reached only when a fresh query returns more rows than the first one did, and it
            // leaves the dialog open.
            return;
        } else {
            // The item after the students list opens the login
            listener.onSiswaSelected("login",  "login", "login");
        }

        // Also runs when the student matched neither branch, closing the dialog with no callback.
        dismiss();
    }

    public void setListener(SiswaSelectListener listener) {
        this.listener = listener;
    }

    public interface SiswaSelectListener {
        void onSiswaSelected(String token, String baseUrl, String userId);
    }
}
