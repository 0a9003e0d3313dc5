package com.g.hubbub.items;

/**
 * A "liked your post" notification: who liked it, in which hub (name, geonet id) and the post body.
 */
public class Notification {

    /**
     * Only this field can be assigned from outside; the others are read through getters only.
     */
    public String profileImageURL;
    private String userName;
    private String name;
    private String body;
    private String geonetId;

    public String getUserName() {
        return userName;
    }

    public String getName() {
        return name;
    }

    public String getBody() {
        return body;
    }

    public String getGeonetId() {
        return geonetId;
    }
}
