/*
 * Turns a stored image path into a loadable URL and passes it to the attached view, ignoring any
 * failure such as a null path.
 */
package com.melririo.android.imagedetail;

import com.melririo.android.service.NotificationKeys;
import com.melririo.android.service.PrefsHelper;

import javax.inject.Inject;

public class ImagePresenter {

    ImageDetailView view;

    @Inject
    public ImagePresenter() {
    }

    public void loadImage(String imageurl) {
        try{
            String url="";
            // local files are stored under the app folder, others come from the school server
            if(imageurl.contains("SchoolPortal/SchoolPortal")){
                url="file://"+imageurl;
            }else {
                // The host name starts with the school value stored in preferences, or a fixed
                // fallback when none is stored, and the given path is appended after the host.
                url="https://"+ PrefsHelper.getString(NotificationKeys.USER_SEKOLAH_KEY,"tester")+".campus-portal.example/"+imageurl;
            }
            view.showImage(url);
        }catch (Exception ignored){

        }
    }

    public void attachView(ImageDetailView view){
        this.view=view;
    }
    public void detachView(){
        this.view=null;
    }
}
