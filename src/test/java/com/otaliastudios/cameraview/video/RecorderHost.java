package com.otaliastudios.cameraview.video;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Plays the camera's video recorder (no camera device under Robolectric): a recording under way
 * whose file is written when it is stopped, then handed over as the library's recorders do.
 */
public final class RecorderHost extends VideoRecorder {

    public RecorderHost(VideoResultListener listener) {
        super(listener);
    }

    @Override
    protected void onStart() {
    }

    @Override
    protected void onStop(boolean isCameraShutdown) {
        try (FileOutputStream out = new FileOutputStream(mResult.file)) {
            // 2048 zero bytes, so the result file exists and is not empty.
            out.write(new byte[2048]);
        } catch (IOException e) {
            // A write failure is kept in mError, and the result is dispatched with that error.
            mError = e;
        }
        dispatchResult();
    }
}
