package com.g.hubbub.items;

/**
 * A "posted at a hub" notification: the poster, the post and the hub's ids, name and type.
 */
public class JoinNotification {

    /**
     * Only this field can be assigned from outside; the others are read through getters only, and
     * this class never sets them.
     */
    public String profilePicURL;
    private String userName;
    private String body;
    private String userpostID;
    private String hubID;
    private String hubName;
    private String hubType;
    private String osmID;
    private String dbID;

    public String getUserName() {
        return userName;
    }

    public String getBody() {
        return body;
    }

    public String getUserpostID() {
        return userpostID;
    }

    public String getHubID() {
        return hubID;
    }

    public String getHubName() {
        return hubName;
    }

    public String getHubType() {
        return hubType;
    }

    public String getOsmID() {
        return osmID;
    }

    public String getDbID() {
        return dbID;
    }
}
