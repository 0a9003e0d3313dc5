/*
 * Shows round profile pictures in a RecyclerView row, either of every person or of the first
 * visibleCount followed by one "+N" bubble. facesShown and hiddenCount derive the layout from
 * visibleCount, the list size and totalCount, and getItemCount and onBindViewHolder both rely on
 * them: positions below facesShown are faces, and the one after is the bubble. The first
 * constructor shows everyone at the default size and takes a style that can turn off the ring. The
 * second caps the faces and sets the size in pixels. Every item view is resized to imageSize when
 * it is created.
 */
package com.g.hubbub.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.g.hubbub.R;
import com.g.hubbub.retrofit.model.hub.HubPerson;

import java.util.ArrayList;

/**
 * A row of round profile pictures. Either every person is shown, or the first visibleCount
 * people followed by a "+N" bubble for the rest of totalCount. "hideStrok" as style drops the
 * ring around each picture. A tap is reported with the row's position (the bubble's position is
 * visibleCount).
 */
public class PeopleProfilePicAdapter extends RecyclerView.Adapter<PeopleProfilePicAdapter.PersonViewHolder> {

    private static final String TAG = "PeopleProfilePicAdapter";
    /**
     * Matched exactly by equals; any other style, including null, keeps the ring.
     */
    public static final String STYLE_HIDE_STROKE = "hideStrok";

    public interface OnHubPeopleItemClickListener {
        void onHubPeopleItemClick(View view, int position);
    }

    public Context context;
    public ArrayList<HubPerson> people;
    public int visibleCount;
    public int totalCount;
    public int imageSize;
    public boolean showStroke;
    public OnHubPeopleItemClickListener listener;

    public PeopleProfilePicAdapter(Context context, ArrayList<HubPerson> people, String style) {
        this.context = context;
        this.people = people != null ? people : new ArrayList<>();
        // -1 means no cap: facesShown is the full list, hiddenCount is 0 and no bubble is added.
        this.visibleCount = -1;
        this.imageSize = (int) context.getResources().getDimension(R.dimen.people_profile_pic_size);
        this.showStroke = !STYLE_HIDE_STROKE.equals(style);
    }

    /**
     * Here the ring is always on; totalCount is the full number of people, which may exceed the
     * list passed in.
     */
    public PeopleProfilePicAdapter(Context context, ArrayList<HubPerson> people, int visibleCount, int totalCount, int imageSize) {
        this.context = context;
        this.people = people != null ? people : new ArrayList<>();
        this.visibleCount = visibleCount;
        this.totalCount = totalCount;
        this.imageSize = imageSize;
        this.showStroke = true;
    }

    public void setListener(OnHubPeopleItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * With a cap, the list size still limits the faces: visibleCount 3 with 2 people shows 2
     * faces.
     */
    public final int facesShown() {
        return visibleCount < 0 ? people.size() : Math.min(visibleCount, people.size());
    }

    /**
     * The rest of totalCount after the shown faces, never negative. For example, visibleCount 3, 5
     * people and totalCount 12 give 3 faces and "+9".
     */
    public final int hiddenCount() {
        return visibleCount < 0 ? 0 : Math.max(0, totalCount - facesShown());
    }

    @NonNull
    @Override
    public PersonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.people_profile_pic_adapter_item, parent, false);
        // Overrides the layout's own size, so the second constructor's imageSize takes effect.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = imageSize;
        params.height = imageSize;
        view.setLayoutParams(params);
        return new PersonViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PersonViewHolder holder, int position) {
        // Both branches set the background, because recycled holders would otherwise keep the
        // previous setting.
        if (showStroke) {
            holder.itemView.setBackgroundResource(R.drawable.people_profile_pic_stroke);
        } else {
            holder.itemView.setBackground(null);
        }
        if (position < facesShown()) {
            holder.more.setVisibility(View.GONE);
            holder.picture.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(people.get(position).getProfilePicUrl())
                    .circleCrop()
                    .placeholder(R.drawable.people_profile_pic_placeholder)
                    .error(R.drawable.people_profile_pic_placeholder)
                    .into(holder.picture);
        } else {
            // The bubble row reuses the same item view, with the picture hidden and the count
            // shown instead.
            holder.picture.setVisibility(View.GONE);
            holder.more.setVisibility(View.VISIBLE);
            holder.more.setText("+" + hiddenCount());
        }
        holder.itemView.setOnClickListener(v -> {
            int adapterPosition = holder.getAdapterPosition();
            if (listener != null && adapterPosition != RecyclerView.NO_POSITION) {
                listener.onHubPeopleItemClick(v, adapterPosition);
            }
        });
    }

    @Override
    public int getItemCount() {
        // One extra row for the bubble only when someone is hidden; for example 3 faces plus "+9"
        // gives 4 rows.
        return facesShown() + (hiddenCount() > 0 ? 1 : 0);
    }

    public static class PersonViewHolder extends RecyclerView.ViewHolder {
        public ImageView picture;
        public TextView more;

        public PersonViewHolder(View itemView) {
            super(itemView);
            picture = itemView.findViewById(R.id.people_profile_pic_image);
            more = itemView.findViewById(R.id.people_profile_pic_more);
        }
    }
}
