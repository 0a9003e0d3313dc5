package com.g.hubbub.retrofit.model.community.post;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to a create-post request: the id the server gave the post.
 */
public class Response {

    /**
     * Null if the server answers without the key.
     */
    @SerializedName("userpost_id")
    private String userpostId;

    public String getUserpostId() {
        return userpostId;
    }
}
