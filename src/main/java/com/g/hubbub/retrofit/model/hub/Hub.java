/*
 * Describes one hub as Gson reads it. Setters let the app change its ids, name, type and the admin
 * and matching flags; the thumbnail, descriptions and colour are read-only.
 */
package com.g.hubbub.retrofit.model.hub;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A hub (venue or event). Serializable, as it travels in Bundles under "hub".
 */
public class Hub implements Serializable {

    /**
     * hubId, dbId and osmId are three separate identifiers, each with its own getter and setter.
     */
    @SerializedName("hub_id")
    private String hubId;
    @SerializedName("db_id")
    private String dbId;
    @SerializedName("osm_id")
    private String osmId;
    @SerializedName("event_name")
    private String eventName;
    @SerializedName("type")
    private String type;
    @SerializedName("event_thumbnail")
    private String eventThumbnail;
    @SerializedName("short_description")
    private String shortDescription;
    @SerializedName("long_description")
    private String longDescription;
    @SerializedName("background_colour")
    private String backgroundColour;
    /**
     * Boxed, so an absent key stays null. The getters below turn that null into false, and the
     * setters always store a definite value.
     */
    @SerializedName("admin")
    private Boolean admin;
    @SerializedName("matching_enabled")
    private Boolean matching_enabled;

    public String getHubId() {
        return hubId;
    }

    public void setHubId(String hubId) {
        this.hubId = hubId;
    }

    public String getDbId() {
        return dbId;
    }

    public void setDbId(String dbId) {
        this.dbId = dbId;
    }

    public String getOsmId() {
        return osmId;
    }

    public void setOsmId(String osmId) {
        this.osmId = osmId;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getEventThumbnail() {
        return eventThumbnail;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public String getBackgroundColour() {
        return backgroundColour;
    }

    // a flag the server or the caller left out reads as false (callers unbox it)
    public Boolean getAdmin() {
        // Example: admin null or FALSE returns false, and TRUE returns true.
        return admin != null && admin;
    }

    public Boolean getMatching_enabled() {
        // Applies the same null-to-false rule as getAdmin, for matching_enabled.
        return matching_enabled != null && matching_enabled;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public void setMatching_enabled(boolean matching_enabled) {
        this.matching_enabled = matching_enabled;
    }
}
