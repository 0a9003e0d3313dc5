package com.g.hubbub.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.g.hubbub.R;
import com.g.hubbub.controllers.ChatController;
import com.g.hubbub.controllers.SettingsController;
import com.g.hubbub.retrofit.model.hub.Chat;
import com.g.hubbub.utils.ToolsAndFunctions;

import java.util.ArrayList;

/**
 * Creates a new chat in a hub: the user names it, the server makes it with the user as its admin,
 * and the hub is told the new chat's id.
 */
public class CreateChatFragment extends Fragment {

    private static final String TAG = "CreateChatFragment";

    public interface CreateCommunitySuccessListener {
        void onCreateCommunityBackPressed();

        void onCreateCommunitySuccess(String communityId);
    }

    public String hubTitle;
    public String hubId;
    public String dbId;
    public ArrayList<String> communityIds;
    public CreateCommunitySuccessListener createCommunitySuccessListener;
    public EditText nameInput;
    public TextView createButton;
    public ProgressBar progressBar;
    public Context context;

    public static CreateChatFragment newInstance(String hubTitle, String hubId, String dbId, ArrayList<String> communityIds) {
        CreateChatFragment fragment = new CreateChatFragment();
        Bundle args = new Bundle();
        args.putString("hubTitle", hubTitle);
        args.putString("hubId", hubId);
        args.putString("dbId", dbId);
        args.putStringArrayList("communityIds", communityIds != null ? communityIds : new ArrayList<>());
        fragment.setArguments(args);
        return fragment;
    }

    public void setCreateCommunitySuccessListener(CreateCommunitySuccessListener listener) {
        this.createCommunitySuccessListener = listener;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        hubTitle = args.getString("hubTitle", "");
        hubId = args.getString("hubId", "");
        dbId = args.getString("dbId", "");
        communityIds = args.getStringArrayList("communityIds");
        if (communityIds == null)
            communityIds = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_chat, container, false);
        view.setClickable(true);
        ((TextView) view.findViewById(R.id.createChatTitle)).setText(getString(R.string.frag_create_chat_title, hubTitle));
        nameInput = view.findViewById(R.id.createChatName);
        createButton = view.findViewById(R.id.createChatButton);
        progressBar = view.findViewById(R.id.createChatProgress);
        createButton.setOnClickListener(v -> createChat());
        view.findViewById(R.id.createChatBack).setOnClickListener(v -> {
            if (createCommunitySuccessListener != null)
                createCommunitySuccessListener.onCreateCommunityBackPressed();
        });
        return view;
    }

    public final void createChat() {
        final String name = nameInput.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            nameInput.setError(getString(R.string.frag_create_chat_empty));
            return;
        }
        // a hub does not get two chats of the same name
        for (Chat chat : SettingsController.getTheseCommunities(context, communityIds)) {
            if (name.equalsIgnoreCase(chat.getChatName())) {
                nameInput.setError(getString(R.string.frag_create_chat_exists));
                return;
            }
        }
        setBusy(true);
        ChatController.getInstance().createChat(context, hubId, dbId, name, new ChatController.CreateChatListener() {
            @Override
            public void onSuccess(Chat chat) {
                if (!isAdded())
                    return;
                setBusy(false);
                SettingsController.addToCommunityList(context, chat);
                if (createCommunitySuccessListener != null) {
                    createCommunitySuccessListener.onCreateCommunitySuccess(chat.getChatId());
                    // done: the screen closes the way its back button does
                    createCommunitySuccessListener.onCreateCommunityBackPressed();
                }
            }

            @Override
            public void onError() {
                if (!isAdded())
                    return;
                setBusy(false);
                ToolsAndFunctions.showToast(context, getString(R.string.frag_create_chat_failed));
            }
        });
    }

    public final void setBusy(boolean busy) {
        progressBar.setVisibility(busy ? View.VISIBLE : View.GONE);
        createButton.setEnabled(!busy);
        nameInput.setEnabled(!busy);
    }
}
