/*
 * Drops items written by banned users from a list in place: filterContent walks the list with an
 * iterator, asks getUserId for each item's author id, and removes the items whose id is in the
 * banned list read from SettingsController.
 */
package com.g.hubbub.utils;

import android.content.Context;

import com.g.hubbub.controllers.SettingsController;
import com.g.hubbub.retrofit.model.community.Post;
import com.g.hubbub.retrofit.model.hub.HubComment;
import com.g.hubbub.retrofit.model.hub.HubStory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Removes content of banned (deactivated) users from lists before they are shown.
 */
public class BannedUsersUtils {

    private static final String TAG = "BannedUsersUtils";

    // Removes, in place, the posts, comments or stories whose author is banned.
    public static void filterContent(Context context, List<?> items) {
        // Null or empty lists are left alone, and the settings are not read.
        if (items == null || items.isEmpty()) {
            return;
        }
        ArrayList<String> banned = SettingsController.getBannedUsers(context);
        // With nobody banned there is nothing to remove, so the walk is skipped.
        if (banned.isEmpty()) {
            return;
        }
        // Removal goes through the iterator so the list can shrink during the walk; the list
        // passed in must allow removal.
        for (Iterator<?> i = items.iterator(); i.hasNext(); ) {
            String userId = getUserId(i.next());
            if (userId != null && banned.contains(userId)) {
                i.remove();
            }
        }
    }

    private static String getUserId(Object item) {
        if (item instanceof Post) {
            return ((Post) item).getUserId();
        } else if (item instanceof HubComment) {
            return ((HubComment) item).getUserId();
        } else if (item instanceof HubStory) {
            return ((HubStory) item).getUserId();
        }
        // Items of any other type give null, so they are never removed.
        return null;
    }
}
