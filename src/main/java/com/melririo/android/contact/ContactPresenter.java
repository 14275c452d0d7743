/*
 * Loads the contact categories for the contact screen. It shows cached LocalContact rows, fetches
 * fresh ones on the io scheduler, replaces the cache and reports to the attached ContactView on
 * the main thread. attachView must come before any load because it creates the
 * CompositeDisposable, and detachView clears pending requests. A response with the error flag set
 * or with null data is handled as a lost session and ends in a logout dialog, whose result calls
 * resetSessionAndNavigate.
 */
package com.melririo.android.contact;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.melririo.android.BaseAPI;
import com.melririo.android.EduPongoApplication;
import com.melririo.android.model.ModelContactChat;
import com.melririo.android.model.local.LocalContact;
import com.melririo.android.model.local.LocalSiswa;
import com.melririo.android.service.NotificationKeys;
import com.melririo.android.service.PrefsHelper;
import com.melririo.android.view.widget.AppSessionHelper;

import java.net.SocketTimeoutException;
import java.util.List;

import javax.inject.Inject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public class ContactPresenter {

    private ContactView view;
    private BaseAPI api;
    private EduPongoApplication app;
    private CompositeDisposable disposables;
    /**
     * It is only ever incremented, so once one retry has happened, later timeouts go straight to
     * the error path.
     */
    private int retryCount=0;

    @Inject
    public ContactPresenter() {

    }

    private void fetchContacts(){
        // The application and API are looked up again on each fetch; the token falls back to an
        // empty string when none is stored.
        app= EduPongoApplication.from(EduPongoApplication.getComponent().getContext());
        api=app.getApi();
        disposables.add(api.getContact(PrefsHelper.getString(NotificationKeys.TOKEN_KEY,""))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new DisposableObserver<ModelContactChat>() {
                    @Override
                    public void onError(Throwable e) {
                        if(e instanceof SocketTimeoutException){
                            // retry once on timeout while the network is available
                            if(retryCount<1&&AppSessionHelper.getInstance().isNetworkConnected()){
                                fetchContacts();
                                retryCount++;
                            }else{
                                view.showConnectionError();
                                // Once retries are used up or the network is down, the cached rows
                                // are shown after the connection message.
                                view.showContacts(LocalContact.getAllContact());
                            }
                        }else {
                            if(e.getMessage()!=null && e.getMessage().contains("Failed to connect to")) {
                                // Clears every tracked subscription, including this one, when the
                                // host could not be reached.
                                disposables.clear();
                            }
                            view.showError();
                        }
                    }

                    @Override
                    public void onComplete() {
                        // Runs after onNext has rewritten the cache, so the view receives the
                        // freshly saved rows.
                        if(LocalContact.getAllContact()!=null)
                            view.showContacts(LocalContact.getAllContact());
                    }

                    @Override
                    public void onNext(ModelContactChat modelContactChat) {
                        // Success needs both the error flag false and non-null data; anything else
                        // takes the session-loss branch.
                        if(!modelContactChat.error && modelContactChat.data!=null){
                            if(LocalContact.getAllContact()!=null && LocalContact.getAllContact().size()>0){
                                // Old rows are removed before saving, so categories missing from
                                // the response disappear from the list.
                                LocalContact.deleteAllContact();
                            }
                            for(int k = 0; k < modelContactChat.data.size(); k++)
                            {
                                // Entries with category "0" are skipped: a response with
                                // categories "0", "1" and "2" saves two rows.
                                if(!modelContactChat.data.get(k).kategori.equals("0"))
                                {
                                    LocalContact contact=new LocalContact(modelContactChat.data.get(k).unread,
                                            modelContactChat.data.get(k).pesan,
                                            modelContactChat.data.get(k).kategori);
                                    contact.save();
                                }
                            }
                        }else{
                            // Pending work is cancelled first. Then an active student goes through
                            // handleDeletedStudent, and with no active student the dialog uses the
                            // generic name.
                            disposables.clear();
                            LocalSiswa activeSiswa=LocalSiswa.findByaktif("on");
                            if(activeSiswa!=null){
                                handleDeletedStudent(activeSiswa);
                            }else {
                                view.showLogoutDialog("Murid");
                            }
                        }
                    }
                }));
    }

    /**
     * If any students are marked for deletion, the dialog names the first of them. Otherwise the
     * active student's stored record, found by token and base URL, gets status "0", and the dialog
     * names the active student.
     */
    private void handleDeletedStudent(LocalSiswa siswa){
        List<LocalSiswa> markedSiswa = LocalSiswa.cariSiswaHapus();
        if(markedSiswa != null && markedSiswa.size() > 0)
        {
            view.showLogoutDialog(markedSiswa.get(0).getName());
        }
        else
        {
            LocalSiswa storedSiswa = LocalSiswa.findByTokenUrl(siswa.getToken(),siswa.getBaseurl());
            if(storedSiswa != null)
            {
                storedSiswa.status = "0";
                storedSiswa.save();
            }

            view.showLogoutDialog(siswa.getName());
        }
    }

    /**
     * With an active student, the session is reset for that student's NIS and base URL; with none,
     * the saved student session is restored instead.
     */
    public void resetSessionAndNavigate(FragmentActivity activity)
    {
        LocalSiswa activeSiswa = LocalSiswa.findByaktif("on");
        if(activeSiswa != null)
        {
            AppSessionHelper.getInstance().resetSessionAndNavigate(activity,activeSiswa.getNis(),activeSiswa.getBaseurl());
        }
        else {
            AppSessionHelper.getInstance().restoreSiswaSession();
        }
    }

    /**
     * A non-empty "kategori" argument opens that chat and skips loading. Online, any cached rows
     * are shown at once and a fetch follows. Offline, only the cache is shown.
     */
    public void loadContacts(Bundle bundle){
        if(bundle!=null&&bundle.getString("kategori")!=null&&!bundle.getString("kategori").equals("")){
            view.openChat(bundle.getString("kategori"));
        }else {
            if(AppSessionHelper.getInstance().isNetworkConnected()){
                List<LocalContact> list=LocalContact.getAllContact();
                if(list!=null&&list.size()>0){
                    view.showContacts(list);
                }
                fetchContacts();
            }else {
                List<LocalContact> list=LocalContact.getAllContact();
                // offline with no cached contacts: create the default categories
                if(list==null||list.size()<=0){
                    // The constructor takes unread count, message and category, so this seeds
                    // categories "1", "2" and "3" with zero unread and no message.
                    LocalContact contact = new LocalContact("0","","1");
                    contact.save();
                    contact = new LocalContact("0","","2");
                    contact.save();
                    contact = new LocalContact("0","","3");
                    contact.save();
                    list = LocalContact.getAllContact();
                }
                view.showContacts(list);
            }
        }
    }


    public void attachView(ContactView view){
        this.view=view;
        // A fresh container on each attach, because detachView clears the old one.
        disposables=new CompositeDisposable();

    }
    public void detachView(){
        view=null;
        disposables.clear();
    }

    public void onMessageReceived(Intent intent) {
        // Only a non-null intent whose type extra equals "msg" triggers a fetch; other broadcasts
        // are ignored.
        if(intent!=null&&intent.getStringExtra(NotificationKeys.TYPE_EXTRA_KEY)!=null&&intent.getStringExtra(NotificationKeys.TYPE_EXTRA_KEY).equals("msg")){
            fetchContacts();
        }
    }
}
