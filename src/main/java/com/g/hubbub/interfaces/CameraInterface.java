package com.g.hubbub.interfaces;

/**
 * Told what the camera screen produced: the path of a photo or a video, or that the user went back.
 */
public interface CameraInterface {

    void photoTaken(String photoPath);

    void videoTaken(String videoPath);

    /**
     * The user left the camera without a photo or video.
     */
    void onBackPressed();
}
