package com.g.hubbub.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.g.hubbub.R;
import com.g.hubbub.controllers.ChatController;
import com.g.hubbub.controllers.SettingsController;
import com.g.hubbub.controllers.WelcomePostsController;
import com.g.hubbub.retrofit.model.Community;
import com.g.hubbub.retrofit.model.community.Post;
import com.g.hubbub.retrofit.model.community.post.Response;
import com.g.hubbub.utils.ToolsAndFunctions;
import com.google.gson.Gson;

/**
 * Writes a text post. With a Community JSON in the extra "data" the post goes to that
 * community's chat, otherwise it is a welcome post. Once the server has it, the screen returns
 * RESULT_OK with the extra "data": the post as an FMessage JSON (id, body, time, poster).
 */
public class CreatePostActivity extends AppCompatActivity {

    private static final String TAG = "CreatePostActivity";

    public Community community;
    public EditText postInput;
    public Button postButton;
    public ProgressBar progressBar;
    public TextView titleText;

    /**
     * A post as the Flutter screens send and receive it.
     */
    public static class FMessage {

        public String userpost_id;
        public String body;
        public String datetime;
        public String community_id;
        public PostedBy posted_by;

        public String getUserpost_id() {
            return userpost_id;
        }

        public String getBody() {
            return body;
        }

        public String getDatetime() {
            return datetime;
        }

        public String getCommunity_id() {
            return community_id;
        }

        public PostedBy getPosted_by() {
            return posted_by;
        }

        public static class PostedBy {

            public String user_id;
            public String user_name;
            public String profile_pic_url;

            public String getUser_id() {
                return user_id;
            }

            public String getUser_name() {
                return user_name;
            }

            public String getProfile_pic_url() {
                return profile_pic_url;
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_post);

        titleText = findViewById(R.id.createPostTitle);
        postInput = findViewById(R.id.createPostInput);
        postButton = findViewById(R.id.createPostButton);
        progressBar = findViewById(R.id.createPostProgress);
        findViewById(R.id.createPostClose).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });

        String data = getIntent().getStringExtra("data");
        if (!TextUtils.isEmpty(data)) {
            try {
                community = new Gson().fromJson(data, Community.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (community != null && !TextUtils.isEmpty(getCommunityName()))
            titleText.setText(String.format(getString(R.string.create_post_in), getCommunityName()));
        else
            titleText.setText(R.string.create_post_title);

        postButton.setOnClickListener(v -> submitPost());
    }

    // The chat the post goes to; a community without a chat id posts to its hub.
    public final String getCommunityId() {
        if (community == null)
            return null;
        return !TextUtils.isEmpty(community.getCommunityId()) ? community.getCommunityId() : community.getHubId();
    }

    public final String getCommunityName() {
        return community != null ? community.getCommunityName() : null;
    }

    public final void submitPost() {
        String body = postInput.getText().toString().trim();
        if (body.isEmpty()) {
            postInput.setError(getString(R.string.create_post_empty));
            return;
        }
        showProgress(true);

        String temporaryId = SettingsController.generateTemporaryUserpostID();
        String datetime = String.valueOf(System.currentTimeMillis());
        Location location = SettingsController.getLastLocation(this);
        String lat = location != null ? "" + location.getLatitude() : "";
        String lng = location != null ? "" + location.getLongitude() : "";

        if (!TextUtils.isEmpty(getCommunityId())) {
            Post post = new Post(SettingsController.getUserID(this), datetime, lat, lng, null,
                    SettingsController.getUserName(this), SettingsController.getProfilePicURL(this), "", body, false, "", "");
            post.setTemporaryUserpostId(temporaryId);
            ChatController.getInstance().createChatPost(this, getCommunityId(), post, new ChatController.CreatePostListener() {
                @Override
                public void onSuccess(String tempUserPostId, Response response) {
                    String postId = response != null && !TextUtils.isEmpty(response.getUserpostId())
                            ? response.getUserpostId() : tempUserPostId;
                    postCreated(postId, body, datetime);
                }

                @Override
                public void onError() {
                    postFailed();
                }
            });
        } else {
            WelcomePostsController.getInstance().createWelcomePost(SettingsController.getUserID(this),
                    SettingsController.getAuthKey(this), SettingsController.getNetworkId(this),
                    temporaryId, lat, lng, body, datetime, new WelcomePostsController.WelcomePostCreatedListener() {
                        @Override
                        public void onSuccess() {
                            postCreated(temporaryId, body, datetime);
                        }

                        @Override
                        public void onError() {
                            postFailed();
                        }
                    });
        }
    }

    public final void postCreated(String userpostId, String body, String datetime) {
        FMessage message = new FMessage();
        message.userpost_id = userpostId;
        message.body = body;
        message.datetime = datetime;
        message.community_id = getCommunityId();
        message.posted_by = new FMessage.PostedBy();
        message.posted_by.user_id = SettingsController.getUserID(this);
        message.posted_by.user_name = SettingsController.getUserName(this);
        message.posted_by.profile_pic_url = SettingsController.getProfilePicURL(this);

        Intent result = new Intent();
        result.putExtra("data", new Gson().toJson(message));
        setResult(RESULT_OK, result);
        finish();
    }

    public final void postFailed() {
        showProgress(false);
        ToolsAndFunctions.showToast(this, getString(R.string.create_post_failed));
    }

    public final void showProgress(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        postButton.setEnabled(!show);
        postInput.setEnabled(!show);
    }
}
