package com.otaliastudios.cameraview;

import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.PictureFormat;
import com.otaliastudios.cameraview.engine.CameraEngine;
import com.otaliastudios.cameraview.size.Size;
import com.otaliastudios.cameraview.video.RecorderHost;

import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * Plays the camera engine (no camera device under Robolectric): hands a CameraView's listeners a
 * taken picture through the view's own engine callbacks, as the library's engine does, and records
 * a video with the library's recorder hand-over.
 */
public final class CameraEngineHost {

    public static void pictureTaken(CameraView view, byte[] jpeg, int width, int height) {
        PictureResult.Stub stub = new PictureResult.Stub();
        stub.data = jpeg;
        stub.size = new Size(width, height);
        stub.rotation = 0;
        stub.facing = Facing.BACK;
        stub.format = PictureFormat.JPEG;
        // The result goes through the view's own callbacks, so its listeners are reached as for a
        // real capture.
        view.mCameraCallbacks.dispatchOnPictureTaken(stub);
    }

    // the view's camera records into the file, which is written when the recording is stopped
    public static void recording(CameraView view, File file) {
        // These are private fields of the library, read and set by name. The names must match the
        // library's.
        CameraEngine engine = ReflectionHelpers.getField(view, "mCameraEngine");
        // The engine is the recorder's result listener, so the finished video reaches the view
        // through the engine.
        RecorderHost recorder = new RecorderHost(engine);
        ReflectionHelpers.setField(engine, "mVideoRecorder", recorder);
        VideoResult.Stub stub = new VideoResult.Stub();
        stub.file = file;
        recorder.start(stub);
    }
}
