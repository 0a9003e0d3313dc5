package com.g.hubbub.viewholders.messages;

import android.view.View;

import com.g.hubbub.chatkit.messages.MessageHolders;

/**
 * A text message of the current user: text, time, like, comment and delete.
 */
public class CustomOutcomingTextMessageViewHolder extends MessageHolders.MessageViewHolder {

    /**
     * All binding is inherited from MessageViewHolder; this class only gives these rows their own
     * holder type.
     */
    public CustomOutcomingTextMessageViewHolder(View itemView) {
        super(itemView);
    }
}
