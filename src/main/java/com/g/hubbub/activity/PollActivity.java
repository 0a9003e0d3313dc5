/*
 * Builds one card per poll from the intent's list and lets the user vote on any poll that is still
 * open. onCreate reads the list and calls addPollView for each non-null poll. addPollView inflates
 * a card and fills it; only for a poll that is neither answered nor expired does it add one button
 * per answer. A tap runs sendAnswer, which disables that card's buttons through setButtonsEnabled
 * while PollController sends the vote, then either replaces the buttons with a status line or
 * enables them again on error.
 */
package com.g.hubbub.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.g.hubbub.R;
import com.g.hubbub.controllers.PollController;
import com.g.hubbub.controllers.SettingsController;
import com.g.hubbub.retrofit.model.hub.Poll;
import com.g.hubbub.retrofit.model.polls.CreatePollModel;
import com.g.hubbub.utils.ToolsAndFunctions;

import java.util.ArrayList;

/**
 * Shows the polls in the extra "polls" (a Parcelable list of Poll): each question with its
 * answers as buttons. A tap sends that answer; an answered or expired poll shows no buttons.
 */
public class PollActivity extends AppCompatActivity {

    private static final String TAG = "PollActivity";

    /**
     * Starts empty, so a missing extra leaves a list that shows the empty text instead of failing.
     */
    public ArrayList<Poll> polls = new ArrayList<>();
    public LinearLayout pollContainer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poll);

        pollContainer = findViewById(R.id.pollContainer);
        findViewById(R.id.pollBack).setOnClickListener(v -> finish());

        // Returns null when the extra is absent; the default empty list is then kept.
        ArrayList<Poll> extra = getIntent().getParcelableArrayListExtra("polls");
        if (extra != null)
            polls = extra;

        TextView emptyText = findViewById(R.id.pollEmpty);
        emptyText.setVisibility(polls.isEmpty() ? View.VISIBLE : View.GONE);
        for (Poll poll : polls) {
            if (poll != null)
                addPollView(poll);
        }
    }

    public final void addPollView(Poll poll) {
        // Inflated against pollContainer for its layout params but not attached yet; it is added
        // at the end of this method, once filled.
        View pollView = LayoutInflater.from(this).inflate(R.layout.item_poll_activity, pollContainer, false);
        TextView questionText = pollView.findViewById(R.id.pollQuestion);
        TextView askedByText = pollView.findViewById(R.id.pollAskedBy);
        TextView statusText = pollView.findViewById(R.id.pollStatus);
        LinearLayout answersLayout = pollView.findViewById(R.id.pollAnswers);

        questionText.setText(poll.getQuestion() != null ? Html.fromHtml(poll.getQuestion(), Html.FROM_HTML_MODE_LEGACY) : "");
        askedByText.setText(poll.getUserName() != null ? String.format(getString(R.string.poll_asked_by), poll.getUserName()) : "");

        // An expiry date of 0 or less counts as no expiry; otherwise it is compared with the clock
        // in milliseconds, so an expiry of 1000 is long past and marks the poll expired. An
        // answered poll shows as answered even if it has also expired, because that branch is
        // checked first.
        boolean expired = poll.getExpiryDate() > 0 && poll.getExpiryDate() < System.currentTimeMillis();
        if (poll.getIsAnswered()) {
            statusText.setText(R.string.poll_answered);
        } else if (expired) {
            statusText.setText(R.string.poll_expired);
        } else {
            statusText.setVisibility(View.GONE);
            if (poll.getAnswers() != null) {
                for (String answer : poll.getAnswers()) {
                    Button answerButton = new Button(this);
                    answerButton.setAllCaps(false);
                    answerButton.setText(answer);
                    // Each lambda captures its own poll and answer, so a tap sends the text on
                    // that button; this card's views are passed along so the callbacks update only
                    // this card.
                    answerButton.setOnClickListener(v -> sendAnswer(poll, answer, answersLayout, statusText));
                    answersLayout.addView(answerButton);
                }
            }
        }
        pollContainer.addView(pollView);
    }

    public final void sendAnswer(Poll poll, String answer, LinearLayout answersLayout, TextView statusText) {
        // Disabling first keeps a second tap from sending another vote while this one is in
        // flight.
        setButtonsEnabled(answersLayout, false);
        PollController.getInstance().answerPoll(poll.getId(), answer, SettingsController.getAuthKey(this),
                SettingsController.getUserID(this), new PollController.PollListener() {
                    @Override
                    public void onSuccess(CreatePollModel createPollModel) {
                        // On success, as on a deleted poll, the buttons are removed for good and
                        // the status line, hidden for open polls, is shown again.
                        answersLayout.removeAllViews();
                        statusText.setVisibility(View.VISIBLE);
                        statusText.setText(String.format(getString(R.string.poll_you_answered), answer));
                    }

                    @Override
                    public void onDeleted() {
                        answersLayout.removeAllViews();
                        statusText.setVisibility(View.VISIBLE);
                        statusText.setText(R.string.poll_removed);
                    }

                    @Override
                    public void onError() {
                        // Only a failure gives the buttons back, so the user can try again.
                        setButtonsEnabled(answersLayout, true);
                        ToolsAndFunctions.showToast(PollActivity.this, getString(R.string.poll_answer_failed));
                    }
                });
    }

    /**
     * Works on every child of the layout, which here holds only the answer buttons.
     */
    public final void setButtonsEnabled(LinearLayout answersLayout, boolean enabled) {
        for (int i = 0; i < answersLayout.getChildCount(); i++) {
            answersLayout.getChildAt(i).setEnabled(enabled);
        }
    }
}
