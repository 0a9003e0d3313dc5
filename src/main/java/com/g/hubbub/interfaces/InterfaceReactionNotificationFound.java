package com.g.hubbub.interfaces;

import com.g.hubbub.retrofit.model.push_notifications.NotificationReactionToMyPost;

/**
 * Offered a reaction push; returns true when it handled it, so no notification is needed.
 */
public interface InterfaceReactionNotificationFound {

    /**
     * Returning false leaves the reaction to become a notification.
     */
    boolean reactionNotificationFound(NotificationReactionToMyPost reaction);
}
