/*
 * Runs ChooseMediaAppStoryActivity under AppHost and drives its camera fragment through the
 * shutter view: a click followed by a picture handed in through CameraEngineHost, or a long press
 * that records until the maximum duration passes on the main looper. Each test opens the picker
 * through openPicker, which also registers a local-broadcast receiver that keeps the last upload
 * intent in upload, so the upload after capture can be awaited. Assertions cover the result
 * intent, the saved thumbnail, the upload broadcast's extras, the camera mode after an empty
 * recording and the seconds counter after a pause.
 */
package com.g.hubbub.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.g.hubbub.AppHost;
import com.g.hubbub.R;
import com.g.hubbub.activity.ChooseMediaAppStoryActivity;
import com.otaliastudios.cameraview.CameraEngineHost;
import com.otaliastudios.cameraview.controls.Mode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.os.Looper;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

// Job 9: a photo taken with the camera of the app-wide story picker is saved, uploaded as a story and handed back.
@RunWith(RobolectricTestRunner.class)
public class CameraCaptureTest {

    /**
     * Every test runs between AppHost.start here and AppHost.stop in tearDown.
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
     * One slot so the anonymous receiver can store what it gets; null until a
     * broadcast_file_upload_success intent arrives, and overwritten by any later one.
     */
    public final Intent[] upload = new Intent[1];
    /**
     * Kept so a test can move the activity through its lifecycle after setup, as the pause test
     * does.
     */
    public ActivityController<ChooseMediaAppStoryActivity> picker;

    // a registered user with the camera allowed opens the picker as the dashboard does for a story of no hub
    public final ChooseMediaAppStoryActivity openPicker() throws Exception {
        AppHost.registerUser();
        Context context = RuntimeEnvironment.getApplication();
        // Granted before buildActivity, so all three are in place while setup runs create, start
        // and resume.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registered before the picker exists, so an upload broadcast sent at any time after
        // capture is caught.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                upload[0] = intent;
            }
        }, new IntentFilter("broadcast_file_upload_success"));
        // setup() takes the activity through create, start and resume, so the shutter view can be
        // found at once.
        picker = Robolectric.buildActivity(ChooseMediaAppStoryActivity.class,
                new Intent(context, ChooseMediaAppStoryActivity.class)).setup();
        ChooseMediaAppStoryActivity activity = picker.get();
        AppHost.settle();
        return activity;
    }

    @Test
    public void aPhotoTakenBecomesAStoryAndIsHandedBack() throws Exception {
        ChooseMediaAppStoryActivity activity = openPicker();
        // the shutter, then the camera library hands over the picture it took
        activity.findViewById(R.id.custom_progressBar).performClick();
        // The picture is a 64 by 48 solid red JPEG at quality 95; the width passed with the bytes
        // is what the saved thumbnail is checked against below.
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        // Hands the bytes to the camera view as the picture just taken, after the click on the
        // shutter asked for one.
        CameraEngineHost.pictureTaken(activity.cameraFragment.cameraView, jpeg.toByteArray(), 64, 48);
        AppHost.settle();

        // The picker finishes with RESULT_OK and returns the temporaryUserPostId it holds, so the
        // caller can match the later upload to the post it shows.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(activity.temporaryUserPostId, result.getStringExtra("temporaryUserPostId"));
        Bitmap saved = BitmapFactory.decodeFile(result.getStringExtra("thumbnailPath"));
        assertEquals(64, saved.getWidth());
        // Centre pixel (32, 24) of the decoded file; JPEG shifts colours slightly, so red is only
        // required above 200 and green below 60.
        assertTrue(Color.red(saved.getPixel(32, 24)) > 200 && Color.green(saved.getPixel(32, 24)) < 60);

        // the server took it as a story post
        AppHost.await(() -> upload[0] != null);
        // The upload completes after the activity has finished, hence the wait above; its
        // dummyUserPostId must equal the temporaryUserPostId handed back.
        assertEquals(activity.temporaryUserPostId, upload[0].getStringExtra("dummyUserPostId"));
        assertNotNull(upload[0].getStringExtra("user_post_id"));
    }

    @Test
    public void aRecordingHeldToItsLimitBecomesAVideoStory() throws Exception {
        ChooseMediaAppStoryActivity activity = openPicker();
        // a long press on the shutter records; the camera library writes the video to the file it is given
        activity.findViewById(R.id.custom_progressBar).performLongClick();
        // The fragment picks this output file at the long press; 2048 zero bytes written into it
        // act as the video the camera library would write.
        File video = activity.cameraFragment.rawVideoOutputFile;
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[2048]);
        }
        // the ring fills over the longest recording, then the recording stops
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(activity.cameraFragment.maxRecordingDurationMillis + 500));

        // The looper was advanced to 500 ms past maxRecordingDurationMillis without real waiting,
        // so the timed stop has fired and the written file is handed back.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(video.getPath(), shadowOf(activity).getResultIntent().getStringExtra("editedFilePath"));
        AppHost.await(() -> upload[0] != null);
        // The default true makes a missing isImage extra fail too, so only an explicit false
        // passes.
        assertEquals(false, upload[0].getBooleanExtra("isImage", true));
        assertNotNull(upload[0].getStringExtra("user_post_id"));
    }

    // a recording whose limit came with no file frees the shutter: a long press records again
    @Test
    public void aRecordingThatLeftNoFileAtItsLimitFreesTheShutter() throws Exception {
        ChooseMediaAppStoryActivity activity = openPicker();
        View shutter = activity.findViewById(R.id.custom_progressBar);
        shutter.performLongClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(activity.cameraFragment.maxRecordingDurationMillis + 500));
        // No file was written before the limit, yet the view is back in PICTURE mode, and the
        // second long press must switch it to VIDEO, showing recording can start again.
        assertEquals(Mode.PICTURE, activity.cameraFragment.cameraView.getMode());
        shutter.performLongClick();
        assertEquals(Mode.VIDEO, activity.cameraFragment.cameraView.getMode());
    }

    // paused mid-recording: the recording's count of seconds ends with it
    @Test
    public void aRecordingPausedStopsItsCount() throws Exception {
        ChooseMediaAppStoryActivity activity = openPicker();
        activity.findViewById(R.id.custom_progressBar).performLongClick();
        picker.pause();
        // Read right after pause; the main looper is not advanced, and the 1.5 s of real time
        // gives the counter room to change if it still ran.
        int seconds = activity.cameraFragment.recordingSeconds;
        Thread.sleep(1500);
        assertEquals(seconds, activity.cameraFragment.recordingSeconds);
    }

    // the camera writes the video when the recording stops; it is handed back once written
    @Test
    public void aRecordingIsHandedBackOnceTheCameraHasWrittenIt() throws Exception {
        ChooseMediaAppStoryActivity activity = openPicker();
        activity.findViewById(R.id.custom_progressBar).performLongClick();
        File video = activity.cameraFragment.rawVideoOutputFile;
        // The camera is told to record into the fragment's file before the limit passes; the
        // hand-back follows the write, so the test waits for isFinishing.
        CameraEngineHost.recording(activity.cameraFragment.cameraView, video);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(activity.cameraFragment.maxRecordingDurationMillis + 500));
        AppHost.await(activity::isFinishing);
        assertEquals(video.getPath(), shadowOf(activity).getResultIntent().getStringExtra("editedFilePath"));
        // The handed-back file must hold 2048 bytes, so what the camera wrote is left whole.
        assertEquals(2048, video.length());
    }
}
