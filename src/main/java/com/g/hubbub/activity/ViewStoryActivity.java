/*
 * Runs a slideshow over the stories, using one Handler timer for photos and the VideoView's
 * completion for videos. showStory is the common entry point: it cancels the pending timer and
 * playback, fills the text views, then either starts the video or loads the photo and posts
 * nextRunnable. showNext and showPrevious move currentIndex through showStory. openComments,
 * onPause, onResume and onDestroy stop or restart the timer and the video around the dialog and
 * the lifecycle.
 */
package com.g.hubbub.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.g.hubbub.R;
import com.g.hubbub.fragments.RepliesToPostFragment;
import com.g.hubbub.retrofit.model.hub.HubStory;

import java.util.ArrayList;

/**
 * Plays stories one after another: extras "hubStories" (a Parcelable list of HubStory),
 * "startIndex" (the first one shown), "HUB_NAME", "hideComment" and "exitOnFinish". A photo shows
 * for a few seconds, a video until it ends; a tap on the left goes back, on the right goes on.
 * After the last story the screen closes itself when "exitOnFinish" is set, otherwise it stays on
 * that story until closed.
 */
public class ViewStoryActivity extends AppCompatActivity {

    private static final String TAG = "ViewStoryActivity";
    /**
     * Used for photos, and also as the wait before moving on from a video that fails to play.
     */
    public static final long PHOTO_DURATION_MILLIS = 5000;

    public ArrayList<HubStory> stories = new ArrayList<>();
    /**
     * Index into stories of the story on screen; onCreate, showNext and showPrevious keep it in
     * range.
     */
    public int currentIndex = 0;
    public boolean exitOnFinish = false;
    public boolean hideComment = false;
    public String hubName;

    public ImageView storyImage;
    public VideoView storyVideo;
    public TextView progressText;
    public TextView posterText;
    public TextView hubNameText;
    public TextView bodyText;
    public TextView commentButton;

    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance, so removeCallbacks cancels exactly the posts made with it.
     */
    public Runnable nextRunnable = this::showNext;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_story);

        storyImage = findViewById(R.id.storyImage);
        storyVideo = findViewById(R.id.storyVideo);
        progressText = findViewById(R.id.storyProgress);
        posterText = findViewById(R.id.storyPoster);
        hubNameText = findViewById(R.id.storyHubName);
        bodyText = findViewById(R.id.storyBody);
        commentButton = findViewById(R.id.storyComment);
        findViewById(R.id.storyClose).setOnClickListener(v -> finish());
        findViewById(R.id.storyPrevious).setOnClickListener(v -> showPrevious());
        findViewById(R.id.storyNext).setOnClickListener(v -> showNext());
        commentButton.setOnClickListener(v -> openComments());

        ArrayList<HubStory> extra = getIntent().getParcelableArrayListExtra("hubStories");
        if (extra != null)
            stories = extra;
        currentIndex = getIntent().getIntExtra("startIndex", 0);
        exitOnFinish = getIntent().getBooleanExtra("exitOnFinish", false);
        hideComment = getIntent().getBooleanExtra("hideComment", false);
        hubName = getIntent().getStringExtra("HUB_NAME");

        // With no stories there is nothing to show, so the screen closes before any further setup.
        if (stories.isEmpty()) {
            finish();
            return;
        }
        // An out-of-range start, for example startIndex 7 with 3 stories, or -1, is reset to the
        // first story.
        if (currentIndex < 0 || currentIndex >= stories.size())
            currentIndex = 0;

        hubNameText.setText(hubName);
        hubNameText.setVisibility(TextUtils.isEmpty(hubName) ? View.GONE : View.VISIBLE);

        storyVideo.setOnCompletionListener(mp -> showNext());
        // A video that cannot play moves on after the photo delay instead of stalling; returning
        // true marks the error as handled.
        storyVideo.setOnErrorListener((mp, what, extra1) -> {
            handler.postDelayed(nextRunnable, PHOTO_DURATION_MILLIS);
            return true;
        });

        // While the comments are open the story waits.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {
                // Closing the replies dialog restarts the current story from its beginning, with a
                // fresh photo timer.
                if (f instanceof RepliesToPostFragment)
                    showStory(currentIndex);
            }
        }, false);

        showStory(currentIndex);
    }

    public final void showStory(int index) {
        // Cancelling the pending timer and stopping the video first keeps the previous story from
        // advancing the new one.
        handler.removeCallbacks(nextRunnable);
        storyVideo.stopPlayback();
        currentIndex = index;
        HubStory story = stories.get(index);

        // Shown 1-based, so index 0 of 4 stories reads "1 / 4".
        progressText.setText((index + 1) + " / " + stories.size());
        posterText.setText(story.getUserName());
        bodyText.setText(story.getBody());
        bodyText.setVisibility(TextUtils.isEmpty(story.getBody()) ? View.GONE : View.VISIBLE);
        // Comments are offered only when the extra allows them, the story has a post id and it is
        // not still uploading.
        commentButton.setVisibility(hideComment || TextUtils.isEmpty(story.getUserpostId()) || story.getUploading()
                ? View.GONE : View.VISIBLE);

        if (!TextUtils.isEmpty(story.getVideoUrl())) {
            storyImage.setVisibility(View.GONE);
            storyVideo.setVisibility(View.VISIBLE);
            storyVideo.setVideoURI(toUri(story.getVideoUrl()));
            storyVideo.setOnPreparedListener(mp -> storyVideo.start());
        } else {
            storyVideo.setVisibility(View.GONE);
            storyImage.setVisibility(View.VISIBLE);
            // Falls back to the thumbnail when there is no photo URL.
            String photo = !TextUtils.isEmpty(story.getPhotoUrl()) ? story.getPhotoUrl() : story.getThumbnail();
            Glide.with(this).load(photo).into(storyImage);
            handler.postDelayed(nextRunnable, PHOTO_DURATION_MILLIS);
        }
    }

    public final Uri toUri(String path) {
        // A path starting with / is treated as a local file, anything else as a URI string.
        return path.startsWith("/") ? Uri.fromFile(new java.io.File(path)) : Uri.parse(path);
    }

    public final void showNext() {
        // On the last story with exitOnFinish unset, the timer is cancelled and the story stays on
        // screen.
        if (currentIndex + 1 < stories.size()) {
            showStory(currentIndex + 1);
        } else if (exitOnFinish) {
            finish();
        } else {
            handler.removeCallbacks(nextRunnable);
        }
    }

    public final void showPrevious() {
        // At the first story this replays it rather than moving.
        showStory(currentIndex > 0 ? currentIndex - 1 : 0);
    }

    public final void openComments() {
        HubStory story = stories.get(currentIndex);
        // The timer is stopped and the video paused so the story waits behind the dialog.
        handler.removeCallbacks(nextRunnable);
        storyVideo.pause();
        RepliesToPostFragment dialog = RepliesToPostFragment.newInstance();
        dialog.setOriginalMessage(story.getUserpostId(), story.getUserName(), story.getUserId());
        dialog.show(getSupportFragmentManager(), "replies_to_post_fragment");
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(nextRunnable);
        storyVideo.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback resumes only when stories exist and the replies dialog is not open, since that
        // dialog's destruction restarts the story itself. A photo gets a full new delay, not the
        // time it had left.
        if (!stories.isEmpty() && getSupportFragmentManager().findFragmentByTag("replies_to_post_fragment") == null) {
            if (storyVideo.getVisibility() == View.VISIBLE)
                storyVideo.start();
            else {
                handler.removeCallbacks(nextRunnable);
                handler.postDelayed(nextRunnable, PHOTO_DURATION_MILLIS);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Removing the callback keeps the timer from calling showNext on a destroyed screen.
        handler.removeCallbacks(nextRunnable);
        super.onDestroy();
    }
}
