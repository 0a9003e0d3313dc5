package com.g.hubbub.viewholders.messages;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.g.hubbub.R;
import com.g.hubbub.chatkit.messages.MessageHolders;
import com.g.hubbub.retrofit.model.community.model.Message;

/**
 * A file message of the current user: the file's name (a tap opens or downloads it) above the description.
 */
public class CustomOutcomingFileMessageViewHolder extends MessageHolders.MessageViewHolder {

    public TextView fileName;

    public CustomOutcomingFileMessageViewHolder(View itemView) {
        super(itemView);
        fileName = itemView.findViewById(R.id.fileName);
    }

    @Override
    public void onBind(Message message) {
        super.onBind(message);
        fileName.setText(getFileName(message.getFile()));
        bindViewClick(fileName, message);
        bindLongClick(fileName, message);
    }

    // The file's own name, else the last part of its url.
    public static String getFileName(Message.File file) {
        if (file == null) {
            return "";
        }
        if (!TextUtils.isEmpty(file.getFileName())) {
            return file.getFileName();
        }
        if (file.getFileUrl() == null) {
            return "";
        }
        String last = Uri.parse(file.getFileUrl()).getLastPathSegment();
        return last != null ? last : file.getFileUrl();
    }
}
