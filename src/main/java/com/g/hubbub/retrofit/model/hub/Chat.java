/*
 * Holds one chat as Gson reads it and carries it between Android components, either as a Parcel or
 * by Java serialization. writeToParcel and the Parcel constructor must handle the same seven
 * fields in the same order. posts crosses the Parcel as one serialized value, which works because
 * Post is Serializable.
 */
package com.g.hubbub.retrofit.model.hub;

import android.os.Parcel;
import android.os.Parcelable;
import com.g.hubbub.retrofit.model.community.Post;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A hub chat (community). Parcelable for the "chat" extra and Serializable for lists in Bundles.
 */
public class Chat implements Parcelable, Serializable {

    @SerializedName("chat_id")
    private String chatId;
    @SerializedName("chat_name")
    private String chatName;
    @SerializedName("chat_admin")
    private String chatAdmin;
    @SerializedName("thumbnail")
    private String thumbnail;
    @SerializedName("is_joined")
    private boolean is_joined;
    @SerializedName("broadcasting")
    private boolean broadcasting;
    @SerializedName("posts")
    private ArrayList<Post> posts;

    /**
     * Sets only the name, id and join state. The admin, thumbnail and posts stay null, and
     * broadcasting stays false.
     */
    public Chat(String chatName, String chatId, boolean is_joined) {
        this.chatName = chatName;
        this.chatId = chatId;
        this.is_joined = is_joined;
    }

    /**
     * Mirrors writeToParcel field by field. A boolean was written as one byte, 1 or 0, so any
     * non-zero byte reads back as true. The cast expects the ArrayList that writeToParcel wrote.
     */
    protected Chat(Parcel in) {
        chatId = in.readString();
        chatName = in.readString();
        chatAdmin = in.readString();
        thumbnail = in.readString();
        is_joined = in.readByte() != 0;
        broadcasting = in.readByte() != 0;
        posts = (ArrayList<Post>) in.readSerializable();
    }

    /**
     * Required by Parcelable. The system uses it to rebuild a Chat, or an array of them, from a
     * Parcel.
     */
    public static final Creator<Chat> CREATOR = new Creator<Chat>() {
        @Override
        public Chat createFromParcel(Parcel in) {
            return new Chat(in);
        }

        @Override
        public Chat[] newArray(int size) {
            return new Chat[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written, so there are no special content
        // flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(chatId);
        dest.writeString(chatName);
        dest.writeString(chatAdmin);
        dest.writeString(thumbnail);
        dest.writeByte((byte) (is_joined ? 1 : 0));
        dest.writeByte((byte) (broadcasting ? 1 : 0));
        dest.writeSerializable(posts);
    }

    public String getChatId() {
        return chatId;
    }

    public String getChatName() {
        return chatName;
    }

    public String getChatAdmin() {
        return chatAdmin;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public boolean isIs_joined() {
        return is_joined;
    }

    public void setIs_joined(boolean is_joined) {
        this.is_joined = is_joined;
    }

    public boolean isBroadcasting() {
        return broadcasting;
    }

    public void setBroadcasting(boolean broadcasting) {
        this.broadcasting = broadcasting;
    }

    public ArrayList<Post> getPosts() {
        return posts;
    }

    public void setPosts(ArrayList<Post> posts) {
        this.posts = posts;
    }
}
