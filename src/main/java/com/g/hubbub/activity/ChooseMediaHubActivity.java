package com.g.hubbub.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * The story picker for one hub, opened with the extra "hubId". It works as the app-wide picker
 * and returns the same result extras; the story is posted to that hub.
 */
public class ChooseMediaHubActivity extends ChooseMediaAppStoryActivity {

    private static final String TAG = "ChooseMediaHub";

    public String hubId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        hubId = getIntent().getStringExtra("hubId");
        if (hubId == null)
            hubId = "";
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getHubId() {
        return hubId;
    }
}
