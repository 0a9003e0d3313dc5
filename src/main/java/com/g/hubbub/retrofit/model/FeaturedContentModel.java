/*
 * Gson maps a featured card's JSON into this object and its nested ActionModel, and callers read
 * getAction and then its view, title and url to decide what to open. action stays null when the
 * JSON has no "action" key.
 */
package com.g.hubbub.retrofit.model;

import com.google.gson.annotations.SerializedName;

/**
 * A featured content card; its action says what opening it shows.
 */
public class FeaturedContentModel {

    @SerializedName("action")
    private ActionModel action;

    public ActionModel getAction() {
        return action;
    }


    public static class ActionModel {

        @SerializedName("view")
        private String view;
        @SerializedName("title")
        private String title;
        @SerializedName("url")
        private String url;

        public String getView() {
            return view;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }
    }
}
