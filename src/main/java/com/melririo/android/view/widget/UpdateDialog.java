/*
 * Shows an update notice whose text follows the language preference and whose buttons depend on
 * showOkOnly: a single button when it is true, or a yes/no pair when it is false. Each button
 * reports a fixed string to the listener, if one is set, and then closes the dialog.
 */
package com.melririo.android.view.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melririo.android.R;
import com.melririo.android.service.NotificationKeys;
import com.melririo.android.service.PrefsHelper;

public class UpdateDialog extends Dialog implements View.OnClickListener {
    private Activity activity;
    private UpdateResultListener listener;
    private TextView messageText;
    private TextView titleText;
    private LinearLayout buttonsLayout;
    private Button yesButton;
    private Button noButton;
    private Button okButton;
    private boolean showOkOnly;

    public UpdateDialog(Activity context, boolean showOkOnly) {
        super(context);
        activity = context;
        this.showOkOnly = showOkOnly;
    }

    public interface UpdateResultListener {
        void onResult(String result);
    }

    public void setListener(UpdateResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // Maps the yes button to "ok", the no button to "no" and the single button to "update".
        // Clicks with any other id report nothing.
        switch (view.getId()) {
            case R.id.dupdate_submit_yes:
                if (listener != null) listener.onResult("ok");
                dismiss();
                break;
            case R.id.dupdate_submit_no:
                if (listener != null) listener.onResult("no");
                dismiss();
                break;
            case R.id.dupdate_submit:
                if (listener != null) listener.onResult("update");
                    dismiss();
                break;
            default:
                break;
        }
        // Runs after every click, matched or not, so any click on a registered button closes the
        // dialog.
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_update);
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));
        buttonsLayout = findViewById(R.id.dupdate_yes_no_button);
        yesButton = findViewById(R.id.dupdate_submit_yes);
        noButton = findViewById(R.id.dupdate_submit_no);
        okButton = findViewById(R.id.dupdate_submit);
        messageText = findViewById(R.id.dupdate_isi);
        titleText = findViewById(R.id.dupdate_judul);
// Only the value 0 keeps the layout's own button labels. Any other value relabels all three
// buttons in English.
if(PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY,0) ==0 ){
    messageText.setText("Versi terbaru telah tersedia, mohon update aplikasi Anda.");
    titleText.setText("Pemberitahuan Update");

}else{
    messageText.setText("The latest version is available, please update your application.");
    titleText.setText("Update Notifications");
    yesButton.setText("Update");
    noButton.setText("Later");
    okButton.setText("Update now");

}
        // Hiding the container hides yes and no together, leaving okButton as the only choice.
        if (showOkOnly) {
            buttonsLayout.setVisibility(View.GONE);
            okButton.setVisibility(View.VISIBLE);
        } else {
            buttonsLayout.setVisibility(View.VISIBLE);
            okButton.setVisibility(View.GONE);
        }

        // All three buttons get the listener whatever their visibility. A GONE view cannot be
        // tapped, so only the visible ones can fire.
        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

}
