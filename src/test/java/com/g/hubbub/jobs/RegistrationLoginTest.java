/*
 * Walks the registration slides in RegistrationMainActivity: member login by name or by email
 * leads to the enable-location slide, and then to HomeActivity. login goes the person's way
 * through the member login link, a field, both consent switches and the register button. pass
 * advances the main looper clock so delayed steps run. get reads server state over HTTP from
 * AppHost.server, and features exposes the app config's live features object for flags set during
 * a test. The other tests cover a location search timing out, the button disabling for a short
 * name, and a sign-up failing after the activity is destroyed.
 */
package com.g.hubbub.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.g.hubbub.AppHost;
import com.g.hubbub.R;
import com.g.hubbub.activity.HomeActivity;
import com.g.hubbub.activity.RegistrationMainActivity;
import com.g.hubbub.appConfig.AppConfigController;
import com.g.hubbub.controllers.SettingsController;
import com.g.hubbub.custom_views.SwitchButton;
import com.g.hubbub.fragments.EnableLocationFragment;
import com.g.hubbub.fragments.SingleSignOnFragment;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;

// Job 1: the member login by name on the registration slides, then the enable-location slide, then the dashboard.
@RunWith(RobolectricTestRunner.class)
public class RegistrationLoginTest {

    /**
     * No user is registered here; each test registers through the slides.
     */
    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    @Test
    public void memberLoginByNameThenLocationSlideOpensDashboard() throws Exception {
        RegistrationMainActivity activity = Robolectric.buildActivity(RegistrationMainActivity.class).setup().get();
        assertEquals(RegistrationMainActivity.SLIDE_SINGLE_SIGN_ON, activity.getIntroMain().getCurrentSlide());
        // no sign-up before both consents are on
        assertFalse(activity.pagerAdapter.slides.get(0).getView().findViewById(R.id.btnRegisterSingleSignOn).isEnabled());

        login(activity, R.id.etName, "Alice Walker");
        // Waits for the enable-location slide, which the slides reach only after the login
        // completes.
        AppHost.await(() -> activity.getIntroMain().getCurrentSlide() == RegistrationMainActivity.SLIDE_ENABLE_LOCATION);

        // the server knows the user by the name typed
        String profile = get("user_profile_get?user_id=" + SettingsController.getUserID(activity) + "&auth_key="
                + SettingsController.getAuthKey(activity) + "&view_user_id=" + SettingsController.getUserID(activity));
        // The profile is raw JSON, checked by substring for the exact name typed.
        assertTrue(profile, profile.contains("\"user_name\":\"Alice Walker\""));
        assertTrue(SettingsController.getIsUserRegistered(activity));

        // location not allowed: the slide shows; "not now" moves on to the dashboard
        pass(Duration.ofSeconds(1));
        // Index 2 of the slides is the enable-location slide.
        EnableLocationFragment location = (EnableLocationFragment) activity.pagerAdapter.slides.get(2);
        assertFalse(activity.isFinishing());
        location.getView().findViewById(R.id.notNow).performClick();
        pass(Duration.ofSeconds(1));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // "Not now" must start HomeActivity and finish the registration activity.
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    // with email registration on, the login asks only for an email address
    @Test
    public void memberLoginByEmail() throws Exception {
        // getAsJsonObject returns the config's own object, not a copy, so the added flag changes
        // the live config; the finally removes it so later tests see the default.
        JsonObject features = features();
        features.addProperty("emailAddressEnabledInRegistration", true);
        try {
            RegistrationMainActivity activity = Robolectric.buildActivity(RegistrationMainActivity.class).setup().get();
            login(activity, R.id.etEmail, "alice@example.org");
            AppHost.await(() -> activity.getIntroMain().getCurrentSlide() == RegistrationMainActivity.SLIDE_ENABLE_LOCATION);
            // The address typed is stored as the user's email.
            assertEquals("alice@example.org", SettingsController.getEmail(activity));
            assertTrue(SettingsController.getIsUserRegistered(activity));
        } finally {
            features.remove("emailAddressEnabledInRegistration");
        }
    }

    // the person's way to the login slide: the member login link, the field, both consents, the button
    public final void login(RegistrationMainActivity activity, int field, String text) {
        activity.getWindow().getDecorView().findViewById(R.id.tvMemberLogin).performClick();
        // Three seconds of looper time pass before the current slide is checked.
        pass(Duration.ofSeconds(3));
        assertEquals(RegistrationMainActivity.SLIDE_MEMBER_LOGIN, activity.getIntroMain().getCurrentSlide());
        // Index 1 of the slides is the member login slide.
        View slide = activity.pagerAdapter.slides.get(1).getView();
        slide.<EditText>findViewById(field).setText(text);
        // Text alone does not enable the button; both consents are still off.
        assertFalse(slide.findViewById(R.id.btnRegisterSingleSignOn).isEnabled());
        slide.<SwitchButton>findViewById(R.id.sbTermsOfService).setChecked(true);
        slide.<SwitchButton>findViewById(R.id.sbPrivacy).setChecked(true);
        pass(Duration.ofSeconds(1));
        // a consent switched off again takes the button back
        slide.<SwitchButton>findViewById(R.id.sbPrivacy).setChecked(false);
        assertFalse(slide.findViewById(R.id.btnRegisterSingleSignOn).isEnabled());
        slide.<SwitchButton>findViewById(R.id.sbPrivacy).setChecked(true);
        pass(Duration.ofSeconds(1));
        // The click comes only after the button has been enabled again.
        slide.findViewById(R.id.btnRegisterSingleSignOn).performClick();
    }

    /**
     * Calls getInstance first so the static config is loaded, then reads the private static field
     * by reflection, hence get(null), and returns its features object.
     */
    public static JsonObject features() throws Exception {
        AppConfigController.getInstance(RuntimeEnvironment.getApplication());
        Field config = AppConfigController.class.getDeclaredField("config");
        config.setAccessible(true);
        return ((JsonObject) config.get(null)).getAsJsonObject("features");
    }

    public final void pass(Duration time) {
        // idleFor moves the paused main looper's clock ahead and runs every task due within that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    public final String get(String endpoint) throws Exception {
        // The endpoint is joined straight onto the base URL; try-with-resources closes the stream.
        try (InputStream in = new URL(AppHost.server.getBaseUrl() + endpoint).openStream()) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body; an empty body throws NoSuchElementException.
            return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
    }

    // with location allowed and on, the slide looks for a fix once; a search that finds none ends, and no other starts
    @Test
    public void aLocationSearchThatFindsNothingEnds() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // Permission, location and the GPS provider are set before the activity is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.LocationManager locations = (android.location.LocationManager) context.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(locations).setLocationEnabled(true);
        shadowOf(locations).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        RegistrationMainActivity activity = Robolectric.buildActivity(RegistrationMainActivity.class).setup().get();
        // Jumps straight to the enable-location slide without any login.
        activity.goToNextSlide(RegistrationMainActivity.SLIDE_ENABLE_LOCATION);
        pass(Duration.ofSeconds(1));
        EnableLocationFragment location = (EnableLocationFragment) activity.pagerAdapter.slides.get(RegistrationMainActivity.SLIDE_ENABLE_LOCATION);
        // the location settings dialog answers yes
        location.onActivityResult(EnableLocationFragment.REQUEST_CHECK_SETTINGS, android.app.Activity.RESULT_OK, null);
        // After the settings answer, at least one location listener is registered.
        assertFalse(shadowOf(locations).getLocationUpdateListeners().isEmpty());
        // One second past SEARCH_TIMEOUT: by then every listener is gone and no new search has
        // registered one.
        pass(Duration.ofMillis(com.g.hubbub.location.LocationHandler.SEARCH_TIMEOUT + 1000));
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    // a name made too short again after both consents takes the login button back
    @Test
    public void aNameMadeTooShortAgainDisablesMemberLogin() throws Exception {
        RegistrationMainActivity activity = Robolectric.buildActivity(RegistrationMainActivity.class).setup().get();
        activity.getWindow().getDecorView().findViewById(R.id.tvMemberLogin).performClick();
        pass(Duration.ofSeconds(3));
        View slide = activity.pagerAdapter.slides.get(1).getView();
        EditText name = slide.findViewById(R.id.etName);
        View button = slide.findViewById(R.id.btnRegisterSingleSignOn);
        slide.<SwitchButton>findViewById(R.id.sbTermsOfService).setChecked(true);
        slide.<SwitchButton>findViewById(R.id.sbPrivacy).setChecked(true);
        // Each pass restores a valid name so the button is enabled, then sets the short value: two
        // letters and empty both disable it.
        for (String tooShort : new String[]{"Al", ""}) {
            name.setText("Alice Walker");
            assertTrue(button.isEnabled());
            name.setText(tooShort);
            assertFalse(tooShort, button.isEnabled());
        }
    }

    // a one-tap sign-up that fails after the person has left the slides is no crash
    @Test
    public void aSignUpFailingAfterTheSlidesAreGone() throws Exception {
        ActivityController<RegistrationMainActivity> controller = Robolectric.buildActivity(RegistrationMainActivity.class).setup();
        SingleSignOnFragment signOn = (SingleSignOnFragment) controller.get().pagerAdapter.slides.get(0);
        // The consent switches are set through the fragment's fields instead of looked up by id.
        signOn.termsSwitch.setChecked(true);
        signOn.privacySwitch.setChecked(true);
        // With the server stopped, the sign-up request fails.
        AppHost.server.stop();
        signOn.registerButton.performClick();
        // The activity is destroyed before the failure comes back.
        controller.pause().stop().destroy();
        // The test passes if the late failure causes no crash and the button is enabled again.
        AppHost.await(() -> signOn.registerButton.isEnabled());
    }
}
