/*
 * Sends one-off actions on posts, users and chats to the server and reports only success or
 * failure. Most post actions go through postAction, which passes an action string to the generic
 * userPostAction endpoint. Blocking and muting use their own endpoints. All methods except
 * getReactions share callback(), which drops the response body and maps the helper's result and
 * failure to onSuccess and onError. getReactions takes explicit credentials and returns a map of
 * reactions.
 */
package com.g.hubbub.controllers;

import android.content.Context;

import com.g.hubbub.retrofit.RetrofitHelper;
import com.g.hubbub.utils.ConstantValues;
import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;

/**
 * Actions on posts, users and chats: like, unlike, react, report, flag, pin, block, mute. The
 * user's id and auth key come from the saved settings.
 */
public class LikePostController {

    private static final String TAG = "LikePostController";
    /**
     * An action string defined in this class instead of ConstantValues; flagPost hands it to
     * postAction like the other action constants.
     */
    public static final String FLAG_USER_POST_URL = "userpost_flag";
    private static LikePostController instance;

    public interface LikePostListener {
        void onSuccess();

        void onError();
    }

    public interface ReactionsListener {
        // reaction (emoji) -> names of the people who reacted with it
        void onSuccess(Map<String, String[]> reactions);

        void onError();
    }

    /**
     * Lazily created shared instance; synchronized against concurrent first calls.
     */
    public static synchronized LikePostController getInstance() {
        if (instance == null) {
            instance = new LikePostController();
        }
        return instance;
    }

    public final void likePost(Context context, String userPostId, LikePostListener listener) {
        postAction(context, ConstantValues.LIKE_USER_POST.LIKE_USER_POST_URL, userPostId, null, null, listener);
    }

    public final void unlikePost(Context context, String userPostId, LikePostListener listener) {
        postAction(context, ConstantValues.LIKE_USER_POST.DISLIKE_USER_POST_URL, userPostId, null, null, listener);
    }

    // an emoji reaction is a like that carries the reaction
    public final void addReaction(Context context, String userPostId, String reaction, LikePostListener listener) {
        // Same endpoint as likePost; the only difference is the non-null reaction argument.
        postAction(context, ConstantValues.LIKE_USER_POST.LIKE_USER_POST_URL, userPostId, null, reaction, listener);
    }

    public final void removeReaction(Context context, String userPostId, LikePostListener listener) {
        // Sends exactly the same request as unlikePost: no reaction value is included.
        postAction(context, ConstantValues.LIKE_USER_POST.DISLIKE_USER_POST_URL, userPostId, null, null, listener);
    }

    public final void reportPost(Context context, String userPostId, LikePostListener listener) {
        postAction(context, ConstantValues.LIKE_USER_POST.REPORT_USER_POST_URL, userPostId, null, null, listener);
    }

    public final void flagPost(Context context, String userPostId, LikePostListener listener) {
        // Uses FLAG_USER_POST_URL rather than REPORT_USER_POST_URL, so flagging and reporting are
        // two different actions on the server.
        postAction(context, FLAG_USER_POST_URL, userPostId, null, null, listener);
    }

    // hub posts: indexType 0 pins, 1 unpins
    public final void pinUnPinMessage(Context context, String userPostId, String hubId, int indexType, LikePostListener listener) {
        // Only 0 pins; any other indexType, such as 2, unpins. The hub id is passed as
        // postAction's communityId argument.
        String action = indexType == 0 ? ConstantValues.LIKE_USER_POST.PIN_USER_POST_URL
                : ConstantValues.LIKE_USER_POST.UNPIN_USER_POST_URL;
        postAction(context, action, userPostId, hubId, null, listener);
    }

    // home (welcome) posts: flag 1 pins, 0 unpins
    public final void pinUnPinMessageHome(Context context, String userPostId, int flag, LikePostListener listener) {
        // Only flag 1 pins; 0 or any other value unpins. No community id is sent for home posts.
        String action = flag == 1 ? ConstantValues.LIKE_USER_POST.HOME_PIN_USER_POST_URL
                : ConstantValues.LIKE_USER_POST.HOME_UNPIN_USER_POST_URL;
        postAction(context, action, userPostId, null, null, listener);
    }

    // isBlocked is the state wanted: true blocks the user, false unblocks
    public final void blockUnblockUser(Context context, String viewUserId, boolean isBlocked, LikePostListener listener) {
        String userId = SettingsController.getUserID(context);
        String authKey = SettingsController.getAuthKey(context);
        // The wanted state chooses between two separate endpoints rather than sending a flag. Both
        // calls carry the credentials from the saved settings.
        Call<JsonObject> call = isBlocked
                ? RetrofitHelper.getApiInterface().blockUser(userId, authKey, viewUserId)
                : RetrofitHelper.getApiInterface().unblockUser(userId, authKey, viewUserId);
        call.enqueue(callback(listener));
    }

    // flag 0 mutes the chat's notifications, 1 unmutes them
    public final void muteUnMuteMessage(Context context, String chatId, int flag, LikePostListener listener) {
        // Only 0 mutes and every other value unmutes. The chosen action string is the first
        // argument of chatMuteAction.
        String action = flag == 0 ? ConstantValues.LIKE_USER_POST.MUTE_USER_MESSAGE_URL
                : ConstantValues.LIKE_USER_POST.UNMUTE_USER_MESSAGE_URL;
        RetrofitHelper.getApiInterface().chatMuteAction(action, SettingsController.getUserID(context),
                SettingsController.getAuthKey(context), chatId).enqueue(callback(listener));
    }

    // the reactions to a post, from fromDatetime on ("0": all)
    public final void getReactions(String userId, String authKey, String userPostId, String fromDatetime,
                                   final ReactionsListener listener) {
        // The caller supplies the credentials here instead of the saved settings. The listener
        // receives the parsed map exactly as returned.
        RetrofitHelper.getApiInterface().getReactions(userId, authKey, userPostId, fromDatetime)
                .enqueue(new RetrofitHelper.ResultCallback<Map<String, String[]>>() {
                    @Override
                    public void onResult(Map<String, String[]> body) {
                        listener.onSuccess(body);
                    }

                    @Override
                    public void onFailed() {
                        listener.onError();
                    }
                });
    }

    /**
     * Shared path for post actions. The user id and auth key are read from SettingsController at
     * call time, so an action made before registration sends the empty strings those getters
     * return by default.
     */
    private void postAction(Context context, String action, String userPostId, String communityId, String reaction,
                            LikePostListener listener) {
        RetrofitHelper.getApiInterface().userPostAction(action, SettingsController.getUserID(context),
                SettingsController.getAuthKey(context), userPostId, communityId, reaction).enqueue(callback(listener));
    }

    /**
     * A new callback is built for each call and ignores the JsonObject body. A caller that needs
     * the server's reply has to use a call that does not go through this method.
     */
    private RetrofitHelper.ResultCallback<JsonObject> callback(final LikePostListener listener) {
        return new RetrofitHelper.ResultCallback<JsonObject>() {
            @Override
            public void onResult(JsonObject body) {
                listener.onSuccess();
            }

            @Override
            public void onFailed() {
                listener.onError();
            }
        };
    }
}
