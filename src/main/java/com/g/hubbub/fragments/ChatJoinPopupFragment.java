package com.g.hubbub.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.g.hubbub.R;
import com.g.hubbub.retrofit.model.hub.Chat;
import com.g.hubbub.utils.NetworkHelper;

/**
 * Shown over a chat the user has not joined: its name, a join button and a way back. Online, the
 * chat is joined at once; offline, the join waits in the outbox.
 */
public class ChatJoinPopupFragment extends Fragment {

    private static final String TAG = "ChatJoinPopupFragment";
    private static final String ARG_CHAT = "chat";

    public interface ChatJoinInterface {
        void joinClicked();

        void joinChat(String chatId, String chatHost, String chatName);

        void chatJoined(Chat joinedChat);

        void onBackPressed();
    }

    public ChatJoinInterface chatJoinInterface;

    public static ChatJoinPopupFragment newInstance(Chat chat) {
        ChatJoinPopupFragment fragment = new ChatJoinPopupFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_CHAT, chat);
        fragment.setArguments(args);
        return fragment;
    }

    public final void setCommunityJoinInterface(ChatJoinInterface joinInterface) {
        chatJoinInterface = joinInterface;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Chat chat = requireArguments().getParcelable(ARG_CHAT);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.WHITE);
        TextView title = new TextView(getContext());
        title.setText(chat.getChatName());
        title.setTextSize(20);
        title.setTextColor(Color.BLACK);
        TextView message = new TextView(getContext());
        message.setText(R.string.join_community_pop_up_message);
        message.setTextColor(Color.DKGRAY);
        Button join = new Button(getContext());
        join.setText(R.string.join_community);
        join.setOnClickListener(v -> {
            if (NetworkHelper.isOnline(getContext())) {
                chatJoinInterface.joinChat(chat.getChatId(), chat.getChatAdmin(), chat.getChatName());
            } else {
                chatJoinInterface.joinClicked();
            }
            chat.setIs_joined(true);
            chatJoinInterface.chatJoined(chat);
        });
        Button back = new Button(getContext());
        back.setText(android.R.string.cancel);
        back.setOnClickListener(v -> chatJoinInterface.onBackPressed());
        layout.addView(title);
        layout.addView(message);
        layout.addView(join);
        layout.addView(back);
        return layout;
    }
}
