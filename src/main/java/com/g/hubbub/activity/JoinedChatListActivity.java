/*
 * Shows the names of a list of chats passed in the intent and opens ChatActivity for the tapped
 * one. onCreate reads the list from the nested "bundle" extra and builds a parallel list of names
 * for a simple ArrayAdapter. It shows the empty text when there are no chats. Each position in the
 * name list matches the index in chats, which the click listener relies on.
 */
package com.g.hubbub.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.g.hubbub.R;
import com.g.hubbub.retrofit.model.hub.Chat;

import java.util.ArrayList;

/**
 * Lists a hub's chats, handed over in the extra "bundle" under "joined_communities". A tap opens
 * that chat, as the hub page's chat row does.
 */
public class JoinedChatListActivity extends AppCompatActivity {

    private static final String TAG = "JoinedChatListActivity";

    /**
     * Starts empty so that a missing extra leaves an empty list rather than null, which the loop
     * and the isEmpty check rely on.
     */
    public ArrayList<Chat> chats = new ArrayList<>();
    public ListView chatList;
    public TextView emptyText;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_joined_chat_list);

        chatList = findViewById(R.id.joinedChatList);
        emptyText = findViewById(R.id.joinedChatEmpty);
        findViewById(R.id.joinedChatBack).setOnClickListener(v -> finish());

        Bundle bundle = getIntent().getBundleExtra("bundle");
        // The list is kept empty when the bundle or the entry is absent; the unchecked cast
        // expects an ArrayList of Chat.
        if (bundle != null && bundle.getSerializable("joined_communities") != null)
            chats = (ArrayList<Chat>) bundle.getSerializable("joined_communities");

        ArrayList<String> names = new ArrayList<>();
        for (Chat chat : chats) {
            // A null name becomes an empty row, so every chat keeps one row and the positions stay
            // aligned.
            names.add(chat.getChatName() != null ? chat.getChatName() : "");
        }
        chatList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        emptyText.setVisibility(chats.isEmpty() ? View.VISIBLE : View.GONE);

        chatList.setOnItemClickListener((parent, view, position, id) -> {
            Intent chatIntent = new Intent(this, ChatActivity.class);
            chatIntent.putExtra("communityId", chats.get(position).getChatId());
            chatIntent.putExtra("position", position);
            // The cast requires Chat to implement Parcelable, otherwise the tap throws
            // ClassCastException.
            chatIntent.putExtra("chat", (Parcelable) chats.get(position));
            startActivity(chatIntent);
        });
    }
}
