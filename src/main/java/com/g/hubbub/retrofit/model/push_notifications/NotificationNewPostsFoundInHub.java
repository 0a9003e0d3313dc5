/*
 * Gson-mapped push payload announcing new posts in a hub, with getters only. It implements
 * Serializable, so Java serialization can carry it.
 */
package com.g.hubbub.retrofit.model.push_notifications;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * Push: a hub has new posts.
 */
public class NotificationNewPostsFoundInHub implements Serializable {

    @SerializedName("hub_id")
    private String hubId;
    @SerializedName("db_id")
    private String dbId;
    @SerializedName("osm_id")
    private String osmId;
    @SerializedName("hub_name")
    private String hubName;
    @SerializedName("message")
    private String message;
    /**
     * Primitive int: when new_post_count is absent, Gson leaves this at 0 rather than null.
     */
    @SerializedName("new_post_count")
    private int newPostCount;

    public String getHubId() {
        return hubId;
    }

    public String getDbId() {
        return dbId;
    }

    public String getOsmId() {
        return osmId;
    }

    public String getHubName() {
        return hubName;
    }

    public String getMessage() {
        return message;
    }

    public int getNewPostCount() {
        return newPostCount;
    }
}
