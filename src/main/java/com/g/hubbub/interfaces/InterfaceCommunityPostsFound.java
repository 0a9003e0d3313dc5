package com.g.hubbub.interfaces;

import com.g.hubbub.retrofit.model.push_notifications.NotificationNewPostsFoundInCommunity;

/**
 * Offered a push about new posts in a chat; returns true when it handled it, so no notification is needed.
 */
public interface InterfaceCommunityPostsFound {

    /**
     * Returning false leaves the push to become a notification.
     */
    boolean communityPostsFound(NotificationNewPostsFoundInCommunity posts);
}
