/*
 * Merges a cached list with a fresh one, for community posts and for conversation messages. Old
 * entries are copied first. Each fresh entry then replaces the first entry it matches by server id
 * or temporary id, or is appended if nothing matches. The result is sorted by datetime, newest
 * first, and cut to max entries. Both merge methods share same() for matching, time() for ordering
 * and cap() for trimming. The dashboard hub ids are read through SettingsController's own app
 * context.
 */
package com.g.hubbub.mesh.HeyHubClasses;

import android.text.TextUtils;

import com.g.hubbub.controllers.SettingsController;
import com.g.hubbub.retrofit.model.GetMessageConversationModel;
import com.g.hubbub.retrofit.model.community.Post;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Merging of cached and fresh post / message lists. Entries are the same when they share the
 * server id or the temporary id; the newer copy wins. Merged lists are newest first, capped.
 */
public class CacheHelper {

    private static final String TAG = "CacheHelper";
    public static final int CONST_MAX_POSTS_TO_STORE_PER_COMMUNITY = 1000;

    // Ids of the hubs the user is in: the hubs on the dashboard.
    public static Set<String> getMyJoinedEventIds() {
        return SettingsController.getDashboardHubIds(SettingsController.getAppContext());
    }

    /**
     * Neither input list is changed, but the fresh Post objects go into the result as they are and
     * may get a temporary id set on them. A null list counts as empty. Example: old holds A (id 5,
     * temp t1) and new holds A' (id 5, no temp) and B (id 7). A' takes t1 and replaces A at index
     * 0, B is appended, and then both are sorted by datetime.
     */
    public static ArrayList<Post> mergeTwoPostArrays(List<Post> oldPosts, List<Post> newPosts, int max) {
        ArrayList<Post> merged = new ArrayList<>();
        if (oldPosts != null) {
            merged.addAll(oldPosts);
        }
        if (newPosts != null) {
            for (Post post : newPosts) {
                // -1 means no entry in merged matches yet; the search stops at the first hit, so
                // any later duplicates of an old entry stay in the list.
                int index = -1;
                for (int i = 0; i < merged.size(); i++) {
                    Post p = merged.get(i);
                    // Either id is enough to match. A fresh entry also matches one added earlier
                    // from the same fresh list, so a repeated fresh entry replaces its earlier
                    // copy instead of being listed twice.
                    if (same(p.getUserpostId(), post.getUserpostId()) || same(p.getTemporaryUserpostId(), post.getTemporaryUserpostId())) {
                        index = i;
                        break;
                    }
                }
                if (index >= 0) {
                    Post old = merged.get(index);
                    // keep the temporary id so local rows can still be matched
                    if (TextUtils.isEmpty(post.getTemporaryUserpostId()) && !TextUtils.isEmpty(old.getTemporaryUserpostId())) {
                        post.setTemporaryUserpostId(old.getTemporaryUserpostId());
                    }
                    // The replacement takes the old entry's position; only the sort below decides
                    // where it finally ends up.
                    merged.set(index, post);
                } else {
                    merged.add(post);
                }
            }
        }
        // Sorted descending by time(). Entries with no datetime or one that cannot be parsed get
        // Long.MAX_VALUE and come first. Collections.sort is stable, so entries with equal times
        // keep their merge order.
        Collections.sort(merged, (a, b) -> Long.compare(time(b.getDatetime()), time(a.getDatetime())));
        // Trimming after the sort keeps the newest max entries.
        return cap(merged, max);
    }

    /**
     * Same steps as the post merge, applied to conversation messages, including carrying the old
     * temporary id over to a fresh copy that lacks one.
     */
    public static ArrayList<GetMessageConversationModel.Message> mergeTwoMessageArrays(ArrayList<GetMessageConversationModel.Message> oldMessages,
                                                                                      ArrayList<GetMessageConversationModel.Message> newMessages, int max) {
        ArrayList<GetMessageConversationModel.Message> merged = new ArrayList<>();
        if (oldMessages != null) {
            merged.addAll(oldMessages);
        }
        if (newMessages != null) {
            for (GetMessageConversationModel.Message message : newMessages) {
                int index = -1;
                for (int i = 0; i < merged.size(); i++) {
                    GetMessageConversationModel.Message m = merged.get(i);
                    if (same(m.getUserpostId(), message.getUserpostId()) || same(m.getTemporaryUserpostId(), message.getTemporaryUserpostId())) {
                        index = i;
                        break;
                    }
                }
                if (index >= 0) {
                    GetMessageConversationModel.Message old = merged.get(index);
                    if (TextUtils.isEmpty(message.getTemporaryUserpostId()) && !TextUtils.isEmpty(old.getTemporaryUserpostId())) {
                        message.setTemporaryUserpostId(old.getTemporaryUserpostId());
                    }
                    merged.set(index, message);
                } else {
                    merged.add(message);
                }
            }
        }
        Collections.sort(merged, (a, b) -> Long.compare(time(b.getDatetime()), time(a.getDatetime())));
        return cap(merged, max);
    }

    private static boolean same(String a, String b) {
        // A null or empty a never matches, so two entries that both lack an id are not treated as
        // the same. equalsIgnoreCase returns false for a null b.
        return !TextUtils.isEmpty(a) && a.equalsIgnoreCase(b);
    }

    // Epoch millis; an entry without a time (just written locally) counts as the newest.
    private static long time(Object datetime) {
        // String.valueOf accepts either a Number or a String datetime.
        if (datetime == null || String.valueOf(datetime).trim().isEmpty()) {
            return Long.MAX_VALUE;
        }
        try {
            // Parsing as a double accepts decimal and exponent forms; the cast drops any fraction,
            // so "1.5E12" gives 1500000000000.
            return (long) Double.parseDouble(String.valueOf(datetime).trim());
        } catch (NumberFormatException e) {
            // An unparsable value such as "yesterday" also sorts as newest.
            return Long.MAX_VALUE;
        }
    }

    private static <T> ArrayList<T> cap(ArrayList<T> list, int max) {
        // A max of zero or less means no cap. Example: 1200 entries with max 1000 return a new
        // list holding the first 1000. Otherwise the same list object is returned.
        if (max > 0 && list.size() > max) {
            return new ArrayList<>(list.subList(0, max));
        }
        return list;
    }
}
