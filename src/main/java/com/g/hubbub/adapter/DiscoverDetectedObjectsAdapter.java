/*
 * Binds the objects the camera currently recognises to RecyclerView rows, each with an image, a
 * title, an optional subtitle and listen and read buttons. The adapter keeps its own copy of the
 * list, and updateDetectedObjectsList swaps in a new copy and redraws every row. Each bind decides
 * which buttons show from the object's hub, audio and chat fields, and sends the image through
 * loadImage. Button taps go to the one registered listener, which is read at tap time, so
 * setListener may be called before or after rows are bound.
 */
package com.g.hubbub.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.g.hubbub.R;
import com.g.hubbub.objectRecognition.ObjectRecognition;

import java.util.ArrayList;

/**
 * The objects the discover camera currently recognises: image, title and subtitle of each, with
 * "listen" (when there is a hub or audio) and "read" (when there is a chat) buttons.
 */
public class DiscoverDetectedObjectsAdapter extends RecyclerView.Adapter<DiscoverDetectedObjectsAdapter.DetectedObjectViewHolder> {

    private static final String TAG = "DiscoverDetectedObjectsAdapter";

    public interface OnDiscoveredObjectClickedListener {
        void onListenClick(ObjectRecognition objectRecognition);

        void onReadClick(ObjectRecognition objectRecognition);
    }

    public Context context;
    // A copy: the screens replace their own lists while this one is shown.
    public ArrayList<ObjectRecognition> objects;
    /**
     * Receives listen and read taps; while it is null, taps do nothing.
     */
    public OnDiscoveredObjectClickedListener listener;

    public DiscoverDetectedObjectsAdapter(Context context, ArrayList<ObjectRecognition> objects) {
        this.context = context;
        // A null list becomes an empty one, so getItemCount and onBindViewHolder never meet null.
        this.objects = objects != null ? new ArrayList<>(objects) : new ArrayList<>();
    }

    public void setListener(OnDiscoveredObjectClickedListener listener) {
        this.listener = listener;
    }

    public void updateDetectedObjectsList(ArrayList<ObjectRecognition> objects) {
        this.objects = objects != null ? new ArrayList<>(objects) : new ArrayList<>();
        // The whole list may change, so every row is rebound rather than just the changed ones.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public DetectedObjectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.discover_detected_objects_adapter_item, parent, false);
        return new DetectedObjectViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DetectedObjectViewHolder holder, int position) {
        // Captured by the click lambdas below, so a tap reports the object that was bound, not
        // whatever sits at that position later.
        final ObjectRecognition object = objects.get(position);
        holder.title.setText(object.getTitle());
        holder.subtitle.setText(object.getSubtitle());
        // The subtitle row collapses when the subtitle is null or empty, so no blank gap is left
        // under the title.
        holder.subtitle.setVisibility(TextUtils.isEmpty(object.getSubtitle()) ? View.GONE : View.VISIBLE);
        loadImage(holder.image, object.getImage());

        // Listening needs either a hub or a non-empty audio value; with neither, the listen button
        // is gone.
        boolean canListen = object.getHub() != null || !TextUtils.isEmpty(object.getAudio());
        holder.listenButton.setVisibility(canListen ? View.VISIBLE : View.GONE);
        holder.readButton.setVisibility(object.getChat() != null ? View.VISIBLE : View.GONE);
        holder.listenButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onListenClick(object);
            }
        });
        holder.readButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onReadClick(object);
            }
        });
    }

    // The image is a drawable of the app named by the entry, or else a URL.
    public final void loadImage(ImageView imageView, String image) {
        // getIdentifier returns 0 when the app has no drawable of that name, and an empty value
        // skips the lookup entirely. For example, a name that matches a bundled drawable gives a
        // non-zero id; a web address gives 0.
        int drawableId = TextUtils.isEmpty(image) ? 0
                : context.getResources().getIdentifier(image, "drawable", context.getPackageName());
        if (drawableId != 0) {
            Glide.with(context).load(drawableId).centerCrop().into(imageView);
        } else {
            // Reached when no drawable matched, including for an empty or null image, in which
            // case Glide shows the error colour.
            Glide.with(context).load(image).centerCrop()
                    .placeholder(R.color.uikit_placeholder).error(R.color.uikit_placeholder).into(imageView);
        }
    }

    @Override
    public int getItemCount() {
        return objects.size();
    }

    public static class DetectedObjectViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView title;
        public TextView subtitle;
        public Button listenButton;
        public Button readButton;

        public DetectedObjectViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.detected_object_image);
            title = itemView.findViewById(R.id.detected_object_title);
            subtitle = itemView.findViewById(R.id.detected_object_subtitle);
            listenButton = itemView.findViewById(R.id.detected_object_listen);
            readButton = itemView.findViewById(R.id.detected_object_read);
        }
    }
}
