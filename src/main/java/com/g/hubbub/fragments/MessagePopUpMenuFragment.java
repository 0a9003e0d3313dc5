package com.g.hubbub.fragments;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.g.hubbub.R;

/**
 * The long-press menu of a message or post. The screens that open it handle different sets of its
 * actions, so every callback has an empty default and each action calls all the callbacks that
 * stand for it; a screen that handles actions by code passes an InterfaceMessageMenuCode instead.
 */
public class MessagePopUpMenuFragment extends DialogFragment {

    private static final String TAG = "MessagePopUpMenu";

    // codes handed to InterfaceMessageMenuCode
    public static final int CODE_DELETE = 1;
    public static final int CODE_FLAG = 2;
    public static final int CODE_COPY = 3;
    public static final int CODE_REPORT = 4;

    public static final String[] EMOJIS = {"\uD83D\uDC4D", "\u2764\uFE0F", "\uD83D\uDE02", "\uD83D\uDE2E", "\uD83D\uDE22", "\uD83D\uDE21"};
    public static final String[] EMOJI_NAMES = {"like", "love", "laugh", "wow", "sad", "angry"};

    public interface InterfaceMessagePopUpMenu {
        default void onReportMessage() {}
        default void onSendMessage() {}
        default void onViewProfile() {}
        default void onDeleteMessage() {}
        default void onHideMessage() {}
        default void addReply() {}
        default void removeMenu() {}
        default void selectedEmoji(String emoji, boolean isAddEmoji) {}
        default void pinned() {}
        default void unPinned() {}
        default void onReportPost() {}
        default void pinPost(int isPinned) {}
        default void onHidePost() {}
        default void onDeletePost(boolean delete) {}
        default void onDeletePost() {}
        default void onDismiss() {}
        default void emojiClicked(String emoji) {}
        default void emojiRemoveClicked() {}
        default void addReplyPost() {}
        default void onForwardPost() {}
        default void onCopyPost() {}
        default void onPinUnpin() {}
        default void onEmojiSelected(String emojiName, String emojiString) {}
        default void onShowReplies() {}
    }

    public interface InterfaceMessageMenuCode {
        void onMenuItemSelected(int code);
    }

    public InterfaceMessagePopUpMenu interfaceMessagePopUpMenu = new InterfaceMessagePopUpMenu() {};
    public InterfaceMessageMenuCode interfaceMessageMenuCode;
    public boolean canDeletePost;
    public boolean isPinVisible;
    public boolean isPinned;
    public boolean isEmojiEnabled;
    public String currentReaction;
    public boolean isAddReplyVisible = true;

    public static MessagePopUpMenuFragment newInstance() {
        return new MessagePopUpMenuFragment();
    }

    public final void setInterfaceMessagePopUpMenu(InterfaceMessagePopUpMenu listener) {
        interfaceMessagePopUpMenu = listener;
    }

    public final void setInterfaceMessagePopUpMenu(InterfaceMessageMenuCode listener) {
        interfaceMessageMenuCode = listener;
    }

    public final void setCanDeletePost(boolean canDelete) {
        canDeletePost = canDelete;
    }

    public final void hideShowPin(boolean visible, boolean pinned) {
        isPinVisible = visible;
        isPinned = pinned;
    }

    public final void isEmojiEnable(boolean enable, String reaction) {
        isEmojiEnabled = enable;
        currentReaction = reaction;
    }

    public final void isAddReplyVisible(boolean visible) {
        isAddReplyVisible = visible;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout menu = new LinearLayout(getContext());
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setBackgroundColor(Color.WHITE);
        if (isEmojiEnabled) {
            LinearLayout emojiRow = new LinearLayout(getContext());
            for (int i = 0; i < EMOJIS.length; i++) {
                final int index = i;
                TextView emoji = addItem(emojiRow, EMOJIS[i], v -> emojiChosen(index));
                emoji.setTextSize(24);
                if (EMOJIS[i].equals(currentReaction)) {
                    emoji.setBackgroundColor(getResources().getColor(R.color.black_10));
                }
            }
            menu.addView(emojiRow);
        }
        if (isAddReplyVisible) {
            addItem(menu, getString(R.string.popup_reply), v -> {
                interfaceMessagePopUpMenu.addReply();
                interfaceMessagePopUpMenu.addReplyPost();
                interfaceMessagePopUpMenu.onShowReplies();
            });
        }
        addItem(menu, getString(R.string.popup_send_message), v -> interfaceMessagePopUpMenu.onSendMessage());
        addItem(menu, getString(R.string.view_profile), v -> interfaceMessagePopUpMenu.onViewProfile());
        if (isPinVisible) {
            addItem(menu, getString(isPinned ? R.string.popup_unpin : R.string.popup_pin), v -> {
                if (isPinned) {
                    interfaceMessagePopUpMenu.unPinned();
                } else {
                    interfaceMessagePopUpMenu.pinned();
                }
                interfaceMessagePopUpMenu.pinPost(isPinned ? 0 : 1);
                interfaceMessagePopUpMenu.onPinUnpin();
            });
        }
        addItem(menu, getString(R.string.popup_copy), v -> {
            interfaceMessagePopUpMenu.onCopyPost();
            sendCode(CODE_COPY);
        });
        addItem(menu, getString(R.string.popup_forward), v -> interfaceMessagePopUpMenu.onForwardPost());
        addItem(menu, getString(R.string.popup_hide), v -> {
            interfaceMessagePopUpMenu.onHideMessage();
            interfaceMessagePopUpMenu.onHidePost();
        });
        addItem(menu, getString(R.string.popup_flag), v -> sendCode(CODE_FLAG));
        addItem(menu, getString(R.string.popup_report), v -> {
            interfaceMessagePopUpMenu.onReportMessage();
            interfaceMessagePopUpMenu.onReportPost();
            sendCode(CODE_REPORT);
        });
        if (canDeletePost) {
            addItem(menu, getString(R.string.popup_delete), v -> {
                interfaceMessagePopUpMenu.onDeleteMessage();
                interfaceMessagePopUpMenu.onDeletePost(true);
                interfaceMessagePopUpMenu.onDeletePost();
                sendCode(CODE_DELETE);
            });
        }
        return menu;
    }

    // a tap on an emoji adds it, or takes it away when it is the reaction already given
    public final void emojiChosen(int index) {
        String emoji = EMOJIS[index];
        boolean isAdd = !emoji.equals(currentReaction);
        interfaceMessagePopUpMenu.selectedEmoji(emoji, isAdd);
        if (isAdd) {
            interfaceMessagePopUpMenu.emojiClicked(emoji);
            interfaceMessagePopUpMenu.onEmojiSelected(EMOJI_NAMES[index], emoji);
        } else {
            interfaceMessagePopUpMenu.emojiRemoveClicked();
        }
    }

    public final void sendCode(int code) {
        if (interfaceMessageMenuCode != null) {
            interfaceMessageMenuCode.onMenuItemSelected(code);
        }
    }

    private TextView addItem(LinearLayout parent, String text, View.OnClickListener action) {
        TextView item = new TextView(getContext());
        item.setText(text);
        item.setTextColor(Color.BLACK);
        item.setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        item.setPadding(padding, padding, padding, padding);
        item.setOnClickListener(v -> {
            action.onClick(v);
            if (isAdded()) {
                dismissAllowingStateLoss();
            }
        });
        parent.addView(item);
        return item;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        interfaceMessagePopUpMenu.removeMenu();
        interfaceMessagePopUpMenu.onDismiss();
    }
}
