/*
 * Opens ViewStoryActivity from JSON handed over by a Flutter screen. showStories reads either a
 * story list or a single story with Gson, clamps the start index into the list, and passes both as
 * intent extras.
 */
package com.g.hubbub.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.g.hubbub.activity.ViewStoryActivity;
import com.g.hubbub.retrofit.model.hub.HubStory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Native screens that the Flutter screens open.
 */
public class FlutterInvocationHelperUtils {

    private static final String TAG = "FlutterInvocation";

    /**
     * Opens the story viewer on the stories of the JSON list (or single story), starting at index.
     */
    public static void showStories(String json, int index, Activity activity) {
        if (activity == null || TextUtils.isEmpty(json))
            return;
        ArrayList<HubStory> stories;
        try {
            // A leading bracket marks a JSON array; anything else is read as one story wrapped in
            // a one-item list.
            if (json.trim().startsWith("[")) {
                stories = new Gson().fromJson(json, new TypeToken<ArrayList<HubStory>>() {
                }.getType());
            } else {
                stories = new ArrayList<>();
                stories.add(new Gson().fromJson(json, HubStory.class));
            }
        } catch (Exception e) {
            Log.e(TAG, "Unreadable stories", e);
            return;
        }
        if (stories == null || stories.isEmpty())
            return;
        Intent intent = new Intent(activity, ViewStoryActivity.class);
        // The index is clamped to the range 0 to size-1, so with three stories 7 becomes 2 and -1
        // becomes 0.
        intent.putExtra("startIndex", Math.max(0, Math.min(index, stories.size() - 1)));
        intent.putParcelableArrayListExtra("hubStories", stories);
        activity.startActivity(intent);
    }
}
