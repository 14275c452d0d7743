/*
 * Previews the latest locally stored chat attachment, lets the user add a caption, sends it, and
 * returns to the live chat. During view setup it builds a component to fill the presenter field,
 * attaches itself as the presenter's view, binds its widgets, then asks the presenter to load the
 * attachment. The presenter answers through showPreview or showChat. Destroying the view detaches
 * the presenter and passes the "chat" section to the attachment store.
 */
package com.melririo.android.sentfile;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.fragment.app.FragmentManager;

import com.melririo.android.EduPongoApplication;
import com.melririo.android.R;
import com.melririo.android.chat.LiveChatFragment;
import com.melririo.android.injection.component.FeatureComponentImpl;
import com.melririo.android.di.FragmentModule;
import com.melririo.android.model.local.LocalFileAttachment;
import com.melririo.android.service.NotificationKeys;
import com.melririo.android.service.PrefsHelper;
import com.melririo.android.view.Base.BaseFragment;
import com.melririo.android.view.widget.AppSessionHelper;

import javax.inject.Inject;

public class SentFileFragment extends BaseFragment implements SentFileView {

    private EditText captionEdit;
    private ImageButton sendButton;
    private ImageView previewImage;
    private ProgressBar progressBar;
    private LinearLayout captionLayout;
    private ScrollView scrollView;

    @Inject
    SentFilePresenter presenter;

    public SentFileFragment() {
        // Required empty public constructor
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sent_file;
    }

    @Override
    protected void initFragmentViews(Bundle savedInstanceState, View v) {
        // Order matters here. The presenter field is null until injection runs. The load in
        // setupSendButton can call showPreview straight away, which needs the views already bound.
        injectDependencies();
        attachPresenter();
        bindViews(v);
        setupSendButton();
    }



    public void injectDependencies() {
        FeatureComponentImpl.builder()
                .setAppComponent(EduPongoApplication.getComponent())
                .setFeatureModule(new FragmentModule(this))
                .build()
                .injectSentFileFragment(this);
    }

    public void attachPresenter() {
        presenter.attachView(this);
    }

    public void detachPresenter() {
        presenter.detachView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        detachPresenter();
        // This runs after detaching, so no presenter callback can reach this fragment. It uses the
        // same "chat" section that the presenter reads attachments from.
        LocalFileAttachment.deleteallSection("chat");

    }

    private void setupSendButton() {
        // The fragment must be created with an arguments bundle that holds "tipe". With no bundle,
        // args is null and the next line throws.
        Bundle args = getArguments();
        String type=args.getString("tipe");
        // The presenter uses the stored message category as the sender id for its lookup, falling
        // back to "0" when the category is unset.
        presenter.loadAttachment(type, PrefsHelper.getString(NotificationKeys.MESSAGE_CATEGORY_KEY,"0"));
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                previewImage.buildDrawingCache();
                // The category is read again at click time. The caption is trimmed, so a caption
                // of only whitespace is sent as an empty string.
                AppSessionHelper.getInstance().sendChatAttachment(captionEdit.getText().toString().trim(),type,PrefsHelper.getString(NotificationKeys.MESSAGE_CATEGORY_KEY,"0"));
                showChat();
            }
        });
    }

    private void bindViews(View v) {
        captionEdit = v.findViewById(R.id.sent_file_add_caption);
        sendButton = v.findViewById(R.id.sent_file_send);
        previewImage = v.findViewById(R.id.sent_file_prev);
        progressBar = v.findViewById(R.id.sent_file_progrs);
        captionLayout = v.findViewById(R.id.sent_file_input_text);
        scrollView = v.findViewById(R.id.sent_file_scrol);
        AppSessionHelper.getInstance().logAnalyticsEvent("sent_file");
    }

    @Override
    public void showChat() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // Popping with a null name and the inclusive flag clears every back stack entry, so the
        // new chat fragment, recorded as "pesan", ends up alone on the stack.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        LiveChatFragment chatFragment = new LiveChatFragment();
        fragmentManager.beginTransaction()
                .addToBackStack("pesan")
                .replace(R.id.live_chat_kontainer,
                        chatFragment).commitAllowingStateLoss();

    }

    @Override
    public void showPreview(Bitmap bitmap, ImageView.ScaleType scaleType) {
        // Reveals the caption area. The presenter picks FIT_CENTER for image files and CENTER_CROP
        // for other types.
        scrollView.setVisibility(View.VISIBLE);
        captionLayout.setVisibility(View.VISIBLE);
        previewImage.setImageBitmap(bitmap);
        previewImage.setScaleType(scaleType);
    }

}
