/*
 * Models one row of a chat list as the chat UI's IMessage. The four overridden getters give the
 * id, text, creation time and like count, and all other state is optional and set after
 * construction. The media fields and flags are set independently by their setters, so which kind a
 * row shows depends on what the caller filled in. Image, File and Poll are small nested holders;
 * inside this file File means Message.File, not java.io.File.
 */
package com.g.hubbub.retrofit.model.community.model;

import android.net.Uri;

import com.g.hubbub.chatkit.commons.models.IMessage;
import com.g.hubbub.retrofit.model.Community;

import java.util.ArrayList;
import java.util.Date;

/**
 * A row of a chat list: text, photo or video story, file or poll, with its likes, comments and state.
 */
public class Message implements IMessage {

    /**
     * These four are fixed at construction. The other fields start null or false and are filled
     * through setters.
     */
    private String id;
    private String text;
    private User user;
    private Date createdAt;

    /**
     * Separate from id, which the IMessage interface exposes. It is set only through
     * setUserPostId.
     */
    private String userPostId;
    private String url;
    private Image image;
    private File file;
    private Poll poll;
    private boolean storyImage;
    private boolean storyVideo;
    private boolean isFile;
    // true while the media is a local file not yet uploaded
    private boolean localUri;
    /**
     * Kept as a Uri here, unlike the text form a Post stores.
     */
    private Uri uriPath;
    private boolean hasMediaUploadFailed;

    /**
     * Boxed, so null means the like state is unknown. isLiked folds null into false, while
     * getLiked returns it as is.
     */
    private Boolean liked;
    private Integer likes;
    /**
     * comments and replies are separate counts. getCommentCount and getComments both read
     * comments.
     */
    private Integer comments;
    private Integer replies;
    private String reaction;
    private boolean pinned;
    private boolean highPriority;
    private Community community;
    private String lat;
    private String lng;
    private boolean isDeleted;
    private boolean isFlaggedInappropriate;

    // grouping of consecutive messages: show the time on the first and on the last of a group
    private boolean showDateTimeForGrouping;
    private boolean showLastDateTimeForGrouping;

    /**
     * Stamps the message with the current time by chaining to the four-argument constructor. The
     * argument order here is id, user, text, while that constructor takes id, text, user.
     */
    public Message(String id, User user, String text) {
        this(id, text, user, new Date());
    }

    public Message(String id, String text, User user, Date createdAt) {
        this.id = id;
        this.text = text;
        this.user = user;
        this.createdAt = createdAt;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public Date getCreatedAt() {
        return createdAt;
    }

    public User getUser() {
        return user;
    }

    public String getUserPostId() {
        return userPostId;
    }

    public void setUserPostId(String userPostId) {
        this.userPostId = userPostId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        // Returns null when no Image is set. It reads the nested class's private url directly,
        // which Java allows from the enclosing class.
        return image == null ? null : image.url;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public Poll getPoll() {
        return poll;
    }

    public void setPoll(Poll poll) {
        this.poll = poll;
    }

    public boolean isStoryImage() {
        return storyImage;
    }

    public void setStoryImage(boolean storyImage) {
        this.storyImage = storyImage;
    }

    public boolean isStoryVideo() {
        return storyVideo;
    }

    public void setStoryVideo(boolean storyVideo) {
        this.storyVideo = storyVideo;
    }

    public boolean isFile() {
        return isFile;
    }

    public void setIsFile(boolean isFile) {
        this.isFile = isFile;
    }

    public boolean isLocalUri() {
        return localUri;
    }

    public void setLocalUri(boolean localUri) {
        this.localUri = localUri;
    }

    public Uri getUriPath() {
        return uriPath;
    }

    public void setUriPath(Uri uriPath) {
        this.uriPath = uriPath;
    }

    public boolean hasMediaUploadFailed() {
        return hasMediaUploadFailed;
    }

    public void setHasMediaUploadFailed(boolean hasMediaUploadFailed) {
        this.hasMediaUploadFailed = hasMediaUploadFailed;
    }

    public Boolean getLiked() {
        return liked;
    }

    public boolean isLiked() {
        // Example: liked null gives false, Boolean.FALSE gives false and Boolean.TRUE gives true.
        // Plain unboxing would throw on null.
        return liked != null && liked;
    }

    public void setLiked(Boolean liked) {
        this.liked = liked;
    }

    @Override
    public Integer getLikeCount() {
        return likes;
    }

    public void setLikes(Integer likes) {
        this.likes = likes;
    }

    public Integer getCommentCount() {
        return comments;
    }

    public Integer getComments() {
        return comments;
    }

    public void setComments(Integer comments) {
        this.comments = comments;
    }

    public Integer getReplies() {
        return replies;
    }

    public void setReplies(Integer replies) {
        this.replies = replies;
    }

    public String getReaction() {
        return reaction;
    }

    public void setReaction(String reaction) {
        this.reaction = reaction;
    }

    public void removeReaction() {
        // Clears the reaction by setting it to null, the same effect as setReaction(null).
        this.reaction = null;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public boolean isHighPriority() {
        return highPriority;
    }

    public void setHighPriority(boolean highPriority) {
        this.highPriority = highPriority;
    }

    public Community getCommunity() {
        return community;
    }

    public void setCommunity(Community community) {
        this.community = community;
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

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public boolean isFlaggedInappropriate() {
        return isFlaggedInappropriate;
    }

    /**
     * Sets the value that isFlaggedInappropriate reads back.
     */
    public void setIs_flagged_inappropriate(boolean isFlaggedInappropriate) {
        this.isFlaggedInappropriate = isFlaggedInappropriate;
    }

    public boolean isShowDateTimeForGrouping() {
        return showDateTimeForGrouping;
    }

    public void setShowDateTimeForGrouping(boolean showDateTimeForGrouping) {
        this.showDateTimeForGrouping = showDateTimeForGrouping;
    }

    public boolean isShowLastDateTimeForGrouping() {
        return showLastDateTimeForGrouping;
    }

    public void setShowLastDateTimeForGrouping(boolean showLastDateTimeForGrouping) {
        this.showLastDateTimeForGrouping = showLastDateTimeForGrouping;
    }

    /**
     * Holds one image URL. A Message without an Image reports a null image URL.
     */
    public static class Image {

        private String url;

        public Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * Describes an attached file by URL, description and name, all fixed at construction.
     */
    public static class File {

        private String fileUrl;
        private String fileDescription;
        private String fileName;

        public File(String fileUrl, String fileDescription, String fileName) {
            this.fileUrl = fileUrl;
            this.fileDescription = fileDescription;
            this.fileName = fileName;
        }

        public String getFileUrl() {
            return fileUrl;
        }

        public String getFileDescription() {
            return fileDescription;
        }

        public String getFileName() {
            return fileName;
        }
    }

    /**
     * A poll attached to a message: who asked, the question, whether it has been answered, and the
     * answer texts.
     */
    public static class Poll {

        private String pollId;
        private String userId;
        private String userName;
        private String profilePicUrl;
        private String question;
        private boolean isAnswered;
        private ArrayList<String> answers;

        public Poll(String pollId, String userId, String userName, String profilePicUrl, String question,
                    boolean isAnswered, ArrayList<String> answers) {
            this.pollId = pollId;
            this.userId = userId;
            this.userName = userName;
            this.profilePicUrl = profilePicUrl;
            this.question = question;
            this.isAnswered = isAnswered;
            // Keeps the caller's list itself, so later changes to that list show through
            // getAnswers.
            this.answers = answers;
        }

        public String getPollId() {
            return pollId;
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

        public boolean isAnswered() {
            return isAnswered;
        }

        public ArrayList<String> getAnswers() {
            return answers;
        }
    }
}
