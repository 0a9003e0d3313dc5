/*
 * Thin wrappers over the private-message endpoints: sending a message, reading one page of a
 * conversation and deleting one message. Each wrapper queues one asynchronous Retrofit call and
 * gives the caller's Callback the raw response, so status and body checks happen there. Nothing is
 * read from the saved settings; callers pass the user id and auth key themselves.
 */
package com.g.hubbub.controllers;

import com.g.hubbub.retrofit.RetrofitHelper;
import com.g.hubbub.retrofit.model.CreatePostModel;
import com.g.hubbub.retrofit.model.CreatePrivatePostModel;
import com.google.gson.JsonElement;

import retrofit2.Callback;

/**
 * Private messages on the server: send, read a conversation, delete.
 */
public class InboxController {

    private static final String TAG = "InboxController";
    private static InboxController instance;

    /**
     * Lazily created shared instance; synchronized against concurrent first calls.
     */
    public static synchronized InboxController getInstance() {
        if (instance == null) {
            instance = new InboxController();
        }
        return instance;
    }

    public final void send_message(String userId, String authKey, String viewUserId, String conversationId,
                                   String temporaryUserpostId, String lat, String lng, String body,
                                   String isAnonymous, Callback<CreatePrivatePostModel> callback) {
        // The three trailing API arguments are always null from this method. isAnonymous is passed
        // on as the string the caller gives.
        RetrofitHelper.getApiInterface().sendMessage(userId, authKey, viewUserId, conversationId,
                temporaryUserpostId, lat, lng, body, isAnonymous, null, null, null).enqueue(callback);
    }

    // offset "0" is the newest page, otherwise the datetime of the oldest message held
    public final void get_message_conversation(String userId, String viewUserId, String conversationId,
                                               String offset, String authKey, Callback<JsonElement> callback) {
        RetrofitHelper.getApiInterface().getMessageConversation(userId, viewUserId, conversationId, offset, authKey)
                .enqueue(callback);
    }

    public final void deleteMessage(String userId, String authKey, String viewUserId, String conversationId,
                                    String userPostId, Callback<CreatePostModel> callback) {
        // The message is identified by userPostId within the conversation, and the reply is parsed
        // into the same model used for creating posts.
        RetrofitHelper.getApiInterface().deleteMessage(userId, authKey, viewUserId, conversationId, userPostId)
                .enqueue(callback);
    }
}
