/*
 * Holds a title and subtitle pair, set once in the constructor and read through the getters.
 */
package com.g.hubbub.custom_views;

/**
 * One welcome slide's texts.
 */
public class PagerContent {

    private String title;
    private String subtitle;

    public PagerContent(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
