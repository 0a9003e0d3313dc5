/*
 * Wraps the hub chat calls of the shared Retrofit API: post pages, text posts and replies,
 * deleting posts, joining, leaving and creating chats. Each network method enqueues one
 * asynchronous call. Its callback answers with exactly one listener path: success with the parsed
 * result, or onError. Join and leave share one callback, which also tells the caller to drop the
 * queued outbox action. Two methods touch no network: they flip the joined flag of the chat cached
 * in SettingsController and write it back.
 */
package com.g.hubbub.controllers;

import android.content.Context;
import android.location.Location;

import com.g.hubbub.retrofit.RetrofitHelper;
import com.g.hubbub.retrofit.model.community.Post;
import com.g.hubbub.retrofit.model.community.Posts;
import com.g.hubbub.retrofit.model.community.post.Response;
import com.g.hubbub.retrofit.model.hub.Chat;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Hub chats on the server: posts (list, create, delete) and membership (join, leave).
 */
public class ChatController {

    private static final String TAG = "ChatController";
    /**
     * Post type sent with every createChatPost call, as the last argument of createPost.
     */
    public static final String POST_TYPE_CHAT = "chat";
    public static final String POST_TYPE_STORY = "story";
    /**
     * Lazily created single instance; the controller keeps no per-call state, so one instance
     * serves every screen.
     */
    private static ChatController instance;

    public interface ChatListener {
        void onSuccess();

        void onError();

        // the queued outbox action this call stood for is done and may be dropped
        void deleteItemFromOutbox();
    }

    public interface CommunityPostsListener {
        void onSuccess(Posts response);

        void onError();
    }

    public interface CreatePostListener {
        void onSuccess(String tempUserPostId, Response response);

        void onError();
    }

    public interface RepliesListener {
        void onSuccess(ArrayList<Post> replies);

        void onError();
    }

    public interface CreateChatListener {
        void onSuccess(Chat chat);

        void onError();
    }

    public interface DeletePostListener {
        void onSuccess();

        void onError();
    }

    /**
     * Synchronized so that concurrent first calls cannot create two controllers.
     */
    public static synchronized ChatController getInstance() {
        if (instance == null) {
            instance = new ChatController();
        }
        return instance;
    }

    // one page of a chat's posts; lastDateTime "0" is the newest page
    public final void getChatPosts(String communityId, String userId, String joined, String authKey,
                                   String lastDateTime, final CommunityPostsListener listener) {
        // All arguments go to the server unchanged, and the parsed Posts page reaches the listener
        // as it is, with no filtering here.
        RetrofitHelper.getApiInterface().getChatPosts(communityId, userId, joined, authKey, lastDateTime)
                .enqueue(new RetrofitHelper.ResultCallback<Posts>() {
                    @Override
                    public void onResult(Posts body) {
                        listener.onSuccess(body);
                    }

                    @Override
                    public void onFailed() {
                        listener.onError();
                    }
                });
    }

    // a text post; the answer carries the server's id for the post's temporary id
    public final void createChatPost(Context context, String hubId, Post post, final CreatePostListener listener) {
        // The temporary id is captured before the call so that the callback can return it with the
        // answer, letting the caller swap its local placeholder for the server's post.
        final String temporaryId = post.getTemporaryUserpostId();
        // Latitude and longitude stay null when no last location is stored; otherwise they are
        // sent as decimal text, e.g. 51.5 becomes "51.5".
        String lat = null, lng = null;
        Location location = SettingsController.getLastLocation(context);
        if (location != null) {
            lat = String.valueOf(location.getLatitude());
            lng = String.valueOf(location.getLongitude());
        }
        // Besides the body and location, it passes null for three further parameters and the chat
        // post type.
        RetrofitHelper.getApiInterface().createPost(SettingsController.getUserID(context),
                SettingsController.getAuthKey(context), hubId, temporaryId, post.getBody(), lat, lng,
                null, null, null, POST_TYPE_CHAT)
                .enqueue(new RetrofitHelper.ResultCallback<Response>() {
                    @Override
                    public void onResult(Response body) {
                        listener.onSuccess(temporaryId, body);
                    }

                    @Override
                    public void onFailed() {
                        listener.onError();
                    }
                });
    }

    public final void deleteChatPost(String userId, String authKey, String communityId, String postId,
                                     final DeletePostListener listener) {
        // The answer body is ignored; reaching onResult alone counts as success.
        RetrofitHelper.getApiInterface().deleteChatPost(userId, authKey, communityId, postId)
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

    public final void joinChat(String chatId, String userId, String authKey, final ChatListener listener) {
        // Join and leave differ only in the endpoint; both use membershipCallback, so their
        // listener handling is identical.
        RetrofitHelper.getApiInterface().joinChat(chatId, userId, authKey).enqueue(membershipCallback(listener));
    }

    public final void leaveChat(String chatId, String userId, String authKey, final ChatListener listener) {
        RetrofitHelper.getApiInterface().leaveChat(chatId, userId, authKey).enqueue(membershipCallback(listener));
    }

    /**
     * On success, deleteItemFromOutbox runs before onSuccess. On failure only onError runs, so the
     * queued outbox action stays and can be tried again.
     */
    private RetrofitHelper.ResultCallback<JsonObject> membershipCallback(final ChatListener listener) {
        return new RetrofitHelper.ResultCallback<JsonObject>() {
            @Override
            public void onResult(JsonObject body) {
                listener.deleteItemFromOutbox();
                listener.onSuccess();
            }

            @Override
            public void onFailed() {
                listener.onError();
            }
        };
    }

    // marks the cached chat as joined
    public final void updateProfileDataWithJoinedChat(Context context, String chatId) {
        setJoined(context, chatId, true);
    }

    // marks the cached chat as left
    public final void updateProfileDataWithLeftChat(Context context, String chatId) {
        setJoined(context, chatId, false);
    }

    /**
     * Reads the cached chat, sets its joined flag and stores it back through addToCommunityList.
     * When no chat with that id is cached, nothing changes. The server is not contacted.
     */
    private void setJoined(Context context, String chatId, boolean joined) {
        Chat chat = SettingsController.getCommunityModel(context, chatId);
        if (chat != null) {
            chat.setIs_joined(joined);
            SettingsController.addToCommunityList(context, chat);
        }
    }

    // the replies stored under a post, oldest first
    public final void getReplies(Context context, String userpostId, final RepliesListener listener) {
        RetrofitHelper.getApiInterface().getReplies(SettingsController.getUserID(context),
                SettingsController.getAuthKey(context), userpostId)
                .enqueue(new RetrofitHelper.ResultCallback<JsonObject>() {
                    @Override
                    public void onResult(JsonObject body) {
                        // Only the "replies" field of the answer is parsed into posts. If the
                        // field is absent, Gson gives null.
                        ArrayList<Post> replies = new Gson().fromJson(body.get("replies"),
                                new TypeToken<ArrayList<Post>>() {}.getType());
                        // A null list is replaced by an empty one, so the listener never receives
                        // null.
                        listener.onSuccess(replies != null ? replies : new ArrayList<Post>());
                    }

                    @Override
                    public void onFailed() {
                        listener.onError();
                    }
                });
    }

    // a reply under a post; the answer carries the reply's id
    public final void replyToPost(Context context, String userpostId, final String temporaryUserpostId, String body,
                                  final CreatePostListener listener) {
        // The same optional last-known location as createChatPost, sent as text or as null.
        String lat = null, lng = null;
        Location location = SettingsController.getLastLocation(context);
        if (location != null) {
            lat = String.valueOf(location.getLatitude());
            lng = String.valueOf(location.getLongitude());
        }
        RetrofitHelper.getApiInterface().replyToPost(SettingsController.getUserID(context),
                SettingsController.getAuthKey(context), userpostId, temporaryUserpostId, body, lat, lng)
                .enqueue(new RetrofitHelper.ResultCallback<Response>() {
                    @Override
                    public void onResult(Response answer) {
                        // Returns the caller's temporary id with the answer, as createChatPost
                        // does, so the same CreatePostListener can match replies and posts.
                        listener.onSuccess(temporaryUserpostId, answer);
                    }

                    @Override
                    public void onFailed() {
                        listener.onError();
                    }
                });
    }

    // a new chat in the hub, with the user as its admin and first member
    public final void createChat(Context context, String hubId, String dbId, String chatName, final CreateChatListener listener) {
        // The user id and auth key come from settings, and dbId is passed through untouched. The
        // listener receives the Chat object parsed from the answer.
        RetrofitHelper.getApiInterface().createChat(SettingsController.getUserID(context),
                SettingsController.getAuthKey(context), hubId, dbId, chatName)
                .enqueue(new RetrofitHelper.ResultCallback<Chat>() {
                    @Override
                    public void onResult(Chat chat) {
                        listener.onSuccess(chat);
                    }

                    @Override
                    public void onFailed() {
                        listener.onError();
                    }
                });
    }
}
