package com.g.hubbub.retrofit.model;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to a post request (send or delete): the post's id.
 */
public class CreatePostModel {

    /**
     * Null if the answer has no userpost_id key, because Gson leaves the field unset.
     */
    @SerializedName("userpost_id")
    private String userpostId;

    public String getUserpostId() {
        return userpostId;
    }
}
