package com.melririo.android.view.activity.mediaPembelajaran;

import android.os.AsyncTask;
import android.os.Build;

import com.melririo.android.data.MutableText;

import g.i0;

import j.r;

import java.io.IOException;

 /**
  * Chooses the save path by platform. Android 11 (R) and later use MediaStore; older versions
  * write directly to the folder.
  */
 class DownloadTask extends AsyncTask<Void, Void, Void> {
    final DownloadCallback callback;
    final r response;
   DownloadTask(DownloadCallback callback, r response){

        this.callback = callback;
        this.response = response;
    }
    @Override
    protected Void doInBackground(Void... voids) {
        if (response.a() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                try {
                    callback.presenter.saveScopedFile((i0) response.a(), callback.type, callback.fileName, (String) response.d().a("Content-Type"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                System.out.println("ppdf header"+ response.d().a("Content-Type"));
                callback.presenter.saveLegacyFile((i0) response.a(), callback.type, callback.fileName);
            }
        }else {
            // The message uses the "Toast#..." form that showMessage splits on '#'.
            org.greenrobot.eventbus.c_2.c().i(new MutableText("Toast#File not Found"));
        }
        return null;
    }
}
