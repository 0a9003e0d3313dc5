package com.g.hubbub.appConfig.models;

import java.util.Map;

/**
 * App config for the landing page: the stories and posts titles (language code -> text).
 */
public class HomeScreen {

    /**
     * Both maps are keyed by language code and stay null until the config loader fills them.
     */
    private Map<String, String> appStoryTitle;
    private Map<String, String> welcomePostsTitle;

    public Map<String, String> getAppStoryTitle() {
        return appStoryTitle;
    }

    public Map<String, String> getWelcomePostsTitle() {
        return welcomePostsTitle;
    }
}
