/*
 * Maps one chat post between the server's JSON and the app: Gson fills each field from its
 * @SerializedName key, and the two constructors build a post on the device from the caller's
 * values. The file constructor chains to the plain one and adds the file fields, storing the local
 * Uri as text. The ids, media URLs and the deleted and upload-failed flags have setters, so a
 * local post can be updated in place as its upload goes on. The author, time, place, body, like
 * state and counts are fixed once the object exists.
 */
package com.g.hubbub.retrofit.model.community;

import android.net.Uri;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A post in a hub chat. datetime is epoch milliseconds as text; posts is the comment count.
 * A post made on this device carries its temporaryUserpostId until the server gives it a userpostId.
 */
public class Post implements Serializable {

    @SerializedName("userpost_id")
    private String userpostId;
    /**
     * Neither constructor sets this. A local post gets it only through setTemporaryUserpostId, and
     * a post read from JSON gets it only if the key is present.
     */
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
     * Holds Uri.toString() rather than a Uri, which is not Serializable. Every field is therefore
     * a String, Boolean, Integer or boolean, and the whole object can go through Java
     * serialization.
     */
    @SerializedName("uri_path")
    private String uriPath;
    /**
     * Both "liked" and "is_liked" are mapped, each to its own field with its own getter. The
     * constructor fills only this one.
     */
    @SerializedName("liked")
    private Boolean liked;
    @SerializedName("is_liked")
    private Boolean isLiked;
    /**
     * Boxed counts stay null when the JSON leaves the key out, so check for null before unboxing
     * them.
     */
    @SerializedName("likes")
    private Integer likes;
    @SerializedName("posts")
    private Integer posts;
    @SerializedName("reaction")
    private String reaction;
    /**
     * Primitive flags read as false when the JSON omits the key or a constructor builds the post.
     * They change only through their setters.
     */
    @SerializedName("deleted")
    private boolean deleted;
    @SerializedName("has_media_upload_failed")
    private boolean hasMediaUploadFailed;

    /**
     * Builds a post from the caller's values, with liked boxed from the primitive. Every field not
     * listed here stays null: the temporary id, the file fields, isLiked, the counts and the
     * reaction. The two primitive flags stay false.
     */
    public Post(String userId, String datetime, String lat, String lng, String userpostId, String userName,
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

    // A post with a file: fileUrl and fileName describe it, uri is the local content it is read from
    public Post(String userId, String datetime, String lat, String lng, String userpostId, String userName,
                String profilePicUrl, String videoUrl, String body, boolean liked, String photoUrl, String thumbnailURL,
                String fileUrl, String fileName, Uri uri) {
        this(userId, datetime, lat, lng, userpostId, userName, profilePicUrl, videoUrl, body, liked, photoUrl, thumbnailURL);
        this.fileUrl = fileUrl;
        this.fileName = fileName;
        // A null Uri leaves uriPath null instead of calling toString on it.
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

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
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

    public String getUriPath() {
        return uriPath;
    }

    public Boolean getLiked() {
        return liked;
    }

    public Boolean getIsLiked() {
        return isLiked;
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

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isHasMediaUploadFailed() {
        return hasMediaUploadFailed;
    }

    public void setHasMediaUploadFailed(boolean hasMediaUploadFailed) {
        this.hasMediaUploadFailed = hasMediaUploadFailed;
    }
}
