package com.g.hubbub.retrofit.model.profile_Content;

/**
 * Media recorded for a user's profile; CONTENT_TYPE names the kind of file.
 */
public class ProfileContent {

    /**
     * Only photos and videos; files are not a profile content type.
     */
    public enum CONTENT_TYPE {
        PHOTO, VIDEO
    }
}
