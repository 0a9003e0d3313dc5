package com.g.hubbub.utils;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.g.hubbub.R;
import com.g.hubbub.retrofit.model.community.model.Message;

import java.util.ArrayList;

/**
 * Section headers (e.g. dates) for a message list. An item gets a header above it when the
 * callback marks it as a section, or when its header text is not empty and differs from that of
 * the item shown above it. With sticky on, the topmost item's header stays pinned at the top.
 */
public class HeaderItemDecoration extends RecyclerView.ItemDecoration {

    private static final String TAG = "HeaderItemDecoration";

    public interface SectionCallback {
        boolean isSection(int position);

        String getSectionHeader(int position);
    }

    /**
     * The list is used only for its size: positions outside it never get a header.
     */
    public ArrayList<Message> messages;
    public int headerHeight;
    public boolean sticky;
    public SectionCallback sectionCallback;
    public View headerView;
    public TextView headerText;
    public int listWidth;

    public HeaderItemDecoration(ArrayList<Message> messages, int headerHeight, boolean sticky, SectionCallback sectionCallback) {
        this.messages = messages;
        this.headerHeight = headerHeight;
        this.sticky = sticky;
        this.sectionCallback = sectionCallback;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The position is NO_POSITION for a view being removed; isValid then rejects it.
        int position = parent.getChildAdapterPosition(view);
        if (hasHeader(parent, position)) {
            // This reserves the gap above the item that onDrawOver paints the header into.
            outRect.top = headerHeight;
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        if (headerView == null) {
            // The view is inflated once and reused for every header. It is never attached, so it
            // is measured and laid out by hand before each draw.
            headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_item_decoration, parent, false);
            headerText = headerView.findViewById(R.id.header_item_decoration_text);
        }
        // The width is read on every frame, so a width change takes effect on the next draw.
        listWidth = parent.getWidth();

        View topChild = null;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // Child order need not match screen order, as in a reversed layout, so the topmost
            // child is found by its top edge.
            if (topChild == null || child.getTop() < topChild.getTop()) {
                topChild = child;
            }
            if (hasHeader(parent, position)) {
                // The header goes in the reserved gap, headerHeight above the item's top.
                drawHeader(c, headerTitle(position), child.getTop() - headerHeight);
            }
        }
        // The pinned header shows the section of the topmost visible item.
        if (sticky && topChild != null) {
            String title = headerTitle(parent.getChildAdapterPosition(topChild));
            if (!TextUtils.isEmpty(title)) {
                // The pinned header is drawn last, at y 0, so it covers any header scrolling under
                // it.
                drawHeader(c, title, 0);
            }
        }
    }

    public final boolean hasHeader(RecyclerView parent, int position) {
        if (!isValid(position)) {
            return false;
        }
        // A true answer from the callback wins over the text comparison, even for an empty title.
        if (sectionCallback.isSection(position)) {
            return true;
        }
        String title = headerTitle(position);
        if (TextUtils.isEmpty(title)) {
            return false;
        }
        // In a reversed list (newest at the bottom) the item above has the next position.
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        boolean reversed = layoutManager instanceof LinearLayoutManager
                && ((LinearLayoutManager) layoutManager).getReverseLayout();
        int above = reversed ? position + 1 : position - 1;
        // The first item, which has no item above it, gets a header. With titles "Mon", "Mon",
        // "Tue", headers appear at positions 0 and 2.
        return !isValid(above) || !title.equals(headerTitle(above));
    }

    public final boolean isValid(int position) {
        return position != RecyclerView.NO_POSITION && position >= 0 && position < messages.size();
    }

    public final String headerTitle(int position) {
        if (!isValid(position)) {
            // An empty string means no header; callers never get null.
            return "";
        }
        String title = sectionCallback.getSectionHeader(position);
        return title != null ? title : "";
    }

    public final void drawHeader(Canvas c, String title, int top) {
        headerText.setText(title);
        fixLayoutSize(headerView);
        // Save and restore keep the translation from shifting later drawing.
        c.save();
        c.translate(0, top);
        headerView.draw(c);
        c.restore();
    }

    // Measures and lays out the header view for the list's width and the header height.
    public final void fixLayoutSize(View view) {
        // EXACTLY forces the header to the list width and headerHeight, whatever its layout params
        // say.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listWidth, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(headerHeight, View.MeasureSpec.EXACTLY);
        view.measure(widthSpec, heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }
}
