/*
 * Gson decodes a conversation response into this object, and each entry of messages becomes a
 * nested Message. App code can also build Message objects itself through the two constructors. The
 * setters let that code later change a message's ids, media urls, the deleted flag and the
 * upload-failure flag. Members arrive as HubPerson objects, read through getCommunityJoinedUsers.
 */
package com.g.hubbub.retrofit.model;

import android.net.Uri;
import com.g.hubbub.retrofit.model.hub.HubPerson;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A private conversation: its id, its messages and its members.
 * A message's datetime is epoch milliseconds as text; data_type "1" marks the signed-in user's own message.
 * reactions maps a reaction to the people who gave it.
 */
public class GetMessageConversationModel {

    @SerializedName("conversation_id")
    private String conversationId;
    /**
     * messages is null, not an empty list, when the JSON has no "messages" key.
     */
    @SerializedName("messages")
    private ArrayList<Message> messages;
    @SerializedName("community_joined_users")
    private List<HubPerson> communityJoinedUsers;

    public String getConversationId() {
        return conversationId;
    }

    public ArrayList<Message> getMessages() {
        return messages;
    }

    public List<HubPerson> getCommunityJoinedUsers() {
        return communityJoinedUsers;
    }


    public static class Message {

        @SerializedName("userpost_id")
        private String userpostId;
        /**
         * Neither constructor sets this, so it stays null until the JSON carries it or
         * setTemporaryUserpostId is called.
         */
        @SerializedName("temporary_userpost_id")
        private String temporaryUserpostId;
        @SerializedName("conversation_id")
        private String conversationId;
        @SerializedName("user_id")
        private String userId;
        @SerializedName("user_name")
        private String userName;
        @SerializedName("profile_pic_url")
        private String profilePicUrl;
        /**
         * The value is text, so comparing two messages by time means parsing both to long first.
         * For example, "9" sorts after "10" as text.
         */
        @SerializedName("datetime")
        private String datetime;
        @SerializedName("lat")
        private String lat;
        @SerializedName("lng")
        private String lng;
        @SerializedName("body")
        private String body;
        @SerializedName("photo_url")
        private String photoUrl;
        @SerializedName("thumbnail_url")
        private String thumbnailURL;
        @SerializedName("video_url")
        private String videoUrl;
        @SerializedName("file_url")
        private String fileUrl;
        @SerializedName("file_name")
        private String fileName;
        /**
         * The value is text: the second constructor turns the Uri into its string form, and a null
         * Uri leaves it null.
         */
        @SerializedName("uri_path")
        private String uriPath;
        @SerializedName("data_type")
        private String data_type;
        /**
         * liked is a Boolean, so a message decoded from JSON without "liked" gives null from
         * getLiked. A message built by either constructor always has true or false, autoboxed from
         * the boolean parameter.
         */
        @SerializedName("liked")
        private Boolean liked;
        /**
         * likes and posts are Integer, so each is null when the JSON leaves it out and after
         * either constructor, which never sets them. Callers that unbox them must check for null
         * first.
         */
        @SerializedName("likes")
        private Integer likes;
        @SerializedName("posts")
        private Integer posts;
        @SerializedName("reaction")
        private String reaction;
        /**
         * Each key maps to an array of strings. setReactions replaces the whole map rather than
         * merging into it.
         */
        @SerializedName("reactions")
        private Map<String, String[]> reactions;
        @SerializedName("deleted")
        private Boolean deleted;
        /**
         * This flag is primitive, so it is false unless the JSON or setHasMediaUploadFailed makes
         * it true.
         */
        @SerializedName("has_media_upload_failed")
        private boolean hasMediaUploadFailed;

        /**
         * Sets the fields every message shares. conversationId, temporaryUserpostId, data_type,
         * the counts, reactions, deleted and the three file fields stay null, and
         * hasMediaUploadFailed stays false.
         */
        public Message(String userId, String datetime, String lat, String lng, String userpostId, String userName,
                       String profilePicUrl, String videoUrl, String body, boolean liked, String photoUrl, String thumbnailURL) {
            this.userId = userId;
            this.datetime = datetime;
            this.lat = lat;
            this.lng = lng;
            this.userpostId = userpostId;
            this.userName = userName;
            this.profilePicUrl = profilePicUrl;
            this.videoUrl = videoUrl;
            this.body = body;
            this.liked = liked;
            this.photoUrl = photoUrl;
            this.thumbnailURL = thumbnailURL;
        }

        // A message with a file: fileUrl and fileName describe it, uri is the local content it is read from
        public Message(String userId, String datetime, String lat, String lng, String userpostId, String userName,
                       String profilePicUrl, String videoUrl, String body, boolean liked, String photoUrl, String thumbnailURL,
                       String fileUrl, String fileName, Uri uri) {
            // Delegating first sets the shared fields exactly as the short constructor does, so
            // only the three file fields are added here.
            this(userId, datetime, lat, lng, userpostId, userName, profilePicUrl, videoUrl, body, liked, photoUrl, thumbnailURL);
            this.fileUrl = fileUrl;
            this.fileName = fileName;
            this.uriPath = uri != null ? uri.toString() : null;
        }

        public String getUserpostId() {
            return userpostId;
        }

        public void setUserpostId(String userpostId) {
            this.userpostId = userpostId;
        }

        public String getTemporaryUserpostId() {
            return temporaryUserpostId;
        }

        public void setTemporaryUserpostId(String temporaryUserpostId) {
            this.temporaryUserpostId = temporaryUserpostId;
        }

        public void setConversationId(String conversationId) {
            this.conversationId = conversationId;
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

        public String getPhotoUrl() {
            return photoUrl;
        }

        public void setPhotoUrl(String photoUrl) {
            this.photoUrl = photoUrl;
        }

        public String getThumbnailURL() {
            return thumbnailURL;
        }

        public void setThumbnailURL(String thumbnailURL) {
            this.thumbnailURL = thumbnailURL;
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

        public void setFileUrl(String fileUrl) {
            this.fileUrl = fileUrl;
        }

        public String getFileName() {
            return fileName;
        }

        public String getData_type() {
            return data_type;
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

        public void setReactions(Map<String, String[]> reactions) {
            this.reactions = reactions;
        }

        public Boolean getDeleted() {
            return deleted;
        }

        public void setDeleted(Boolean deleted) {
            this.deleted = deleted;
        }

        public void setHasMediaUploadFailed(boolean hasMediaUploadFailed) {
            this.hasMediaUploadFailed = hasMediaUploadFailed;
        }
    }
}
