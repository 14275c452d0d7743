/*
 * Shows a one-button warning whose title, message and button label are chosen in onCreate by a
 * type key. Most types follow the language preference, with English for value 1. Some types also
 * show the caller's message text. Clicking the button reports "hapus" to the listener for the
 * "logout" type and an empty string for any other type, then closes the dialog.
 */
package com.melririo.android.view.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.melririo.android.R;
import com.melririo.android.service.NotificationKeys;
import com.melririo.android.service.PrefsHelper;

public class WarningDialog extends Dialog implements View.OnClickListener   {
    private Activity activity;
    private WarningResultListener listener;
    private TextView messageText;
    private TextView titleText;
    private Button okButton;
    private String type;
    private String message;

    /**
     * message is shown as given for "va" and "nonactive", in bold as the student name for
     * "logout", and appended to the text for "gold". Other types ignore it.
     */
    public WarningDialog(Activity context,String type,String message) {
        super(context);
        activity = context;
        this.type=type;
        this.message=message;
    }
    public interface WarningResultListener {
        void onResult(String result);
    }

    public void setListener(WarningResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dwarning_submit:
                // "logout" is compared case-sensitively here and in onCreate, so "Logout" falls
                // into the empty-string branch.
                if (type.equals("logout")) {
                    if (listener != null) listener.onResult("hapus");

                } else{
                    if (listener != null){
                        listener.onResult("");
                        dismiss();
                    }
                }
                break;
            default:
                break;
        }
        // Runs after any click, so the dialog closes whether or not a listener is set.
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_warning);
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));
        okButton = findViewById(R.id.dwarning_submit);
        messageText = findViewById(R.id.dwarning_isi);
        titleText = findViewById(R.id.dwarning_judul);
        // Most types are compared ignoring case, but "logout" and "migrasi" need an exact match.
        // An unmatched type leaves the layout's default texts.
        if (type.equalsIgnoreCase("va")) {
            messageText.setText(message);
            // This title is always English, whatever the language preference, and the button keeps
            // its layout label.
            titleText.setText("Warning");
        } else if (type.equalsIgnoreCase("inet")) {
            titleText.setText(PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) != 1 ?  "Pemberitahuan" : "Notifications" );
            // The title tests != 1 for Indonesian and the message tests == 1 for English, so both
            // switch to English only when the value is exactly 1.
            messageText.setText(PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1 ?  "Connection failed, make sure your smartphone is connected to internet ": "Koneksi gagal, pastikan smartphone anda terhubung dengan sambungan internet");
            okButton.setText(PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1 ?  "Try Again" : "Coba lagi");
        } else if (type.equalsIgnoreCase("kelas")) {
            titleText.setText(PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) != 1 ? "Pemberitahuan" : "Notifications");
            messageText.setText(PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1 ? "Student has not registered in a certain class, please contact admin" :"Siswa belum terdaftar dalam kelas tertentu, silahkan hubungi admin");
            okButton.setText( PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1 ? "OK" : "Ok saya mengerti");

        } else if (type.equals("logout")){
            titleText.setText( PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) != 1 ? "Pemberitahuan" : "Notifications" );
            Spanned txt;
            if (PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1) {
                // The student name sits between b tags, so fromHtml renders it bold inside the
                // localized sentence.
                txt = Html.fromHtml("Student named  <b>" + message + "</b> has loged out from Apps due to safety reason. Please re-log in");
            } else {
                txt = Html.fromHtml("Siswa atas nama <b>" + message + "</b> telah keluar dari aplikasi karena alasan keamanan. Silahkan masuk kembali");
            }
            messageText.setText(txt);
            okButton.setText( PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1 ? "OK" : "Ok saya mengerti");

        } else if (type.equalsIgnoreCase("nonactive")) {
            titleText.setText( PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) != 1 ? "Pemberitahuan" : "Notifications");
            messageText.setText(message);
            okButton.setText( PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1 ? "OK" : "Ok saya mengerti");

        } else if (type.equalsIgnoreCase("service")) {
            titleText.setText( PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) != 1 ? "Pemberitahuan" : "Notifications" );
            messageText.setText(PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1 ?  "Please update your google play service." :"Mohon update google play service milik anda." );
            okButton.setText( PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1 ? "OK" : "Ok saya mengerti");

        } else if (type.equals("migrasi")) {
            titleText.setText( PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) != 1 ? "Pemberitahuan" : "Notifications" );
            // The message is always Indonesian, whatever the preference. Only the title and button
            // follow the language.
            messageText.setText( "Mohon cek kemabali koneksi anda");
            okButton.setText( PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1 ? "OK" : "Ok saya mengerti");

        } else if (type.equalsIgnoreCase("gold")) {
            titleText.setText( PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) != 1 ? "Pemberitahuan" : "Notifications");
            // Always Indonesian text with the caller's message appended. For example, a message of
            // "X" yields "Menu ini tidak tersedia di X".
            messageText.setText("Menu ini tidak tersedia di " + message );
            okButton.setText( PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1 ? "OK" : "Ok saya mengerti");

        }


        // Registered last, after the texts are set, and it is the only clickable control this
        // dialog wires.
        okButton.setOnClickListener(this);
    }
}
