package com.melririo.android.chat;

import g.i0;

import j.r;

/**
 * Passes a successful download response, with its type and name, on to be saved. A failed call is
 * ignored.
 */
class FileDownloadCallback implements j.d_2<i0> {

    final ChatPresenter presenter;
    final String type;
    final String fileName;

    FileDownloadCallback(ChatPresenter presenter,
                         String type,
                         String fileName) {
        this.presenter = presenter;
        this.type = type;
        this.fileName = fileName;

    }

    @Override
    public void a(j.b_2<i0> call, r<i0> response) {
        new FileSaveTask(this, response).execute();
    }

    @Override
    public void b(j.b_2<i0> call, Throwable t) {


    }


}
