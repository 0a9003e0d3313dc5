package com.g.hubbub.retrofit.model;

import com.google.gson.annotations.SerializedName;

/**
 * The hub (and chat) a post belongs to. Its hub fields have Hub's JSON names, so a Community converts to a Hub through Gson.
 */
public class Community {

    /**
     * dbId, osmId and eventName have no getters here. They reach callers only through the Gson
     * conversion to Hub.
     */
    @SerializedName("hub_id")
    private String hubId;
    @SerializedName("db_id")
    private String dbId;
    @SerializedName("osm_id")
    private String osmId;
    @SerializedName("event_name")
    private String eventName;
    @SerializedName("community_id")
    private String communityId;
    @SerializedName("community_name")
    private String communityName;

    public String getHubId() {
        return hubId;
    }

    public String getCommunityId() {
        return communityId;
    }

    public String getCommunityName() {
        return communityName;
    }
}
