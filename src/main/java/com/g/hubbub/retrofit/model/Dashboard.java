/*
 * Gson fills a Dashboard from JSON through the @SerializedName keys, or app code builds one with
 * the eight-argument constructor, and callers then read it through the getters. Only title, icon,
 * view, url and data have setters, so hub, order, the two flags and requirements cannot change
 * once the object exists.
 */
package com.g.hubbub.retrofit.model;

import com.g.hubbub.retrofit.model.hub.Hub;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * A dashboard tab: its title, icon, the screen it shows (view), and optional url, data or linked hub.
 * requirements are the permissions the screen needs.
 */
public class Dashboard {

    @SerializedName("title")
    private String title;
    @SerializedName("icon")
    private String icon;
    @SerializedName("view")
    private String view;
    @SerializedName("url")
    private String url;
    @SerializedName("data")
    private String data;
    @SerializedName("hub")
    private Hub hub;
    /**
     * The JSON key "default" is a Java keyword, so it lands in isDefault and is read back through
     * getDefault.
     */
    @SerializedName("default")
    private boolean isDefault;
    @SerializedName("linked")
    private boolean linked;
    @SerializedName("order")
    private int order;
    @SerializedName("requirements")
    private ArrayList<String> requirements;

    /**
     * Gson uses this no-argument constructor when it builds a Dashboard from JSON.
     */
    public Dashboard() {
    }

    /**
     * data and requirements are not parameters and stay null, so getRequirements on a Dashboard
     * built here returns null, not an empty list.
     */
    public Dashboard(String title, String icon, String view, String url, boolean isDefault, boolean linked, Hub hub, int order) {
        this.title = title;
        this.icon = icon;
        this.view = view;
        this.url = url;
        this.isDefault = isDefault;
        this.linked = linked;
        this.hub = hub;
        this.order = order;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getView() {
        return view;
    }

    public void setView(String view) {
        this.view = view;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public Hub getHub() {
        return hub;
    }

    public ArrayList<String> getRequirements() {
        return requirements;
    }

    public boolean getDefault() {
        return isDefault;
    }
}
