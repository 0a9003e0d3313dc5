package com.g.hubbub.chatkit.commons.models;

/**
 * Told about a GIF the message input fetches: loading, the local path and its temporary id, or a failure.
 */
public interface IGifPasser {

    void OnLoading();

    /**
     * Called from a background task, not the UI thread. path is the file saved under id.
     */
    void OnResult(String path, String id);

    void onError();
}
