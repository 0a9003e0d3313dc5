/*
 * Sends Dart-side calls into the Flutter delegate's channel while a real HomeActivity and its
 * dashboard are running, and checks the screen or state each call produces. All calls share one
 * reply object, which collects successes as raw values and failures as strings in replies. next
 * advances the main looper and takes the next started activity, from the application first and
 * then from the activity, asserting its class. Create a post is the one call whose answer waits
 * for a later activity result, fed back through receiveResult.
 */
package com.g.hubbub.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.g.hubbub.AppHost;
import com.g.hubbub.AppInto.IntroMainDashboard;
import com.g.hubbub.HubbubApplication;
import com.g.hubbub.activity.ChatActivity;
import com.g.hubbub.activity.CreatePostActivity;
import com.g.hubbub.activity.HomeActivity;
import com.g.hubbub.activity.PrivateMessageConversationActivity;
import com.g.hubbub.activity.ViewPublicProfileActivity;
import com.g.hubbub.retrofit.model.hub.Chat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.MethodChannel;

// Job 3: the Dart side of the dashboard's channel calls into the app: profile, chats, create a post, full screen.
@RunWith(RobolectricTestRunner.class)
public class FlutterCallsTest {

    /**
     * In arrival order over the whole test; successes are stored as given, so a map reply can be
     * read later.
     */
    public final List<Object> replies = new ArrayList<>();
    public final MethodChannel.Result reply = new MethodChannel.Result() {
        @Override
        public void success(Object result) {
            replies.add(result);
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            replies.add("error " + errorCode);
        }

        @Override
        public void notImplemented() {
            replies.add("not implemented");
        }
    };

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    @Test
    public void dartCallsOpenScreensAndAnswer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.registerUser();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        pass(Duration.ofSeconds(1));
        // Drains every activity already started, the welcome stories among them, so next sees only
        // what the Dart calls start.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the welcome stories
        }
        IntroMainDashboard dashboard = home.getIntroMainDashboard();
        MethodChannel channel = HubbubApplication.getInstance().getFlutterDelegate().methodChannel;

        // u1 must arrive as the profile screen's VIEW_USER_ID extra.
        channel.deliverFromDart("showUserProfile", args("userId", "u1"), reply);
        Intent profile = next(home, ViewPublicProfileActivity.class);
        assertEquals("u1", profile.getStringExtra("VIEW_USER_ID"));

        // The three entries become the conversation screen's VIEW_USER_ID, CONVERSATION_ID and
        // userName extras.
        channel.deliverFromDart("launchPrivateChatActivity", args("userId", "u2", "userName", "Ben Member", "conversationId", "c9"), reply);
        Intent conversation = next(home, PrivateMessageConversationActivity.class);
        assertEquals("u2", conversation.getStringExtra("VIEW_USER_ID"));
        assertEquals("c9", conversation.getStringExtra("CONVERSATION_ID"));
        assertEquals("Ben Member", conversation.getStringExtra("userName"));

        // The nested chat map becomes a Chat passed as the parcelable chat extra; its chat_id must
        // come through.
        channel.deliverFromDart("launchCommunityChatActivity", args("chat", args("chat_id", "chat-1", "chat_name", "Lobby")), reply);
        Chat chat = next(home, ChatActivity.class).getParcelableExtra("chat");
        assertEquals("chat-1", chat.getChatId());

        // create a post: the Dart side is answered with what the post screen gives back
        channel.deliverFromDart("createPost", args("community", null), reply);
        // The community entry was null, and the post screen must still start.
        Intent create = next(home, CreatePostActivity.class);
        // The size is taken before the result, so exactly one new reply must follow it: a map
        // whose data entry carries the post screen's data extra unchanged.
        int before = replies.size();
        shadowOf(home).receiveResult(create, Activity.RESULT_OK, new Intent().putExtra("data", "{\"body\":\"hello\"}"));
        pass(Duration.ofMillis(500));
        assertEquals(before + 1, replies.size());
        assertEquals("{\"body\":\"hello\"}", ((Map<?, ?>) replies.get(before)).get("data"));

        // goFullScreen takes no arguments; full screen turns on and the bottom tab container goes
        // GONE, then goNormal makes it VISIBLE again.
        channel.deliverFromDart("goFullScreen", null, reply);
        assertTrue(dashboard.isFullScreenEnabled());
        assertEquals(View.GONE, dashboard.getRlBottomTabsContainer().getVisibility());
        channel.deliverFromDart("goNormal", null, reply);
        assertEquals(View.VISIBLE, dashboard.getRlBottomTabsContainer().getVisibility());

        // location not allowed: the Dart side's permission check asks for it
        ShadowActivity.PermissionsRequest earlier = shadowOf(home).getLastRequestedPermission();
        // The last request was read before the call, so a request made while the activity started
        // cannot pass; the new one must be a different object asking first for fine location.
        channel.deliverFromDart("checkDevicePermissions", null, reply);
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertNotSame(earlier, asked);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
    }

    /**
     * Checks the application's started list, then the activity's, since a screen may be recorded
     * in either.
     */
    public final Intent next(Activity activity, Class<?> expected) {
        pass(Duration.ofMillis(300));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        // A missing intent compares null with the expected name, so the failure message shows
        // which screen never started.
        assertEquals(expected.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Same pairing as in FlutterDelegateTest: an even count with String keys; HashMap also takes
     * null values, as the createPost call needs.
     */
    public static Map<String, Object> args(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /**
     * Idles the main looper for the given time so posted and delayed work due in it runs.
     */
    public final void pass(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }
}
