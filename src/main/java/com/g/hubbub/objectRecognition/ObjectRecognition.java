package com.g.hubbub.objectRecognition;

import com.g.hubbub.retrofit.model.hub.Chat;
import com.g.hubbub.retrofit.model.hub.Hub;

/**
 * What the discover camera knows about an object it can recognise (read from the asset
 * object_recognition_data.json): the classifier label it matches, the texts, image and audio to
 * show, and the hub or chat it leads to, if any.
 */
public class ObjectRecognition {

    /**
     * There are no setters, so only reflection fills these fields; keys missing from the data stay
     * null.
     */
    private String label;
    private String title;
    private String subtitle;
    private String image;
    private String audio;
    /**
     * Hub and chat are set independently, so either may be null.
     */
    private Hub hub;
    private Chat chat;

    public String getLabel() {
        return label;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getImage() {
        return image;
    }

    public String getAudio() {
        return audio;
    }

    public Hub getHub() {
        return hub;
    }

    public Chat getChat() {
        return chat;
    }
}
