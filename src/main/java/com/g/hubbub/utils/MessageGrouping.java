package com.g.hubbub.utils;

import com.g.hubbub.retrofit.model.community.model.Message;

import java.util.ArrayList;
import java.util.Date;

/**
 * Groups consecutive messages of one sender sent within ConstantValues.timeDifferenceForGroupMsg
 * of each other: every message after the first of a group is marked as grouped
 * (showDateTimeForGrouping) and only the group's last message keeps its time
 * (showLastDateTimeForGrouping). Works on lists in either time order.
 */
public class MessageGrouping {

    private static final String TAG = "MessageGrouping";

    public static ArrayList<Message> messagesGrouping(ArrayList<Message> messages) {
        if (messages == null || messages.isEmpty()) {
            return messages;
        }
        // The direction is judged from the two end messages only, and a message without a date
        // counts as time 0. When both ends share a time, the list is treated as oldest first.
        boolean newestFirst = time(messages.get(0)) > time(messages.get(messages.size() - 1));
        Message previous = null;
        for (int n = 0; n < messages.size(); n++) {
            // The walk always runs from oldest to newest, so previous is always the older
            // neighbour of message.
            Message message = messages.get(newestFirst ? messages.size() - 1 - n : n);
            if (previous != null && isSameGroup(previous, message)) {
                message.setShowDateTimeForGrouping(true);
                // The older message is no longer the last of its group. Only the newest message of
                // each run keeps the time.
                previous.setShowLastDateTimeForGrouping(false);
            } else {
                message.setShowDateTimeForGrouping(false);
            }
            // Every message starts as the last of its group until a newer one joins it.
            message.setShowLastDateTimeForGrouping(true);
            previous = message;
        }
        // The same list comes back, with its messages changed in place.
        return messages;
    }

    // Same sender, sent within the grouping time of each other.
    static boolean isSameGroup(Message older, Message newer) {
        // A missing user, or a missing id on the older message, never groups.
        if (older.getUser() == null || newer.getUser() == null || older.getUser().getId() == null) {
            return false;
        }
        if (!older.getUser().getId().equals(newer.getUser().getId())) {
            return false;
        }
        // abs makes the argument order irrelevant. A gap exactly equal to the limit starts a new
        // group.
        return Math.abs(time(newer) - time(older)) < ConstantValues.timeDifferenceForGroupMsg;
    }

    private static long time(Message message) {
        Date date = message.getCreatedAt();
        return date != null ? date.getTime() : 0L;
    }
}
