/*
 * Holds a temporary id and a content kind, both fixed at construction, with getters only. Gson
 * maps the two fields to their JSON keys.
 */
package com.g.hubbub.retrofit.model.privateMessageContent;

import com.google.gson.annotations.SerializedName;

/**
 * A private message's media waiting to be uploaded, keyed by the message's temporary id.
 */
public class PrivateMessageContent {

    @SerializedName("temporary_userpost_id")
    private String temporaryUserpostId;
    @SerializedName("content_type")
    private CONTENT_TYPE contentType;

    /**
     * Gson writes and reads enum values by constant name, for example PHOTO; an unknown name is
     * read as null.
     */
    public enum CONTENT_TYPE {
        FILE, PHOTO, VIDEO
    }

    /**
     * Both values are stored as given, with no null check.
     */
    public PrivateMessageContent(String temporaryUserpostId, CONTENT_TYPE contentType) {
        this.temporaryUserpostId = temporaryUserpostId;
        this.contentType = contentType;
    }

    public String getTemporaryUserpostId() {
        return temporaryUserpostId;
    }

    public CONTENT_TYPE getContentType() {
        return contentType;
    }
}
