package com.g.hubbub.flutterm;

/**
 * Content a recognition screen found, handed to Flutter to show: its kind, title and link.
 */
public class Content {

    /**
     * Gson turns these fields into the JSON sent with launchContent, under these names.
     */
    private String type;
    private String title;
    private String url;

    public Content(String type, String title, String url) {
        this.type = type;
        this.title = title;
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
