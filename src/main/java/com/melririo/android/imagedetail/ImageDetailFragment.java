/*
 * Shows one image whose path comes in the "imageurl" argument. The presenter turns the path into a
 * full URL and calls showImage, which loads it with Picasso. Setup injects, attaches and binds
 * before loading, so the ImageView exists when the callback arrives. The host activity must
 * implement ImageDetailListener, which receives the screen title.
 */
package com.melririo.android.imagedetail;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.melririo.android.EduPongoApplication;
import com.melririo.android.R;
import com.melririo.android.di.FragmentModule;
import com.melririo.android.injection.component.FeatureComponentImpl;
import com.melririo.android.view.Base.BaseFragment;
import com.squareup.picasso.Picasso;

import javax.inject.Inject;

public class ImageDetailFragment extends BaseFragment implements ImageDetailView {

    @Inject
    ImagePresenter presenter;

    ImageView imageView;

    ImageDetailListener listener;

    private void loadImageFromArgs(){
        // Needs arguments to be set; a missing key gives null, and the presenter's catch swallows
        // the resulting failure.
        String imageurl = getArguments().getString("imageurl");
        presenter.loadImage(imageurl);
        listener.showTitle("Detail Image");
    }
    private void bindViews(View view){
        imageView=view.findViewById(R.id.image_prev_image);
    }
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_detail_image;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host activity that does not implement ImageDetailListener makes attaching fail
            // with a ClassCastException.
            listener=(ImageDetailListener)activity;
        }catch (ClassCastException cce){
            throw new ClassCastException(activity.toString()+" must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    protected void initFragmentViews(Bundle savedInstanceState, View view) {
        injectDependencies();
        attachPresenter();
        bindViews(view);
        loadImageFromArgs();
    }

    public void injectDependencies() {
        FeatureComponentImpl
                .builder()
                .setAppComponent(EduPongoApplication.getComponent())
                .setFeatureModule(new FragmentModule(this))
                .build()
                .injectImageDetailFragment(this);
    }

    public void attachPresenter() {
        presenter.attachView(this);
    }

    public void detachPresenter() {
        presenter.detachView();
    }

    @Override
    public void showImage(String url) {
        // Exceptions thrown while starting the load are ignored, so the ImageView just stays
        // empty.
        try{
            Picasso.get()
                    .load(url)
                    .into(imageView);
        }catch (Exception ignored){

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the presenter's view reference so it no longer points at the destroyed view.
        detachPresenter();
    }

    public  interface  ImageDetailListener{
        void showTitle(String title);
    }
}
