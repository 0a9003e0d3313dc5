package com.g.hubbub;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.startup.InitializationProvider;

import com.g.hubbub.controllers.RegisterController;
import com.g.hubbub.retrofit.RetrofitHelper;
import com.squareup.picasso.PicassoProvider;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.ReplacementServer;

/**
 * What the tests and the start command need of the host: the replacement server on loopback with
 * the app pointed at it, the app's start-up providers, a registered user, and a main looper run
 * until an answer has come.
 */
public final class AppHost {

    public static ReplacementServer server;

    public static ReplacementServer start() throws Exception {
        // each test is a new start of the app: the event bus and the local broadcasts of an
        // earlier one, with the subscribers and receivers its screens left, are gone
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        server = new ReplacementServer();
        // Port 0 lets the system pick a free port, so the base URL can only be read after the
        // start.
        server.start(0);
        // The app's requests go to this server for as long as the property is set.
        System.setProperty(RetrofitHelper.BASE_URL_PROPERTY, server.getBaseUrl());
        // what the device does at the app's start: the manifest's providers are created
        Robolectric.setupContentProvider(InitializationProvider.class);
        Robolectric.setupContentProvider(PicassoProvider.class);
        // frames come at a display's pace, not back to back
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        return server;
    }

    public static void stop() {
        server.stop();
        // The property is cleared so that the next start points the app at its own port.
        System.clearProperty(RetrofitHelper.BASE_URL_PROPERTY);
    }

    // a user registered by the one-tap sign-up, as the first registration slide does it
    public static void registerUser() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The flag is an array element because the anonymous listener can only capture effectively
        // final locals.
        final boolean[] done = new boolean[1];
        RegisterController.getInstance().register_temporary(context, new RegisterController.RegisterListener() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onError() {
            }
        });
        // onError leaves done false, so a failed registration ends in the await's assertion rather
        // than hanging.
        await(() -> done[0]);
    }

    public static void settle() {
        // Runs every task that is due on the main looper, which is where the answers are posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // runs the main looper (where answers are posted) until done, for at most ten seconds
    public static void await(BooleanSupplier done) throws InterruptedException {
        // 400 rounds of 25 ms make the ten seconds. The check after the loop lets an answer from
        // the last round still pass.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            settle();
            Thread.sleep(25);
        }
        assertTrue("no answer in time", done.getAsBoolean());
    }
}
