/*
 * Gson decodes the landing-page response into this object, and each entry of posts and
 * pinned_posts becomes a nested Message. A Message can also be built on the device through its
 * constructor. Its setters then replace the server id, the media urls, posted_by, the pinned flag
 * and the upload-failure flag. A decoded Message may also carry a Community and a PostedByModel.
 */
package com.g.hubbub.retrofit.model;

import com.g.hubbub.retrofit.model.community.PostedByModel;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * The landing page: its welcome text, posts, pinned posts and ads.
 * A post's datetime is epoch milliseconds as text; data_type "1" marks the signed-in user's own post.
 */
public class WelcomePostsModel {

    @SerializedName("welcome_message")
    private String welcomeMessage;
    /**
     * Either list is null, not empty, when its key is missing from the JSON.
     */
    @SerializedName("posts")
    private ArrayList<Message> posts;
    @SerializedName("pinned_posts")
    private ArrayList<Message> pinnedPosts;
    /**
     * ads is kept as raw text, and this class parses no structure from it.
     */
    @SerializedName("ads")
    private String ads;

    public String getWelcomeMessage() {
        return welcomeMessage;
    }

    public ArrayList<Message> getPosts() {
        return posts;
    }

    public ArrayList<Message> getPinnedPosts() {
        return pinnedPosts;
    }

    public String getAds() {
        return ads;
    }


    public static class Message {

        @SerializedName("userpost_id")
        private String userpostId;
        @SerializedName("temporary_userpost_id")
        private String temporaryUserpostId;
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
        @SerializedName("thumbnail_url")
        private String thumbnailURL;
        @SerializedName("photo_url")
        private String photoUrl;
        @SerializedName("video_url")
        private String videoUrl;
        @SerializedName("file_url")
        private String fileUrl;
        @SerializedName("file_name")
        private String fileName;
        @SerializedName("data_type")
        private String data_type;
        /**
         * posted_by arrives as a nested object. The constructor leaves it null, and setPostedBy
         * can fill it in for a post built on the device.
         */
        @SerializedName("posted_by")
        private PostedByModel postedBy;
        @SerializedName("liked")
        private Boolean liked;
        @SerializedName("likes")
        private Integer likes;
        @SerializedName("posts")
        private Integer posts;
        /**
         * isPinned, deleted and hasMediaUploadFailed are primitive, so missing keys read as false.
         * liked and highpriority are Boolean, so missing keys read as null.
         */
        @SerializedName("is_pinned")
        private boolean isPinned;
        @SerializedName("highpriority")
        private Boolean highpriority;
        @SerializedName("community")
        private Community community;
        @SerializedName("reaction")
        private String reaction;
        /**
         * likes, posts and replies are Integer, so each is null when the JSON leaves it out and
         * after the constructor, which never sets them.
         */
        @SerializedName("replies")
        private Integer replies;
        @SerializedName("deleted")
        private boolean deleted;
        @SerializedName("has_media_upload_failed")
        private boolean hasMediaUploadFailed;

        // userpostId is set as both ids: a post made here passes its temporary id, which the upload
        // broadcast finds through getTemporaryUserpostId and replaces with the server's id
        public Message(String userId, String userName, String profilePicUrl, String userpostId, String body,
                       String datetime, String thumbnailURL, String photoUrl, String videoUrl) {
            // Fields not taken here, namely fileUrl, fileName, data_type, postedBy, community,
            // reaction, the counts and the flags, stay null or false until they are set.
            this.userId = userId;
            this.userName = userName;
            this.profilePicUrl = profilePicUrl;
            this.userpostId = userpostId;
            this.temporaryUserpostId = userpostId;
            this.body = body;
            this.datetime = datetime;
            this.thumbnailURL = thumbnailURL;
            this.photoUrl = photoUrl;
            this.videoUrl = videoUrl;
        }

        public String getUserpostId() {
            return userpostId;
        }

        /**
         * Only userpostId changes, and temporaryUserpostId keeps the first id, so the post can
         * still be matched by it. For example, built with "tmp-1", after setUserpostId("42")
         * getUserpostId gives "42" while getTemporaryUserpostId still gives "tmp-1".
         */
        public void setUserpostId(String userpostId) {
            this.userpostId = userpostId;
        }

        public String getTemporaryUserpostId() {
            return temporaryUserpostId;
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

        public String getDatetime() {
            return datetime;
        }

        public String getBody() {
            return body;
        }

        public String getThumbnailURL() {
            return thumbnailURL;
        }

        public void setThumbnailURL(String thumbnailURL) {
            this.thumbnailURL = thumbnailURL;
        }

        public String getPhotoUrl() {
            return photoUrl;
        }

        public void setPhotoUrl(String photoUrl) {
            this.photoUrl = photoUrl;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public void setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
        }

        public String getFileUrl() {
            return fileUrl;
        }

        public String getFileName() {
            return fileName;
        }

        public String getData_type() {
            return data_type;
        }

        public PostedByModel getPostedBy() {
            return postedBy;
        }

        public void setPostedBy(PostedByModel postedBy) {
            this.postedBy = postedBy;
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

        public boolean getIsPinned() {
            return isPinned;
        }

        public void setIsPinned(boolean isPinned) {
            this.isPinned = isPinned;
        }

        public Boolean getHighpriority() {
            return highpriority;
        }

        public Community getCommunity() {
            return community;
        }

        public String getReaction() {
            return reaction;
        }

        public Integer getReplies() {
            return replies;
        }

        public boolean isDeleted() {
            return deleted;
        }

        public void setHasMediaUploadFailed(boolean hasMediaUploadFailed) {
            this.hasMediaUploadFailed = hasMediaUploadFailed;
        }
    }
}
