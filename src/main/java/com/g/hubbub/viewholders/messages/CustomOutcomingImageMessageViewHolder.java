package com.g.hubbub.viewholders.messages;

import android.view.View;
import android.widget.ImageView;

import com.g.hubbub.R;
import com.g.hubbub.chatkit.messages.MessageHolders;
import com.g.hubbub.retrofit.model.community.model.Message;

/**
 * A photo or video message of the current user. While its media uploads a progress bar shows; when
 * the upload failed a retry mark shows, and a tap on the picture goes to the list's click listener,
 * which sends it again.
 */
public class CustomOutcomingImageMessageViewHolder extends MessageHolders.MessageViewHolder {

    public ImageView image;
    public View videoMark;
    public View progress;
    public View retry;

    public CustomOutcomingImageMessageViewHolder(View itemView) {
        super(itemView);
        image = itemView.findViewById(R.id.image);
        videoMark = itemView.findViewById(R.id.imageVideoMark);
        progress = itemView.findViewById(R.id.imageProgress);
        retry = itemView.findViewById(R.id.imageRetry);
    }

    @Override
    public void onBind(Message message) {
        super.onBind(message);
        // The picture is cleared so a recycled holder shows no earlier picture.
        image.setImageDrawable(null);
        if (imageLoader != null && message.getImageUrl() != null) {
            imageLoader.loadImage(image, message.getImageUrl());
        }
        // A failed upload hides both the play mark and the progress bar, leaving only the retry
        // mark.
        boolean failed = message.hasMediaUploadFailed();
        videoMark.setVisibility(message.isStoryVideo() && !failed ? View.VISIBLE : View.GONE);
        // A message still on a local uri hasn't finished uploading, so the progress bar shows.
        progress.setVisibility(message.isLocalUri() && !failed ? View.VISIBLE : View.GONE);
        retry.setVisibility(failed ? View.VISIBLE : View.GONE);
        bindViewClick(image, message);
        bindLongClick(image, message);
        // Both the picture and the retry mark go to the same click listener, so either one sends
        // the message again.
        bindViewClick(retry, message);
    }

    // Told when the user asks to send a failed upload again.
    public interface RetryListener {
        void onRetryClicked();
    }
}
