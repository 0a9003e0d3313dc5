/*
 * Runs the app under Robolectric from SplashActivity and follows every activity it starts. After
 * each screen it takes the next started intent, builds that activity, lets the main looper settle
 * and records the screen through show. The registration screen is signed up, so it leads on to the
 * next activity. The walk ends after HomeActivity has shown its tabs, or as soon as no activity
 * was started. The shared screenCount gives each saved picture a two-digit prefix, so the files
 * sort in the order they were shown.
 */
package com.g.hubbub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.g.hubbub.AppInto.IntroMainDashboard;
import com.g.hubbub.activity.HomeActivity;
import com.g.hubbub.custom_views.SwitchButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;


/**
 * The start command (see README): starts the app under Robolectric with the replacement server on
 * loopback, follows the screens it opens, prints each one and saves a picture of it to
 * target/screens. On the first registration slide it does what a new user does: both consents on,
 * then the sign-up button; on the dashboard it opens each tab.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

    /**
     * Raised by one on each call of show; it becomes the file name's prefix.
     */
    public int screenCount;

    @Before
    public void startServer() throws Exception {
        AppHost.start();
    }

    @After
    public void stopServer() {
        AppHost.stop();
    }

    @Test
    public void start() throws Exception {
        // setup takes the activity through its start-up lifecycle, so it is resumed and visible
        // before the first picture.
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(activity);
        Intent next;
        // Both the application's queue and the current activity's queue are checked, because
        // either context can start the next screen. getNextStartedActivity removes the intent it
        // returns, so no screen is followed twice.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                || (next = shadowOf(activity).getNextStartedActivity()) != null) {
            // The class comes from the intent's component; asSubclass throws if the named class is
            // not an activity.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, next).setup().get();
            settle();
            show(activity);
            // The registration screen is matched by its simple name only.
            if (activity instanceof FragmentActivity && type.getSimpleName().equals("RegistrationMainActivity")) {
                signUp(activity);
            } else if (activity instanceof HomeActivity) {
                showTabs((HomeActivity) activity);
                // The walk stops at home, and any activity home starts is not followed.
                break;
            }
        }
    }

    // both consents on, then the sign-up button
    public final void signUp(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        ((SwitchButton) root.findViewById(R.id.sbTermsOfService)).setChecked(true);
        ((SwitchButton) root.findViewById(R.id.sbPrivacy)).setChecked(true);
        settle();
        show(activity);
        ((Button) root.findViewById(R.id.btnRegisterSingleSignOn)).performClick();
        // peek leaves the intent in place for the loop in start to take. The wait is at most 100 ×
        // 50 ms = 5 s for the sign-up answer to start a screen. If none comes there is no
        // assertion: the loop in start simply finds nothing and ends.
        for (int i = 0; i < 100 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null
                && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            Thread.sleep(50);
            settle();
        }
    }

    public final void showTabs(HomeActivity home) throws Exception {
        Fragment dashboard = home.getSupportFragmentManager().findFragmentByTag("IntroMainDashboard");
        IntroMainDashboard intro = (IntroMainDashboard) dashboard;
        int count = intro.getmPagerAdapter().getCount();
        for (int i = 0; i < count; i++) {
            // false switches to the tab without the scroll animation.
            intro.getPager().setCurrentItem(i, false);
            settle();
            // The sleep gives work on other threads time to post its results, and the second
            // settle runs them.
            Thread.sleep(300);
            settle();
            Fragment tab = intro.getmPagerAdapter().getFragments().get(i);
            // Only the tab's own view is described, but the picture is still of the whole window.
            show(home, "tab " + i + " " + tab.getClass().getSimpleName(), tab.getView());
        }
    }

    public final void settle() {
        AppHost.settle();
    }

    public final void show(Activity activity) throws Exception {
        show(activity, "", activity.getWindow().getDecorView());
    }

    // prints the texts of shown, saves a picture of the whole screen
    public final void show(Activity activity, String detail, View shown) throws Exception {
        View root = activity.getWindow().getDecorView();
        screenCount++;
        // For example, screen 3 of HomeActivity with detail "tab 1 Foo" is named
        // "03-HomeActivity-tab_1_Foo".
        String name = String.format("%02d-%s%s", screenCount, activity.getClass().getSimpleName(),
                detail.isEmpty() ? "" : "-" + detail.replace(' ', '_'));
        System.out.println("SCREEN " + name + " :: " + (shown == null ? "" : describe(shown)));
        // A window that has not been laid out has no size, and a bitmap cannot be made with a zero
        // width, so only the texts are printed.
        if (root.getWidth() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the directory the tests run in.
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    // the texts that the screen shows
    public final String describe(View view) {
        // A hidden or gone view adds nothing, and neither do any of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder texts = new StringBuilder();
        // Each non-empty text is wrapped in brackets, children in order, depth first.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append('[').append(((TextView) view).getText()).append("] ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(describe(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
