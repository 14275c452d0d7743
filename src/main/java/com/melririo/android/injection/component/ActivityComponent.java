/*
 * Declares the injection entry points for the app's activity screens. Each method takes one
 * activity of an exact concrete class and fills its injectable members; the implementing component
 * does this by handing the activity a presenter. A caller builds the component from an
 * ActivityModule and an AppComponent. It then calls the one method whose parameter matches its
 * activity's class, such as AbsensiActivity3 or DetailPembayaranActitivty2.
 */
package com.melririo.android.injection.component;

import com.melririo.android.di.ActivityModule;
import com.melririo.android.view.activity.Absensi.AbsensiActivity3;
import com.melririo.android.view.activity.BiodataSiswa.BiodataSiswaActivity2;
import com.melririo.android.view.activity.DetailBiayaLain.DetailBiayaLainActivity2;
import com.melririo.android.view.activity.DetailPembayaran.DetailPembayaranActitivty2;
import com.melririo.android.view.activity.DetailPengumuman.DetailPengumumanActivity;
import com.melririo.android.view.activity.DetailProfileSekolah.DetailProfileSekolahActivity2;
import com.melririo.android.view.activity.Home.HomeActivity;
import com.melririo.android.view.activity.LiveChat.LiveChatActivity;
import com.melririo.android.view.activity.Login.LoginActivity2;
import com.melririo.android.view.activity.ProfileSekolah.ProfileSekolahActivity2;
import com.melririo.android.view.activity.SplashScreen.SplashScreenActivity2;
import com.melririo.android.view.activity.mediaPembelajaran.MediaPembelajaran;
import com.melririo.android.view.activity.rapor.Rapor;

import dagger.Component;

/**
 * Because AppComponent is listed as a dependency, an instance of it must be supplied when building
 * this component, alongside ActivityModule, its only module.
 */
@Component(dependencies = AppComponent.class, modules = {ActivityModule.class})
public interface ActivityComponent {

  void injectHomeActivity(HomeActivity homeActivity);

  void injectRapor(Rapor rapor);


  // Parameter types are concrete classes with suffixes such as 3 or 2, so another variant or
  // subclass of a screen has no matching method until one is declared here and implemented.
  void injectAbsensiActivity(AbsensiActivity3 absensiActivity);

  void injectBiodataSiswaActivity(BiodataSiswaActivity2 biodataSiswaActivity2);


  void injectLoginActivity(LoginActivity2 loginActivity);

  void injectProfileSekolahActivity(ProfileSekolahActivity2 profileSekolahActivity);

  void injectLiveChatActivity(LiveChatActivity liveChatActivity);

  void injectDetailPengumumanActivity(DetailPengumumanActivity detailPengumumanActivity);

  void injectMediaPembelajaran(MediaPembelajaran mediaPembelajaran);

  void injectDetailBiayaLainActivity(DetailBiayaLainActivity2 detailBiayaLainActivity);

  void injectSplashScreenActivity(SplashScreenActivity2 splashScreenActivity);

  void injectDetailProfileSekolahActivity(DetailProfileSekolahActivity2 detailProfileSekolahActivity);

  void injectDetailPembayaranActivity(DetailPembayaranActitivty2 detailPembayaranActitivty);
}
