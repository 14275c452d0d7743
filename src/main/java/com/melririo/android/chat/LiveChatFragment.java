/*
 * Hosts a live chat screen driven by a ChatPresenter, which is injected and attached in
 * initFragmentViews and detached in onDestroyView. The presenter updates the screen through the
 * ChatView callbacks, and taps, permission results, activity results and local broadcasts go back
 * to it. Chats load on every resume, and scrolling to the top fetches older messages, with
 * loadEnabled allowing one fetch at a time. Request codes pair each request with its handler: 444
 * and 666 for picking a document, 111 and 333 for the camera, and 445 for opening an attachment.
 */
package com.melririo.android.chat;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melririo.android.EduPongoApplication;
import com.melririo.android.R;
import com.melririo.android.injection.component.FeatureComponentImpl;
import com.melririo.android.di.FragmentModule;
import com.melririo.android.model.local.LocalBio;
import com.melririo.android.model.local.LocalLiveChat;
import com.melririo.android.service.NotificationKeys;
import com.melririo.android.service.PrefsHelper;
import com.melririo.android.adapter.ChatAdapter;
import com.melririo.android.imagedetail.ImageDetailFragment;
import com.melririo.android.sentfile.SentFileFragment;
import com.melririo.android.view.Base.BaseFragment;
import com.melririo.android.view.widget.AppSessionHelper;
import com.melririo.android.view.widget.AttachmentBottomSheet;
import com.melririo.android.view.widget.FileActionListener;
import com.melririo.android.view.widget.OnItemClickListener;
import com.melririo.android.view.widget.WarningDialog;

import java.io.File;
import java.util.List;

import javax.inject.Inject;

public
class LiveChatFragment extends BaseFragment implements ChatView, OnItemClickListener, FileActionListener {

    /**
     * View references, all filled by bindViews from the root view, so none is usable before
     * initFragmentViews runs.
     */
    RecyclerView chatList;
    EditText messageInput;
    ImageButton sendButton;
    ImageButton attachButton;
    /**
     * Set by member injection in injectDependencies. It is package-visible so
     * ChatPresenterInjector in the same package can assign it.
     */
    @Inject
    ChatPresenter presenter;
    /**
     * Replaced by a new adapter on each showChatList call, so appendMessages and prependMessages
     * need showChatList to have run first.
     */
    ChatAdapter adapter;
    TextView dateText;
    LinearLayoutManager layoutManager;
    ConstraintLayout parentLayout;
    /**
     * Gates the load-older request. showChatList and prependMessages set it to true, and the
     * top-of-list scroll handler sets it to false before fetching, so only one fetch is asked for
     * until the older page arrives.
     */
    boolean loadEnabled = false;
    /**
     * Target of the last camera capture: openCamera sets it, and onActivityResult hands it to the
     * presenter for request 333.
     */
    File cameraFile;
    /**
     * The attachment tapped while the storage permission is asked for it (request 445).
     */
    int pendingAttachment;
    /**
     * The list that already carries the date header's scroll listener.
     */
    RecyclerView dateHeaderList;
    /**
     * Host activity, cast in onAttach. showTitle forwards titles to it.
     */
    FileSelectListener listener;
    /**
     * Hands every matching local broadcast straight to the presenter, and receives only between
     * onStart and onStop.
     */
    BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public
        void onReceive(Context context, Intent intent) {
            presenter.handleIntent(intent);
        }
    };

    public static interface FileSelectListener {
        public void showTitle(String title);
    }
    private void setupClickListeners() {
        setupSendButton();
        setupAttachButton();
    }

    private void setupSendButton() {
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed before it goes out, and the category is read from
                // preferences at tap time, defaulting to "0". The input is cleared whatever the
                // presenter does with the text.
                presenter.sendMessageIfNotEmpty(messageInput.getText().toString().trim(),
                        PrefsHelper.getString(NotificationKeys.MESSAGE_CATEGORY_KEY, "0"));
                messageInput.setText("");
            }
        });
    }

    private void bindViews(View view) {
        chatList = view.findViewById(R.id.chat_chatlist);
        parentLayout = view.findViewById(R.id.parent_chat);
        messageInput = view.findViewById(R.id.chat_tulis_pesan);
        attachButton = view.findViewById(R.id.chat_attach);
        sendButton = view.findViewById(R.id.chat_send);
        dateText = view.findViewById(R.id.chat_text_tanggal);
        dateText.setVisibility(View.GONE);
    }

    private void setupAttachButton() {
        attachButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter chooses the next step. The view's own requestStoragePermission
                // uses code 444, and a grant on that code opens the document picker.
                presenter.requestStoragePermission();
            }
        });
    }

    @Override
    public void onLoadComplete() {

    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 333 comes from openCamera and 666 from openDocumentPicker. Neither branch checks
        // resultCode, so the presenter also receives cancelled results, where data can be null.
        if(requestCode == 333){
            presenter.handleCameraResult(cameraFile);
        }
        else
        if (requestCode == 666 ) {
            presenter.handleFilePick(data);
        }


    }



    @Override
    public
    void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement FileSelectListener; showTitle forwards to
            // it without a null check, so any other host fails here at attach time.
            listener = (FileSelectListener) activity;
        } catch (ClassCastException ex) {
            throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public
    void appendMessages(List<LocalLiveChat> localLiveChats) {
        // The new items go at the end and the list jumps to the last index. For example, with 7
        // items after the append, position 6 is shown.
        adapter.append(localLiveChats);
        adapter.notifyDataSetChanged();
        chatList.scrollToPosition(adapter.getItemCount() - 1);
    }

    @Override
    public
    void showMessages(List<LocalLiveChat> localLiveChats) {
        // Any old adapter is notified before showChatList swaps in a new adapter built on the
        // given list.
        if (adapter != null)
            adapter.notifyDataSetChanged();
        showChatList(localLiveChats);
    }

    @Override
    public
    void onItemClick(int position, View view) {
        // On Android 6.0 and later, runtime storage permission is checked first. Without it, the
        // tapped position is kept and the request uses code 445, whose grant opens that
        // attachment. Older versions open the attachment at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!presenter.hasStoragePermission()) {
                pendingAttachment = position;
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 445);
            } else {
                presenter.openChatAttachment(position);
            }

        } else presenter.openChatAttachment(position);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with attachPresenter in initFragmentViews, so the presenter drops this view
        // together with its views.
        detachPresenter();
    }

    @Override
    public
    void showDateHeader(int position, String date) {
        dateText.setText(date);
        // The adapter calls this on every bind; the listener is added once per list view.
        if (dateHeaderList == chatList) return;
        dateHeaderList = chatList;
        chatList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public
            void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The date header shows only while the list moves and hides once it is idle.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING)
                    dateText.setVisibility(View.VISIBLE);
                else {
                    dateText.setVisibility(View.GONE);

                }
            }

        });


    }

    @Override
    public
    void prependMessages(List<LocalLiveChat> localLiveChats) {
        adapter.prepend(localLiveChats);
        adapter.notifyDataSetChanged();
        // Scrolling to the count of prepended items keeps the previously first message in view.
        // After prepending 20 items, it sits at index 20.
        chatList.scrollToPosition(localLiveChats.size());
        // Reopens the load-older gate that the scroll handler in showChatList closed.
        loadEnabled = true;

    }

    @Override
    public
    void showChatList(final List<LocalLiveChat> localLiveChat) {

        // Each call builds a new adapter and layout manager and adds one more scroll listener to
        // the same chatList, so listeners from earlier calls keep firing too.
        loadEnabled = true;
        adapter = new ChatAdapter(getContext(), localLiveChat);
        layoutManager = new LinearLayoutManager(getContext());
        chatList.setLayoutManager(layoutManager);
        chatList.setAdapter(adapter);

        adapter.setItemClickListener(this);
        adapter.setFileActionListener(this);
        chatList.scrollToPosition(adapter.getItemCount() - 1);
        chatList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // load older messages once the top of the list is reached
                if (layoutManager.findFirstVisibleItemPosition() == 0) {
                    if (loadEnabled) {
                        // The count comes from the list this showChatList call received, as
                        // captured by the listener. A list of zero or one message never triggers a
                        // fetch.
                        if (localLiveChat.size() > 1) {
                            // Closing the gate before the request stops further scroll events at
                            // the top from asking again. prependMessages opens it once the older
                            // page arrives.
                            loadEnabled = false;

                            presenter.fetchOlderMessages(PrefsHelper.getString(NotificationKeys.MESSAGE_CATEGORY_KEY, "0"));
                        }
                    }
                }


            }
        });
    }

    @Override
    public
    void requestStoragePermission() {

        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, 444);

    }

    @Override
    public
    void showToast(final String message) {
        // Posted to the UI thread so it can be called from a background thread. getActivity() is
        // dereferenced, so the fragment must be attached.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public
    void onRequestPermissionsResult(int requestCode,  String[] permissions,  int[] grantResults) {
        if (requestCode == 444) {

            // An empty grantResults, which Android delivers when the request is interrupted,
            // counts as a denial. Only the first entry, WRITE_EXTERNAL_STORAGE, decides. A denial
            // is not asked again until the next tap.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openDocumentPicker();
            }
        } else if (requestCode == 111) {
            // Camera request from requestCameraPermission. Only a granted first entry opens the
            // camera, and a denial does nothing.
            System.out.println("kamera setelahperimission " + grantResults.length);
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            }
        } else if (requestCode == 445 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            presenter.openChatAttachment(pendingAttachment);
        }
    }

    @Override
    public
    void showLogoutDialog(String message) {
        try {
            // Not cancelable, so the user must answer. Any answer opens the school portal, because
            // onResult ignores the result string.
            WarningDialog logoutDialog = new WarningDialog(getActivity(), "logout", message);
            logoutDialog.setCancelable(false);
            logoutDialog.show();
            logoutDialog.setListener(new WarningDialog.WarningResultListener() {
                @Override
                public
                void onResult(String result) {
                    presenter.openSchoolPortal(getActivity());
                }
            });
        } catch (Exception e) {
            // Any failure while building or showing the dialog is swallowed. It is logged only
            // when a stored bio exists and the exception has a message, with the first bio's
            // getNis() value.
            List<LocalBio> allbio = LocalBio.getAllbio();
            if (allbio != null) {
                if (allbio.size() > 0) {
                    if(e.getMessage()!=null)
                        AppSessionHelper.getInstance().logError(e.getMessage(), allbio.get(0).getNis() , "chatDialog");
                }
            }

        }
    }

    @Override
    public
    void showTitle(String title) {
        listener.showTitle(title);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume. Chats for the stored category, default "0", load first, and failed
        // messages are resent after.
        presenter.loadChats(PrefsHelper.getString(NotificationKeys.MESSAGE_CATEGORY_KEY, "0"), false);
        presenter.resendFailedMessages(PrefsHelper.getString(NotificationKeys.MESSAGE_CATEGORY_KEY, "0"));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_chat;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The receiver is unregistered in onStop; the two calls must stay paired. The action string
        // must match the one the broadcaster sends.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dataReceiver, new IntentFilter("com.melririo.android.service.AutoLoadData.REQUEST_PROCESSED"));
    }

    @Override
    protected void initFragmentViews(Bundle savedInstanceState, View rootView) {
        // The order matters. Injection sets presenter, which attachPresenter uses at once, and
        // bindViews must fill the buttons before click listeners are set on them.
        injectDependencies();
        attachPresenter();
        bindViews(rootView);
        setupClickListeners();

    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dataReceiver);

    }

    @Override
    public void showError() {
        // A LANGUAGE_KEY of 1 picks the English text. Any other value, including the default 0,
        // picks the other message.
        AppSessionHelper.getInstance().makeSnackbar(parentLayout, PrefsHelper.getInt(NotificationKeys.LANGUAGE_KEY, 0) == 1 ? "There is an error" : "Terjadi Kesalahan").show();
    }

    public void injectDependencies() {
        // Builds a new feature component on each call, with a FragmentModule for this fragment,
        // then injects this instance, which fills presenter.
        FeatureComponentImpl.builder()
                .setAppComponent(EduPongoApplication.getComponent())
                .setFeatureModule(new FragmentModule(this))
                .build()
                .injectLiveChatFragment(this);

    }

    @Override
    public void openDocumentPicker() {
        // The twelve types go into a pipe-joined type string and, on KitKat and later, also into
        // EXTRA_MIME_TYPES.
        String[] mimeTypes = new String[12];

        mimeTypes[0] = "application/msword";
        mimeTypes[1] = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
        mimeTypes[2] = "application/vnd.ms-powerpoint";
        mimeTypes[3] = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
        mimeTypes[4] = "application/vnd.ms-excel";
        mimeTypes[5] = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
        mimeTypes[6] = "text/plain";
        mimeTypes[7] = "application/pdf";
        mimeTypes[8] = "image/jpeg";
        mimeTypes[9] = "image/jpeg";
        mimeTypes[10] = "image/png";
        mimeTypes[11] = "image/gif";

        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            String types = "";
            for (int i = 0; i < 12; i++) {
                types = types + mimeTypes[i] + "|";

            }
            // The loop appends a separator after every entry, so the last character is cut. For
            // example, a, b, c give "a|b|c|", which becomes "a|b|c".
            intent.setType(types.substring(0, types.length() - 1));
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        } else {
            String types = "";
            for (int i = 0; i < 12; i++) {
                types = types + mimeTypes[i] + "|";
            }
            intent.setType(types.substring(0, types.length() - 1));
        }

        // The picked document comes back in onActivityResult under code 666 and goes to
        // presenter.handleFilePick.
        startActivityForResult(intent, 666);


    }


    public void attachPresenter() {
        // Requires injectDependencies to have run first, otherwise presenter is null.
        presenter.attachView(this);

    }

    public void detachPresenter() {
        presenter.detachView();
    }

    @Override
    public void openFile(File fileToOpen, String mimeType) {
        try {

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // Uses a plain file Uri. openFileWithProvider is the content-Uri variant for files
            // shared through FileProvider.
            intent.setDataAndType(Uri.fromFile(fileToOpen), mimeType);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            // Any failure to start a viewer, not only a missing app, ends in the same toast.
            startActivity(intent);
        } catch (Exception e) {
            showToast("No Application Available to View The File");
        }
    }

    @Override
    public void openFileWithProvider(File fileToOpen, String mimeType) {
        try {

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // The authority must match the FileProvider declared for the app. getUriForFile throws
            // for a file outside its configured paths, and that also ends in the toast below.
            intent.setDataAndType(FileProvider.getUriForFile(getActivity(), "com.melririo.android.provider", fileToOpen), mimeType);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
        } catch (Exception e) {
            showToast("No Application Available to View The File");
        }

    }

    @Override
    public void requestCameraPermission() {
        requestPermissions(new String[]{Manifest.permission.CAMERA}, 111);
    }

    @Override
    public void showInputDialog() {
        try {
            AttachmentBottomSheet attachmentBottomSheet = new AttachmentBottomSheet();
            attachmentBottomSheet.show(getParentFragmentManager(), attachmentBottomSheet.getTag());
            attachmentBottomSheet.setListener(new AttachmentBottomSheet.AttachmentListener() {
                @Override
                public void onAttachmentSelected(String type) {
                    presenter.onAttachmentChosen(type);
                }
            });
        } catch (
                Exception e) {
            // Failures are swallowed, and logged only when a bio exists and the exception has a
            // message, as in showLogoutDialog.
            List<LocalBio> allbio = LocalBio.getAllbio();
            if (allbio != null) {
                if (allbio.size() > 0) {
                    if(e.getMessage()!=null)
                        AppSessionHelper.getInstance().logError(e.getMessage(), allbio.get(0).getNis() , "chatDialog");
                }
            }
        }

    }

    @Override
    public
    void openSentFragment(String type) {
        // The type is passed under the argument key "tipe". The new fragment replaces the content
        // of live_chat_kontainer and goes on the back stack as "sent", so Back returns to the
        // chat. commitAllowingStateLoss lets this run after the state has been saved.
        Fragment fragment = new SentFileFragment();
        Bundle bundle = new Bundle();
        bundle.putString("tipe", type);
        fragment.setArguments(bundle);
        getActivity()
                .getSupportFragmentManager()
                .beginTransaction()
                .addToBackStack("sent")
                .replace(R.id.live_chat_kontainer, fragment, "sent")
                .commitAllowingStateLoss();
    }

    @Override
    public void openImageDetail(String url) {
        // Same pattern as openSentFragment, with the URL under "imageurl" and the back-stack name
        // "detail".
        Fragment fragment = new ImageDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("imageurl", url);
        fragment.setArguments(bundle);
        getActivity()
                .getSupportFragmentManager()
                .beginTransaction()
                .addToBackStack("detail")
                .replace(R.id.live_chat_kontainer, fragment, "detail")
                .commitAllowingStateLoss();

    }

    @Override
    public void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Ensure that there's a camera activity to handle the intent
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Create the File where the photo should go
            cameraFile = null;
            // cameraFile was reset just before this, so a failed createImageFile leaves it null
            // and the capture is skipped instead of reusing the previous file.
            try {
                cameraFile = AppSessionHelper.getInstance().createImageFile();
            } catch (Exception ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (cameraFile != null) {
                Uri photoURI;
                // From Android 7.0, a file Uri passed to another app throws
                // FileUriExposedException, so a FileProvider content Uri is used there. Older
                // versions take the plain file Uri.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    photoURI = FileProvider.getUriForFile(getActivity().getApplicationContext() ,"com.melririo.android.provider" ,
                            cameraFile);
                } else {
                    photoURI = Uri.fromFile(cameraFile);
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // The camera writes to cameraFile, and onActivityResult passes that file to
                // presenter.handleCameraResult under code 333.
                startActivityForResult(intent, 333);
            }
        }
    }
}
