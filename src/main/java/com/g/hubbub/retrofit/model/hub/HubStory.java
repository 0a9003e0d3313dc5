/*
 * Gson maps the JSON keys onto fields through @SerializedName, and Parcelable lets a story be
 * passed between Android components. The parcel constructor reads fields in exactly the order that
 * writeToParcel writes them. Parcel data carries no field names, so the two sides stay correct
 * only while their sequences match. Nullable Boolean and Integer fields travel through writeValue
 * and readValue, so a null survives the trip. Primitive booleans travel as single bytes.
 */
package com.g.hubbub.retrofit.model.hub;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;

/**
 * A story (photo or video) shown in a story strip. datetime is epoch milliseconds as text.
 * thumbnailBase holds a Base64 thumbnail for a story still uploading.
 */
public class HubStory implements Parcelable {

    @SerializedName("userpost_id")
    private String userpostId;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("user_name")
    private String userName;
    @SerializedName("profile_pic_url")
    private String profilePicUrl;
    @SerializedName("company_name")
    private String companyName;
    @SerializedName("body")
    private String body;
    @SerializedName("datetime")
    private String datetime;
    @SerializedName("photo_url")
    private String photoUrl;
    @SerializedName("video_url")
    private String videoUrl;
    @SerializedName("thumbnail")
    private String thumbnail;
    @SerializedName("thumbnail_base")
    private String thumbnailBase;
    @SerializedName("lat")
    private String lat;
    @SerializedName("lng")
    private String lng;
    @SerializedName("story_video")
    private boolean storyVideo;
    /**
     * Boxed Boolean so that an absent key stays null and can be told apart from an explicit false.
     */
    @SerializedName("is_liked")
    private Boolean isLiked;
    /**
     * Boxed Integer: this is null when the server sends no count, not 0.
     */
    @SerializedName("likes")
    private Integer likes;
    @SerializedName("posts")
    private Integer posts;
    @SerializedName("likes_and_comments_disabled")
    private boolean likesAndCommentsDisabled;
    @SerializedName("uploading")
    private boolean uploading;
    @SerializedName("sponsor_story")
    private Boolean sponsorStory;

    /**
     * The no-argument constructor lets callers build a story in code and fill it through the
     * setters.
     */
    public HubStory() {
    }

    /**
     * Reads in the same order as writeToParcel, one field per step. If a field is added, removed
     * or moved on only one side, every later field is read into the wrong member or the read
     * fails.
     */
    protected HubStory(Parcel in) {
        userpostId = in.readString();
        userId = in.readString();
        userName = in.readString();
        profilePicUrl = in.readString();
        companyName = in.readString();
        body = in.readString();
        datetime = in.readString();
        photoUrl = in.readString();
        videoUrl = in.readString();
        thumbnail = in.readString();
        thumbnailBase = in.readString();
        lat = in.readString();
        lng = in.readString();
        // A boolean arrives as one byte, and any non-zero value reads as true.
        storyVideo = in.readByte() != 0;
        // readValue returns null when null was written. The cast is safe only because
        // writeToParcel wrote a Boolean (or null) at this same position.
        isLiked = (Boolean) in.readValue(Boolean.class.getClassLoader());
        likes = (Integer) in.readValue(Integer.class.getClassLoader());
        posts = (Integer) in.readValue(Integer.class.getClassLoader());
        likesAndCommentsDisabled = in.readByte() != 0;
        uploading = in.readByte() != 0;
        sponsorStory = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    /**
     * Android requires a static CREATOR to rebuild instances. createFromParcel delegates to the
     * protected constructor above.
     */
    public static final Creator<HubStory> CREATOR = new Creator<HubStory>() {
        @Override
        public HubStory createFromParcel(Parcel in) {
            return new HubStory(in);
        }

        @Override
        public HubStory[] newArray(int size) {
            // Returns an array of the given size whose slots are all null.
            return new HubStory[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the contract that the parcel constructor reads back, so keep both
        // lists aligned.
        dest.writeString(userpostId);
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeString(profilePicUrl);
        dest.writeString(companyName);
        dest.writeString(body);
        dest.writeString(datetime);
        dest.writeString(photoUrl);
        dest.writeString(videoUrl);
        dest.writeString(thumbnail);
        dest.writeString(thumbnailBase);
        dest.writeString(lat);
        dest.writeString(lng);
        // Encodes the boolean as 1 or 0, which the constructor decodes with != 0.
        dest.writeByte((byte) (storyVideo ? 1 : 0));
        // writeValue tags the value with its type, which lets a null Boolean or Integer be
        // restored as null.
        dest.writeValue(isLiked);
        dest.writeValue(likes);
        dest.writeValue(posts);
        dest.writeByte((byte) (likesAndCommentsDisabled ? 1 : 0));
        dest.writeByte((byte) (uploading ? 1 : 0));
        dest.writeValue(sponsorStory);
    }

    public String getUserpostId() {
        return userpostId;
    }

    public void setUserpostId(String userpostId) {
        this.userpostId = userpostId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    public void setProfilePicUrl(String profilePicUrl) {
        this.profilePicUrl = profilePicUrl;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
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

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getThumbnailBase() {
        return thumbnailBase;
    }

    public void setThumbnailBase(String thumbnailBase) {
        this.thumbnailBase = thumbnailBase;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public boolean getStoryVideo() {
        return storyVideo;
    }

    public void setStoryVideo(boolean storyVideo) {
        this.storyVideo = storyVideo;
    }

    public Boolean getIsLiked() {
        return isLiked;
    }

    public void setIsLiked(Boolean isLiked) {
        this.isLiked = isLiked;
    }

    public Integer getLikes() {
        return likes;
    }

    public void setLikes(Integer likes) {
        this.likes = likes;
    }

    public Integer getPosts() {
        return posts;
    }

    public void setPosts(Integer posts) {
        this.posts = posts;
    }

    public boolean getLikesAndCommentsDisabled() {
        return likesAndCommentsDisabled;
    }

    public void setLikesAndCommentsDisabled(boolean likesAndCommentsDisabled) {
        this.likesAndCommentsDisabled = likesAndCommentsDisabled;
    }

    /**
     * This returns the same field as isUploading, so either name gives the same result.
     */
    public boolean getUploading() {
        return uploading;
    }

    public boolean isUploading() {
        return uploading;
    }

    public void setUploading(boolean uploading) {
        this.uploading = uploading;
    }

    /**
     * The field has only a getter; it is null when the JSON has no sponsor_story key.
     */
    public Boolean getSponsorStory() {
        return sponsorStory;
    }
}
