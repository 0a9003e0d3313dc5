/*
 * Tests MessagesListAdapter with the holder configuration of the private messages screen and "me"
 * as the sender. For each position, getItemViewType is fed to onCreateViewHolder, and the class of
 * the holder that comes back shows which configuration was chosen. JUnit makes a new instance for
 * each test, so every test starts with an empty adapter. The messages are built from fixed users
 * and dates relative to the current time, so day boundaries follow the clock at run time.
 */
package com.g.hubbub.chatkit.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import com.g.hubbub.R;
import com.g.hubbub.chatkit.utils.DateFormatter;
import com.g.hubbub.retrofit.model.community.model.Message;
import com.g.hubbub.retrofit.model.community.model.User;
import com.g.hubbub.viewholders.messages.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

// Which holder each message row gets, the date rows between days, and the update of a temporary row.
@RunWith(RobolectricTestRunner.class)
public class MessagesListAdapterTest {

    /**
     * ME's id equals the sender id given to the adapter, so ME's messages take the outgoing
     * holders and ANN's the incoming ones.
     */
    private static final User ME = new User("me", "Me", null, false);
    private static final User ANN = new User("u1", "Ann", null, false);

    // the chat configuration of the private messages screen
    private final MessageHolders holders = new MessageHolders()
            .setIncomingHeaderConfig(CustomHeaderMessageViewHolder.class, R.layout.item_header_message)
            .setOutcomingHeaderConfig(CustomHeaderMessageViewHolder.class, R.layout.item_header_message)
            .setIncomingTextConfig(CustomIncomingTextMessageViewHolder.class, R.layout.item_chat_custom_incoming_text_message)
            .setOutcomingTextConfig(CustomOutcomingTextMessageViewHolder.class, R.layout.item_chat_custom_outcoming_text_message)
            .setIncomingImageConfig(CustomIncomingImageMessageViewHolder.class, R.layout.item_chat_custom_incoming_image_message)
            .setOutcomingImageConfig(CustomOutcomingImageMessageViewHolder.class, R.layout.item_chat_custom_outcoming_image_message)
            .setIncomingPollConfig(CustomIncomingPollMessageViewHolder.class, R.layout.item_incoming_poll_message)
            .setOutcomingPollConfig(CustomOutcomingPollMessageViewHolder.class, R.layout.item_outcoming_poll_message)
            .setIncomingFileConfig(CustomIncomingFileMessageViewHolder.class, R.layout.item_chat_incoming_file_message)
            .setOutcomingFileConfig(CustomOutcomingFileMessageViewHolder.class, R.layout.item_chat_outcoming_file_message);
    private final MessagesListAdapter<Message> adapter = new MessagesListAdapter<>("me", holders, null, 0);
    /**
     * The parent is only needed to inflate each holder's layout.
     */
    private final FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

    /**
     * Only the day and the hour are set; minutes and seconds stay those of now. A negative count
     * moves forward, so -1 is tomorrow.
     */
    private static Date daysAgo(int days, int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        return c.getTime();
    }

    private static Message message(String id, User user, Date at) {
        return new Message(id, "text " + id, user, at);
    }

    private Class<?> holderAt(int position) {
        return adapter.onCreateViewHolder(parent, adapter.getItemViewType(position)).getClass();
    }

    @Test
    public void eachKindOfMessageGetsItsIncomingOrOutgoingHolder() {
        Date now = new Date();
        // A message with no user, expected below to get the header holder.
        Message header = message("100", null, now);
        Message image = message("i", ANN, now);
        image.setImage(new Message.Image("http://media/p.jpg"));
        Message video = message("v", ME, now);
        // A video flagged as a story from ME is expected to take the outgoing image holder.
        video.setStoryVideo(true);
        Message poll = message("q", ANN, now);
        poll.setPoll(new Message.Poll("poll-1", "u1", "Ann", null, "Pizza?", false, new ArrayList<>(Arrays.asList("Yes", "No"))));
        // The poll also has an image, but the poll holder is still expected, so the poll decides
        // the row.
        poll.setImage(new Message.Image("http://media/q.jpg"));
        Message file = message("f", ME, now);
        file.setFile(new Message.File("http://media/a.pdf", "Agenda", "a.pdf"));
        List<Message> all = Arrays.asList(header, message("t", ANN, now), message("o", ME, now), image, video, poll, file);
        // With date rows off, position i holds all.get(i), so the expected list lines up with the
        // messages.
        adapter.setDontShowDateHeader(true);
        adapter.addToEnd(all, false);

        List<Class<?>> expected = Arrays.asList(CustomHeaderMessageViewHolder.class,
                CustomIncomingTextMessageViewHolder.class, CustomOutcomingTextMessageViewHolder.class,
                CustomIncomingImageMessageViewHolder.class, CustomOutcomingImageMessageViewHolder.class,
                CustomIncomingPollMessageViewHolder.class, CustomOutcomingFileMessageViewHolder.class);
        for (int i = 0; i < all.size(); i++) {
            assertEquals("row " + all.get(i).getId(), expected.get(i), holderAt(i));
        }
    }

    @Test
    public void aDateRowClosesEachDayAndANewDayAtTheStartGetsOne() {
        // a at 10:00 and b at 9:00 today, c at 12:00 yesterday, given newest first.
        Message today = message("a", ANN, daysAgo(0, 10));
        Message earlierToday = message("b", ANN, daysAgo(0, 9));
        Message yesterday = message("c", ANN, daysAgo(1, 12));
        adapter.addToEnd(Arrays.asList(today, earlierToday, yesterday), false);

        // newest first: a, b, [today], c, [yesterday]
        assertEquals(5, adapter.getItemCount());
        assertSame(earlierToday, adapter.getItem(1));
        // A date row holds a Date on that row's day; any time of day matches isSameDay.
        assertTrue(DateFormatter.isSameDay(daysAgo(0, 0), (Date) adapter.getItem(2)));
        assertSame(yesterday, adapter.getItem(3));
        assertTrue(DateFormatter.isSameDay(daysAgo(1, 0), (Date) adapter.getItem(4)));
        // Date rows get the library's own DateHeaderViewHolder, not one of the configured holders.
        assertEquals(MessageHolders.DateHeaderViewHolder.class, holderAt(4));

        // d is also today, so only the message row is added: 5 → 6.
        adapter.addToStart(message("d", ME, daysAgo(0, 11)), false);
        assertEquals(6, adapter.getItemCount());

        // Tomorrow is a new day at the start, so it adds its message and its own date row: 6 → 8.
        Message tomorrow = message("e", ME, daysAgo(-1, 9));
        adapter.addToStart(tomorrow, false);
        assertEquals(8, adapter.getItemCount());
        assertSame(tomorrow, adapter.getItem(0));
        // The new day's date row sits just below its message, at index 1.
        assertTrue(DateFormatter.isSameDay(tomorrow.getCreatedAt(), (Date) adapter.getItem(1)));
    }

    @Test
    public void theRowOfATemporaryIdIsReplacedByTheStoredMessage() {
        Date now = new Date();
        // p1 plus its date row gives 2 rows; tmp-1 is the same day, so adding it gives 3.
        adapter.addToEnd(Arrays.asList(message("p1", ANN, now)), false);
        adapter.addToStart(message("tmp-1", ME, now), false);
        Message stored = message("p2", ME, now);

        // The row is replaced in place: the stored message takes index 0 and the count stays 3.
        assertTrue(adapter.update("tmp-1", stored));
        assertSame(stored, adapter.getItem(0));
        assertEquals(3, adapter.getItemCount());
        // No row carries the temporary id any more, so a second update finds nothing.
        assertFalse(adapter.update("tmp-1", message("p3", ME, now)));
    }
}
