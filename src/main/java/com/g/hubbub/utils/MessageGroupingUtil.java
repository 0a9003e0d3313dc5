package com.g.hubbub.utils;

import com.g.hubbub.chatkit.messages.MessagesListAdapter;
import com.g.hubbub.retrofit.model.community.model.Message;

import java.util.ArrayList;

/**
 * Grouping of a new message with the newest one already listed (the end of the list): a message
 * from the same sender within ConstantValues.timeDifferenceForGroupMsg joins the group, and only
 * the group's last message shows the time.
 */
public class MessageGroupingUtil {

    private static final String TAG = "MessageGroupingUtil";

    /**
     * msg is taken to be newer than the list's last entry. It is neither added to messages nor to
     * the adapter here; only its flags are set.
     */
    public static void checkTimeDiff(ArrayList<Message> messages, Message msg, MessagesListAdapter<Message> adapter) {
        if (messages != null && messages.size() > 0) {
            Message last = messages.get(messages.size() - 1);
            if (MessageGrouping.isSameGroup(last, msg)) {
                msg.setShowDateTimeForGrouping(true);
                msg.setShowLastDateTimeForGrouping(true);
                last.setShowLastDateTimeForGrouping(false);
                // The previous last message loses its time, so it is redrawn.
                adapter.update(last);
                return;
            }
        }
        msg.setShowDateTimeForGrouping(false);
        msg.setShowLastDateTimeForGrouping(true);
    }
}
