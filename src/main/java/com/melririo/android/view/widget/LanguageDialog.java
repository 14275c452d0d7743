/*
 * Shows a two-option language picker that reads the stored language preference, where 0 checks the
 * Indonesian radio and any other value the English one, and localizes its own title and buttons to
 * match. onCreate binds every view before calling updateLanguageUi, which writes to them. Confirm
 * stores 0 or 1 under the same preference key, calls the listener with the fixed string "ganti",
 * then closes. Cancel only closes. setListener must be called before confirm is pressed, because
 * onClick calls the listener directly.
 */
package com.melririo.android.view.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melririo.android.R;
import com.melririo.android.service.NotificationKeys;
import com.melririo.android.service.PrefsHelper;

public class LanguageDialog extends Dialog implements View.OnClickListener {
    public Activity activity;
    TextView titleText;
    Button confirmButton, cancelButton;
    RadioGroup languageGroup;
    RadioButton engRadio, indoRadio;
    public LanguageResultListener listener;
    private RadioButton selectedRadio;

    public LanguageDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }


    /**
     * Syncs the radio selection and all labels with the stored preference, so reopening the dialog
     * always starts from the saved choice rather than the layout default.
     */
    private void updateLanguageUi() {
        // 0 = Indonesian, 1 = English
        if (PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 0) {

            indoRadio.setChecked(true);
            titleText.setText(getContext().getResources().getText(R.string.pilih_bahasa));
            confirmButton.setText(R.string.ubah_indo);
            cancelButton.setText(R.string.batal_indo);

        } else {

            engRadio.setChecked(true);
            titleText.setText(getContext().getResources().getText(R.string.pilih_eng));
            confirmButton.setText(R.string.ubah_eng);
            cancelButton.setText(R.string.batal_eng);
        }

        // One of the two branches above always checks a radio, so the group's checked id names
        // whichever radio was just set.
        selectedRadio = findViewById(languageGroup.getCheckedRadioButtonId());
        selectedRadio.setChecked(true);
    }

    public interface LanguageResultListener {
        void onResult(String hasil);
    }

    public void setListener(LanguageResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.dbahasa_submit_yes:

                // If neither radio is checked, the stored value stays as it was, yet the listener
                // is still notified.
                if (indoRadio.isChecked()) {
                    PrefsHelper.putInt(NotificationKeys.LANGUAGE_KEY, 0);
                } else if (engRadio.isChecked()) {
                    PrefsHelper.putInt(NotificationKeys.LANGUAGE_KEY, 1);
                }

                listener.onResult("ganti");
                // falls through to dismiss

            case R.id.dbahasa_submit_no:
                dismiss();
                break;
            default:
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_bahasa);
        // A color with zero alpha makes the window background fully transparent, so only the
        // inflated layout's own drawing shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));
        titleText = findViewById(R.id.dbahasa_text_title);
        engRadio = findViewById(R.id.dbahasa_rd_eng);
        indoRadio = findViewById(R.id.dbahasa_rd_indo);
        languageGroup = findViewById(R.id.dbahasa_rd_group);
        confirmButton = findViewById(R.id.dbahasa_submit_yes);
        cancelButton = findViewById(R.id.dbahasa_submit_no);

        // Must come after every findViewById above, since it sets text and checked state on those
        // views.
        updateLanguageUi();

        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

    }

}
