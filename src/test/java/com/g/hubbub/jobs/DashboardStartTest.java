/*
 * Starts HomeActivity under AppHost with a registered user and checks its IntroMainDashboard from
 * end to end, advancing the main looper with pass instead of waiting. The first test follows a
 * launch from an order notification: tab titles from the pager adapter, one ViewStoryActivity
 * start flagged in SettingsController, the startScreen call on the Flutter delegate's channel, and
 * a local menu broadcast moving the pager. The second pushes a queued fragment, adds and removes
 * linked hubs saved as temporary dashboard items, and replaces the dashboard through newIntent,
 * checking the old one's receiver is gone.
 */
package com.g.hubbub.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.g.hubbub.AppHost;
import com.g.hubbub.AppInto.IntroMainDashboard;
import com.g.hubbub.HubbubApplication;
import com.g.hubbub.activity.HomeActivity;
import com.g.hubbub.activity.ViewStoryActivity;
import com.g.hubbub.controllers.SettingsController;
import com.g.hubbub.fragments.MyProfileFragment;
import com.g.hubbub.retrofit.model.Dashboard;
import com.g.hubbub.utils.ConstantValues;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.MethodChannel;

// Job 2: the dashboard opened from an order-confirmed notification: tabs from the saved items, the welcome
// stories once, the order screen asked of Flutter, a menu selection moving to its tab.
@RunWith(RobolectricTestRunner.class)
public class DashboardStartTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    @Test
    public void dashboardFromOrderNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.registerUser();
        // order_id goes in as an int; the startScreen arguments checked below must carry it as the
        // string "42".
        Intent launch = new Intent(app, HomeActivity.class).putExtra("source", "marketplace_notification").putExtra("order_id", 42);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        // Two seconds of looper time for the dashboard to load before its tabs are read.
        pass(Duration.ofSeconds(2));

        IntroMainDashboard dashboard = home.getIntroMainDashboard();
        List<String> tabs = new ArrayList<>();
        for (Dashboard item : dashboard.getmPagerAdapter().getDashboards()) {
            tabs.add(item.getTitle());
        }
        // The titles must cover every adapter page; containsAll then requires the five known
        // titles without fixing their order or ruling out others.
        assertEquals(dashboard.getmPagerAdapter().getCount(), tabs.size());
        assertTrue(tabs.toString(), tabs.containsAll(List.of("Welcome", "Here", "Harbour Hub", "Discover", "Home")));

        // The first activity the application started must be the story viewer, and the shown flag
        // it sets is what keeps a later start from showing it again.
        Intent stories = shadowOf(app).getNextStartedActivity();
        assertEquals(ViewStoryActivity.class.getName(), stories.getComponent().getClassName());
        assertTrue(SettingsController.isHubStoriesAlreadyShown(app));

        // the order screen with the order's id, asked of the Flutter side
        MethodChannel channel = HubbubApplication.getInstance().getFlutterDelegate().methodChannel;
        // The loop keeps the last startScreen call whose screen is goods_order_confirmed; the full
        // call list is the failure message when none matches.
        MethodChannel.Invocation order = null;
        for (MethodChannel.Invocation call : channel.getInvokedCalls()) {
            if (call.call.method.equals("startScreen") && "goods_order_confirmed".equals(((Map<?, ?>) call.call.arguments).get("screen"))) {
                order = call;
            }
        }
        assertNotNull(channel.getInvokedCalls().toString(), order);
        assertEquals("42", ((Map<?, ?>) order.call.arguments).get("data"));

        // a menu selection moves the pager to that tab
        int discover = tabs.indexOf("Discover");
        // The DATA payload names the tab by title and view; Discover here, matching the index
        // above.
        Intent menu = new Intent(ConstantValues.LOCAL_BROADCAST_MENU_SELECTED)
                .putExtra("DATA", "{\"title\":\"Discover\",\"view\":\"discover\"}");
        LocalBroadcastManager.getInstance(app).sendBroadcast(menu);
        pass(Duration.ofSeconds(1));
        assertEquals(discover, dashboard.getPager().getCurrentItem());

        // started again, the stories are not shown again
        Robolectric.buildActivity(HomeActivity.class).setup();
        pass(Duration.ofSeconds(1));
        Intent next;
        // A second HomeActivity with no extras was started; draining every started activity must
        // find no ViewStoryActivity, since the shown flag is already set.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            assertTrue(!ViewStoryActivity.class.getName().equals(next.getComponent().getClassName()));
        }
    }

    // a queued screen is pushed over the tabs; linked hubs side by side all leave together; a reload
    // puts a new dashboard in the old one's place, and the old one stops listening
    @Test
    public void queuedScreenLinkedHubsAndReload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.registerUser();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        pass(Duration.ofSeconds(2));
        IntroMainDashboard dashboard = home.getIntroMainDashboard();

        MyProfileFragment profile = new MyProfileFragment();
        dashboard.queueFragment(profile);
        // The queued fragment is not added by the time queueFragment returns, so the test waits
        // for isAdded.
        AppHost.await(profile::isAdded);

        int tabs = dashboard.getmPagerAdapter().getCount();
        // Two community items are saved as temporary dashboard items; addLinkedHubToDashboard(1)
        // then adds both, growing the count by 2, and removeLinkedHubsFromDashboard takes both
        // out, back to the earlier count.
        SettingsController.saveTempDashboardItems(app, new Gson().fromJson("[{\"title\":\"Garden\",\"view\":\"community\","
                + "\"hub\":{\"hub_id\":\"hub_garden\"}},{\"title\":\"Pier\",\"view\":\"community\",\"hub\":{\"hub_id\":\"hub-9\"}}]",
                new TypeToken<ArrayList<Dashboard>>() {}.getType()));
        dashboard.addLinkedHubToDashboard(1);
        assertEquals(tabs + 2, dashboard.getmPagerAdapter().getCount());
        dashboard.removeLinkedHubsFromDashboard();
        assertEquals(tabs, dashboard.getmPagerAdapter().getCount());

        // a reload with a notification's routing: the routing reaches the new dashboard
        controller.newIntent(new Intent(app, HomeActivity.class).putExtra("updateDashboard", true).putExtra("notification_db_id", 5));
        // newIntent delivered updateDashboard and notification_db_id 5 to the running activity;
        // two seconds let the new dashboard load.
        pass(Duration.ofSeconds(2));
        // The fragment under IntroMainDashboard's simple name must be the one the activity
        // returns, so the new dashboard took the old one's place; its pager must then be on page
        // 2.
        assertSame(home.getSupportFragmentManager().findFragmentByTag(IntroMainDashboard.class.getSimpleName()),
                home.getIntroMainDashboard());
        assertEquals(2, home.getIntroMainDashboard().getPager().getCurrentItem());
        // The old dashboard's notificationReceiver must no longer be among the application's
        // registered receivers.
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            assertNotSame(dashboard.notificationReceiver, receiver.broadcastReceiver);
        }
    }

    /**
     * Idles the main looper for the given time, running posted and delayed tasks due within it.
     */
    public final void pass(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }
}
