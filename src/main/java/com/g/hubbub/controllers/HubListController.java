/*
 * Talks to the server about hubs: page data, a person's profile, leaving a hub and uploading a
 * story just captured. Most methods queue one asynchronous call on the shared Retrofit API
 * interface and pass the outcome to a listener or to the caller's Callback. uploadStory works
 * differently: it runs on a background executor, uploads the media first, then creates the post
 * with a blocking call. It reports the outcome to the rest of the app as a local broadcast rather
 * than through a callback, and it reads the session credentials from SettingsController.
 */
package com.g.hubbub.controllers;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.g.hubbub.retrofit.RetrofitHelper;
import com.g.hubbub.retrofit.model.community.post.Response;
import com.g.hubbub.retrofit.model.hub.HubData;
import com.g.hubbub.retrofit.model.hub.HubPerson;
import com.g.hubbub.tasksExecutor.DefaultExecutorSupplier;
import com.g.hubbub.utils.ConstantValues;
import com.g.hubbub.utils.MediaUploadUtils;
import com.google.gson.JsonObject;

import retrofit2.Callback;

/**
 * Hubs on the server: a hub's page data, its stories, leaving a hub, people's profiles.
 */
public class HubListController {

    private static final String TAG = "HubListController";
    private static HubListController instance;

    public interface JoinLeaveHubListener {
        void onSuccess();

        void onError();
    }

    public interface UserProfileListener {
        void onSuccess(HubPerson person);

        void onError();
    }

    /**
     * Lazily created shared instance, synchronized so that concurrent first calls do not create
     * two.
     */
    public static synchronized HubListController getInstance() {
        if (instance == null) {
            instance = new HubListController();
        }
        return instance;
    }

    // the hub's data (stories, people, chats, comments, polls, ...) goes to the callback
    public final void getHubData(Context context, String userId, String authKey, String hubId, String hubName,
                                 Callback<HubData> callback) {
        // The caller's Callback gets the raw Retrofit response or failure, so checking the HTTP
        // status and a null body is its job.
        RetrofitHelper.getApiInterface().getHubData(userId, authKey, hubId, hubName).enqueue(callback);
    }

    // a user's public profile (name, picture, bio)
    public final void getUserProfile(Context context, String userId, String authKey, String viewUserId,
                                     final UserProfileListener listener) {
        // The profile body goes to onSuccess as parsed and failures go to onError; the Context is
        // not used by the call.
        RetrofitHelper.getApiInterface().getUserProfile(userId, authKey, viewUserId)
                .enqueue(new RetrofitHelper.ResultCallback<HubPerson>() {
                    @Override
                    public void onResult(HubPerson body) {
                        listener.onSuccess(body);
                    }

                    @Override
                    public void onFailed() {
                        listener.onError();
                    }
                });
    }

    /**
     * Posts a story just taken to the hub (an empty hubId: to the landing page) in the background,
     * then sends "broadcast_file_upload_success" (from_upload_service) or "..._failure".
     */
    public final void uploadStory(final Context context, final String hubId, final String temporaryUserpostId,
                                  final String filePath, final String thumbnailPath, final boolean isImage) {
        // The application context is captured because the Runnable can outlive the caller, for
        // instance an Activity that finishes while the upload runs.
        final Context appContext = context.getApplicationContext();
        DefaultExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
            @Override
            public void run() {
                // Step one uploads the files. A null result means no post is created, userPostId
                // stays null and the failure broadcast goes out.
                JsonObject uploaded = MediaUploadUtils.uploadMedia(appContext, filePath, thumbnailPath, isImage);
                String userPostId = null;
                if (uploaded != null) {
                    try {
                        // execute() blocks, which is acceptable because this runs on a background
                        // thread. Network errors throw, and the catch turns them into the failure
                        // path. The temporary id is sent with the post and is also put into the
                        // broadcast as dummyUserPostId.
                        retrofit2.Response<Response> response = RetrofitHelper.getApiInterface().createPost(
                                SettingsController.getUserID(appContext), SettingsController.getAuthKey(appContext),
                                hubId, temporaryUserpostId, null, null, null,
                                MediaUploadUtils.getString(uploaded, "upload_key"),
                                isImage ? ConstantValues.CREATE_POST.STORY_PHOTO : ConstantValues.CREATE_POST.STORY_VIDEO,
                                null, ChatController.POST_TYPE_STORY).execute();
                        // Only a successful status with a non-null body yields an id; any other
                        // response leaves userPostId null and so selects the failure broadcast.
                        if (response.isSuccessful() && response.body() != null) {
                            userPostId = response.body().getUserpostId();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "story upload failed: " + e);
                    }
                }
                Intent result;
                // On success the broadcast carries the server's post id plus the thumbnail and URL
                // read from the upload result; on failure it carries only the local thumbnail
                // path.
                if (userPostId != null) {
                    result = new Intent("broadcast_file_upload_success");
                    result.putExtra("from_upload_service", true);
                    result.putExtra("user_post_id", userPostId);
                    result.putExtra("thumbnail", MediaUploadUtils.getString(uploaded, "thumbnail"));
                    result.putExtra("downloadUrl", MediaUploadUtils.getString(uploaded, "url"));
                } else {
                    result = new Intent("broadcast_file_upload_failure");
                    result.putExtra("thumbnail", thumbnailPath);
                }
                // Both outcomes carry the temporary id and the media kind, so a receiver can match
                // the result to the story it started.
                result.putExtra("dummyUserPostId", temporaryUserpostId);
                result.putExtra("isImage", isImage);
                MediaUploadUtils.sendLocalBroadcast(appContext, result);
            }
        });
    }

    public final void leaveHub(String hubId, String userId, String authKey, final JoinLeaveHubListener listener) {
        // Any result reported by the helper counts as success; the JsonObject body is ignored.
        RetrofitHelper.getApiInterface().leaveHub(hubId, userId, authKey)
                .enqueue(new RetrofitHelper.ResultCallback<JsonObject>() {
                    @Override
                    public void onResult(JsonObject body) {
                        listener.onSuccess();
                    }

                    @Override
                    public void onFailed() {
                        listener.onError();
                    }
                });
    }
}
