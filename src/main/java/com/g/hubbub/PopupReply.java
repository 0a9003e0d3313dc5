package com.g.hubbub;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.g.hubbub.activity.HomeActivity;
import com.g.hubbub.activity.PrivateMessageConversationActivity;
import com.g.hubbub.db.NotificationHandler;
import com.g.hubbub.fragments.RepliesToPostFragment;

/**
 * A small popup for a tapped notification: who wrote, where, and what, with a reply button. A
 * personal message is answered in its conversation; a post is answered in its replies.
 */
public class PopupReply extends AppCompatActivity {

    private static final String TAG = "PopupReply";

    public String notificationType;
    public String userName;
    public String userId;
    public String userpostId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup_reply);

        Intent intent = getIntent();
        notificationType = intent.getStringExtra(NotificationHandler.TAG_NOTIFICATION_METADATA);
        userName = intent.getStringExtra(NotificationHandler.TAG_USERNAME);
        userId = intent.getStringExtra(NotificationHandler.TAG_USER_ID);
        userpostId = intent.getStringExtra(NotificationHandler.TAG_USERPOST_ID);
        String body = intent.getStringExtra(NotificationHandler.TAG_BODY);
        String hubName = intent.getStringExtra(NotificationHandler.TAG_HUB_NAME);
        String profilePicUrl = intent.getStringExtra(NotificationHandler.TAG_PROFILE_PIC_URL);

        TextView nameText = findViewById(R.id.popupReplyName);
        TextView hubText = findViewById(R.id.popupReplyHub);
        TextView bodyText = findViewById(R.id.popupReplyBody);
        ImageView pictureView = findViewById(R.id.popupReplyPicture);
        Button replyButton = findViewById(R.id.popupReplyButton);
        findViewById(R.id.popupReplyClose).setOnClickListener(v -> finish());
        findViewById(R.id.popupReplyOpen).setOnClickListener(v -> openApp());

        nameText.setText(userName);
        hubText.setText(hubName);
        bodyText.setText(body != null ? Html.fromHtml(body, Html.FROM_HTML_MODE_LEGACY) : "");
        if (!TextUtils.isEmpty(profilePicUrl))
            Glide.with(this).load(profilePicUrl).circleCrop().into(pictureView);
        else
            pictureView.setImageResource(R.drawable.icon_user);

        boolean canReply = isPersonalMessage() ? !TextUtils.isEmpty(userId) : !TextUtils.isEmpty(userpostId);
        replyButton.setEnabled(canReply);
        replyButton.setOnClickListener(v -> reply());
    }

    public final boolean isPersonalMessage() {
        return NotificationHandler.NOTIFICATION_TYPE_PERSONAL_MESSAGE.equals(notificationType);
    }

    public final void reply() {
        if (isPersonalMessage()) {
            Intent intent = new Intent(this, PrivateMessageConversationActivity.class);
            intent.putExtra("VIEW_USER_ID", userId);
            intent.putExtra("userName", userName);
            intent.putExtra("isFromNotification", true);
            startActivity(intent);
            finish();
        } else {
            RepliesToPostFragment dialog = RepliesToPostFragment.newInstance();
            dialog.setOriginalMessage(userpostId, userName, userId != null ? userId : "");
            dialog.show(getSupportFragmentManager(), "replies_to_post_fragment");
        }
    }

    public final void openApp() {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
}
