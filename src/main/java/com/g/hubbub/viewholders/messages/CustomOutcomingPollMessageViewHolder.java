package com.g.hubbub.viewholders.messages;

import android.view.View;

/**
 * A poll of the current user: bound as the incoming one, in the outgoing layout.
 */
public class CustomOutcomingPollMessageViewHolder extends CustomIncomingPollMessageViewHolder {

    /**
     * All binding is inherited; only the layout it is given differs.
     */
    public CustomOutcomingPollMessageViewHolder(View itemView) {
        super(itemView);
    }
}
