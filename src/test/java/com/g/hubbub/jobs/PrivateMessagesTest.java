/*
 * Opens PrivateMessageConversationActivity under Robolectric against the AppHost harness and
 * checks what reaches the secondary Flutter engine's method channel. Each conversation test builds
 * the activity from an intent, settles, then reads channel.getLastInvokedCall for the started
 * screen, its data map, and the code sent for each push or back press. Pushes go through
 * deliverPush as broadcasts to PushMessageReceiver, so a check made right after a push relies on
 * the settle inside that helper. Only the last call is ever inspected, so each assertion must
 * follow the step it is about. The final test drives the native PrivateMessagesFragment directly.
 */
package com.g.hubbub.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;

import com.g.hubbub.AppHost;
import com.g.hubbub.HubbubApplication;
import com.g.hubbub.activity.PrivateMessageConversationActivity;
import com.g.hubbub.fragments.PrivateMessagesFragment;
import com.g.hubbub.service.PushMessageReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.MethodChannel;

// Job 7: a private conversation opened from a profile shows the Flutter message window; pushes for
// it reach that screen (a new message, a block) and back is handed to Flutter.
@RunWith(RobolectricTestRunner.class)
public class PrivateMessagesTest {

    /**
     * Runs before every test: start comes before registerUser, so each conversation is opened as a
     * registered user.
     */
    @Before
    public void setUp() throws Exception {
        AppHost.start();
        AppHost.registerUser();
    }

    /**
     * Pairs with start in setUp, so every test begins with its own start.
     */
    @After
    public void tearDown() {
        AppHost.stop();
    }

    @Test
    public void aConversationFromAProfileShowsItsMessagesBlockAndBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // as ViewPublicProfileActivity.sendMessage starts it for Ben, before any conversation exists
        Intent intent = new Intent(context, PrivateMessageConversationActivity.class);
        // Only a user id and a name are set, with no CONVERSATION_ID, so the data map checked
        // below carries u2 as user_id and Ben Member as user_name.
        intent.putExtra("VIEW_USER_ID", "u2");
        intent.putExtra("userName", "Ben Member");
        PrivateMessageConversationActivity activity =
                Robolectric.buildActivity(PrivateMessageConversationActivity.class, intent).setup().get();
        AppHost.settle();
        // The conversation screen talks on the secondary delegate's channel, not the main one;
        // getLastInvokedCall returns only the most recent call, so each later read sees just what
        // the preceding step sent.
        MethodChannel channel = HubbubApplication.getInstance().getFlutterDelegateSecondary().methodChannel;
        MethodChannel.Invocation start = channel.getLastInvokedCall();
        assertEquals("startScreen", start.call.method);
        assertEquals("message_window", start.call.argument("screen"));
        // Map.of compares by content, so the data must hold exactly these four entries;
        // isFromNotification is false because the intent never set it.
        assertEquals(Map.of("isFromNotification", false, "user_id", "u2", "user_name", "Ben Member", "type", "Direct"),
                start.call.argument("data"));
        List<String> shown = new ArrayList<>();
        // collectTexts fills shown from the activity's Flutter container; the assertion message
        // prints the whole list if the screen name is missing.
        HubChatTest.collectTexts(activity.getFlutterContainer(), shown);
        assertTrue(shown.toString(), shown.contains("message_window"));

        // the push host delivers Ben's message: the open screen gets it and no notification shows
        deliverPush(context, "data_type", "4", "user_id", "u2", "user_name", "Ben Member",
                "conversation_id", "c9", "userpost_id", "p9", "body", "Hi there", "datetime", "1700000000000");
        MethodChannel.Invocation message = channel.getLastInvokedCall();
        assertEquals("messageFromNative", message.call.method);
        // The generic argument() is cast to int so assertEquals compares two ints rather than an
        // int and a boxed Object.
        assertEquals(101, (int) message.call.argument("code"));
        String json = message.call.argument("data");
        // The message data arrives as one JSON string, so it is checked by substring: the quoted
        // body text, the conversation id c9 and the post id p9.
        assertTrue(json, json.contains("\"Hi there\"") && json.contains("c9") && json.contains("p9"));
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // No notification in the tray shows the push went to the open screen instead.
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        // Ben blocks the user: Flutter is told (411) and a toast says so
        deliverPush(context, "data_type", "39", "user_id", "u2", "user_name", "Ben Member");
        // A second settle after the one in deliverPush, before the block call and the toast are
        // read.
        AppHost.settle();
        MethodChannel.Invocation block = channel.getLastInvokedCall();
        assertEquals(411, (int) block.call.argument("code"));
        assertEquals(Map.of("isUserBlocked", true, "actionBy", "Ben Member", "actionMessage", "Ben Member has blocked you"),
                block.call.argument("data"));
        // getTextOfLatestToast reads only the newest toast, so a later toast would hide this one.
        assertEquals("Ben Member has blocked you", ShadowToast.getTextOfLatestToast());

        // Back is passed to the Flutter side as code 201 on the same channel rather than closing
        // the screen natively.
        activity.onBackPressed();
        assertEquals(201, (int) channel.getLastInvokedCall().call.argument("code"));
    }

    // silent pushes reach the open conversation: a deleted post (401), a muted user (412); a reply
    // asked for by the Dart side opens the reply sheet
    @Test
    public void silentPushesAndRepliesReachTheOpenConversation() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // as a tapped notification opens a known conversation
        Intent intent = new Intent(context, PrivateMessageConversationActivity.class);
        intent.putExtra("VIEW_USER_ID", "u2");
        // With CONVERSATION_ID and CONVERSATION_NAME present, the data map uses c9 and Ben and me
        // as user_id and user_name in place of u2 and Ben Member.
        intent.putExtra("CONVERSATION_ID", "c9");
        intent.putExtra("CONVERSATION_NAME", "Ben and me");
        intent.putExtra("userName", "Ben Member");
        intent.putExtra("isFromNotification", true);
        PrivateMessageConversationActivity activity =
                Robolectric.buildActivity(PrivateMessageConversationActivity.class, intent).setup().get();
        AppHost.settle();
        MethodChannel channel = HubbubApplication.getInstance().getFlutterDelegateSecondary().methodChannel;
        assertEquals(Map.of("isFromNotification", true, "user_id", "c9", "user_name", "Ben and me", "type", "Direct"),
                channel.getLastInvokedCall().call.argument("data"));

        // data_type 29 with a post id yields code 401, and the data is the bare post id string,
        // not a map.
        deliverPush(context, "data_type", "29", "userpost_id", "p5");
        assertEquals(401, (int) channel.getLastInvokedCall().call.argument("code"));
        assertEquals("p5", channel.getLastInvokedCall().call.argument("data"));
        deliverPush(context, "data_type", "27", "user_id", "u2");
        assertEquals(412, (int) channel.getLastInvokedCall().call.argument("code"));
        // an unmute (413) is not also taken for a reaction update
        deliverPush(context, "data_type", "28", "user_id", "u2");
        assertEquals(413, (int) channel.getLastInvokedCall().call.argument("code"));

        // Plays the Dart side calling replyToPost; message is a JSON string naming post p7 and its
        // author, and NO_REPLY means no result is awaited.
        channel.deliverFromDart("replyToPost", Map.of("message",
                "{\"userpost_id\":\"p7\",\"posted_by\":{\"user_id\":\"u2\",\"user_name\":\"Ben Member\"}}"),
                MethodChannel.NO_REPLY);
        AppHost.settle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("replies_to_post_fragment") != null);
    }

    // with the app in the background a message shows a notification; a tap opens the conversation with the sender's name
    @Test
    public void aTappedMessageNotificationOpensTheConversationWithTheSender() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // An empty process list puts the app in the background case, where a message push is
        // expected to post a notification instead of reaching a screen.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(new ArrayList<>());
        deliverPush(context, "data_type", "1", "sender_user_id", "u2", "sender_user_name", "Ben Member", "body", "Hi",
                "datetime", "1700000000");
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The content intent is a PendingIntent; its shadow gives back the saved Intent a tap
        // would start. get(0) throws if the push posted no notification.
        Intent tap = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        // Building the activity from that saved intent stands in for the tap.
        Robolectric.buildActivity(PrivateMessageConversationActivity.class, tap).setup();
        AppHost.settle();
        Map<?, ?> data = HubbubApplication.getInstance().getFlutterDelegateSecondary().methodChannel
                .getLastInvokedCall().call.argument("data");
        // The sender's name, sent as sender_user_name, must reach Flutter as user_name.
        assertEquals("Ben Member", data.get("user_name"));
    }

    // the open screen asked for another conversation shows that one, under its own name
    @Test
    public void anotherConversationOpensUnderItsOwnName() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent first = new Intent(context, PrivateMessageConversationActivity.class)
                .putExtra("CONVERSATION_ID", "c9").putExtra("CONVERSATION_NAME", "Ben and me").putExtra("userName", "Ben Member");
        ActivityController<PrivateMessageConversationActivity> screen =
                Robolectric.buildActivity(PrivateMessageConversationActivity.class, first).setup();
        // newIntent hands a second intent to the same running activity; the last call must then
        // carry c10 and Book club, not the first conversation's c9.
        screen.newIntent(new Intent(context, PrivateMessageConversationActivity.class)
                .putExtra("CONVERSATION_ID", "c10").putExtra("CONVERSATION_NAME", "Book club").putExtra("userName", "Cat Member"));
        AppHost.settle();
        Map<?, ?> data = HubbubApplication.getInstance().getFlutterDelegateSecondary().methodChannel
                .getLastInvokedCall().call.argument("data");
        assertEquals("c10", data.get("user_id"));
        assertEquals("Book club", data.get("user_name"));
    }

    // with no secondary engine to talk to, a block still shows its toast
    @Test
    public void aBlockWithNoSecondaryEngineShowsItsToast() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Clearing the field leaves no secondary delegate, so no channel call can be checked and
        // the toast is the only visible result.
        HubbubApplication.getInstance().flutterDelegateSecondary = null;
        Robolectric.buildActivity(PrivateMessageConversationActivity.class, new Intent(context, PrivateMessageConversationActivity.class)
                .putExtra("VIEW_USER_ID", "u2").putExtra("userName", "Ben Member")).setup();
        deliverPush(context, "data_type", "39", "user_id", "u2", "user_name", "Ben Member");
        assertEquals("Ben Member has blocked you", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Sends one push broadcast built from alternating key and value arguments, e.g. ("data_type",
     * "27", "user_id", "u2") gives two string extras. The count must be even, or keysAndValues[i +
     * 1] throws ArrayIndexOutOfBoundsException.
     */
    static void deliverPush(Context context, String... keysAndValues) {
        Intent push = new Intent(PushMessageReceiver.ACTION_RECEIVE);
        // setPackage limits the broadcast to this app's own receivers.
        push.setPackage(context.getPackageName());
        for (int i = 0; i < keysAndValues.length; i += 2) {
            push.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        context.sendBroadcast(push);
        // Settling here lets every caller assert straight after the call.
        AppHost.settle();
    }

    // the native message list: a file from a provider path without ':' is sent, a GIF after it goes
    // as a picture, and a reload keeps one header decoration
    @Test
    public void theNativeMessageListSendsAFileThenAGif() throws Exception {
        // with Ben, as the server seeds him
        PrivateMessagesFragment fragment = PrivateMessagesFragment.newInstance("u102", "Ben Member", null);
        // A bare AppCompatActivity hosts the fragment, with no conversation screen around it.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its views exist for the calls below.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Sending waits until the fragment holds a conversationId for u102.
        AppHost.await(() -> fragment.conversationId != null);

        fragment.onAddAttachments();
        // The content URI's last segment is 42 with no ':' in it, and the sent file is expected to
        // be named 42.
        fragment.notifyIncomingFile(Uri.parse("content://com.android.providers.downloads.documents/document/42"), "tmp-f");
        fragment.onSubmit("Minutes");
        // The GIF comes through gifPasser, and the empty-text submit after it sends it as a
        // picture, so its path lands as a photo URL.
        fragment.gifPasser.OnResult("/gifs/wave.gif", "tmp-g");
        fragment.onSubmit("");
        // Index 0 is the file and index 1 the GIF, the order in which they were sent.
        assertEquals("42", fragment.conversationMessages.get(0).getFileName());
        assertEquals("/gifs/wave.gif", fragment.conversationMessages.get(1).getPhotoUrl());

        fragment.populateMessages(fragment.conversationMessages);
        int decorations = fragment.messagesList.getItemDecorationCount();
        // A second populate over the same list must leave the decoration count where the first one
        // left it.
        fragment.populateMessages(fragment.conversationMessages);
        assertEquals(decorations, fragment.messagesList.getItemDecorationCount());
    }
}
