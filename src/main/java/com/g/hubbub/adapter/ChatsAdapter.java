/*
 * Binds a list of Chat objects to RecyclerView rows, one per chat, each with its name, a rounded
 * thumbnail loaded by Glide and two optional marks. updateCommunityList swaps the list and redraws
 * every row. Taps go to the listener set with setListener; it is looked up at tap time, so it can
 * be set after rows are bound.
 */
package com.g.hubbub.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.g.hubbub.R;
import com.g.hubbub.retrofit.model.hub.Chat;

import java.util.ArrayList;

/**
 * A row of chats (of a hub): thumbnail and name of each. Optionally marks the chats the user has
 * joined and the broadcasting ones. A tap is reported with the chat's position.
 */
public class ChatsAdapter extends RecyclerView.Adapter<ChatsAdapter.ChatViewHolder> {

    private static final String TAG = "ChatsAdapter";

    public interface OnCommunityItemClickListener {
        void onCommunityItemClick(View view, int position);
    }

    public Context context;
    /**
     * The constructor and updateCommunityList both replace a null list with an empty one, so
     * getItemCount then gives 0.
     */
    public ArrayList<Chat> chats;
    // Shown as the name of a chat that has none.
    public String chatLabel;
    public boolean showJoinedMark;
    public boolean showBroadcastMark;
    /**
     * Used both for the placeholder shape and for the Glide rounding, so the two match while an
     * image loads.
     */
    public int cornerRadius;
    public OnCommunityItemClickListener listener;

    public ChatsAdapter(Context context, ArrayList<Chat> chats, String chatLabel,
                        boolean showJoinedMark, boolean showBroadcastMark, int cornerRadius) {
        this.context = context;
        this.chats = chats != null ? chats : new ArrayList<>();
        this.chatLabel = chatLabel;
        this.showJoinedMark = showJoinedMark;
        this.showBroadcastMark = showBroadcastMark;
        this.cornerRadius = cornerRadius;
    }

    public void setListener(OnCommunityItemClickListener listener) {
        this.listener = listener;
    }

    public void updateCommunityList(ArrayList<Chat> chats) {
        this.chats = chats != null ? chats : new ArrayList<>();
        // The whole list is redrawn, since the new list is not compared with the old one.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ChatViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.chats_adapter_item, parent, false);
        return new ChatViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ChatViewHolder holder, int position) {
        Chat chat = chats.get(position);
        holder.name.setText(TextUtils.isEmpty(chat.getChatName()) ? chatLabel : chat.getChatName());

        // A new placeholder is made on each bind, with the same radius as the image; it shows
        // while loading and when the load fails.
        GradientDrawable placeholder = new GradientDrawable();
        placeholder.setCornerRadius(cornerRadius);
        placeholder.setColor(context.getResources().getColor(R.color.uikit_placeholder));
        Glide.with(context)
                .load(chat.getThumbnail())
                .transform(new CenterCrop(), new RoundedCorners(Math.max(1, cornerRadius)))
                .placeholder(placeholder)
                .error(placeholder)
                .into(holder.thumbnail);

        // Each mark shows only when its constructor flag is on and the chat is in that state.
        holder.joinedMark.setVisibility(showJoinedMark && chat.isIs_joined() ? View.VISIBLE : View.GONE);
        holder.broadcastMark.setVisibility(showBroadcastMark && chat.isBroadcasting() ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time rather than captured at bind, so a row that has
            // moved since binding reports where it is now; NO_POSITION, as during a removal, is
            // ignored.
            int adapterPosition = holder.getAdapterPosition();
            if (listener != null && adapterPosition != RecyclerView.NO_POSITION) {
                listener.onCommunityItemClick(v, adapterPosition);
            }
        });
    }

    @Override
    public int getItemCount() {
        return chats.size();
    }

    public static class ChatViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView name;
        public View joinedMark;
        public View broadcastMark;

        public ChatViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.chats_adapter_thumbnail);
            name = itemView.findViewById(R.id.chats_adapter_name);
            joinedMark = itemView.findViewById(R.id.chats_adapter_joined);
            broadcastMark = itemView.findViewById(R.id.chats_adapter_broadcast);
        }
    }
}
