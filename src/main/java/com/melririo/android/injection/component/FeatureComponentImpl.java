/*
 * Implements FeatureComponent for fragments in the same shape as ActivityComponentImpl does for
 * activities. Each public inject method forwards to a private helper. The helper constructs a new
 * presenter, passes it with the fragment to that fragment's members injector, and returns the same
 * fragment. Presenters are never cached here, so each injection call yields a separate presenter
 * object. A Builder, reached only through builder(), must receive a FragmentModule and an
 * AppComponent before build creates the component.
 */
package com.melririo.android.injection.component;

import com.melririo.android.di.FragmentModule;
import com.melririo.android.biayalain.BiayaLainFragment;
import com.melririo.android.biayalain.BiayaLainFragmentMembersInjector;
import com.melririo.android.biayalain.BiayaLainPresenter;
import com.melririo.android.chat.ChatPresenter;
import com.melririo.android.chat.ChatPresenterInjector;
import com.melririo.android.chat.LiveChatFragment;
import com.melririo.android.contact.ContactFragment;
import com.melririo.android.contact.ContactFragmentMembersInjector;
import com.melririo.android.contact.ContactPresenter;
import com.melririo.android.home.injection.DataRaporFragment;
import com.melririo.android.home.injection.HomePresenterMembersInjector;
import com.melririo.android.home.injection.DataRaporPresenter;
import com.melririo.android.home.presenter.HomeFragment;
import com.melririo.android.home.presenter.HomeFragmentMembersInjector;
import com.melririo.android.home.presenter.HomeFragmentPresenter;
import com.melririo.android.imagedetail.ImageDetailFragment;
import com.melririo.android.imagedetail.ImageDetailFragmentMembersInjector;
import com.melririo.android.imagedetail.ImagePresenter;
import com.melririo.android.pengumuman.list.PengumumanFragment;
import com.melririo.android.pengumuman.list.PengumumanFragmentMembersInjector;
import com.melririo.android.pengumuman.list.PengumumanPresenter;
import com.melririo.android.sentfile.SentFileFragment;
import com.melririo.android.sentfile.SentFileFragment_MembersInjector;
import com.melririo.android.sentfile.SentFilePresenter;
import com.melririo.android.spp.fragment.SppFragment;
import com.melririo.android.spp.fragment.SppFragment_MembersInjector;
import com.melririo.android.spp.fragment.SppPresenter;

import dagger.internal.Preconditions;

public final class FeatureComponentImpl implements FeatureComponent {
    private final FragmentModule module;

    /**
     * Private; only Builder.build calls it, after checking that both arguments were set.
     */
    private FeatureComponentImpl(FragmentModule module, AppComponent appComponent) {
        this.module = module;
    }

    public static Builder builder() {
        return new Builder();
    }

    private BiayaLainFragment injectBiayaLainFragmentMembers(BiayaLainFragment instance) {
        // A new BiayaLainPresenter is made per call, so a fragment that is re-created and injected
        // again starts with a fresh presenter, not the one its previous instance held.
        BiayaLainFragmentMembersInjector.injectPresenter(instance, new BiayaLainPresenter());
        return instance;
    }

    /**
     * This ChatPresenter is the one from the chat package, not the activity-level ChatPresenter
     * with the same simple name. Keep the imports distinct when editing.
     */
    private LiveChatFragment injectLiveChatFragmentMembers(LiveChatFragment instance) {
        ChatPresenterInjector.injectPresenter(instance, new ChatPresenter());
        return instance;
    }

    private ContactFragment injectContactFragmentMembers(ContactFragment instance) {
        ContactFragmentMembersInjector.injectPresenter(instance, new ContactPresenter());
        return instance;
    }

    /**
     * The fragment, presenter and injector all come from home.injection.
     */
    private DataRaporFragment injectDataRaporFragmentMembers(DataRaporFragment instance) {
        HomePresenterMembersInjector.injectPresenter(instance, new DataRaporPresenter());
        return instance;
    }

    private ImageDetailFragment injectImageDetailFragmentMembers(ImageDetailFragment instance) {
        ImageDetailFragmentMembersInjector.injectPresenter(instance, new ImagePresenter());
        return instance;
    }

    private HomeFragment injectHomeFragmentMembers(HomeFragment instance) {
        // HomeFragmentPresenter is a different class from the activity-level HomePresenter, and
        // both are built fresh, so the home activity and home fragment never share a presenter
        // instance.
        HomeFragmentMembersInjector.injectPresenter(instance, new HomeFragmentPresenter());
        return instance;
    }

    private PengumumanFragment injectPengumumanFragmentMembers(PengumumanFragment instance) {
        PengumumanFragmentMembersInjector.injectPresenter(instance, new PengumumanPresenter());
        return instance;
    }

    private SppFragment injectSppFragmentMembers(SppFragment instance) {
        // SppFragment and SentFileFragment use injectors with an underscore before MembersInjector
        // while the others here do not, so searching by one naming pattern misses some injectors.
        SppFragment_MembersInjector.injectPresenter(instance, new SppPresenter());
        return instance;
    }

    private SentFileFragment injectSentFileFragmentMembers(SentFileFragment instance) {
        SentFileFragment_MembersInjector.injectPresenter(instance, new SentFilePresenter());
        return instance;
    }

    /**
     * The overrides follow a different order from the interface and the helpers, which has no
     * effect. Each forwards its fragment and ignores the returned instance.
     */
    @Override
    public void injectImageDetailFragment(ImageDetailFragment imageDetailFragment) {
        injectImageDetailFragmentMembers(imageDetailFragment);
    }

    @Override
    public void injectSentFileFragment(SentFileFragment sentFileFragment) {
        injectSentFileFragmentMembers(sentFileFragment);
    }

    @Override
    public void injectPengumumanFragment(PengumumanFragment pengumumanFragment) {
        injectPengumumanFragmentMembers(pengumumanFragment);
    }

    @Override
    public void injectLiveChatFragment(LiveChatFragment liveChatFragment) {
        injectLiveChatFragmentMembers(liveChatFragment);
    }

    @Override
    public void injectHomeFragment(HomeFragment homeFragment) {
        injectHomeFragmentMembers(homeFragment);
    }

    @Override
    public void injectBiayaLainFragment(BiayaLainFragment biayaLainFragment) {
        injectBiayaLainFragmentMembers(biayaLainFragment);
    }

    @Override
    public void injectSppFragment(SppFragment sppFragment) {
        injectSppFragmentMembers(sppFragment);
    }

    @Override
    public void injectDataRaporFragment(DataRaporFragment dataRaporFragment) {
        injectDataRaporFragmentMembers(dataRaporFragment);
    }

    @Override
    public void injectContactFragment(ContactFragment contactFragment) {
        injectContactFragmentMembers(contactFragment);
    }

    /**
     * Its module setter is named setFeatureModule, not setModule as in the activity component's
     * builder, though the type it takes is FragmentModule.
     */
    public static final class Builder {
        private AppComponent appComponent;
        private FragmentModule featureModule;

        private Builder() {
        }

        public Builder setFeatureModule(FragmentModule featureModule) {
            // A null is rejected here with a NullPointerException, so the check in build only
            // fires when this setter was never called.
            this.featureModule = Preconditions.checkNotNull(featureModule);
            return this;
        }

        public Builder setAppComponent(AppComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        /**
         * featureModule is checked before appComponent, so a builder with neither set fails with
         * an IllegalStateException naming FragmentModule.
         */
        public FeatureComponent build() {
            Preconditions.checkBuilderRequirement(featureModule, FragmentModule.class);
            Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
            return new FeatureComponentImpl(featureModule, appComponent);
        }
    }
}
