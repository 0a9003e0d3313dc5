package com.g.hubbub.appConfig.models;

import java.util.Map;

/**
 * App config for hub pages: section titles (language code -> text) and the banner look.
 */
public class Community {

    /**
     * No constructor or setter assigns these fields, so they hold only what the config loader
     * fills in; otherwise they are null.
     */
    private Map<String, String> communityStoryTitle;
    private Map<String, String> communityPostsTitle;
    private Map<String, String> pinnedPostsTitle;
    private Banner banner;

    public Map<String, String> getCommunityStoryTitle() {
        return communityStoryTitle;
    }

    public Map<String, String> getCommunityPostsTitle() {
        return communityPostsTitle;
    }

    public Map<String, String> getPinnedPostsTitle() {
        return pinnedPostsTitle;
    }

    public Banner getBanner() {
        return banner;
    }

    // imageHeight is in dp; imageFade fades the banner image into the page
    public static class Banner {

        private boolean imageFade;
        /**
         * Boxed, so it is null when the config gives no height, and unboxing it then throws.
         * imageFade defaults to false.
         */
        private Integer imageHeight;

        public boolean getImageFade() {
            return imageFade;
        }

        public Integer getImageHeight() {
            return imageHeight;
        }
    }
}
