/*
 * Shows a post and its replies in a full-screen dialog and lets the user reply. The caller fills
 * the post fields with setOriginalMessage, and optionally sets the people list, before the view is
 * created, because onCreateView reads them once. onCreateView shows the post header, builds
 * mention chips from the people list and loads replies through ChatController into replyList.
 * sendReply adds the reply as a faded row at once and sends it; the row becomes opaque on success
 * or is removed on failure. showStatus keeps the "no replies" text visible only while replyList is
 * empty.
 */
package com.g.hubbub.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.g.hubbub.R;
import com.g.hubbub.controllers.ChatController;
import com.g.hubbub.controllers.SettingsController;
import com.g.hubbub.retrofit.model.community.Post;
import com.g.hubbub.retrofit.model.community.model.Message;
import com.g.hubbub.retrofit.model.community.post.Response;
import com.g.hubbub.retrofit.model.hub.HubPerson;
import com.g.hubbub.utils.ToolsAndFunctions;

import java.util.ArrayList;

/**
 * The replies to one post, as a dialog: the post on top, its replies from the server, and a box
 * to reply. With a people list (the hub's or chat's members) their names can be tapped to mention
 * them.
 */
public class RepliesToPostFragment extends DialogFragment {

    private static final String TAG = "RepliesToPostFragment";

    /**
     * Used both to load the replies and as the post being replied to; when it is empty, loading
     * reports failure and sending is disabled.
     */
    public String userPostId;
    public String postUserName;
    public String postUserId;
    public String postBody;
    /**
     * Never null, because the setter replaces null with an empty list.
     */
    public ArrayList<HubPerson> hubPersonList = new ArrayList<>();
    public Context context;

    public LinearLayout replyList;
    public ScrollView replyScroll;
    public TextView statusText;
    public EditText replyInput;
    public View sendButton;

    public static RepliesToPostFragment newInstance() {
        return new RepliesToPostFragment();
    }

    public void setOriginalMessage(Message message) {
        // The message's userPostId is preferred; its plain id is the fallback when that is empty.
        userPostId = !TextUtils.isEmpty(message.getUserPostId()) ? message.getUserPostId() : message.getId();
        postBody = message.getText();
        // Without a user, the name and id keep their previous values, and a null name hides the
        // header name.
        if (message.getUser() != null) {
            postUserName = message.getUser().getName();
            postUserId = message.getUser().getId();
        }
    }

    /**
     * This overload leaves postBody as it was, so the body line stays hidden unless it was set
     * earlier.
     */
    public void setOriginalMessage(String userPostId, String userName, String userId) {
        this.userPostId = userPostId;
        this.postUserName = userName;
        this.postUserId = userId;
    }

    public void setUserPostId(String userPostId) {
        this.userPostId = userPostId;
    }

    public void setHubPersonList(ArrayList<HubPerson> hubPersonList) {
        this.hubPersonList = hubPersonList != null ? hubPersonList : new ArrayList<>();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_replies_to_post, container, false);
        TextView postName = view.findViewById(R.id.repliesPostName);
        TextView postText = view.findViewById(R.id.repliesPostBody);
        postName.setText(postUserName);
        postName.setVisibility(TextUtils.isEmpty(postUserName) ? View.GONE : View.VISIBLE);
        postText.setText(postBody);
        postText.setVisibility(TextUtils.isEmpty(postBody) ? View.GONE : View.VISIBLE);
        replyList = view.findViewById(R.id.repliesList);
        replyScroll = view.findViewById(R.id.repliesScroll);
        statusText = view.findViewById(R.id.repliesStatus);
        replyInput = view.findViewById(R.id.repliesInput);
        sendButton = view.findViewById(R.id.repliesSend);
        sendButton.setOnClickListener(v -> sendReply());
        view.findViewById(R.id.repliesClose).setOnClickListener(v -> dismiss());
        showMentions(view.findViewById(R.id.repliesMentions));
        loadReplies();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window is sized here, once the dialog exists, so the dialog fills the screen.
        if (getDialog() != null && getDialog().getWindow() != null)
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    // tapping a member's name puts "@name " into the reply
    public final void showMentions(LinearLayout mentions) {
        mentions.removeAllViews();
        ((View) mentions.getParent()).setVisibility(hubPersonList.isEmpty() ? View.GONE : View.VISIBLE);
        LayoutInflater inflater = LayoutInflater.from(mentions.getContext());
        for (final HubPerson person : hubPersonList) {
            // Nameless people and the current user are skipped; a null user id is never treated as
            // the current user.
            if (TextUtils.isEmpty(person.getUserName()) || person.getUserId() != null
                    && person.getUserId().equals(SettingsController.getUserID(context)))
                continue;
            TextView chip = (TextView) inflater.inflate(R.layout.fragment_mention_chip, mentions, false);
            chip.setText("@" + person.getUserName());
            chip.setOnClickListener(v -> {
                // Inserts at the cursor; getSelectionStart is negative with no selection, which
                // maps to 0. "hi " with the cursor at its end becomes "hi @name ".
                replyInput.getText().insert(replyInput.getSelectionStart() < 0 ? 0 : replyInput.getSelectionStart(),
                        "@" + person.getUserName() + " ");
                replyInput.requestFocus();
            });
            mentions.addView(chip);
        }
    }

    public final void loadReplies() {
        // Without a post id there is nothing to load or reply to, so no request is made.
        if (TextUtils.isEmpty(userPostId)) {
            statusText.setText(R.string.frag_replies_failed);
            sendButton.setEnabled(false);
            return;
        }
        statusText.setText(R.string.frag_replies_loading);
        ChatController.getInstance().getReplies(context, userPostId, new ChatController.RepliesListener() {
            @Override
            public void onSuccess(ArrayList<Post> replies) {
                // Results arriving after the dialog has closed are ignored.
                if (!isAdded())
                    return;
                // Existing rows are cleared first so a repeated load does not duplicate replies.
                replyList.removeAllViews();
                for (Post reply : replies) {
                    addReplyRow(reply.getUserName(), reply.getBody());
                }
                // Replaces the loading text, showing "none" only if no rows were added.
                showStatus();
            }

            @Override
            public void onError() {
                // On failure, any rows already shown stay and the status reports the error.
                if (isAdded())
                    statusText.setText(R.string.frag_replies_failed);
            }
        });
    }

    public final void showStatus() {
        // The text is always the "none" message; only its visibility follows the row count.
        statusText.setText(R.string.frag_replies_none);
        statusText.setVisibility(replyList.getChildCount() == 0 ? View.VISIBLE : View.GONE);
    }

    public final View addReplyRow(String name, String body) {
        View row = LayoutInflater.from(replyList.getContext()).inflate(R.layout.fragment_reply_item, replyList, false);
        ((TextView) row.findViewById(R.id.replyItemName)).setText(name);
        ((TextView) row.findViewById(R.id.replyItemBody)).setText(body);
        replyList.addView(row);
        // The scroll is posted so it runs after the new row is laid out, leaving the list at its
        // bottom.
        replyScroll.post(() -> replyScroll.fullScroll(View.FOCUS_DOWN));
        return row;
    }

    /**
     * The reply shows at once, faded until the server has it; a failed reply is taken out and its
     * text put back.
     */
    public final void sendReply() {
        // Text made only of whitespace trims to empty and sends nothing.
        final String body = replyInput.getText().toString().trim();
        if (TextUtils.isEmpty(body))
            return;
        replyInput.setText("");
        // The row uses the locally saved user name, because the server's copy has not come back
        // yet.
        final View row = addReplyRow(SettingsController.getUserName(context), body);
        row.setAlpha(0.5f);
        showStatus();
        // A temporary post id from SettingsController goes with the reply.
        ChatController.getInstance().replyToPost(context, userPostId, SettingsController.generateTemporaryUserpostID(), body,
                new ChatController.CreatePostListener() {
                    @Override
                    public void onSuccess(String tempUserPostId, Response response) {
                        row.setAlpha(1f);
                    }

                    @Override
                    public void onError() {
                        if (!isAdded())
                            return;
                        // The failed row is removed and its text put back for another try; this
                        // replaces anything typed in the meantime.
                        replyList.removeView(row);
                        showStatus();
                        replyInput.setText(body);
                        ToolsAndFunctions.showToast(context, getString(R.string.frag_reply_failed));
                    }
                });
    }
}
