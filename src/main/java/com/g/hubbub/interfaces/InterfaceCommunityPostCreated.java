package com.g.hubbub.interfaces;

import com.g.hubbub.retrofit.model.community.Post;
import com.g.hubbub.retrofit.model.hub.Chat;

/**
 * Told that the user posted in a chat.
 */
public interface InterfaceCommunityPostCreated {

    /**
     * The new post and the chat it went to.
     */
    void chatPostCreated(Post post, Chat chat);
}
