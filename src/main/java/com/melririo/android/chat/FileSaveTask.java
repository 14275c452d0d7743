package com.melririo.android.chat;

import android.os.AsyncTask;

import g.i0;

import j.r;

/**
 * Runs saveDownloadedFile on an AsyncTask background thread, so the body is written to disk there.
 */
class FileSaveTask extends AsyncTask<Void, Void, Void> {

    final FileDownloadCallback callback;
    final r response;

    FileSaveTask(FileDownloadCallback callback, r response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        callback.presenter.saveDownloadedFile(
                (i0) response.a(),
                callback.type,
                callback.fileName);
        return null;

    }


}
