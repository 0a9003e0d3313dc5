/*
 * Fetches the reactions to one post and lists them as text rows. onCreate binds a ListView to an
 * ArrayAdapter over rows and calls loadReactions. The LikePostController callback then either
 * fills rows through showReactions or puts an error in the status line, which can be tapped to
 * load again.
 */
package com.g.hubbub.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.g.hubbub.R;
import com.g.hubbub.controllers.LikePostController;
import com.g.hubbub.controllers.SettingsController;

import java.util.ArrayList;
import java.util.Map;

/**
 * Who reacted to one of the user's posts: extras "USER_POST_ID" and "DATE_TIME" (reactions up to
 * that time). One row per reaction with the names of the people who gave it.
 */
public class ViewReactionsActivity extends AppCompatActivity {

    private static final String TAG = "ViewReactionsActivity";

    public String userPostId;
    public String dateTime;
    public ListView reactionList;
    public ProgressBar progressBar;
    public TextView statusText;
    /**
     * The adapter's backing list; it is cleared and refilled in place, so the adapter keeps seeing
     * the same list object.
     */
    public ArrayList<String> rows = new ArrayList<>();
    public ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_reactions);

        reactionList = findViewById(R.id.reactionsList);
        progressBar = findViewById(R.id.reactionsProgress);
        statusText = findViewById(R.id.reactionsStatus);
        findViewById(R.id.reactionsBack).setOnClickListener(v -> finish());
        statusText.setOnClickListener(v -> loadReactions());

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        reactionList.setAdapter(adapter);

        userPostId = getIntent().getStringExtra("USER_POST_ID");
        dateTime = getIntent().getStringExtra("DATE_TIME");
        loadReactions();
    }

    public final void loadReactions() {
        // Without a post id nothing is requested and the none message is shown.
        if (TextUtils.isEmpty(userPostId)) {
            showStatus(getString(R.string.reactions_none));
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.GONE);
        LikePostController.getInstance().getReactions(SettingsController.getUserID(this), SettingsController.getAuthKey(this),
                userPostId, dateTime, new LikePostController.ReactionsListener() {
                    @Override
                    public void onSuccess(Map<String, String[]> reactions) {
                        // A reply that arrives after the screen has started closing is dropped.
                        if (isFinishing())
                            return;
                        progressBar.setVisibility(View.GONE);
                        showReactions(reactions);
                    }

                    @Override
                    public void onError() {
                        if (isFinishing())
                            return;
                        showStatus(getString(R.string.reactions_load_failed));
                    }
                });
    }

    public final void showReactions(Map<String, String[]> reactions) {
        // Clearing first means a retry replaces the rows instead of adding to them.
        rows.clear();
        if (reactions != null) {
            for (Map.Entry<String, String[]> entry : reactions.entrySet()) {
                String[] names = entry.getValue();
                // A reaction with a null or empty name list gets no row.
                if (names == null || names.length == 0)
                    continue;
                // For example, key k with names {"a", "b"} becomes "k  a, b", with two spaces
                // after the key.
                rows.add(entry.getKey() + "  " + TextUtils.join(", ", names));
            }
        }
        adapter.notifyDataSetChanged();
        // A null or empty map, or one whose entries all lack names, ends with the none message.
        if (rows.isEmpty())
            showStatus(getString(R.string.reactions_none));
    }

    public final void showStatus(String message) {
        progressBar.setVisibility(View.GONE);
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(message);
    }
}
