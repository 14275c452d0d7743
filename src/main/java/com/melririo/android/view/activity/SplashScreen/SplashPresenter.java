/*
 * Runs the splash screen: it decides between the login screen, the home screen and an update
 * prompt, and before home it makes sure per-student data is present. startSplash needs at least
 * one stored student, stamps today's day of month, and hands off to checkAppVersion. That compares
 * the cached latest version with the installed code, then routeByIntent picks a route from the
 * launch extras and the saved login. Routes that keep a session end in loadSplashData, either
 * directly or through activateFirstSiswa and configureSchoolUrl. loadSplashData starts or skips
 * each step, each step adds one to loadedSteps, and checkProgress opens home when the count
 * reaches maxSteps. Every request runs on the io scheduler, delivers on the main thread, and is
 * held in the CompositeDisposable that attachView creates, so attachView must come before any load
 * call.
 */
package com.melririo.android.view.activity.SplashScreen;

import android.content.Intent;
import android.os.Bundle;

import com.melririo.android.AppConfig;
import com.melririo.android.BaseAPI;
import com.melririo.android.EduPongoApplication;
import com.melririo.android.model.ModelBatasSPP;
import com.melririo.android.model.ModelBiodataSiswa;
import com.melririo.android.model.ModelConfigSpp;
import com.melririo.android.model.ModelLatesVer;
import com.melririo.android.model.ModelResponLogin;
import com.melririo.android.model.ModelUpdateDeviceId;
import com.melririo.android.model.local.LocalBatas;
import com.melririo.android.model.local.LocalBio;
import com.melririo.android.model.local.LocalConfigSpp;
import com.melririo.android.model.local.LocalSiswa;
import com.melririo.android.model.local.LocalUpdate;
import com.melririo.android.service.NotificationKeys;
import com.melririo.android.service.PrefsHelper;
import com.melririo.android.view.widget.AppSessionHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.net.SocketTimeoutException;
import java.util.Calendar;
import java.util.List;

import javax.inject.Inject;

public class SplashPresenter {
    /**
     * Set only by startSplash; it is used once to read today's day of month.
     */
    private Calendar calendar;
    /**
     * Set by attachView and set to null by detachView; every callback below reports through it.
     */
    private SplashScreenView view;
    /**
     * Holds every in-flight request. Several failure branches clear it, which also stops the other
     * steps that are still pending.
     */
    private CompositeDisposable disposables;
    /**
     * Fetched again from the application object before each request, so the request uses whatever
     * client the application holds at that moment.
     */
    private EduPongoApplication app;
    private BaseAPI apiClient;
    /**
     * Starts at 5, but loadSplashData sets it to 4 before any step is counted. checkProgress
     * compares with equality, so home opens only on the increment that hits this value exactly.
     */
    private int maxSteps =5;
    /**
     * Reset to 0 by loadSplashData. Each step adds 1 once it is done, skipped or given up, from
     * either a success or an error path.
     */
    private int loadedSteps= 0;
    /**
     * Day of month (1–31), used as the freshness stamp for cached version and SPP config records.
     * It holds 0 until startSplash runs. Example: a config stamped 14 matches on any launch where
     * the day is 14, including the 14th of a later month.
     */
    private int todayDate;

    /**
     * Set to 1 by a successful device response and put back to 0 on completion. Nothing else in
     * this class reads it.
     */
    private int deviceUpdated;

    /**
     * Like the other retry counters, this one is only ever incremented. Once it passes 1, timeouts
     * stop retrying for the rest of this presenter's life.
     */
    private int biodataRetries =0;
    private int batasRetries =0;
    private int spareCounter =0;
    private int deviceRetries =0;
    private int configRetries =0;


    /**
     * Injected with no view and no disposables; attachView supplies both.
     */
    @Inject
    public SplashPresenter(){

    }


    /**
     * Each attach creates a new container, so requests from an earlier attachment are not tracked
     * here.
     */
    public void attachView(SplashScreenView view) {
        this.view = view;
        disposables = new CompositeDisposable();
    }

    // Clears View and its Subscriptions(Disposables)
    public void detachView() {
        this.view = null;
        // clear disposes every tracked request but leaves the container usable for later
        // additions.
        disposables.clear();

    }

    /**
     * Sends the device id with the stored token and the fixed flag "1", and counts the device
     * step. The step is counted once in onComplete or once in a terminal error branch. A response
     * marked as an error skips the count and leads to the logout dialog instead.
     */
    public void updateDeviceId(String deviceId){
        app= EduPongoApplication.from(EduPongoApplication.getComponent().getContext());
        apiClient =app.getApi();

        // Because of subscribeOn the call runs on the io scheduler, and because of observeOn the
        // callbacks run on the main thread, so they can touch the view.
        disposables.add(apiClient.sentUpdateDevice(PrefsHelper.getString(NotificationKeys.TOKEN_KEY,""),deviceId,"1").observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new DisposableObserver<ModelUpdateDeviceId>() {
                    @Override
                    public void onError(Throwable t) {
                        if(t instanceof SocketTimeoutException){
                            // Retries while the counter is 0 or 1, so there are up to three
                            // attempts in all: 0→1→2. The counter is never reset in this
                            // presenter. A retry happens only with a network connection; otherwise
                            // the device step is counted, so splash is not left waiting.
                            if(deviceRetries<=1 && AppSessionHelper.getInstance().isNetworkConnected()){
                                updateDeviceId( deviceId);
                                deviceRetries=deviceRetries+1;
                            }else{
                                loadedSteps+=1;
                                checkProgress();
                            }
                        }else{
                            // A message containing "Failed to connect to" removes this observer
                            // from the container, which disposes it. The step is still counted
                            // below, so splash can finish.
                            if(t.getMessage()!=null){
                                if(t.getMessage().contains("Failed to connect to")){
                                    disposables.remove(this);
                                }
                            }
                            loadedSteps+=1;
                            checkProgress();
                        }

                    }

                    @Override
                    public void onComplete() {
                        if(deviceUpdated==1){
                            deviceUpdated=0;
                        }
                        loadedSteps+=1;
                        checkProgress();
                    }

                    @Override
                    public void onNext(ModelUpdateDeviceId modelUpdateDeviceId) {

                        deviceUpdated =0;
                        // A response counts as valid only if error is false and data is non-null.
                        // Anything else cancels all pending steps and asks which student to log
                        // out.
                        if(modelUpdateDeviceId.error==false && modelUpdateDeviceId.data!=null){
                            deviceUpdated =1;

                        }else{
                            disposables.clear();
                            try{
                                // If no record is marked active, the dialog falls back to the
                                // generic label "Murid".
                                LocalSiswa aktif = LocalSiswa.findByaktif("on");
                                if(aktif!=null){
                                    fallbackToOtherSiswa(aktif);
                                }else{
                                    view.showLogoutDialog("Murid");
                                }
                            }catch (NullPointerException e){
                                List<LocalBio> user = LocalBio.getAllbio();
                                if(user!=null) if(user.size()>0) if (e.getMessage()!= null)AppSessionHelper.getInstance().logError(e.getMessage(), user.get(0).getNis(),"Splash update device");

                            }
                        }
                    }
                }));
    }

    /**
     * Fetches the student's biodata, replaces the single stored LocalBio with the first returned
     * entry, and copies its userId onto the matching stored student. The step is counted in
     * onComplete only when a bio is stored afterwards. Timeouts retry up to two more times, and
     * with no network check here, unlike updateDeviceId.
     */
    public void loadBiodata(String from) {

        app= EduPongoApplication.from(EduPongoApplication.getComponent().getContext());
        apiClient =app.getApi();
        try{
            disposables.add(apiClient.getBiodataSiswa(PrefsHelper.getString(NotificationKeys.TOKEN_KEY,"")).observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribeWith(new DisposableObserver<ModelBiodataSiswa>() {
                        @Override
                        public void onError(Throwable t) {
                            if(t instanceof SocketTimeoutException){
                                if(biodataRetries<=1){
                                    loadBiodata("");

                                    biodataRetries=biodataRetries+1;
                                }else{
                                    // Retries are used up. A connection failure is dropped without
                                    // a message; any other timeout shows the network error.
                                    if(t.getMessage()!=null){
                                        if(t.getMessage().contains("Failed to connect to")){
                                            disposables.remove(this);

                                        }else{
                                            view.showNetworkError();
                                        }
                                    }else{
                                        view.showNetworkError();

                                    }

                                    // The progress indicator is hidden but the step still counts,
                                    // so home can still open once the other steps finish.
                                    view.hideProgress();
                                    loadedSteps+=1;
                                    checkProgress();

                                }
                            }else{
                                // Any other error counts the step as well, so splash can still
                                // reach main.
                                loadedSteps+=1;
                                checkProgress();
                            }
                        }

                        @Override
                        public void onComplete() {
                            // With no stored bio, for example when the server sent an empty list
                            // on a first run, this step is not counted, and loadedSteps stays
                            // below maxSteps along this path.
                            List<LocalBio> user = LocalBio.getAllbio();
                            if(user!=null){
                                if(user.size()!=0){
                                    loadedSteps+=1;
                                    checkProgress();

                                }
                            }

                        }

                        @Override
                        public void onNext(ModelBiodataSiswa modelBiodataSiswa) {


                            if(modelBiodataSiswa.error==false && modelBiodataSiswa.data!=null){
                                // An empty list keeps the stored bio, which then counts the step.
                                if(modelBiodataSiswa.data.isEmpty())return;

                                // Deleting first keeps exactly one LocalBio. Only the first list
                                // entry is saved.
                                LocalBio.deleteAllbio();

                                LocalBio bio= new LocalBio(modelBiodataSiswa.data.get(0).nama,
                                        modelBiodataSiswa.data.get(0).namaWali,
                                        modelBiodataSiswa.data.get(0).kelas,
                                        modelBiodataSiswa.data.get(0).nis,
                                        modelBiodataSiswa.data.get(0).nisn,
                                        modelBiodataSiswa.data.get(0).lahir,
                                        modelBiodataSiswa.data.get(0).noTelp,
                                        modelBiodataSiswa.data.get(0).alamat,
                                        modelBiodataSiswa.data.get(0).foto,
                                        modelBiodataSiswa.data.get(0).namaSekolah,
                                        modelBiodataSiswa.data.get(0).userId,
                                        modelBiodataSiswa.data.get(0).kecamatan,
                                        modelBiodataSiswa.data.get(0).jenisKelamin);

                                bio.save();


                                // Matches the stored student by NIS and stored base URL, which
                                // defaults to AppConfig.baseUrl, then by token and base URL. If
                                // neither lookup matches, no userId is stored.
                                LocalSiswa siswa = LocalSiswa.findBynimAndBaseUrl(modelBiodataSiswa.data.get(0).nis,PrefsHelper.getString(NotificationKeys.BASE_URL_KEY, AppConfig.baseUrl));
                                if(siswa==null){
                                    siswa = LocalSiswa.findByTokenUrl(PrefsHelper.getString(NotificationKeys.TOKEN_KEY, ""),PrefsHelper.getString(NotificationKeys.BASE_URL_KEY, AppConfig.baseUrl));
                                    if(siswa==null)return;
                                }
                                // Once userId is stored, later runs of loadSplashData skip the
                                // biodata request for this student.
                                siswa.userId=(modelBiodataSiswa.data.get(0).userId);
                                siswa.save();

                            }else{
                                // An error response cancels every pending step and moves to the
                                // logout dialog, just as in updateDeviceId.
                                disposables.clear();
                                try{
                                    LocalSiswa aktif = LocalSiswa.findByaktif("on");
                                    if(aktif!=null){
                                        fallbackToOtherSiswa(aktif);
                                    }else{
                                        view.showLogoutDialog("Murid");
                                    }
                                }catch (NullPointerException e){
                                    List<LocalBio> user = LocalBio.getAllbio();
                                    if(user!=null) if(user.size()>0) if (e.getMessage()!= null)AppSessionHelper.getInstance().logError(e.getMessage(), user.get(0).getNis(),"Splash bio");

                                }
                            }
                        }
                    }));

        }catch (Exception e){
            // An exception while building the request is only printed, and the biodata step is not
            // counted.
            e.printStackTrace();
        }



    }


    /**
     * When online, the view is asked to register the device token, and the device step is left
     * uncounted here. When offline, the step is counted at once so splash is not kept waiting.
     */
    public void proceedToMain(){


        if (AppSessionHelper.getInstance().isNetworkConnected()){
            view.registerDeviceToken();
        }else{
            loadedSteps+=1;
            checkProgress();
        }





    }




    /**
     * Makes the given student the logged-in one by writing its token to the login model and
     * preferences. It then points AppConfig.baseUrl at a host built from the saved school name and
     * hands over to activateFirstSiswa. Example: a school name "My School" becomes "myschool" in
     * the host.
     */
    private void loginWithSiswa(LocalSiswa siswa,SplashScreenActivity2 activity){
        ModelResponLogin.setToken(EduPongoApplication.getComponent().getContext(),siswa.getToken());
        PrefsHelper.putString(NotificationKeys.TOKEN_KEY,siswa.getToken());
        AppConfig.baseUrl="https://"+ ModelResponLogin.getUsersekolah(activity).toLowerCase().replace(" ","")+".school-portal-old.example/api/";
        activateFirstSiswa(ModelResponLogin.getUsersekolah(activity));

    }

    /**
     * Picks the name for the logout dialog. When LocalSiswa.cariSiswaHapus returns records, the
     * first one is named. Otherwise, including when it returns null, the record matching the given
     * student's token and base URL gets status "0" and that student is named.
     */
    private void fallbackToOtherSiswa(LocalSiswa siswa) {
        List<LocalSiswa> cariSiswaHapus = LocalSiswa.cariSiswaHapus();
        if(cariSiswaHapus!=null){
            if(cariSiswaHapus.size()>0) {
                view.showLogoutDialog(cariSiswaHapus.get(0).getName());
            }else{
                LocalSiswa gagal = LocalSiswa.findByTokenUrl(siswa.getToken(),siswa.getBaseurl());
                if(gagal!=null){
                    gagal.status = "0";
                    gagal.save();
                }
                view.showLogoutDialog(siswa.getName());

            }
        }else{
            LocalSiswa gagal = LocalSiswa.findByTokenUrl(siswa.getToken(),siswa.getBaseurl());
            if(gagal!=null){
                gagal.status = "0";
                gagal.save();
            }
            view.showLogoutDialog(siswa.getName());
        }
    }





    /**
     * Picks the next screen in priority order. Launch extras with a "tag" go straight to home with
     * those extras. With a saved school name, a saved token leads to activateFirstSiswa, and an
     * empty token makes the active student log in through loginWithSiswa. Every path that does not
     * return ends on the login screen.
     */
    public void routeByIntent(Intent intent,SplashScreenActivity2 activity){

        if(intent!=null && intent.getExtras()!=null){

                String nis;
                String idTerkait;
                String tag;
                String username;
                Bundle extras = intent.getExtras();
                nis= extras.getString("NIS");
                username= extras.getString("USERNAME");
                tag= extras.getString("tag");
                idTerkait= extras.getString("IDTERKAIT");
                String idGroup = extras.getString("IDGROUP");
                // A tag wins regardless of the login state. NIS, username, related id and group id
                // are passed on as read, and any of them may be null.
                if(tag!=null){
                    view.openHomeWithExtras(tag,nis,username,idTerkait,idGroup);
                    return;
                }
                // An empty school name means no saved login, so the flow falls through to the
                // login screen.
                if(!ModelResponLogin.getUsersekolah(activity).equals("")){
                    if (!PrefsHelper.getString(NotificationKeys.TOKEN_KEY,"").equals("")){

                        // Token and school are saved but no siswa is stored. The saved login is
                        // cleared and the flow falls through to openLoginScreen.
                        if(LocalSiswa.getAllsiswa() == null ||LocalSiswa.getAllsiswa().size()==0){
                            ModelResponLogin.removeToken(activity);
                            ModelResponLogin.removeDevice(activity);
                            ModelResponLogin.removeUserSekolah(activity);
                        }
                        else{
                            AppConfig.baseUrl ="https://"+ ModelResponLogin.getUsersekolah(activity).toLowerCase().replace(" ","")+".schoolportal.example/api/";
                            activateFirstSiswa(ModelResponLogin.getUsersekolah(activity));
                            return;
                        }
                    }
                    else{
                        // No token is saved, so the active student's stored token is used instead.
                        // Without an active student the flow reaches the login screen.
                        LocalSiswa aktif = LocalSiswa.findByaktif("on");

                        if(aktif!=null){

                            loginWithSiswa(aktif,activity);
                            return;

                        }

                    }

                }
        }else if(!ModelResponLogin.getUsersekolah(activity).equals("")){
            // Without usable extras, a saved token and school are enough to continue. This branch
            // does not check the count of stored students.
            if (!PrefsHelper.getString(NotificationKeys.TOKEN_KEY,"").equals("")){

                AppConfig.baseUrl ="https://"+ ModelResponLogin.getUsersekolah(activity).toLowerCase().replace(" ","")+".schoolportal.example/api/";
                activateFirstSiswa(ModelResponLogin.getUsersekolah(activity));
                return;
            }

            LocalSiswa aktif = LocalSiswa.findByaktif("on");

            if(aktif!=null){

                loginWithSiswa(aktif,activity);
                return;
            }

        }
        // Reached when no branch above returned: no saved school, or a saved school without a
        // token or active student.
        view.openLoginScreen();

    }


    /**
     * Called after every increment. Example: with maxSteps 4, the fourth increment hides the
     * progress and opens home. Later increments push the count past 4, so home is not opened a
     * second time.
     */
    public void checkProgress() {
        if(loadedSteps ==maxSteps){
            view.hideProgress();
            view.openHomeScreen();

        }
    }

    /**
     * If a student is already active, the splash data loads at once. Otherwise the first stored
     * student with a non-empty NIS, base URL and token becomes the session. A logout dialog is
     * shown for each invalid entry checked before it. With no stored students the session is
     * logged out, and with no valid one nothing loads.
     */
    public void activateFirstSiswa(String usersekolah) {


        LocalSiswa siswa = LocalSiswa.findByaktif("on");
        if(siswa==null){



            List<LocalSiswa> allsiswa = LocalSiswa.getAllsiswa();

            if(allsiswa==null||allsiswa.size()==0){
                AppSessionHelper.getInstance().logout();
            }else{
                for(int i=0;i<allsiswa.size();i++){
                    if(allsiswa.get(i)!=null&&!allsiswa.get(i).getNis().equals("")&&!allsiswa.get(i).getBaseurl().equals("")&&!allsiswa.get(i).getToken().equals("")){
                        // The per-session unix keys are removed and the notification count is
                        // reset to 0 before the new student's base URL is saved.
                        PrefsHelper.putString(NotificationKeys.BASE_URL_KEY,"");
                        PrefsHelper.remove(NotificationKeys.LAST_UNIX_KEY);
                        PrefsHelper.remove(NotificationKeys.UNIX_KEY);
                        PrefsHelper.putString(NotificationKeys.BASE_URL_KEY,allsiswa.get(i).getBaseurl());
                        PrefsHelper.putInt(NotificationKeys.NOTIF_KEY_KEY,0);

                        ModelResponLogin.setToken(EduPongoApplication.getComponent().getContext(),allsiswa.get(i).getToken());

                        ModelResponLogin.setUserSekolah(EduPongoApplication.getComponent().getContext(),allsiswa.get(i).getBaseurl().replace(".schoolportal.example/api/","").split("//")[1]);


                        PrefsHelper.putString(NotificationKeys.TOKEN_KEY,allsiswa.get(i).getToken());
                        PrefsHelper.putString(NotificationKeys.USER_SEKOLAH_KEY,allsiswa.get(i).getBaseurl().replace(".schoolportal.example/api/","").split("//")[1]);


                        // Marks one record as active, trying userId, then NIS, then token, each
                        // matched against the base URL just stored. The first match gets aktif
                        // "on".
                        LocalSiswa byUserId = LocalSiswa.findByuserIdAndBaseUrl(allsiswa.get(i).userId,PrefsHelper.getString(NotificationKeys.BASE_URL_KEY, AppConfig.baseUrl));
                        if(byUserId!=null){
                            byUserId.aktif = "on";
                            byUserId.save();

                        }else{
                            LocalSiswa byNis = LocalSiswa.findBynimAndBaseUrl(allsiswa.get(i).getNis(),PrefsHelper.getString(NotificationKeys.BASE_URL_KEY, AppConfig.baseUrl));
                            if(byNis!=null){
                                byNis.aktif = "on";
                                byNis.save();
                            }else{
                                LocalSiswa byToken = LocalSiswa.findByTokenUrl(allsiswa.get(i).getToken(),PrefsHelper.getString(NotificationKeys.BASE_URL_KEY, AppConfig.baseUrl));
                                if(byToken!=null){
                                    byToken.aktif = "on";
                                    byToken.save();
                                }

                            }


                        }
                        // After the session refresh, configureSchoolUrl applies the school's base
                        // URL and then starts loadSplashData.
                        AppSessionHelper.getInstance().refreshSession();
                        configureSchoolUrl(ModelResponLogin.getUsersekolah(EduPongoApplication.getComponent().getContext()));
                        return;
                    }else{
                        // An invalid entry asks the user to log that student out, and the loop
                        // moves on to the next entry.
                        view.showLogoutDialog(allsiswa.get(i).getName());
                    }

                }
                return;
            }
        }else{
            loadSplashData("");
        }

    }

    /**
     * With no stored students the login screen opens at once. Otherwise today's day is captured
     * before the version check, so any version or config record saved in this run is stamped with
     * it. versionName is passed along, but only versionCode is compared.
     */
    public void startSplash(Intent intent,SplashScreenActivity2 activity,String versionName,int versionCode){

        List<LocalSiswa> allsiswa = LocalSiswa.getAllsiswa();
        if(allsiswa!=null){
            if(allsiswa.size()>0){
                view.showProgress();
                calendar = Calendar.getInstance();
                todayDate = calendar.get(Calendar.DAY_OF_MONTH);
                AppConfig.baseUrl ="https://"+ ModelResponLogin.getUsersekolah(activity).toLowerCase().replace(" ","")+".schoolportal.example/api/";
                checkAppVersion(intent,activity,versionName,versionCode);
            }else{
                view.openLoginScreen();
            }
        }else{
            view.openLoginScreen();
        }


    }

    /**
     * Online, the latest version is fetched and cached, and the cache is then compared. Offline or
     * on any error, the last cached version is used. With no cache, the flow continues routing.
     */
    private void checkAppVersion(Intent intent,SplashScreenActivity2 activity,String versionName,int versionCode){
        // Offline, the cached record decides at once and no request is made.
        if (AppSessionHelper.getInstance().isNetworkConnected()) {

            app= EduPongoApplication.from(EduPongoApplication.getComponent().getContext());
            apiClient =app.getApi();
            disposables.add(apiClient.getlatesVer().observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribeWith(new DisposableObserver<ModelLatesVer>() {
                        @Override
                        public void onError(Throwable t) {

                            if(t instanceof SocketTimeoutException){
                                if(LocalUpdate.latestUpdate()!=null){
                                    handleUpdate(intent,activity,LocalUpdate.latestUpdate(),versionName,versionCode);
                                }else{
                                    routeByIntent(intent,activity);
                                }
                            }else{
                                if(t.getMessage()!=null){
                                    if(t.getMessage().contains("Failed to connect to")){
                                        // A connection failure also cancels every other tracked
                                        // request before the cached record decides.
                                        disposables.clear();
                                        if(LocalUpdate.latestUpdate()!=null){
                                            handleUpdate(intent,activity,LocalUpdate.latestUpdate(),versionName,versionCode);
                                        }else{
                                            routeByIntent(intent,activity);
                                        }
                                    }else{
                                        if(LocalUpdate.latestUpdate()!=null){
                                            handleUpdate(intent,activity,LocalUpdate.latestUpdate(),versionName,versionCode);
                                        }else{
                                            routeByIntent(intent,activity);
                                        }
                                    }

                                }else{
                                    if(LocalUpdate.latestUpdate()!=null){
                                        handleUpdate(intent,activity,LocalUpdate.latestUpdate(),versionName,versionCode);
                                    }else{
                                        routeByIntent(intent,activity);
                                    }
                                }
                            }

                        }

                        @Override
                        public void onComplete() {
                            // Runs after onNext has replaced the cache, so the freshly fetched
                            // version is the one compared.
                            if(LocalUpdate.latestUpdate()!=null){
                                handleUpdate(intent,activity,LocalUpdate.latestUpdate(),versionName,versionCode);
                            }else{
                                routeByIntent(intent,activity);
                            }
                        }

                        @Override
                        public void onNext(ModelLatesVer modelLatesVer) {
                            // An error response leaves the earlier cached record in place, and
                            // onComplete still compares it.
                            if(modelLatesVer.getError()==false){

                                if(LocalUpdate.latestUpdate()!=null){
                                    LocalUpdate.deleteLatesUpdate();
                                }

                                // The version code arrives as a string and is parsed to an int.
                                // The previous record was deleted above, so the cache holds one
                                // entry stamped with todayDate.
                                LocalUpdate update = new LocalUpdate(Integer.parseInt(modelLatesVer.getVersionCode()),
                                        modelLatesVer.getVersionName(),
                                        modelLatesVer.getUrgent(),
                                        todayDate);
                                update.save();

                            }
                        }
                    }));

        } else {
            if(LocalUpdate.latestUpdate()!=null){
                handleUpdate(intent,activity,LocalUpdate.latestUpdate(), versionName, versionCode);
            }else{
                routeByIntent(intent,activity);
            }

        }

    }

    /**
     * Routing goes on only when the cached code is not newer than the installed one. Example:
     * cached 42 with installed 42 continues routing, while cached 43 shows the update dialog with
     * the urgent flag and routing stops.
     */
    private void handleUpdate(Intent intent,SplashScreenActivity2 act, LocalUpdate latest,String versionName,int versionCode){

        if(latest.getKodeversi() <= versionCode) {

            routeByIntent(intent,act);
        }
        else {
            view.showUpdateDialog(latest.isUrgent());
        }
    }






    /**
     * Fetches the SPP limit and replaces the stored LocalBatas. onComplete counts the step only
     * when the stored record has an SPP value; otherwise an error message is shown and the step is
     * not counted. Timeouts retry up to two more times. Every other error still counts the step,
     * so splash can reach home.
     */
    public void loadSppLimit(){


        app= EduPongoApplication.from(EduPongoApplication.getComponent().getContext());
        apiClient =app.getApi();

        disposables.add(apiClient.getBatasSPP(PrefsHelper.getString(NotificationKeys.TOKEN_KEY,"")).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new DisposableObserver<ModelBatasSPP>() {
                    @Override
                    public void onError(Throwable t) {
                        if(t instanceof SocketTimeoutException){
                            if(batasRetries<=1){
                                loadSppLimit();
                                batasRetries= batasRetries +1;
                            }else{
                                loadedSteps+=1;
                                checkProgress();
                                view.showNetworkError();
                                t.printStackTrace();
                            }
                        }else{
                            // A connection failure counts the step without a message, and any
                            // other error also shows the error snackbar.
                            if(t.getMessage()!=null){
                                if(t.getMessage().contains("Failed to connect to")){
                                    disposables.remove(this);
                                    loadedSteps+=1;
                                    checkProgress();
                                }else{
                                    loadedSteps+=1;
                                    checkProgress();
                                    view.showErrorSnackbar();
                                }
                            }else{
                                loadedSteps+=1;
                                checkProgress();
                                view.showErrorSnackbar();
                            }
                        }

                    }

                    @Override
                    public void onComplete() {
                        if(LocalBatas.getBatas()!=null){
                            if(LocalBatas.getBatas().getSpp()!=null){
                                loadedSteps+=1;
                                checkProgress();
                            }else{
                                view.showErrorMessage();
                            }
                        }else{
                            view.showErrorMessage();
                        }
                    }

                    @Override
                    public void onNext(ModelBatasSPP modelBatasSPP) {

                        // An existing record is deleted first, so only one LocalBatas stays
                        // stored.
                        if(modelBatasSPP.error==false && modelBatasSPP.data!=null){
                            if (LocalBatas.getBatas() != null) {
                                LocalBatas.deleteAllbatas();
                            }

                            LocalBatas batas = new LocalBatas(
                                    modelBatasSPP.data.spp,
                                    modelBatasSPP.data.batasSppTgl,
                                    modelBatasSPP.data.keringananSpp,
                                    modelBatasSPP.data.keringananBulan);
                            batas.save();
                        }else{
                            // An error response cancels all pending steps and moves to the logout
                            // dialog instead of counting this step.
                            disposables.clear();
                            try{
                                LocalSiswa aktif = LocalSiswa.findByaktif("on");
                                if(aktif!=null){
                                    fallbackToOtherSiswa(aktif);
                                }else{
                                    view.showLogoutDialog("Murid");
                                }
                            }catch (NullPointerException e){
                                List<LocalBio> user = LocalBio.getAllbio();
                                if(user!=null) if(user.size()>0) if (e.getMessage()!= null)AppSessionHelper.getInstance().logError(e.getMessage(), user.get(0).getNis(),"Splash batas");

                            }
                        }
                    }
                }));


    }

    /**
     * Fetches the SPP config when online, and counts the step at once when offline. Unlike the
     * other steps, success is counted in onNext and onComplete does nothing. Timeouts retry up to
     * two more times while the network stays connected, and every other error counts the step.
     */
    private void loadSppConfig(){
        if (AppSessionHelper.getInstance().isNetworkConnected()) {
            try{
                app= EduPongoApplication.from(EduPongoApplication.getComponent().getContext());
                apiClient =app.getApi();

                disposables.add(apiClient.getConfigSPP(PrefsHelper.getString(NotificationKeys.TOKEN_KEY,""))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribeWith(new DisposableObserver<ModelConfigSpp>() {
                            @Override
                            public void onError(Throwable t) {

                                if(t instanceof SocketTimeoutException){
                                    if(configRetries<=1 && AppSessionHelper.getInstance().isNetworkConnected()){
                                        loadSppConfig();
                                        configRetries=configRetries+1;

                                    }else{
                                        loadedSteps+=1;
                                        checkProgress();
                                    }
                                }else{
                                    if(t.getMessage()!=null){
                                        if(t.getMessage().contains("Failed to connect to")){
                                            disposables.remove(this);
                                        }
                                    }
                                    loadedSteps+=1;
                                    checkProgress();
                                }

                            }

                            @Override
                            public void onComplete() {

                            }

                            @Override
                            public void onNext(ModelConfigSpp modelConfigSpp) {
                                if(modelConfigSpp.error==false && modelConfigSpp.data!=null){


                                    // The config is saved with todayDate, so loadSplashData skips
                                    // this request on a later run with the same day of month.
                                    new LocalConfigSpp(
                                            modelConfigSpp.data.name,
                                            todayDate).save();

                                    loadedSteps+=1;
                                    checkProgress();

                                }else{
                                    disposables.clear();
                                    try{
                                        LocalSiswa aktif = LocalSiswa.findByaktif("on");
                                        if(aktif!=null){
                                            fallbackToOtherSiswa(aktif);
                                        }else{
                                            view.showLogoutDialog("Murid");
                                        }
                                    }catch (NullPointerException e){
                                        List<LocalBio> user = LocalBio.getAllbio();
                                        if(user!=null) if(user.size()>0) if (e.getMessage()!= null)AppSessionHelper.getInstance().logError(e.getMessage(), user.get(0).getNis(),"splash confgspp");

                                    }
                                }
                            }
                        }));
            }catch(Exception e){
                // An exception while building the request is logged, and the step is not counted.
                List<LocalBio> user = LocalBio.getAllbio();
                if(user!=null) if(user.size()>0) if (e.getMessage()!= null)AppSessionHelper.getInstance().logError(e.getMessage(), user.get(0).getNis(),"Splash");

            }
        }else{
            loadedSteps+=1;
            checkProgress();
        }
    }


    private void configureSchoolUrl(String usersekolah) {
        try {
            if((LocalSiswa.findByaktif("on").getBaseurl()).equals(PrefsHelper.getString(NotificationKeys.BASE_URL_KEY,""))){
                if(usersekolah.contains(".schoolportal.example/api/")){

                    PrefsHelper.putString(NotificationKeys.BASE_URL_KEY,"");
                    PrefsHelper.putString(NotificationKeys.BASE_URL_KEY,usersekolah.toLowerCase().replace(" ",""));
                    ModelResponLogin.setUserSekolah(EduPongoApplication.getComponent().getContext(),PrefsHelper.getString(NotificationKeys.BASE_URL_KEY,AppConfig.baseUrl).replace(".schoolportal.example/api/","").split("//")[1]);
                    PrefsHelper.putString(NotificationKeys.USER_SEKOLAH_KEY,PrefsHelper.getString(NotificationKeys.BASE_URL_KEY,AppConfig.baseUrl).replace(".schoolportal.example/api/","").split("//")[1]);


                }else{
                    PrefsHelper.putString(NotificationKeys.BASE_URL_KEY,"");
                    PrefsHelper.putString(NotificationKeys.BASE_URL_KEY,"https://"+ usersekolah.toLowerCase().replace(" ","")+".schoolportal.example/api/");
                    ModelResponLogin.setUserSekolah(EduPongoApplication.getComponent().getContext(),PrefsHelper.getString(NotificationKeys.BASE_URL_KEY,AppConfig.baseUrl).replace(".schoolportal.example/api/","").split("//")[1]);
                    PrefsHelper.putString(NotificationKeys.USER_SEKOLAH_KEY,PrefsHelper.getString(NotificationKeys.BASE_URL_KEY,AppConfig.baseUrl).replace(".schoolportal.example/api/","").split("//")[1]);


                }
            }else{
                PrefsHelper.putString(NotificationKeys.BASE_URL_KEY,LocalSiswa.findByaktif("on").getBaseurl());
                ModelResponLogin.setUserSekolah(EduPongoApplication.getComponent().getContext(),LocalSiswa.findByaktif("on").getBaseurl().replace(".schoolportal.example/api/","").split("//")[1]);
                PrefsHelper.putString(NotificationKeys.USER_SEKOLAH_KEY,PrefsHelper.getString(NotificationKeys.BASE_URL_KEY,AppConfig.baseUrl).replace(".schoolportal.example/api/","").split("//")[1]);


            }

            // The client is cleared and fetched again only after the base URL preference changes,
            // and before loadSplashData sends its requests.
            app= EduPongoApplication.from(EduPongoApplication.getComponent().getContext());
            apiClient =app.getApi();
            app.clearApi();
            app= EduPongoApplication.from(EduPongoApplication.getComponent().getContext());
            apiClient=app.getApi();
            loadSplashData("");

        }
        catch (ArrayIndexOutOfBoundsException e){

            List<LocalBio> user = LocalBio.getAllbio();
            if(user!=null) if(user.size()>0) if (e.getMessage()!= null)AppSessionHelper.getInstance().logError(e.getMessage(), user.get(0).getNis(),"splash setBaseurl");

        }
    }

    /**
     * With an active student the session is reset and the app moves on using that student's NIS
     * and base URL; without one the session is logged out.
     */
    public void showActiveSiswa(SplashScreenActivity2 activity) {
        LocalSiswa aktif = LocalSiswa.findByaktif("on");

        if(aktif!=null){
            AppSessionHelper.getInstance().resetSessionAndNavigate(activity,aktif.getNis(),aktif.getBaseurl());
        }else{
            AppSessionHelper.getInstance().logout();
        }

    }

    /**
     * Copies a stored student's credentials into preferences. This runs only when students are
     * stored and either CHANGE_KEY is true or FIRST_TIME_KEY is below 5. Example: FIRST_TIME_KEY 0
     * lets it run, and once the active branch stores 5, later calls skip it unless CHANGE_KEY is
     * set again.
     */
    public void restoreSession() {
        List<LocalSiswa> siswa = LocalSiswa.getAllsiswa();

        if (siswa == null || siswa.size() == 0) {

            return;
        } else if (PrefsHelper.getBoolean(NotificationKeys.CHANGE_KEY, false)
                || PrefsHelper.getInt(NotificationKeys.FIRST_TIME_KEY, 0) < 5) {
            LocalSiswa aktif = LocalSiswa.findByaktif("on");


            if (aktif != null) {

                // Only this branch sets FIRST_TIME_KEY to 5 and clears CHANGE_KEY. The branch
                // without an active student leaves both as they are.
                PrefsHelper.putInt(NotificationKeys.FIRST_TIME_KEY, 5);
                PrefsHelper.putString(NotificationKeys.TOKEN_KEY, aktif.getToken());

                ModelResponLogin.setToken(EduPongoApplication.getComponent().getContext(), aktif.getToken());
                ModelResponLogin.setUserSekolah(EduPongoApplication.getComponent().getContext(), aktif.getBaseurl().replace(".schoolportal.example/api/", "").split("//")[1]);

                PrefsHelper.putString(NotificationKeys.USER_SEKOLAH_KEY, aktif.getBaseurl().replace(".schoolportal.example/api/", "").split("//")[1]);
                PrefsHelper.putString(NotificationKeys.BASE_URL_KEY, aktif.getBaseurl());

                PrefsHelper.putBoolean(NotificationKeys.CHANGE_KEY, false);
                AppSessionHelper.getInstance().refreshSession();
                return;
            }

            if (siswa.size() > 0) {
                // With no active student, only the first stored record is tried, using the same
                // validity check and activation order as activateFirstSiswa. If it is invalid, the
                // logout dialog is shown.
                if (siswa.get(0) != null && !siswa.get(0).getNis().equals("") && !siswa.get(0).getBaseurl().equals("") && !siswa.get(0).getToken().equals("")) {
                    PrefsHelper.putString(NotificationKeys.BASE_URL_KEY, "");
                    PrefsHelper.remove(NotificationKeys.LAST_UNIX_KEY);
                    PrefsHelper.remove(NotificationKeys.UNIX_KEY);
                    PrefsHelper.putInt(NotificationKeys.NOTIF_KEY_KEY, 0);
                    ModelResponLogin.setToken(EduPongoApplication.getComponent().getContext(), siswa.get(0).getToken());

                    ModelResponLogin.setUserSekolah(EduPongoApplication.getComponent().getContext(), siswa.get(0).getBaseurl().replace(".schoolportal.example/api/", "").split("//")[1]);

                    PrefsHelper.putString(NotificationKeys.TOKEN_KEY, siswa.get(0).getToken());
                    PrefsHelper.putString(NotificationKeys.USER_SEKOLAH_KEY, siswa.get(0).getBaseurl().replace(".schoolportal.example/api/", "").split("//")[1]);
                    PrefsHelper.putString(NotificationKeys.BASE_URL_KEY, siswa.get(0).getBaseurl());

                    LocalSiswa byUserId = LocalSiswa.findByuserIdAndBaseUrl(siswa.get(0).userId, PrefsHelper.getString(NotificationKeys.BASE_URL_KEY, AppConfig.baseUrl));
                    if (byUserId != null) {
                        byUserId.aktif = "on";
                        byUserId.save();
                    } else {
                        LocalSiswa byNis = LocalSiswa.findBynimAndBaseUrl(siswa.get(0).getNis(), PrefsHelper.getString(NotificationKeys.BASE_URL_KEY, AppConfig.baseUrl));
                        if (byNis != null) {
                            byNis.aktif = "on";
                            byNis.save();

                        } else {
                            LocalSiswa byToken = LocalSiswa.findByTokenUrl(siswa.get(0).getToken(), PrefsHelper.getString(NotificationKeys.BASE_URL_KEY, AppConfig.baseUrl));
                            if (byToken != null) {
                                byToken.aktif = "on";
                                byToken.save();
                            }

                        }


                    }
                    AppSessionHelper.getInstance().refreshSession();
                    configureSchoolUrl(ModelResponLogin.getUsersekolah(EduPongoApplication.getComponent().getContext()));


                } else {
                    view.showLogoutDialog("Murid");
                }

            }

        }

    }



    // Four steps (biodata, SPP config, SPP limit, device update); each is counted once done or loaded
    public void loadSplashData(String from){

        try {
            // The counter is reset so earlier counts do not carry over. Four steps are expected
            // from this point.
            maxSteps =4;
            loadedSteps =0;
            LocalSiswa aktif = LocalSiswa.findByaktif("on");
            if(aktif!=null){
                // The biodata request runs only when the active student has no userId, or when
                // there is no active student at all.
                if(aktif.getUserId()==null||aktif.getUserId().equals("")){
                    loadBiodata("");
                }else{

                    loadedSteps+=1;
                    checkProgress();
                }
            }else{
                loadBiodata("");
            }

            if(LocalConfigSpp.getConfigSPP()!=null){
                // A config record stamped with today's day of month is reused and the request is
                // skipped.
                if(LocalConfigSpp.getConfigSPP().getHari()==todayDate){
                    loadedSteps+=1;
                    checkProgress();
                }else{
                    loadSppConfig();
                }
            }else{
                loadSppConfig();
            }

            if(LocalBatas.getBatas()!=null){
                // The stored limit is reused only when both the SPP value and its date are
                // present.
                if(LocalBatas.getBatas().getSpp()!=null&&LocalBatas.getBatas().getBatasSppTgl()!= null){
                    loadedSteps +=1;
                    checkProgress();
                }else{
                    loadSppLimit();
                }
            }else{
                loadSppLimit();
            }

            // Started last, so steps served from cache are already counted before the device step.
            proceedToMain();
        }catch (Exception e){
            // Any exception here is logged under the first stored bio's NIS. Requests already
            // started keep running and can still complete their counts.
            List<LocalBio> user = LocalBio.getAllbio();
            if(user!=null) if(user.size()>0) if (e.getMessage()!= null)AppSessionHelper.getInstance().logError(e.getMessage(), user.get(0).getNis(),"Splash");

        }




    }

}
