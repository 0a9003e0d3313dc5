package com.g.hubbub.interfaces;

/**
 * Told that a request could not reach the server.
 */
public interface ConnectionErrorInterface {

    /**
     * No reason for the failure is passed.
     */
    void connectionError();
}
