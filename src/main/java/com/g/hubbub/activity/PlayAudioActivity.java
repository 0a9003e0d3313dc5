/*
 * Shows a title, subtitle and picture and plays one audio clip from the intent extras, with a
 * single play/pause button. The picture and the clip are each resolved from a web or file path,
 * from a resource named like the value without its extension, or from an asset. preparePlayer
 * prepares the MediaPlayer asynchronously. isPrepared is set by the prepared listener and cleared
 * on error, and it gates togglePlay and onPause. onDestroy releases the player.
 */
package com.g.hubbub.activity;

import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.g.hubbub.R;
import com.g.hubbub.utils.ToolsAndFunctions;

/**
 * Plays the audio about a recognised object: extras "title", "subtitle", "image", "audio", and
 * optionally "imageUrl" (the hub's picture, shown instead of "image"). Image and audio are web
 * addresses, asset file names, or drawable/raw resource names.
 */
public class PlayAudioActivity extends AppCompatActivity {

    private static final String TAG = "PlayAudioActivity";

    /**
     * Null when no audio was given; otherwise this activity owns it until onDestroy releases it.
     */
    public MediaPlayer mediaPlayer;
    /**
     * True only between a successful prepare and an error; every control checks it before calling
     * the player.
     */
    public boolean isPrepared = false;
    public Button playButton;
    public TextView statusText;
    public String audio;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_audio);

        TextView titleText = findViewById(R.id.playAudioTitle);
        TextView subtitleText = findViewById(R.id.playAudioSubtitle);
        ImageView imageView = findViewById(R.id.playAudioImage);
        playButton = findViewById(R.id.playAudioButton);
        statusText = findViewById(R.id.playAudioStatus);
        findViewById(R.id.playAudioBack).setOnClickListener(v -> finish());

        titleText.setText(getIntent().getStringExtra("title"));
        subtitleText.setText(getIntent().getStringExtra("subtitle"));

        // The hub picture takes precedence over the object picture when both are present.
        String image = getIntent().getStringExtra("imageUrl");
        if (TextUtils.isEmpty(image))
            image = getIntent().getStringExtra("image");
        loadImage(imageView, image);

        audio = getIntent().getStringExtra("audio");
        playButton.setOnClickListener(v -> togglePlay());
        preparePlayer();
    }

    public final void loadImage(ImageView imageView, String image) {
        if (TextUtils.isEmpty(image)) {
            imageView.setVisibility(View.GONE);
            return;
        }
        // Resource names carry no extension, so "lamp.png" is looked up as drawable "lamp"; 0
        // means no such drawable exists.
        int resId = getResources().getIdentifier(stripExtension(image), "drawable", getPackageName());
        // Path-like values go to Glide even when a drawable of the same name exists; other names
        // that match no drawable are loaded from the android_asset URI.
        if (image.startsWith("http") || image.startsWith("file:") || image.startsWith("/"))
            Glide.with(this).load(image).into(imageView);
        else if (resId != 0)
            imageView.setImageResource(resId);
        else
            Glide.with(this).load("file:///android_asset/" + image).into(imageView);
    }

    public final String stripExtension(String name) {
        // A dot at index 0 is not taken as an extension, so ".mp3" stays whole, while
        // "clip.final.mp3" becomes "clip.final".
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public final void preparePlayer() {
        // With no audio, mediaPlayer stays null, which togglePlay and onDestroy check.
        if (TextUtils.isEmpty(audio)) {
            playButton.setEnabled(false);
            statusText.setText(R.string.play_audio_none);
            return;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build());
        mediaPlayer.setOnPreparedListener(mp -> {
            isPrepared = true;
            playButton.setEnabled(true);
            statusText.setText(R.string.play_audio_ready);
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            playButton.setText(R.string.play_audio_play);
            statusText.setText(R.string.play_audio_ready);
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            isPrepared = false;
            playButton.setEnabled(false);
            statusText.setText(R.string.play_audio_failed);
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        });
        // The button stays disabled until the prepared listener enables it.
        playButton.setEnabled(false);
        statusText.setText(R.string.play_audio_loading);
        try {
            int rawId = getResources().getIdentifier(stripExtension(audio), "raw", getPackageName());
            // Unlike images, "file:" values are not taken as paths here; they go on to the raw
            // resource and asset lookups.
            if (audio.startsWith("http") || audio.startsWith("/")) {
                mediaPlayer.setDataSource(audio);
            } else if (rawId != 0) {
                AssetFileDescriptor fd = getResources().openRawResourceFd(rawId);
                mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                // The descriptor can be closed once setDataSource returns, because the player
                // keeps its own reference.
                fd.close();
            } else {
                AssetFileDescriptor fd = getAssets().openFd(audio);
                mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                fd.close();
            }
            // prepareAsync returns at once, and the prepared or error listener later updates the
            // button and the status.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            ToolsAndFunctions.showLogs(TAG, "Cannot play " + audio);
            statusText.setText(R.string.play_audio_failed);
        }
    }

    public final void togglePlay() {
        if (mediaPlayer == null || !isPrepared)
            return;
        // The button text always shows the next action: Pause while playing, Play while paused.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playButton.setText(R.string.play_audio_play);
            statusText.setText(R.string.play_audio_paused);
        } else {
            mediaPlayer.start();
            playButton.setText(R.string.play_audio_pause);
            statusText.setText(R.string.play_audio_playing);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback pauses when the screen leaves the foreground and does not resume by itself; the
        // user taps play again.
        if (mediaPlayer != null && isPrepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playButton.setText(R.string.play_audio_play);
            statusText.setText(R.string.play_audio_paused);
        }
    }

    @Override
    protected void onDestroy() {
        if (mediaPlayer != null) {
            // After release the field is set to null, so any later togglePlay does nothing.
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }
}
