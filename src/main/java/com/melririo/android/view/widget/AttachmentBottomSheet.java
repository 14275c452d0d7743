/*
 * Bottom sheet with camera and gallery buttons that hands the choice to an AttachmentListener.
 * setupDialog inflates the layout into the dialog, wires both buttons and hooks a state callback
 * into the sheet's BottomSheetBehavior, so a sheet swiped away also dismisses the fragment.
 */
package com.melririo.android.view.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageButton;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.melririo.android.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Sheet offering gallery or camera. Each button reports "file" or "kamera" to the listener and
 * then calls dismiss.
 */
public class AttachmentBottomSheet extends BottomSheetDialogFragment {
    private AttachmentListener listener;
    ImageButton galleryButton;
    ImageButton cameraButton;

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        View view = View.inflate(getContext(), R.layout.item_attachment, null);
        dialog.setContentView(view);

        cameraButton = view.findViewById(R.id.attach_kamera);
        galleryButton = view.findViewById(R.id.attach_galery);

        // view.getParent() is only set once setContentView above has run; the cast assumes that
        // parent sits in a CoordinatorLayout, whose params carry the sheet's behaviour.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        // If the behaviour is missing or of another type, the hide callback is simply not
        // registered.
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(bottomSheetCallback);
        }

        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional, and dismiss runs even when none is set.
                if (listener != null) listener.onAttachmentSelected("file");
                dismiss();
            }
        });

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onAttachmentSelected("kamera");
                dismiss();
            }
        });
    }

    // Dismiss the sheet once it has been swiped away
    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            // STATE_HIDDEN is reached when the sheet is dragged off screen; collapsed, expanded
            // and other states are ignored.
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {

        }
    };

    /**
     * Read at click time, so it can be set before or after the sheet is shown.
     */
    public void setListener(AttachmentListener listener) {
        this.listener = listener;
    }

    public interface AttachmentListener {
        void onAttachmentSelected(String type);
    }
}
