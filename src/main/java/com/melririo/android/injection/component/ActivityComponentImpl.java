/*
 * Implements ActivityComponent by giving each activity a newly built presenter. Each public inject
 * method forwards to a private helper. The helper calls that activity's members injector with a
 * presenter created on the spot, then returns the same instance, which the public method ignores.
 * No presenter is cached or shared here: two activities, or two injections of one activity,
 * receive separate presenter objects. The one exception is the profile screen, whose presenter
 * comes from a factory. Construction goes only through Builder, which checks that an
 * ActivityModule and an AppComponent were both supplied.
 */
package com.melririo.android.injection.component;

import com.melririo.android.di.ActivityModule;
import com.melririo.android.view.activity.Absensi.AbsensiActivity3;
import com.melririo.android.view.activity.Absensi.AbsensiActivity3MembersInjector;
import com.melririo.android.view.activity.Absensi.AbsensiPresenter;
import com.melririo.android.view.activity.BiodataSiswa.BiodataSiswaActivity2;
import com.melririo.android.view.activity.BiodataSiswa.BiodataSiswaActivity2_MembersInjector;
import com.melririo.android.view.activity.BiodataSiswa.BiodataSiswaPresenter;
import com.melririo.android.view.activity.DetailBiayaLain.DetailBiayaLainActivity2;
import com.melririo.android.view.activity.DetailBiayaLain.DetailBiayaLainMembersInjector;
import com.melririo.android.view.activity.DetailBiayaLain.DetailBiayaLainPresenter;
import com.melririo.android.view.activity.DetailPembayaran.DetailPembayaranActitivty2;
import com.melririo.android.view.activity.DetailPembayaran.DetailPembayaranMembersInjector;
import com.melririo.android.view.activity.DetailPembayaran.PaymentDetailPresenter;
import com.melririo.android.view.activity.DetailPengumuman.DetailPengumumanActivity;
import com.melririo.android.view.activity.DetailPengumuman.DetailPengumumanActivityMembersInjector;
import com.melririo.android.view.activity.DetailPengumuman.DetailPengumumanPresenter;
import com.melririo.android.view.activity.DetailProfileSekolah.DetailProfileSekolahActivity2;
import com.melririo.android.view.activity.DetailProfileSekolah.DetailProfileSekolahActivity2_MembersInjector;
import com.melririo.android.view.activity.DetailProfileSekolah.DetailProfilePresenter;
import com.melririo.android.view.activity.Home.HomeActivity;
import com.melririo.android.view.activity.Home.HomeActivity_MembersInjector;
import com.melririo.android.view.activity.Home.HomePresenter;
import com.melririo.android.view.activity.LiveChat.ChatPresenter;
import com.melririo.android.view.activity.LiveChat.LiveChatActivity;
import com.melririo.android.view.activity.LiveChat.LiveChatActivityMembersInjector;
import com.melririo.android.view.activity.Login.LoginActivity2;
import com.melririo.android.view.activity.Login.LoginActivityMembersInjector;
import com.melririo.android.view.activity.Login.LoginPresenter;
import com.melririo.android.view.activity.ProfileSekolah.ProfileSekolahActivity2;
import com.melririo.android.view.activity.ProfileSekolah.ProfileSekolahActivityInjector;
import com.melririo.android.view.activity.ProfileSekolah.ProfileSekolahPresenterFactory;
import com.melririo.android.view.activity.SplashScreen.SplashPresenter;
import com.melririo.android.view.activity.SplashScreen.SplashScreenActivity2;
import com.melririo.android.view.activity.SplashScreen.SplashScreenInjector;
import com.melririo.android.view.activity.mediaPembelajaran.MediaPembelajaran;
import com.melririo.android.view.activity.mediaPembelajaran.MediaPembelajaranPresenter;
import com.melririo.android.view.activity.mediaPembelajaran.MediaPembelajaranPresenter_MembersInjector;
import com.melririo.android.view.activity.rapor.Rapor;
import com.melririo.android.view.activity.rapor.RaporMembersInjector;
import com.melririo.android.view.activity.rapor.RaporPresenter;

import dagger.internal.Preconditions;

public final class ActivityComponentImpl implements ActivityComponent {

    private final ActivityModule module;

    /**
     * Private, so instances come only from Builder.build, which has already rejected a missing
     * module or AppComponent.
     */
    private ActivityComponentImpl(ActivityModule module, AppComponent appComponent) {
        this.module = module;
    }

    /**
     * A new SplashPresenter is constructed on every call, so state held by a presenter from an
     * earlier injection is not carried into this one.
     */
    private SplashScreenActivity2 injectSplashScreenMembers(SplashScreenActivity2 instance) {
        SplashScreenInjector.injectPresenter(instance, new SplashPresenter());
        return instance;
    }


    /**
     * The returned Builder starts empty; setModule and setAppComponent must both be called before
     * build, or build throws.
     */
    public static Builder builder() {
        return new Builder();
    }

    private AbsensiActivity3 injectAbsensiMembers(AbsensiActivity3 instance) {
        AbsensiActivity3MembersInjector.injectPresenter(instance, new AbsensiPresenter());
        return instance;
    }

    private BiodataSiswaActivity2 injectBiodataSiswaMembers(BiodataSiswaActivity2 instance) {
        // Unlike the other helpers, this one goes through injectMembers rather than
        // injectPresenter; the presenter passed is still a new BiodataSiswaPresenter on each call.
        BiodataSiswaActivity2_MembersInjector.injectMembers(instance, new BiodataSiswaPresenter());
        return instance;
    }

    private DetailBiayaLainActivity2 injectDetailBiayaLainMembers(DetailBiayaLainActivity2 instance) {
        DetailBiayaLainMembersInjector.injectPresenter(instance, new DetailBiayaLainPresenter());
        return instance;
    }

    private DetailPembayaranActitivty2 injectDetailPembayaranMembers(DetailPembayaranActitivty2 instance) {
        // The presenter type, PaymentDetailPresenter, does not share its activity's
        // DetailPembayaran prefix, so searching by that prefix will not find it.
        DetailPembayaranMembersInjector.injectPresenter(instance, new PaymentDetailPresenter());
        return instance;
    }

    private DetailPengumumanActivity injectDetailPengumumanMembers(DetailPengumumanActivity instance) {
        DetailPengumumanActivityMembersInjector.injectPresenter(instance, new DetailPengumumanPresenter());
        return instance;
    }

    private DetailProfileSekolahActivity2 injectDetailProfileSekolahMembers(DetailProfileSekolahActivity2 instance) {
        DetailProfileSekolahActivity2_MembersInjector.injectPresenter(instance, new DetailProfilePresenter());
        return instance;
    }

    private HomeActivity injectHomeMembers(HomeActivity instance) {
        HomeActivity_MembersInjector.injectPresenter(instance, new HomePresenter());
        return instance;
    }

    private LiveChatActivity injectLiveChatMembers(LiveChatActivity instance) {
        // ChatPresenter here is the one imported from view.activity.LiveChat. A class with the
        // same simple name in the chat package serves LiveChatFragment, so this import decides
        // which presenter the activity gets.
        LiveChatActivityMembersInjector.injectPresenter(instance, new ChatPresenter());
        return instance;
    }

    private LoginActivity2 injectLoginMembers(LoginActivity2 instance) {
        LoginActivityMembersInjector.injectPresenter(instance, new LoginPresenter());
        return instance;
    }

    private MediaPembelajaran injectMediaPembelajaranMembers(MediaPembelajaran instance) {
        MediaPembelajaranPresenter_MembersInjector.injectPresenter(instance, new MediaPembelajaranPresenter());
        return instance;
    }

    private ProfileSekolahActivity2 injectProfileSekolahMembers(ProfileSekolahActivity2 instance) {
        // Only this helper obtains its presenter from ProfileSekolahPresenterFactory.create()
        // instead of a constructor. Whether each profile activity gets its own presenter therefore
        // depends on that factory.
        ProfileSekolahActivityInjector.injectPresenter(instance, ProfileSekolahPresenterFactory.create());
        return instance;
    }

    private Rapor injectRaporMembers(Rapor instance) {
        RaporMembersInjector.injectPresenter(instance, new RaporPresenter());
        return instance;
    }

    /**
     * Each public override forwards to its private helper and drops the returned value. The
     * activity passed in is filled in place, and the caller gets nothing back.
     */
    @Override
    public void injectLoginActivity(LoginActivity2 loginActivity) {
        injectLoginMembers(loginActivity);
    }

    @Override
    public void injectMediaPembelajaran(MediaPembelajaran mediaPembelajaran) {
        injectMediaPembelajaranMembers(mediaPembelajaran);
    }

    @Override
    public void injectDetailBiayaLainActivity(DetailBiayaLainActivity2 detailBiayaLainActivity) {
        injectDetailBiayaLainMembers(detailBiayaLainActivity);
    }

    @Override
    public void injectLiveChatActivity(LiveChatActivity liveChatActivity) {
        injectLiveChatMembers(liveChatActivity);
    }

    @Override
    public void injectBiodataSiswaActivity(BiodataSiswaActivity2 biodataSiswaActivity2) {
        injectBiodataSiswaMembers(biodataSiswaActivity2);
    }

    @Override
    public void injectHomeActivity(HomeActivity homeActivity) {
        injectHomeMembers(homeActivity);
    }

    @Override
    public void injectRapor(Rapor rapor) {
        injectRaporMembers(rapor);
    }

    @Override
    public void injectAbsensiActivity(AbsensiActivity3 absensiActivity) {
        injectAbsensiMembers(absensiActivity);
    }

    @Override
    public void injectSplashScreenActivity(SplashScreenActivity2 splashScreenActivity) {
        injectSplashScreenMembers(splashScreenActivity);
    }

    @Override
    public void injectDetailProfileSekolahActivity(DetailProfileSekolahActivity2 detailProfileSekolahActivity) {
        injectDetailProfileSekolahMembers(detailProfileSekolahActivity);
    }

    @Override
    public void injectDetailPengumumanActivity(DetailPengumumanActivity detailPengumumanActivity) {
        injectDetailPengumumanMembers(detailPengumumanActivity);
    }

    @Override
    public void injectDetailPembayaranActivity(DetailPembayaranActitivty2 detailPembayaranActitivty) {
        injectDetailPembayaranMembers(detailPembayaranActitivty);
    }

    @Override
    public void injectProfileSekolahActivity(ProfileSekolahActivity2 profileSekolahActivity) {
        injectProfileSekolahMembers(profileSekolahActivity);
    }

    /**
     * Collects the two required inputs before construction; its constructor is private, so it is
     * reached only through builder().
     */
    public static final class Builder {
        private AppComponent appComponent;
        private ActivityModule module;

        private Builder() {
        }

        public Builder setModule(ActivityModule module) {
            // checkNotNull throws a NullPointerException at once for a null module, so a null can
            // never reach build and look like a setter that was simply not called.
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public Builder setAppComponent(AppComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        /**
         * checkBuilderRequirement throws an IllegalStateException naming the class whose setter
         * was never called. The module is checked first, so with neither set the error names
         * ActivityModule rather than AppComponent.
         */
        public ActivityComponent build() {
            Preconditions.checkBuilderRequirement(module, ActivityModule.class);
            Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
            return new ActivityComponentImpl(module, appComponent);
        }
    }
}
