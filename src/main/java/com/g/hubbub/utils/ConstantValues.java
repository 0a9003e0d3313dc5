/*
 * Holds the app's shared constants: API base addresses, endpoint paths with the request parameter
 * keys sent to each, intent-extra and broadcast keys, notification channel IDs, welcome-screen
 * text and a few tunable values. Every member is static, so callers read values through the class
 * name and never create an instance. Each nested class groups one server action or a set of
 * related ones: a path relative to an API base, the parameter names it takes and, for most, an int
 * code numbered from 101 upward. Several fields are public and non-final, so any code can reassign
 * them, and every reader in the process sees the change.
 */
package com.g.hubbub.utils;

import java.util.Arrays;
import java.util.List;

public class ConstantValues {

    /**
     * BASE_URL is SERVER_URL with an API path segment added. The endpoint paths in the nested
     * classes have no leading slash, so they only form a full address when joined to a base that
     * ends in a slash, as both of these do.
     */
    public static final String BASE_URL = "https://app.example/app_api/";
    public static final String SERVER_URL = "https://app.example/";
    public static final int MAX_CARD_IN_HUB_STORY = 3;
    public static final int FIXED_MAX_CORNER_RADIUS_HEIGHT = 40;
    /**
     * These broadcast action strings are matched exactly by receivers. The private-message and
     * order-status actions append a suffix to the general one, so they are distinct actions and
     * not sub-cases that a filter on the general string would catch.
     */
    public static final String BROADCAST_NOTIFICATION = "com.heyhub.guinnesspartnership.notification";
    public static final String BROADCAST_PRIVATE_MESSAGE_NOTIFICATION = "com.heyhub.guinnesspartnership.notification.privateMessage";

    /**
     * WELCOME_PAGER_HEADERS and WELCOME_PAGER_DESCRIPTIONS are parallel arrays of four entries
     * each. The header at index i goes with the description at index i, so adding or reordering a
     * page means editing both arrays together. Both arrays are public and non-final, so any caller
     * can swap out an entry or the whole array.
     */
    public static String[] WELCOME_PAGER_HEADERS = {"Meet.", "Experience.", "Discover.", "Offline."};
    public static String[] WELCOME_PAGER_DESCRIPTIONS = {"Join communities of like-minded people.",
            "Talk, share, meet & match with everyone at the venue.",
            "See updates, receive videos, photos and experiences from others on-site.",
            "Chat to everyone when 4G & Wi-Fi are unavailable."};

    /**
     * These are alpha values between 0 and 1: 0.6 applies to the normal background and the lower
     * 0.5 to the dark one.
     */
    public static float BACKGROUND_VIDEO_TRANSPARENCY = 0.6f;
    public static float BACKGROUND_VIDEO_TRANSPARENCY_DARK = 0.5f;
    /**
     * This holds the alpha currently in use and starts at the dark value (0.5f). It is non-final
     * and shared across the process, so a change made on one screen stays in effect for every
     * later reader until something reassigns it.
     */
    public static float backgroundVideoTransparency = BACKGROUND_VIDEO_TRANSPARENCY_DARK;


    /**
     * The three literals are joined at compile time into one constant string. The spaces at the
     * end of the first two pieces keep the tokens separated.
     */
    public static final String USER_AGENT = "Mozilla/5.0 (Windows NT 6.1) " +
            "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 " +
            "Safari/537.36";
    /**
     * Keys used to pass values between screens. Their spelling follows no single convention
     * (VIEW_USER_ID is upper case, the rest are lower case), and the sender and receiver must use
     * the identical string.
     */
    public static final String VIEW_USER_ID = "VIEW_USER_ID";
    public static final String USER_AGE = "user_age";
    public static final String USER_NAME = "user_name";
    public static final String USER_BIO = "user_bio";

    public static final String USER_POST_ID = "user_post_id";
    public static final String USER_PROFILE_PIC = "user_profile_pic";
    public static final String MEDIA_TYPE = "media_type";
    public static final String PROFILE_DATA = "profile_data";
    public static final String HUB_LIST = "listHub";
    public static final String CHAT_TYPE = "chat_type";
    public static final String CHAT = "chat";
    public static final String FOLLOWERS = "followers_count";
    public static final String DISCOVER_AREA = "discover_area";
    public static final String IMAGE_ONLY = "image_only";
    public static final String IMAGE_AND_VIDEO = "image_and_video";
    public static final String SOURCE = "source";
    /**
     * "userName" is a different key from USER_NAME's "user_name". A value stored under one cannot
     * be read back under the other.
     */
    public static final String USER_NAME_PRIVATE_CHAT = "userName";
    public static final String STORY_ID = "story_id";

    public static final String CONVERSATION_ID = "CONVERSATION_ID";
    public static final String CONVERSATION_NAME = "CONVERSATION_NAME";
    /**
     * TYPE_DM and TYPE_GROUP_CHAT are the two string values that distinguish a direct conversation
     * from a group one. Comparisons against them are exact, including the capital first letter.
     */
    public static final String TYPE_DM = "Direct";
    public static final String TYPE_GROUP_CHAT = "Chat";
    public static final String USER_LANGUAGE_SELECTION_FLAG_KEY = "user_selected_language";
    /**
     * These are launch-target codes: 0 means home, and 1001, 1002, 1003 and 1101 pick other entry
     * screens. The values are all distinct, which lets a single int select the target.
     */
    public static final int LAUNCH_HOME = 0;
    public static final int LAUNCH_MESSAGE_SCREEN = 1001;
    public static final int LAUNCH_MESSAGE_SCREEN_2 = 1002;
    public static final int LAUNCH_MESSAGE_SCREEN_3 = 1003;
    public static final int LAUNCH_FLUTTER_SCREEN = 1101;

    public static final String LAUNCH_VIA_NOTIFICATION = "launch_via_notification";
    public static final String DEEP_LINK_KEY_1 = "key_1";
    /**
     * Arrays.asList returns a fixed-size list backed by an array, so calling add or remove on
     * curseWords throws UnsupportedOperationException, while set still replaces entries. Entries
     * are stored with mixed capitalisation, one with an asterisk, so any exact-match check needs
     * to account for case.
     */
    public static List<String> curseWords = Arrays.asList("Arsehole", "Asshole", "Ahole", "Asshole", "Assholes", "Bastard", "Bastards", "Bitch", "Bitches", "Bellend",
            "Bollocks", "Bugger", "Bullshit", "Crap", "Cunt", "Cunts", "C*nt", "Clunge", "Cock", "Dick", "Dickheads", "Dickhead", "Dyke",
            "Fag", "Feck", "Fecking", "Fuck", "Fucking", "Fuckwit" ,"Fuckwitt", "Motherfucker", "Minge", "Prick", "Pricks", "pillocks", "Pussy",
            "Retard", "Retards", "Shit", "Shite", "Shitting", "Slut", "Snatch", "Tossers", "Tosser", "Twat",
            "Twatted","Wank", "Wanker", "Wankers");

    /**
     * The value is 5 * 60 * 1000 = 300000 milliseconds, which is five minutes. The product is
     * computed in int arithmetic and then widened to long, which is fine here because 300000 is
     * far below the int limit. A larger product would need a long operand. The field is non-final,
     * so the window can be changed at runtime.
     */
    public static long timeDifferenceForGroupMsg = 5 * 60 * 1000;
    public static final String LOCAL_BROADCAST_MENU_SELECTED = "broadcast_menu_selected";

    public static final String HUB_DIMENSION_CHECK_BROADCAST = "broadcast_hub_dimension_check";
    public static final String HUB_DIMENSION_CHECK_INTENT_EXTRA = "HUB_DIMENSION_CHECK_SPACE";

    public static final String OS_TYPE = "android";
    /**
     * These are alternative bases for a separate test backend. The coworking base extends the
     * plain dummy base with one more path segment and keeps the trailing slash, so relative paths
     * can be appended to it.
     */
    public static final String BASE_URL_DUMMY = "http://203.0.113.5/dummy_api/";
    public static final String BASE_URL_DUMMY_COWORKING = "http://203.0.113.5/dummy_api/coworking/";


    // variables for notifications
    public static final String MARKETPLACE_NOTIFICATION = "marketplace_notification";
    public static final String ACTION_BROADCAST_FROM_SERVICE = "BROADCAST_FROM_SERVICE";
    public static final String BROADCAST_ORDER_STATUS_NOTIFICATION = "com.heyhub.guinnesspartnership.notification.orderstatus";
    public static final String STATUS = "status";
    public static final String ORDER_ID = "order_id";

    /**
     * Each ID here is a distinct string built from an underscored prefix and a topic name. If
     * these serve as notification channel IDs, changing one after release creates a new channel,
     * and user settings saved on the old ID do not carry over to it.
     */
    public static class NOTIFICATION_CHANNEL_IDS {

        public static final String NEW_POSTS_IN_HUB = "com_g_hubbub_new_posts_in_hub";
        public static final String WELCOME_POST = "com_g_hubbub_welcome_posts";
        public static final String HUB_CHECKIN = "com_g_hubbub_hub_checkin";
        public static final String MATCHES = "com_g_hubbub_matches";
        public static final String ENABLE_LOCATION = "com_g_hubbub_enable_location";
        public static final String ADMIN_BROADCASTS = "com_g_hubbub_admin_broadcasts";
        public static final String VIEW_PUBLIC_PROFILE = "com_g_hubbub_view_public_profile";
        public static final String NEW_EVENT_CREATED = "com_g_hubbub_event_created";
        public static final String NEW_STORY_IN_HUB = "com_g_hubbub_hub_posts";

    }

    /**
     * These are three-letter language codes. Whatever is stored under
     * USER_LANGUAGE_SELECTION_FLAG_KEY must match one of them exactly.
     */
    public static class LANGUAGES {

        public static final String ENGLISH = "eng";
        public static final String FRENCH = "fre";
        public static final String GERMAN = "ger";

    }

    /**
     * The array holds six preset entries, each written as Unicode escapes. It is public and
     * non-final, so a caller can replace its entries, for example to keep recent picks, and every
     * reader will see the new values.
     */
    public static String[] recentEmojiTextArray = {"\uD83D\uDC4D","\uD83D\uDE0A","\uD83D\uDE04" ,"\uD83D\uDE1B", "\uD83D\uDE02", "\u2795"};

    /**
     * The code constant here has the same name and the same value, 101, as the one in
     * REGISTER_USER. A handler that switches on the int value alone cannot tell the two apart.
     */
    public static class REMOVE_VIDEO_FROM_USER_PROFILE {

        public static final String REMOVE_VIDEO_FROM_USER_PROFILE_URL = "remove_userpost_from_profile";
        public static final String AUTH_KEY = "auth_key";
        public static final String USER_ID = "user_id";
        public static final String USER_POST_ID = "userpost_id";
        public static final int REGISTER_USER_CODE = 101;

    }

    /**
     * Unlike most groups, this one has no parameter keys or int code. GET_COWORKING_HUBS_DATA_URL
     * includes its own sub-path segment but is still relative, with no leading slash.
     */
    public static class GET_HUBS {

        public static final String GET_HUBS_URL = "get_hubs";
        public static final String GET_HUBS_DATA_URL = "hub_data_get";
        public static final String GET_COWORKING_HUBS_DATA_URL = "coworking/hub_data_get";
        public static final String GET_HUBS_LIST_URL = "hubs_get";
        public static final String GET_INACCURATE_HUBS_URL = "get_inaccurate_hubs";

    }

    /**
     * USER_NAME here is "User_name" with a capital U, which is a different string from the
     * top-level USER_NAME "user_name". The two keys are not interchangeable.
     */
    public static class REGISTER_USER {

        public static final String REGISTER_USER_URL = "user_register";
        public static final String DIGITS_SESSION_ID = "digits_session_id";
        public static final String PHONE_NUMBER = "phone_number";
        public static final String USER_NAME = "User_name";
        public static final String GCM_ID = "gcm_id";
        public static final int REGISTER_USER_CODE = 101;

    }

    /**
     * This nested class has the same name as the String field DISCOVER_AREA. In a qualified
     * expression such as ConstantValues.DISCOVER_AREA, Java resolves the name to the field in
     * preference to the type. To reach this class's members, code needs an import of the nested
     * type rather than that qualified path.
     */
    public static class DISCOVER_AREA {

        public static final String DISCOVER_AREA_URL = "discover_area";
        public static final String AUTH_KEY = "auth_key";
        public static final String LATITUDE = "lat";
        public static final String LONGITUDE = "lng";
        public static final int DISCOVER_AREA_CODE = 102;

    }

    public static class DISCOVER_AREA_RECENTS {

        public static final String DISCOVER_AREA_RECENTS_URL = "discover_area_recents";
        public static final String AUTH_KEY = "auth_key";
        public static final String USER_ID = "user_id";
        public static final String DISCOVER_ID = "discover_id";
        public static final String FROM_ID = "from_id";

    }

    public static class GET_PROFILE_CONTENT {

        public static final String GET_PROFILE_CONTENT_URL = "user_profile_get";
        public static final String AUTH_KEY = "auth_key";
        public static final String USER_ID = "user_id";
        /**
         * The parameter key "view_user_id" is lower case and differs from the top-level extra key
         * "VIEW_USER_ID". One names a request parameter and the other an intent extra, so they
         * should not be swapped.
         */
        public static final String VIEW_USER_ID = "view_user_id";
        public static final int GET_PROFILE_CONTENT_CODE = 104;

    }

    public static class GET_MY_PROFILE {

        public static final String GET_MY_PROFILE_URL = "get_my_profile";
        public static final String AUTH_KEY = "auth_key";
        public static final String USER_ID = "user_id";
        public static final int GET_MY_PROFILE_CODE = 105;

    }

    public static class GET_MY_FRIENDS {

        public static final String GET_MY_FRIENDS_URL = "get_my_friends";
        public static final String AUTH_KEY = "auth_key";
        public static final String USER_ID = "user_id";
        public static final String FROM_ID = "from_id";
        public static final int GET_MY_FRIENDS_CODE = 106;

    }

    /**
     * PRIVATE_MESSAGES holds only a path. Its parameter keys and code would come from elsewhere,
     * for example GET_PRIVATE_MESSAGES for retrieval.
     */
    public static class PRIVATE_MESSAGES{
        public static final String SEND_MESSAGE = "message_send";
    }

    /**
     * A hub can be identified by hub_id, db_id or osm_id, since all three keys are defined. Which
     * ones a request sends depends on the caller.
     */
    public static class GET_HUB_DATA {

        public static final String GET_HUB_DATA_URL = "get_hub_data";
        public static final String AUTH_KEY = "auth_key";
        public static final String USER_ID = "user_id";
        public static final String HUB_ID = "hub_id";
        public static final String DB_ID = "db_id";
        public static final String OSM_ID = "osm_id";
        public static final int GET_HUB_DATA_CODE = 107;

    }


    public static class GET_HUB_COMMENTS {

        public static final String GET_HUB_COMMENTS_URL = "get_hub_comments";
        public static final String AUTH_KEY = "auth_key";
        public static final String USER_ID = "user_id";
        public static final String HUB_ID = "hub_id";
        public static final String DB_ID = "db_id";
        public static final String FROM_ID = "from_id";
        public static final int GET_HUB_COMMENTS_CODE = 108;

    }

    /**
     * CREATE_POST and REPLY_TO_STORY declare the same parameter keys with the same values,
     * including upload_key and the separate photo and video fields. They differ only in path and
     * code (109 versus 110).
     */
    public static class CREATE_POST {

        public static final String CREATE_POST_URL = "create_post";
        public static final String AUTH_KEY = "auth_key";
        public static final String USER_ID = "user_id";
        public static final String HUB_ID = "hub_id";
        public static final String DB_ID = "db_id";
        public static final String LATITUDE = "lat";
        public static final String LONGITUDE = "lng";
        public static final String UPLOAD_KEY = "upload_key";
        public static final String STORY_PHOTO = "story_photo";
        public static final String STORY_VIDEO = "story_video";
        public static final int CREATE_POST_CODE = 109;

    }


    public static class REPLY_TO_STORY {

        public static final String REPLY_TO_STORY_URL = "reply_to_story";
        public static final String AUTH_KEY = "auth_key";
        public static final String USER_ID = "user_id";
        public static final String HUB_ID = "hub_id";
        public static final String DB_ID = "db_id";
        public static final String LATITUDE = "lat";
        public static final String LONGITUDE = "lng";
        public static final String UPLOAD_KEY = "upload_key";
        public static final String STORY_PHOTO = "story_photo";
        public static final String STORY_VIDEO = "story_video";
        public static final int REPLY_TO_STORY_CODE = 110;

    }

    public static class COMMENT_ON_HUB {

        public static final String COMMENT_ON_HUB_URL = "comment_on_hub";
        public static final String AUTH_KEY = "auth_key";
        public static final String USER_ID = "user_id";
        public static final String HUB_ID = "hub_id";
        public static final String DB_ID = "db_id";
        public static final String COMMENT_BODY = "comment_body";
        public static final int COMMENT_ON_HUB_CODE = 111;

    }

    public static class SEND_FRIEND_REQUEST {

        public static final String SEND_FRIEND_REQUEST_URL = "send_friend_request";
        public static final String AUTH_KEY = "auth_key";
        public static final String USER_ID = "user_id";
        public static final String TO_USER_ID = "to_user_id";
        public static final int SEND_FRIEND_REQUEST_CODE = 112;

    }

    public static class ACCEPT_FRIEND_REQUEST {

        public static final String ACCEPT_FRIEND_REQUEST_URL = "accept_friend_request";
        public static final String AUTH_KEY = "auth_key";
        public static final String USER_ID = "user_id";
        public static final String FROM_USER_ID = "from_user_id";
        public static final int ACCEPT_FRIEND_REQUEST_CODE = 113;

    }

    public static class REJECT_FRIEND_REQUEST {

        public static final String REJECT_FRIEND_REQUEST_URL = "reject_friend_request";
        public static final String AUTH_KEY = "auth_key";
        public static final String USER_ID = "user_id";
        public static final String FROM_USER_ID = "from_user_id";
        public static final int REJECT_FRIEND_REQUEST_CODE = 114;

    }

    public static class REMOVE_FRIEND {

        public static final String REMOVE_FRIEND_URL = "remove_friend";
        public static final String AUTH_KEY = "auth_key";
        public static final String USER_ID = "user_id";
        public static final String REMOVE_USER_ID = "remove_user_id";
        public static final int REMOVE_FRIEND_CODE = 115;

    }

    /**
     * UPLOAD_PROFILE_PIC, UPLOAD_PROFILE_VIDEO, CREATE_POST and REPLY_TO_STORY all send a
     * parameter named "upload_key". The constant is duplicated in each of those groups rather than
     * shared.
     */
    public static class PREPARE_FOR_CONTENT_UPLOAD {

        public static final String PREPARE_FOR_CONTENT_UPLOAD_URL = "prepare_for_content_upload";
        public static final String AUTH_KEY = "auth_key";
        public static final String CONTENT_TYPE = "content_type";
        public static final int PREPARE_FOR_CONTENT_UPLOAD_CODE = 116;

    }

    public static class UPLOAD_PROFILE_PIC {

        public static final String UPLOAD_PROFILE_PIC_URL = "upload_profile_pic";
        public static final String AUTH_KEY = "auth_key";
        public static final String USER_ID = "user_id";
        public static final String UPLOAD_KEY = "upload_key";
        public static final int UPLOAD_PROFILE_PIC_CODE = 117;

    }

    public static class UPLOAD_PROFILE_VIDEO {

        public static final String UPLOAD_PROFILE_VIDEO_URL = "upload_profile_video";
        public static final String AUTH_KEY = "auth_key";
        public static final String USER_ID = "user_id";
        public static final String UPLOAD_KEY = "upload_key";
        public static final int UPLOAD_PROFILE_VIDEO_CODE = 118;

    }

    public static class GET_PRIVATE_MESSAGES {

        public static final String GET_PRIVATE_MESSAGES_URL = "get_private_messages";
        public static final String AUTH_KEY = "auth_key";
        public static final String USER_ID = "user_id";
        public static final String FROM_ID = "from_id";
        public static final int GET_PRIVATE_MESSAGES_CODE = 119;

    }

    public static class LIKE_STORY {

        public static final String LIKE_STORY_URL = "like_story";
        public static final String AUTH_KEY = "auth_key";
        public static final String USER_ID = "user_id";
        public static final String STORY_ID = "story_id";
        /**
         * Although it is named GET_PRIVATE_MESSAGES_CODE, this constant belongs to LIKE_STORY and
         * holds 120, while GET_PRIVATE_MESSAGES.GET_PRIVATE_MESSAGES_CODE holds 119. Code must
         * qualify it with the right outer class.
         */
        public static final int GET_PRIVATE_MESSAGES_CODE = 120;

    }

    /**
     * This group covers several post and chat actions: liking, disliking, pinning and unpinning on
     * home or in a community, reporting, blocking and muting. They all use the shared keys listed
     * here. Home and community pinning are separate paths, not one path with a flag.
     */
    public static class LIKE_USER_POST {

        public static final String LIKE_USER_POST_URL = "userpost_like";
        public static final String AUTH_KEY = "auth_key";
        public static final String USER_ID = "user_id";
        public static final String USER_POST_ID = "userpost_id";
        public static final String COMMUNITY_ID = "community_id";
        /**
         * The constant is named EMOJI_TEXT, but the parameter it sends is called "reactions".
         */
        public static final String EMOJI_TEXT = "reactions";
        public static final String HOME_PIN_USER_POST_URL = "home_userpost_pin";
        public static final String HOME_UNPIN_USER_POST_URL = "home_userpost_unpin";
        public static final String PIN_USER_POST_URL = "community_userpost_pin";
        public static final String UNPIN_USER_POST_URL = "community_userpost_unpin";
        public static final String REPORT_USER_POST_URL = "userpost_report";
        public static final String USER_BLOCK_URL = "block_user";
        public static final String USER_UNBLOCK_URL = "unblock_user";
        public static final String BLOCK_USER_ID = "block_user_id";
        public static final String UNBLOCK_USER_ID = "unblock_user_id";
        public static final String DISLIKE_USER_POST_URL = "userpost_dislike";
        public static final String MUTE_USER_MESSAGE_URL = "chat_mute";
        public static final String UNMUTE_USER_MESSAGE_URL = "chat_unmute";
        public static final String CHAT_ID = "chat_id";

    }

    /**
     * Like FOLLOW_USER, this group has no int code, so callers cannot refer to a constant code for
     * it.
     */
    public static class LIKE_REACTION {

        public static final String LIKE_REACTION_URL = "like_reaction";
        public static final String AUTH_KEY = "auth_key";
        public static final String USER_ID = "user_id";
        public static final String REACTION_ID = "reaction_id";
        public static final String LATITUDE = "lat";
        public static final String LONGITUDE = "lng";

    }

    public static class FOLLOW_USER {

        public static final String FOLLOW_USER_URL = "follow_user";
        public static final String UN_FOLLOW_USER_URL = "unfollow_user";
        public static final String AUTH_KEY = "auth_key";
        public static final String USER_ID = "user_id";
        /**
         * The user being followed or unfollowed is sent under "their_user_id", while the acting
         * user goes under "user_id". Follow and unfollow use the same keys and differ only in
         * path.
         */
        public static final String FOLLOW_USER_ID = "their_user_id";

    }

    public static class GET_REACTIONS {

        public static final String GET_REACTIONS_URL = "reactions_get";
        public static final String AUTH_KEY = "auth_key";
        public static final String USER_ID = "user_id";
        public static final String USER_POST_ID = "userpost_id";
        /**
         * The key name "from_datetime" indicates a starting date-time for the reactions fetched.
         * No format for the value is fixed here.
         */
        public static final String FROM_DATE_TIME = "from_datetime";
        public static final int GET_REACTIONS_CODE = 121;

    }

    public static class JOIN_HUB {

        public static final String JOIN_HUB_URL = "join_hub";
        public static final String AUTH_KEY = "auth_key";
        public static final String USER_ID = "user_id";
        public static final String FROM_ID = "from_id";
        public static final int JOIN_HUB_CODE = 122;

    }


    public static class GET_HUB_DIMENSIONS {

        public static final String GET_HUB_DIMENSIONS_URL = "hub_dimensions_get";
        public static final String AUTH_KEY = "auth_key";
        public static final String USER_ID = "user_id";
        public static final String DB_ID = "db_id";
        public static final String OSM_ID = "osm_id";

    }

    public static class GET_FEATURED_CONTENT {

        public static final String GET_FEATURED_CONTENT_URL = "get_featured_content";
        public static final String AUTH_KEY = "auth_key";
        public static final int GET_FEATURED_CONTENT_CODE = 124;

    }

    public static class GET_HELLO_STORIES {

        public static final String GET_HELLO_STORIES_URL = "get_hello_stories";
        public static final String AUTH_KEY = "auth_key";
        public static final String USER_ID = "user_id";
        public static final String LATITUDE = "lat";
        public static final String LONGITUDE = "lng";
        /**
         * This constant is named JOIN_HUB_CODE but belongs to GET_HELLO_STORIES and holds 125,
         * whereas JOIN_HUB.JOIN_HUB_CODE holds 122.
         */
        public static final int JOIN_HUB_CODE = 125;

    }

    public static class HUB_CHECKIN {

        public static final String HUB_CHECKIN_URL = "hub_checkin";
        public static final String AUTH_KEY = "auth_key";
        public static final String USER_ID = "user_id";
        public static final String HUB_ID = "hub_id";
        public static final String DB_ID = "db_id";
        public static final int HUB_CHECKIN_CODE = 126;

    }

    public static class GET_PARTNERED_HUB_DIMENSIONS {

        /**
         * Unlike the other paths in this class, this one starts with a slash and carries its own
         * API segment. If it is appended to a base ending in a slash, the result has a double
         * slash. Resolving it as a URI reference against SERVER_URL would instead replace the
         * base's path.
         */
        public static final String GET_PARTNERED_HUB_DIMENSIONS_URL = "/dummy_api/auto_checkins/get_partnered_hub_dimensions";
        public static final String AUTH_KEY = "auth_key";
        public static final String USER_ID = "user_id";
        public static final String LATITUDE = "lat";
        public static final String LONGITUDE = "lng";
        public static final int GET_PARTNERED_HUB_DIMENSIONS_CODE = 127;

    }

}
