package com.g.hubbub.chatkit.commons.models;

import java.util.Date;

/**
 * A message the chat list can show.
 */
public interface IMessage {

    String getId();

    String getText();

    Date getCreatedAt();

    /**
     * May be null. Rows show a null or negative count as 0.
     */
    Integer getLikeCount();
}
