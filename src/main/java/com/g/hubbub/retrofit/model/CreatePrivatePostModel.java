package com.g.hubbub.retrofit.model;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to message_send: the id the server gave the private message.
 */
public class CreatePrivatePostModel {

    /**
     * This uses the same JSON key as CreatePostModel; only the Java field's casing differs.
     */
    @SerializedName("userpost_id")
    private String userPostId;

    public String getUserPostId() {
        return userPostId;
    }
}
