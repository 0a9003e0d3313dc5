package com.g.hubbub.service;

/**
 * An EventBus event: whether the device is now connected to Wi-Fi.
 */
public class WifiStateResult {

    /**
     * Set once at construction, so one instance can go to any number of subscribers.
     */
    private final boolean connectedToWifi;

    public WifiStateResult(boolean connectedToWifi) {
        this.connectedToWifi = connectedToWifi;
    }

    public boolean isConnectedToWifi() {
        return connectedToWifi;
    }
}
