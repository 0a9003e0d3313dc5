/*
 * Binds an incoming photo or video message after the base holder binds the shared parts: the
 * picture loads through the holder's image loader, and taps and long presses on it reach the
 * list's listeners.
 */
package com.g.hubbub.viewholders.messages;

import android.view.View;
import android.widget.ImageView;

import com.g.hubbub.R;
import com.g.hubbub.chatkit.messages.MessageHolders;
import com.g.hubbub.retrofit.model.community.model.Message;

/**
 * A photo or video message of another user: the picture (a play mark on videos) above the text.
 */
public class CustomIncomingImageMessageViewHolder extends MessageHolders.MessageViewHolder {

    public ImageView image;
    public View videoMark;

    public CustomIncomingImageMessageViewHolder(View itemView) {
        super(itemView);
        image = itemView.findViewById(R.id.image);
        videoMark = itemView.findViewById(R.id.imageVideoMark);
    }

    @Override
    public void onBind(Message message) {
        super.onBind(message);
        // Cleared first so a recycled holder never keeps the previous message's picture when this
        // one has no url or no loader.
        image.setImageDrawable(null);
        if (imageLoader != null && message.getImageUrl() != null) {
            imageLoader.loadImage(image, message.getImageUrl());
        }
        videoMark.setVisibility(message.isStoryVideo() ? View.VISIBLE : View.GONE);
        bindViewClick(image, message);
        bindLongClick(image, message);
    }
}
