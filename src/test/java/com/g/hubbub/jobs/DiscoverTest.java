/*
 * Puts the dashboard's Discover tab in front of a fake camera and checks the list of objects it
 * names. Two Robolectric shadows make this possible: CameraPreview returns a bitmap the test
 * chooses as the TextureView's frame, and BusyCamera can make Camera.open throw. openDiscover
 * registers a user, adds a back camera, opens HomeActivity, pages to the tab whose view is
 * discover and signals the preview surface; showScene then fills the frame with one colour and
 * polls the list. Both shadows hold static state, which tearDown resets so no frame or busy flag
 * carries into the next test. The last test runs DiscoverFragment alone.
 */
package com.g.hubbub.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.g.hubbub.AppHost;
import com.g.hubbub.AppInto.IntroMainDashboard;
import com.g.hubbub.R;
import com.g.hubbub.activity.ChatActivity;
import com.g.hubbub.activity.HomeActivity;
import com.g.hubbub.activity.HubEventActivity;
import com.g.hubbub.activity.PlayAudioActivity;
import com.g.hubbub.fragments.DiscoverAltFragment;
import com.g.hubbub.fragments.DiscoverFragment;
import com.g.hubbub.fragments.ImageClassifier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowTextureView;

import java.time.Duration;

// Job 8: the Discover tab names what the camera shows, from the frames of its preview, and offers its chat.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DiscoverTest.CameraPreview.class, DiscoverTest.BusyCamera.class})
public class DiscoverTest {

    // The camera's preview: a TextureView holds the frame the camera last drew (none under Robolectric)
    @Implements(TextureView.class)
    public static class CameraPreview extends ShadowTextureView {
        /**
         * Static because Robolectric creates the shadow itself; null makes getBitmap return null,
         * the no-frame case.
         */
        public static Bitmap frame;

        @Implementation
        protected Bitmap getBitmap() {
            // A new immutable copy on each call, so the bitmap handed out is never the test's own
            // object.
            return frame == null ? null : frame.copy(Bitmap.Config.ARGB_8888, false);
        }
    }

    // The camera, which another app may hold
    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        /**
         * While true every Camera.open throws; otherwise opening falls through to ShadowCamera.
         */
        public static boolean busy;

        @Implementation
        protected static Camera open(int cameraId) {
            if (busy) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            return ShadowCamera.open(cameraId);
        }
    }

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() {
        // Static shadow state outlives a test, so it is cleared before AppHost stops.
        CameraPreview.frame = null;
        BusyCamera.busy = false;
        AppHost.stop();
    }

    // Set by openDiscover for the tests; tab is the pager index of the Discover page.
    public HomeActivity home;
    public RecyclerView detected;
    public IntroMainDashboard dashboard;
    public int tab;
    public DiscoverAltFragment discover;

    // a registered user with the camera allowed (a back camera) on the Discover tab; the preview's surface comes
    public final void openDiscover() throws Exception {
        AppHost.registerUser();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // One back camera at id 0 with orientation 90 is registered with ShadowCamera, so the tab
        // has a camera to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);

        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AppHost.settle();
        dashboard = (IntroMainDashboard) home.getSupportFragmentManager().findFragmentByTag("IntroMainDashboard");
        // The scan below stops at the first dashboard whose view is discover; with none, the index
        // runs past the end and get throws.
        tab = 0;
        while (!"discover".equals(dashboard.dashboards.get(tab).getView())) tab++;
        // Switches without smooth scrolling; the 200 ms idle lets the page's fragment be created
        // before it is fetched at the same index.
        dashboard.getPager().setCurrentItem(tab, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        discover = (DiscoverAltFragment) dashboard.getmPagerAdapter().getFragments().get(tab);

        // Robolectric never makes a real surface, so the listener is called by hand with a 320 by
        // 240 texture, the size of the frames showScene draws.
        discover.previewTexture.getSurfaceTextureListener()
                .onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
        detected = discover.getView().findViewById(R.id.rv_detected);
    }

    // the camera draws a scene of one colour into the preview; the list shows what it names
    public final String showScene(int colour) throws Exception {
        Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        frame.eraseColor(colour);
        CameraPreview.frame = frame;
        String shown = "";
        // Twelve rounds of 100 ms looper time plus 100 ms real sleep give main-thread posts and
        // work on other threads about 1.2 s; only the last reading is kept.
        for (int i = 0; i < 12; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            shown = "";
            // Each row's title followed by ";", so one object reads "Coffee Corner;" and an empty
            // list reads "".
            for (int c = 0; c < detected.getChildCount(); c++) {
                shown += ((TextView) detected.getChildAt(c).findViewById(R.id.detected_object_title)).getText() + ";";
            }
        }
        return shown;
    }

    @Test
    public void aFrameOfTheCameraShowsItsObjectWhoseChatOpens() throws Exception {
        openDiscover();
        // A red frame, rgb(200, 40, 30), must name Coffee Corner and nothing else.
        assertEquals("Coffee Corner;", showScene(Color.rgb(200, 40, 30)));

        // read: the object's chat opens
        detected.getChildAt(0).findViewById(R.id.detected_object_read).performClick();
        // The read button of the first row must start ChatActivity with the object's community id.
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("chat_coffee_corner", chat.getStringExtra("communityId"));
    }

    @Test
    public void theListFollowsTheSceneAndListenOpensAHubOrPlaysTheAudio() throws Exception {
        openDiscover();
        assertEquals("Coffee Corner;", showScene(Color.rgb(200, 40, 30)));
        // nothing it knows: the list empties
        assertEquals("", showScene(Color.GRAY));
        // Gray named nothing, so the list empties instead of keeping the last result; green then
        // names Garden Hub.
        assertEquals("Garden Hub;", showScene(Color.rgb(40, 180, 60)));

        // listen on an object with a hub opens the hub
        detected.getChildAt(0).findViewById(R.id.detected_object_listen).performClick();
        // Listen on a row whose object has a hub must start HubEventActivity.
        Intent hub = shadowOf(home).getNextStartedActivity();
        assertEquals(HubEventActivity.class.getName(), hub.getComponent().getClassName());

        // listen on an object with audio and no hub plays its audio
        assertEquals("Water Station;", showScene(Color.rgb(150, 40, 200)));
        // For the purple scene the listen button stays visible, and its click must start
        // PlayAudioActivity with the title and the audio file name as extras.
        View listen = detected.getChildAt(0).findViewById(R.id.detected_object_listen);
        assertEquals(View.VISIBLE, listen.getVisibility());
        listen.performClick();
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals(PlayAudioActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("Water Station", play.getStringExtra("title"));
        assertEquals("listen_tone.wav", play.getStringExtra("audio"));
    }

    // the camera held by another app: the tab stays up and names nothing
    @Test
    public void aBusyCameraLeavesTheTabEmpty() throws Exception {
        // Set before openDiscover, so the tab's first open of the camera already fails; the test
        // then needs only that nothing throws and the list stays empty.
        BusyCamera.busy = true;
        openDiscover();
        assertEquals("", showScene(Color.rgb(200, 40, 30)));
    }

    // away from the tab and back: the earlier classifier is closed and the new one names the scene
    @Test
    public void backOnTheTabTheEarlierClassifierIsClosed() throws Exception {
        openDiscover();
        ImageClassifier first = discover.imageClassifier;
        // Any page other than Discover: page 1 when Discover is page 0, otherwise page 0.
        dashboard.getPager().setCurrentItem(tab == 0 ? 1 : 0, false);
        dashboard.getPager().setCurrentItem(tab, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // After leaving and returning, the first classifier's runtime must be null, and the next
        // scene must still be named.
        assertEquals(null, first.runtime);
        assertEquals("Coffee Corner;", showScene(Color.rgb(200, 40, 30)));
    }

    // the camera-view variant of the page, away and back: the earlier classify thread and classifier end
    @Test
    public void theCameraViewPageAwayAndBackEndsTheEarlierThreadAndClassifier() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DiscoverFragment page = new DiscoverFragment();
        // A bare FragmentActivity hosts the page; commitNow makes its view exist before
        // announceAppeared runs.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // The appear and disappear calls are made directly; the thread and classifier of the first
        // appearance are kept before the second cycle.
        page.announceAppeared();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        HandlerThread thread = page.backgroundThread;
        ImageClassifier classifier = page.imageClassifier;
        page.announceDisappeared();
        page.announceAppeared();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Waits up to one second for the kept thread to end; it must then be dead and the kept
        // classifier's runtime null.
        thread.join(1000);
        assertFalse(thread.isAlive());
        assertEquals(null, classifier.runtime);
    }
}
