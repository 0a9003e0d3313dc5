package com.g.hubbub.retrofit.model.hub;

import com.google.gson.annotations.SerializedName;

/**
 * A sponsor logo on a hub page; www is the page it links to.
 */
public class SponsorIcon {

    @SerializedName("image")
    private String image;
    /**
     * The key stays "www" through SerializedName; the value is null when the JSON omits it.
     */
    @SerializedName("www")
    private String www;

    public String getImage() {
        return image;
    }

    public String getWww() {
        return www;
    }
}
