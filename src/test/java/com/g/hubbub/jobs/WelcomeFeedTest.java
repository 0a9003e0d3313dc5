/*
 * Drives the welcome tab through Robolectric, with AppHost started and a user registered before
 * each test and stopped after it. The first test opens HomeActivity and switches the dashboard
 * pager to the welcome fragment. It checks the rows and the hidden admin buttons, then likes and
 * replies to a post, polling the server through RetrofitHelper until each change is stored there.
 * The second test hosts MenuWithWelcomeFragment in a bare AppCompatActivity as an admin and walks
 * through posting, the long-press menu and a file download that waits on a permission. The helpers
 * texts, frames and row read what the view tree shows and advance the main looper, so the
 * assertions rest on visible text, not on adapter data.
 */
package com.g.hubbub.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.g.hubbub.AppHost;
import com.g.hubbub.AppInto.IntroMainDashboard;
import com.g.hubbub.R;
import com.g.hubbub.activity.HomeActivity;
import com.g.hubbub.controllers.SettingsController;
import com.g.hubbub.fragments.MenuWithWelcomeFragment;
import com.g.hubbub.fragments.MessagePopUpMenuFragment;
import com.g.hubbub.fragments.WelcomePostsFragment;
import com.g.hubbub.retrofit.RetrofitHelper;
import com.g.hubbub.retrofit.model.community.model.Message;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

// The dashboard's welcome tab (WelcomePostsFragment) for a registered user, against the replacement server.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class WelcomeFeedTest {

    /**
     * The application Robolectric creates; SettingsController reads the registered user's id, auth
     * key and network id from it for the direct server calls in serverPost and the replies check.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test, so every test starts with AppHost running and a user registered in
     * that order.
     */
    @Before
    public void setUp() throws Exception {
        AppHost.start();
        AppHost.registerUser();
    }

    @After
    public void tearDown() {
        // Runs after each test, failing ones included, and pairs with the start in setUp.
        AppHost.stop();
    }

    // the texts a view shows
    static String texts(View view) {
        // Collects text depth first in child order, each visible TextView's text wrapped in square
        // brackets; a row showing "Ann" and "Hi" gives "[Ann][Hi]", so "[Hide]" matches only a
        // whole label.
        StringBuilder all = new StringBuilder();
        // A hidden or gone view returns empty before any recursion, so its whole subtree counts as
        // not shown.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // Buttons and inputs are TextView subclasses, so their text is collected too.
        if (view instanceof TextView) {
            all.append('[').append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    // a few display frames: the lists lay out their changed rows
    static void frames() {
        // Advances the main looper's clock by 500 ms and runs every task due in that window,
        // including delayed ones; threads outside the looper get no extra real time from this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    // the list row that shows the text
    static View row(ViewGroup list, String text) {
        // Only direct children are searched, so for a RecyclerView these are the laid-out rows; a
        // row that is not laid out is never found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        // The message carries everything the list shows, so a failure prints what was on screen
        // instead.
        throw new AssertionError("no row shows " + text + " in " + texts(list));
    }

    // the server's welcome post with the body, as the landing page lists it to this user
    JsonObject serverPost(String body) throws Exception {
        // A synchronous call on the test thread. The first array holding a post with exactly this
        // body wins, with "posts" searched before "pinned_posts".
        JsonObject landing = RetrofitHelper.getApiInterface().getLandingPagePosts(SettingsController.getUserID(context),
                SettingsController.getAuthKey(context), SettingsController.getNetworkId(context), "0").execute().body();
        for (String list : new String[]{"posts", "pinned_posts"}) {
            for (JsonElement e : landing.getAsJsonArray(list)) {
                if (e.getAsJsonObject().get("body").getAsString().equals(body)) {
                    return e.getAsJsonObject();
                }
            }
        }
        // Throws rather than returning null; the second test's wait catches this to keep polling
        // until the post exists.
        throw new AssertionError("the server has no welcome post " + body);
    }

    @Test
    public void theWelcomeTabShowsTheFeedAndALikeAndAReplyReachTheServer() throws Exception {
        // setup() takes the activity through create, start and resume; settle then lets what
        // start-up began finish before the fragments are looked up.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AppHost.settle();
        IntroMainDashboard intro = (IntroMainDashboard) home.getSupportFragmentManager().findFragmentByTag("IntroMainDashboard");
        WelcomePostsFragment welcome = intro.getWelcomePostsFragment();
        // Without smooth scrolling the page changes at once, with no animation frames to run.
        intro.getPager().setCurrentItem(intro.getmPagerAdapter().getFragments().indexOf(welcome), false);
        // Waits for one known post before the rest of the checks.
        AppHost.await(() -> texts(welcome.messagesList).contains("Anyone up for lunch at 1?"));
        // the cached list is shown, then the fetched one replaces it: let both land
        for (int i = 0; i < 5; i++) {
            // The sleep gives other threads real time, and frames then runs on the main looper
            // whatever they posted; five rounds give 500 ms of real time and 2500 ms of looper
            // time.
            Thread.sleep(100);
            frames();
        }
        // the pinned post and the other welcome post, with their authors
        String shown = texts(welcome.messagesList);
        // The shown text is the assertion message, so a failure prints the whole list.
        assertTrue(shown, shown.contains("Hello and welcome! Check the events chat for what's on."));
        assertTrue(shown, shown.contains("Ben Member") && shown.contains("Ann Staff"));
        // the admin's add buttons are not offered to a member
        assertEquals(View.GONE, welcome.getView().findViewById(R.id.addWelcomeMessage).getVisibility());
        assertEquals(View.GONE, welcome.getView().findViewById(R.id.addHubStory).getVisibility());

        // like Ben's post: the count shows 1 and the server holds the like
        row(welcome.messagesList, "lunch").findViewById(R.id.messageLike).performClick();
        // The row is looked up again after the frames, because the adapter may have rebound or
        // replaced the view that was clicked.
        frames();
        assertEquals("1", ((TextView) row(welcome.messagesList, "lunch").findViewById(R.id.messageLikeCount)).getText().toString());
        String lunch = "Anyone up for lunch at 1?";
        // Polls until the server counts exactly one like; a failed call is rethrown unchecked, not
        // read as false.
        AppHost.await(() -> {
            try {
                return serverPost(lunch).get("likes").getAsInt() == 1;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });

        // reply to it from the replies sheet that its comment button opens
        row(welcome.messagesList, "lunch").findViewById(R.id.messageComment).performClick();
        frames();
        // The sheet lives in the welcome fragment's child fragment manager under this tag, not in
        // the activity's manager.
        DialogFragment replies = (DialogFragment) welcome.getChildFragmentManager().findFragmentByTag("replies_to_post_fragment");
        // A dialog's views sit in its own window, outside the activity's view tree, so the decor
        // view is searched.
        View sheet = replies.getDialog().getWindow().getDecorView();
        assertTrue(texts(sheet), texts(sheet).contains(lunch));
        ((EditText) sheet.findViewById(R.id.repliesInput)).setText("Count me in");
        sheet.findViewById(R.id.repliesSend).performClick();
        // The server id is read after the send, from the landing page, so the replies can be
        // fetched by it.
        String postId = serverPost(lunch).get("userpost_id").getAsString();
        AppHost.await(() -> {
            try {
                JsonObject answer = RetrofitHelper.getApiInterface().getReplies(SettingsController.getUserID(context),
                        SettingsController.getAuthKey(context), postId).execute().body();
                // Matches the reply text anywhere in the JSON text of the answer.
                return answer.toString().contains("Count me in");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    // the welcome tab's menu variant: an admin's text post goes out with no known location, a reaction
    // and a hide from the long-press menu change the list on the UI thread, and a file tapped without
    // storage permission downloads once the permission is granted
    @Test
    public void theMenuVariantPostsReactsHidesAndDownloads() throws Exception {
        // Set before the fragment is created, so it is in place when the fragment first reads it.
        SettingsController.setIsUserAdmin(context, true);
        // A plain activity as host, so nothing from HomeActivity's dashboard is involved.
        FragmentActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MenuWithWelcomeFragment menu = new MenuWithWelcomeFragment();
        // commitNow attaches the fragment at once, so its views and fields exist on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, menu).commitNow();
        AppHost.await(() -> texts(menu.messagesList).contains("lunch"));
        frames();

        menu.addWelcomeMessage.performClick();
        frames();
        menu.createPostPopover.messageInput.setText("Doors open at 9");
        menu.createPostPopover.postButton.performClick();
        // The AssertionError from serverPost means the post has not arrived yet, and it is turned
        // into false so the wait keeps polling.
        AppHost.await(() -> {
            try {
                return serverPost("Doors open at 9") != null;
            } catch (AssertionError | Exception e) {
                return false;
            }
        });

        // A HashSet so repeated notifications from one thread collapse; only range changes and
        // removals are recorded, not inserts or full data-set changes.
        Set<Thread> changedOn = new HashSet<>();
        menu.messagesAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int start, int count) {
                changedOn.add(Thread.currentThread());
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                changedOn.add(Thread.currentThread());
            }
        });
        // The first reaction in the popup's table; the server counts it as one like.
        String like = MessagePopUpMenuFragment.EMOJIS[0];
        row(menu.messagesList, "lunch").findViewById(R.id.bubble).performLongClick();
        frames();
        // Finds the popup's row that holds the emoji, then the item inside that row, and clicks
        // the item.
        row((ViewGroup) row((ViewGroup) menu.messagePopupMenu.getView(), like), like).performClick();
        AppHost.await(() -> {
            try {
                return serverPost("Anyone up for lunch at 1?").get("likes").getAsInt() == 1;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        row(menu.messagesList, "lunch").findViewById(R.id.bubble).performLongClick();
        frames();
        // The brackets match the whole label, not text that merely contains the word.
        row((ViewGroup) menu.messagePopupMenu.getView(), "[Hide]").performClick();
        AppHost.await(() -> !texts(menu.messagesList).contains("lunch"));
        // Every change and removal came on the test thread, which Robolectric runs as the main
        // thread.
        assertEquals(Collections.singleton(Thread.currentThread()), changedOn);

        // A message built locally, not fetched, with a file attached; the view argument is null.
        Message file = new Message("file-1", menu.currentUser, "House rules");
        file.setFile(new Message.File("https://media.example/rules.docx", "House rules", "rules.docx"));
        menu.onMessageViewClick(null, file);
        // The fragment's permission request is read back, granted in the shadow application, then
        // answered through the activity with one granted result.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The toast names the file by its file name, not by its title.
        assertTrue(ShadowToast.showedToast("Downloading rules.docx"));
    }
}
