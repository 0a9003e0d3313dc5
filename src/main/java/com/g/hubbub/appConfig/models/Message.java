package com.g.hubbub.appConfig.models;

import java.util.Map;

/**
 * App config for one welcome slide: its title and subtitle (language code -> text).
 */
public class Message {

    /**
     * Keyed by language code. There are no setters, so only the config loader fills these.
     */
    private Map<String, String> title;
    private Map<String, String> subtitle;

    public Map<String, String> getTitle() {
        return title;
    }

    public Map<String, String> getSubtitle() {
        return subtitle;
    }
}
