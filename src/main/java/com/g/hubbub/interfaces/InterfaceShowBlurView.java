package com.g.hubbub.interfaces;

/**
 * Asked to blur the screen behind a popup, and to clear the blur when it closes.
 */
public interface InterfaceShowBlurView {

    void showBlurView();

    /**
     * Clears the blur that showBlurView put behind the popup.
     */
    void hideBlurView();
}
