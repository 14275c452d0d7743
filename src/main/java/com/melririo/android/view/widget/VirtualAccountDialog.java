/*
 * Shows a notice about paying by virtual account, configured by a type string from the caller.
 * "genVaSPP" and "genVaLain" show a payment message with a don't-show-again checkbox. A type
 * containing "gantiVaLain" asks to deactivate the account number that follows its slash. On
 * confirm, a ticked checkbox stores the flag "1" through ModelResponLogin: setTampilSpp for
 * "genVaSPP" and setTampilLain for the other two. The listener then gets "ok" or "nonactive". On
 * cancel it gets "no", and the flag is stored only for the two generate types. All text is English
 * for preference value 1.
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
import android.widget.CheckBox;
import android.widget.TextView;

import com.melririo.android.R;
import com.melririo.android.model.ModelResponLogin;
import com.melririo.android.service.NotificationKeys;
import com.melririo.android.service.PrefsHelper;

public class VirtualAccountDialog extends Dialog implements View.OnClickListener {
    private Activity activity;
    private VirtualAccountResultListener listener;
    private TextView messageText;
    private TextView titleText;
    private Button yesButton;
    private Button noButton;
    private CheckBox dontShowCheckBox;
    private String type;

    /**
     * type must be non-null, because both onCreate and onClick call methods on it.
     */
    public VirtualAccountDialog(Activity context, String type) {
        super(context);
        activity = context;
        this.type = type;
    }

    public interface VirtualAccountResultListener {
        void onResult(String result);
    }

    public void setListener(VirtualAccountResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dva_submit_yes:
                // All confirm handling, including storing the flag, happens only when a listener
                // is set. Without one, the dialog just closes.
                if (listener != null) {
                    if (dontShowCheckBox.isChecked()) {
                        // The two generate types need an exact match, while the deactivate type
                        // matches any string containing "gantiVaLain/".
                        if (type.equals("genVaSPP")) {
                            ModelResponLogin.setTampilSpp(getContext(), "1");
                            listener.onResult("ok");
                            dismiss();
                            break;

                        } else if (type.equals("genVaLain")) {
                            ModelResponLogin.setTampilLain(getContext(), "1");
                            listener.onResult("ok");
                            dismiss();
                            break;
                        } else if (type.contains("gantiVaLain/")) {
                            ModelResponLogin.setTampilLain(getContext(), "1");
                            listener.onResult("nonactive");
                            dismiss();
                            break;
                        } else {
                            dismiss();
                            break;
                        }
                    } else {
                        // With the box unticked, the listener receives the same results as above,
                        // but no flag is stored.
                        if (type.equals("genVaSPP")) {
                            listener.onResult("ok");
                            dismiss();
                            break;

                        } else if (type.equals("genVaLain")) {
                            listener.onResult("ok");
                            dismiss();
                            break;
                        } else if (type.contains("gantiVaLain/")) {
                            listener.onResult("nonactive");
                            dismiss();
                            break;
                        } else {
                            dismiss();
                            break;
                        }
                    }
                }
                dismiss();
                break;
            case R.id.dva_submit_no:
                if (listener != null) {
                    // "no" is sent before the checkbox is read, so it goes out whether or not a
                    // flag is stored afterwards.
                    listener.onResult("no");
                    // The deactivate type matches neither branch, so cancelling it never stores a
                    // flag.
                    if (dontShowCheckBox.isChecked()) {
                        if (type.equals("genVaSPP")) {
                            ModelResponLogin.setTampilSpp(getContext(), "1");
                            dismiss();
                            break;

                        } else if (type.equals("genVaLain")) {
                            ModelResponLogin.setTampilLain(getContext(), "1");

                        }
                    }
                }
                dismiss();

                break;

            default:
                break;
        }
        // Reached after every click, so the dialog closes on any path through the switch.
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_va);
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));
        yesButton = findViewById(R.id.dva_submit_yes);
        noButton = findViewById(R.id.dva_submit_no);
        messageText = findViewById(R.id.dva_isi);
        titleText = findViewById(R.id.dva_judul);
        dontShowCheckBox = findViewById(R.id.dva_checkbox);


        // Button labels are set for every type, before the type-specific branches below.
        yesButton.setText(PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1 ? "Next" : "Lanjut");
        noButton.setText(PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1 ? "Cancel" : "Batal");

        // For a type that matches no branch, the title, message and checkbox keep whatever the
        // layout defines.
        if (type.equals("genVaSPP")) {
            dontShowCheckBox.setVisibility(View.VISIBLE);
            dontShowCheckBox.setText(PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) != 1 ? "Jangan tampilkan kembali" : "Don’t show again");
            titleText.setText(PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) != 1 ? "Pemberitahuan" : "Notifications");
            messageText.setText(PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) != 1 ? "Tagihan harus dibayarkan dengan cara transfer melalui Nomor Virtual Account." : "Bills must be paid by transfer via Virtual Account number");
        } else if (type.equals("genVaLain")) {
            dontShowCheckBox.setVisibility(View.VISIBLE);
            dontShowCheckBox.setText(PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) != 1 ? "Jangan tampilkan kembali" : "Don’t show again");
            titleText.setText(PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) != 1 ? "Pemberitahuan" : "Notifications");
            messageText.setText(PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) != 1 ? "Tagihan harus dibayarkan dengan cara transfer melalui Nomor Virtual Account." : "Bills must be paid by transfer via Virtual Account number");
        } else if (type.contains("gantiVaLain")) {
            // type is "gantiVaLain/<virtual account number>"
            String[] virtualAcc = type.split("/");
            // The checkbox is hidden for this type, so the user cannot tick it from this dialog.
            dontShowCheckBox.setVisibility(View.GONE);
            titleText.setText(PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) != 1 ? "Pemberitahuan" : "Notifications");
            Spanned txt;
            if (PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1) {
                // virtualAcc[1] needs text after the slash. For example, "gantiVaLain/12345"
                // splits into "gantiVaLain" and "12345", and 12345 is shown in bold.
                txt = Html.fromHtml("Virtual Account number has been active before <b>" + virtualAcc[1] + "</b> , do you want to non Active it?");
            } else {
                txt = Html.fromHtml("Nomor Virtual Account <b>" + virtualAcc[1] + "</b> telah aktif sebelumnya , apakah anda yakin ingin menonaktifkan Nomor Virtual Account tersebut?");
            }
            // Html.fromHtml turns the b tags into a bold span, which the TextView renders as
            // styled text.
            messageText.setText(txt);


        }


        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);

    }

}
