/*
 * Runs the live chat screen. On creation it injects a ChatPresenter, attaches itself as that
 * presenter's view, sets up the toolbar with an up arrow, and on a fresh start places a
 * LiveChatFragment in the container. The toolbar up arrow, the hardware back key and the system
 * back all go through onBackPressed. That method pops the back stack only while a "sent" or
 * "detail" fragment exists; otherwise it returns RESULT_OK with the starting intent and finishes.
 */
package com.melririo.android.view.activity.LiveChat;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.melririo.android.EduPongoApplication;
import com.melririo.android.R;
import com.melririo.android.injection.component.ActivityComponentImpl;
import com.melririo.android.di.ActivityModule;
import com.melririo.android.model.local.LocalFileAttachment;
import com.melririo.android.chat.LiveChatFragment;
import com.melririo.android.imagedetail.ImageDetailFragment;
import com.melririo.android.view.Base.BaseActivity;

import javax.inject.Inject;

public class LiveChatActivity extends BaseActivity implements ChatView, LiveChatFragment.FileSelectListener
        , ImageDetailFragment.ImageDetailListener {

    @Inject
    ChatPresenter presenter;

    boolean chatShown = false;
    FragmentManager fragmentManager;
    Fragment fragment = null;

    FrameLayout chatContainer;
    Toolbar toolbar;

    public LiveChatActivity()
    {
        // Fetched once and kept, so showChatFragment and onBackPressed use the same manager.
        fragmentManager = getSupportFragmentManager();
    }

    private void bindViews()
    {
        chatContainer = findViewById(R.id.live_chat_kontainer);
        toolbar = findViewById(R.id.live_chat_toolbar);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The toolbar must be set as the action bar first, or getSupportActionBar returns nothing
        // to configure.
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this,R.color.colorPrimary));
    }

    private void showChatFragment()
    {
        Bundle arg = new Bundle();

        fragment = new LiveChatFragment();
        fragment.setArguments(arg);
        // The tag "pesan" is not one onBackPressed looks for, so pressing back while only the chat
        // fragment is shown finishes the activity rather than popping it. The commit tolerates
        // state loss, so it does not throw if it runs after the state has been saved.
        fragmentManager.beginTransaction().addToBackStack("pesan").replace(R.id.live_chat_kontainer, fragment, "pesan").commitAllowingStateLoss();
    }


    //region chat
    @Override
    public void showTitle(String title)
    {
        // A null title is ignored.
        if (title != null ){

            getSupportActionBar().setTitle(title);
        }
    }

    //endregion

    @Override
    protected int getLayoutId() {
        return R.layout.activity_live_chat;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Injection must run before attachPresenter, since the presenter field stays null until
        // the component fills it.
        injectDependencies();
        attachPresenter();
        bindViews();
        // On recreation the fragment manager restores the earlier fragment itself, so adding a new
        // one here would stack a duplicate.
        if (savedInstanceState == null) {
            showChatFragment();
        }

    }

    public void injectDependencies() {
        ActivityComponentImpl.builder().setAppComponent(EduPongoApplication.getComponent())
                .setModule(new ActivityModule(this))
                .build()
                .injectLiveChatActivity(this);
    }

    public void attachPresenter() {
        presenter.attachView(this);
    }

    @Override
    public void onBackPressed()
    {
        // Both conditions are needed: a non-empty back stack alone is not enough, because the chat
        // fragment sits on it too.
        if (fragmentManager.getBackStackEntryCount() > 0 && (fragmentManager.findFragmentByTag("sent") != null || fragmentManager.findFragmentByTag("detail") != null)) {
            fragmentManager.popBackStack();
        } else {
            Intent intent = getIntent();
            // The starting intent is returned as the result data, with CLEAR_TOP added.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            setResult(RESULT_OK, intent);
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cleanup passes the section name "chat" and runs after super.onDestroy.
        LocalFileAttachment.deleteallSection("chat");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and triggers onBackPressed; other keys go on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            onBackPressed();
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The up arrow was enabled in bindViews, and here it behaves the same as back.
        if (item.getItemId()==android.R.id.home)
        {
            onBackPressed();
            return  true;
        }
        return super.onOptionsItemSelected(item);
    }
}
