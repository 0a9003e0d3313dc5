/*
 * Describes a chat message's author. The id, name, avatar and online state are fixed at
 * construction; the company fields are optional.
 */
package com.g.hubbub.retrofit.model.community.model;

/**
 * The author of a message in a chat list.
 */
public class User {

    private String id;
    private String name;
    private String avatar;
    private boolean online;
    private String companyName;
    private String companyTitle;

    public User(String id, String name, String avatar, boolean online) {
        this.id = id;
        this.name = name;
        this.avatar = avatar;
        this.online = online;
    }

    /**
     * Adds the company name to the four-argument form. No constructor sets the company title; only
     * setCompanyTitle does.
     */
    public User(String id, String name, String avatar, boolean online, String companyName) {
        this(id, name, avatar, online);
        this.companyName = companyName;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public boolean isOnline() {
        return online;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCompanyTitle() {
        return companyTitle;
    }

    public void setCompanyTitle(String companyTitle) {
        this.companyTitle = companyTitle;
    }
}
