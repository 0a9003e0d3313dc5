package com.g.hubbub.chatkit.messages;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.g.hubbub.chatkit.commons.ImageLoader;
import com.g.hubbub.chatkit.commons.models.IMessage;
import com.g.hubbub.chatkit.utils.DateFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Adapter of a MessagesList. Position 0 is the newest row, drawn at the bottom of the reversed
 * list; addToStart puts a message there and addToEnd appends older rows. Between two days a date
 * row is put in (unless turned off with setDontShowDateHeader).
 */
public class MessagesListAdapter<MESSAGE extends IMessage> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "MessagesListAdapter";

    private final MessageHolders holders;
    private final String senderId;
    private final ImageLoader imageLoader;
    private final int dateHeaderPadding;
    // rows: a MESSAGE or a Date (date header)
    private final List<Object> items = new ArrayList<>();

    private LinearLayoutManager layoutManager;
    private boolean dontShowDateHeader;
    private DateFormatter.Formatter dateHeadersFormatter;

    OnLoadMoreListener loadMoreListener;
    OnMessageViewClickListener<MESSAGE> onMessageViewClickListener;
    OnMessageLongClickListener<MESSAGE> onMessageLongClickListener;
    OnMessageViewDeleteClickListener<MESSAGE> onMessageViewDeleteClickListener;
    OnMessageViewLikeClickListener<MESSAGE> onMessageViewLikeClickListener;
    OnMessageViewUnlikeClickListener<MESSAGE> onMessageViewUnlikeClickListener;
    OnMessageViewCommentClickListener<MESSAGE> onMessageViewCommentClickListener;
    OnCommunityTagClickListener<MESSAGE> onCommunityTagClickListener;

    /**
     * @param senderId          id of the current user; their messages are drawn as outgoing
     * @param holders           row holders and layouts
     * @param imageLoader       loads avatars and pictures, may be null
     * @param dateHeaderPadding side padding of the date rows, in px
     */
    public MessagesListAdapter(String senderId, MessageHolders holders, ImageLoader imageLoader, int dateHeaderPadding) {
        this.senderId = senderId;
        this.holders = holders;
        this.imageLoader = imageLoader;
        this.dateHeaderPadding = dateHeaderPadding;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return holders.createViewHolder(parent, viewType, dateHeaderPadding);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        if (holder instanceof MessageHolders.DateHeaderViewHolder) {
            ((MessageHolders.DateHeaderViewHolder) holder).onBind((Date) item, dateHeadersFormatter);
        } else {
            MessageHolders.BaseMessageViewHolder<MESSAGE> messageHolder = (MessageHolders.BaseMessageViewHolder<MESSAGE>) holder;
            // Holders are reused for other rows, so these fields are set again on every bind.
            messageHolder.adapter = this;
            messageHolder.imageLoader = imageLoader;
            messageHolder.homeScreen = holders.isHomeScreen();
            messageHolder.onBind((MESSAGE) item);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return holders.getViewType(items.get(position), senderId);
    }

    // The row at a position: a MESSAGE, or the Date of a date row.
    public Object getItem(int position) {
        return items.get(position);
    }

    /*
     * PUBLIC METHODS
     */

    // Puts a new (newest) message at the bottom of the list, with a date row when the day changed.
    public void addToStart(MESSAGE message, boolean scroll) {
        // An empty list counts as a new day, so the first message always gets a date row unless
        // headers are off.
        boolean newDay = !dontShowDateHeader && !isPreviousSameDate(message.getCreatedAt());
        if (newDay) {
            // The date row goes in first and the message goes in front of it. The message ends at
            // 0 and its date row at 1, drawn above it.
            items.add(0, message.getCreatedAt());
        }
        items.add(0, message);
        // One range notification covers both rows when a date row was added.
        notifyItemRangeInserted(0, newDay ? 2 : 1);
        // No scrolling happens until MessagesList has handed over its layout manager.
        if (layoutManager != null && scroll) {
            layoutManager.scrollToPosition(0);
        }
    }

    // Appends older messages; reverse turns the given list round first (oldest-first lists).
    public void addToEnd(List<MESSAGE> messages, boolean reverse) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        // This copy keeps the reverse from changing the caller's list.
        List<MESSAGE> list = new ArrayList<>(messages);
        if (reverse) {
            Collections.reverse(list);
        }
        // the closing date row of the old end goes if the first new message is of the same day
        if (!items.isEmpty()) {
            int lastPosition = items.size() - 1;
            Object last = items.get(lastPosition);
            // Example: the old end is [Mon 10:00][Date Mon] and the first new message is Mon
            // 09:00. The Mon date row is dropped here, and generateDateHeaders puts a fresh one
            // after the last Monday message.
            if (last instanceof Date && DateFormatter.isSameDay(list.get(0).getCreatedAt(), (Date) last)) {
                items.remove(lastPosition);
                notifyItemRemoved(lastPosition);
            }
        }
        // Read after the possible removal, so the inserted range starts right after the current
        // last row.
        int oldSize = items.size();
        generateDateHeaders(list);
        notifyItemRangeInserted(oldSize, items.size() - oldSize);
    }

    // Redraws the row of the message (the same object, or one with its id). Returns false when there is none.
    public boolean update(MESSAGE message) {
        int position = getMessagePosition(message);
        if (position < 0) {
            return false;
        }
        // The row keeps its place. Date rows are not redone if the message's day changed.
        items.set(position, message);
        notifyItemChanged(position);
        return true;
    }

    // Replaces the row whose id is oldId (e.g. a temporary id) with the new message.
    public boolean update(String oldId, MESSAGE newMessage) {
        int position = getMessagePositionById(oldId);
        if (position < 0) {
            return false;
        }
        items.set(position, newMessage);
        notifyItemChanged(position);
        return true;
    }

    public void delete(MESSAGE message) {
        // A message that is not found gives -1, which removeAt ignores.
        removeAt(getMessagePosition(message));
    }

    public void deleteById(String id) {
        removeAt(getMessagePositionById(id));
    }

    private void removeAt(int position) {
        if (position < 0) {
            return;
        }
        items.remove(position);
        notifyItemRemoved(position);
        // Deleting a day's only message leaves its date row with nothing of its day below it. That
        // row is removed here.
        removeOrphanDateHeaders();
    }

    public void clear() {
        items.clear();
        // A full refresh is used, as every position is gone.
        notifyDataSetChanged();
    }

    public void setDontShowDateHeader(boolean dontShowDateHeader) {
        this.dontShowDateHeader = dontShowDateHeader;
    }

    public void setDateHeadersFormatter(DateFormatter.Formatter dateHeadersFormatter) {
        this.dateHeadersFormatter = dateHeadersFormatter;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setOnMessageViewClickListener(OnMessageViewClickListener<MESSAGE> listener) {
        this.onMessageViewClickListener = listener;
    }

    public void setOnMessageLongClickListener(OnMessageLongClickListener<MESSAGE> listener) {
        this.onMessageLongClickListener = listener;
    }

    public void setOnMessageViewDeleteClickListener(OnMessageViewDeleteClickListener<MESSAGE> listener) {
        this.onMessageViewDeleteClickListener = listener;
    }

    public void setOnMessageViewLikeClickListener(OnMessageViewLikeClickListener<MESSAGE> listener) {
        this.onMessageViewLikeClickListener = listener;
    }

    public void setOnMessageViewUnlikeClickListener(OnMessageViewUnlikeClickListener<MESSAGE> listener) {
        this.onMessageViewUnlikeClickListener = listener;
    }

    public void setOnMessageViewCommentClickListener(OnMessageViewCommentClickListener<MESSAGE> listener) {
        this.onMessageViewCommentClickListener = listener;
    }

    public void setOnCommunityTagClickListener(OnCommunityTagClickListener<MESSAGE> listener) {
        this.onCommunityTagClickListener = listener;
    }

    /*
     * PRIVATE METHODS
     */

    void setLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    // Called by the list when it is scrolled near its end (the oldest rows).
    void onLoadMore(int page, int total) {
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore(page, total);
        }
    }

    // Adds the messages at the end, each day closed by its date row.
    private void generateDateHeaders(List<MESSAGE> messages) {
        // Example: [A Tue, B Tue, C Mon] becomes A, B, Date(B), C, Date(C). A date row carries the
        // time of its day's oldest message.
        for (int i = 0; i < messages.size(); i++) {
            MESSAGE message = messages.get(i);
            items.add(message);
            // With headers off, only the messages are added.
            if (dontShowDateHeader) {
                continue;
            }
            if (i + 1 < messages.size()) {
                if (!DateFormatter.isSameDay(message.getCreatedAt(), messages.get(i + 1).getCreatedAt())) {
                    items.add(message.getCreatedAt());
                }
            } else {
                items.add(message.getCreatedAt());
            }
        }
    }

    // Removes date rows that no longer sit below a message of their day.
    private void removeOrphanDateHeaders() {
        // Walking from the end downward means a removal never shifts rows not yet checked.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i) instanceof Date) {
                // A date row is orphaned when nothing lies below it (index 0) or the row below it
                // is another date row. Example: [m1 Tue][Date Tue][Date Mon] loses the Mon row.
                boolean orphan = i == 0 || items.get(i - 1) instanceof Date;
                if (orphan) {
                    items.remove(i);
                    notifyItemRemoved(i);
                }
            }
        }
    }

    private boolean isPreviousSameDate(Date date) {
        if (items.isEmpty()) {
            return false;
        }
        Object first = items.get(0);
        // The newest row is compared, whether it is a message or a date row.
        Date previous = first instanceof Date ? (Date) first : ((IMessage) first).getCreatedAt();
        return DateFormatter.isSameDay(date, previous);
    }

    // The row of this very message, else the row with its id.
    private int getMessagePosition(MESSAGE message) {
        for (int i = 0; i < items.size(); i++) {
            // The same object is looked for first; failing that, a row with its id.
            if (items.get(i) == message) {
                return i;
            }
        }
        return getMessagePositionById(message.getId());
    }

    private int getMessagePositionById(String id) {
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            // A null id matches nothing, and date rows are skipped.
            if (item instanceof IMessage && id != null && id.equals(((IMessage) item).getId())) {
                return i;
            }
        }
        return -1;
    }

    /*
     * LISTENERS
     */

    public interface OnLoadMoreListener {
        // page: number of the page asked for, totalItemsCount: rows shown so far
        void onLoadMore(int page, int totalItemsCount);
    }

    public interface OnMessageViewClickListener<MESSAGE extends IMessage> {
        void onMessageViewClick(View view, MESSAGE message);
    }

    public interface OnMessageLongClickListener<MESSAGE extends IMessage> {
        void onMessageLongClick(MESSAGE message);
    }

    public interface OnMessageViewDeleteClickListener<MESSAGE extends IMessage> {
        void onMessageViewDeleteClick(View view, MESSAGE message);
    }

    public interface OnMessageViewLikeClickListener<MESSAGE extends IMessage> {
        void onMessageViewLikeClick(View view, MESSAGE message);
    }

    public interface OnMessageViewUnlikeClickListener<MESSAGE extends IMessage> {
        void onMessageViewUnlikeClick(View view, MESSAGE message);
    }

    public interface OnMessageViewCommentClickListener<MESSAGE extends IMessage> {
        void onMessageViewCommentClick(View view, MESSAGE message);
    }

    public interface OnCommunityTagClickListener<MESSAGE extends IMessage> {
        void onCommunityTagClicked(MESSAGE message);
    }
}
