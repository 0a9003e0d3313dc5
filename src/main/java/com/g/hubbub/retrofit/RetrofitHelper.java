/*
 * Builds one Retrofit ApiInterface and caches it. Its base URL is worked out again on each
 * getApiInterface call from the "hubbub.base_url" system property, the base passed to
 * changeApiBaseUrl, and BuildConfig.BASE_URL. When that result differs from the base the cached
 * interface was built for, a new OkHttp client and Retrofit instance replace it. ResultCallback
 * folds Retrofit's two callbacks into onResult and onFailed. Every endpoint is a POST, and all but
 * uploadContent are form-encoded. The static state is touched only inside synchronized static
 * methods.
 */
package com.g.hubbub.retrofit;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.g.hubbub.BuildConfig;
import com.g.hubbub.retrofit.model.CreatePostModel;
import com.g.hubbub.retrofit.model.CreatePrivatePostModel;
import com.g.hubbub.retrofit.model.WelcomePostsModel;
import com.g.hubbub.retrofit.model.community.Posts;
import com.g.hubbub.retrofit.model.community.post.Response;
import com.g.hubbub.retrofit.model.directory.DirectoryData;
import com.g.hubbub.retrofit.model.hub.Chat;
import com.g.hubbub.retrofit.model.hub.HubData;
import com.g.hubbub.retrofit.model.hub.HubPerson;
import com.g.hubbub.retrofit.model.polls.CreatePollModel;
import com.g.hubbub.retrofit.storage.HubGeometry;
import com.g.hubbub.utils.ConstantValues;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The Retrofit client of the app's REST server. The base URL is BuildConfig.BASE_URL, unless the
 * Java system property "hubbub.base_url" is set: then that URL is the base, and a base given to
 * changeApiBaseUrl keeps only its path, on the scheme, host and port of the property.
 */
public class RetrofitHelper {

    /**
     * Also used by ResultCallback's log lines.
     */
    private static final String TAG = "RetrofitHelper";
    /**
     * Read with System.getProperty on every resolve, never cached.
     */
    public static final String BASE_URL_PROPERTY = "hubbub.base_url";

    // the base asked for through changeApiBaseUrl (null: BuildConfig.BASE_URL)
    private static String requestedBaseUrl;
    // the base the current ApiInterface was built for
    private static String builtForBaseUrl;
    /**
     * Built lazily and replaced only when the resolved base changes.
     */
    private static ApiInterface apiInterface;

    /**
     * Points the client at another API base, e.g. the demo server. With the base URL property set,
     * only the path of the given URL is kept.
     */
    public static synchronized void changeApiBaseUrl(String newBaseUrl) {
        // Nothing is rebuilt here; the next getApiInterface call sees the change. Passing null
        // goes back to BuildConfig.BASE_URL.
        requestedBaseUrl = newBaseUrl;
        // The logged base is the resolved one, which can differ from the argument when the
        // property is set.
        Log.d(TAG, "API base changed to " + getBaseUrl());
    }

    // read on every call, so a changed setting (a test's new server) takes effect at once
    public static synchronized String getBaseUrl() {
        // The result always ends with a slash.
        return resolve(requestedBaseUrl);
    }

    public static synchronized ApiInterface getApiInterface() {
        // Reuse depends on plain string equality with builtForBaseUrl. Example: setting the
        // property and later clearing it changes the resolved string each time, so each change
        // leads to one rebuild.
        String base = getBaseUrl();
        if (apiInterface == null || !base.equals(builtForBaseUrl)) {
            // A new client is made for each rebuild: 30 seconds to connect and 60 seconds to read.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .build();
            // Retrofit rejects a base URL that does not end in "/", which is why resolve always
            // adds one.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(base)
                    .client(client)
                    // answers are handed to the listeners on the main thread
                    .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            // Calls made through an earlier interface object keep that object's base; only callers
            // that ask again get the new one.
            apiInterface = retrofit.create(ApiInterface.class);
            // Recorded only after a successful build. If building throws, the old interface and
            // its base stay paired and the next call tries again.
            builtForBaseUrl = base;
        }
        return apiInterface;
    }

    // The setting wins over the built-in base; a requested base keeps its path on the setting's host.
    private static String resolve(String requested) {
        // A property that is blank counts as unset. A set property is trimmed before use.
        String setting = System.getProperty(BASE_URL_PROPERTY);
        if (setting == null || setting.trim().isEmpty()) {
            // Without the property, the requested base wins over BuildConfig.BASE_URL.
            return withSlash(requested != null ? requested : BuildConfig.BASE_URL);
        }
        setting = withSlash(setting.trim());
        if (requested == null) {
            // With nothing requested, the property is used whole, path included.
            return setting;
        }
        HttpUrl requestedUrl = HttpUrl.parse(requested);
        HttpUrl settingUrl = HttpUrl.parse(setting);
        // HttpUrl.parse returns null for anything that is not an http or https URL. In that case
        // the requested base is ignored and the property is used alone.
        if (requestedUrl == null || settingUrl == null) {
            return setting;
        }
        // The requested path replaces the property's whole path, and the property's query, if any,
        // stays. Example: property path /test/ with requested path /v2 gives /v2, and withSlash
        // makes it /v2/.
        return withSlash(settingUrl.newBuilder().encodedPath(requestedUrl.encodedPath()).build().toString());
    }

    private static String withSlash(String url) {
        // Only one slash is added, and only when the string lacks one at the end: "x" becomes
        // "x/", and "x/" is left as it is.
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * A Retrofit callback that tells a usable answer (2xx with a body) from a failure.
     */
    public abstract static class ResultCallback<T> implements Callback<T> {

        @Override
        public void onResponse(Call<T> call, retrofit2.Response<T> response) {
            // A 2xx answer with a null body, such as a 204, is treated as a failure too.
            if (response.isSuccessful() && response.body() != null) {
                onResult(response.body());
            } else {
                // Logs the URL and HTTP status; the error body is not read.
                Log.e(TAG, call.request().url() + " answered " + response.code());
                onFailed();
            }
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            // Network errors and timeouts come here. So do answers Gson cannot convert into T,
            // which Retrofit reports through onFailure.
            Log.e(TAG, call.request().url() + " failed: " + t);
            onFailed();
        }

        /**
         * Exactly one of onResult and onFailed runs per call. For calls made through
         * getApiInterface it runs on the main thread.
         */
        public abstract void onResult(T body);

        public abstract void onFailed();
    }

    public interface ApiInterface {

        // registration: guest (name), temporary (name and email) or one-tap (neither)
        @FormUrlEncoded
        @POST(ConstantValues.REGISTER_USER.REGISTER_USER_URL)
        Call<JsonObject> registerUser(@Field("registration_type") String registrationType,
                                      @Field(ConstantValues.REGISTER_USER.USER_NAME) String userName,
                                      @Field("email") String email,
                                      @Field(ConstantValues.REGISTER_USER.GCM_ID) String gcmId,
                                      @Field("os_type") String osType);

        // hub chats; create_post makes a chat post (post_type "chat") or a hub story ("story")
        @FormUrlEncoded
        @POST("get_chat_posts")
        Call<Posts> getChatPosts(@Field("community_id") String communityId,
                                 @Field("user_id") String userId,
                                 @Field("joined") String joined,
                                 @Field("auth_key") String authKey,
                                 @Field("last_datetime") String lastDateTime);

        /**
         * The answer is parsed into the same Response model that replyToPost uses.
         * temporary_userpost_id is the local id that CacheHelper's merge also matches on.
         * upload_key, content_type and file_name refer to media sent earlier through
         * uploadContent.
         */
        @FormUrlEncoded
        @POST(ConstantValues.CREATE_POST.CREATE_POST_URL)
        Call<Response> createPost(@Field(ConstantValues.CREATE_POST.USER_ID) String userId,
                                  @Field(ConstantValues.CREATE_POST.AUTH_KEY) String authKey,
                                  @Field(ConstantValues.CREATE_POST.HUB_ID) String hubId,
                                  @Field("temporary_userpost_id") String temporaryUserpostId,
                                  @Field("body") String body,
                                  @Field(ConstantValues.CREATE_POST.LATITUDE) String lat,
                                  @Field(ConstantValues.CREATE_POST.LONGITUDE) String lng,
                                  @Field(ConstantValues.CREATE_POST.UPLOAD_KEY) String uploadKey,
                                  @Field("content_type") String contentType,
                                  @Field("file_name") String fileName,
                                  @Field("post_type") String postType);

        /**
         * The post is named by its server userpost id inside its community, not by a temporary id.
         */
        @FormUrlEncoded
        @POST("delete_chat_post")
        Call<JsonObject> deleteChatPost(@Field("user_id") String userId,
                                        @Field("auth_key") String authKey,
                                        @Field("community_id") String communityId,
                                        @Field("userpost_id") String userPostId);

        /**
         * Takes the same three fields as leaveChat, in the same order, and differs only in path.
         * The answer is a bare JsonObject.
         */
        @FormUrlEncoded
        @POST("join_chat")
        Call<JsonObject> joinChat(@Field("chat_id") String chatId,
                                  @Field("user_id") String userId,
                                  @Field("auth_key") String authKey);

        /**
         * Shape of the answer is left to the caller to read from the JsonObject.
         */
        @FormUrlEncoded
        @POST("leave_chat")
        Call<JsonObject> leaveChat(@Field("chat_id") String chatId,
                                   @Field("user_id") String userId,
                                   @Field("auth_key") String authKey);

        // hubs
        @FormUrlEncoded
        @POST(ConstantValues.GET_HUB_DATA.GET_HUB_DATA_URL)
        Call<HubData> getHubData(@Field(ConstantValues.GET_HUB_DATA.USER_ID) String userId,
                                 @Field(ConstantValues.GET_HUB_DATA.AUTH_KEY) String authKey,
                                 @Field(ConstantValues.GET_HUB_DATA.HUB_ID) String hubId,
                                 @Field("hub_name") String hubName);

        /**
         * The hub id comes first here, ahead of the user id and auth key.
         */
        @FormUrlEncoded
        @POST("leave_hub")
        Call<JsonObject> leaveHub(@Field("hub_id") String hubId,
                                  @Field("user_id") String userId,
                                  @Field("auth_key") String authKey);

        /**
         * Unlike most endpoints here, the auth key comes before the user id. Both are Strings, so
         * swapping them compiles without any warning.
         */
        @FormUrlEncoded
        @POST(ConstantValues.GET_HUB_DIMENSIONS.GET_HUB_DIMENSIONS_URL)
        Call<List<HubGeometry>> getHubDimensions(@Field(ConstantValues.GET_HUB_DIMENSIONS.AUTH_KEY) String authKey,
                                                 @Field(ConstantValues.GET_HUB_DIMENSIONS.USER_ID) String userId,
                                                 @Field(ConstantValues.GET_HUB_DIMENSIONS.DB_ID) String dbId,
                                                 @Field(ConstantValues.GET_HUB_DIMENSIONS.OSM_ID) String osmId);

        /**
         * Auth key first, as in getHubDimensions. Latitude and longitude are sent as Strings, so
         * the caller chooses their text format.
         */
        @FormUrlEncoded
        @POST(ConstantValues.GET_PARTNERED_HUB_DIMENSIONS.GET_PARTNERED_HUB_DIMENSIONS_URL)
        Call<List<HubGeometry>> getPartneredHubDimensions(@Field(ConstantValues.GET_PARTNERED_HUB_DIMENSIONS.AUTH_KEY) String authKey,
                                                          @Field(ConstantValues.GET_PARTNERED_HUB_DIMENSIONS.USER_ID) String userId,
                                                          @Field(ConstantValues.GET_PARTNERED_HUB_DIMENSIONS.LATITUDE) String lat,
                                                          @Field(ConstantValues.GET_PARTNERED_HUB_DIMENSIONS.LONGITUDE) String lng);

        // the hubs whose Wi-Fi network this is
        @FormUrlEncoded
        @POST("get_wifi_hubs")
        Call<List<HubGeometry>> getWifiHubs(@Field("auth_key") String authKey,
                                            @Field("user_id") String userId,
                                            @Field("ssid") String ssid,
                                            @Field("bssid") String bssid);

        /**
         * Auth key before user id again, followed by the hub id and db id.
         */
        @FormUrlEncoded
        @POST(ConstantValues.HUB_CHECKIN.HUB_CHECKIN_URL)
        Call<JsonObject> hubCheckin(@Field(ConstantValues.HUB_CHECKIN.AUTH_KEY) String authKey,
                                    @Field(ConstantValues.HUB_CHECKIN.USER_ID) String userId,
                                    @Field(ConstantValues.HUB_CHECKIN.HUB_ID) String hubId,
                                    @Field(ConstantValues.HUB_CHECKIN.DB_ID) String dbId);

        // post actions; the endpoint is picked by the caller (like, dislike, report, pin, ...)
        @FormUrlEncoded
        @POST("{action}")
        Call<JsonObject> userPostAction(@retrofit2.http.Path("action") String action,
                                        @Field(ConstantValues.LIKE_USER_POST.USER_ID) String userId,
                                        @Field(ConstantValues.LIKE_USER_POST.AUTH_KEY) String authKey,
                                        @Field(ConstantValues.LIKE_USER_POST.USER_POST_ID) String userPostId,
                                        @Field(ConstantValues.LIKE_USER_POST.COMMUNITY_ID) String communityId,
                                        @Field(ConstantValues.LIKE_USER_POST.EMOJI_TEXT) String reactions);

        /**
         * The user to block goes in its own field, next to the caller's user id and auth key.
         */
        @FormUrlEncoded
        @POST(ConstantValues.LIKE_USER_POST.USER_BLOCK_URL)
        Call<JsonObject> blockUser(@Field("user_id") String userId,
                                   @Field("auth_key") String authKey,
                                   @Field(ConstantValues.LIKE_USER_POST.BLOCK_USER_ID) String blockUserId);

        /**
         * Mirrors blockUser, with its own path and its own field name for the other user.
         */
        @FormUrlEncoded
        @POST(ConstantValues.LIKE_USER_POST.USER_UNBLOCK_URL)
        Call<JsonObject> unblockUser(@Field("user_id") String userId,
                                     @Field("auth_key") String authKey,
                                     @Field(ConstantValues.LIKE_USER_POST.UNBLOCK_USER_ID) String unblockUserId);

        /**
         * The path segment is chosen by the caller, as in userPostAction. Only the caller's
         * identity and the chat id are sent.
         */
        @FormUrlEncoded
        @POST("{action}")
        Call<JsonObject> chatMuteAction(@retrofit2.http.Path("action") String action,
                                        @Field("user_id") String userId,
                                        @Field("auth_key") String authKey,
                                        @Field(ConstantValues.LIKE_USER_POST.CHAT_ID) String chatId);

        /**
         * Gson parses the answer into a map from String keys to String arrays. from_date_time is
         * sent as the caller gives it.
         */
        @FormUrlEncoded
        @POST(ConstantValues.GET_REACTIONS.GET_REACTIONS_URL)
        Call<Map<String, String[]>> getReactions(@Field(ConstantValues.GET_REACTIONS.USER_ID) String userId,
                                                 @Field(ConstantValues.GET_REACTIONS.AUTH_KEY) String authKey,
                                                 @Field(ConstantValues.GET_REACTIONS.USER_POST_ID) String userPostId,
                                                 @Field(ConstantValues.GET_REACTIONS.FROM_DATE_TIME) String fromDateTime);

        // profiles
        @FormUrlEncoded
        @POST(ConstantValues.GET_PROFILE_CONTENT.GET_PROFILE_CONTENT_URL)
        Call<HubPerson> getUserProfile(@Field(ConstantValues.GET_PROFILE_CONTENT.USER_ID) String userId,
                                       @Field(ConstantValues.GET_PROFILE_CONTENT.AUTH_KEY) String authKey,
                                       @Field(ConstantValues.GET_PROFILE_CONTENT.VIEW_USER_ID) String viewUserId);

        // polls and admin posts
        @FormUrlEncoded
        @POST("answer_poll")
        Call<CreatePollModel> answerPoll(@Field("poll_id") String pollId,
                                         @Field("answer") String answer,
                                         @Field("auth_key") String authKey,
                                         @Field("user_id") String userId);

        /**
         * The answer is parsed into the same CreatePollModel that answerPoll returns. Note the
         * order: poll id, auth key, user id.
         */
        @FormUrlEncoded
        @POST("delete_poll")
        Call<CreatePollModel> deletePoll(@Field("poll_id") String pollId,
                                         @Field("auth_key") String authKey,
                                         @Field("user_id") String userId);

        /**
         * The first argument is sent as the user_id field.
         */
        @FormUrlEncoded
        @POST("delete_admin_post")
        Call<JsonObject> deleteAdminPost(@Field("user_id") String ownerId,
                                         @Field("auth_key") String authKey,
                                         @Field("hub_id") String hubId,
                                         @Field("userpost_id") String userPostId);

        // directory
        @FormUrlEncoded
        @POST("get_directory")
        Call<DirectoryData> getDirectory(@Field("user_id") String userId,
                                         @Field("auth_key") String authKey,
                                         @Field("network_id") String networkId);

        // private messages
        @FormUrlEncoded
        @POST(ConstantValues.PRIVATE_MESSAGES.SEND_MESSAGE)
        Call<CreatePrivatePostModel> sendMessage(@Field("user_id") String userId,
                                                 @Field("auth_key") String authKey,
                                                 @Field("view_user_id") String viewUserId,
                                                 @Field("conversation_id") String conversationId,
                                                 @Field("temporary_userpost_id") String temporaryUserpostId,
                                                 @Field("lat") String lat,
                                                 @Field("lng") String lng,
                                                 @Field("body") String body,
                                                 @Field("is_anonymous") String isAnonymous,
                                                 @Field("upload_key") String uploadKey,
                                                 @Field("content_type") String contentType,
                                                 @Field("file_name") String fileName);

        /**
         * Answered as a raw JsonElement, so the caller parses whatever shape comes back. The
         * offset is sent as a String.
         */
        @FormUrlEncoded
        @POST("get_message_conversation")
        Call<JsonElement> getMessageConversation(@Field("user_id") String userId,
                                                 @Field("view_user_id") String viewUserId,
                                                 @Field("conversation_id") String conversationId,
                                                 @Field("offset") String offset,
                                                 @Field("auth_key") String authKey);

        /**
         * The answer is parsed into CreatePostModel. The message is named by its conversation and
         * server userpost id.
         */
        @FormUrlEncoded
        @POST("delete_message")
        Call<CreatePostModel> deleteMessage(@Field("user_id") String userId,
                                            @Field("auth_key") String authKey,
                                            @Field("view_user_id") String viewUserId,
                                            @Field("conversation_id") String conversationId,
                                            @Field("userpost_id") String userPostId);

        // welcome (landing) posts
        @FormUrlEncoded
        @POST("get_landing_page_posts")
        Call<JsonObject> getLandingPagePosts(@Field("user_id") String userId,
                                                    @Field("auth_key") String authKey,
                                                    @Field("network_id") String networkId,
                                                    @Field("from_id") String fromId);

        /**
         * Unlike createPost, the client sends its own datetime for the post.
         */
        @FormUrlEncoded
        @POST("create_welcome_post")
        Call<JsonObject> createWelcomePost(@Field("user_id") String userId,
                                           @Field("auth_key") String authKey,
                                           @Field("network_id") String networkId,
                                           @Field("temporary_userpost_id") String temporaryUserpostId,
                                           @Field("lat") String lat,
                                           @Field("lng") String lng,
                                           @Field("body") String body,
                                           @Field("datetime") String datetime,
                                           @Field("upload_key") String uploadKey,
                                           @Field("content_type") String contentType);

        /**
         * The answer is parsed into WelcomePostsModel, not into a plain JsonObject.
         */
        @FormUrlEncoded
        @POST("delete_welcome_post")
        Call<WelcomePostsModel> deleteWelcomePost(@Field("user_id") String userId,
                                                  @Field("auth_key") String authKey,
                                                  @Field("network_id") String networkId,
                                                  @Field("userpost_id") String userPostId);

        // replies under a post ({"replies": [...]}, oldest first) and a new reply
        @FormUrlEncoded
        @POST("get_replies")
        Call<JsonObject> getReplies(@Field("user_id") String userId,
                                    @Field("auth_key") String authKey,
                                    @Field("userpost_id") String userPostId);

        /**
         * The reply carries its own temporary id and is answered with the same Response model as
         * createPost.
         */
        @FormUrlEncoded
        @POST("reply_to_post")
        Call<Response> replyToPost(@Field("user_id") String userId,
                                   @Field("auth_key") String authKey,
                                   @Field("userpost_id") String userPostId,
                                   @Field("temporary_userpost_id") String temporaryUserpostId,
                                   @Field("body") String body,
                                   @Field("lat") String lat,
                                   @Field("lng") String lng);

        // a new chat in a hub, answered with the chat
        @FormUrlEncoded
        @POST("create_chat")
        Call<Chat> createChat(@Field("user_id") String userId,
                              @Field("auth_key") String authKey,
                              @Field("hub_id") String hubId,
                              @Field("db_id") String dbId,
                              @Field("chat_name") String chatName);

        // a hub admin's broadcast (text, or media from an earlier upload)
        @FormUrlEncoded
        @POST("create_admin_post")
        Call<Response> createAdminPost(@Field("user_id") String userId,
                                       @Field("auth_key") String authKey,
                                       @Field("hub_id") String hubId,
                                       @Field("temporary_userpost_id") String temporaryUserpostId,
                                       @Field("body") String body,
                                       @Field("upload_key") String uploadKey,
                                       @Field("content_type") String contentType);

        // media: the file is the request body, the answer carries its upload key and url
        @POST(ConstantValues.PREPARE_FOR_CONTENT_UPLOAD.PREPARE_FOR_CONTENT_UPLOAD_URL)
        Call<JsonObject> uploadContent(@Query(ConstantValues.PREPARE_FOR_CONTENT_UPLOAD.AUTH_KEY) String authKey,
                                       @Query("user_id") String userId,
                                       @Query(ConstantValues.PREPARE_FOR_CONTENT_UPLOAD.CONTENT_TYPE) String contentType,
                                       @Query("file_name") String fileName,
                                       @Query("thumbnail_key") String thumbnailKey,
                                       @Body RequestBody file);
    }
}
