/*
 * Sends and removes hub admins' broadcast posts through the shared Retrofit API and reports back
 * through the two listener interfaces. Each method enqueues one asynchronous call. Its
 * RetrofitHelper.ResultCallback turns the outcome into exactly one listener path: the success
 * callbacks on a result, or onError on a failure.
 */
package com.g.hubbub.controllers;

import android.content.Context;

import com.g.hubbub.retrofit.RetrofitHelper;
import com.g.hubbub.retrofit.model.community.post.Response;
import com.google.gson.JsonObject;

/**
 * Hub admins' broadcast posts on the server.
 */
public class AdminBroadcastController {

    private static final String TAG = "AdminBroadcastController";
    /**
     * The single shared controller, made on the first getInstance call and kept for the life of
     * the process; it holds no other state.
     */
    private static AdminBroadcastController instance;

    public interface AdminBroadcastListener {
        void onSuccess();

        // the post with this id is gone and may be dropped from the lists
        void deleteItem(String postId);

        void onError();
    }

    public interface CreateAdminPostListener {
        void onSuccess(String userpostId);

        void onError();
    }

    /**
     * Synchronized so that two threads calling at once cannot each create a controller.
     */
    public static synchronized AdminBroadcastController getInstance() {
        if (instance == null) {
            instance = new AdminBroadcastController();
        }
        return instance;
    }

    public final void deleteAdminPost(String ownerId, String authKey, String hubId, final String userPostId,
                                      final AdminBroadcastListener listener) {
        // The caller supplies the owner id and auth key here; createAdminPost instead reads them
        // from SettingsController.
        RetrofitHelper.getApiInterface().deleteAdminPost(ownerId, authKey, hubId, userPostId)
                .enqueue(new RetrofitHelper.ResultCallback<JsonObject>() {
                    @Override
                    public void onResult(JsonObject body) {
                        // deleteItem runs before onSuccess, so the post is already out of the
                        // caller's lists when the success handling starts; neither runs on
                        // failure.
                        listener.deleteItem(userPostId);
                        listener.onSuccess();
                    }

                    @Override
                    public void onFailed() {
                        listener.onError();
                    }
                });
    }

    // a broadcast to the hub: a text, or media by the upload key and content type of an earlier upload
    public final void createAdminPost(Context context, String hubId, String temporaryUserpostId, String body,
                                      String uploadKey, String contentType, final CreateAdminPostListener listener) {
        // The user id and auth key come from the stored settings. The temporary id lets the caller
        // match the server's answer with the post it is already showing.
        RetrofitHelper.getApiInterface().createAdminPost(SettingsController.getUserID(context),
                SettingsController.getAuthKey(context), hubId, temporaryUserpostId, body, uploadKey, contentType)
                .enqueue(new RetrofitHelper.ResultCallback<Response>() {
                    @Override
                    public void onResult(Response answer) {
                        // Hands on only the server's userpost id from the answer; the rest of the
                        // Response is not passed on.
                        listener.onSuccess(answer.getUserpostId());
                    }

                    @Override
                    public void onFailed() {
                        listener.onError();
                    }
                });
    }
}
