package com.otaliastudios.cameraview;

import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.PictureFormat;
import com.otaliastudios.cameraview.size.Size;

/**
 * Plays the camera engine (no camera device under Robolectric): hands a CameraView's listeners a
 * taken picture through the view's own engine callbacks, as the library's engine does.
 */
public final class CameraEngineHost {

    public static void pictureTaken(CameraView view, byte[] jpeg, int width, int height) {
        PictureResult.Stub stub = new PictureResult.Stub();
        stub.data = jpeg;
        stub.size = new Size(width, height);
        stub.rotation = 0;
        stub.facing = Facing.BACK;
        stub.format = PictureFormat.JPEG;
        view.mCameraCallbacks.dispatchOnPictureTaken(stub);
    }
}
