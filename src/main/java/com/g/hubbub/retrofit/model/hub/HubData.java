/*
 * Bundles what one hub page shows: the name and ids, stories, posts and pinned posts, people
 * categories, chats, community ids and sponsor icons, all filled by Gson. Any list whose key is
 * missing stays null, so check each getter's result before use. The app can set the name, ids,
 * story-upload flag and stories; the other lists have getters only.
 */
package com.g.hubbub.retrofit.model.hub;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;
import java.util.List;

/**
 * Everything a hub page shows, as fetched from hub_data_get and cached per hub.
 */
public class HubData {

    @SerializedName("hub_name")
    private String hubName;
    @SerializedName("db_id")
    private String dbId;
    @SerializedName("osm_id")
    private String osmId;
    /**
     * Primitive, so an absent key reads as false.
     */
    @SerializedName("upload_story_disabled")
    private boolean uploadStoryDisabled;
    @SerializedName("hub_story")
    private ArrayList<HubStory> hubStory;
    /**
     * Posts and pinned posts use the same HubComment type but arrive as separate lists.
     */
    @SerializedName("hub_comments")
    private List<HubComment> hubComments;
    @SerializedName("pinned_posts")
    private List<HubComment> pinnedPosts;
    @SerializedName("people_categories")
    private ArrayList<PersonCategories> peopleCategories;
    @SerializedName("chats")
    private ArrayList<Chat> chats;
    @SerializedName("community_ids")
    private ArrayList<String> communityIds;
    @SerializedName("sponsor_icons")
    private List<SponsorIcon> sponsorIcons;

    public void setHubName(String hubName) {
        this.hubName = hubName;
    }

    public void setDbId(String dbId) {
        this.dbId = dbId;
    }

    public void setOsmId(String osmId) {
        this.osmId = osmId;
    }

    public boolean isUploadStoryDisabled() {
        return uploadStoryDisabled;
    }

    public void setUploadStoryDisabled(boolean uploadStoryDisabled) {
        this.uploadStoryDisabled = uploadStoryDisabled;
    }

    public ArrayList<HubStory> getHubStory() {
        return hubStory;
    }

    public void setHubStory(ArrayList<HubStory> hubStory) {
        // Replaces the whole story list with the caller's list itself, without copying it.
        this.hubStory = hubStory;
    }

    public List<HubComment> getHubComments() {
        return hubComments;
    }

    public List<HubComment> getPinnedPosts() {
        return pinnedPosts;
    }

    public ArrayList<PersonCategories> getPeopleCategories() {
        return peopleCategories;
    }

    public ArrayList<Chat> getChats() {
        return chats;
    }

    public ArrayList<String> getCommunityIds() {
        return communityIds;
    }

    public List<SponsorIcon> getSponsorIcons() {
        return sponsorIcons;
    }
}
