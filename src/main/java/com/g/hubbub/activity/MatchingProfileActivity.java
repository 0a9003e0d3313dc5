/*
 * Previews the user's own matching profile for a hub and, on confirmation, turns matching on and
 * moves to the hub's matching list. The title, name and picture come from the intent and from
 * values held by SettingsController. startMatching saves the enabled flag, starts MatchingActivity
 * with the same hubId and closes this screen, so going back from the list skips the preview.
 */
package com.g.hubbub.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.g.hubbub.R;
import com.g.hubbub.controllers.SettingsController;

/**
 * The user's matching profile for a hub (extras "hubId", "hubName"), shown before matching is
 * turned on: the user's picture and name as others will see them. "Start matching" turns
 * matching on and opens the matching screen for the hub.
 */
public class MatchingProfileActivity extends AppCompatActivity {

    private static final String TAG = "MatchingProfileActivity";

    public String hubId;
    public String hubName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matching_profile);

        hubId = getIntent().getStringExtra("hubId");
        hubName = getIntent().getStringExtra("hubName");

        TextView titleText = findViewById(R.id.matchingProfileTitle);
        TextView nameText = findViewById(R.id.matchingProfileName);
        ImageView profileImage = findViewById(R.id.matchingProfileImage);
        findViewById(R.id.matchingProfileBack).setOnClickListener(v -> finish());
        findViewById(R.id.matchingProfileStart).setOnClickListener(v -> startMatching());

        // A missing hub name appears as an empty string in the title rather than as "null".
        titleText.setText(String.format(getString(R.string.matching_profile_title), hubName != null ? hubName : ""));
        nameText.setText(SettingsController.getUserName(this));
        String picture = SettingsController.getProfilePicURL(this);
        // Without a saved picture address the default user icon is shown; otherwise Glide loads
        // the picture cropped to a circle.
        if (!TextUtils.isEmpty(picture))
            Glide.with(this).load(picture).circleCrop().into(profileImage);
        else
            profileImage.setImageResource(R.drawable.icon_user);
    }

    public final void startMatching() {
        // The flag is saved before the next screen starts, and it is set whether or not hubId is
        // present.
        SettingsController.setIsDatingEnabled(this, true);
        Intent intent = new Intent(this, MatchingActivity.class);
        intent.putExtra("hubId", hubId);
        startActivity(intent);
        finish();
    }
}
