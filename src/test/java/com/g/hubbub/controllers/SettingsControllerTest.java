/*
 * Checks three parts of SettingsController under Robolectric, using the application's settings.
 * The first test covers which activity-result request codes are left to fragments. The second
 * covers how dashboard tabs and temporary tabs are saved and read back, and which hub ids count as
 * joined. The third covers which first screen is launched before and after registration is marked
 * complete. Tabs are built by the tab helper, which attaches a hub only when an id is given.
 */
package com.g.hubbub.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import com.g.hubbub.activity.HomeActivity;
import com.g.hubbub.activity.RegistrationMainActivity;
import com.g.hubbub.retrofit.model.Dashboard;
import com.g.hubbub.retrofit.model.hub.Hub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class SettingsControllerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static Dashboard tab(String title, String view, String hubId) {
        Hub hub = null;
        if (hubId != null) {
            hub = new Hub();
            hub.setHubId(hubId);
        }
        // The sixth argument is whether a hub was attached, so it always matches the hub passed
        // after it.
        return new Dashboard(title, "icon_hub", view, null, false, hub != null, hub, 0);
    }

    @Test
    public void onlyRequestCodesRecodedForAFragmentAreLeftToTheFragment() {
        // request codes of a fragment's results (AndroidX's result registry) are 0x10000 and above
        assertTrue(SettingsController.onActivityResultHandleByFragmentItself((1 << 16) + 101));
        // 0xffff0001 is negative as an int and still counts. A code counts when any bit above the
        // low sixteen is set, not when it is simply larger than 0xffff.
        assertTrue(SettingsController.onActivityResultHandleByFragmentItself(0xffff0001));
        // the activity's own codes are routed by HomeActivity itself
        assertFalse(SettingsController.onActivityResultHandleByFragmentItself(101));
        // 0xffff = 65535 is the highest code with no bit above the low sixteen.
        assertFalse(SettingsController.onActivityResultHandleByFragmentItself(0xffff));
    }

    @Test
    public void savedDashboardTabsAreReadBackInOrderAndTheirHubsCountAsJoined() {
        SettingsController.saveDashboardItems(context,
                new ArrayList<>(Arrays.asList(tab("Welcome", "welcome", null), tab("Harbour", "community", "hub-1"))));
        Dashboard linked = tab("Dock", "community", "hub-2");
        SettingsController.addToTempDashboardItems(context, linked);
        // An equal tab for the same hub, but a separate object; only one of the two is kept, as
        // the size of 1 below shows.
        SettingsController.addToTempDashboardItems(context, tab("Dock", "community", "hub-2"));

        ArrayList<Dashboard> saved = SettingsController.getDashboardItems(context);
        assertEquals(2, saved.size());
        assertEquals("welcome", saved.get(0).getView());
        assertEquals("hub-1", saved.get(1).getHub().getHubId());
        assertEquals(1, SettingsController.getTempDashboardItems(context).size());
        // The joined set merges the hubs of saved and temporary tabs; the welcome tab has no hub
        // and adds nothing.
        assertEquals(new HashSet<>(Arrays.asList("hub-1", "hub-2")), SettingsController.getDashboardHubIds(context));
    }

    @Test
    public void registrationScreensOpenUntilTheRegistrationIsCompleteThenHome() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // With fresh settings the registration screen is chosen.
        SettingsController.chooseAndLaunchPreVerificationOrHomeActivity(activity);
        assertEquals(RegistrationMainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // After this call the same choice leads to HomeActivity.
        SettingsController.hasCompletedRegistration(activity);
        SettingsController.chooseAndLaunchPreVerificationOrHomeActivity(activity);
        // getNextStartedActivity removed the first intent, so this sees only the second launch.
        assertEquals(HomeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
