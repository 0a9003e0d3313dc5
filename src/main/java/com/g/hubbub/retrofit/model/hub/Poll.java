/*
 * Gson-mapped poll that Android can also parcel, with only getters, so a poll is read-only once
 * built. There is no public constructor: instances come from Gson or from CREATOR through the
 * parcel constructor. The parcel constructor must read fields in the same order that writeToParcel
 * writes them.
 */
package com.g.hubbub.retrofit.model.hub;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * A hub poll; expiryDate is epoch milliseconds (0 when it does not expire).
 */
public class Poll implements Parcelable {

    @SerializedName("id")
    private String id;
    @SerializedName("hub_id")
    private String hubId;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("user_name")
    private String userName;
    @SerializedName("profile_pic_url")
    private String profilePicUrl;
    @SerializedName("question")
    private String question;
    @SerializedName("is_answered")
    private boolean isAnswered;
    /**
     * When the key is absent this stays null, and a null list also survives the parcel round trip.
     */
    @SerializedName("answers")
    private ArrayList<String> answers;
    @SerializedName("expiry_date")
    private long expiryDate;

    /**
     * Reads fields in writeToParcel's order. Parcel data has no keys, so any change to one
     * sequence must be mirrored in the other.
     */
    protected Poll(Parcel in) {
        id = in.readString();
        hubId = in.readString();
        userId = in.readString();
        userName = in.readString();
        profilePicUrl = in.readString();
        question = in.readString();
        // A non-zero byte means answered, matching the 1 or 0 written below.
        isAnswered = in.readByte() != 0;
        // createStringArrayList returns null when writeStringList was given null, so a missing
        // answers list stays missing.
        answers = in.createStringArrayList();
        // Read as a long to match writeLong; reading any other width would shift every later
        // value.
        expiryDate = in.readLong();
    }

    /**
     * The CREATOR that Android requires, which rebuilds a Poll through the protected constructor.
     */
    public static final Creator<Poll> CREATOR = new Creator<Poll>() {
        @Override
        public Poll createFromParcel(Parcel in) {
            return new Poll(in);
        }

        @Override
        public Poll[] newArray(int size) {
            return new Poll[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because the poll holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here defines the layout that the constructor reads.
        dest.writeString(id);
        dest.writeString(hubId);
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeString(profilePicUrl);
        dest.writeString(question);
        dest.writeByte((byte) (isAnswered ? 1 : 0));
        dest.writeStringList(answers);
        dest.writeLong(expiryDate);
    }

    public String getId() {
        return id;
    }

    public String getHubId() {
        return hubId;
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

    public String getQuestion() {
        return question;
    }

    public boolean getIsAnswered() {
        return isAnswered;
    }

    public ArrayList<String> getAnswers() {
        return answers;
    }

    public long getExpiryDate() {
        return expiryDate;
    }
}
