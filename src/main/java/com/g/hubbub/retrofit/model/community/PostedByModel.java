/*
 * Holds the author data nested in a post. Gson fills it from the JSON keys, or the app builds one
 * with the constructor. There are no setters, so it is read-only after creation.
 */
package com.g.hubbub.retrofit.model.community;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * The author of a post, as the server sends it under "posted_by".
 */
public class PostedByModel implements Serializable {

    @SerializedName("user_id")
    private String userId;
    @SerializedName("profile_pic_url")
    private String profilePicUrl;
    @SerializedName("user_name")
    private String userName;
    @SerializedName("company_name")
    private String companyName;
    /**
     * The constructor does not take this, so it is null on an instance the app builds. It is set
     * only when the JSON carries "title".
     */
    @SerializedName("title")
    private String title;

    public PostedByModel(String userId, String profilePicUrl, String userName, String companyName) {
        this.userId = userId;
        this.profilePicUrl = profilePicUrl;
        this.userName = userName;
        this.companyName = companyName;
    }

    public String getUserId() {
        return userId;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    public String getUserName() {
        return userName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getTitle() {
        return title;
    }
}
