package com.g.hubbub.retrofit.model;

import com.google.gson.annotations.SerializedName;

/**
 * The network a user picked on a Flutter screen.
 */
public class NetworkSelectionModel {

    /**
     * Both fields are null if the JSON from the Flutter screen leaves that key out.
     */
    @SerializedName("network_id")
    private String networkId;
    @SerializedName("network_name")
    private String networkName;

    public String getNetworkId() {
        return networkId;
    }

    public String getNetworkName() {
        return networkName;
    }
}
