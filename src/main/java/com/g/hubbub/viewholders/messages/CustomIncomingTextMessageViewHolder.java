package com.g.hubbub.viewholders.messages;

import android.view.View;

import com.g.hubbub.chatkit.messages.MessageHolders;

/**
 * A text message of another user: avatar, name, text, time, like and comment.
 */
public class CustomIncomingTextMessageViewHolder extends MessageHolders.MessageViewHolder {

    /**
     * All binding is inherited from MessageViewHolder; this class only gives these rows their own
     * holder type.
     */
    public CustomIncomingTextMessageViewHolder(View itemView) {
        super(itemView);
    }
}
