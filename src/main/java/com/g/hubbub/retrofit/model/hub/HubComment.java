/*
 * Holds one hub post as Gson reads it, including the nested author object and the extra body
 * texts. The two constructors build posts in the app: one with just a name and body, one with
 * author, time, id, bodies and media. Only the profile picture can change after creation.
 */
package com.g.hubbub.retrofit.model.hub;

import com.g.hubbub.retrofit.model.community.PostedByModel;
import com.google.gson.annotations.SerializedName;

/**
 * A post on a hub page (also an admin broadcast). datetime is epoch milliseconds as text.
 */
public class HubComment {

    /**
     * Neither constructor touches the temporary id. It comes only from JSON.
     */
    @SerializedName("userpost_id")
    private String userpostId;
    @SerializedName("temporary_userpost_id")
    private String temporaryUserpostId;
    @SerializedName("data_type")
    private String dataType;
    /**
     * A nested object with its own author fields, separate from the flat userId, userName and
     * profilePicUrl below. Each is filled only if its key is present, so both can be null.
     */
    @SerializedName("posted_by")
    private PostedByModel postedBy;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("user_name")
    private String userName;
    @SerializedName("profile_pic_url")
    private String profilePicUrl;
    @SerializedName("datetime")
    private String datetime;
    @SerializedName("body")
    private String body;
    /**
     * Three extra body texts sit beside body under body_eng, body_fre and body_ger. Each is null
     * when its key is missing, and nothing here falls back from one to another.
     */
    @SerializedName("body_eng")
    private String bodyEng;
    @SerializedName("body_fre")
    private String bodyFre;
    @SerializedName("body_ger")
    private String bodyGer;
    @SerializedName("thumbnail")
    private String thumbnail;
    @SerializedName("photo_url")
    private String photoUrl;
    @SerializedName("video_url")
    private String videoUrl;
    @SerializedName("file_url")
    private String fileUrl;
    @SerializedName("file_name")
    private String fileName;
    /**
     * Boxed like state and counts stay null when the JSON omits them. Unbox only after a null
     * check.
     */
    @SerializedName("liked")
    private Boolean liked;
    @SerializedName("likes")
    private Integer likes;
    @SerializedName("posts")
    private Integer posts;
    @SerializedName("reaction")
    private String reaction;
    @SerializedName("replies")
    private Integer replies;

    /**
     * Sets just the author name and body. Every other field, including the ids, time and counts,
     * stays null.
     */
    public HubComment(String userName, String body) {
        this.userName = userName;
        this.body = body;
    }

    /**
     * Fills the author, time, id, the four body texts, thumbnail, photo and video. The file, like,
     * count, reaction, replies and posted_by fields stay null.
     */
    public HubComment(String userId, String userName, String profilePicUrl, String datetime, String userpostId,
                      String body, String bodyEng, String bodyFre, String bodyGer, String thumbnail,
                      String photoUrl, String videoUrl) {
        this.userId = userId;
        this.userName = userName;
        this.profilePicUrl = profilePicUrl;
        this.datetime = datetime;
        this.userpostId = userpostId;
        this.body = body;
        this.bodyEng = bodyEng;
        this.bodyFre = bodyFre;
        this.bodyGer = bodyGer;
        this.thumbnail = thumbnail;
        this.photoUrl = photoUrl;
        this.videoUrl = videoUrl;
    }

    public String getUserpostId() {
        return userpostId;
    }

    public String getTemporaryUserpostId() {
        return temporaryUserpostId;
    }

    public String getDataType() {
        return dataType;
    }

    public PostedByModel getPostedBy() {
        return postedBy;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    public void setProfilePicUrl(String profilePicUrl) {
        // The only setter, so the author picture can be replaced after the post is read.
        this.profilePicUrl = profilePicUrl;
    }

    public String getDatetime() {
        return datetime;
    }

    public String getBody() {
        return body;
    }

    public String getBodyEng() {
        return bodyEng;
    }

    public String getBodyFre() {
        return bodyFre;
    }

    public String getBodyGer() {
        return bodyGer;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public Boolean getLiked() {
        return liked;
    }

    public Integer getLikes() {
        return likes;
    }

    public Integer getPosts() {
        return posts;
    }

    public String getReaction() {
        return reaction;
    }

    public Integer getReplies() {
        return replies;
    }
}
