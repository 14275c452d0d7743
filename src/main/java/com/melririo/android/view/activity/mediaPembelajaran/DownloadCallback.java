/*
 * Passes the Retrofit download response to a DownloadTask, together with the presenter, storage
 * type and file name this callback was built with.
 */
package com.melririo.android.view.activity.mediaPembelajaran;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

 class DownloadCallback implements Callback<ResponseBody> {

    final MediaPembelajaranPresenter presenter;
final String type;
final String fileName;

      DownloadCallback(MediaPembelajaranPresenter presenter, String type, String fileName){
          this.presenter = presenter;
          this.type = type;
          this.fileName = fileName;
      }

    @Override
    public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
        // On Android, Retrofit runs this callback on the main thread, so the body is written in
        // the task's background step instead.
        new DownloadTask(this, response).execute();
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {

    }
}
