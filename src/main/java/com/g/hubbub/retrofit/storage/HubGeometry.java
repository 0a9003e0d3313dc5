package com.g.hubbub.retrofit.storage;

import com.g.hubbub.retrofit.model.hub.Hub;
import com.google.gson.annotations.SerializedName;

/**
 * The outline of a hub on the map: coordinates is a closed polygon of [lat, lng] points.
 * linkedHub is the hub that is added to the dashboard while the user is inside the outline.
 */
public class HubGeometry {

    @SerializedName("osm_id")
    private String osmId;
    @SerializedName("db_id")
    private String dbId;
    /**
     * Index 0 of each inner array is latitude and index 1 is longitude, as isLocationWithinBounds
     * reads them.
     */
    @SerializedName("coordinates")
    private double[][] coordinates;
    /**
     * Null when the outline has no linked hub; the check-in then sends osmId instead.
     */
    @SerializedName("linked_hub")
    private Hub linkedHub;

    public String getOsmId() {
        return osmId;
    }

    public String getDbId() {
        return dbId;
    }

    public double[][] getCoordinates() {
        return coordinates;
    }

    public Hub getLinkedHub() {
        return linkedHub;
    }
}
