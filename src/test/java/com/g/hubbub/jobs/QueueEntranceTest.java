/*
 * Checks that a visitor queue tab on the home dashboard shows the native
 * QueueManagementEntranceFragment once the main Flutter channel delivers
 * openQueueManagementNativeScreen. openDashboard saves a dashboard list with a visitor_queue item
 * at index 1, launches HomeActivity and records that tab's index in the shared fields. deliverTurn
 * then plays the Dart call, and assertEntranceShown finds the entrance as a child of the tab's
 * TransparentFragment and checks its title, location and time window. Both orders are covered:
 * turn handed while on the queue tab, and handed first with the tab opened later. The last tests
 * reuse openEntrance and answerLocation for the location permission flow and a simulated fix;
 * openDashboard must run before any helper that reads the fields.
 */
package com.g.hubbub.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.g.hubbub.AppHost;
import com.g.hubbub.AppInto.IntroMainDashboard;
import com.g.hubbub.HubbubApplication;
import com.g.hubbub.R;
import com.g.hubbub.activity.HomeActivity;
import com.g.hubbub.controllers.SettingsController;
import com.g.hubbub.custom_views.SweetAlertDialog;
import com.g.hubbub.fragments.QueueManagementEntranceFragment;
import com.g.hubbub.fragments.TransparentFragment;
import com.g.hubbub.retrofit.model.Dashboard;
import com.g.hubbub.retrofit.model.HeadToEntranceModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Collections;

import io.flutter.plugin.common.MethodChannel;

// Job 10: the visitor queue tab shows the native entrance screen once the Flutter side hands the user's turn.
@RunWith(RobolectricTestRunner.class)
public class QueueEntranceTest {

    /**
     * Only starts the harness; the user is registered inside openDashboard.
     */
    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    /**
     * dashboard, queueTab and home stay null or zero until openDashboard sets them; every other
     * helper reads them.
     */
    public IntroMainDashboard dashboard;
    public int queueTab;
    public HomeActivity home;

    // a registered user whose dashboard has a visitor queue tab as its second tab
    public final void openDashboard() throws Exception {
        AppHost.registerUser();
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<Dashboard> items = SettingsController.getDashboardItems(context);
        // Inserted at index 1 so the queue is the second tab, and saved before HomeActivity is
        // built so the dashboard is built from this list.
        items.add(1, new Dashboard("Queue", "icon_around", "visitor_queue", null, false, false, null, 1));
        SettingsController.saveDashboardItems(context, items);

        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AppHost.settle();
        dashboard = (IntroMainDashboard) home.getSupportFragmentManager().findFragmentByTag("IntroMainDashboard");
        // Stays -1 if no item's view is visitor_queue, and get(queueTab) would then throw; with
        // several matches the last one wins.
        queueTab = -1;
        for (int i = 0; i < dashboard.dashboards.size(); i++) {
            if ("visitor_queue".equals(dashboard.dashboards.get(i).getView())) queueTab = i;
        }
    }

    // the Flutter side hands the user's turn
    public final void deliverTurn() {
        // entrance_time runs from 0 to 900000 ms, which is 15 minutes in; assertEntranceShown
        // formats both ends to check the window text.
        String queue = "{\"message\":\"Gate 5A is open\",\"entrance_location\":{\"lat\":51.5,\"lng\":-0.1},"
                + "\"entrance_time\":{\"start\":0,\"end\":900000}}";
        // The turn arrives on the main delegate's channel, not the secondary one the conversation
        // screen uses.
        MethodChannel channel = HubbubApplication.getInstance().getFlutterDelegate().methodChannel;
        channel.deliverFromDart("openQueueManagementNativeScreen", Collections.singletonMap("queue", queue), null);
    }

    // the queue tab's native entrance screen, with its title and entrance window checked
    public final void assertEntranceShown() {
        Context context = RuntimeEnvironment.getApplication();
        // The pager adapter's fragment at queueTab is the tab's TransparentFragment, which holds
        // the entrance as a child under QUEUE_ENTRANCE_TAG.
        TransparentFragment tab = (TransparentFragment) dashboard.getmPagerAdapter().getFragments().get(queueTab);
        Fragment entrance = tab.getChildFragmentManager().findFragmentByTag(TransparentFragment.QUEUE_ENTRANCE_TAG);
        assertTrue(entrance instanceof QueueManagementEntranceFragment);
        assertTrue(entrance.isResumed());
        TextView title = entrance.getView().findViewById(R.id.tvTitle);
        String name = SettingsController.getUserName(context);
        // A null or empty stored name is shown as Guest, e.g. a stored Alice gives a title
        // starting "Alice, head to the entrance:" and a line break.
        assertTrue(title.getText().toString().startsWith((name == null || name.isEmpty() ? "Guest" : name) + ", head to the entrance:\n"));
        // the message and place handed by the Flutter side
        assertTrue(title.getText().toString().endsWith("Gate 5A is open"));
        // entranceData is a private field, so it is read by reflection; its latitude must be the
        // 51.5 from the JSON.
        HeadToEntranceModel entranceData = ReflectionHelpers.getField(entrance, "entranceData");
        assertEquals(51.5, entranceData.getEntranceLocation().getLat(), 1e-9);
        // the entrance window handed by the Flutter side, in local time
        SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm");
        TextView window = entrance.getView().findViewById(R.id.tvScheduleTime);
        assertEquals(hhmm.format(new Date(0)) + "-" + hhmm.format(new Date(900000)), window.getText().toString());
    }

    @Test
    public void theFlutterSideOpensTheEntranceOnTheQueueTab() throws Exception {
        openDashboard();
        // false selects the tab without a smooth scroll.
        dashboard.getPager().setCurrentItem(queueTab, false);
        AppHost.settle();
        deliverTurn();
        AppHost.settle();
        assertEntranceShown();
    }

    @Test
    public void aTurnHandedOnAnotherTabShowsWhenTheQueueTabIsOpened() throws Exception {
        openDashboard();
        deliverTurn();
        AppHost.settle();
        TransparentFragment tab = (TransparentFragment) dashboard.getmPagerAdapter().getFragments().get(queueTab);
        // Before the queue tab is opened, no entrance fragment exists under the tag, even though
        // the turn was already handed.
        assertEquals(null, tab.getChildFragmentManager().findFragmentByTag(TransparentFragment.QUEUE_ENTRANCE_TAG));

        dashboard.getPager().setCurrentItem(queueTab, false);
        AppHost.settle();
        assertEntranceShown();
    }

    // the entrance shown on the queue tab
    public final QueueManagementEntranceFragment openEntrance() throws Exception {
        openDashboard();
        dashboard.getPager().setCurrentItem(queueTab, false);
        AppHost.settle();
        deliverTurn();
        AppHost.settle();
        TransparentFragment tab = (TransparentFragment) dashboard.getmPagerAdapter().getFragments().get(queueTab);
        return (QueueManagementEntranceFragment) tab.getChildFragmentManager().findFragmentByTag(TransparentFragment.QUEUE_ENTRANCE_TAG);
    }

    // the system's permission screen answers the request for the location permission
    public final void answerLocation(int result) {
        // getNextStartedActivityForResult hands back started intents one by one; the loop skips
        // until the permission request. If none was recorded, asked becomes null and the loop
        // throws.
        ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
        while (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(asked.intent.getAction())) {
            asked = shadowOf(home).getNextStartedActivityForResult();
        }
        // Only a grant is recorded in the shadow app, so later permission checks agree with the
        // result handed back below.
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        // The permission result comes back as RESULT_OK with the permission names and an int array
        // of results, one per name.
        shadowOf(home).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.ACCESS_FINE_LOCATION})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
        AppHost.settle();
    }

    // without location the entrance asks for it; denied once, it gives its reason and asks again, and a grant goes on to the settings
    @Test
    public void theEntranceAsksForLocationUntilGranted() throws Exception {
        QueueManagementEntranceFragment entrance = openEntrance();
        // With the rationale flag on, a denial leads the entrance to show its reason dialog, whose
        // confirm button asks again.
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        answerLocation(PackageManager.PERMISSION_DENIED);
        ((SweetAlertDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        answerLocation(PackageManager.PERMISSION_GRANTED);
        // A non-null apiClient shows the grant moved the entrance on past the permission step.
        assertNotNull(ReflectionHelpers.getField(entrance, "apiClient"));
    }

    // a fix that comes before the map has loaded is kept for the map
    @Test
    public void aFixBeforeTheMapLoadsIsKeptForIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        QueueManagementEntranceFragment entrance = openEntrance();
        // Permission, location and the GPS provider are all on before the settings result is
        // given.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLocationEnabled(true);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // the location settings dialog answers yes
        entrance.onActivityResult(QueueManagementEntranceFragment.REQUEST_TRACKER_CHECK_SETTINGS, Activity.RESULT_OK, null);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.49);
        fix.setLongitude(-0.11);
        fix.setAccuracy(10);
        // simulateLocation hands the fix to the listeners registered with the location manager.
        shadowOf(locations).simulateLocation(fix);
        AppHost.settle();
        // The fix's latitude of 51.49 must end up saved as the last location.
        assertEquals(51.49, SettingsController.getLastLocation(context).getLatitude(), 1e-9);
    }
}
