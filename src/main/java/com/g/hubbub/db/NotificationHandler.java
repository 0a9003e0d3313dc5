/*
 * Builds and posts Android system notifications for the app's push and local events: matches, hub
 * and community posts, admin broadcasts, new events, polls, private messages, reactions,
 * marketplace orders and queue updates. Most show methods run the same steps. They turn HTML text
 * into plain text and draw an icon over a rounded coloured background into a bitmap. They attach
 * the custom raw sound only when the sound setting allows it, and wrap an intent for the screen a
 * tap should open in a PendingIntent. On API 26 and later they create a channel, then call
 * NotificationManager.notify with an id taken from the current second. Small Bundle helpers read
 * push extras with fallback defaults. A per-channel count caps grouped community and conversation
 * notifications at a handful of active entries. The state shared between calls lives outside the
 * class: persisted per-community summary ids, the sound settings and preference timestamps.
 */
package com.g.hubbub.db;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.text.Html;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.g.hubbub.HubbubApplication;
import com.g.hubbub.PopupReply;
import com.g.hubbub.R;
import com.g.hubbub.SplashActivity;
import com.g.hubbub.StorageState;
import com.g.hubbub.activity.ChatActivity;
import com.g.hubbub.activity.FlutterPageHostActivity;
import com.g.hubbub.activity.HomeActivity;
import com.g.hubbub.activity.HubEventActivity;
import com.g.hubbub.activity.MatchingActivity;
import com.g.hubbub.activity.PollActivity;
import com.g.hubbub.activity.PrivateMessageConversationActivity;
import com.g.hubbub.activity.ViewMatchingProfileActivity;
import com.g.hubbub.activity.ViewPublicProfileActivity;
import com.g.hubbub.activity.ViewReactionsActivity;
import com.g.hubbub.controllers.SettingsController;
import com.g.hubbub.items.JoinNotification;
import com.g.hubbub.items.Message;
import com.g.hubbub.items.Notification;
import com.g.hubbub.retrofit.model.community.Post;
import com.g.hubbub.retrofit.model.hub.Chat;
import com.g.hubbub.retrofit.model.hub.Hub;
import com.g.hubbub.retrofit.model.hub.HubPerson;
import com.g.hubbub.retrofit.model.hub.Poll;
import com.g.hubbub.retrofit.model.push_notifications.NotificationHubCheckin;
import com.g.hubbub.retrofit.model.push_notifications.NotificationHubPosts;
import com.g.hubbub.retrofit.model.push_notifications.NotificationNewBroadcastFromAdmin;
import com.g.hubbub.retrofit.model.push_notifications.NotificationNewCommunityFoundInHub;
import com.g.hubbub.retrofit.model.push_notifications.NotificationNewPostsFoundInCommunity;
import com.g.hubbub.retrofit.model.push_notifications.NotificationNewPostsFoundInHub;
import com.g.hubbub.retrofit.model.push_notifications.NotificationPersonalMessage;
import com.g.hubbub.retrofit.model.push_notifications.NotificationPrivateMessage;
import com.g.hubbub.retrofit.model.push_notifications.NotificationReactionToMyPost;
import com.g.hubbub.retrofit.model.push_notifications.NotificationViewPublicProfile;
import com.g.hubbub.retrofit.model.push_notifications.NotificationWelcomePost;
import com.g.hubbub.utils.ConstantValues;
import com.g.hubbub.utils.ToolsAndFunctions;
import com.g.hubbub.workerAsyncTasks.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so the class serves as a namespace and is never instantiated by the
 * shown code. The only values that can change at runtime are the non-final
 * NOTIFICATION_CORNER_RADIUS and TAG fields. Changing the radius affects every icon drawn
 * afterwards, because each show method reads it when it builds its background circle.
 */
public class NotificationHandler {


    /*
      Radius of the rounded corners for the icon background. (In DP)
    * */
    public static int NOTIFICATION_CORNER_RADIUS = 100;
    /**
     * Key string for the notification kind in a payload. Some of the NOTIFICATION_TYPE_* constants
     * below are the values compared against the type argument in the nine-argument
     * showNotification and in showNotificationWithExtras.
     */
    public static final String NOTIFICATION_TYPE = "type";


    /*
            Use the following flags to decide what type of notification to show.
       */
    public static final String NOTIFICATION_TYPE_DEAL = "opportunity";
    public static final String NOTIFICATION_TYPE_REPLY = "4";

    /**
     * Passing this type to the nine-argument showNotification selects the padded message icon over
     * a coloured circle. Any other type, apart from the hearted one, falls back to the plain
     * launcher icon. These constants are strings, so the show methods compare them with equals and
     * never parse them as numbers.
     */
    public static final String NOTIFICATION_TYPE_PERSONAL_MESSAGE = "5";
    public static final String NOTIFICATION_TYPE_CHECKIN = "checkin_notification";
    /**
     * Hearted-post type. showHeartedNotification passes it, and showNotification then picks the
     * padded favourite icon and opens HomeActivity instead of PopupReply.
     * showNotificationWithExtras also sends this type to HomeActivity.
     */
    public static final String NOTIFICATION_TYPE_HEARTED_USERPOST = "21";
    /**
     * Only showNotificationWithExtras checks this type. Like the hearted type, it routes the tap
     * to HomeActivity rather than PopupReply.
     */
    public static final String NOTIFICATION_TYPE_NEW_HUBBUBS = "new_hubbubs";

    /**
     * Log tag used by the Log.d calls in this class. It is a mutable public static, so reassigning
     * it anywhere changes the tag on every later log line.
     */
    public static String TAG = "NotiHandler";
    /*
     * Notification tags and IDs
     * */
    public static final String TAG_NOTIFICATION_METADATA = "NotificationMetadataMessage";
    /**
     * Key for an empty-string marker that the join notification and showNotificationPrivateMessage
     * put on their intents. Because the value is always "", a receiver can only test whether the
     * key is present.
     */
    public static final String TAG_SYNC_NOTIFICATION = "sync_notification";
    /**
     * The TAG_* keys from here down name intent extras. The join notification fills most of them
     * and the nine-argument showNotification fills a subset. A screen opened from either must
     * therefore cope with any of these keys being absent.
     */
    public static final String TAG_USERPOST_ID = "notification_userpost_id";
    public static final String TAG_GEONET_ID = "notification_geonet_id";
    public static final String TAG_OSM_ID = "notification_osm_id";
    public static final String TAG_DB_ID = "notification_db_id";
    public static final String TAG_DATE_TIME = "notification_date_time";
    public static final String TAG_BODY = "notification_message_body";
    public static final String TAG_MESSAGE_SO_FAR = "notification_message_so_far";
    public static final String TAG_DEAL_NOTIFICATION = "opportunity_notification";
    public static final String TAG_USERPOST_REPLY = "notification_userpost_reply";
    public static final String TAG_HUB_TYPE = "notification_hub_type";
    public static final String TAG_HUB_NAME = "notification_hub_name";
    public static final String TAG_USERNAME = "notification_user_name";
    public static final String TAG_USER_ID = "notification_user_id";
    /**
     * Also used as a metadata type. When showNotification receives this value, it stores the
     * posting time in preferences under last_top_comment_notification_key after the notification
     * is posted.
     */
    public static final String TAG_TOP_COMMENT = "notification_top_comment";
    /**
     * Compared as a metadata type in showNotification. When passed there, the posting time is
     * written under last_notification_key, so whoever reads that key sees when the last such
     * notification went out.
     */
    public static final String TAG_NEW_GEONETWORK_POST = "notification_geonetwork_post";
    public static final String TAG_MULTIPLE_CONNECTED_GEONETWORKS = "found_connected_geonetworks";
    public static final String TAG_THUMBNAIL_URL = "notification_thumbnail";
    public static final String TAG_THUMBNAIL = "notification_hub_thumbnail";
    public static final String TAG_HUB_ID = "notification_hub_id";
    public static final String TAG_GEONET_SUB_TYPE = "notification_geonetwork_sub_type_tag";
    public static final String TAG_PHOTO_URL = "notification_photo_url";
    public static final String TAG_VIDEO_URL = "notification_video_url";
    public static final String TAG_GEONET_PARENT_GEONET_ID = "geonetwork_parent_geonet_id_tag";
    public static final String TAG_GEONET_IS_LIKED = "notification_geonetwork_is_liked_tag";
    /**
     * Carries the sender's picture URL on intents built by both showNotification overloads that
     * target HomeActivity or PopupReply.
     */
    public static final String TAG_PROFILE_PIC_URL = "notification_profile_pic_url";

    /**
     * Derives an id from wall-clock seconds. For example, getTime() of 5,500 ms gives 5,500 / 1000
     * = 5, and the modulo keeps the long inside int range before the cast. Because the unit is a
     * whole second, two notifications posted within the same second get the same id, and notify()
     * replaces the first with the second on screen.
     */
    public static int generateNotificationId() {
        return (int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE);
    }

    /**
     * Strips markup and decodes entities; for example "<b>Hi</b> &amp; bye" becomes "Hi & bye".
     * Null becomes an empty string, so callers can pass the result straight to the builder without
     * a null check. Line breaks written as tags are turned into text by Html, not kept as markup.
     */
    public static String convertHtmlToPlainText(String s) {
        if (s != null) {
            return Html.fromHtml(s).toString();
        }
        return "";
    }


    /**
     * Returns false both when the key is missing and when it maps to false, so the two cases
     * cannot be told apart. The Bundle itself must be non-null, because containsKey is called on
     * it directly.
     */
    public static boolean getBooleanFromExtra(Bundle extras, String tag) {
        if (extras.containsKey(tag)) {
            return extras.getBoolean(tag);
        }
        return false;
    }

    /**
     * Reads the value as a String and parses it, so a payload holding the text "42" yields 42 and
     * a missing key yields 0. Non-numeric text makes Integer.parseInt throw NumberFormatException,
     * which is not caught here. A value stored as a non-String type also throws, because getString
     * then returns null.
     */
    public static int getIntFromExtra(Bundle extras, String tag) {
        if (extras.containsKey(tag)) {
            return Integer.parseInt(extras.getString(tag));
        }
        return 0;
    }

    /**
     * Uses the same string-to-number approach as getIntFromExtra, but here any parse failure is
     * caught, printed and turned into 0. As a result, 0 means missing, unparsable or a real zero
     * alike. For example, "1700" gives 1700L and "abc" gives 0.
     */
    public static long getLongFromExtra(Bundle extras, String tag) {
        if (extras.containsKey(tag)) {

            try {
                return Long.parseLong(extras.getString(tag));
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }
        return 0;
    }

    /**
     * Gives each community a stable id for its group summary notification, so a new summary
     * replaces the previous one instead of stacking beside it. The id is persisted through
     * SettingsController under a key made of a fixed prefix plus the community id, and a stored 0
     * counts as unset. In that case a value from 1 to 10000 is drawn (nextInt(10000) yields 0 to
     * 9999, plus 1) and saved before being returned.
     */
    public static int getNotificationIdForCommunity(Context context, String communityId)
    {
        int notificationId = SettingsController.getAnyInt(context, "commmunity_notification_id_"+communityId);
        if(notificationId == 0)
        {
            notificationId  =new Random().nextInt(10000)+1;
            SettingsController.setAnyInt(context, "commmunity_notification_id_"+communityId,  notificationId);
        }
        return notificationId;
    }

    /**
     * Counts this app's active notifications whose channel id equals channelId, ignoring case.
     * getActiveNotifications exists only from API 23, so below that the empty starting array gives
     * 0. The channel test additionally needs API 26, so on API 23 to 25 the loop runs but counts
     * nothing. Callers compare the result with 5 to decide whether to post into a group.
     */
    public static int getNumberOfNotifications(NotificationManager notificationManager, String channelId)
    {
        // Starting from an empty array keeps the length-driven loop valid on API levels where the
        // active list cannot be fetched.
        StatusBarNotification[] activeNotifications = new StatusBarNotification[0];
        int numberOfNotifications = 0;
        if (Build.VERSION.SDK_INT >= 23) {
            activeNotifications = notificationManager.getActiveNotifications();
        }
        int length = activeNotifications.length;
        int i = 0;
        while (i < length) {
            StatusBarNotification activeNotification = activeNotifications[i];
            if (Build.VERSION.SDK_INT >= 18 && Build.VERSION.SDK_INT>=26 && activeNotification.getNotification().getChannelId().equalsIgnoreCase(channelId))
            {
                numberOfNotifications++;
            }
            i++;
        }
        return numberOfNotifications;
    }

    /**
     * A missing key gives an empty string. However, a key that is present with a null or
     * non-String value still returns null from getString, so callers can receive null here.
     */
    public static String getStringFromExtra(Bundle extras, String tag) {
        if (extras.containsKey(tag)) {
            return extras.getString(tag);
        }
        return "";
    }

    /**
     * Makes the image square by growing the shorter side and centring the original on a white
     * canvas. For 200x100, padH is 100, so the result is 200x200 with the image drawn at (0, 50).
     * For 100x200, padW is 100 and the image is drawn at (50, 0). An odd difference such as 101
     * truncates padH / 2 to 50, so the extra pixel lands below or to the right.
     */
    public static Bitmap padBitmap(Bitmap originalImage) {

        int w = originalImage.getWidth();
        int h = originalImage.getHeight();

        int padW = 0;
        int padH = 0;

        // A square input gets no padding but is still copied onto a new white bitmap. Transparent
        // pixels in it therefore come out white.
        if (w != h) {
            if (originalImage.getWidth() > originalImage.getHeight()) {
                padH = originalImage.getWidth() - originalImage.getHeight();
            } else {
                padW = originalImage.getHeight() - originalImage.getWidth();
            }
        }

        Bitmap newImage = Bitmap.createBitmap(originalImage.getWidth() + padW, originalImage.getHeight()
                + padH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newImage);
        // Filling with opaque white first makes the padding bands white instead of transparent.
        // The original is then drawn over the fill.
        canvas.drawARGB(0xFF, 0xFF, 0xFF, 0xFF); //this represents white color

        canvas.drawBitmap(originalImage, padW / 2, padH / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
        return newImage;
    }

    /**
     * Builds a Message from push extras through the string and long helpers above. Missing text
     * fields become empty strings, and a missing or unparsable datetime or id becomes 0. The third
     * constructor argument is always the literal 2 here, whatever the extras contain.
     */
    public static Message processMessageFromExtras(Bundle extras) {
        return new Message(getStringFromExtra(extras,"body"),
                getStringFromExtra(extras,"user_name"),
                2,
                getLongFromExtra(extras,"datetime"), getLongFromExtra(extras,"id"),
                getStringFromExtra(extras,"profile_pic_url"));
    }


    /**
     * Cancels, by id, every active notification of this app whose channel matches channelId
     * ignoring case. As in getNumberOfNotifications, nothing is listed below API 23 and nothing
     * matches below API 26, so on those devices the call does nothing.
     */
    public static void removeNotificationsForThisChannel(Context context, String channelId){

        StatusBarNotification[] activeNotifications = new StatusBarNotification[0];
        int length;
        NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 23) {
            activeNotifications = mgr.getActiveNotifications();
        }
        length = activeNotifications.length;
        int i = 0;
        while (i < length) {
            StatusBarNotification activeNotification = activeNotifications[i];
            if (Build.VERSION.SDK_INT >= 18 && Build.VERSION.SDK_INT>=26 && activeNotification.getNotification().getChannelId().equalsIgnoreCase(channelId)) {
                mgr.cancel(activeNotification.getId());
            }
            i++;
        }
    }

    /**
     * Adapts a hearted Notification item to the nine-argument showNotification. The title is
     * "<user> liked your Hubbub", the text is "In <hub>" and the post body becomes only the
     * ticker. getGeonetId fills the userpostId slot, so the tap intent's TAG_USERPOST_ID carries
     * that value. The hearted type makes showNotification use the favourite icon and open
     * HomeActivity.
     */
    public static void showHeartedNotification(Context context, Notification notification)
    {
        String title = notification.getUserName() + " liked your Hubbub";
        String message = "In " + notification.getName();
        String hubName = notification.getName();
        showNotification(context, title, hubName, message
                , notification.getBody()
                , NotificationHandler.NOTIFICATION_TYPE_HEARTED_USERPOST
                , notification.getUserName()
                , notification.getGeonetId(),
                notification.profileImageURL);
    }

    /**
     * Posts a notice that a user posted at a hub, built from a JoinNotification. A tap opens
     * HomeActivity with the post and hub ids, osm and db ids, body, hub type, names and picture
     * URL under the TAG_* keys. The title is concatenated before it is converted, so markup inside
     * the user or hub name is stripped as well, and a null name shows as the text null.
     */
    public static void showNotification(Context context, JoinNotification notification) {


        String title = convertHtmlToPlainText(notification.getUserName() +" posted at "+ notification.getHubName());
        String message = convertHtmlToPlainText(notification.getBody());
        Log.d("Join", "Join details: "+notification.getOsmID()+" "+notification.getDbID());


        // A single colour serves as both the icon background and the accent colour passed to
        // setColor further down.
        int colour = ToolsAndFunctions.getHexColourForNotificationIconBG();
        Drawable backgroundDrawable = ContextCompat.getDrawable(context, R.mipmap.icon_main);

        // Icon compositing, repeated in most show methods. Layer 0 is a GradientDrawable filled
        // with the colour, and layer 1 is the launcher icon drawn on top of it, so the icon sits
        // on a coloured disc.
        GradientDrawable backgroundCircle = new GradientDrawable();
        Drawable[] layers = new Drawable[2];
        layers[0] = backgroundCircle;
        layers[1] = backgroundDrawable;

        LayerDrawable layerDrawable = new LayerDrawable(layers);
        // The fresh GradientDrawable has no intrinsic size yet, so the layer's width and height
        // come from the icon alone. setSize then gives the background the same size.
        int w = layerDrawable.getIntrinsicWidth();
        int h = layerDrawable.getIntrinsicHeight();

        backgroundCircle.setSize(w, h);
        // GradientDrawable limits the corner radius to half the shorter side. A radius this large
        // therefore turns the square background into a circle, or into a pill shape for a
        // non-square icon.
        backgroundCircle.setCornerRadius(Utils.dpToPx(NOTIFICATION_CORNER_RADIUS, context));
        backgroundCircle.setColor(colour);

        // The layered drawable is rendered into an ARGB_8888 bitmap because setLargeIcon takes a
        // Bitmap. setBounds must cover the whole canvas; otherwise the layers keep their default
        // empty bounds and draw nothing.
        Bitmap newBm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        Canvas canvas=new Canvas(newBm);
        layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        layerDrawable.draw(canvas);

        // Points at the app's raw resource named puff. It is only attached in the sound-enabled
        // branch, so with sounds switched off no setSound call is made at all.
        Uri soundUri = Uri.parse("android.resource://"+context.getPackageName()+"/raw/puff");
        Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        boolean isSoundEnabled = SettingsController.areNotificationSoundsEnabled(context);

        NotificationCompat.Builder builder;

        // The two builder branches differ only in setSound. On API 26 and later, the channel's
        // settings decide sound and how intrusive the notification is, not setSound or setPriority
        // on the builder.
        if(isSoundEnabled)
        {
            builder = new NotificationCompat.Builder(context)
                    .setLargeIcon(newBm)
                    .setSmallIcon(R.drawable.icon_notification_small)
                    .setContentTitle(title)
                    .setAutoCancel(true)
                    .setColor(colour).
                            setStyle(new NotificationCompat.BigTextStyle().bigText(title))
                            .setTicker(message)
                            .setPriority(NotificationCompat.PRIORITY_MAX).setSound(soundUri)
                    .setContentText(message);

        }else{
            builder = new NotificationCompat.Builder(context)
                    .setLargeIcon(newBm)
                    .setSmallIcon(R.drawable.icon_notification_small)
                    .setContentTitle(title)
                    .setAutoCancel(true)
                    .setColor(colour)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(title))
                    .setTicker(message)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentText(message);
        }

        int notificationId = generateNotificationId();

        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra(TAG_SYNC_NOTIFICATION, "");
        intent.putExtra(TAG_USERPOST_ID, notification.getUserpostID());
        intent.putExtra(TAG_GEONET_ID, notification.getHubID());
        intent.putExtra(TAG_OSM_ID, notification.getOsmID());
        intent.putExtra(TAG_DB_ID, notification.getDbID());
        intent.putExtra(TAG_BODY, notification.getBody());
        intent.putExtra(TAG_HUB_TYPE, notification.getHubType());
        intent.putExtra(TAG_USERNAME, notification.getUserName());
        intent.putExtra(TAG_HUB_NAME, notification.getHubName());
        intent.putExtra(TAG_PROFILE_PIC_URL, notification.profilePicURL);
        // Request code 0 with FLAG_UPDATE_CURRENT means that every notification whose intent
        // targets HomeActivity with no distinct action or data shares one PendingIntent. Each new
        // one replaces the extras, so tapping an older HomeActivity notification delivers the
        // newest extras. Extras are not part of PendingIntent matching.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent
                .FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pIntent);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context
                .NOTIFICATION_SERVICE);
        manager.notify(notificationId, builder.build());
    }

    /**
     * Shows a fixed prompt asking for location permission. Tapping it opens this app's page in
     * system settings, where permissions can be changed. The large icon is the small notification
     * drawable decoded as a bitmap, with no coloured circle, and the body is empty, so the title
     * carries the request on its own.
     */
    public static void showNotificationEnableLocation(Context context)
    {
        Uri soundUri = Uri.parse("android.resource://"+context.getPackageName()+"/raw/puff");
        Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        boolean isSoundEnabled = SettingsController.areNotificationSoundsEnabled(context);

        NotificationCompat.Builder builder;

        if(isSoundEnabled)
        {
            builder = new NotificationCompat.Builder(context)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_notification_small))
                    .setSmallIcon(R.drawable.icon_notification_small)
                    .setContentTitle("Please enable location permissions to update your location!")
                    .setAutoCancel(true)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText("Please enable location permissions to update your location!"))
                    .setPriority(NotificationCompat.PRIORITY_MAX).setSound(soundUri)
                    .setContentText("");

        }else{
            builder = new NotificationCompat.Builder(context)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.icon_notification_small))
                    .setSmallIcon(R.drawable.icon_notification_small)
                    .setContentTitle("Please enable location permissions to update your location!")
                    .setAutoCancel(true)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText("Please enable location permissions to update your location!"))
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentText("");
        }

        int notificationId = generateNotificationId();

        Intent intent = new Intent();
        // ACTION_APPLICATION_DETAILS_SETTINGS needs a package URI naming the app, which
        // Uri.fromParts builds as package:<name> from the context's package name.
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package",
                context.getPackageName(), null);
        intent.setData(uri);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntentWithParentStack(intent);

        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent
                .FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pIntent);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context
                .NOTIFICATION_SERVICE);

        // Gives this prompt its own channel, separate from the message and match channels. A user
        // who mutes this channel does not mute those.
        String channel_id = "com_g_hubbub_enable_location";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = null;

            CharSequence name = "Enable Location";


            // createNotificationChannel on an id that already exists keeps the stored settings, so
            // these lights and vibration values only apply when the channel is first created.
            // setChannelId has to run before builder.build() below, because the built Notification
            // captures the channel id at that point.
            channel = new NotificationChannel(channel_id, name, NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.enableVibration(true);
            builder.setChannelId(channel_id);
            manager.createNotificationChannel(channel);
        }
        manager.notify(notificationId, builder.build());
    }

    /**
     * Announces someone the user could match with and opens ViewMatchingProfileActivity for that
     * person, marked with source "notification". The body and ticker are empty, so the title
     * carries the whole message. The com_g_hubbub_matches channel is shared with the other three
     * match methods, so one user setting governs all four.
     */
    public static void showNotificationForDiscoveringAMatch(Context context, HubPerson hubPerson)
    {
        String title = "You have discovered someone you can match with.";
        // Converting an empty string yields an empty string. The collapsed text line and the
        // ticker therefore stay blank.
        String message = convertHtmlToPlainText("");

        int colour = ToolsAndFunctions.getHexColourForNotificationIconBG();
        Drawable backgroundDrawable = ContextCompat.getDrawable(context, R.mipmap.icon_main);
        int notificationId;

        GradientDrawable backgroundCircle = new GradientDrawable();

        Drawable[] layers = new Drawable[2];
        layers[0] = backgroundCircle;
        layers[1] = backgroundDrawable;

        LayerDrawable layerDrawable = new LayerDrawable(layers);
        int w = layerDrawable.getIntrinsicWidth();
        int h = layerDrawable.getIntrinsicHeight();

        backgroundCircle.setSize(w, h);
        backgroundCircle.setCornerRadius(Utils.dpToPx(NOTIFICATION_CORNER_RADIUS, context));
        backgroundCircle.setColor(colour);

        Bitmap newBm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas=new Canvas(newBm);
        layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        layerDrawable.draw(canvas);

        Uri soundUri = Uri.parse("android.resource://"+context.getPackageName()+"/raw/puff");
        Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        boolean isSoundEnabled = SettingsController.areNotificationSoundsEnabled(context);

        NotificationCompat.Builder builder;

        if(isSoundEnabled)
        {
            builder = new NotificationCompat.Builder(context)
                    .setLargeIcon(newBm)
                    .setSmallIcon(R.drawable.icon_notification_small)
                    .setContentTitle(title)
                    .setAutoCancel(true)
                    .setColor(colour).
                            setStyle(new NotificationCompat.BigTextStyle().bigText(title)).setTicker(message)
                            .setPriority(NotificationCompat.PRIORITY_MAX).setSound(soundUri)
                    .setContentText(message);

        }else{
            builder = new NotificationCompat.Builder(context)
                    .setLargeIcon(newBm)
                    .setSmallIcon(R.drawable.icon_notification_small)
                    .setContentTitle(title)
                    .setAutoCancel(true)
                    .setColor(colour)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(title))
                    .setTicker(message)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentText(message);

        }

        notificationId = generateNotificationId();
        Intent intent = new Intent(context, ViewMatchingProfileActivity.class);
        // Only the person's user id travels in the intent, under the key hubPersonId.
        intent.putExtra("hubPersonId", hubPerson.getUserId());
        intent.putExtra("source", "notification");
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent
                .FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pIntent);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context
                .NOTIFICATION_SERVICE);

        String channel_id = "com_g_hubbub_matches";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = null;
            CharSequence name = "Matches";

            channel = new NotificationChannel(channel_id, name, NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.enableVibration(true);
            builder.setChannelId(channel_id);
            manager.createNotificationChannel(channel);
        }

        manager.notify(notificationId, builder.build());
    }


    /**
     * Makes the same match announcement but ties it to a hub. A tap opens MatchingActivity with
     * the hub id and the whole HubPerson object instead of a profile screen. The body and ticker
     * are empty strings set directly rather than converted.
     */
    public static void showNotificationForDiscoveringAMatchInAHub(Context context, HubPerson hubPerson, String hubId)
    {
        String title = "You have discovered someone you can match with.";
        String message = "";
        String tickerText = "";

        int colour = ToolsAndFunctions.getHexColourForNotificationIconBG();
        Drawable backgroundDrawable = ContextCompat.getDrawable(context, R.mipmap.icon_main);
        int notificationId;

        GradientDrawable backgroundCircle = new GradientDrawable();

        Drawable[] layers = new Drawable[2];
        layers[0] = backgroundCircle;
        layers[1] = backgroundDrawable;

        LayerDrawable layerDrawable = new LayerDrawable(layers);
        int w = layerDrawable.getIntrinsicWidth();
        int h = layerDrawable.getIntrinsicHeight();

        backgroundCircle.setSize(w, h);
        backgroundCircle.setCornerRadius(Utils.dpToPx(NOTIFICATION_CORNER_RADIUS, context));
        backgroundCircle.setColor(colour);

        Bitmap newBm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas=new Canvas(newBm);
        layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        layerDrawable.draw(canvas);

        Uri soundUri = Uri.parse("android.resource://"+context.getPackageName()+"/raw/puff");
        Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        boolean isSoundEnabled = SettingsController.areNotificationSoundsEnabled(context);

        NotificationCompat.Builder builder;

        if(isSoundEnabled)
        {
            builder = new NotificationCompat.Builder(context)
                    .setLargeIcon(newBm)
                    .setSmallIcon(R.drawable.icon_notification_small)
                    .setContentTitle(title)
                    .setAutoCancel(true)
                    .setColor(colour).
                            setStyle(new NotificationCompat.BigTextStyle().bigText(title)).setTicker(tickerText)
                            .setPriority(NotificationCompat.PRIORITY_MAX).setSound(soundUri)
                    .setContentText(message);

        }else{
            builder = new NotificationCompat.Builder(context)
                    .setLargeIcon(newBm)
                    .setSmallIcon(R.drawable.icon_notification_small)
                    .setContentTitle(title)
                    .setAutoCancel(true)
                    .setColor(colour)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(title))
                    .setTicker(tickerText)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentText(message);
        }


        notificationId = generateNotificationId();
        Intent intent = new Intent(context, MatchingActivity.class);
        intent.putExtra("hubId", hubId);
        // putExtra with a HubPerson only compiles against the Parcelable or Serializable overload.
        // That type must stay one of those for the object to travel inside the PendingIntent.
        intent.putExtra("hubPerson", hubPerson);
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent
                .FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pIntent);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context
                .NOTIFICATION_SERVICE);
        String channel_id = "com_g_hubbub_matches";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channel_id, "Matches", NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.enableVibration(true);
            builder.setChannelId(channel_id);
            manager.createNotificationChannel(channel);
        }
        manager.notify(notificationId, builder.build());
    }

    /**
     * Suggests a nearby person with shared interests and opens their public profile through
     * VIEW_USER_ID. The body names the person and runs through convertHtmlToPlainText, so markup
     * in a user name is removed rather than rendered. The expanded style shows the title, while
     * the collapsed view and the ticker show the body.
     */
    public static void showNotificationForDiscoveringAUserWithSharedInterests(Context context, HubPerson hubPerson)
    {
        String title = "There's someone nearby worth meeting!";

        String message =  convertHtmlToPlainText(hubPerson.getUserName()+" shares some interests with you. Check out their profile now and strike up a conversation.");

        int colour = ToolsAndFunctions.getHexColourForNotificationIconBG();
        Drawable backgroundDrawable = ContextCompat.getDrawable(context, R.mipmap.icon_main);
        int notificationId;

        GradientDrawable backgroundCircle = new GradientDrawable();

        Drawable[] layers = new Drawable[2];
        layers[0] = backgroundCircle;
        layers[1] = backgroundDrawable;

        LayerDrawable layerDrawable = new LayerDrawable(layers);
        int w = layerDrawable.getIntrinsicWidth();
        int h = layerDrawable.getIntrinsicHeight();

        backgroundCircle.setSize(w, h);
        backgroundCircle.setCornerRadius(Utils.dpToPx(NOTIFICATION_CORNER_RADIUS, context));
        backgroundCircle.setColor(colour);

        Bitmap newBm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas=new Canvas(newBm);
        layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        layerDrawable.draw(canvas);

        Uri soundUri = Uri.parse("android.resource://"+context.getPackageName()+"/raw/puff");
        Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        boolean isSoundEnabled = SettingsController.areNotificationSoundsEnabled(context);

        NotificationCompat.Builder builder;

        if(isSoundEnabled)
        {
            builder = new NotificationCompat.Builder(context)
                    .setLargeIcon(newBm)
                    .setSmallIcon(R.drawable.icon_notification_small)
                    .setContentTitle(title)
                    .setAutoCancel(true)
                    .setColor(colour).
                            setStyle(new NotificationCompat.BigTextStyle().bigText(title)).setTicker(message)
                            .setPriority(NotificationCompat.PRIORITY_MAX).setSound(soundUri)
                    .setContentText(message);

        }else{
            builder = new NotificationCompat.Builder(context)
                    .setLargeIcon(newBm)
                    .setSmallIcon(R.drawable.icon_notification_small)
                    .setContentTitle(title)
                    .setAutoCancel(true)
                    .setColor(colour)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(title))
                    .setTicker(message)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentText(message);
        }


        notificationId = generateNotificationId();
        Intent intent = new Intent(context, ViewPublicProfileActivity.class);
        intent.putExtra("VIEW_USER_ID", hubPerson.getUserId());
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent
                .FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pIntent);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context
                .NOTIFICATION_SERVICE);
        String channel_id = "com_g_hubbub_matches";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = null;
            CharSequence name = "Matches";

            channel = new NotificationChannel(channel_id, name, NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.enableVibration(true);
            builder.setChannelId(channel_id);
            manager.createNotificationChannel(channel);
        }

        manager.notify(notificationId, builder.build());
    }


    /**
     * Confirms a completed match with the other user's name in the title and an empty body. A tap
     * opens that user's public profile, and the notification posts on the shared matches channel.
     */
    public static void showNotificationForGettingAMatch(Context context, HubPerson user)
    {
        String title = "You have matched with "+user.getUserName();

        int colour = ToolsAndFunctions.getHexColourForNotificationIconBG();
        Drawable backgroundDrawable = ContextCompat.getDrawable(context, R.mipmap.icon_main);
        int notificationId;

        GradientDrawable backgroundCircle = new GradientDrawable();

        Drawable[] layers = new Drawable[2];
        layers[0] = backgroundCircle;
        layers[1] = backgroundDrawable;

        LayerDrawable layerDrawable = new LayerDrawable(layers);
        int w = layerDrawable.getIntrinsicWidth();
        int h = layerDrawable.getIntrinsicHeight();

        backgroundCircle.setSize(w, h);
        backgroundCircle.setCornerRadius(Utils.dpToPx(NOTIFICATION_CORNER_RADIUS, context));
        backgroundCircle.setColor(colour);

        Bitmap newBm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas=new Canvas(newBm);
        layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        layerDrawable.draw(canvas);

        Uri soundUri = Uri.parse("android.resource://"+context.getPackageName()+"/raw/puff");
        Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        boolean isSoundEnabled = SettingsController.areNotificationSoundsEnabled(context);

        // An empty input gives an empty text line and ticker for this notification.
        String message = convertHtmlToPlainText("");

        NotificationCompat.Builder builder;

        if(isSoundEnabled)
        {
            builder = new NotificationCompat.Builder(context)
                    .setLargeIcon(newBm)
                    .setSmallIcon(R.drawable.icon_notification_small)
                    .setContentTitle(title)
                    .setAutoCancel(true)
                    .setColor(colour).
                            setStyle(new NotificationCompat.BigTextStyle().bigText(title)).setTicker(message)
                            .setPriority(NotificationCompat.PRIORITY_MAX).setSound(soundUri)
                    .setContentText(message);

        }else{
            builder = new NotificationCompat.Builder(context)
                    .setLargeIcon(newBm)
                    .setSmallIcon(R.drawable.icon_notification_small)
                    .setContentTitle(title)
                    .setAutoCancel(true)
                    .setColor(colour)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(title))
                    .setTicker(message)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentText(message);

        }


        notificationId = generateNotificationId();
        Intent intent = new Intent(context, ViewPublicProfileActivity.class);
        intent.putExtra("VIEW_USER_ID", user.getUserId());
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent
                .FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pIntent);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context
                .NOTIFICATION_SERVICE);

        String channel_id = "com_g_hubbub_matches";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = null;

            CharSequence name = "Matches";

            channel = new NotificationChannel(channel_id, name, NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.enableVibration(true);
            builder.setChannelId(channel_id);
            manager.createNotificationChannel(channel);
        }

        manager.notify(notificationId, builder.build());
    }

    /**
     * Shows a check-in message pushed for a hub, under a title built from the app name, with the
     * full message as both collapsed and expanded text. A tap opens HomeActivity. The
     * com_g_hubbub_hub_checkin channel, and its Hub Checkin name, are also used by both
     * showNotificationPoll overloads.
     */
    public static void showNotificationHubCheckin(Context context, NotificationHubCheckin notificationHubCheckin)
    {
        //Show a notification to say a new hub checkin message has arrived
        String title = "New message from "+ context.getResources().getString(R.string.app_name);
        // getPushMessage is converted once and reused as the text, the big text and the ticker.
        String message = convertHtmlToPlainText(notificationHubCheckin.getPushMessage());
        String tickerText = message;



        int colour = ToolsAndFunctions.getHexColourForNotificationIconBG();
        Drawable backgroundDrawable = ContextCompat.getDrawable(context, R.mipmap.icon_main);
        int notificationId;

        GradientDrawable backgroundCircle = new GradientDrawable();

        Drawable[] layers = new Drawable[2];
        layers[0] = backgroundCircle;
        layers[1] = backgroundDrawable;

        LayerDrawable layerDrawable = new LayerDrawable(layers);
        int w = layerDrawable.getIntrinsicWidth();
        int h = layerDrawable.getIntrinsicHeight();

        backgroundCircle.setSize(w, h);
        backgroundCircle.setCornerRadius(Utils.dpToPx(NOTIFICATION_CORNER_RADIUS, context));
        backgroundCircle.setColor(colour);

        Bitmap newBm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas=new Canvas(newBm);
        layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        layerDrawable.draw(canvas);

        Uri soundUri = Uri.parse("android.resource://"+context.getPackageName()+"/raw/puff");
        Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        boolean isSoundEnabled = SettingsController.areNotificationSoundsEnabled(context);

        NotificationCompat.Builder builder;

        if(isSoundEnabled)
        {
            builder = new NotificationCompat.Builder(context)
                    .setLargeIcon(newBm)
                    .setSmallIcon(R.drawable.icon_notification_small)
                    .setContentTitle(title).setContentText(message)
                    .setAutoCancel(true).
                            setColor(colour).
                            setStyle(new NotificationCompat.BigTextStyle().bigText(message)).setTicker(tickerText)
                            .setPriority(NotificationCompat.PRIORITY_MAX).setSound(soundUri)
                    .setContentText(message);

        }else{
            builder = new NotificationCompat.Builder(context)
                    .setLargeIcon(newBm)
                    .setSmallIcon(R.drawable.icon_notification_small)
                    .setContentTitle(title).setContentText(message)
                    .setAutoCancel(true).
                            setColor(colour).
                            setStyle(new NotificationCompat.BigTextStyle().bigText(message)).setTicker(tickerText)
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentText(message);
        }


        notificationId = generateNotificationId();
        Intent intent = new Intent(context, HomeActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntentWithParentStack(intent);
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent
                .FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pIntent);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context
                .NOTIFICATION_SERVICE);
        String channel_id = "com_g_hubbub_hub_checkin";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = null;

            CharSequence name = "Hub Checkin";

            channel = new NotificationChannel(channel_id, name, NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.enableVibration(true);
            builder.setChannelId(channel_id);
            manager.createNotificationChannel(channel);
        }
        manager.notify(notificationId, builder.build());
    }





    /**
     * Announces a new story in a hub, titled with the hub name. Because of the "" + concatenation,
     * a null name becomes the text null. A tap goes through SplashActivity with
     * LAUNCH_FLUTTER_SCREEN, a community_screen screen type and a Gson-serialized Hub rebuilt from
     * the push fields.
     */
    public static void showNotificationHubPosts(Context context, NotificationHubPosts notifHub)
    {
        //Show a notification with new post found
        String title = ""+notifHub.getHubName();
        // The user name and a shared_new_story string are joined with a space before conversion,
        // so HTML in either part is stripped.
        String message = convertHtmlToPlainText(notifHub.getUserName()+" "+context.getString(R.string.shared_new_story));
        String tickerText = message;

        int colour = ToolsAndFunctions.getHexColourForNotificationIconBG();
        Drawable backgroundDrawable = ContextCompat.getDrawable(context, R.mipmap.icon_main);
        int notificationId;

        GradientDrawable backgroundCircle = new GradientDrawable();

        Drawable[] layers = new Drawable[2];
        layers[0] = backgroundCircle;
        layers[1] = backgroundDrawable;

        LayerDrawable layerDrawable = new LayerDrawable(layers);
        int w = layerDrawable.getIntrinsicWidth();
        int h = layerDrawable.getIntrinsicHeight();

        backgroundCircle.setSize(w, h);
        backgroundCircle.setCornerRadius(Utils.dpToPx(NOTIFICATION_CORNER_RADIUS, context));
        backgroundCircle.setColor(colour);

        Bitmap newBm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas=new Canvas(newBm);
        layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        layerDrawable.draw(canvas);

        Uri soundUri = Uri.parse("android.resource://"+context.getPackageName()+"/raw/puff");
        Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        boolean isSoundEnabled = SettingsController.areNotificationSoundsEnabled(context);

        NotificationCompat.Builder builder;

        if(isSoundEnabled)
        {
            builder = new NotificationCompat.Builder(context)
                    .setLargeIcon(newBm)
                    .setSmallIcon(R.drawable.icon_notification_small)
                    .setContentTitle(title).setContentText(message)
                    .setAutoCancel(true).
                            setColor(colour).
                            setStyle(new NotificationCompat.BigTextStyle().bigText(message)).setTicker(tickerText)
                            .setPriority(NotificationCompat.PRIORITY_MAX).setSound(soundUri)
                    .setContentText(message);

        }else{
            builder = new NotificationCompat.Builder(context)
                    .setLargeIcon(newBm)
                    .setSmallIcon(R.drawable.icon_notification_small)
                    .setContentTitle(title).setContentText(message)
                    .setAutoCancel(true).
                            setColor(colour).
                            setStyle(new NotificationCompat.BigTextStyle().bigText(message)).setTicker(tickerText)
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentText(message);
        }


        notificationId = generateNotificationId();
        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra("launch_via_notification", ConstantValues.LAUNCH_FLUTTER_SCREEN);
        // Only the hub id, db id, name and osm id come from the push. The serialized Hub always
        // carries admin false and matching disabled, whatever the push says.
        Hub hub = new Hub();
        hub.setAdmin(false);
        hub.setHubId(notifHub.getHubId());
        hub.setDbId(notifHub.getDbId());
        hub.setEventName(notifHub.getHubName());
        hub.setOsmId(notifHub.getOsmId());
        hub.setMatching_enabled(false);

        intent.putExtra("SCREEN_TYPE", "community_screen");
        intent.putExtra("data", new Gson().toJson(hub));
        // The whole push object also travels under notifHub, which requires NotificationHubPosts
        // to be Parcelable or Serializable.
        intent.putExtra("notifHub", notifHub);
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent
                .FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pIntent);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context
                .NOTIFICATION_SERVICE);
        String channel_id = "com_g_hubbub_hub_posts";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = null;
            CharSequence name = "Hub Posts";

            channel = new NotificationChannel(channel_id, name, NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.enableVibration(true);
            builder.setChannelId(channel_id);
            manager.createNotificationChannel(channel);
        }
        manager.notify(notificationId, builder.build());
    }
    /**
     * Posts a queue update using the title and message supplied by the caller, and opens
     * HubEventActivity with no extras. The icon background and accent use getHexColourMessages
     * rather than the notification colour most other methods use. Only the message is converted to
     * plain text; the title is used as given and fills the expanded view.
     */
    public static void showNotificationJoinQueue(Context context, String title, String message)
    {
        String tickerText = convertHtmlToPlainText(message);
        int colour = ToolsAndFunctions.getHexColourMessages();
        Drawable backgroundDrawable = ContextCompat.getDrawable(context, R.mipmap.icon_main);
        int notificationId;
        GradientDrawable backgroundCircle = new GradientDrawable();
        Drawable[] layers = new Drawable[2];
        layers[0] = backgroundCircle;
        layers[1] = backgroundDrawable;
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        int w = layerDrawable.getIntrinsicWidth();
        int h = layerDrawable.getIntrinsicHeight();
        backgroundCircle.setSize(w, h);
        backgroundCircle.setCornerRadius(Utils.dpToPx(NOTIFICATION_CORNER_RADIUS, context));
        backgroundCircle.setColor(colour);
        Bitmap newBm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas=new Canvas(newBm);
        layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        layerDrawable.draw(canvas);

        Uri soundUri = Uri.parse("android.resource://"+context.getPackageName()+"/raw/puff");
        Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        boolean isSoundEnabled = SettingsController.areNotificationSoundsEnabled(context);

        NotificationCompat.Builder builder;

        if(isSoundEnabled)
        {
            builder = new NotificationCompat.Builder(context)
                    .setLargeIcon(newBm)
                    .setSmallIcon(R.drawable.icon_notification_small)
                    .setColor(colour)
                    .setContentTitle(title)
                    .setAutoCancel(true).
                            setColor(colour).
                            setStyle(new NotificationCompat.BigTextStyle().bigText(title)).setTicker(tickerText)
                            .setPriority(NotificationCompat.PRIORITY_MAX).setSound(soundUri)
                    .setContentText(tickerText);
        }else{
            builder = new NotificationCompat.Builder(context)
                    .setLargeIcon(newBm)
                    .setSmallIcon(R.drawable.icon_notification_small)
                    .setContentTitle(title)
                    .setAutoCancel(true).
                            setColor(colour).
                            setStyle(new NotificationCompat.BigTextStyle().bigText(title)).setTicker(tickerText)
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentText(tickerText);
        }
        // The id comes from the current second, so two queue updates within one second show as a
        // single notification holding the later text.
        notificationId = generateNotificationId();

        Intent intent = new Intent(context, HubEventActivity.class);
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent
                .FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pIntent);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context
                .NOTIFICATION_SERVICE);
        // The channel id and name are fixed strings. Changing the id would register a new channel
        // and leave the old one listed in the user's system settings.
        String channel_id = "QueueManagment";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = null;
            CharSequence name = "QueueManagmentNotfication";

            channel = new NotificationChannel(channel_id, name, NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.enableVibration(true);
            builder.setChannelId(channel_id);
            manager.createNotificationChannel(channel);
        }
        manager.notify(notificationId, builder.build());
    }
    /**
     * Posts a marketplace order update and opens HomeActivity with source marketplace_notification
     * and the order id. Unlike the queue method, the expanded text is the converted message rather
     * than the title. Colours come from getHexColourMessages.
     */
    public static void showNotificationMarketPlaceOrder(Context context, String title, String message, int orderId)
    {
        String tickerText = convertHtmlToPlainText(message);
        int colour = ToolsAndFunctions.getHexColourMessages();
        Drawable backgroundDrawable = ContextCompat.getDrawable(context, R.mipmap.icon_main);
        int notificationId;
        GradientDrawable backgroundCircle = new GradientDrawable();
        Drawable[] layers = new Drawable[2];
        layers[0] = backgroundCircle;
        layers[1] = backgroundDrawable;
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        int w = layerDrawable.getIntrinsicWidth();
        int h = layerDrawable.getIntrinsicHeight();
        backgroundCircle.setSize(w, h);
        backgroundCircle.setCornerRadius(Utils.dpToPx(NOTIFICATION_CORNER_RADIUS, context));
        backgroundCircle.setColor(colour);
        Bitmap newBm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas=new Canvas(newBm);
        layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        layerDrawable.draw(canvas);

        Uri soundUri = Uri.parse("android.resource://"+context.getPackageName()+"/raw/puff");
        Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        boolean isSoundEnabled = SettingsController.areNotificationSoundsEnabled(context);

        NotificationCompat.Builder builder;

        if(isSoundEnabled)
        {
            builder = new NotificationCompat.Builder(context)
                    .setLargeIcon(newBm)
                    .setSmallIcon(R.drawable.icon_notification_small)
                    .setColor(colour)
                    .setContentTitle(title)
                    .setAutoCancel(true).
                            setColor(colour).
                            setStyle(new NotificationCompat.BigTextStyle().bigText(tickerText)).setTicker(tickerText)
                            .setPriority(NotificationCompat.PRIORITY_MAX).setSound(soundUri)
                    .setContentText(tickerText);
        }else{
            builder = new NotificationCompat.Builder(context)
                    .setLargeIcon(newBm)
                    .setSmallIcon(R.drawable.icon_notification_small)
                    .setContentTitle(title)
                    .setAutoCancel(true).
                            setColor(colour).
                            setStyle(new NotificationCompat.BigTextStyle().bigText(tickerText)).setTicker(tickerText)
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentText(tickerText);
        }
        notificationId = generateNotificationId();

        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("source", "marketplace_notification");
        // The order id is stored as an int extra, so it must be read back as an int. Because this
        // intent targets HomeActivity without distinct data, it shares the PendingIntent described
        // for the join notification, and a later HomeActivity notification replaces these extras.
        intent.putExtra("order_id", orderId);
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent
                .FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pIntent);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context
                .NOTIFICATION_SERVICE);
        String channel_id = "MarketPlace";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = null;
            CharSequence name = "MarketPlacetNotfication";

            channel = new NotificationChannel(channel_id, name, NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.enableVibration(true);
            builder.setChannelId(channel_id);
            manager.createNotificationChannel(channel);
        }
        manager.notify(notificationId, builder.build());
    }

    /**
     * Shows an admin announcement for a hub. Before building it, the method sends the codes 702
     * and then 701 to the Flutter side, but only when both the delegate and its messenger are
     * non-null. launchViaSplash picks SplashActivity or FlutterPageHostActivity as the tap target.
     * Both targets receive the same community_screen extras with a serialized Hub.
     */
    public static void showNotificationNewBroadcastFromAdmin(boolean launchViaSplash,Context context, NotificationNewBroadcastFromAdmin notificationNewBroadcastFromAdmin)
    {
        // Each getter call is repeated instead of cached, so the null checks and the sends read
        // whatever the application instance returns at that moment.
        if(HubbubApplication.getInstance().getFlutterDelegate()!=null && HubbubApplication.getInstance().getFlutterDelegate().getFlutterMessengerUtility()!=null)
        {
            HubbubApplication.getInstance().getFlutterDelegate().getFlutterMessengerUtility().sendMessageToFlutter(702);
            HubbubApplication.getInstance().getFlutterDelegate().getFlutterMessengerUtility().sendMessageToFlutter(701);
        }

        // The title is assembled from string resources and push fields separated by spaces: the
        // announcement text, the sender name, the at word, then the hub name.
        String title = context.getString(R.string.announcement_from )+ " "+notificationNewBroadcastFromAdmin.getUserName()+" "+context.getString(R.string.at)+" "+notificationNewBroadcastFromAdmin.getHubName();
        String message = convertHtmlToPlainText(notificationNewBroadcastFromAdmin.getPushMessage());
        String tickerText = message;



        int colour = ToolsAndFunctions.getHexColourForNotificationIconBG();
        Drawable backgroundDrawable = ContextCompat.getDrawable(context, R.mipmap.icon_main);
        int notificationId;

        GradientDrawable backgroundCircle = new GradientDrawable();

        Drawable[] layers = new Drawable[2];
        layers[0] = backgroundCircle;
        layers[1] = backgroundDrawable;

        LayerDrawable layerDrawable = new LayerDrawable(layers);
        int w = layerDrawable.getIntrinsicWidth();
        int h = layerDrawable.getIntrinsicHeight();

        backgroundCircle.setSize(w, h);
        backgroundCircle.setCornerRadius(Utils.dpToPx(NOTIFICATION_CORNER_RADIUS, context));
        backgroundCircle.setColor(colour);

        Bitmap newBm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas=new Canvas(newBm);
        layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        layerDrawable.draw(canvas);



        Uri soundUri = Uri.parse("android.resource://"+context.getPackageName()+"/raw/puff");
        Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        boolean isSoundEnabled = SettingsController.areNotificationSoundsEnabled(context);

        NotificationCompat.Builder builder;

        if(isSoundEnabled)
        {

            builder = new NotificationCompat.Builder(context)
                    .setLargeIcon(newBm)
                    .setSmallIcon(R.drawable.icon_notification_small)
                    .setContentTitle(title).setContentText(message)
                    .setAutoCancel(true).
                            setColor(colour).
                            setStyle(new NotificationCompat.BigTextStyle().bigText(message)).setTicker(tickerText)
                            .setPriority(NotificationCompat.PRIORITY_MAX).setSound(soundUri)
                    .setContentText(message);


        }else{
            builder = new NotificationCompat.Builder(context)
                    .setLargeIcon(newBm)
                    .setSmallIcon(R.drawable.icon_notification_small)
                    .setContentTitle(title).setContentText(message)
                    .setAutoCancel(true).
                            setColor(colour).
                            setStyle(new NotificationCompat.BigTextStyle().bigText(message)).setTicker(tickerText)
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentText(message);
        }


        notificationId = generateNotificationId();
        // With launchViaSplash false, the tap opens FlutterPageHostActivity directly with the same
        // extras that SplashActivity would otherwise receive.
        Intent intent = new Intent(context, launchViaSplash? SplashActivity.class : FlutterPageHostActivity.class);
        intent.putExtra("launch_via_notification", ConstantValues.LAUNCH_FLUTTER_SCREEN);
        Hub hub = new Hub();
        hub.setAdmin(false);
        hub.setHubId(notificationNewBroadcastFromAdmin.getHubId());
        hub.setDbId(notificationNewBroadcastFromAdmin.getDbId());
        hub.setEventName(notificationNewBroadcastFromAdmin.getHubName());
        hub.setOsmId(notificationNewBroadcastFromAdmin.getOsmId());
        hub.setMatching_enabled(false);

        intent.putExtra("SCREEN_TYPE", "community_screen");
        intent.putExtra("data", new Gson().toJson(hub));
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntentWithParentStack(intent);
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent
                .FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pIntent);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context
                .NOTIFICATION_SERVICE);
        // The channel id is the hub id, so each hub gets its own channel. All of these channels
        // share the display name Admin Broadcasts, and users see one entry per hub in system
        // settings.
        String channel_id = notificationNewBroadcastFromAdmin.getHubId();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = null;
            CharSequence name = "Admin Broadcasts";

            channel = new NotificationChannel(channel_id, name, NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.enableVibration(true);
            builder.setChannelId(channel_id);
            manager.createNotificationChannel(channel);
        }
        manager.notify(notificationId, builder.build());
    }


    /**
     * Invites the user to join a newly found community. A tap opens SplashActivity on the
     * community screen, with a Hub built from the push and the push object as notifHub. The
     * channel is keyed by community id and named after the community, the same id
     * showNotificationNewPostsInCommunity uses, so both kinds for one community share a channel
     * and its settings.
     */
    public static void showNotificationNewCommunityFoundInHub(Context context, NotificationNewCommunityFoundInHub notificationNewCommunityFoundInHub)
    {
        String title = context.getString(R.string.new_community);
        String message = "";
        // For community Runners in hub Park, the text reads "<join text> Runners in Park". Without
        // a hub name, the text stops after the community name.
        if (notificationNewCommunityFoundInHub.getHubName()!=null){
            message = convertHtmlToPlainText(context.getString(R.string.join)+" "+notificationNewCommunityFoundInHub.getCommunityName()+" in "+notificationNewCommunityFoundInHub.getHubName());
        }else{
            message = convertHtmlToPlainText(context.getString(R.string.join)+" "+notificationNewCommunityFoundInHub.getCommunityName());
        }

        String tickerText = message;
        int colour = ToolsAndFunctions.getHexColourForNotificationIconBG();
        Drawable backgroundDrawable = ContextCompat.getDrawable(context, R.mipmap.icon_main);
        int notificationId;
        GradientDrawable backgroundCircle = new GradientDrawable();
        Drawable[] layers = new Drawable[2];
        layers[0] = backgroundCircle;
        layers[1] = backgroundDrawable;
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        int w = layerDrawable.getIntrinsicWidth();
        int h = layerDrawable.getIntrinsicHeight();
        backgroundCircle.setSize(w, h);
        backgroundCircle.setCornerRadius(Utils.dpToPx(NOTIFICATION_CORNER_RADIUS, context));
        backgroundCircle.setColor(colour);
        Bitmap newBm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas=new Canvas(newBm);
        layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        layerDrawable.draw(canvas);



        Uri soundUri = Uri.parse("android.resource://"+context.getPackageName()+"/raw/puff");
        Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        boolean isSoundEnabled = SettingsController.areNotificationSoundsEnabled(context);

        NotificationCompat.Builder builder;

        if(isSoundEnabled)
        {

            builder = new NotificationCompat.Builder(context)
                    .setLargeIcon(newBm)
                    .setSmallIcon(R.drawable.icon_notification_small)
                    .setContentTitle(title)
                    .setAutoCancel(true).
                            setColor(colour).
                            setStyle(new NotificationCompat.BigTextStyle().bigText(message)).setTicker(tickerText)
                            .setPriority(NotificationCompat.PRIORITY_MAX).setSound(soundUri)
                    .setContentText(message);


        }else{
            builder = new NotificationCompat.Builder(context)
                    .setLargeIcon(newBm)
                    .setSmallIcon(R.drawable.icon_notification_small)
                    .setContentTitle(title)
                    .setAutoCancel(true).
                            setColor(colour).
                            setStyle(new NotificationCompat.BigTextStyle().bigText(message)).setTicker(tickerText)
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentText(message);
        }


        notificationId = generateNotificationId();
        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra("launch_via_notification", ConstantValues.LAUNCH_FLUTTER_SCREEN);
        Hub hub = new Hub();
        hub.setAdmin(false);
        hub.setHubId(notificationNewCommunityFoundInHub.getHubId());
        hub.setDbId(notificationNewCommunityFoundInHub.getDbId());
        hub.setEventName(notificationNewCommunityFoundInHub.getHubName());
        hub.setOsmId(notificationNewCommunityFoundInHub.getOsmId());
        hub.setMatching_enabled(false);

        intent.putExtra("SCREEN_TYPE", "community_screen");
        intent.putExtra("data", new Gson().toJson(hub));
        intent.putExtra("notifHub", notificationNewCommunityFoundInHub);
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent
                .FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pIntent);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context
                .NOTIFICATION_SERVICE);
        String channel_id = notificationNewCommunityFoundInHub.getCommunityId();
        String channel_name = notificationNewCommunityFoundInHub.getCommunityName();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = null;
            CharSequence name = channel_name;

            channel = new NotificationChannel(channel_id, name, NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.enableVibration(true);
            builder.setChannelId(channel_id);
            manager.createNotificationChannel(channel);
        }
        manager.notify(notificationId, builder.build());
    }




    /**
     * Shows a new-event message taken straight from the push JSON. Title and body must both exist;
     * otherwise getString throws JSONException to the caller before anything is posted. The tap
     * target receives the JSON text as data with screen type event_detail. launchViaSplash selects
     * SplashActivity or FlutterPageHostActivity.
     */
    public static void showNotificationNewEventCreated(boolean launchViaSplash,Context context, JSONObject jsonObject) throws JSONException {
        String title = jsonObject.getString("title");
        String message = convertHtmlToPlainText(jsonObject.getString("body"));
        String tickerText = message;
        int colour = ToolsAndFunctions.getHexColourForNotificationIconBG();
        Drawable backgroundDrawable = ContextCompat.getDrawable(context, R.mipmap.icon_main);
        int notificationId;
        GradientDrawable backgroundCircle = new GradientDrawable();
        Drawable[] layers = new Drawable[2];
        layers[0] = backgroundCircle;
        layers[1] = backgroundDrawable;
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        int w = layerDrawable.getIntrinsicWidth();
        int h = layerDrawable.getIntrinsicHeight();
        backgroundCircle.setSize(w, h);
        backgroundCircle.setCornerRadius(Utils.dpToPx(NOTIFICATION_CORNER_RADIUS, context));
        backgroundCircle.setColor(colour);
        Bitmap newBm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas=new Canvas(newBm);
        layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        layerDrawable.draw(canvas);



        Uri soundUri = Uri.parse("android.resource://"+context.getPackageName()+"/raw/puff");
        Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        boolean isSoundEnabled = SettingsController.areNotificationSoundsEnabled(context);

        NotificationCompat.Builder builder;

        if(isSoundEnabled)
        {

            builder = new NotificationCompat.Builder(context)
                    .setLargeIcon(newBm)
                    .setSmallIcon(R.drawable.icon_notification_small)
                    .setColor(colour)
                    .setContentTitle(title)
                    .setAutoCancel(true).
                            setColor(colour).
                            setStyle(new NotificationCompat.BigTextStyle().bigText(title)).setTicker(tickerText)
                            .setPriority(NotificationCompat.PRIORITY_MAX).setSound(soundUri)
                    .setContentText(message);

        }else{
            builder = new NotificationCompat.Builder(context)
                    .setLargeIcon(newBm)
                    .setSmallIcon(R.drawable.icon_notification_small)
                    .setContentTitle(title)
                    .setAutoCancel(true).
                            setColor(colour).
                            setStyle(new NotificationCompat.BigTextStyle().bigText(title)).setTicker(tickerText)
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentText(message);
        }
        notificationId = generateNotificationId();
        Intent intent = new Intent(context, launchViaSplash?SplashActivity.class : FlutterPageHostActivity.class);
        intent.putExtra("launch_via_notification", ConstantValues.LAUNCH_FLUTTER_SCREEN);
        intent.putExtra("SCREEN_TYPE", "event_detail");
        // jsonObject.toString() re-serializes the parsed object, so the opened screen receives
        // every field of the push, not just the title and body read here.
        intent.putExtra("data", jsonObject.toString());
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent
                .FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pIntent);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context
                .NOTIFICATION_SERVICE);
        String channel_id = "com_g_hubbub_event_created";
        String channel_name = "New Event Created";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = null;
            CharSequence name = channel_name;

            channel = new NotificationChannel(channel_id, name, NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.enableVibration(true);
            builder.setChannelId(channel_id);
            manager.createNotificationChannel(channel);
        }
        manager.notify(notificationId, builder.build());
    }


    /**
     * Welcomes the user to a hub, with the converted push message as text. A tap opens the
     * community screen through SplashActivity, with a Hub rebuilt from the push fields and the
     * push object itself as notifHub. It posts on its own com_g_hubbub_new_posts_in_hub channel.
     */
    public static void showNotificationNewPostsFoundInHub(Context context, NotificationNewPostsFoundInHub notificationNewPostsFoundInHub)
    {
        //Show a notification with new post found
        String title = context.getString(R.string.welcome_to)+" "+ notificationNewPostsFoundInHub.getHubName()+"!";
        int posts = notificationNewPostsFoundInHub.getNewPostCount();
        String message = convertHtmlToPlainText(notificationNewPostsFoundInHub.getMessage());
        String tickerText = message;



        int colour = ToolsAndFunctions.getHexColourForNotificationIconBG();
        Drawable backgroundDrawable = ContextCompat.getDrawable(context, R.mipmap.icon_main);
        int notificationId;

        GradientDrawable backgroundCircle = new GradientDrawable();

        Drawable[] layers = new Drawable[2];
        layers[0] = backgroundCircle;
        layers[1] = backgroundDrawable;

        LayerDrawable layerDrawable = new LayerDrawable(layers);
        int w = layerDrawable.getIntrinsicWidth();
        int h = layerDrawable.getIntrinsicHeight();

        backgroundCircle.setSize(w, h);
        backgroundCircle.setCornerRadius(Utils.dpToPx(NOTIFICATION_CORNER_RADIUS, context));
        backgroundCircle.setColor(colour);

        Bitmap newBm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas=new Canvas(newBm);
        layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        layerDrawable.draw(canvas);



        Uri soundUri = Uri.parse("android.resource://"+context.getPackageName()+"/raw/puff");
        Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        boolean isSoundEnabled = SettingsController.areNotificationSoundsEnabled(context);

        NotificationCompat.Builder builder;

        if(isSoundEnabled)
        {

            builder = new NotificationCompat.Builder(context)
                    .setLargeIcon(newBm)
                    .setSmallIcon(R.drawable.icon_notification_small)
                    .setColor(colour)
                    .setContentTitle(title)
                    .setAutoCancel(true).
                            setColor(colour).
                            setStyle(new NotificationCompat.BigTextStyle().bigText(title)).setTicker(tickerText)
                            .setPriority(NotificationCompat.PRIORITY_MAX).setSound(soundUri)
                    .setContentText(message);

        }else{
            builder = new NotificationCompat.Builder(context)
                    .setLargeIcon(newBm)
                    .setSmallIcon(R.drawable.icon_notification_small)
                    .setContentTitle(title)
                    .setAutoCancel(true).
                            setColor(colour).
                            setStyle(new NotificationCompat.BigTextStyle().bigText(title)).setTicker(tickerText)
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentText(message);
        }
        notificationId = generateNotificationId();
        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra("launch_via_notification", ConstantValues.LAUNCH_FLUTTER_SCREEN);
        Hub hub = new Hub();
        hub.setAdmin(false);
        hub.setHubId(notificationNewPostsFoundInHub.getHubId());
        hub.setDbId(notificationNewPostsFoundInHub.getDbId());
        hub.setEventName(notificationNewPostsFoundInHub.getHubName());
        hub.setOsmId(notificationNewPostsFoundInHub.getOsmId());
        hub.setMatching_enabled(false);

        intent.putExtra("SCREEN_TYPE", "community_screen");
        intent.putExtra("data", new Gson().toJson(hub));
        intent.putExtra("notifHub", notificationNewPostsFoundInHub);
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent
                .FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pIntent);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context
                .NOTIFICATION_SERVICE);
        String channel_id = "com_g_hubbub_new_posts_in_hub";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = null;
            CharSequence name = "New Posts In Hubs";

            channel = new NotificationChannel(channel_id, name, NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.enableVibration(true);
            builder.setChannelId(channel_id);
            manager.createNotificationChannel(channel);
        }
        manager.notify(notificationId, builder.build());
    }



    /**
     * Shows a community post inside a per-community group and adds or refreshes a group summary
     * for it. Posts by the current user, matched case-insensitively against the stored user id,
     * are skipped. A null or empty body falls back to the new_messages string. Sound follows the
     * community sound setting rather than the general one. A tap opens ChatActivity with the
     * community id and the push as JSON under pushMessage.
     */
    public static void showNotificationNewPostsInCommunity(Context context, NotificationNewPostsFoundInCommunity notificationNewPostsFoundInCommunity)
    {
        //Show a notification with new post found


        if(notificationNewPostsFoundInCommunity.getUserId().equalsIgnoreCase(SettingsController.getUserID(context)))
            return;
        // The title reads "<user> <posted_in text> <community>", and the post body becomes the
        // text line.
        String title = notificationNewPostsFoundInCommunity.getUserName()+" "+context.getString(R.string.posted_in)+" "+notificationNewPostsFoundInCommunity.getCommunityName();
        String message;
        if(notificationNewPostsFoundInCommunity.getBody()!=null && notificationNewPostsFoundInCommunity.getBody().length()>0)
            message = convertHtmlToPlainText(notificationNewPostsFoundInCommunity.getBody());
        else
            message = context.getString(R.string.new_messages);
        String tickerText = "";



        int colour = ToolsAndFunctions.getHexColourForNotificationIconBG();
        // The icon is loaded through ResourcesCompat with a null theme instead of ContextCompat.
        // The compositing that follows is the same as elsewhere.
        Drawable backgroundDrawable = ResourcesCompat.getDrawable(context.getResources(),
                R.mipmap.icon_main, null);

        GradientDrawable backgroundCircle = new GradientDrawable();

        Drawable[] layers = new Drawable[2];
        layers[0] = backgroundCircle;
        layers[1] = backgroundDrawable;

        LayerDrawable layerDrawable = new LayerDrawable(layers);
        int w = layerDrawable.getIntrinsicWidth();
        int h = layerDrawable.getIntrinsicHeight();

        backgroundCircle.setSize(w, h);
        backgroundCircle.setCornerRadius(Utils.dpToPx(NOTIFICATION_CORNER_RADIUS, context));
        backgroundCircle.setColor(colour);

        Bitmap newBm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas=new Canvas(newBm);
        layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        layerDrawable.draw(canvas);

        Intent resultIntent = new Intent(context, ChatActivity.class);
        resultIntent.putExtra("communityId", notificationNewPostsFoundInCommunity.getCommunityId());
        resultIntent.putExtra("from_push_notification", true);
        resultIntent.putExtra("pushMessage", new Gson().toJson(notificationNewPostsFoundInCommunity));


        // An empty user id skips everything below, so such a push produces no notification at all.
        if(!notificationNewPostsFoundInCommunity.getUserId().equalsIgnoreCase(""))
        {
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            boolean isSoundEnabled = SettingsController.areCommunityNotificationSoundsEnabled(context);


            // The community id serves three roles here: the group key, the channel id, and the key
            // for the persisted summary id.
            String channelId = notificationNewPostsFoundInCommunity.getCommunityId();
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationCompat.Builder notificationBuilder;
            String channel_id = notificationNewPostsFoundInCommunity.getCommunityId();
            String channel_name = notificationNewPostsFoundInCommunity.getCommunityName();

            if(isSoundEnabled)
            {

                // The channel id is also passed to the Builder constructor, so on API 26 and later
                // the notification carries it even without the setChannelId call below.
                notificationBuilder = new NotificationCompat.Builder(context, channel_id)
                        .setLargeIcon(newBm)
                        .setSmallIcon(R.drawable.icon_notification_small)
                        .setContentTitle(title)
                        .setColor(colour)
                        .setAutoCancel(true)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setTicker(tickerText)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setSound(Uri.parse("android.resource://"+context.getPackageName()+"/raw/puff"))
                        .setGroup(channelId)
                        .setContentText(message);

            }else{
                notificationBuilder = new NotificationCompat.Builder(context, channel_id)

                        .setLargeIcon(newBm)
                        .setSmallIcon(R.drawable.icon_notification_small)
                        .setContentTitle(title)
                        .setColor(colour)
                        .setAutoCancel(true)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setTicker(tickerText)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setGroup(channelId)
                        .setContentText(message);
            }

            // Uses the low 28 bits of the current time as the request code, with flag 0. Each
            // notification therefore normally gets its own PendingIntent carrying its own
            // pushMessage, instead of sharing one. The mask also keeps the int non-negative; for
            // example, low bits of 0x1234567 give request code 19088743.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(context, (int) (System.currentTimeMillis()& 0xfff_ffff), resultIntent, 0);
            notificationBuilder.setContentIntent(resultPendingIntent);


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = null;
                CharSequence name = channel_name;

                channel = new NotificationChannel(channel_id, name, NotificationManager.IMPORTANCE_HIGH);
                channel.enableLights(true);
                channel.setLightColor(Color.GREEN);
                channel.enableVibration(true);
                notificationBuilder.setChannelId(channel_id);
                manager.createNotificationChannel(channel);
            }

            // The summary id is fixed per community, so each new summary replaces the previous one
            // instead of adding another.
            int notificationIDForCommunity = getNotificationIdForCommunity(context, notificationNewPostsFoundInCommunity.getCommunityId());
            // The count is read before this post is added. With two already showing, the post goes
            // up and the summary reads "2 new messages in Runners" beside three entries; at six or
            // more, nothing new is posted. Below API 26 the count is always 0, so every post
            // appears and the summary says 0.
            int notificationsForChannel = getNumberOfNotifications(manager, channel_id);

            if(notificationsForChannel<=5)
            {
                // Each post gets a second-based id, so two posts arriving in the same second
                // replace each other, while the summary keeps its persisted id.
                manager.notify(generateNotificationId(), notificationBuilder.build());
                String summary = notificationsForChannel+" new messages in " + notificationNewPostsFoundInCommunity.getCommunityName();
                // The summary shares the group key and channel with the posts, and setGroupSummary
                // lets the system bundle the individual posts under it. Its only visible text is
                // the summary line.
                android.app.Notification groupNotification = new NotificationCompat.Builder(context, channel_id)
                        .setSmallIcon(R.drawable.icon_notification_small)
                        .setStyle(new NotificationCompat.BigTextStyle().setSummaryText(summary))
                        .setGroup(channelId)
                        .setAutoCancel(true)
                        .setGroupSummary(true)
                        .build();
                manager.notify(notificationIDForCommunity, groupNotification);
            }

        }
    }

    /**
     * Builds one notification for a batch of posts in a chat. It shows the first post's author and
     * body, with a count summary as ticker and content info. The channel is created before the
     * builder, keyed by chat id and named after the chat, and the notification is grouped under
     * the same id. When numberOfPosts is positive, chat.getPosts() must hold at least one post,
     * because index 0 is read.
     */
    public static void showNotificationOfNewPostInCommunity(Context context, Chat chat, int numberOfPosts)
    {
        // For example, 3 posts in chat Runners give "3 new post" followed by
        // getPluralIfNecessary(3) and then " in Runners".
        String summary = numberOfPosts + " new post" + ToolsAndFunctions.getPluralIfNecessary(numberOfPosts) + " in " + chat.getChatName();
        String title = "";
        String message = "";
        Post post = null;
        // With zero posts, post stays null and both title and text stay empty, yet a notification
        // is still posted. Gson then serializes the null post as the string "null" for the intent.
        if(numberOfPosts > 0)
        {
            //The first post is shown in the notification
            post = chat.getPosts().get(0);
            title = post.getUserName() + " posted in " + chat.getChatName();
            // Bodies of length 0 or 1 are left out, so a one-character post shows no text line.
            if(post.getBody()!=null && post.getBody().length()>1)
                message = convertHtmlToPlainText(post.getBody());
        }

        int colour = ToolsAndFunctions.getHexColourForNotificationIconBG();
        Drawable backgroundDrawable = ContextCompat.getDrawable(context, R.mipmap.icon_main);
        int notificationId;

        GradientDrawable backgroundCircle = new GradientDrawable();

        Drawable[] layers = new Drawable[2];
        layers[0] = backgroundCircle;
        layers[1] = backgroundDrawable;

        LayerDrawable layerDrawable = new LayerDrawable(layers);
        int w = layerDrawable.getIntrinsicWidth();
        int h = layerDrawable.getIntrinsicHeight();

        backgroundCircle.setSize(w, h);
        backgroundCircle.setCornerRadius(Utils.dpToPx(NOTIFICATION_CORNER_RADIUS, context));
        backgroundCircle.setColor(colour);

        Bitmap newBm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas=new Canvas(newBm);
        layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        layerDrawable.draw(canvas);

        Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        boolean isSoundEnabled = SettingsController.areCommunityNotificationSoundsEnabled(context);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context
                .NOTIFICATION_SERVICE);
        String channel_id = chat.getChatId();
        String channel_name = chat.getChatName();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = null;
            CharSequence name = channel_name;

            channel = new NotificationChannel(channel_id, name, NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.enableVibration(true);
            manager.createNotificationChannel(channel);
        }

        String groupKey = chat.getChatId();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel_id);

        if(isSoundEnabled)
        {
            // Both branches call setDefaults(DEFAULT_ALL) and setWhen with the current time. Only
            // the sound-enabled branch adds the custom puff sound on top of those defaults.
            builder.setAutoCancel(true)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.icon_notification_small)
                    .setLargeIcon(newBm)
                    .setTicker(summary)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setContentInfo(summary)
                    .setGroup(groupKey)
                    .setSound(Uri.parse("android.resource://"+context.getPackageName()+"/raw/puff"));
        }else{
            builder.setAutoCancel(true)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.icon_notification_small)
                    .setLargeIcon(newBm)
                    .setTicker(summary)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setGroup(groupKey)
                    .setContentInfo(summary);
        }

        notificationId = generateNotificationId();
        // ChatActivity receives the chat and its first post as JSON strings, along with the
        // community id and the from_notification flag.
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("from_notification", true);
        intent.putExtra("communityId", chat.getChatId());
        Gson gson = new Gson();
        String chatJson = gson.toJson(chat);
        String postJson = gson.toJson(post);
        intent.putExtra("community", chatJson);
        intent.putExtra("post", postJson);
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent
                .FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pIntent);
        // Only the individual notification is posted, under a second-based id; this path posts no
        // separate group summary.
        manager.notify(notificationId, builder.build());
    }

    /**
     * General notification used by showHeartedNotification. The metadata type picks the icon: the
     * message or favourite drawable over a coloured circle, otherwise the plain launcher icon. It
     * also picks the tap target: HomeActivity for hearted posts, PopupReply for every other type.
     * notificationMetadataMessage must be non-null, because equals is called on it. After posting,
     * the geonetwork-post and top-comment types record the current time in preferences.
     */
    public static void showNotification(Context context, String title, String hubName, String message, String tickerText,
                                        String notificationMetadataMessage, String userName, String userpostId,
                                        String profilePicUrl) {
        int colour = ToolsAndFunctions.getHexColourForNotificationIconBG();
        Bitmap newBm = null;
        int notificationId;
        if (notificationMetadataMessage.equals(NotificationHandler.NOTIFICATION_TYPE_PERSONAL_MESSAGE)) {
            colour = ToolsAndFunctions.getHexColourForNotificationIconBG();
            Drawable backgroundDrawable = ContextCompat.getDrawable(context,
                    R.drawable.icon_messages_padding);
            GradientDrawable backgroundCircle = new GradientDrawable();
            Drawable[] layers = new Drawable[2];
            layers[0] = backgroundCircle;
            layers[1] = backgroundDrawable;
            LayerDrawable layerDrawable = new LayerDrawable(layers);
            int w = layerDrawable.getIntrinsicWidth();
            int h = layerDrawable.getIntrinsicHeight();
            backgroundCircle.setSize(w, h);
            backgroundCircle.setCornerRadius(Utils.dpToPx(NOTIFICATION_CORNER_RADIUS, context));
            backgroundCircle.setColor(ToolsAndFunctions.getHexColourForNotificationIconBG());
            newBm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newBm);
            layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            layerDrawable.draw(canvas);
        } else if (notificationMetadataMessage.equals(NotificationHandler.NOTIFICATION_TYPE_HEARTED_USERPOST)) {
            colour = ToolsAndFunctions.getHexColourForNotificationIconBG();
            Drawable backgroundDrawable = ContextCompat.getDrawable(context,
                    R.drawable.icon_favourite_padding);
            GradientDrawable backgroundCircle = new GradientDrawable();
            Drawable[] layers = new Drawable[2];
            layers[0] = backgroundCircle;
            layers[1] = backgroundDrawable;
            LayerDrawable layerDrawable = new LayerDrawable(layers);
            int w = layerDrawable.getIntrinsicWidth();
            int h = layerDrawable.getIntrinsicHeight();
            backgroundCircle.setSize(w, h);
            backgroundCircle.setCornerRadius(Utils.dpToPx(NOTIFICATION_CORNER_RADIUS, context));
            backgroundCircle.setColor(ToolsAndFunctions.getHexColourForNotificationIconBG());
            newBm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newBm);
            layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            layerDrawable.draw(canvas);
        } else {
            // Other types decode the launcher mipmap directly, so their large icon has no coloured
            // circle behind it.
            colour = ToolsAndFunctions.getHexColourForNotificationIconBG();
            newBm = BitmapFactory.decodeResource(context.getResources(),
                    R.mipmap.icon_main);
        }
        Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/raw/puff");
        Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        boolean isSoundEnabled = SettingsController.areNotificationSoundsEnabled(context);
        NotificationCompat.Builder builder;
        if (isSoundEnabled) {
            builder = new NotificationCompat.Builder
                    (context)
                    .setLargeIcon(newBm)
                    .setSmallIcon(R.drawable.icon_notification_small)
                    .setContentTitle(title)
                    .setAutoCancel(true)
                    .setColor(colour).
                            setStyle(new NotificationCompat.BigTextStyle().bigText(title)).setTicker(tickerText)
                    .setPriority(NotificationCompat.PRIORITY_MAX).setSound(soundUri)
                    .setContentText(message);
        } else {
            builder = new NotificationCompat.Builder(context)
                    .setLargeIcon(newBm)
                    .setSmallIcon(R.drawable.icon_notification_small)
                    .setContentTitle(title)
                    .setAutoCancel(true)
                    .setColor(colour).
                            setTicker(tickerText)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(title))
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentText(message);
        }
        notificationId = generateNotificationId();
        Intent intent;
        // Because the intent's component differs by type, hearted taps and PopupReply taps never
        // share a PendingIntent with each other.
        if (notificationMetadataMessage.equals(NotificationHandler.NOTIFICATION_TYPE_HEARTED_USERPOST)) {
            intent = new Intent(context, HomeActivity.class);
        } else {
            intent = new Intent(context, PopupReply.class);
        }
        intent.putExtra(TAG_NOTIFICATION_METADATA, notificationMetadataMessage);
        intent.putExtra(TAG_USERNAME, userName);
        intent.putExtra(TAG_USERPOST_ID, userpostId);
        // TAG_BODY holds the displayed message, not tickerText. For hearted posts that is the "In
        // <hub>" line rather than the post body.
        intent.putExtra(TAG_BODY, message);
        intent.putExtra(TAG_HUB_NAME, hubName);
        intent.putExtra(TAG_PROFILE_PIC_URL, profilePicUrl);

        // Request code 0 with FLAG_UPDATE_CURRENT again means that one PendingIntent per target
        // activity is reused, and its extras are replaced by the latest call.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent
                .FLAG_UPDATE_CURRENT);

        builder.setContentIntent(pIntent);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context
                .NOTIFICATION_SERVICE);
        manager.notify(notificationId, builder.build());
        // Both timestamps are stored as decimal strings of epoch milliseconds, and only after
        // notify() has been called.
        if (notificationMetadataMessage.equals(TAG_NEW_GEONETWORK_POST)) {
            StorageState.updateValueInPreferences(context, "last_notification_key", "" + System.currentTimeMillis());
        }

        if (notificationMetadataMessage.equals(TAG_TOP_COMMENT)) {
            StorageState.updateValueInPreferences(context, "last_top_comment_notification_key", "" + System.currentTimeMillis());
        }

    }

    /**
     * Posts a notification whose tap forwards the caller's whole Bundle to PopupReply, or to
     * HomeActivity for the hearted and new-hubbubs types. The message is converted to plain text
     * and used for both the ticker and the text line. The title stays as given and also fills the
     * expanded view.
     */
    public static void showNotificationWithExtras(Context context, String title, String message, String notificationType, Bundle extras)
    {
        int colour = ToolsAndFunctions.getHexColourForNotificationIconBG();
        String tickerText = convertHtmlToPlainText(message);
        Drawable backgroundDrawable = ContextCompat.getDrawable(context, R.mipmap.icon_main);
        int notificationId;

        GradientDrawable backgroundCircle = new GradientDrawable();

        Drawable[] layers = new Drawable[2];
        layers[0] = backgroundCircle;
        layers[1] = backgroundDrawable;

        LayerDrawable layerDrawable = new LayerDrawable(layers);
        int w = layerDrawable.getIntrinsicWidth();
        int h = layerDrawable.getIntrinsicHeight();

        backgroundCircle.setSize(w, h);
        backgroundCircle.setCornerRadius(Utils.dpToPx(NOTIFICATION_CORNER_RADIUS, context));
        backgroundCircle.setColor(colour);

        Bitmap newBm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas=new Canvas(newBm);
        layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        layerDrawable.draw(canvas);

        Uri soundUri = Uri.parse("android.resource://"+context.getPackageName()+"/raw/puff");
        Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        boolean isSoundEnabled = SettingsController.areNotificationSoundsEnabled(context);

        NotificationCompat.Builder builder;

        if(isSoundEnabled)
        {
            builder = new NotificationCompat.Builder(context)
                    .setLargeIcon(newBm)
                    .setSmallIcon(R.drawable.icon_notification_small)
                    .setContentTitle(title)
                    .setAutoCancel(true)
                    .setColor(colour)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(title))
                    .setTicker(tickerText)
                    .setPriority(NotificationCompat.PRIORITY_MAX).setSound(soundUri)
                    .setContentText(tickerText);
        }else{
            builder = new NotificationCompat.Builder(context)
                    .setLargeIcon(newBm)
                    .setSmallIcon(R.drawable.icon_notification_small)
                    .setContentTitle(title)
                    .setAutoCancel(true)
                    .setColor(colour)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(title))
                    .setTicker(tickerText)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentText(tickerText);
        }

        notificationId = generateNotificationId();
        Intent intent;
        // Both checks call equals on notificationType, so the type must be non-null; every other
        // value goes to PopupReply.
        if (!notificationType.equals(NotificationHandler.NOTIFICATION_TYPE_HEARTED_USERPOST)
                && !notificationType.equals(NotificationHandler.NOTIFICATION_TYPE_NEW_HUBBUBS)) {
            intent = new Intent(context, PopupReply.class);
        } else {
            intent = new Intent(context, HomeActivity.class);
        }
        intent.putExtras(extras);
        //A unique data uri keeps each pending intent distinct
        intent.setData(Uri.parse("foobar://" + SystemClock.elapsedRealtime()));
        // FLAG_CANCEL_CURRENT cancels any existing PendingIntent that matches before creating a
        // new one. With the unique data URI, a new call matches nothing, so earlier notifications
        // keep their own extras.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent
                .FLAG_CANCEL_CURRENT);
        builder.setContentIntent(pIntent);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context
                .NOTIFICATION_SERVICE);
        manager.notify(notificationId, builder.build());
    }



    /**
     * Shows a private message inside a per-conversation group. The channel id, group key and
     * summary id all derive from the conversation id, and every such channel is named Private
     * Messages. A tap opens PrivateMessageConversationActivity with the sender id, conversation id
     * and name, and the user name. Priority is HIGH here, where most other methods use MAX. When
     * the push has a thumbnail, a follow-up task is queued.
     */
    public static void showNotificationPrivateMessage(Context context, NotificationPrivateMessage notificationPrivateMessage)
    {
        String title = notificationPrivateMessage.getUserName()+" "+context.getString(R.string.messaged_you);
        String message;
        if(notificationPrivateMessage.getPushMessage()!=null && notificationPrivateMessage.getPushMessage().length()>0)
            message = convertHtmlToPlainText(notificationPrivateMessage.getPushMessage());
        else
            message = "";
        // The ticker repeats the converted message, so an empty push message gives an empty ticker
        // too.
        String tickerText = message;

        int colour = ToolsAndFunctions.getHexColourForNotificationIconBG();
        Drawable backgroundDrawable = ContextCompat.getDrawable(context, R.mipmap.icon_main);
        int notificationId;

        GradientDrawable backgroundCircle = new GradientDrawable();

        Drawable[] layers = new Drawable[2];
        layers[0] = backgroundCircle;
        layers[1] = backgroundDrawable;

        LayerDrawable layerDrawable = new LayerDrawable(layers);
        int w = layerDrawable.getIntrinsicWidth();
        int h = layerDrawable.getIntrinsicHeight();

        backgroundCircle.setSize(w, h);
        backgroundCircle.setCornerRadius(Utils.dpToPx(NOTIFICATION_CORNER_RADIUS, context));
        backgroundCircle.setColor(colour);

        Bitmap newBm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas=new Canvas(newBm);
        layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        layerDrawable.draw(canvas);

        Uri soundUri = Uri.parse("android.resource://"+context.getPackageName()+"/raw/puff");
        Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        boolean isSoundEnabled = SettingsController.areNotificationSoundsEnabled(context);

        NotificationCompat.Builder builder;

        String channelId = notificationPrivateMessage.getConversationId();
        if(isSoundEnabled) {

         builder = new NotificationCompat.Builder(context, notificationPrivateMessage.getConversationId())

                .setLargeIcon(newBm)
                .setSmallIcon(R.drawable.icon_notification_small)
                .setContentTitle(title)
                .setAutoCancel(true).
                 setColor(colour).
                 setStyle(new NotificationCompat.BigTextStyle().bigText(message)).setContentText(message).setTicker(tickerText)
                .setPriority(NotificationCompat.PRIORITY_HIGH).setGroup(channelId).setSound(soundUri)
                .setContentText(message);
        }else{
            builder = new NotificationCompat.Builder(context, notificationPrivateMessage.getConversationId())

                    .setLargeIcon(newBm)
                    .setSmallIcon(R.drawable.icon_notification_small)
                    .setContentTitle(title)
                    .setAutoCancel(true).
                            setColor(colour).
                            setStyle(new NotificationCompat.BigTextStyle().bigText(message)).setTicker(tickerText)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setGroup(channelId)

                    .setContentText(message);
        }

        notificationId = generateNotificationId();
        Intent intent = new Intent(context, PrivateMessageConversationActivity.class);
        intent.putExtra(TAG_SYNC_NOTIFICATION, "");
        intent.putExtra("VIEW_USER_ID", notificationPrivateMessage.getUserId());
        intent.putExtra("CONVERSATION_ID", notificationPrivateMessage.getConversationId());
        intent.putExtra("CONVERSATION_NAME", notificationPrivateMessage.getConversationName());
        intent.putExtra("userName", notificationPrivateMessage.getUserName());


        // Like the join notification, request code 0 with FLAG_UPDATE_CURRENT shares one
        // PendingIntent among all notifications opening this activity. Opening an older
        // conversation notice therefore delivers the newest conversation's extras.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent
                .FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pIntent);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context
                .NOTIFICATION_SERVICE);

        String channel_id = notificationPrivateMessage.getConversationId();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = null;
            CharSequence name = "Private Messages";

            channel = new NotificationChannel(channel_id, name, NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.enableVibration(true);
            builder.setChannelId(channel_id);
            manager.createNotificationChannel(channel);
        }



        // Ids come from the same store and key prefix used for communities, keyed here by
        // conversation id.
        int notificationIDForCommunity = getNotificationIdForCommunity(context, notificationPrivateMessage.getConversationId());
        // As in the community path, the count taken before posting decides whether to post at all
        // and fills the summary. For example, with one already showing, the summary reads "1 new
        // messages by <user>". Below API 26 the count is always 0.
        int notificationsForChannel = getNumberOfNotifications(manager, channel_id);

        if(notificationsForChannel<=5)
        {
            manager.notify(generateNotificationId(), builder.build());
            String summary = notificationsForChannel+ " new messages by " + notificationPrivateMessage.getUserName();
            android.app.Notification groupNotification = new NotificationCompat.Builder(context, channel_id)
                    .setSmallIcon(R.drawable.icon_notification_small)
                    .setStyle(new NotificationCompat.BigTextStyle().setSummaryText(summary))
                    .setGroup(channelId)
                    .setAutoCancel(true)
                    .setGroupSummary(true)
                    .build();
            manager.notify(notificationIDForCommunity, groupNotification);
        }

        // Handler.post takes a Runnable, so the thumbnail task runs later on the main thread,
        // after this method returns. It receives the same builder and manager plus notificationId.
        // It is queued even when the five-entry cap skipped posting above.
        if(notificationPrivateMessage.getThumbnail()!=null && notificationPrivateMessage.getThumbnail().length()>0)
        {
            //We need to show a photo on the notification
            new Handler(Looper.getMainLooper()).post(new
                    NotificationPrivateMessageThumbnailTask(notificationPrivateMessage, builder, manager, notificationId));
        }

    }


    /**
     * Attaches the custom sound only while notification sounds are enabled.
     */
    public static void showNotificationViewPublicProfile(Context context, NotificationViewPublicProfile notificationViewPublicProfile)
    {
        // Invites the user to view a profile and opens ViewPublicProfileActivity for the given
        // user id. Unlike most methods, it builds one builder and adds the sound conditionally
        // afterwards. It uses the user drawable as a plain large icon with no coloured circle, and
        // always sets the fixed ticker text "Test Notification".
        Log.d(TAG, "Showing public profile notification");
        String title = context.getString(R.string.view_profile);
        String message = convertHtmlToPlainText(notificationViewPublicProfile.getMessage());
        String tickerText = "Test Notification";

        int colour = ToolsAndFunctions.getHexColourForNotificationIconBG();
        colour = ToolsAndFunctions.getHexColourForNotificationIconBG();
        Bitmap newBm = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.icon_user);
        Uri soundUri = Uri.parse("android.resource://"+context.getPackageName()+"/raw/puff");
        Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        boolean isSoundEnabled = SettingsController.areNotificationSoundsEnabled(context);

        NotificationCompat.Builder builder;

        // The builder is built once and then changed in place, so the optional setSound call below
        // must come before build().
        builder = new NotificationCompat.Builder(context)
                .setLargeIcon(newBm)
                .setSmallIcon(R.drawable.icon_notification_small)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setColor(colour)
                .setTicker(tickerText)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        if (isSoundEnabled) {
            builder.setSound(soundUri);
        }

        int notificationId = generateNotificationId();

        Intent intent = new Intent(context, ViewPublicProfileActivity.class);
        intent.putExtra("VIEW_USER_ID", notificationViewPublicProfile.getUserId());
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent
                .FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pIntent);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context
                .NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = null;
            // The channel id is declared inside the version check, so below API 26 no channel is
            // referenced at all.
            String channel_id = "com_g_hubbub_view_public_profile";
            String channel_name = "View Public Profile";

            channel = new NotificationChannel(channel_id, channel_name, NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.enableVibration(true);
            builder.setChannelId(channel_id);
            manager.createNotificationChannel(channel);
        }



        manager.notify(notificationId, builder.build());
    }


    /**
     * Shows a welcome post from a user and opens HomeActivity. Before that, it sends code 701 to
     * Flutter when the delegate and its messenger exist, the same code the admin broadcast sends
     * second.
     */
    public static void showNotificationWelcomePost(Context context, NotificationWelcomePost notificationWelcomePost)
    {
        if(HubbubApplication.getInstance().getFlutterDelegate()!=null && HubbubApplication.getInstance().getFlutterDelegate().getFlutterMessengerUtility()!=null)
            HubbubApplication.getInstance().getFlutterDelegate().getFlutterMessengerUtility().sendMessageToFlutter(701);
        // The title is the new_post_from string followed by a space and the sender's user name,
        // and the converted push message fills the text.
        String title = context.getString(R.string.new_post_from )+ " "+notificationWelcomePost.getUserName();
        String message = convertHtmlToPlainText(notificationWelcomePost.getPushMessage());
        String tickerText = message;



        int colour = ToolsAndFunctions.getHexColourForNotificationIconBG();
        Drawable backgroundDrawable = ContextCompat.getDrawable(context, R.mipmap.icon_main);
        int notificationId;

        GradientDrawable backgroundCircle = new GradientDrawable();

        Drawable[] layers = new Drawable[2];
        layers[0] = backgroundCircle;
        layers[1] = backgroundDrawable;

        LayerDrawable layerDrawable = new LayerDrawable(layers);
        int w = layerDrawable.getIntrinsicWidth();
        int h = layerDrawable.getIntrinsicHeight();

        backgroundCircle.setSize(w, h);
        backgroundCircle.setCornerRadius(Utils.dpToPx(NOTIFICATION_CORNER_RADIUS, context));
        backgroundCircle.setColor(colour);

        Bitmap newBm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas=new Canvas(newBm);
        layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        layerDrawable.draw(canvas);



        Uri soundUri = Uri.parse("android.resource://"+context.getPackageName()+"/raw/puff");
        Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        boolean isSoundEnabled = SettingsController.areNotificationSoundsEnabled(context);

        NotificationCompat.Builder builder;

        if(isSoundEnabled)
        {

            builder = new NotificationCompat.Builder(context)
                    .setLargeIcon(newBm)
                    .setSmallIcon(R.drawable.icon_notification_small)
                    .setContentTitle(title).setContentText(message)
                    .setAutoCancel(true).
                            setColor(colour).
                            setStyle(new NotificationCompat.BigTextStyle().bigText(message)).setTicker(tickerText)
                            .setPriority(NotificationCompat.PRIORITY_MAX).setSound(soundUri)
                    .setContentText(message);

        }else{
            builder = new NotificationCompat.Builder(context)
                    .setLargeIcon(newBm)
                    .setSmallIcon(R.drawable.icon_notification_small)
                    .setContentTitle(title).setContentText(message)
                    .setAutoCancel(true).
                            setColor(colour).
                            setStyle(new NotificationCompat.BigTextStyle().bigText(message)).setTicker(tickerText)
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentText(message);
        }
        notificationId = generateNotificationId();
        Intent intent = new Intent(context, HomeActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntentWithParentStack(intent);
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent
                .FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pIntent);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context
                .NOTIFICATION_SERVICE);
        // This is a dedicated welcome-post channel, so it can be muted separately from check-ins
        // and community posts.
        String channel_id = "com_g_hubbub_welcome_posts";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = null;
            CharSequence name = "Welcome Posts";

            channel = new NotificationChannel(channel_id, name, NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.enableVibration(true);
            builder.setChannelId(channel_id);
            manager.createNotificationChannel(channel);
        }
        manager.notify(notificationId, builder.build());
    }


    /**
     * Announces a single poll and opens PollActivity with a one-item list under polls, on the hub
     * check-in channel. With an expiry set, the text states the minutes left. Otherwise it shows
     * the question, or stays empty when there is no question.
     */
    public static void showNotificationPoll(Context context, Poll poll)
    {
        String message = "";
        // The expiry is tested as a number greater than 0, so 0 or a negative value means no
        // deadline and the question is shown instead.
        if(poll.getExpiryDate()>0)
        {
            // Minutes left truncate toward zero. An expiry 899,999 ms ahead gives 14 and 900,000
            // ms gives 15. An expiry less than a minute past gives 0, and a later one gives a
            // negative count.
            message = "Help your tribe by answering this question! You have "+String.valueOf(TimeUnit.MILLISECONDS.toMinutes(poll.getExpiryDate() - System.currentTimeMillis()))+" minutes left to complete it!";
            message = convertHtmlToPlainText(message);
        }else{
            if(poll.getQuestion()!=null)
                message = convertHtmlToPlainText(poll.getQuestion());
        }

        String title = "You have been selected to participate in a poll!";
        String tickerText = message;



        int colour = ToolsAndFunctions.getHexColourForNotificationIconBG();
        Drawable backgroundDrawable = ContextCompat.getDrawable(context, R.mipmap.icon_main);
        int notificationId;

        GradientDrawable backgroundCircle = new GradientDrawable();

        Drawable[] layers = new Drawable[2];
        layers[0] = backgroundCircle;
        layers[1] = backgroundDrawable;

        LayerDrawable layerDrawable = new LayerDrawable(layers);
        int w = layerDrawable.getIntrinsicWidth();
        int h = layerDrawable.getIntrinsicHeight();

        backgroundCircle.setSize(w, h);
        backgroundCircle.setCornerRadius(Utils.dpToPx(NotificationHandler.NOTIFICATION_CORNER_RADIUS, context));
        backgroundCircle.setColor(colour);

        Bitmap newBm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas=new Canvas(newBm);
        layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        layerDrawable.draw(canvas);



        Uri soundUri = Uri.parse("android.resource://"+context.getPackageName()+"/raw/puff");
        Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        boolean isSoundEnabled = SettingsController.areNotificationSoundsEnabled(context);

        NotificationCompat.Builder builder;

        if(isSoundEnabled)
        {

            builder = new NotificationCompat.Builder(context)
                    .setLargeIcon(newBm)
                    .setSmallIcon(R.drawable.icon_notification_small)
                    .setContentTitle(title).setContentText(message)
                    .setAutoCancel(true).
                            setColor(colour).
                            setStyle(new NotificationCompat.BigTextStyle().bigText(message)).setTicker(tickerText)
                            .setPriority(NotificationCompat.PRIORITY_MAX).setSound(soundUri)
                    .setContentText(message);

        }else{
            builder = new NotificationCompat.Builder(context)
                    .setLargeIcon(newBm)
                    .setSmallIcon(R.drawable.icon_notification_small)
                    .setContentTitle(title).setContentText(message)
                    .setAutoCancel(true).
                            setColor(colour).
                            setStyle(new NotificationCompat.BigTextStyle().bigText(message)).setTicker(tickerText)
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentText(message);
        }
        notificationId = generateNotificationId();

        // Wrapping the poll in a list gives both poll overloads the same extra shape: a Parcelable
        // ArrayList under polls. putParcelableArrayListExtra only compiles if Poll is Parcelable.
        ArrayList<Poll> pollsArray = new ArrayList<Poll>();

        if(poll!=null)
            pollsArray.add(poll);

        Intent intent = new Intent(context, PollActivity.class);
        intent.putParcelableArrayListExtra("polls", pollsArray);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntentWithParentStack(intent);
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent
                .FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pIntent);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context
                .NOTIFICATION_SERVICE);
        String channel_id = "com_g_hubbub_hub_checkin";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = null;
            CharSequence name = "Hub Checkin";

            channel = new NotificationChannel(channel_id, name, NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.enableVibration(true);
            builder.setChannelId(channel_id);
            manager.createNotificationChannel(channel);
        }
        manager.notify(notificationId, builder.build());
    }

    /**
     * Multi-poll version with fixed English texts. The caller's list goes to PollActivity
     * unchanged, so its order is kept and its items must be Parcelable.
     */
    public static void showNotificationPoll(Context context, ArrayList<Poll> polls)
    {
        String message = "Help your tribe by answering these questions!";

        String title = "You have been selected to participate in a few polls!";
        String tickerText = "Help your tribe by answering these questions!";



        int colour = ToolsAndFunctions.getHexColourForNotificationIconBG();
        Drawable backgroundDrawable = ContextCompat.getDrawable(context, R.mipmap.icon_main);
        int notificationId;

        GradientDrawable backgroundCircle = new GradientDrawable();

        Drawable[] layers = new Drawable[2];
        layers[0] = backgroundCircle;
        layers[1] = backgroundDrawable;

        LayerDrawable layerDrawable = new LayerDrawable(layers);
        int w = layerDrawable.getIntrinsicWidth();
        int h = layerDrawable.getIntrinsicHeight();

        backgroundCircle.setSize(w, h);
        backgroundCircle.setCornerRadius(Utils.dpToPx(NotificationHandler.NOTIFICATION_CORNER_RADIUS, context));
        backgroundCircle.setColor(colour);

        Bitmap newBm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas=new Canvas(newBm);
        layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        layerDrawable.draw(canvas);



        Uri soundUri = Uri.parse("android.resource://"+context.getPackageName()+"/raw/puff");
        Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        boolean isSoundEnabled = SettingsController.areNotificationSoundsEnabled(context);

        NotificationCompat.Builder builder;

        if(isSoundEnabled)
        {

            builder = new NotificationCompat.Builder(context)
                    .setLargeIcon(newBm)
                    .setSmallIcon(R.drawable.icon_notification_small)
                    .setContentTitle(title).setContentText(message)
                    .setAutoCancel(true).
                            setColor(colour).
                            setStyle(new NotificationCompat.BigTextStyle().bigText(message)).setTicker(tickerText)
                            .setPriority(NotificationCompat.PRIORITY_MAX).setSound(soundUri)
                    .setContentText(message);

        }else{
            builder = new NotificationCompat.Builder(context)
                    .setLargeIcon(newBm)
                    .setSmallIcon(R.drawable.icon_notification_small)
                    .setContentTitle(title).setContentText(message)
                    .setAutoCancel(true).
                            setColor(colour).
                            setStyle(new NotificationCompat.BigTextStyle().bigText(message)).setTicker(tickerText)
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentText(message);
        }
        notificationId = generateNotificationId();

        Intent intent = new Intent(context, PollActivity.class);
        // The list is not copied; whatever the caller's ArrayList holds at this moment is written
        // into the intent.
        intent.putParcelableArrayListExtra("polls", polls);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntentWithParentStack(intent);
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent
                .FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pIntent);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context
                .NOTIFICATION_SERVICE);
        String channel_id = "com_g_hubbub_hub_checkin";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = null;
            CharSequence name = "Hub Checkin";

            channel = new NotificationChannel(channel_id, name, NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.enableVibration(true);
            builder.setChannelId(channel_id);
            manager.createNotificationChannel(channel);
        }
        manager.notify(notificationId, builder.build());
    }




    /**
     * Handles a personal-message push in one of two ways. When the app is in the foreground, it
     * posts no notification and instead broadcasts the intent in-process with action
     * broadcast_private_message, which reaches receivers registered for that action. In the
     * background, it posts on com_g_hubbub_private_messages, and a tap opens
     * PrivateMessageConversationActivity with the sender, body, time and data type. The builder is
     * prepared in both cases.
     */
    public static void showPrivateMessageNotification(Context context, NotificationPersonalMessage notificationPersonalMessage)
    {
        int colour = ToolsAndFunctions.getHexColourForNotificationIconBG();
        // Uses the icon_messages drawable rather than the padded variant the nine-argument
        // showNotification uses.
        Drawable backgroundDrawable = ContextCompat.getDrawable(context, R.drawable.icon_messages);
        int notificationId;

        GradientDrawable backgroundCircle = new GradientDrawable();

        Drawable[] layers = new Drawable[2];
        layers[0] = backgroundCircle;
        layers[1] = backgroundDrawable;

        LayerDrawable layerDrawable = new LayerDrawable(layers);
        int w = layerDrawable.getIntrinsicWidth();
        int h = layerDrawable.getIntrinsicHeight();

        backgroundCircle.setSize(w, h);
        backgroundCircle.setCornerRadius(Utils.dpToPx(NOTIFICATION_CORNER_RADIUS, context));
        backgroundCircle.setColor(ToolsAndFunctions.getHexColourForNotificationIconBG());

        Bitmap newBm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas=new Canvas(newBm);
        layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        layerDrawable.draw(canvas);



        Uri soundUri = Uri.parse("android.resource://"+context.getPackageName()+"/raw/puff");
        Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        boolean isSoundEnabled = SettingsController.areNotificationSoundsEnabled(context);


        NotificationCompat.Builder builder;


        if(isSoundEnabled)
        {

            // The title and expanded text are the sender's name. The HTML-stripped body is the
            // collapsed text and the ticker.
            builder = new NotificationCompat.Builder(context)
                    .setLargeIcon(newBm)
                    .setSmallIcon(R.drawable.icon_notification_small)
                    .setContentTitle(notificationPersonalMessage.getSenderUserName())
                    .setAutoCancel(true).
                            setColor(colour).
                            setStyle(new NotificationCompat.BigTextStyle().bigText(notificationPersonalMessage.getSenderUserName())).setTicker(convertHtmlToPlainText(notificationPersonalMessage.getBody()))
                            .setPriority(NotificationCompat.PRIORITY_MAX).setSound(soundUri)
                    .setContentText(convertHtmlToPlainText(notificationPersonalMessage.getBody()));

        }else{
            builder = new NotificationCompat.Builder(context)
                    .setLargeIcon(newBm)
                    .setSmallIcon(R.drawable.icon_notification_small)
                    .setContentTitle(notificationPersonalMessage.getSenderUserName())
                    .setAutoCancel(true).
                            setColor(colour).setTicker(convertHtmlToPlainText(notificationPersonalMessage.getBody()))
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationPersonalMessage.getSenderUserName()))
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentText(convertHtmlToPlainText(notificationPersonalMessage.getBody()));
        }


        notificationId = generateNotificationId();
        Intent intent = new Intent(context, PrivateMessageConversationActivity.class);
        intent.putExtra("VIEW_USER_ID", notificationPersonalMessage.getSenderUserId());
        intent.putExtra("userName", notificationPersonalMessage.getSenderUserName());
        intent.putExtra("body", notificationPersonalMessage.getBody());
        intent.putExtra("dateTime", notificationPersonalMessage.getDatetime());
        intent.putExtra("dataType", notificationPersonalMessage.getDataType());
        // The same intent object serves both paths. In the foreground its action is set and it is
        // broadcast through LocalBroadcastManager; otherwise it is wrapped in the PendingIntent.
        if(ToolsAndFunctions.isAppIsInBackground(context)==false)
        {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
            intent.setAction("broadcast_private_message");
            localBroadcastManager.sendBroadcast(intent);
        }else{
            PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent
                    .FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pIntent);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context
                    .NOTIFICATION_SERVICE);
            String channel_id = "com_g_hubbub_private_messages";

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = null;
                CharSequence name = "Private Messages";

                channel = new NotificationChannel(channel_id, name, NotificationManager.IMPORTANCE_HIGH);
                channel.enableLights(true);
                channel.setLightColor(Color.GREEN);
                channel.enableVibration(true);
                builder.setChannelId(channel_id);
                manager.createNotificationChannel(channel);
            }
            manager.notify(notificationId, builder.build());
        }

    }


    /**
     * Tells the user someone reacted, naming the sender and the hub, and opens
     * ViewReactionsActivity. The reaction drawable sits on the coloured circle, the title is the
     * new_reaction string and the converted sentence fills the text and ticker.
     */
    public static void showReactionToMyUserpostNotification(Context context, NotificationReactionToMyPost notificationReactionToMyUserpost)
    {
        int colour = ToolsAndFunctions.getHexColourForNotificationIconBG();
        Drawable backgroundDrawable = ContextCompat.getDrawable(context, R.drawable.icon_reaction);
        int notificationId;

        GradientDrawable backgroundCircle = new GradientDrawable();

        Drawable[] layers = new Drawable[2];
        layers[0] = backgroundCircle;
        layers[1] = backgroundDrawable;

        LayerDrawable layerDrawable = new LayerDrawable(layers);
        int w = layerDrawable.getIntrinsicWidth();
        int h = layerDrawable.getIntrinsicHeight();

        backgroundCircle.setSize(w, h);
        backgroundCircle.setCornerRadius(Utils.dpToPx(NOTIFICATION_CORNER_RADIUS, context));
        backgroundCircle.setColor(ToolsAndFunctions.getHexColourForNotificationIconBG());

        Bitmap newBm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas=new Canvas(newBm);
        layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        layerDrawable.draw(canvas);



        Uri soundUri = Uri.parse("android.resource://"+context.getPackageName()+"/raw/puff");
        Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        boolean isSoundEnabled = SettingsController.areNotificationSoundsEnabled(context);


        NotificationCompat.Builder builder;

        String title = context.getString(R.string.new_reaction);

        String message = convertHtmlToPlainText(notificationReactionToMyUserpost.getSenderUserName()+ " "+context.getString(R.string.reacted_to_you)+" "+notificationReactionToMyUserpost.getHubName());
        if(isSoundEnabled)
        {

            builder = new NotificationCompat.Builder(context)
                    .setLargeIcon(newBm)
                    .setSmallIcon(R.drawable.icon_notification_small)
                    .setContentTitle(title)
                    .setAutoCancel(true).
                            setColor(colour).
                            setStyle(new NotificationCompat.BigTextStyle().bigText(title)).setTicker(message)
                            .setPriority(NotificationCompat.PRIORITY_MAX).setSound(soundUri)
                    .setContentText(message);

        }else{
            builder = new NotificationCompat.Builder(context)
                    .setLargeIcon(newBm)
                    .setSmallIcon(R.drawable.icon_notification_small)
                    .setContentTitle(title)
                    .setAutoCancel(true).
                            setColor(colour).
                            setTicker(message)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(title))
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentText(message);
        }


        notificationId = generateNotificationId();
        Intent intent = new Intent(context, ViewReactionsActivity.class);
        // The reaction id is converted to a string and sent under USER_POST_ID, together with a
        // fixed DATE_TIME string.
        intent.putExtra("USER_POST_ID", ""+notificationReactionToMyUserpost.getReactionId());
        intent.putExtra("DATE_TIME", "99999999999999999999999999");

        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent
                .FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pIntent);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context
                .NOTIFICATION_SERVICE);

        // The channel has a fixed id shared by every reaction notification.
        String channel_id = "com_g_hubbub_reaction_user_post";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = null;
            CharSequence name = "Reactions";

            channel = new NotificationChannel(channel_id, name, NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.enableVibration(true);
            builder.setChannelId(channel_id);
            manager.createNotificationChannel(channel);
        }
        manager.notify(notificationId, builder.build());
    }

    /**
     * Only logs the message at debug level under TAG. This overload posts no system notification.
     */
    public static void showNotification(Context context, String message)
    {
        Log.d(TAG, "Showing notification " + message);
    }
}
