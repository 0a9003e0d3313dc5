/*
 * Sends data messages to PushMessageReceiver as broadcasts built like the push host's, with
 * AppHost started before and stopped after each test. Results are read from four places:
 * notifications in the shadow NotificationManager, local broadcasts caught by a temporary
 * receiver, broadcasts the app sent through the shadow application, and calls recorded on the
 * secondary Flutter engine's method channel. route folds all of these into one line per push, so
 * eachPayloadKindIsRouted checks a whole table of data_type values in one assertion. The location
 * tests set the saved position and the location switch and count notifications and stored welcome
 * posts, both through the receiver and through the background service's job. The match test calls
 * NotificationHandler directly.
 */
package com.g.hubbub.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.g.hubbub.AppHost;
import com.g.hubbub.BuildConfig;
import com.g.hubbub.HubbubApplication;
import com.g.hubbub.controllers.SettingsController;
import com.g.hubbub.db.NotificationHandler;
import com.g.hubbub.flutter.utils.FlutterUtils;
import com.g.hubbub.flutterm.FlutterDelegate;
import com.g.hubbub.retrofit.model.hub.HubPerson;
import com.g.hubbub.workerAsyncTasks.DownloadOrRetrieveHubDimensions;
import com.google.gson.Gson;

import io.flutter.plugin.common.MethodChannel;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;

// The push host delivers data messages to the app's receiver; each payload kind ends where it belongs.
@RunWith(RobolectricTestRunner.class)
public class PushMessageReceiverTest {

    /**
     * Set in setUp after AppHost.start, for the system services and broadcasts of every test.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    // what the push host does with a data message: a broadcast to the app with the payload's keys as extras
    private void deliverPush(String... keysAndValues) {
        // Action, category and package aim the broadcast at this app's receiver; "from" and the
        // message id are extras the push host always adds.
        Intent push = new Intent(PushMessageReceiver.ACTION_RECEIVE);
        push.addCategory(BuildConfig.APPLICATION_ID);
        push.setPackage(app.getPackageName());
        push.putExtra("from", "1234567890");
        push.putExtra("google.message_id", "0:1");
        // The arguments alternate key then value; an odd count would index past the end on the
        // last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            push.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        app.sendBroadcast(push);
        // Lets the receiver's work finish before the caller reads any result.
        AppHost.settle();
    }

    private List<Notification> shown() {
        // Every notification posted and not cancelled since the last cancelAll.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void newPostsInHubPushShowsNotification() {
        deliverPush("data_type", "2", "hub_id", "hub-1", "db_id", "db-1", "osm_id", "osm-1",
                "hub_name", "Harbour Hub", "message", "3 new posts in <b>General</b>", "new_post_count", "3");

        List<Notification> notifications = shown();
        assertEquals(1, notifications.size());
        Notification n = notifications.get(0);
        // The title is built from the hub name, and the text has the message's HTML tags stripped.
        assertEquals("Welcome to Harbour Hub!", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("3 new posts in General", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertEquals("com_g_hubbub_new_posts_in_hub", n.getChannelId());
    }

    // where one push went: new notifications (channel: title), local broadcasts, Flutter messages, order broadcasts
    private String route(String... payload) {
        // Entries are ordered by kind, not by time: local broadcasts as they arrive during
        // delivery, then notifications, then order broadcasts, then Flutter calls; "MarketPlace:
        // Order ready | order status true" follows this order.
        List<String> seen = new ArrayList<>();
        BroadcastReceiver local = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The type extra prints as "null" when absent, and user_action is added only when
                // present.
                seen.add("local " + intent.getAction() + " " + intent.getStringExtra(ProcessSilentPushUtils.EXTRA_TYPE)
                        + (intent.hasExtra("user_action") ? " " + intent.getBooleanExtra("user_action", false) : ""));
            }
        };
        IntentFilter filter = new IntentFilter(ProcessSilentPushUtils.ACTION_SILENT_PUSH);
        filter.addAction(ProcessSilentPushUtils.BLOCK_UNBLOCK_USER_ACTION);
        filter.addAction("broadcast_private_message");
        LocalBroadcastManager.getInstance(app).registerReceiver(local, filter);
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // Baselines so that only broadcasts and Flutter calls made after this point are read back
        // through subList.
        int broadcasts = shadowOf(app).getBroadcastIntents().size();
        int flutter = flutterCalls().size();
        deliverPush(payload);
        // Unregistered right away, so receivers do not pile up across the calls in the loop.
        LocalBroadcastManager.getInstance(app).unregisterReceiver(local);
        for (Notification n : shown()) {
            // Group summaries are skipped, so a push that posts a child and its summary gives one
            // entry.
            if ((n.flags & Notification.FLAG_GROUP_SUMMARY) != 0) {
                continue;
            }
            seen.add(n.getChannelId() + ": " + n.extras.getCharSequence(Notification.EXTRA_TITLE));
        }
        for (Intent i : shadowOf(app).getBroadcastIntents().subList(broadcasts, shadowOf(app).getBroadcastIntents().size())) {
            if (i.getAction().endsWith("orderstatus")) {
                // Records only whether the payload's JSON text carries order number 77.
                seen.add("order status " + i.getStringExtra("payload").contains("\"order_no\":\"77\""));
            }
        }
        for (MethodChannel.Invocation call : flutterCalls().subList(flutter, flutterCalls().size())) {
            // The call's arguments are read as a map, and its "code" entry is reported.
            seen.add("flutter " + call.call.method + " " + ((Map<?, ?>) call.call.arguments).get("code"));
        }
        return String.join(" | ", seen);
    }

    private List<MethodChannel.Invocation> flutterCalls() {
        // The invocations recorded on the secondary delegate's channel, in call order.
        return HubbubApplication.getInstance().getFlutterDelegateSecondary().methodChannel.getInvokedCalls();
    }

    @Test
    public void eachPayloadKindIsRouted() throws Exception {
        // a Flutter page is open on the secondary engine, as the private message and page hosts open it
        FlutterDelegate secondary = HubbubApplication.getInstance().getFlutterDelegateSecondary();
        secondary.initEngineAndMethodChannel(null, FlutterUtils.getFlutterBridge());

        // Each row starts with the data_type value, then key and value pairs; a row of one value
        // checks a push with no other keys.
        String[][] kinds = {
                {"1", "sender_user_id", "u-9", "sender_user_name", "Ben Member", "body", "Hi", "datetime", "1700000000"},
                {"3", "reaction_id", "r-1", "sender_user_name", "Ben Member", "hub_name", "Harbour Hub"},
                {"4", "conversation_id", "conv-1", "user_id", "u-9", "user_name", "Ben Member", "body", "Hello there",
                        "datetime", "1700000000", "userpost_id", "p-1", "mute", "false"},
                {"10", "hub_id", "hub-1", "hub_name", "Harbour Hub", "user_name", "Ann Staff", "photo_url", "https://media.example/a.jpg"},
                {"12", "hub_id", "hub-1", "hub_name", "Harbour Hub", "message", "New posts", "new_post_count", "2"},
                {"13", "user_id", "u-9", "message", "Ben viewed your profile"},
                {"15", "community_id", "chat-1", "community_name", "General", "user_id", "u-9", "user_name", "Ben Member", "body", "Lunch?"},
                {"16", "hub_id", "hub-1", "hub_name", "Harbour Hub", "community_id", "chat-7", "community_name", "Garden"},
                {"17", "hub_id", "hub-1", "hub_name", "Harbour Hub", "user_id", "u-1", "user_name", "Ann Staff", "body", "Fire drill at 3",
                        "datetime", "1700000000"},
                {"20", "user_id", "u-1", "user_name", "Ann Staff", "userpost_id", "w-9", "body", "Welcome!", "datetime", "1700000000"},
                {"21"},
                {"22", "push_message", "You checked in"},
                {"24", "user_id", "u-9"},
                {"25"},
                {"27", "user_id", "u-9"},
                {"29", "userpost_id", "p-3"},
                {"30"},
                {"39", "user_id", "u-9", "user_name", "Ben Member"},
                {"40", "user_id", "u-9", "user_name", "Ben Member"},
                {"45", "order_no", "77", "title", "Order ready", "body_data", "Collect at the desk"},
                {"46", "userpost_id", "p-3"},
                {"48"},
                {"50", "title", "Quiz night", "body", "Thursday at 7"},
        };
        // Lined up by index with kinds; an empty string means that kind left no trace in any of
        // the four places, and conversation and chat notifications use their own id as the
        // channel.
        String[] expected = {
                "local broadcast_private_message null",
                "com_g_hubbub_reaction_user_post: New reaction",
                "conv-1: Ben Member messaged you",
                "com_g_hubbub_hub_posts: Harbour Hub",
                "com_g_hubbub_new_posts_in_hub: Welcome to Harbour Hub!",
                "com_g_hubbub_view_public_profile: View profile",
                "chat-1: Ben Member posted in General",
                "chat-7: New chat",
                "hub-1: Announcement from Ann Staff at Harbour Hub",
                "com_g_hubbub_welcome_posts: New post from Ann Staff",
                "com_g_hubbub_enable_location: Please enable location permissions to update your location!",
                "com_g_hubbub_hub_checkin: New message from Hubbub",
                "local broadcast_silent_push 24",
                "",
                "local broadcast_silent_push 27",
                "local broadcast_silent_push 29",
                "local broadcast_silent_push 30",
                "local block_unblock_user null true",
                "local block_unblock_user null false",
                "MarketPlace: Order ready | order status true",
                "local broadcast_silent_push 46",
                "flutter messageFromNative 705",
                "com_g_hubbub_event_created: Quiz night",
        };
        List<String> got = new ArrayList<>();
        for (String[] kind : kinds) {
            // Prefixes the key, so {"13", "user_id", "u-9"} becomes {"data_type", "13", "user_id",
            // "u-9"}.
            String[] payload = new String[kind.length + 1];
            payload[0] = "data_type";
            System.arraycopy(kind, 0, payload, 1, kind.length);
            got.add(kind[0] + " -> " + route(payload));
        }
        List<String> want = new ArrayList<>();
        for (int i = 0; i < kinds.length; i++) {
            want.add(kinds[i][0] + " -> " + expected[i]);
        }
        // Both sides are joined into one text, so a failure shows every kind's route next to its
        // expected one, not just the first mismatch.
        assertEquals(String.join("\n", want), String.join("\n", got));

        // the event notification hands its screen the event's JSON
        Intent event = shadowOf(shown().get(shown().size() - 1).contentIntent).getSavedIntent();
        assertEquals("Quiz night", new JSONObject(event.getStringExtra("data")).getString("title"));
    }

    private void saveLastLocation(double lat, double lng) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        SettingsController.saveLastLocation(app, location);
    }

    @Test
    public void locationAwarePushInBackgroundShownOnlyInsideHubOrWithLocationOff() throws Exception {
        AppHost.registerUser();
        // the app is in the background: no foreground process of it runs
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(new ArrayList<>());
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        // The same payload is delivered three times below.
        String[] push = {"data_type", "12", "hub_id", "hub-1", "hub_name", "Harbour Hub", "message", "New posts",
                "is_location_aware", "true", "osm_id", "osm-1", "db_id", "db-1"};

        // inside hub-1's outline (the outline comes from the server)
        saveLastLocation(51.505, -0.125);
        deliverPush(push);
        // Only the first delivery is awaited; the later ones are checked right after the settle
        // inside deliverPush.
        AppHost.await(() -> shown().size() == 1);
        assertEquals("com_g_hubbub_new_posts_in_hub", shown().get(0).getChannelId());

        // far away, location on: not shown
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        saveLastLocation(48.85, 2.35);
        deliverPush(push);
        // Outside the outline with location on, nothing is shown.
        assertEquals(0, shown().size());

        // far away, location off: shown anyway
        shadowOf(lm).setLocationEnabled(false);
        deliverPush(push);
        // With location off the push is shown whatever the saved position.
        assertEquals(1, shown().size());

        // a hub of two outlines: a welcome post pushed inside both, then far away with location off, is stored once each time
        twoOutlines();
        String[] welcome = {"data_type", "20", "user_id", "u-1", "user_name", "Ann Staff", "userpost_id", "w-9", "body", "Welcome!",
                "is_location_aware", "true", "osm_id", "osm-1", "db_id", "db-1"};
        shadowOf(lm).setLocationEnabled(true);
        saveLastLocation(51.505, -0.125);
        deliverPush(welcome);
        // Inside two outlines the post is still stored once.
        assertEquals(1, SettingsController.getWelcomePosts(app).size());
        shadowOf(lm).setLocationEnabled(false);
        saveLastLocation(48.85, 2.35);
        deliverPush(welcome);
        // With location off and far away, the post is stored again, taking the count from 1 to 2.
        assertEquals(2, SettingsController.getWelcomePosts(app).size());
    }

    // the cached outlines of hub-1 (osm-1, db-1) become two: the server's outline twice
    private void twoOutlines() {
        // The cache key joins the prefix with the osm id and the db id.
        String key = DownloadOrRetrieveHubDimensions.CACHE_KEY_PREFIX + "osm-1_db-1";
        String outline = SettingsController.getAnyString(app, key);
        // Treats the cached text as a JSON array and repeats its content: "[x]" becomes "[x" + ","
        // + "x]", that is "[x,x]".
        SettingsController.setAnyString(app, key, outline.substring(0, outline.length() - 1) + "," + outline.substring(1));
    }

    @Test
    public void locationAwarePushToTheBackgroundServiceIsRoutedOnceBeforeItsJobEnds() throws Exception {
        AppHost.registerUser();
        saveLastLocation(51.505, -0.125);
        // Built once; each run hands the service its own copy.
        Intent push = new Intent(app, PushNotificationsBackgroundService.class);
        for (String[] kv : new String[][]{{"data_type", "20"}, {"user_id", "u-1"}, {"user_name", "Ann Staff"}, {"userpost_id", "w-9"},
                {"body", "Welcome!"}, {"is_location_aware", "true"}, {"osm_id", "osm-1"}, {"db_id", "db-1"}}) {
            push.putExtra(kv[0], kv[1]);
        }
        // Only created; onHandleWork is then called directly, with no job queue involved.
        PushNotificationsBackgroundService service = Robolectric.buildService(PushNotificationsBackgroundService.class).create().get();
        for (int posts = 1; posts <= 2; posts++) {
            // the job runs on a thread of its own, as JobIntentService runs it; the outline is fetched the first time
            FutureTask<Void> job = new FutureTask<>(() -> service.onHandleWork(new Intent(push)), null);
            new Thread(job).start();
            // Waits until the job's thread has finished, since the counts are read right after.
            AppHost.await(job::isDone);
            // The count grows by one per run: 1 after the first job, 2 after the second with two
            // outlines.
            assertEquals(posts, SettingsController.getWelcomePosts(app).size());
            // Notifications are not cancelled between runs, so the first one shown is read each
            // time.
            assertEquals("com_g_hubbub_welcome_posts", shown().get(0).getChannelId());
            // then hub-1 has two outlines, both around the user
            if (posts == 1) {
                twoOutlines();
            }
        }
    }

    @Test
    public void matchNotificationsAreShownOnTheMatchesChannel() {
        // Gson fills only the id and the name; every other field of the person stays at its
        // default.
        HubPerson ben = new Gson().fromJson("{\"user_id\":\"u-9\",\"user_name\":\"Ben Member\"}", HubPerson.class);
        Runnable[] matches = {
                () -> NotificationHandler.showNotificationForDiscoveringAMatch(app, ben),
                () -> NotificationHandler.showNotificationForDiscoveringAMatchInAHub(app, ben, "hub-1"),
                () -> NotificationHandler.showNotificationForDiscoveringAUserWithSharedInterests(app, ben),
                () -> NotificationHandler.showNotificationForGettingAMatch(app, ben)};
        for (Runnable match : matches) {
            ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
            match.run();
            assertEquals("com_g_hubbub_matches", shown().get(0).getChannelId());
        }
    }
}
