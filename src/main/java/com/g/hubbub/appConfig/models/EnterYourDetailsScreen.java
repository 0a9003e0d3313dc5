package com.g.hubbub.appConfig.models;

import java.util.Map;

/**
 * App config for the member login screen: its title and description (language code -> text).
 */
public class EnterYourDetailsScreen {

    /**
     * Each map is keyed by language code. The getters return the map itself, so a caller's changes
     * show here.
     */
    private Map<String, String> enterYourDetailsTitle;
    private Map<String, String> enterYourDetailsDescription;

    public Map<String, String> getEnterYourDetailsTitle() {
        return enterYourDetailsTitle;
    }

    public Map<String, String> getEnterYourDetailsDescription() {
        return enterYourDetailsDescription;
    }
}
