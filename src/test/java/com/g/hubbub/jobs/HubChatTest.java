/*
 * Robolectric tests that drive ChatActivity and ChatFragment through the ways a hub chat is
 * opened, joined, sent to and left. Each test starts the app host and registers a user first, and
 * stops the host afterwards. ChatActivity is built from an intent that carries either a Chat
 * parcel or a communityId. The tests then take the intent it started next and check whether it is
 * finishing. Offline cases clear the active network through the ConnectivityManager shadow.
 * Recursive helpers gather visible texts and click the one button with a given caption.
 */
package com.g.hubbub.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.g.hubbub.AppHost;
import com.g.hubbub.HubbubApplication;
import com.g.hubbub.R;
import com.g.hubbub.activity.ChatActivity;
import com.g.hubbub.activity.PrivateMessageConversationActivity;
import com.g.hubbub.chatkit.commons.models.IGifPasser;
import com.g.hubbub.controllers.ChatController;
import com.g.hubbub.controllers.SettingsController;
import com.g.hubbub.fragments.ChatFragment;
import com.g.hubbub.outbox.AddToOutboxController;
import com.g.hubbub.outbox.OutboxItem;
import com.g.hubbub.retrofit.model.community.Post;
import com.g.hubbub.retrofit.model.community.Posts;
import com.g.hubbub.retrofit.model.hub.Chat;
import com.g.hubbub.retrofit.model.hub.HubPerson;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.MethodChannel;

// Job 6: a hub chat opened as the Flutter hub screen opens it; joined from its popup, it opens as a
// "Chat" conversation on the secondary engine, and leaving from there closes it.
@RunWith(RobolectricTestRunner.class)
public class HubChatTest {

    /**
     * Runs before every test; the tests later read the registered user's id and auth key from
     * SettingsController.
     */
    @Before
    public void setUp() throws Exception {
        AppHost.start();
        AppHost.registerUser();
    }

    /**
     * JUnit runs this after each test, pass or fail, so the host is stopped even when an assertion
     * throws.
     */
    @After
    public void tearDown() {
        AppHost.stop();
    }

    @Test
    public void aChatNotJoinedIsJoinedFromItsPopupAndOpensAsAConversation() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // what IntroMainDashboard.launchCommunityChatActivity starts with the Dart side's chat
        Chat chat = new Gson().fromJson("{\"chat_id\":\"chat-2\",\"chat_name\":\"Events\",\"chat_admin\":\"u1\","
                + "\"hub_id\":\"hub-1\",\"is_joined\":false}", Chat.class);
        // The new-task flag fits a start from the application context, which is not an activity.
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("chat", (Parcelable) chat);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // setup() takes the activity through create, start and resume so its views exist; settle()
        // then lets pending work finish before the screen is read.
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        AppHost.settle();

        // Passing the collected list as the assertion message makes a failure print everything
        // that was on screen.
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.contains("Events"));
        assertTrue(texts.toString(), texts.contains(context.getString(R.string.join_community_pop_up_message)));

        // Fails unless exactly one button carries the caption, compared without regard to case.
        clickButton(activity.getWindow().getDecorView(), context.getString(R.string.join_community));
        // The join must start the conversation for the chat's id and name with type "Chat", and
        // ChatActivity must finish itself.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivateMessageConversationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("chat-2", next.getStringExtra("CONVERSATION_ID"));
        assertEquals("Events", next.getStringExtra("userName"));
        assertEquals("Chat", next.getStringExtra("chat_type"));
        assertTrue(activity.isFinishing());

        // the join reached the server: the chat's members now hold the user
        String me = SettingsController.getUserID(context);
        // The list is filled by the listener below and survives from one poll to the next, because
        // the lambda captures it.
        final List<String> members = new ArrayList<>();
        // Each poll first checks the members gathered by an earlier reply, then sends a fresh
        // request and answers false. Example: the first round finds the list empty and sends a
        // request; after onSuccess adds the user, the next round returns true.
        AppHost.await(() -> {
            if (members.contains(me)) {
                return true;
            }
            ChatController.getInstance().getChatPosts("chat-2", me, "true", SettingsController.getAuthKey(context), "0",
                    new ChatController.CommunityPostsListener() {
                        @Override
                        public void onSuccess(Posts response) {
                            for (HubPerson person : response.getCommunityJoinedUsers()) {
                                members.add(person.getUserId());
                            }
                        }

                        // Errors are ignored, so a failed request is simply retried on the next
                        // poll.
                        @Override
                        public void onError() {
                        }
                    });
            return false;
        });

        // The conversation is built from the intent ChatActivity started, so it receives exactly
        // the extras asserted above.
        PrivateMessageConversationActivity conversation =
                Robolectric.buildActivity(PrivateMessageConversationActivity.class, next).setup().get();
        AppHost.settle();
        // The last call on the secondary engine's channel must be startScreen for message_window,
        // with the conversation id as user_id, the name as user_name and the chat type as type.
        MethodChannel channel = HubbubApplication.getInstance().getFlutterDelegateSecondary().methodChannel;
        MethodChannel.Invocation start = channel.getLastInvokedCall();
        assertEquals("startScreen", start.call.method);
        assertEquals("message_window", start.call.argument("screen"));
        Map<String, Object> data = start.call.argument("data");
        assertEquals("chat-2", data.get("user_id"));
        assertEquals("Events", data.get("user_name"));
        assertEquals("Chat", data.get("type"));
        List<String> shown = new ArrayList<>();
        collectTexts(conversation.getFlutterContainer(), shown);
        assertTrue(shown.toString(), shown.contains("message_window"));

        // the Dart side left the chat: the conversation closes
        channel.deliverFromDart("chatLeft", Map.of("chatId", "chat-2"), MethodChannel.NO_REPLY);
        assertTrue(conversation.isFinishing());
    }

    // offline the join waits in the outbox; a joined chat opened by id goes straight to its
    // conversation; an unknown one closes with a toast
    @Test
    public void aJoinOfflineIsQueuedAndAChatOpenedByIdFollowsItsCachedState() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Chat events = new Gson().fromJson("{\"chat_id\":\"chat-2\",\"chat_name\":\"Events\",\"is_joined\":false}", Chat.class);
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("chat", (Parcelable) events);
        // A null active network makes the device appear offline, so the join cannot be sent and
        // goes to the outbox.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        ChatActivity offline = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        // Offline, the join still opens the conversation at once.
        clickButton(offline.getWindow().getDecorView(), context.getString(R.string.join_community));
        assertEquals("chat-2", shadowOf(offline).getNextStartedActivity().getStringExtra("CONVERSATION_ID"));
        // Exactly one outbox item is expected, the join of chat-2, so the click must not queue a
        // duplicate.
        ArrayList<OutboxItem> outbox = AddToOutboxController.readOutbox(context);
        assertEquals(1, outbox.size());
        assertEquals(OutboxItem.ACTION_JOIN_CHAT, outbox.get(0).actionCode);
        assertEquals("chat-2", outbox.get(0).chatId);

        // as the hub page opens a chat it has cached
        Chat general = new Gson().fromJson("{\"chat_id\":\"chat-1\",\"chat_name\":\"General\",\"is_joined\":true}", Chat.class);
        // Caching the joined chat lets ChatActivity find chat-1 by id; because is_joined is true,
        // it skips the popup and goes to the conversation.
        SettingsController.addToCommunityList(context, general);
        Intent byId = new Intent(context, ChatActivity.class);
        byId.putExtra("communityId", "chat-1");
        byId.putExtra("position", 0);
        ChatActivity joined = Robolectric.buildActivity(ChatActivity.class, byId).setup().get();
        Intent next = shadowOf(joined).getNextStartedActivity();
        assertEquals("chat-1", next.getStringExtra("CONVERSATION_ID"));
        assertEquals("General", next.getStringExtra("userName"));
        assertTrue(joined.isFinishing());

        // chat-404 is not in the cached list, so ChatActivity shows the generic toast, finishes,
        // and starts nothing. The network is still off from above.
        Intent unknown = new Intent(context, ChatActivity.class);
        unknown.putExtra("communityId", "chat-404");
        ChatActivity none = Robolectric.buildActivity(ChatActivity.class, unknown).setup().get();
        assertEquals("Something unexpected happened.", ShadowToast.getTextOfLatestToast());
        assertTrue(none.isFinishing());
        assertEquals(null, shadowOf(none).getNextStartedActivity());
    }

    // the chat's own screen, offline on its cached posts: a reload keeps one header decoration, a
    // file from a provider path without ':' is sent, and a GIF after it goes as a picture
    @Test
    public void theChatScreenKeepsOneHeaderDecorationAndSendsAFileThenAGif() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // The cached posts are saved under chat-9 before the fragment exists, so the offline
        // fragment has something to load.
        SettingsController.saveChatPostsAfterDeleting(context, "chat-9", new ArrayList<>(List.of(new Gson().fromJson(
                "{\"userpost_id\":\"p1\",\"user_id\":\"u2\",\"body\":\"Hi\",\"datetime\":\"1700000000000\"}",
                Post.class))));
        ChatFragment fragment = ChatFragment.newInstance(new Gson().fromJson(
                "{\"chat_id\":\"chat-9\",\"chat_name\":\"Garden\",\"is_joined\":true}", Chat.class));
        // A bare AppCompatActivity hosts the fragment; commitNow attaches it synchronously, so its
        // views and adapter exist on the next line.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Waits until the cached post is bound before counting decorations.
        AppHost.await(() -> fragment.messagesAdapter.getItemCount() > 0);
        // The count is taken before userMuted reloads the list; an equal count afterwards shows
        // the reload added no second decoration.
        int decorations = fragment.messagesList.getItemDecorationCount();
        fragment.userMuted();
        assertEquals(decorations, fragment.messagesList.getItemDecorationCount());

        Uri file = Uri.parse("content://com.android.providers.downloads.documents/document/42");
        // The order matters: the attachment flow is opened, the file arrives with its temporary
        // id, and the submit with text sends it. The GIF then arrives through the fragment's
        // private gifPasser, and an empty submit sends it.
        fragment.onAddAttachments();
        fragment.notifyIncomingFile(file, "tmp-f");
        fragment.onSubmit("Minutes");
        ReflectionHelpers.<IGifPasser>getField(fragment, "gifPasser").OnResult("/gifs/wave.gif", "tmp-g");
        fragment.onSubmit("");
        // The assertions expect the file at index 1 of the fragment's post list and the GIF at
        // index 2.
        List<Post> posts = ReflectionHelpers.getField(fragment, "posts");
        assertEquals(file.toString(), posts.get(1).getUriPath());
        assertEquals("/gifs/wave.gif", posts.get(2).getPhotoUrl());
    }

    /**
     * Walks the tree depth first, parent before children. Only the view's own visibility is
     * checked, so a visible TextView inside a GONE parent is still collected. Buttons are
     * TextViews, so their captions are collected too.
     */
    static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * A missing button or a duplicate caption fails with "button <text>" instead of clicking the
     * wrong view.
     */
    static void clickButton(View view, String text) {
        List<Button> found = new ArrayList<>();
        findButtons(view, text, found);
        assertEquals("button " + text, 1, found.size());
        found.get(0).performClick();
    }

    /**
     * The match ignores case and does not check visibility, so a hidden button with the same
     * caption still counts toward the single match clickButton requires.
     */
    static void findButtons(View view, String text, List<Button> found) {
        if (view instanceof Button && text.equalsIgnoreCase(((Button) view).getText().toString())) {
            found.add((Button) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findButtons(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }

    // a tapped notification for another chat, while the join popup is shown, opens that chat instead
    @Test
    public void aTapForAnotherChatOverTheJoinPopupOpensThatChat() throws Exception {
        // The controller is kept so that a second intent can be delivered to the same activity
        // while its join popup is shown.
        Context context = RuntimeEnvironment.getApplication();
        Chat events = new Gson().fromJson("{\"chat_id\":\"chat-2\",\"chat_name\":\"Events\",\"is_joined\":false}", Chat.class);
        ActivityController<ChatActivity> popup = Robolectric.buildActivity(ChatActivity.class,
                new Intent(context, ChatActivity.class).putExtra("chat", (Parcelable) events)).setup();
        // The new intent carries the other chat's id and its JSON. ChatActivity must open chat-1
        // with the name from that JSON and then finish, leaving the popup for chat-2.
        popup.newIntent(new Intent(context, ChatActivity.class).putExtra("communityId", "chat-1")
                .putExtra("community", "{\"chat_id\":\"chat-1\",\"chat_name\":\"General\"}"));
        Intent next = shadowOf(popup.get()).getNextStartedActivity();
        assertEquals("chat-1", next.getStringExtra("CONVERSATION_ID"));
        assertEquals("General", next.getStringExtra("userName"));
        assertTrue(popup.get().isFinishing());
    }
}
