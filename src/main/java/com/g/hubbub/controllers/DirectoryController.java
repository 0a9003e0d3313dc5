/*
 * Fetches the network's people directory from the server and passes the parsed result to the
 * caller's listener. A single request is queued on the shared Retrofit API interface. The helper's
 * result callback sends a result body to onSuccess and a failure to onError. The Context parameter
 * plays no part in the request.
 */
package com.g.hubbub.controllers;

import android.content.Context;

import com.g.hubbub.retrofit.RetrofitHelper;
import com.g.hubbub.retrofit.model.directory.DirectoryData;

/**
 * The people directory of the user's network.
 */
public class DirectoryController {

    private static final String TAG = "DirectoryController";
    private static DirectoryController instance;

    public interface DirectoryListener {
        void onSuccess(DirectoryData directoryData);

        void onError();
    }

    /**
     * Creates the shared controller on first use. The method is synchronized, so two threads
     * calling it for the first time at once still get the same instance.
     */
    public static synchronized DirectoryController getInstance() {
        if (instance == null) {
            instance = new DirectoryController();
        }
        return instance;
    }

    public final void getDirectoryData(Context context, String userId, String authKey, String networkId,
                                       final DirectoryListener listener) {
        RetrofitHelper.getApiInterface().getDirectory(userId, authKey, networkId)
                .enqueue(new RetrofitHelper.ResultCallback<DirectoryData>() {
                    @Override
                    public void onResult(DirectoryData body) {
                        listener.onSuccess(body);
                    }

                    @Override
                    public void onFailed() {
                        listener.onError();
                    }
                });
    }
}
