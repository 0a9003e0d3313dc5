package com.g.hubbub.chatkit.messages;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The list of messages: newest at the bottom, older rows above. Scrolling up near the oldest row
 * asks the adapter's load-more listener for the next page.
 */
public class MessagesList extends RecyclerView {

    private static final String TAG = "MessagesList";
    // rows left above the last visible one when the next page is asked for
    public static final int VISIBLE_THRESHOLD = 5;

    public MessagesList(Context context) {
        super(context);
    }

    public MessagesList(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MessagesList(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Other adapters get the plain RecyclerView behaviour, with no reversed layout and no
        // paging.
        if (!(adapter instanceof MessagesListAdapter)) {
            super.setAdapter(adapter);
            return;
        }
        MessagesListAdapter<?> messagesAdapter = (MessagesListAdapter<?>) adapter;
        // Reverse layout draws position 0 at the bottom, which matches the adapter keeping the
        // newest row at position 0.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, true);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        // Without this, each notifyItemChanged from update() would cross-fade the row instead of
        // redrawing it in place.
        itemAnimator.setSupportsChangeAnimations(false);
        setItemAnimator(itemAnimator);
        setLayoutManager(layoutManager);
        // The adapter needs this manager so addToStart can scroll to position 0.
        messagesAdapter.setLayoutManager(layoutManager);
        addOnScrollListener(new LoadMoreScrollListener(layoutManager, messagesAdapter));
        super.setAdapter(adapter);
    }

    // True when the next page should be asked for: the last visible row is near the list's end.
    public static boolean shouldLoadMore(int lastVisiblePosition, int totalItemCount) {
        // With a threshold of 5 and 20 rows, a last visible position of 16 asks for more (21 > 20)
        // and 15 does not. An empty list never asks.
        return totalItemCount > 0 && lastVisiblePosition + VISIBLE_THRESHOLD > totalItemCount;
    }

    // Asks for one page at a time: after a request it waits until the list has grown.
    private static class LoadMoreScrollListener extends OnScrollListener {

        private final LinearLayoutManager layoutManager;
        private final MessagesListAdapter<?> adapter;
        private int currentPage = 0;
        private int previousTotalItemCount = 0;
        /**
         * Starting as loading means no page is asked for until the list first has rows.
         */
        private boolean loading = true;

        LoadMoreScrollListener(LinearLayoutManager layoutManager, MessagesListAdapter<?> adapter) {
            this.layoutManager = layoutManager;
            this.adapter = adapter;
        }

        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            if (adapter.loadMoreListener == null) {
                return;
            }
            int totalItemCount = layoutManager.getItemCount();
            int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

            // the list was cleared or shrank: start over
            if (totalItemCount < previousTotalItemCount) {
                currentPage = 0;
                previousTotalItemCount = totalItemCount;
                // After a clear to zero rows, asking waits for the first rows again. After a
                // shrink to some rows, it may go on at once.
                loading = totalItemCount == 0;
            }
            // the page asked for has arrived
            if (loading && totalItemCount > previousTotalItemCount) {
                loading = false;
                previousTotalItemCount = totalItemCount;
            }
            if (!loading && shouldLoadMore(lastVisiblePosition, totalItemCount)) {
                // Pages count from 1, so the first request sends page 1.
                currentPage++;
                adapter.onLoadMore(currentPage, totalItemCount);
                loading = true;
            }
        }
    }
}
