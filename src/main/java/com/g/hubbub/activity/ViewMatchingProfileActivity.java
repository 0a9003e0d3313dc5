package com.g.hubbub.activity;

/**
 * The profile of a person the matching found, opened with the extra "hubPersonId" (and "source",
 * e.g. "notification"). It shows the person as the public profile does, with the button to
 * message them.
 */
public class ViewMatchingProfileActivity extends ViewPublicProfileActivity {

    private static final String TAG = "ViewMatchingProfile";

    /**
     * Reads the id from "hubPersonId" instead of "VIEW_USER_ID"; the rest of the screen works as
     * before.
     */
    @Override
    public String getViewUserId() {
        return getIntent().getStringExtra("hubPersonId");
    }
}
