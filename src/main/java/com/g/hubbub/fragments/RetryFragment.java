/*
 * Builds, in code, a centered white screen with a message, a retry button and a spinner, shown in
 * place of content that failed to load. The message comes from setRetryMessage and is read only
 * when the view is created. A tap hides the message and button, shows the spinner and calls the
 * listener; the host calls error() to bring the message and button back. At any time, either the
 * spinner or the message and button are visible, never both.
 */
package com.g.hubbub.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.g.hubbub.R;

/**
 * Shows a message with a retry button in place of content that could not be loaded. A tap shows a
 * spinner and asks the listener to load again; error() brings the message back.
 */
public class RetryFragment extends Fragment {

    private static final String TAG = "RetryFragment";

    public interface RetryListener {
        void retryClicked();
    }

    public RetryListener retryListener;
    /**
     * Read only in onCreateView, so setting it after the view exists does not change the screen.
     */
    public String retryMessage;
    public TextView messageView;
    public Button retryButton;
    public ProgressBar progressBar;

    public final void setRetryListener(RetryListener listener) {
        retryListener = listener;
    }

    public final void setRetryMessage(String message) {
        retryMessage = message;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.WHITE);
        messageView = new TextView(getContext());
        messageView.setText(retryMessage);
        messageView.setTextColor(Color.BLACK);
        messageView.setGravity(Gravity.CENTER);
        retryButton = new Button(getContext());
        retryButton.setText(R.string.please_try_again);
        retryButton.setOnClickListener(v -> {
            // The spinner shows before the listener runs, so a listener that calls error() at once
            // still ends with the message showing.
            showProgress(true);
            if (retryListener != null) {
                retryListener.retryClicked();
            }
        });
        progressBar = new ProgressBar(getContext());
        layout.addView(messageView);
        layout.addView(retryButton);
        layout.addView(progressBar);
        // The screen starts with the message and button, not the spinner.
        showProgress(false);
        return layout;
    }

    // the retry failed again
    public final void error() {
        // Needs the view to exist, because the views are null until onCreateView has run.
        showProgress(false);
    }

    private void showProgress(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        retryButton.setVisibility(show ? View.GONE : View.VISIBLE);
        messageView.setVisibility(show ? View.GONE : View.VISIBLE);
    }
}
