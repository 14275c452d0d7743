/*
 * Receives the result of a queued download and passes the response, with the folder type and file
 * name, to a FileSaveTask that writes it off the main thread. A failed call is dropped with no
 * message.
 */
package com.melririo.android.chat;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class FileDownloadCallback implements Callback<ResponseBody> {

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
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        // Runs for every HTTP reply, including error statuses.
        new FileSaveTask(this, response).execute();
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {


    }


}
