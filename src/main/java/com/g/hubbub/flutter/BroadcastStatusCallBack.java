package com.g.hubbub.flutter;

/**
 * Told the payload of each order-status broadcast.
 */
public interface BroadcastStatusCallBack {

    /**
     * This may be called from any thread, because the delegate's implementation hands the payload
     * to Dart on the main thread.
     */
    void notificationReceived(String payload);
}
