/*
 * Gson-mapped push payload for a message in a conversation. It carries the conversation, the
 * sender, the text and media, and the post ids. Only reactions has a setter, so callers can
 * replace that map after parsing; every other field is read-only. Strings that are missing from
 * the JSON stay null.
 */
package com.g.hubbub.retrofit.model.push_notifications;

import com.google.gson.annotations.SerializedName;
import java.util.Map;

/**
 * Push: a private message in a conversation. datetime is epoch milliseconds.
 * reactions maps a reaction to the people who gave it.
 */
public class NotificationPrivateMessage {

    @SerializedName("conversation_id")
    private String conversationId;
    @SerializedName("conversation_name")
    private String conversationName;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("user_name")
    private String userName;
    @SerializedName("profile_pic_url")
    private String profilePicUrl;
    @SerializedName("push_message")
    private String pushMessage;
    /**
     * Primitive long: an absent datetime reads as 0.
     */
    @SerializedName("datetime")
    private long datetime;
    @SerializedName("body")
    private String body;
    @SerializedName("thumbnail")
    private String thumbnail;
    @SerializedName("photo_url")
    private String photoUrl;
    @SerializedName("video_url")
    private String videoUrl;
    /**
     * temporary_post_id and userpost_id are separate keys and stored independently. Neither one is
     * filled in from the other.
     */
    @SerializedName("temporary_post_id")
    private String temporaryPostId;
    @SerializedName("userpost_id")
    private String userPostId;
    /**
     * Primitive boolean, so a missing mute key reads as false.
     */
    @SerializedName("mute")
    private boolean mute;
    /**
     * A JSON object whose values are string arrays, for example {"k": ["a", "b"]}. It is null when
     * the key is absent.
     */
    @SerializedName("reactions")
    private Map<String, String[]> reactions;

    public String getConversationId() {
        return conversationId;
    }

    public String getConversationName() {
        return conversationName;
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

    public String getPushMessage() {
        return pushMessage;
    }

    public long getDatetime() {
        return datetime;
    }

    public String getBody() {
        return body;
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

    public String getTemporaryPostId() {
        return temporaryPostId;
    }

    public String getUserPostId() {
        return userPostId;
    }

    public boolean isMute() {
        return mute;
    }

    public Map<String, String[]> getReactions() {
        return reactions;
    }

    /**
     * Replaces the reference as given; the map is not copied.
     */
    public void setReactions(Map<String, String[]> reactions) {
        this.reactions = reactions;
    }
}
