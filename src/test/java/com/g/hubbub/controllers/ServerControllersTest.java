/*
 * Runs the controllers and the welcome upload service against a ReplacementServer, started on a
 * free port before each test and stopped after it. The app's requests reach that server through
 * the base-URL system property. The tests wait by running the main looper until a listener or
 * receiver has recorded something. Each test checks either what was saved in the settings or what
 * the server then lists. Registration has to succeed first in every test except the one where the
 * server is unreachable, because the later calls use the saved user id and key.
 */
package com.g.hubbub.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.g.hubbub.retrofit.RetrofitHelper;
import com.g.hubbub.retrofit.model.Dashboard;
import com.g.hubbub.retrofit.model.community.Posts;
import com.g.hubbub.retrofit.model.privateMessageContent.PrivateMessageContent;
import com.g.hubbub.service.UploadWelcomePostService;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.ReplacementServer;

// The controllers and an upload service against the replacement server, started for each test.
@RunWith(RobolectricTestRunner.class)
public class ServerControllersTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A new server for each test, so no user or post carries over between tests.
     */
    private ReplacementServer server;

    // what a listener was told: "success" or "error"
    private final List<String> outcomes = new ArrayList<>();
    /**
     * Shared by every registration. Each answer adds one entry, so outcomes shows both how many
     * answers came and which ones.
     */
    private final RegisterController.RegisterListener registerListener = new RegisterController.RegisterListener() {
        @Override
        public void onSuccess() {
            outcomes.add("success");
        }

        @Override
        public void onError() {
            outcomes.add("error");
        }
    };

    @Before
    public void startServer() throws Exception {
        server = new ReplacementServer();
        // Port 0 lets the system pick a free port, and getBaseUrl carries the port that was
        // chosen.
        server.start(0);
        System.setProperty(RetrofitHelper.BASE_URL_PROPERTY, server.getBaseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
        // Cleared so that later tests do not send requests to a stopped server.
        System.clearProperty(RetrofitHelper.BASE_URL_PROPERTY);
    }

    // Runs the main looper (where answers are posted) until done, for at most ten seconds.
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            // Answers are posted to the main looper, which only runs when idled. The sleep gives
            // the network thread time between rounds, and the assertion fails the test if nothing
            // was recorded in time.
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue("no answer in time", done.getAsBoolean());
    }

    private void register() throws InterruptedException {
        RegisterController.getInstance().register_temporary(context, registerListener);
        await(() -> !outcomes.isEmpty());
        // The entry is removed, so a test's own calls start with an empty list; the refused-call
        // test depends on that for its exact "[error]".
        assertEquals("success", outcomes.remove(0));
    }

    @Test
    public void oneTapRegistrationSavesTheUserAndTheDashboardTabs() throws Exception {
        register();

        String userId = SettingsController.getUserID(context);
        assertTrue(userId != null && !userId.isEmpty());
        assertFalse(SettingsController.getAuthKey(context).isEmpty());
        // These are the values the replacement server hands out for a one-tap registration.
        assertEquals("net-1", SettingsController.getNetworkId(context));
        ArrayList<Dashboard> tabs = SettingsController.getDashboardItems(context);
        assertEquals(5, tabs.size());
        assertEquals("welcome", tabs.get(0).getView());
        assertEquals("hub-1", tabs.get(2).getHub().getHubId());
        // the saved key is one the server knows
        JsonObject landing = RetrofitHelper.getApiInterface().getLandingPagePosts(userId,
                SettingsController.getAuthKey(context), SettingsController.getNetworkId(context), null).execute().body();
        // execute makes the call on the test thread and waits for it, so no looper is needed here.
        assertNotNull(landing);
    }

    @Test
    public void aRefusedCallReachesTheErrorPath() throws Exception {
        register();
        // A wrong key, so the server refuses the request.
        ChatController.getInstance().getChatPosts("chat-1", SettingsController.getUserID(context), "true",
                "not-the-key", "0", new ChatController.CommunityPostsListener() {
                    @Override
                    public void onSuccess(Posts response) {
                        outcomes.add("success");
                    }

                    @Override
                    public void onError() {
                        outcomes.add("error");
                    }
                });
        await(() -> !outcomes.isEmpty());
        // Exactly one answer, and it is the error: success was never called.
        assertEquals("[error]", outcomes.toString());
    }

    @Test
    public void anUnreachableServerReachesTheErrorPath() throws Exception {
        // Stopped before the call, so the connection fails.
        server.stop();
        RegisterController.getInstance().register_temporary(context, registerListener);
        await(() -> !outcomes.isEmpty());
        assertEquals("[error]", outcomes.toString());
        // A failed registration saves no user; the id reads back as an empty string.
        assertTrue(SettingsController.getUserID(context).isEmpty());
    }

    @Test
    public void aWelcomePhotoUploadBroadcastsItsStoredPost() throws Exception {
        register();
        String temporaryId = SettingsController.generateTemporaryUserpostID();
        // Five arbitrary bytes at the local path the upload reads for this temporary id's photo.
        try (FileOutputStream out = new FileOutputStream(
                SettingsController.getPathForPMLocalContent(temporaryId, PrivateMessageContent.CONTENT_TYPE.PHOTO))) {
            out.write(new byte[]{1, 2, 3, 4, 5});
        }
        List<Intent> received = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.add(intent);
            }
        };
        IntentFilter filter = new IntentFilter("broadcast_welcome_file_upload_success");
        // A failure also ends the wait, and the assertion on the action then shows it.
        filter.addAction("broadcast_welcome_file_upload_failure");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);

        UploadWelcomePostService.upload(context, new Intent()
                .putExtra("temporaryUserpostID", temporaryId).putExtra("body", "Our new kitchen"));
        await(() -> !received.isEmpty());

        Intent result = received.get(0);
        assertEquals("broadcast_welcome_file_upload_success", result.getAction());
        // The broadcast returns the temporary id under dummyUserPostId and the stored id under
        // user_post_id.
        assertEquals(temporaryId, result.getStringExtra("dummyUserPostId"));
        assertTrue(result.getBooleanExtra("isImage", false));
        String postId = result.getStringExtra("user_post_id");
        assertNotNull(postId);
        // the post is listed on the welcome page under that id
        JsonObject landing = RetrofitHelper.getApiInterface().getLandingPagePosts(SettingsController.getUserID(context),
                SettingsController.getAuthKey(context), SettingsController.getNetworkId(context), null).execute().body();
        boolean listed = false;
        for (JsonElement post : landing.getAsJsonArray("posts")) {
            // |= keeps any match, so the check passes if any post carries the id.
            listed |= postId.equals(post.getAsJsonObject().get("userpost_id").getAsString());
        }
        assertTrue(listed);
    }
}
