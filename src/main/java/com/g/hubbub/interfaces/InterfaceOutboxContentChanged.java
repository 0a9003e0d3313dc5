package com.g.hubbub.interfaces;

/**
 * Told that an outbox item was sent (the outbox changed) or failed, with the item's action code.
 */
public interface InterfaceOutboxContentChanged {

    /**
     * actionCode says which kind of outbox item changed.
     */
    void outboxContentChanged(int actionCode);

    void onFailure(int actionCode);
}
