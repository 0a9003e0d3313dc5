package com.g.hubbub.chatkit.commons;

import android.widget.ImageView;

/**
 * Loads the image at url into imageView (avatars and message pictures).
 */
public interface ImageLoader {

    /**
     * MessageViewHolder calls this only with a non-empty url, after clearing the view's old
     * drawable.
     */
    void loadImage(ImageView imageView, String url);
}
