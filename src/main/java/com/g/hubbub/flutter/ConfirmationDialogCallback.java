package com.g.hubbub.flutter;

/**
 * Told the user's answer to a confirmation dialog.
 */
public interface ConfirmationDialogCallback {

    /**
     * Call one of the two, once, since in FlutterDelegate each answers the same pending channel
     * call.
     */
    void onConfirm();

    void onReject();
}
