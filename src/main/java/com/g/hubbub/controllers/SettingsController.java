/*
 * Keeps the app's persistent state in one private SharedPreferences file: session values, flags,
 * the last location, and caches of chats, polls, hubs, messages, welcome content and upload
 * queues. Lists and models are stored as Gson JSON strings. A few private helpers do all the
 * reading and writing. readJson returns null for a missing key, and most list getters turn that
 * null into an empty list. Most read-modify-write updates run inside one static lock. Every prefs
 * call also records the application context, which the file-path helpers use later.
 */
package com.g.hubbub.controllers;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.g.hubbub.BuildConfig;
import com.g.hubbub.HubbubApplication;
import com.g.hubbub.SplashActivity;
import com.g.hubbub.activity.HomeActivity;
import com.g.hubbub.activity.RegistrationMainActivity;
import com.g.hubbub.mesh.HeyHubClasses.CacheHelper;
import com.g.hubbub.outbox.AddToOutboxController;
import com.g.hubbub.retrofit.model.Dashboard;
import com.g.hubbub.retrofit.model.FeaturedContentModel;
import com.g.hubbub.retrofit.model.GetMessageConversationModel;
import com.g.hubbub.retrofit.model.WelcomeContent.WelcomeContent;
import com.g.hubbub.retrofit.model.WelcomePostsModel;
import com.g.hubbub.retrofit.model.community.Post;
import com.g.hubbub.retrofit.model.community.communityContent.ChatContent;
import com.g.hubbub.retrofit.model.discover.DiscoverData;
import com.g.hubbub.retrofit.model.hub.Chat;
import com.g.hubbub.retrofit.model.hub.Hub;
import com.g.hubbub.retrofit.model.hub.HubComment;
import com.g.hubbub.retrofit.model.hub.HubData;
import com.g.hubbub.retrofit.model.hub.HubPerson;
import com.g.hubbub.retrofit.model.hub.Poll;
import com.g.hubbub.retrofit.model.privateMessageContent.PrivateMessageContent;
import com.g.hubbub.utils.ConstantValues;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The app's local store (one SharedPreferences file; lists and models are kept as Gson JSON) and
 * the navigation helpers that depend on it. Everything is static.
 */
public class SettingsController {

    private static final String TAG = "SettingsController";
    /**
     * The file name all values live under; every key below is stored in this one file.
     */
    private static final String PREFS_NAME = "hubbub_settings";

    // keys
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_AUTH_KEY = "auth_key";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_PROFILE_PIC = "profile_pic_url";
    private static final String KEY_COMPANY = "company";
    private static final String KEY_TITLE = "title";
    private static final String KEY_NETWORK_ID = "network_id";
    private static final String KEY_IS_ADMIN = "is_user_admin";
    private static final String KEY_IS_STAFF = "is_user_staff";
    private static final String KEY_DATING = "is_dating_enabled";
    private static final String KEY_REGISTERED = "is_user_registered";
    private static final String KEY_REGISTRATION_COMPLETE = "registration_complete";
    private static final String KEY_EDIT_PROFILE_COMPLETE = "edit_profile_complete";
    private static final String KEY_PROFILE_VERSION = "profile_updated_version";
    private static final String KEY_PROFILE_VIDEO_SCREEN = "made_it_to_profile_video_screen";
    private static final String KEY_LANGUAGE = "selected_language";
    private static final String KEY_LAST_LAT = "last_location_lat";
    private static final String KEY_LAST_LNG = "last_location_lng";
    private static final String KEY_LAST_ACCURACY = "last_location_accuracy";
    private static final String KEY_LAST_TIME = "last_location_time";
    private static final String KEY_LAST_PROVIDER = "last_location_provider";
    private static final String KEY_DASHBOARD = "dashboard_items";
    private static final String KEY_TEMP_DASHBOARD = "temp_dashboard_items";
    private static final String KEY_HUB_STORIES_SHOWN = "hub_stories_shown";
    private static final String KEY_SOUNDS = "notification_sounds_enabled";
    private static final String KEY_COMMUNITY_SOUNDS = "community_notification_sounds_enabled";
    /**
     * This key and hub_data_, pm_messages_, pm_users_ and two_off_ are prefixes: an id is appended
     * to them. For example, chat id 42 is stored under "chat_posts_42".
     */
    private static final String KEY_CHAT_POSTS = "chat_posts_";
    private static final String KEY_COMMUNITIES = "community_list";
    private static final String KEY_BROADCASTING = "communities_i_am_broadcasting";
    private static final String KEY_HIDDEN_POSTS = "hidden_posts";
    private static final String KEY_MUTE_LIST = "mute_list";
    private static final String KEY_BANNED_USERS = "banned_users";
    private static final String KEY_POLLS = "poll_list";
    private static final String KEY_HUB_DATA = "hub_data_";
    private static final String KEY_HUB_PERSONS = "hub_persons";
    /**
     * getMessagePostIdAfterTemporaryId finds conversations by scanning for keys with this prefix,
     * so no unrelated key may start with "pm_messages_".
     */
    private static final String KEY_PM_MESSAGES = "pm_messages_";
    private static final String KEY_PM_USERS = "pm_users_";
    private static final String KEY_WELCOME_POSTS = "welcome_posts";
    private static final String KEY_PINNED_POSTS = "pinned_posts";
    private static final String KEY_WELCOME_MESSAGE = "welcome_message";
    private static final String KEY_DISCOVER = "discover_data";
    private static final String KEY_FEATURED_CONTENTS = "featured_contents";
    private static final String KEY_FEATURED_EVENTS = "featured_events";
    private static final String KEY_UPLOAD_CHAT = "upload_chat_content";
    private static final String KEY_UPLOAD_PM = "upload_pm_content";
    private static final String KEY_UPLOAD_WELCOME = "upload_welcome_content";
    private static final String KEY_TWO_OFF = "two_off_";

    // the application context, kept for the path helpers that get no Context
    private static Context appContext;
    /**
     * One shared Gson instance for all conversions; Gson's toJson and fromJson can be used from
     * several threads.
     */
    private static final Gson gson = new Gson();
    /**
     * A single monitor for every locked update, so updates to different keys also wait for each
     * other.
     */
    private static final Object lock = new Object();

    /**
     * Called after the chat's posts have been written, on the caller's thread and outside the
     * lock.
     */
    public interface CacheChatPostsInterface {
        void postsCached();
    }

    public interface CachePrivateMessagePostsInterface {
        void postsCached();
    }

    // ---------------------------------------------------------------- storage plumbing

    private static SharedPreferences prefs(Context context) {
        // Each access refreshes appContext, so the path helpers that take no Context work once any
        // setting has been read or written.
        appContext = context.getApplicationContext();
        return appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String getString(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    private static void putString(Context context, String key, String value) {
        // apply() updates the in-memory values at once and writes the file in the background. A
        // read right after sees the new value, which is why the locked read-modify-write steps
        // below stay consistent.
        prefs(context).edit().putString(key, value).apply();
    }

    private static boolean getBoolean(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    private static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    private static <T> T readJson(Context context, String key, Type type) {
        String json = getString(context, key, null);
        if (json == null) {
            return null;
        }
        // Stored text that does not match the type makes Gson throw, and the exception reaches the
        // caller.
        return gson.fromJson(json, type);
    }

    private static void writeJson(Context context, String key, Object value) {
        // Writing null removes the key, so the matching getter then falls back to its default, in
        // most cases an empty list.
        if (value == null) {
            prefs(context).edit().remove(key).apply();
        } else {
            putString(context, key, gson.toJson(value));
        }
    }

    private static ArrayList<String> getStringList(Context context, String key) {
        ArrayList<String> list = readJson(context, key, new TypeToken<ArrayList<String>>() {}.getType());
        // Never returns null; a missing key gives a new empty list that is stored only if it is
        // written back.
        return list != null ? list : new ArrayList<String>();
    }

    // ---------------------------------------------------------------- generic values

    public static String getAnyString(Context context, String key) {
        // A missing key reads as an empty string here.
        return getString(context, key, "");
    }

    public static void setAnyString(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static int getAnyInt(Context context, String key) {
        // A missing key reads as 0; a key that holds another type makes SharedPreferences throw
        // ClassCastException.
        return prefs(context).getInt(key, 0);
    }

    public static void setAnyInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static boolean getAnyBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static void setAnyBoolean(Context context, String key, boolean value) {
        putBoolean(context, key, value);
    }

    public static void setOrientation(Context context, String key, int orientation) {
        setAnyInt(context, key, orientation);
    }

    // A "two off" key marks a hint that is shown at most twice.
    public static boolean hasTwoOffKeyBeenUsed(Context context, String key) {
        // Counts are stored under "two_off_" plus the key. After two incrementTwoOffKey calls the
        // count is 2 and this returns true; with zero or one call it returns false.
        return getAnyInt(context, KEY_TWO_OFF + key) >= 2;
    }

    public static void incrementTwoOffKey(Context context, String key) {
        // Reads and then writes the counter; the count keeps rising past 2, which the check above
        // still treats as used.
        setAnyInt(context, KEY_TWO_OFF + key, getAnyInt(context, KEY_TWO_OFF + key) + 1);
    }

    // ---------------------------------------------------------------- user and session

    public static String getUserID(Context context) {
        // An empty string until registration saves an id; the other controllers send whatever this
        // returns.
        return getString(context, KEY_USER_ID, "");
    }

    public static void setUserID(Context context, String userId) {
        putString(context, KEY_USER_ID, userId);
    }

    public static String getAuthKey(Context context) {
        return getString(context, KEY_AUTH_KEY, "");
    }

    public static void setAuthKey(Context context, String authKey) {
        putString(context, KEY_AUTH_KEY, authKey);
    }

    public static String getUserName(Context context) {
        return getString(context, KEY_USER_NAME, "");
    }

    public static void setUserName(Context context, String userName) {
        putString(context, KEY_USER_NAME, userName);
    }

    public static String getEmail(Context context) {
        // Unlike the other profile getters, a missing email comes back as null rather than "".
        return getString(context, KEY_EMAIL, null);
    }

    public static void setEmail(Context context, String email) {
        putString(context, KEY_EMAIL, email);
    }

    public static String getProfilePicURL(Context context) {
        return getString(context, KEY_PROFILE_PIC, "");
    }

    public static void setProfilePicURL(Context context, String url) {
        putString(context, KEY_PROFILE_PIC, url);
    }

    public static String getCompany(Context context) {
        return getString(context, KEY_COMPANY, "");
    }

    public static void setCompany(Context context, String company) {
        putString(context, KEY_COMPANY, company);
    }

    public static String getTitle(Context context) {
        return getString(context, KEY_TITLE, "");
    }

    public static void setTitle(Context context, String title) {
        putString(context, KEY_TITLE, title);
    }

    public static String getNetworkId(Context context) {
        return getString(context, KEY_NETWORK_ID, "");
    }

    public static void setNetworkId(Context context, String networkId) {
        putString(context, KEY_NETWORK_ID, networkId);
    }

    public static boolean getIsUserAdmin(Context context) {
        return getBoolean(context, KEY_IS_ADMIN, false);
    }

    public static void setIsUserAdmin(Context context, boolean isAdmin) {
        putBoolean(context, KEY_IS_ADMIN, isAdmin);
    }

    public static boolean getIsUserStaff(Context context) {
        return getBoolean(context, KEY_IS_STAFF, false);
    }

    public static void setIsUserStaff(Context context, boolean isStaff) {
        putBoolean(context, KEY_IS_STAFF, isStaff);
    }

    public static boolean getIsDatingEnabled(Context context) {
        return getBoolean(context, KEY_DATING, false);
    }

    public static void setIsDatingEnabled(Context context, boolean enabled) {
        putBoolean(context, KEY_DATING, enabled);
    }

    public static boolean getIsUserRegistered(Context context) {
        return getBoolean(context, KEY_REGISTERED, false);
    }

    public static void setIsUserRegistered(Context context) {
        // This method can only set the flag; clearUserData removes it together with everything
        // else.
        putBoolean(context, KEY_REGISTERED, true);
    }

    // Reaching the home screen completes the registration flow.
    public static void hasCompletedRegistration(Context context) {
        // chooseAndLaunchPreVerificationOrHomeActivity reads this flag to pick the first screen.
        putBoolean(context, KEY_REGISTRATION_COMPLETE, true);
    }

    public static boolean isRegistrationComplete(Context context) {
        return getBoolean(context, KEY_REGISTRATION_COMPLETE, false);
    }

    public static void hasCompletedEditProfile(Context context) {
        putBoolean(context, KEY_EDIT_PROFILE_COMPLETE, true);
    }

    // The app version at the last profile update.
    public static void profileUpdatedSaveVersionNumber(Context context) {
        setAnyInt(context, KEY_PROFILE_VERSION, BuildConfig.VERSION_CODE);
    }

    public static void setHasMadeItToProfileVideoScreen(Context context) {
        putBoolean(context, KEY_PROFILE_VIDEO_SCREEN, true);
    }

    public static String getSelectedLanguage(Context context) {
        // English when no language has been chosen; getBodyBasedOnSelectedLocale picks comment
        // translations from this value.
        return getString(context, KEY_LANGUAGE, ConstantValues.LANGUAGES.ENGLISH);
    }

    public static void setSelectedLanguage(Context context, String language) {
        putString(context, KEY_LANGUAGE, language);
    }

    public static void setUserLanguageSelectionAction(Context context, String key, boolean selected) {
        // Stored under a key the caller chooses, not under KEY_LANGUAGE.
        putBoolean(context, key, selected);
    }

    // ---------------------------------------------------------------- location

    public static void saveLastLocation(Context context, Location location) {
        // Latitude and longitude are saved as strings because SharedPreferences has no double type
        // and a float would lose precision. All five values go into one edit, so they are applied
        // together.
        prefs(context).edit()
                .putString(KEY_LAST_LAT, String.valueOf(location.getLatitude()))
                .putString(KEY_LAST_LNG, String.valueOf(location.getLongitude()))
                .putFloat(KEY_LAST_ACCURACY, location.getAccuracy())
                .putLong(KEY_LAST_TIME, location.getTime())
                .putString(KEY_LAST_PROVIDER, location.getProvider())
                .apply();
    }

    // null until a location has been saved
    public static Location getLastLocation(Context context) {
        SharedPreferences p = prefs(context);
        String lat = p.getString(KEY_LAST_LAT, null);
        String lng = p.getString(KEY_LAST_LNG, null);
        // Only latitude and longitude decide whether a location exists. A missing accuracy or time
        // reads as 0, and a missing provider as "saved".
        if (lat == null || lng == null) {
            return null;
        }
        Location location = new Location(p.getString(KEY_LAST_PROVIDER, "saved"));
        // Double.parseDouble reverses String.valueOf exactly, so the coordinates come back
        // unchanged.
        location.setLatitude(Double.parseDouble(lat));
        location.setLongitude(Double.parseDouble(lng));
        location.setAccuracy(p.getFloat(KEY_LAST_ACCURACY, 0f));
        location.setTime(p.getLong(KEY_LAST_TIME, 0L));
        return location;
    }

    // ---------------------------------------------------------------- dashboard

    public static void saveDashboardItems(Context context, ArrayList<Dashboard> items) {
        writeJson(context, KEY_DASHBOARD, items);
    }

    public static void setDashboardItems(Context context, ArrayList<Dashboard> items) {
        // Same as saveDashboardItems; passing null removes the stored list.
        saveDashboardItems(context, items);
    }

    public static ArrayList<Dashboard> getDashboardItems(Context context) {
        ArrayList<Dashboard> items = readJson(context, KEY_DASHBOARD, new TypeToken<ArrayList<Dashboard>>() {}.getType());
        return items != null ? items : new ArrayList<Dashboard>();
    }

    public static ArrayList<Dashboard> getTempDashboardItems(Context context) {
        ArrayList<Dashboard> items = readJson(context, KEY_TEMP_DASHBOARD, new TypeToken<ArrayList<Dashboard>>() {}.getType());
        return items != null ? items : new ArrayList<Dashboard>();
    }

    public static void addToTempDashboardItems(Context context, Dashboard item) {
        // Duplicates are found by comparing each stored item's Gson JSON with the new item's JSON,
        // so two items with all the same serialized fields count as one. Adding the same hub tab
        // twice keeps a single entry and skips the write.
        synchronized (lock) {
            ArrayList<Dashboard> items = getTempDashboardItems(context);
            String json = gson.toJson(item);
            for (Dashboard d : items) {
                if (gson.toJson(d).equals(json)) {
                    return;
                }
            }
            items.add(item);
            writeJson(context, KEY_TEMP_DASHBOARD, items);
        }
    }

    public static void saveTempDashboardItems(Context context, ArrayList<Dashboard> items) {
        writeJson(context, KEY_TEMP_DASHBOARD, items);
    }

    // A hub tab ("community" view) for a hub linked to a geometry.
    public static Dashboard getDashboardItemFromHubGeometry(Hub hub) {
        // Builds a tab with the hub's event name as its title, the "icon_hub" icon and the
        // "community" view. The hub object is attached, which lets getDashboardHubIds read its id.
        return new Dashboard(hub.getEventName(), "icon_hub", "community", null, false, true, hub, 0);
    }

    public static boolean isHubStoriesAlreadyShown(Context context) {
        return getBoolean(context, KEY_HUB_STORIES_SHOWN, false);
    }

    public static void hubStoriesAlreadyShown(Context context) {
        putBoolean(context, KEY_HUB_STORIES_SHOWN, true);
    }

    // ---------------------------------------------------------------- notification sounds

    public static boolean areNotificationSoundsEnabled(Context context) {
        // Sounds are on by default; only an explicitly saved false turns them off.
        return getBoolean(context, KEY_SOUNDS, true);
    }

    public static void setNotificationSoundsEnabled(Context context, boolean enabled) {
        putBoolean(context, KEY_SOUNDS, enabled);
    }

    public static boolean areCommunityNotificationSoundsEnabled(Context context) {
        return getBoolean(context, KEY_COMMUNITY_SOUNDS, true);
    }

    public static void setCommunityNotificationSoundsEnabled(Context context, boolean enabled) {
        putBoolean(context, KEY_COMMUNITY_SOUNDS, enabled);
    }

    // ---------------------------------------------------------------- hub chats (communities)

    public static ArrayList<Post> getChatPosts(Context context, String communityId) {
        ArrayList<Post> posts = readJson(context, KEY_CHAT_POSTS + communityId, new TypeToken<ArrayList<Post>>() {}.getType());
        return posts != null ? posts : new ArrayList<Post>();
    }

    /**
     * Stores the chat's posts (merged into the cached ones when append is set) and the chat model
     * without its posts, then tells the listener.
     */
    public static void savePostsForLocalChatModel(Context context, Chat chat, boolean append, CacheChatPostsInterface listener) {
        synchronized (lock) {
            // A copy of the incoming posts, so storing does not touch the chat's own list. A null
            // post list is treated as empty.
            ArrayList<Post> posts = chat.getPosts() != null ? new ArrayList<Post>(chat.getPosts()) : new ArrayList<Post>();
            if (append) {
                // With append, the cached posts and the new ones are merged by CacheHelper with
                // the per-community limit passed in. Without append, the new posts replace the
                // cache, and an empty list is stored as [] rather than removed.
                posts = CacheHelper.mergeTwoPostArrays(getChatPosts(context, chat.getChatId()), posts,
                        CacheHelper.CONST_MAX_POSTS_TO_STORE_PER_COMMUNITY);
            }
            writeJson(context, KEY_CHAT_POSTS + chat.getChatId(), posts);
            // The chat model is stored as well, without its posts, so getCommunityModel can
            // rebuild it from both keys. This nested call takes the same lock, which works because
            // Java monitors are reentrant.
            addToCommunityList(context, chat);
        }
        // The listener runs after the lock is released.
        if (listener != null) {
            listener.postsCached();
        }
    }

    public static void saveChatPostsAfterDeleting(Context context, String chatId, ArrayList<Post> posts) {
        // Overwrites the cache without locking or merging; null removes the key.
        writeJson(context, KEY_CHAT_POSTS + chatId, posts);
    }

    private static ArrayList<Chat> getCommunityList(Context context) {
        ArrayList<Chat> chats = readJson(context, KEY_COMMUNITIES, new TypeToken<ArrayList<Chat>>() {}.getType());
        return chats != null ? chats : new ArrayList<Chat>();
    }

    // The chat list keeps the chat models without their posts (the posts have their own key).
    public static void addToCommunityList(Context context, Chat chat) {
        ArrayList<Chat> one = new ArrayList<>();
        one.add(chat);
        addToCommunityList(context, one);
    }

    public static void addToCommunityList(Context context, List<Chat> newChats) {
        synchronized (lock) {
            ArrayList<Chat> chats = getCommunityList(context);
            for (Chat chat : newChats) {
                // A deep copy through a Gson round trip, so clearing the posts does not remove
                // them from the caller's chat object.
                Chat copy = gson.fromJson(gson.toJson(chat), Chat.class);
                copy.setPosts(null);
                // Any stored entry with the same chat id is removed and the copy is appended, so
                // an updated chat moves to the end and ids stay unique. Entries whose id is null
                // are never removed.
                for (Iterator<Chat> i = chats.iterator(); i.hasNext(); ) {
                    Chat c = i.next();
                    if (c.getChatId() != null && c.getChatId().equals(chat.getChatId())) {
                        i.remove();
                    }
                }
                chats.add(copy);
            }
            writeJson(context, KEY_COMMUNITIES, chats);
        }
    }

    // The stored chat with its cached posts, or null.
    public static Chat getCommunityModel(Context context, String communityId) {
        for (Chat chat : getCommunityList(context)) {
            if (chat.getChatId() != null && chat.getChatId().equals(communityId)) {
                // The chat is a freshly deserialized object, so attaching its posts changes
                // nothing in storage.
                chat.setPosts(getChatPosts(context, communityId));
                return chat;
            }
        }
        return null;
    }

    public static ArrayList<Chat> getTheseCommunities(Context context, ArrayList<String> communityIds) {
        ArrayList<Chat> result = new ArrayList<>();
        if (communityIds == null) {
            return result;
        }
        ArrayList<Chat> chats = getCommunityList(context);
        // The result follows the order of communityIds. Ids with no stored chat are skipped, and
        // an id given twice appears twice.
        for (String id : communityIds) {
            for (Chat chat : chats) {
                if (chat.getChatId() != null && chat.getChatId().equals(id)) {
                    result.add(chat);
                    break;
                }
            }
        }
        return result;
    }

    public static void addToCommunitiesIAmBroadcasting(Context context, String chatId) {
        addToStringList(context, KEY_BROADCASTING, chatId);
    }

    public static void removeFromCommunitiesIAmBroadcasting(Context context, String chatId) {
        removeFromStringList(context, KEY_BROADCASTING, chatId);
    }

    public static boolean amIBroadcastingInCommunity(Context context, String chatId) {
        return getStringList(context, KEY_BROADCASTING).contains(chatId);
    }

    private static void addToStringList(Context context, String key, String value) {
        synchronized (lock) {
            ArrayList<String> list = getStringList(context, key);
            // Keeps entries unique and skips the write when the value is already there.
            if (!list.contains(value)) {
                list.add(value);
                writeJson(context, key, list);
            }
        }
    }

    private static void removeFromStringList(Context context, String key, String value) {
        synchronized (lock) {
            ArrayList<String> list = getStringList(context, key);
            // One removal is enough because addToStringList never adds a value twice; nothing is
            // written when the value was absent.
            if (list.remove(value)) {
                writeJson(context, key, list);
            }
        }
    }

    // ---------------------------------------------------------------- hidden posts and mute list

    public static void addToHiddenPostsList(Context context, String userPostId) {
        addToStringList(context, KEY_HIDDEN_POSTS, userPostId);
    }

    public static boolean isPostHidden(Context context, String userPostId) {
        return userPostId != null && getStringList(context, KEY_HIDDEN_POSTS).contains(userPostId);
    }

    public static void addToMuteList(Context context, String id) {
        addToStringList(context, KEY_MUTE_LIST, id);
    }

    public static void removeFromMuteList(Context context, String id) {
        removeFromStringList(context, KEY_MUTE_LIST, id);
    }

    public static boolean isHubOrCommunityMute(Context context, String id) {
        // A null id never counts as muted; each check reads and parses the whole list again.
        return id != null && getStringList(context, KEY_MUTE_LIST).contains(id);
    }

    // users whose content is not shown (deactivated accounts)
    public static ArrayList<String> getBannedUsers(Context context) {
        return getStringList(context, KEY_BANNED_USERS);
    }

    public static void addToBannedUsers(Context context, String userId) {
        addToStringList(context, KEY_BANNED_USERS, userId);
    }

    public static void removeFromBannedUsers(Context context, String userId) {
        removeFromStringList(context, KEY_BANNED_USERS, userId);
    }

    // Forgets the user and everything stored for them.
    public static void clearUserData(Context context) {
        // Clears the whole file, including values not tied to the user, such as language, sound
        // toggles, caches and upload queues.
        prefs(context).edit().clear().apply();
    }

    // ---------------------------------------------------------------- polls

    private static ArrayList<Poll> getPollList(Context context) {
        ArrayList<Poll> polls = readJson(context, KEY_POLLS, new TypeToken<ArrayList<Poll>>() {}.getType());
        return polls != null ? polls : new ArrayList<Poll>();
    }

    /**
     * The expiry is a time stamp in milliseconds (a value below 10^12 is taken as seconds). An
     * empty or unreadable value never expires.
     */
    public static boolean isPollExpired(Object expiryDate) {
        if (expiryDate == null) {
            return false;
        }
        long expiry;
        try {
            // Parsing through Double accepts values such as "1500.0" or a numeric object; any
            // fraction is cut off.
            expiry = (long) Double.parseDouble(String.valueOf(expiryDate).trim());
        } catch (NumberFormatException e) {
            return false;
        }
        // Zero or a negative value means the poll has no expiry.
        if (expiry <= 0) {
            return false;
        }
        // Values below 10^12 are treated as seconds, so an expiry of 1500 becomes 1500000 ms.
        if (expiry < 1000000000000L) {
            expiry = expiry * 1000;
        }
        // A poll is expired only when its expiry lies strictly before the device clock's current
        // time.
        return expiry < System.currentTimeMillis();
    }

    public static boolean doIHaveThisPoll(Context context, Poll poll) {
        // Ids are compared as strings, so a number and its text form match; a null id becomes the
        // text "null".
        String id = String.valueOf(poll.getId());
        for (Poll p : getPollList(context)) {
            if (String.valueOf(p.getId()).equals(id)) {
                return true;
            }
        }
        return false;
    }

    public static void addToPollList(Context context, Poll poll) {
        synchronized (lock) {
            ArrayList<Poll> polls = getPollList(context);
            // Appends without checking for the same id; doIHaveThisPoll is the separate check.
            polls.add(poll);
            writeJson(context, KEY_POLLS, polls);
        }
    }

    // The stored polls of this hub that have not expired.
    public static ArrayList<Poll> getValidPollsForThisHubId(Context context, String hubId) {
        ArrayList<Poll> result = new ArrayList<>();
        for (Poll p : getPollList(context)) {
            // Hub ids are compared as strings. A null hubId gives an empty result, and expired
            // polls stay stored but are left out.
            if (hubId != null && hubId.equals(String.valueOf(p.getHubId())) && !isPollExpired(p.getExpiryDate())) {
                result.add(p);
            }
        }
        return result;
    }

    // ---------------------------------------------------------------- hubs

    public static HubData getHubData(Context context, String hubId) {
        // null when that hub has never been stored.
        return readJson(context, KEY_HUB_DATA + hubId, HubData.class);
    }

    public static void setHubData(Context context, HubData hubData, String hubId) {
        writeJson(context, KEY_HUB_DATA + hubId, hubData);
    }

    // Adds the comment to the feed of the stored hub data, when that hub is stored.
    public static void addHubComment(Context context, String hubId, HubComment comment) {
        synchronized (lock) {
            HubData hubData = getHubData(context, hubId);
            // Nothing changes when the hub is not cached or has no comment list. The comment goes
            // to index 0, so the newest comes first.
            if (hubData != null && hubData.getHubComments() != null) {
                hubData.getHubComments().add(0, comment);
                setHubData(context, hubData, hubId);
            }
        }
    }

    // The body in the selected language, else the default body.
    public static String getBodyBasedOnSelectedLocale(Context context, HubComment comment) {
        String language = getSelectedLanguage(context);
        String body = null;
        if (ConstantValues.LANGUAGES.ENGLISH.equals(language)) {
            body = comment.getBodyEng();
        } else if (ConstantValues.LANGUAGES.FRENCH.equals(language)) {
            body = comment.getBodyFre();
        } else if (ConstantValues.LANGUAGES.GERMAN.equals(language)) {
            body = comment.getBodyGer();
        }
        // Falls back to getBody when the language is not one of the three, or when its translation
        // is null or empty.
        return TextUtils.isEmpty(body) ? comment.getBody() : body;
    }

    public static void setHubPersonsList(Context context, ArrayList<HubPerson> persons) {
        // One list shared by all hubs; saving replaces the previous one.
        writeJson(context, KEY_HUB_PERSONS, persons);
    }

    public static ArrayList<HubPerson> getHubPersonsList(Context context) {
        ArrayList<HubPerson> persons = readJson(context, KEY_HUB_PERSONS, new TypeToken<ArrayList<HubPerson>>() {}.getType());
        return persons != null ? persons : new ArrayList<HubPerson>();
    }

    // ---------------------------------------------------------------- private messages

    public static ArrayList<GetMessageConversationModel.Message> getPersonalMessagesWithThisUser(Context context, String conversationId) {
        ArrayList<GetMessageConversationModel.Message> messages = readJson(context, KEY_PM_MESSAGES + conversationId,
                new TypeToken<ArrayList<GetMessageConversationModel.Message>>() {}.getType());
        return messages != null ? messages : new ArrayList<GetMessageConversationModel.Message>();
    }

    public static void savePersonalMessagesWithThisUser(Context context, String conversationId, ArrayList<GetMessageConversationModel.Message> messages) {
        writeJson(context, KEY_PM_MESSAGES + conversationId, messages);
    }

    public static void addPersonalMessageWithThisUser(Context context, String conversationId, GetMessageConversationModel.Message message,
                                                      CachePrivateMessagePostsInterface listener) {
        synchronized (lock) {
            ArrayList<GetMessageConversationModel.Message> messages = getPersonalMessagesWithThisUser(context, conversationId);
            ArrayList<GetMessageConversationModel.Message> one = new ArrayList<>();
            one.add(message);
            // Merges the cached messages with the one new message, using the same per-community
            // limit as the chat cache.
            messages = CacheHelper.mergeTwoMessageArrays(messages, one, CacheHelper.CONST_MAX_POSTS_TO_STORE_PER_COMMUNITY);
            savePersonalMessagesWithThisUser(context, conversationId, messages);
        }
        if (listener != null) {
            listener.postsCached();
        }
    }

    // Removes the stored message with the same server id (or temporary id).
    public static void deletePersonalMessageWithThisUser(Context context, String conversationId, GetMessageConversationModel.Message message,
                                                         CachePrivateMessagePostsInterface listener) {
        synchronized (lock) {
            ArrayList<GetMessageConversationModel.Message> messages = getPersonalMessagesWithThisUser(context, conversationId);
            // An empty cache is left as it is, but the listener is still called.
            if (!messages.isEmpty()) {
                for (Iterator<GetMessageConversationModel.Message> i = messages.iterator(); i.hasNext(); ) {
                    GetMessageConversationModel.Message m = i.next();
                    // A stored message is removed when either its server id or its temporary id
                    // matches, ignoring case. Empty ids never match, so an unsent message is found
                    // by its temporary id only.
                    if (sameId(m.getUserpostId(), message.getUserpostId())
                            || sameId(m.getTemporaryUserpostId(), message.getTemporaryUserpostId())) {
                        i.remove();
                    }
                }
                savePersonalMessagesWithThisUser(context, conversationId, messages);
            }
        }
        if (listener != null) {
            listener.postsCached();
        }
    }

    private static boolean sameId(String a, String b) {
        // A null or empty a never matches, and a null b gives false because equalsIgnoreCase(null)
        // is false.
        return !TextUtils.isEmpty(a) && a.equalsIgnoreCase(b);
    }

    // The server id stored for a message sent with this temporary id, or null.
    public static String getMessagePostIdAfterTemporaryId(Context context, String temporaryId) {
        // Scans every stored conversation: each key with the message prefix holds a conversation
        // id after it, e.g. "pm_messages_abc" gives "abc". The first message with this temporary
        // id and a non-empty server id wins, and the cost grows with the number of conversations.
        Map<String, ?> all = prefs(context).getAll();
        for (String key : all.keySet()) {
            if (!key.startsWith(KEY_PM_MESSAGES)) {
                continue;
            }
            ArrayList<GetMessageConversationModel.Message> messages =
                    getPersonalMessagesWithThisUser(context, key.substring(KEY_PM_MESSAGES.length()));
            for (GetMessageConversationModel.Message m : messages) {
                if (sameId(m.getTemporaryUserpostId(), temporaryId) && !TextUtils.isEmpty(m.getUserpostId())) {
                    return m.getUserpostId();
                }
            }
        }
        return null;
    }

    public static ArrayList<HubPerson> getPersonalMessagesJointUserList(Context context, String conversationId) {
        ArrayList<HubPerson> users = readJson(context, KEY_PM_USERS + conversationId, new TypeToken<ArrayList<HubPerson>>() {}.getType());
        return users != null ? users : new ArrayList<HubPerson>();
    }

    public static void savePersonalMessagesJointUserList(Context context, String conversationId, ArrayList<HubPerson> users) {
        writeJson(context, KEY_PM_USERS + conversationId, users);
    }

    // ---------------------------------------------------------------- welcome page

    public static ArrayList<WelcomePostsModel.Message> getWelcomePosts(Context context) {
        // Unlike most list getters here, this returns null when nothing has been stored;
        // getPinnedPosts and getFeaturedContents behave the same way.
        return readJson(context, KEY_WELCOME_POSTS, new TypeToken<ArrayList<WelcomePostsModel.Message>>() {}.getType());
    }

    public static void saveWelcomePosts(Context context, ArrayList<WelcomePostsModel.Message> posts) {
        writeJson(context, KEY_WELCOME_POSTS, posts);
    }

    public static ArrayList<WelcomePostsModel.Message> getPinnedPosts(Context context) {
        return readJson(context, KEY_PINNED_POSTS, new TypeToken<ArrayList<WelcomePostsModel.Message>>() {}.getType());
    }

    public static void savePinnedPosts(Context context, ArrayList<WelcomePostsModel.Message> posts) {
        writeJson(context, KEY_PINNED_POSTS, posts);
    }

    public static String getWelcomeMessage(Context context) {
        return getString(context, KEY_WELCOME_MESSAGE, null);
    }

    public static void saveWelcomeMessage(Context context, String message) {
        putString(context, KEY_WELCOME_MESSAGE, message);
    }

    // A pushed welcome post goes to the top of the stored welcome posts.
    public static void addWelcomeMessage(Context context, WelcomePostsModel.Message message) {
        synchronized (lock) {
            ArrayList<WelcomePostsModel.Message> posts = getWelcomePosts(context);
            // Handles the null that getWelcomePosts returns when no posts are stored.
            if (posts == null) {
                posts = new ArrayList<>();
            }
            posts.add(0, message);
            saveWelcomePosts(context, posts);
        }
    }

    public static void setWelcomeMessage(Context context, String message) {
        saveWelcomeMessage(context, message);
    }

    public static DiscoverData getDiscoverData(Context context) {
        return readJson(context, KEY_DISCOVER, DiscoverData.class);
    }

    public static void saveDiscoverData(Context context, DiscoverData data) {
        writeJson(context, KEY_DISCOVER, data);
    }

    public static List<FeaturedContentModel> getFeaturedContents(Context context) {
        return readJson(context, KEY_FEATURED_CONTENTS, new TypeToken<ArrayList<FeaturedContentModel>>() {}.getType());
    }

    public static void saveFeaturedContents(Context context, List<FeaturedContentModel> contents) {
        writeJson(context, KEY_FEATURED_CONTENTS, contents);
    }

    public static ArrayList getFeaturedEvents(Context context) {
        // A raw ArrayList, so Gson fills it with its own default types such as maps, doubles and
        // strings rather than a model class.
        return readJson(context, KEY_FEATURED_EVENTS, ArrayList.class);
    }

    public static void saveFeaturedEvents(Context context, List events) {
        writeJson(context, KEY_FEATURED_EVENTS, events);
    }

    // ---------------------------------------------------------------- content waiting for upload

    // The chat (with its failed posts) goes to the outbox, which is sent again at start.
    public static void addChatPostToOutbox(Context context, Chat chat, Post post) {
        AddToOutboxController.getInstance().addChatPost(context, chat);
    }

    public static void addChatStoryContentToBeUploaded(Context context, ChatContent content, String communityId) {
        synchronized (lock) {
            HashMap<String, ArrayList<ChatContent>> queue = getChatContentToBeUploaded(context);
            // The queue maps each community id to its pending items in insertion order; an id seen
            // for the first time gets a new list.
            ArrayList<ChatContent> list = queue.get(communityId);
            if (list == null) {
                list = new ArrayList<>();
            }
            list.add(content);
            queue.put(communityId, list);
            writeJson(context, KEY_UPLOAD_CHAT, queue);
        }
    }

    public static HashMap<String, ArrayList<ChatContent>> getChatContentToBeUploaded(Context context) {
        HashMap<String, ArrayList<ChatContent>> queue = readJson(context, KEY_UPLOAD_CHAT,
                new TypeToken<HashMap<String, ArrayList<ChatContent>>>() {}.getType());
        return queue != null ? queue : new HashMap<String, ArrayList<ChatContent>>();
    }

    public static void saveChatContentToBeUploaded(Context context, HashMap<String, ArrayList<ChatContent>> queue) {
        writeJson(context, KEY_UPLOAD_CHAT, queue);
    }

    public static void addPrivateMessageContentToBeUploaded(Context context, PrivateMessageContent content, String conversationId) {
        synchronized (lock) {
            HashMap<String, ArrayList<PrivateMessageContent>> queue = getPrivateMessageContentToBeUploaded(context);
            // The same layout as the chat queue, keyed by conversation id.
            ArrayList<PrivateMessageContent> list = queue.get(conversationId);
            if (list == null) {
                list = new ArrayList<>();
            }
            list.add(content);
            queue.put(conversationId, list);
            writeJson(context, KEY_UPLOAD_PM, queue);
        }
    }

    public static HashMap<String, ArrayList<PrivateMessageContent>> getPrivateMessageContentToBeUploaded(Context context) {
        HashMap<String, ArrayList<PrivateMessageContent>> queue = readJson(context, KEY_UPLOAD_PM,
                new TypeToken<HashMap<String, ArrayList<PrivateMessageContent>>>() {}.getType());
        return queue != null ? queue : new HashMap<String, ArrayList<PrivateMessageContent>>();
    }

    public static void savePrivateMessageContentToBeUploaded(Context context, HashMap<String, ArrayList<PrivateMessageContent>> queue) {
        writeJson(context, KEY_UPLOAD_PM, queue);
    }

    public static void addWelcomeContentToBeUploaded(Context context, WelcomeContent content) {
        synchronized (lock) {
            ArrayList<WelcomeContent> list = getWelcomeContentToBeUploaded(context);
            list.add(content);
            writeJson(context, KEY_UPLOAD_WELCOME, list);
        }
    }

    public static ArrayList<WelcomeContent> getWelcomeContentToBeUploaded(Context context) {
        ArrayList<WelcomeContent> list = readJson(context, KEY_UPLOAD_WELCOME, new TypeToken<ArrayList<WelcomeContent>>() {}.getType());
        return list != null ? list : new ArrayList<WelcomeContent>();
    }

    public static void saveWelcomeContentToBeUploaded(Context context, ArrayList<WelcomeContent> list) {
        writeJson(context, KEY_UPLOAD_WELCOME, list);
    }

    // ---------------------------------------------------------------- local content paths

    public static String generateTemporaryUserpostID() {
        // A random UUID, used as the temporary post id and in local file names until the server
        // assigns a real id.
        return UUID.randomUUID().toString();
    }

    private static String contentDir() {
        // Falls back to the application singleton when no prefs access has set appContext yet. The
        // content folder lives in the app's internal files directory, and mkdirs also returns
        // false when it already exists.
        Context context = appContext != null ? appContext : HubbubApplication.getInstance();
        File dir = new File(context.getFilesDir(), "content");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    // The captured photo or video as it came from the camera.
    public static String getPathForRawContent(String temporaryId) {
        // For the id "abc" this gives ".../files/content/raw_abc", with no extension.
        return contentDir() + File.separator + "raw_" + temporaryId;
    }

    // The edited content that is uploaded.
    public static String getPathForLocalContent(String temporaryId) {
        return contentDir() + File.separator + "local_" + temporaryId;
    }

    public static String getPathForLocalContentThumbnail(String temporaryId) {
        return contentDir() + File.separator + "thumb_" + temporaryId + ".jpg";
    }

    public static String getPathForLocalContentOverlay(String temporaryId) {
        return contentDir() + File.separator + "overlay_" + temporaryId + ".png";
    }

    public static String getPathForPMLocalContent(String temporaryId, PrivateMessageContent.CONTENT_TYPE type) {
        String extension = "";
        // Photos get .jpg and videos .mp4; any other type gets no extension, e.g. "pm_abc.mp4" for
        // a video.
        if (type == PrivateMessageContent.CONTENT_TYPE.PHOTO) {
            extension = ".jpg";
        } else if (type == PrivateMessageContent.CONTENT_TYPE.VIDEO) {
            extension = ".mp4";
        }
        return contentDir() + File.separator + "pm_" + temporaryId + extension;
    }

    // ---------------------------------------------------------------- files and clipboard

    public static String getFileName(Context context, Uri uri) {
        String name = null;
        // Only content: URIs are queried for a display name. Other schemes, or a cursor with no
        // rows, fall back to the last path segment, which can be null.
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    name = cursor.getString(0);
                }
                cursor.close();
            }
        }
        if (name == null) {
            name = uri.getLastPathSegment();
        }
        return name;
    }

    // Opens a local file in another app, through the app's FileProvider.
    public static void openFile(Context context, File file) throws IOException {
        if (!file.exists()) {
            throw new IOException("No such file: " + file.getPath());
        }
        // The authority must match a FileProvider declared for APPLICATION_ID + ".fileprovider";
        // otherwise getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, BuildConfig.APPLICATION_ID + ".fileprovider", file);
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mime != null ? mime : "*/*");
        // The read grant lets the chosen app open the content URI, and NEW_TASK allows starting it
        // from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        // createChooser returns a new Intent, so NEW_TASK has to be added to it as well.
        context.startActivity(Intent.createChooser(intent, file.getName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    // Downloads the file into Downloads with the system download manager.
    public static void downloadFile(Context context, String url, String description) {
        Uri uri = Uri.parse(url);
        // A URL with no path segment is saved as "download".
        String fileName = uri.getLastPathSegment() != null ? uri.getLastPathSegment() : "download";
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(TextUtils.isEmpty(description) ? fileName : description);
        request.setDescription(fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The file is saved in the public Downloads folder under the name taken from the URL.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(request);
        Toast.makeText(context, "Downloading " + fileName, Toast.LENGTH_SHORT).show();
    }

    public static void copyTextToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is labelled "message" and replaces whatever was on the clipboard before.
        clipboard.setPrimaryClip(ClipData.newPlainText("message", text));
        Toast.makeText(context, "Copied to clipboard", Toast.LENGTH_SHORT).show();
    }

    public static void copyToClipboard(Context context, String text) {
        copyTextToClipboard(context, text);
    }

    // ---------------------------------------------------------------- navigation

    // Registration screens until the registration is complete, else the home screen.
    public static void chooseAndLaunchPreVerificationOrHomeActivity(Activity activity) {
        Intent intent;
        if (isRegistrationComplete(activity)) {
            intent = new Intent(activity, HomeActivity.class);
        } else {
            intent = new Intent(activity, RegistrationMainActivity.class);
        }
        activity.startActivity(intent);
    }

    // Starts the app again from its launcher screen.
    public static void reLaunchApp(Context context) {
        Intent intent = new Intent(context, SplashActivity.class);
        // CLEAR_TASK together with NEW_TASK removes every activity of the task before the splash
        // screen starts, so Back cannot return to the old screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static void reLaunchHomeActivity(Context context) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Request codes from Fragment.startActivityForResult are re-coded by AndroidX into the upper
     * 16 bits; those results must reach the activity's normal dispatch unchanged.
     */
    public static boolean onActivityResultHandleByFragmentItself(int requestCode) {
        // Any bit set in the upper 16 bits marks a request coded by a fragment: 0x10005 gives true
        // and 5 gives false. A negative code also gives true.
        return (requestCode & 0xffff0000) != 0;
    }

    // hub ids of the hubs on the dashboard (saved and linked ones)
    public static Set<String> getDashboardHubIds(Context context) {
        Set<String> ids = new HashSet<>();
        // Saved and temporary tabs are combined, and the Set keeps a hub id only once when it
        // appears in both.
        ArrayList<Dashboard> all = new ArrayList<>(getDashboardItems(context));
        all.addAll(getTempDashboardItems(context));
        for (Dashboard d : all) {
            if (d.getHub() != null && d.getHub().getHubId() != null) {
                ids.add(d.getHub().getHubId());
            }
        }
        return ids;
    }

    public static Context getAppContext() {
        // The same fallback as contentDir, for callers that have no Context of their own.
        return appContext != null ? appContext : HubbubApplication.getInstance();
    }
}
