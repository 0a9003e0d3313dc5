/*
 * Shows a horizontal strip of stories, optionally preceded by a fixed-width empty spacer row,
 * using two view types. firstStoryRow is the offset between adapter rows and story indexes:
 * binding subtracts it to find the story, and click handlers subtract it again to report the story
 * index to the listener. The list is held by reference and not copied. updateStoryList can swap it
 * without notifying, which leaves the refresh to the caller. Each story row shows an upload
 * spinner from the story's flag and a delete button when deleting is enabled.
 */
package com.g.hubbub.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.g.hubbub.R;
import com.g.hubbub.retrofit.model.hub.HubStory;

import java.util.ArrayList;

/**
 * The story strip: a round thumbnail and the poster's name per story, a spinner while a story is
 * uploading and, when deleting is on, a delete button. With the leading space on, adapter row 0
 * is an empty spacer and story i is row i + 1. Listeners get the story's index in the list.
 * The list is shared with the screen, which changes it and notifies this adapter.
 */
public class HubStoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "HubStoryAdapter";
    /**
     * View types chosen by getItemViewType: the spacer can only be row 0, and every other row is a
     * story.
     */
    private static final int TYPE_SPACER = 0;
    private static final int TYPE_STORY = 1;

    public interface OnHubStoryItemClickListener {
        void onHubStoryItemClick(View view, int position);

        void onHubStoryDeleteClick(View view, int position);
    }

    public Context context;
    public ArrayList<HubStory> stories;
    public boolean leadingSpace;
    public boolean deleteEnabled;
    public OnHubStoryItemClickListener listener;

    public HubStoryAdapter(Context context, ArrayList<HubStory> stories, boolean leadingSpace, boolean deleteEnabled) {
        this.context = context;
        // Kept by reference, so changes the screen makes to its list appear here once it notifies
        // the adapter.
        this.stories = stories != null ? stories : new ArrayList<>();
        this.leadingSpace = leadingSpace;
        this.deleteEnabled = deleteEnabled;
    }

    public void setListener(OnHubStoryItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * With notify false the caller must issue its own notify call before the next layout;
     * otherwise the row count and the bound rows can disagree with the new list.
     */
    public void updateStoryList(ArrayList<HubStory> stories, boolean notify) {
        this.stories = stories != null ? stories : new ArrayList<>();
        if (notify) {
            notifyDataSetChanged();
        }
    }

    /**
     * Offset of story 0 in adapter rows: 1 with the leading space, 0 without.
     */
    public final int firstStoryRow() {
        return leadingSpace ? 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return position < firstStoryRow() ? TYPE_SPACER : TYPE_STORY;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_SPACER) {
            View spacer = new View(context);
            // The spacer takes its width from a dimension resource and is 1 pixel high; it holds
            // no content.
            spacer.setLayoutParams(new RecyclerView.LayoutParams(
                    (int) context.getResources().getDimension(R.dimen.hub_story_leading_space), 1));
            return new SpacerViewHolder(spacer);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.hub_story_adapter_item, parent, false);
        return new StoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Spacer rows have nothing to bind.
        if (!(viewHolder instanceof StoryViewHolder)) {
            return;
        }
        StoryViewHolder holder = (StoryViewHolder) viewHolder;
        // Converts the adapter row to a story index; with the leading space on, row 3 shows story
        // 2.
        HubStory story = stories.get(position - firstStoryRow());
        holder.name.setText(story.getUserName());
        Glide.with(context)
                .load(story.getThumbnail())
                .circleCrop()
                .placeholder(R.drawable.hub_story_placeholder)
                .error(R.drawable.hub_story_placeholder)
                .into(holder.thumbnail);
        holder.uploading.setVisibility(story.isUploading() ? View.VISIBLE : View.GONE);
        holder.delete.setVisibility(deleteEnabled ? View.VISIBLE : View.GONE);

        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time because rows can shift after binding. When the row
            // is no longer in the adapter, getAdapterPosition gives NO_POSITION (-1), the index
            // goes negative and the tap is dropped.
            int index = holder.getAdapterPosition() - firstStoryRow();
            if (listener != null && index >= 0) {
                listener.onHubStoryItemClick(v, index);
            }
        });
        holder.delete.setOnClickListener(v -> {
            int index = holder.getAdapterPosition() - firstStoryRow();
            if (listener != null && index >= 0) {
                listener.onHubStoryDeleteClick(v, index);
            }
        });
    }

    @Override
    public int getItemCount() {
        // One extra row when the spacer is on: 4 stories give 5 rows.
        return stories.size() + firstStoryRow();
    }

    public static class SpacerViewHolder extends RecyclerView.ViewHolder {
        public SpacerViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class StoryViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView name;
        public ProgressBar uploading;
        public ImageView delete;

        public StoryViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.hub_story_thumbnail);
            name = itemView.findViewById(R.id.hub_story_name);
            uploading = itemView.findViewById(R.id.hub_story_uploading);
            delete = itemView.findViewById(R.id.hub_story_delete);
        }
    }
}
