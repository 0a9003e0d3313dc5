/*
 * Binds a header row from a message: its text is set, and the text view is hidden entirely when
 * the text is null or empty, so the row collapses. Clicks on the whole row go through the base
 * holder's click binding.
 */
package com.g.hubbub.viewholders.messages;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.g.hubbub.R;
import com.g.hubbub.chatkit.messages.MessageHolders;
import com.g.hubbub.retrofit.model.community.model.Message;

/**
 * A header row of a list (a message without a user): just its text.
 */
public class CustomHeaderMessageViewHolder extends MessageHolders.BaseMessageViewHolder<Message> {

    public TextView text;

    public CustomHeaderMessageViewHolder(View itemView) {
        super(itemView);
        text = itemView.findViewById(R.id.messageText);
    }

    @Override
    public void onBind(Message message) {
        text.setText(message.getText());
        text.setVisibility(TextUtils.isEmpty(message.getText()) ? View.GONE : View.VISIBLE);
        bindViewClick(itemView, message);
    }
}
