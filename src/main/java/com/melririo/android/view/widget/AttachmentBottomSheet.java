package com.melririo.android.view.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageButton;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.melririo.android.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Sheet offering gallery or camera. Each button reports "file" or "kamera" to the listener and
 * then calls b3.
 */
public class AttachmentBottomSheet extends com.google.android.material.bottomsheet.b_2 {
    private AttachmentListener listener;
    ImageButton galleryButton;
    ImageButton cameraButton;

    @SuppressLint("RestrictedApi")
    @Override
    public void i3(Dialog dialog, int style) {
        super.i3(dialog, style);

        View view = View.inflate(S0(), R.layout.item_attachment, null);
        dialog.setContentView(view);

        cameraButton = view.findViewById(R.id.attach_kamera);
        galleryButton = view.findViewById(R.id.attach_galery);

        // The inflated view's parent must use CoordinatorLayout params, or this cast throws.
        CoordinatorLayout.f_2 params = (CoordinatorLayout.f_2) ((View) view.getParent()).getLayoutParams();
        CoordinatorLayout.c_2 behavior = params.f();
        // The callback is registered only for a BottomSheetBehavior; any other behaviour leaves
        // swipes unobserved.
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).g0(bottomSheetCallback);
        }

        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional, and b3 runs even when none is set.
                if (listener != null) listener.onAttachmentSelected("file");
                b3();
            }
        });

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onAttachmentSelected("kamera");
                b3();
            }
        });
    }

    // Dismiss the sheet once it has been swiped away
    private BottomSheetBehavior.f_2 bottomSheetCallback = new BottomSheetBehavior.f_2() {

        @Override
        public void b(View bottomSheet, int newState) {
            // Only the hidden state is acted on; other states and slide progress are ignored.
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                b3();
            }
        }

        @Override
        public void a(View bottomSheet, float slideOffset) {

        }
    };

    public void setListener(AttachmentListener listener) {
        this.listener = listener;
    }

    public interface AttachmentListener {
        void onAttachmentSelected(String attachName);
    }
}
