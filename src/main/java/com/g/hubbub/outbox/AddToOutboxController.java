package com.g.hubbub.outbox;

import android.content.Context;
import android.text.TextUtils;

import com.g.hubbub.controllers.SettingsController;
import com.g.hubbub.retrofit.model.hub.Chat;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Queues actions made while offline (join or leave a chat, chat posts whose upload failed) in the
 * outbox that OutboxController sends later.
 */
public class AddToOutboxController {

    private static final String TAG = "AddToOutboxController";
    public static final String OUTBOX_KEY = "outbox_items";
    private static AddToOutboxController instance;

    /**
     * One instance per process. replace() locks on this instance.
     */
    public static synchronized AddToOutboxController getInstance() {
        if (instance == null) {
            instance = new AddToOutboxController();
        }
        return instance;
    }

    // a join cancels a pending leave of the same chat
    public final void joinCommunity(Context context, Chat chat) {
        replace(context, new OutboxItem(OutboxItem.ACTION_JOIN_CHAT, chat), OutboxItem.ACTION_LEAVE_CHAT);
    }

    // a leave cancels a pending join of the same chat
    public final void leaveCommunity(Context context, Chat chat) {
        replace(context, new OutboxItem(OutboxItem.ACTION_LEAVE_CHAT, chat), OutboxItem.ACTION_JOIN_CHAT);
    }

    // the chat as it is now (with its failed posts) replaces an older copy in the outbox
    public final void addChatPost(Context context, Chat chat) {
        replace(context, new OutboxItem(OutboxItem.ACTION_CHAT_POSTS, chat), OutboxItem.ACTION_CHAT_POSTS);
    }

    /**
     * At most one pending item per chat and kind is left, and the new item always goes last. E.g.
     * [join c1, posts c1] plus a leave of c1 gives [posts c1, leave c1]. With a null chat id
     * nothing is removed.
     */
    private synchronized void replace(Context context, OutboxItem item, int cancelledAction) {
        ArrayList<OutboxItem> items = readOutbox(context);
        Iterator<OutboxItem> i = items.iterator();
        while (i.hasNext()) {
            OutboxItem old = i.next();
            if (item.chatId != null && item.chatId.equals(old.chatId)
                    && (old.actionCode == cancelledAction || old.actionCode == item.actionCode)) {
                i.remove();
            }
        }
        items.add(item);
        saveOutbox(context, items);
    }

    public static synchronized ArrayList<OutboxItem> readOutbox(Context context) {
        String json = SettingsController.getAnyString(context, OUTBOX_KEY);
        // Missing or empty stored text gives an empty list, and so does a stored JSON null.
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        ArrayList<OutboxItem> items = new Gson().fromJson(json, new TypeToken<ArrayList<OutboxItem>>() {}.getType());
        return items != null ? items : new ArrayList<>();
    }

    public static synchronized void saveOutbox(Context context, ArrayList<OutboxItem> items) {
        // The whole outbox is rewritten as one JSON string on every change.
        SettingsController.setAnyString(context, OUTBOX_KEY, new Gson().toJson(items));
    }

    // drops the item queued at this time for this action
    public static synchronized void removeFromOutbox(Context context, OutboxItem item) {
        ArrayList<OutboxItem> items = readOutbox(context);
        Iterator<OutboxItem> i = items.iterator();
        while (i.hasNext()) {
            OutboxItem old = i.next();
            // createdAt is part of the match, so a newer item for the same chat and action, queued
            // while this one was being sent, stays.
            if (old.actionCode == item.actionCode && old.createdAt == item.createdAt
                    && TextUtils.equals(old.chatId, item.chatId)) {
                i.remove();
            }
        }
        saveOutbox(context, items);
    }
}
