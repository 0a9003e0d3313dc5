package com.g.hubbub.outbox;

import com.g.hubbub.retrofit.model.hub.Chat;

/**
 * One action made while offline, kept until it reaches the server.
 */
public class OutboxItem {

    /**
     * These are stored in the outbox JSON as numbers, so changing a value changes what already
     * saved items mean.
     */
    public static final int ACTION_JOIN_CHAT = 1;
    public static final int ACTION_LEAVE_CHAT = 2;
    // a chat whose media posts failed to upload
    public static final int ACTION_CHAT_POSTS = 3;

    public int actionCode;
    public String chatId;
    public Chat chat;
    public long createdAt;

    public OutboxItem(int actionCode, Chat chat) {
        this.actionCode = actionCode;
        this.chat = chat;
        // chat must not be null, because its id is read here.
        this.chatId = chat.getChatId();
        this.createdAt = System.currentTimeMillis();
    }
}
