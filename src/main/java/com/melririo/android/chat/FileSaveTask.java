/*
 * Runs ChatPresenter.saveDownloadedFile on an AsyncTask background thread with the response body
 * and the callback's type and file name. A response without a body is skipped, and the task
 * returns no result.
 */
package com.melririo.android.chat;

import android.os.AsyncTask;

import okhttp3.ResponseBody;

import retrofit2.Response;

class FileSaveTask extends AsyncTask<Void, Void, Void> {

    final FileDownloadCallback callback;
    final Response<ResponseBody> response;

    FileSaveTask(FileDownloadCallback callback, Response<ResponseBody> response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // A reply without a body (a non-2xx status) has nothing to save.
        if (response.body() == null) {
            return null;
        }
        callback.presenter.saveDownloadedFile(
                response.body(),
                callback.type,
                callback.fileName);
        return null;

    }


}
