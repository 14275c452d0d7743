/*
 * Writes a downloaded response body off the main thread through the presenter reached via the
 * callback. Android 11 and newer save through MediaStore with the response Content-Type, and older
 * versions write the file directly.
 */
package com.melririo.android.view.activity.mediaPembelajaran;

import android.os.AsyncTask;
import android.os.Build;

import com.melririo.android.data.MutableText;

import okhttp3.ResponseBody;

import retrofit2.Response;

import java.io.IOException;

 class DownloadTask extends AsyncTask<Void, Void, Void> {
    final DownloadCallback callback;
    final Response<ResponseBody> response;
   DownloadTask(DownloadCallback callback, Response<ResponseBody> response){

        this.callback = callback;
        this.response = response;
    }
    @Override
    protected Void doInBackground(Void... voids) {
        if (response.body() != null) {
            // Build.VERSION_CODES.R is Android 11. The Content-Type header is passed as read and
            // is null when the header is absent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                try {
                    callback.presenter.saveScopedFile(response.body(), callback.type, callback.fileName, response.headers().get("Content-Type"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                System.out.println("ppdf header"+ response.headers().get("Content-Type"));
                callback.presenter.saveLegacyFile(response.body(), callback.type, callback.fileName);
            }
        }else {
            // A null body is reported as a "Toast#message" event, the form the presenter's
            // showMessage splits at '#'.
            org.greenrobot.eventbus.EventBus.getDefault().post(new MutableText("Toast#File not Found"));
        }
        return null;
    }
}
