/*
 * Gson-mapped push payload for a new chat in a hub, readable only through getters. It carries the
 * hub identifiers and the chat's id and name. It implements Serializable, so Java serialization
 * can carry it along with its String fields.
 */
package com.g.hubbub.retrofit.model.push_notifications;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * Push: a new chat was created in a hub.
 */
public class NotificationNewCommunityFoundInHub implements Serializable {

    @SerializedName("hub_id")
    private String hubId;
    @SerializedName("db_id")
    private String dbId;
    @SerializedName("osm_id")
    private String osmId;
    @SerializedName("hub_name")
    private String hubName;
    /**
     * The chat id and name come from separate keys, so either one can be null on its own.
     */
    @SerializedName("community_id")
    private String communityId;
    @SerializedName("community_name")
    private String communityName;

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

    public String getCommunityId() {
        return communityId;
    }

    public String getCommunityName() {
        return communityName;
    }
}
