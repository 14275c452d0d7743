/*
 * Dagger members injector holding the ImagePresenter given to its constructor and assigning it to
 * a fragment's package-visible presenter field; the static method sets it directly.
 */
package com.melririo.android.imagedetail;

import dagger.MembersInjector;

public final class ImageDetailFragmentMembersInjector implements MembersInjector<ImageDetailFragment> {
    @Override
    public void injectMembers(ImageDetailFragment instance) {
        injectPresenter(instance,presenter);
    }

    public static void injectPresenter(ImageDetailFragment instance,ImagePresenter presenter){
        instance.presenter=presenter;
    }

    private ImagePresenter presenter;

    public ImageDetailFragmentMembersInjector(ImagePresenter presenter) {
        this.presenter = presenter;
    }
}
