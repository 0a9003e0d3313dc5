package com.g.hubbub.interfaces;

import com.g.hubbub.retrofit.model.push_notifications.NotificationPersonalMessage;

/**
 * Offered a personal message push; returns true when it handled it, so no notification is needed.
 */
public interface InterfacePrivateMessageFound {

    /**
     * Returning false leaves the message to become a notification.
     */
    boolean privateMessageFound(NotificationPersonalMessage message);
}
