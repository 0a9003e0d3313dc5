/*
 * Checks the grouping flags that MessageGrouping.messagesGrouping sets on a whole list, and those
 * that MessageGroupingUtil.checkTimeDiff sets when one message arrives. Each case reads the flags
 * back through flags as one string.
 */
package com.g.hubbub.utils;

import static org.junit.Assert.assertEquals;

import com.g.hubbub.chatkit.messages.MessageHolders;
import com.g.hubbub.chatkit.messages.MessagesListAdapter;
import com.g.hubbub.retrofit.model.community.model.Message;
import com.g.hubbub.retrofit.model.community.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

// Grouping of consecutive messages of one sender sent within five minutes of each other.
@RunWith(RobolectricTestRunner.class)
public class MessageGroupingTest {

    private static final User ANN = new User("u1", "Ann", null, false);
    private static final User BEN = new User("u2", "Ben", null, false);
    private static final long START = 1_700_000_000_000L;

    /**
     * Multiplying by 60_000L widens minutes to long, so at("a3", ANN, 3) is dated START + 180000
     * ms.
     */
    private static Message at(String id, User user, int minutes) {
        return new Message(id, "hi", user, new Date(START + minutes * 60_000L));
    }

    // "grouped/showsTime" of each message: grouped under the one before, and showing the group's last time
    private static String flags(Message... messages) {
        StringBuilder s = new StringBuilder();
        for (Message m : messages) {
            s.append(m.getId()).append(m.isShowDateTimeForGrouping() ? " grouped" : " first")
                    .append(m.isShowLastDateTimeForGrouping() ? "/time " : "/- ");
        }
        return s.toString().trim();
    }

    /**
     * a0 and a3 are both Ann's and three minutes apart, so a3 joins a0's group and only a3 shows
     * the time. a10 comes seven minutes after a3 and b11 is Ben's, so each of them starts a group
     * of its own.
     */
    private static final String EXPECTED = "a0 first/- a3 grouped/time a10 first/time b11 first/time";

    @Test
    public void sameSenderWithinTheIntervalIsGroupedInAnOldestFirstList() {
        Message a0 = at("a0", ANN, 0), a3 = at("a3", ANN, 3), a10 = at("a10", ANN, 10), b11 = at("b11", BEN, 11);

        MessageGrouping.messagesGrouping(new ArrayList<>(Arrays.asList(a0, a3, a10, b11)));

        assertEquals(EXPECTED, flags(a0, a3, a10, b11));
    }

    @Test
    public void aNewestFirstListIsGroupedInTimeOrder() {
        Message a0 = at("a0", ANN, 0), a3 = at("a3", ANN, 3), a10 = at("a10", ANN, 10), b11 = at("b11", BEN, 11);
        ArrayList<Message> list = new ArrayList<>(Arrays.asList(a0, a3, a10, b11));
        // The list is now newest first, yet the same flags are expected, so grouping follows the
        // dates rather than the list order.
        Collections.reverse(list);

        MessageGrouping.messagesGrouping(list);

        assertEquals(EXPECTED, flags(a0, a3, a10, b11));
    }

    @Test
    public void aNewMessageJoinsTheLastGroupOnlyFromTheSameSenderInTime() {
        MessagesListAdapter<Message> adapter = new MessagesListAdapter<>("u1", new MessageHolders(), null, 0);
        Message last = at("a0", ANN, 0);
        ArrayList<Message> messages = new ArrayList<>(Collections.singletonList(last));
        MessageGrouping.messagesGrouping(messages);
        // The adapter gets a0 already grouped on its own, which is why a0 reads first/time in the
        // next assertion.
        adapter.addToEnd(messages, false);

        Message fromBen = at("b1", BEN, 1);
        // Ben is another sender and a9 comes nine minutes after a0, so neither one joins a0's
        // group and a0 keeps its time.
        MessageGroupingUtil.checkTimeDiff(messages, fromBen, adapter);
        Message late = at("a9", ANN, 9);
        MessageGroupingUtil.checkTimeDiff(messages, late, adapter);
        assertEquals("a0 first/time b1 first/time a9 first/time", flags(last, fromBen, late));

        Message soon = at("a2", ANN, 2);
        // a2 is Ann's and comes two minutes after a0, so a0 drops its time and a2 shows it for the
        // pair.
        MessageGroupingUtil.checkTimeDiff(messages, soon, adapter);
        assertEquals("a0 first/- a2 grouped/time", flags(last, soon));
    }
}
