package com.g.hubbub.viewholders.messages;

import android.view.View;

/**
 * A file message of the current user: bound as the incoming one, in the outgoing layout.
 */
public class CustomOutcomingFileMessageViewHolder extends CustomIncomingFileMessageViewHolder {

    /**
     * All binding is inherited; only the layout it is given differs.
     */
    public CustomOutcomingFileMessageViewHolder(View itemView) {
        super(itemView);
    }
}
