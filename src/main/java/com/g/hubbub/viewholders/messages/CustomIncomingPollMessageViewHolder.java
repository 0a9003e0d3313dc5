/*
 * Binds an incoming poll: after the base holder's binding, the question text is set and the
 * options container is rebuilt with one inflated row per answer. Clicks on the question and on the
 * options container both go to the list's click listener with this message.
 */
package com.g.hubbub.viewholders.messages;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.g.hubbub.R;
import com.g.hubbub.chatkit.messages.MessageHolders;
import com.g.hubbub.retrofit.model.community.model.Message;

/**
 * A poll of another user: the question and one line per option; a tap opens the poll.
 */
public class CustomIncomingPollMessageViewHolder extends MessageHolders.MessageViewHolder {

    public TextView question;
    public LinearLayout options;

    public CustomIncomingPollMessageViewHolder(View itemView) {
        super(itemView);
        question = itemView.findViewById(R.id.pollQuestion);
        options = itemView.findViewById(R.id.pollOptions);
    }

    @Override
    public void onBind(Message message) {
        super.onBind(message);
        Message.Poll poll = message.getPoll();
        question.setText(poll.getQuestion());
        // Cleared on every bind because holders are recycled; without it a reused row would append
        // new options after the previous poll's.
        options.removeAllViews();
        if (poll.getAnswers() != null) {
            LayoutInflater inflater = LayoutInflater.from(itemView.getContext());
            for (String answer : poll.getAnswers()) {
                TextView option = (TextView) inflater.inflate(R.layout.item_chatkit_poll_option, options, false);
                option.setText(answer);
                options.addView(option);
            }
        }
        bindViewClick(question, message);
        bindViewClick(options, message);
    }
}
