/*
 * Holds one push-built message as six values fixed at construction: the fields are private and
 * only the constructor writes them, so an instance never changes once made.
 */
package com.g.hubbub.items;

/**
 * A message built from push extras. datetime is epoch milliseconds.
 */
public class Message {

    private String body;
    private String userName;
    private int type;
    private long datetime;
    private long id;
    private String profilePicUrl;

    /**
     * Stores each argument as given, without checks, so null strings stay null.
     */
    public Message(String body, String userName, int type, long datetime, long id, String profilePicUrl) {
        this.body = body;
        this.userName = userName;
        this.type = type;
        this.datetime = datetime;
        this.id = id;
        this.profilePicUrl = profilePicUrl;
    }

    public String getBody() {
        return body;
    }

    public String getUserName() {
        return userName;
    }

    public int getType() {
        return type;
    }

    public long getDatetime() {
        return datetime;
    }

    public long getId() {
        return id;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }
}
