/*
 * Gson-mapped push payload for a personal message, exposed through getters only. Missing string
 * keys stay null.
 */
package com.g.hubbub.retrofit.model.push_notifications;

import com.google.gson.annotations.SerializedName;

/**
 * Push: a personal message. datetime is epoch milliseconds.
 */
public class NotificationPersonalMessage {

    @SerializedName("sender_user_id")
    private String senderUserId;
    @SerializedName("sender_user_name")
    private String senderUserName;
    @SerializedName("body")
    private String body;
    /**
     * Primitive long, so an absent key reads as 0.
     */
    @SerializedName("datetime")
    private long datetime;
    /**
     * The data type is kept as the raw string from the JSON; it is not converted to an enum.
     */
    @SerializedName("data_type")
    private String dataType;

    public String getSenderUserId() {
        return senderUserId;
    }

    public String getSenderUserName() {
        return senderUserName;
    }

    public String getBody() {
        return body;
    }

    public long getDatetime() {
        return datetime;
    }

    public String getDataType() {
        return dataType;
    }
}
