package com.g.hubbub.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.g.hubbub.AppHost;
import com.g.hubbub.R;
import com.g.hubbub.activity.HubEventActivity;
import com.g.hubbub.activity.PlayAudioActivity;
import com.g.hubbub.appConfig.AppConfigController;
import com.g.hubbub.controllers.SettingsController;
import com.g.hubbub.custom_views.SweetAlertDialog;
import com.g.hubbub.fragments.CreateChatFragment;
import com.g.hubbub.objectRecognition.ObjectRecognition;
import com.g.hubbub.retrofit.RetrofitHelper;
import com.g.hubbub.retrofit.model.hub.Hub;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Map;

// A hub's page (HubEventFragment) in HubEventActivity, opened as a new-posts notification opens it.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class HubPageTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        AppHost.registerUser();
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    // the hub page as a new-posts notification opens it, once the hub's data is shown
    HubEventActivity open() throws Exception {
        // The fields a new-posts notification gives the page.
        Hub hub = new Hub();
        hub.setHubId("hub-1");
        hub.setDbId("db-1");
        hub.setEventName("Harbour Hub");
        hub.setOsmId("osm-1");
        HubEventActivity activity = open(hub);
        View page = activity.getWindow().getDecorView();
        // hubData alone is not enough. This waits until the hub's post is actually drawn.
        AppHost.await(() -> WelcomeFeedTest.texts(page).contains("The lift on the east side"));
        return activity;
    }

    // the hub's page opened with the hub, once the server's data for it is bound
    HubEventActivity open(Hub hub) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HubEventActivity.class);
        intent.putExtra("hub", hub);
        HubEventActivity activity = Robolectric.buildActivity(HubEventActivity.class, intent).setup().get();
        // hubData turns non-null once the server's reply for the hub arrives.
        AppHost.await(() -> activity.hubEventFragment.hubData != null);
        // Five 100 ms pauses, each followed by frames: about 500 ms for later binding to reach the
        // screen.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(100);
            WelcomeFeedTest.frames();
        }
        return activity;
    }

    // the hub's data as the server gives it to this user
    String serverHub() throws Exception {
        // Asks the server directly, bypassing the page. The reply is turned into JSON text that
        // the assertions search.
        return new Gson().toJson(RetrofitHelper.getApiInterface().getHubData(SettingsController.getUserID(context),
                SettingsController.getAuthKey(context), "hub-1", "Harbour Hub").execute().body());
    }

    @Test
    public void theHubPageShowsTheHubAndALikeOnAPostReachesTheServer() throws Exception {
        HubEventActivity activity = open();
        View page = activity.getWindow().getDecorView();
        String lift = "Welcome to Harbour Hub. The lift on the east side is back in service.";
        // its name, its chats, a story and the hub's post
        String shown = WelcomeFeedTest.texts(page);
        // Each text is checked within its brackets, so only a whole label matches, not part of a
        // longer text.
        assertTrue(shown, shown.contains("[Harbour Hub]") && shown.contains("[General]") && shown.contains("[Events]")
                && shown.contains("[Ann Staff]"));
        // no audio for this hub and no matching
        assertEquals(View.GONE, page.findViewById(R.id.llListen).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.rlMatchingHolder).getVisibility());

        // like the post: the count shows 1 and the server holds the like
        ViewGroup list = page.findViewById(R.id.messagesList);
        // Rows are looked up by their text again after frames, as a rebind may have replaced the
        // earlier row view.
        WelcomeFeedTest.row(list, lift).findViewById(R.id.messageLike).performClick();
        WelcomeFeedTest.frames();
        assertEquals("1", ((TextView) WelcomeFeedTest.row(list, lift).findViewById(R.id.messageLikeCount)).getText().toString());
        AppHost.await(() -> {
            try {
                return serverHub().contains("\"likes\":1");
            } catch (Exception e) {
                // The lambda cannot throw checked exceptions, so they are rethrown unchecked and
                // fail the wait.
                throw new RuntimeException(e);
            }
        });
    }

    // a chat created from the hub page shows in its chat list at once
    @Test
    public void aChatCreatedOnTheHubPageIsListed() throws Exception {
        HubEventActivity activity = open();
        View page = activity.getWindow().getDecorView();
        // The click creates createChatFragment, which is read next.
        page.findViewById(R.id.llCreateCommunity).performClick();
        WelcomeFeedTest.frames();
        CreateChatFragment create = activity.hubEventFragment.createChatFragment;
        create.nameInput.setText("Book club");
        create.getView().findViewById(R.id.createChatButton).performClick();
        View chats = page.findViewById(R.id.recycler_view_communities);
        // Awaited because the new chat is listed only after the creation round trip.
        AppHost.await(() -> WelcomeFeedTest.texts(chats).contains("[Book club]"));
    }

    // a hub named in the object recognition data, opened as Discover's Listen opens it: a tap on its
    // Listen row plays the hub's audio
    @Test
    public void theListenRowOfAHubWithAudioPlaysIt() throws Exception {
        Hub garden = null;
        // If several entries are titled "Garden Hub", the last one wins; if none is, the page is
        // opened with null.
        Reader data = new InputStreamReader(context.getAssets().open("object_recognition_data.json"));
        for (ObjectRecognition object : new Gson().fromJson(data, ObjectRecognition[].class)) {
            if ("Garden Hub".equals(object.getTitle())) {
                garden = object.getHub();
            }
        }
        HubEventActivity activity = open(garden);
        View listen = activity.findViewById(R.id.llListen);
        assertEquals(View.VISIBLE, listen.getVisibility());
        // a finger down and up on the middle of the row
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Real touch events rather than performClick, so the tap reaches whatever handles the
            // row's touches. It lands in the row's middle: x = width / 2, y = height / 2.
            listen.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, listen.getWidth() / 2f, listen.getHeight() / 2f, 0));
        }
        WelcomeFeedTest.frames();
        Intent play = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayAudioActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("listen_tone.wav", play.getStringExtra("audio"));

        // the device's player knows the sound's length; Play plays it
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        PlayAudioActivity player = Robolectric.buildActivity(PlayAudioActivity.class, play).setup().get();
        WelcomeFeedTest.frames();
        player.playButton.performClick();
        assertTrue(player.mediaPlayer.isPlaying());
        assertEquals("Pause", player.playButton.getText().toString());
        assertEquals(player.getString(R.string.play_audio_playing), player.statusText.getText().toString());
    }

    // taps the item of the popup menu that shows
    static void choose(int itemId) {
        WelcomeFeedTest.frames();
        // Items are found by id, not by position, so menu order may change.
        ListView list = (ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                // No row view is passed; the position doubles as the item id.
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("the menu has no such item");
    }

    @Test
    public void muteAndLeaveFromTheMenu() throws Exception {
        String me = SettingsController.getUserID(context);
        // Checked in through the API first, so there is a membership for Leave to remove.
        RetrofitHelper.getApiInterface().hubCheckin(SettingsController.getAuthKey(context), me, "hub-1", "db-1").execute();
        assertTrue(serverHub().contains(me));
        HubEventActivity activity = open();
        View menu = activity.findViewById(R.id.ivMenu);

        menu.performClick();
        choose(R.id.menu_mute_notifications);
        // Muting is stored on the device, so it is checked at once without waiting.
        assertTrue(SettingsController.isHubOrCommunityMute(context, "hub-1"));

        // leaving is sent at once; the confirmation closes the page
        menu.performClick();
        choose(R.id.menu_leave_chat);
        // The leave reaches the server before the confirmation is pressed.
        AppHost.await(() -> {
            try {
                return !serverHub().contains(me);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        ((SweetAlertDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        assertTrue(activity.isFinishing());
    }

    // with no banner in the app's config the page scrolls; a story gone from the server is gone from
    // the story list when the page is opened again, after its cached data showed it
    @Test
    public void aPageWithoutABannerScrollsAndAGoneStoryLeavesTheList() throws Exception {
        AppConfigController.getInstance(context);
        // This edits the shared config object in place. The finally block puts the banner back, so
        // later page opens see it again.
        JsonObject community = ReflectionHelpers.<JsonObject>getStaticField(AppConfigController.class, "config")
                .getAsJsonObject("community");
        JsonElement banner = community.remove("banner");
        try {
            HubEventActivity activity = open();
            View stories = activity.hubEventFragment.storyRecycler;
            assertTrue(WelcomeFeedTest.texts(stories).contains("[Ann Staff]"));
            View root = activity.findViewById(R.id.rootHub);
            root.scrollTo(0, 300);
            // what the display's next frame does after a scroll: it tells the scroll listeners
            ReflectionHelpers.callInstanceMethod(root.getViewTreeObserver(), "dispatchOnScrollChanged");
        } finally {
            community.add("banner", banner);
        }
        // Drops one entry whose value is "story:hub-1" from the server's postPlace map, so the
        // next reply lacks the story.
        ReflectionHelpers.<Map<String, String>>getField(AppHost.server, "postPlace").values().remove("story:hub-1");
        HubEventActivity again = open();
        // An empty string means the story list shows no text at all.
        assertEquals("", WelcomeFeedTest.texts(again.hubEventFragment.storyRecycler));
    }
}
