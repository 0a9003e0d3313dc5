/*
 * Wraps three server calls for the landing page and hands each outcome to a caller's listener.
 * Each method builds a request through RetrofitHelper's API interface and enqueues a
 * ResultCallback, whose onResult or onFailed maps to the listener's success or error method. Only
 * getLandingPagePosts writes state: before it notifies the listener, it stores the posts, pinned
 * posts and welcome message through SettingsController. The class has one lazily created shared
 * instance and keeps no per-call fields.
 */
package com.g.hubbub.controllers;

import android.content.Context;

import com.g.hubbub.retrofit.RetrofitHelper;
import com.g.hubbub.retrofit.model.WelcomePostsModel;
import com.g.hubbub.retrofit.model.hub.HubStory;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The landing (welcome) page on the server: its posts, pinned posts, stories and welcome text;
 * creating and deleting welcome posts. The landing page is cached through SettingsController.
 */
public class WelcomePostsController {

    private static final String TAG = "WelcomePostsController";
    /**
     * Created on the first getInstance call; the synchronized getter keeps two threads from each
     * building one.
     */
    private static WelcomePostsController instance;

    /**
     * The two post lists may be null, as getLandingPagePosts checks before caching them, and
     * stories is null when the response has no "stories" key.
     */
    public interface LandingPostListener {
        void onSuccess(ArrayList<WelcomePostsModel.Message> welcomePosts, ArrayList<WelcomePostsModel.Message> pinnedPosts,
                       ArrayList<HubStory> stories, String welcomeMessage);

        void onError();
    }

    public interface WelcomePostCreatedListener {
        void onSuccess();

        void onError();
    }

    /**
     * deleteWelcomePost calls onDeleted and then onSuccess for the same response, so a listener
     * hears both for one deletion.
     */
    public interface WelcomePostsListener {
        void onSuccess(ArrayList<WelcomePostsModel.Message> welcomePosts, String ads);

        void onDeleted();

        void onError();
    }

    public static synchronized WelcomePostsController getInstance() {
        if (instance == null) {
            instance = new WelcomePostsController();
        }
        return instance;
    }

    // fromId "0" is the newest page
    public final void getLandingPagePosts(Context context, String userId, String authKey, String networkId,
                                          String fromId, final LandingPostListener listener) {
        // The callback keeps the application context, so the cache writes don't hold on to the
        // caller's context, such as an activity, while the request is in flight.
        final Context appContext = context.getApplicationContext();
        RetrofitHelper.getApiInterface().getLandingPagePosts(userId, authKey, networkId, fromId)
                .enqueue(new RetrofitHelper.ResultCallback<JsonObject>() {
                    @Override
                    public void onResult(JsonObject body) {
                        Gson gson = new Gson();
                        // The same JSON body is read twice: once into WelcomePostsModel, and once
                        // for the "stories" array, which is parsed separately into a list of
                        // HubStory.
                        WelcomePostsModel model = gson.fromJson(body, WelcomePostsModel.class);
                        // stories is null, not an empty list, when the key is absent.
                        ArrayList<HubStory> stories = body.has("stories")
                                ? gson.fromJson(body.get("stories"), new TypeToken<ArrayList<HubStory>>() {}.getType())
                                : null;
                        // Null lists are not written, so cached posts or pinned posts from an
                        // earlier load stay; the welcome message below is written even when it is
                        // null.
                        if (model.getPosts() != null) {
                            SettingsController.saveWelcomePosts(appContext, model.getPosts());
                        }
                        if (model.getPinnedPosts() != null) {
                            SettingsController.savePinnedPosts(appContext, model.getPinnedPosts());
                        }
                        SettingsController.setWelcomeMessage(appContext, model.getWelcomeMessage());
                        // The listener runs after the cache writes and gets the same lists, which
                        // may be null.
                        listener.onSuccess(model.getPosts(), model.getPinnedPosts(), stories, model.getWelcomeMessage());
                    }

                    @Override
                    public void onFailed() {
                        listener.onError();
                    }
                });
    }

    // a text post; its media, if any, is sent by UploadWelcomePostService
    public final void createWelcomePost(String userId, String authKey, String networkId, String temporaryUserpostId,
                                        String lat, String lng, String body, String datetime,
                                        final WelcomePostCreatedListener listener) {
        // The last two arguments are passed as null; the response body is not read, so only
        // success or failure reaches the listener.
        RetrofitHelper.getApiInterface().createWelcomePost(userId, authKey, networkId, temporaryUserpostId, lat, lng,
                body, datetime, null, null)
                .enqueue(new RetrofitHelper.ResultCallback<JsonObject>() {
                    @Override
                    public void onResult(JsonObject result) {
                        listener.onSuccess();
                    }

                    @Override
                    public void onFailed() {
                        listener.onError();
                    }
                });
    }

    // the answer holds the welcome posts left and the ads text
    public final void deleteWelcomePost(String userId, String authKey, String networkId, String userPostId,
                                        final WelcomePostsListener listener) {
        // Here the response is parsed directly into WelcomePostsModel, and nothing goes to
        // SettingsController, so the cached welcome posts are not updated by a deletion.
        RetrofitHelper.getApiInterface().deleteWelcomePost(userId, authKey, networkId, userPostId)
                .enqueue(new RetrofitHelper.ResultCallback<WelcomePostsModel>() {
                    @Override
                    public void onResult(WelcomePostsModel body) {
                        // onDeleted comes first, then onSuccess with the remaining posts and the
                        // ads text from the same body.
                        listener.onDeleted();
                        listener.onSuccess(body.getPosts(), body.getAds());
                    }

                    @Override
                    public void onFailed() {
                        listener.onError();
                    }
                });
    }
}
