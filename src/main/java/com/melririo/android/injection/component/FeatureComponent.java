/*
 * Declares injection entry points for the app's fragments, one method per fragment class, each
 * filling that fragment's injectable members. FeatureComponentImpl implements it by handing each
 * fragment a newly built presenter.
 */
package com.melririo.android.injection.component;

import com.melririo.android.di.FragmentModule;
import com.melririo.android.biayalain.BiayaLainFragment;
import com.melririo.android.chat.LiveChatFragment;
import com.melririo.android.contact.ContactFragment;
import com.melririo.android.home.injection.DataRaporFragment;
import com.melririo.android.home.presenter.HomeFragment;
import com.melririo.android.imagedetail.ImageDetailFragment;
import com.melririo.android.pengumuman.list.PengumumanFragment;
import com.melririo.android.sentfile.SentFileFragment;
import com.melririo.android.spp.fragment.SppFragment;

import dagger.Component;

/**
 * Building this component needs an AppComponent instance as well as a FragmentModule, matching how
 * ActivityComponent is set up for activities.
 */
@Component(dependencies = {AppComponent.class}, modules = {FragmentModule.class})
public interface FeatureComponent {

  void injectBiayaLainFragment(BiayaLainFragment biayaLainFragment);

  void injectImageDetailFragment(ImageDetailFragment imageDetailFragment);

  void injectHomeFragment(HomeFragment homeFragment);

  void injectSppFragment(SppFragment sppFragment);

  void injectSentFileFragment(SentFileFragment sentFileFragment);// sentfile fragment

  void injectDataRaporFragment(DataRaporFragment dataRaporFragment);

  void injectLiveChatFragment(LiveChatFragment liveChatFragment);

  void injectPengumumanFragment(PengumumanFragment pengumumanFragment);

  void injectContactFragment(ContactFragment contactFragment);
}
