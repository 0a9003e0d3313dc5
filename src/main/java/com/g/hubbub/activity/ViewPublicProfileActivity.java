/*
 * Loads one person's profile from the server and shows it, with a status line that can be tapped
 * to retry after a missing id or a failure. onCreate reads the id once through getViewUserId,
 * which a subclass can override to take it from another extra, then calls loadProfile. The
 * HubListController callback hands the result to bindPerson or to showStatus. bindPerson stores
 * the person so that sendMessage can pass their name on to the conversation screen.
 */
package com.g.hubbub.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.g.hubbub.R;
import com.g.hubbub.controllers.HubListController;
import com.g.hubbub.controllers.SettingsController;
import com.g.hubbub.retrofit.model.hub.HubPerson;

/**
 * Shows a person's public profile, for the user id in the extra "VIEW_USER_ID": picture and
 * name fetched from the server, and a button to message them.
 */
public class ViewPublicProfileActivity extends AppCompatActivity {

    private static final String TAG = "ViewPublicProfile";

    /**
     * Read once in onCreate; loadProfile, bindPerson and sendMessage all use this copy.
     */
    public String viewUserId;
    /**
     * Stays null until a load succeeds; until then sendMessage sends an empty name.
     */
    public HubPerson person;
    public ImageView profileImage;
    public TextView nameText;
    public TextView statusText;
    public ProgressBar progressBar;
    public Button messageButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_public_profile);

        profileImage = findViewById(R.id.profileImage);
        nameText = findViewById(R.id.profileName);
        statusText = findViewById(R.id.profileStatus);
        progressBar = findViewById(R.id.profileProgress);
        messageButton = findViewById(R.id.profileMessage);
        findViewById(R.id.profileBack).setOnClickListener(v -> finish());
        messageButton.setOnClickListener(v -> sendMessage());
        // The status line doubles as a retry button after an error or a missing id.
        statusText.setOnClickListener(v -> loadProfile());

        viewUserId = getViewUserId();
        loadProfile();
    }

    /**
     * The id of the person shown.
     */
    public String getViewUserId() {
        return getIntent().getStringExtra("VIEW_USER_ID");
    }

    public final void loadProfile() {
        // A null or empty id never reaches the server and shows not-found at once.
        if (TextUtils.isEmpty(viewUserId)) {
            showStatus(getString(R.string.profile_not_found));
            return;
        }
        // The spinner replaces the status line while the request runs; showStatus reverses this.
        progressBar.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.GONE);
        HubListController.getInstance().getUserProfile(getApplicationContext(), SettingsController.getUserID(this),
                SettingsController.getAuthKey(this), viewUserId, new HubListController.UserProfileListener() {
                    @Override
                    public void onSuccess(HubPerson hubPerson) {
                        // The reply can arrive after the screen has started closing; its views are
                        // then left alone.
                        if (isFinishing())
                            return;
                        progressBar.setVisibility(View.GONE);
                        bindPerson(hubPerson);
                    }

                    @Override
                    public void onError() {
                        if (isFinishing())
                            return;
                        showStatus(getString(R.string.profile_load_failed));
                    }
                });
    }

    public final void showStatus(String message) {
        progressBar.setVisibility(View.GONE);
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(message);
    }

    public final void bindPerson(HubPerson hubPerson) {
        // A successful call that returns no person is treated like a missing profile.
        if (hubPerson == null) {
            showStatus(getString(R.string.profile_not_found));
            return;
        }
        person = hubPerson;
        nameText.setText(hubPerson.getUserName());
        if (!TextUtils.isEmpty(hubPerson.getProfilePicUrl()))
            Glide.with(this).load(hubPerson.getProfilePicUrl()).circleCrop().into(profileImage);
        else
            profileImage.setImageResource(R.drawable.icon_user);
        // Nobody messages themselves.
        boolean isMe = TextUtils.equals(viewUserId, SettingsController.getUserID(this));
        // TextUtils.equals would treat two nulls as equal, but viewUserId cannot be empty here
        // because loadProfile stops early in that case.
        messageButton.setVisibility(isMe ? View.GONE : View.VISIBLE);
    }

    public final void sendMessage() {
        Intent intent = new Intent(this, PrivateMessageConversationActivity.class);
        // Uses the same extra key this screen reads, so the conversation opens for the person
        // shown.
        intent.putExtra("VIEW_USER_ID", viewUserId);
        intent.putExtra("userName", person != null ? person.getUserName() : "");
        startActivity(intent);
    }
}
