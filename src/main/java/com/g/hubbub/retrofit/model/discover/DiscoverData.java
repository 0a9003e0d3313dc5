package com.g.hubbub.retrofit.model.discover;

import com.g.hubbub.retrofit.model.hub.HubStory;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * What the discover area holds: the app-wide stories.
 */
public class DiscoverData {

    /**
     * Null, not empty, when the answer has no app_stories.
     */
    @SerializedName("app_stories")
    private ArrayList<HubStory> appStories;

    public ArrayList<HubStory> getAppStories() {
        return appStories;
    }
}
