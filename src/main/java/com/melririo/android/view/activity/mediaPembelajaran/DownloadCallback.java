package com.melririo.android.view.activity.mediaPembelajaran;

import g.i0;

import j.d_2;
import j.r;

 /**
  * Carries the presenter and the save parameters for a single download.
  */
 class DownloadCallback implements d_2<i0> {

    final MediaPembelajaranPresenter presenter;
final String type;
final String fileName;

      DownloadCallback(MediaPembelajaranPresenter presenter, String type, String fileName){
          this.presenter = presenter;
          this.type = type;
          this.fileName = fileName;
      }

    @Override
    public void a(j.b_2<i0> call, final r<i0> response) {
        // Saving runs in DownloadTask so stream I/O stays off the main thread.
        new DownloadTask(this, response).execute();
    }

    @Override
    public void b(j.b_2<i0> call, Throwable t) {

    }
}
