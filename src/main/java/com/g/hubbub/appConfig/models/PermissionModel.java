package com.g.hubbub.appConfig.models;

/**
 * A permission a dashboard screen needs: the android.permission name to request and the texts
 * that tell the user why.
 */
public class PermissionModel {

    /**
     * Set once in the constructor and never changed. permission is the name passed to the system's
     * permission request.
     */
    private String permission;
    private String title;
    private String description;

    public PermissionModel(String permission, String title, String description) {
        this.permission = permission;
        this.title = title;
        this.description = description;
    }

    public String getPermission() {
        return permission;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
