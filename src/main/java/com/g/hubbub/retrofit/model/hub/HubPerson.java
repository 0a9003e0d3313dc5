/*
 * Describes one person by id, name, picture and bio. Gson fills it from the JSON keys, and it
 * passes between Android components as a Parcel. writeToParcel and the Parcel constructor handle
 * the four strings in the same order, and there are no setters.
 */
package com.g.hubbub.retrofit.model.hub;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;

/**
 * A person listed on a hub, a chat or a conversation.
 */
public class HubPerson implements Parcelable {

    @SerializedName("user_id")
    private String userId;
    @SerializedName("user_name")
    private String userName;
    @SerializedName("profile_pic_url")
    private String profilePicUrl;
    @SerializedName("bio")
    private String bio;

    /**
     * Reads userId, userName, profilePicUrl and bio in the order writeToParcel wrote them.
     * Reordering either side would put each value in the wrong field.
     */
    protected HubPerson(Parcel in) {
        userId = in.readString();
        userName = in.readString();
        profilePicUrl = in.readString();
        bio = in.readString();
    }

    /**
     * Required by Parcelable to rebuild a HubPerson, or an array of them, from a Parcel.
     */
    public static final Creator<HubPerson> CREATOR = new Creator<HubPerson>() {
        @Override
        public HubPerson createFromParcel(Parcel in) {
            return new HubPerson(in);
        }

        @Override
        public HubPerson[] newArray(int size) {
            return new HubPerson[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeString(profilePicUrl);
        dest.writeString(bio);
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

    public String getBio() {
        return bio;
    }
}
