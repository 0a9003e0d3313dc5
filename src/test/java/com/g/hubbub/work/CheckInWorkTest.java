/*
 * Runs the check-in workers the way WorkManager would, each on a daemon thread of its own, and
 * checks the result of each. A location fix or the hub's Wi-Fi network must check the user into
 * hub-1. Each check-in is seen twice: as a local broadcast recorded in checkedIn, and in the
 * people list the test server returns for hub-1. setUp must run first: it registers a user, whose
 * auth key and id hubPeople sends to the server. The last test drives the background check-in
 * service from the restart broadcast through to its destruction.
 */
package com.g.hubbub.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;

import com.g.hubbub.AppHost;
import com.g.hubbub.activity.HomeActivity;
import com.g.hubbub.controllers.SettingsController;
import com.g.hubbub.service.CheckinBackgroundService;
import com.g.hubbub.service.RestartServiceReceiver;
import com.g.hubbub.utils.ConstantValues;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.FutureTask;

// The periodic check-in workers: a location fix or a Wi-Fi network of hub-1 checks the user in there.
@RunWith(RobolectricTestRunner.class)
public class CheckInWorkTest {

    private Application app;
    // hub ids of the app's check-in broadcasts
    private final List<String> checkedIn = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        AppHost.registerUser();
        app = RuntimeEnvironment.getApplication();
        // The receiver is registered before each test runs, so no check-in broadcast sent during
        // the test is missed. It records the hub id extra of each broadcast, duplicates included.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                checkedIn.add(intent.getStringExtra(ConstantValues.HUB_DIMENSION_CHECK_INTENT_EXTRA));
            }
        }, new IntentFilter(ConstantValues.HUB_DIMENSION_CHECK_BROADCAST));
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    // what WorkManager does for a due request: the default factory builds the worker, then a thread of its own runs doWork
    private FutureTask<ListenableWorker.Result> runWork(Class<? extends Worker> workClass) {
        // The worker gets a random id, empty input data, no tags and an executor that runs tasks
        // inline. The default worker factory is passed here as well.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, 0, Runnable::run, null, WorkerFactory.getDefaultWorkerFactory(),
                null, null);
        // The default factory creates the worker class named here with the test's context and
        // these parameters.
        Worker worker = (Worker) WorkerFactory.getDefaultWorkerFactory()
                .createWorkerWithDefaultFallback(app, workClass.getName(), params);
        // Wrapping doWork in a FutureTask lets callers poll isDone while the worker waits for a
        // fix, or block on get. The thread is a daemon so that a worker still waiting does not
        // hold the JVM open.
        FutureTask<ListenableWorker.Result> work = new FutureTask<>(worker::doWork);
        Thread thread = new Thread(work);
        thread.setDaemon(true);
        thread.start();
        return work;
    }

    // the location work, once its search listens for fixes
    private FutureTask<ListenableWorker.Result> runLocationWork(LocationManager lm) throws Exception {
        AppHost.settle();
        // The listener count is taken before the work starts. The wait that follows then ends only
        // once this worker has added its own listener, so a fix simulated afterwards reaches it
        // instead of being lost.
        int listening = shadowOf(lm).getLocationUpdateListeners().size();
        FutureTask<ListenableWorker.Result> work = runWork(CheckInBackgroundWork.class);
        AppHost.await(() -> shadowOf(lm).getLocationUpdateListeners().size() > listening);
        return work;
    }

    private static Location fix(double lat, double lng) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // The fix reports an accuracy of 30 m and the current time. A rough fix made from it only
        // needs to raise the accuracy.
        location.setAccuracy(30);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    // the people the server lists in hub-1
    private String hubPeople() throws Exception {
        // The auth key and user id are URL-encoded for the form body of the POST that get_hub_data
        // receives.
        String form = "auth_key=" + URLEncoder.encode(SettingsController.getAuthKey(app), "UTF-8")
                + "&user_id=" + URLEncoder.encode(SettingsController.getUserID(app), "UTF-8") + "&hub_id=hub-1";
        HttpURLConnection c = (HttpURLConnection) new URL(AppHost.server.getBaseUrl() + "get_hub_data").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // Only the text between the "people_categories" and "chats" keys is kept, so
            // contains(me) matches the people part alone. If either key is missing, indexOf
            // returns -1 and substring throws.
            return body.substring(body.indexOf("\"people_categories\""), body.indexOf("\"chats\""));
        }
    }

    @Test
    public void locationFixInsideHubChecksIn() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        String me = SettingsController.getUserID(app);
        // The user must not be in hub-1 beforehand, or the later contains check would prove
        // nothing.
        assertFalse(hubPeople().contains(me));

        FutureTask<ListenableWorker.Result> work = runLocationWork(lm);
        // the work is not finished before its fix has come
        AppHost.settle();
        // The worker is still waiting at this point, which shows that it blocks on the location
        // search rather than on a stored location.
        assertFalse(work.isDone());
        shadowOf(lm).simulateLocation(fix(51.505, -0.125));
        AppHost.await(work::isDone);
        assertEquals(ListenableWorker.Result.success(), work.get());
        // The broadcast may come after doWork has returned, so the test waits for it on its own.
        AppHost.await(() -> !checkedIn.isEmpty());

        assertEquals(List.of("hub-1"), checkedIn);
        assertTrue(hubPeople().contains(me));
        // the fix also asked the background check-in service to check the regions there
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CheckinBackgroundService.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("checkRegions", false));
        assertEquals(51.505, started.getDoubleExtra("lat", 0), 1e-9);
    }

    @Test
    public void hubWifiNetworkChecksIn() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HarbourHub");
        shadowOf(info).setBSSID("AA:BB:CC:DD:EE:FF");
        shadowOf(info).setNetworkId(3);
        // The worker is expected to match this network to hub-1 without any location fix.
        shadowOf(wifi).setConnectionInfo(info);

        // get blocks until doWork returns on its thread.
        assertEquals(ListenableWorker.Result.success(), runWork(CheckInWiFiHotSpotWork.class).get());
        AppHost.await(() -> !checkedIn.isEmpty());

        assertEquals(List.of("hub-1"), checkedIn);
        assertTrue(hubPeople().contains(SettingsController.getUserID(app)));
    }

    @Test
    public void onlyAnAccurateFixInsideTheOutlineChecksIn() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        // inside, but only to within 2 km: not used
        Location rough = fix(51.505, -0.125);
        // The position is still inside, but an accuracy of 2000 m is meant to keep this fix from
        // checking in.
        rough.setAccuracy(2000);
        runLocationWork(lm);
        shadowOf(lm).simulateLocation(rough);
        // near hub-1 (the server sends its outline) but outside it
        runLocationWork(lm);
        shadowOf(lm).simulateLocation(fix(51.495, -0.125));
        // inside
        runLocationWork(lm);
        shadowOf(lm).simulateLocation(fix(51.509, -0.121));
        // After the first check-in, twenty rounds of settle and a 25 ms sleep give any further
        // broadcasts time to come in. The single "hub-1" entry then shows that the rough fix and
        // the outside fix checked in nowhere, and that the inside fix did not check in twice.
        AppHost.await(() -> !checkedIn.isEmpty());
        for (int i = 0; i < 20; i++) {
            AppHost.settle();
            Thread.sleep(25);
        }
        assertEquals(List.of("hub-1"), checkedIn);
    }

    @Test
    public void checkInServiceStartedByRestartBroadcastChecksInAtLastLocation() throws Exception {
        SettingsController.saveLastLocation(app, fix(51.505, -0.125));
        // the dashboard hands a background fix on in the restart broadcast
        Robolectric.buildActivity(HomeActivity.class).setup().get().broadcastLocation(fix(51.505, -0.125));
        // the dashboard checks in there itself as well
        AppHost.await(() -> !checkedIn.isEmpty());
        // Clearing the list here means that the next entry can come only from the service.
        checkedIn.clear();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CheckinBackgroundService.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("checkRegions", false));

        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The service is built from the intent the dashboard started, then created and given one
        // start command (flags 0, start id 1).
        ServiceController<CheckinBackgroundService> service = Robolectric.buildService(CheckinBackgroundService.class, started)
                .create().startCommand(0, 1);
        try {
            AppHost.await(() -> !checkedIn.isEmpty());
            assertEquals(List.of("hub-1"), checkedIn);
            // a location search of its polling is under way
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            shadowOf(lm).setLocationEnabled(true);
            shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
            service.get().retrieveNetworkLocation();
        } finally {
            // The service is destroyed even if an assertion above fails.
            service.destroy();
        }
        // once destroyed, its polling and location search have ended, and it asks this app's receiver to start it again
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        // A java.util.Timer that has been cancelled throws IllegalStateException from schedule, so
        // this shows that destroy cancelled the service's timer.
        assertThrows(IllegalStateException.class, () -> service.get().timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 1000));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast sent must be the restart action, addressed only to this app's
        // package.
        assertEquals(RestartServiceReceiver.ACTION_RESTART_SERVICE, sent.get(sent.size() - 1).getAction());
        assertEquals(app.getPackageName(), sent.get(sent.size() - 1).getPackage());
    }
}
