/*
 * Builds the message composer from its layout, wires each button and the text box to this view,
 * and forwards user actions to listeners set from outside. Send, attachment, remove and preview
 * clicks go to InputListener or AttachmentsListener. Each text change re-checks canSend, which
 * enables send only for non-blank text or a visible attachment preview. Pictures and GIFs
 * committed by the keyboard are copied in a background task to a local file under a temporary id,
 * and the outcome is reported through IGifPasser. After enableUserTagging, MentionTokenizer makes
 * the box suggest people's names for the word after an @.
 */
package com.g.hubbub.chatkit.messages;

import android.content.ClipData;
import android.content.Context;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView;
import androidx.core.view.ContentInfoCompat;
import androidx.core.view.ViewCompat;

import com.g.hubbub.R;
import com.g.hubbub.chatkit.commons.models.IGifPasser;
import com.g.hubbub.controllers.SettingsController;
import com.g.hubbub.retrofit.model.hub.HubPerson;
import com.g.hubbub.tasksExecutor.DefaultExecutorSupplier;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The message composer: a text box (with @-tagging of people once enabled), a send button, an
 * attachment button and a preview of the chosen attachment. A GIF or picture sent from the keyboard
 * is saved locally and handed to the gif passer.
 */
public class MessageInput extends RelativeLayout implements View.OnClickListener, TextWatcher {

    private static final String TAG = "MessageInput";
    private static final String[] KEYBOARD_CONTENT_TYPES = new String[]{"image/gif", "image/*"};

    protected AppCompatMultiAutoCompleteTextView messageInput;
    protected ImageButton messageSendButton;
    protected ImageButton attachmentButton;
    protected RelativeLayout rlAttachment;
    protected ImageView ivAttachment;
    protected ProgressBar progressBarAttachment;
    protected ImageView ivRemoveAttachment;

    /**
     * All three listeners are optional and each use checks for null. Without them the matching
     * clicks do nothing, and keyboard content is left to default handling.
     */
    private InputListener inputListener;
    private AttachmentsListener attachmentsListener;
    private IGifPasser gifPasser;

    /**
     * All constructors run init, so the view is the same whether created in code or inflated from
     * XML.
     */
    public MessageInput(Context context) {
        super(context);
        init(context);
    }

    public MessageInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MessageInput(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.view_message_input, this);
        messageInput = findViewById(R.id.messageInput);
        messageSendButton = findViewById(R.id.messageSendButton);
        attachmentButton = findViewById(R.id.attachmentButton);
        rlAttachment = findViewById(R.id.rlAttachment);
        ivAttachment = findViewById(R.id.ivAttachment);
        progressBarAttachment = findViewById(R.id.progressBarAttachment);
        ivRemoveAttachment = findViewById(R.id.ivRemoveAttachment);

        messageSendButton.setOnClickListener(this);
        attachmentButton.setOnClickListener(this);
        ivRemoveAttachment.setOnClickListener(this);
        ivAttachment.setOnClickListener(this);
        messageInput.addTextChangedListener(this);
        // Send starts disabled because the box starts empty; onTextChanged enables it once there
        // is something to send.
        messageSendButton.setEnabled(false);

        // pictures and GIFs committed by the keyboard
        ViewCompat.setOnReceiveContentListener(messageInput, KEYBOARD_CONTENT_TYPES, (view, payload) -> {
            // With no gif passer the whole payload is returned, which leaves it to the platform's
            // usual handling.
            if (gifPasser == null) {
                return payload;
            }
            // Items with a URI are taken here and the rest, split.second, is returned for default
            // handling; either half can be null. Only the first URI item is saved.
            Pair<ContentInfoCompat, ContentInfoCompat> split = payload.partition(item -> item.getUri() != null);
            ContentInfoCompat uriContent = split.first;
            if (uriContent != null) {
                ClipData clip = uriContent.getClip();
                receiveKeyboardContent(clip.getItemAt(0).getUri());
            }
            return split.second;
        });
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    public void setAttachmentsListener(AttachmentsListener attachmentsListener) {
        this.attachmentsListener = attachmentsListener;
    }

    public void setGifPasser(IGifPasser gifPasser) {
        this.gifPasser = gifPasser;
    }

    public RelativeLayout getRlAttachment() {
        return rlAttachment;
    }

    public ProgressBar getProgressBarAttachment() {
        return progressBarAttachment;
    }

    public ImageView getIvAttachment() {
        return ivAttachment;
    }

    public ImageButton getButton() {
        return messageSendButton;
    }

    public void shouldDisplayAttachmentButton(boolean display) {
        attachmentButton.setVisibility(display ? VISIBLE : GONE);
    }

    public void setCustomHint(String hint) {
        messageInput.setHint(hint);
    }

    /**
     * Paired with enableInput, which restores send through canSend rather than forcing it on, so
     * an empty box keeps send disabled after re-enabling.
     */
    public void disabledInput() {
        messageInput.setEnabled(false);
        messageSendButton.setEnabled(false);
        attachmentButton.setEnabled(false);
    }

    public void enableInput() {
        messageInput.setEnabled(true);
        attachmentButton.setEnabled(true);
        messageSendButton.setEnabled(canSend());
    }

    // Typing @ and the start of a name offers the matching people; choosing one writes the name.
    public void enableUserTagging(ArrayList<HubPerson> people) {
        // Null people and empty names are skipped and duplicates removed, so each name appears
        // once; a null list gives an empty dropdown. Calling this again replaces the adapter.
        // Threshold 1 shows suggestions after one character following the @.
        ArrayList<String> names = new ArrayList<>();
        if (people != null) {
            for (HubPerson person : people) {
                if (person != null && !TextUtils.isEmpty(person.getUserName()) && !names.contains(person.getUserName())) {
                    names.add(person.getUserName());
                }
            }
        }
        messageInput.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, names));
        messageInput.setTokenizer(new MentionTokenizer());
        messageInput.setThreshold(1);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.messageSendButton) {
            // The box is cleared only when a listener exists and returns true; false keeps the
            // text, for example when sending failed.
            boolean clear = inputListener != null && inputListener.onSubmit(messageInput.getText());
            if (clear) {
                messageInput.setText("");
            }
        } else if (id == R.id.attachmentButton) {
            if (attachmentsListener != null) {
                attachmentsListener.onAddAttachments();
            }
        } else if (id == R.id.ivRemoveAttachment) {
            if (attachmentsListener != null) {
                attachmentsListener.onRemoveAttachment();
            }
        } else if (id == R.id.ivAttachment) {
            if (attachmentsListener != null) {
                attachmentsListener.onAttachmentClicked();
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every edit, so the send button follows the current text.
        messageSendButton.setEnabled(canSend());
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    // Something to send: text, or an attachment shown in the preview.
    private boolean canSend() {
        // Whitespace-only text does not count: "  " trims to length 0, so send stays off unless
        // the attachment preview is VISIBLE. A disabled box never enables send.
        return messageInput.isEnabled()
                && (messageInput.getText().toString().trim().length() > 0 || rlAttachment.getVisibility() == VISIBLE);
    }

    // Saves the keyboard's picture under a new temporary id, then hands its path to the gif passer.
    private void receiveKeyboardContent(final Uri uri) {
        // The passer is captured so this copy reports to the one set when it started, even if
        // setGifPasser changes it later. OnLoading runs on the caller's thread before the copy is
        // queued.
        final IGifPasser passer = gifPasser;
        passer.OnLoading();
        // The background task holds the application context, not the view's own context.
        final Context context = getContext().getApplicationContext();
        DefaultExecutorSupplier.getInstance().forBackgroundTasks().execute(() -> {
            // The same temporary id that names the file goes back with its path in OnResult.
            String id = SettingsController.generateTemporaryUserpostID();
            String path = SettingsController.getPathForLocalContent(id);
            // Both streams are closed automatically. Any failure, including a null stream from the
            // resolver, which makes in.read throw, reports onError and returns, so OnResult never
            // follows a failed copy.
            try (InputStream in = context.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(new File(path))) {
                // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } catch (Exception e) {
                Log.d(TAG, "keyboard content not saved: " + e.getMessage());
                passer.onError();
                return;
            }
            // Called from inside the task given to the background executor, not from this method's
            // caller.
            passer.OnResult(path, id);
        });
    }

    // Where an @-mention being typed starts (just after the @), or -1 when the cursor is in none.
    public static int findMentionStart(CharSequence text, int cursor) {
        // Walks left from the cursor. In "hi @an" with cursor 6 it passes n and a, meets @, and
        // returns 4, the index of a; in "hi an" it meets the space first and returns -1. A cursor
        // right after @ returns the cursor itself, an empty mention.
        int i = cursor;
        while (i > 0) {
            char c = text.charAt(i - 1);
            if (c == '@') {
                return i;
            }
            if (Character.isWhitespace(c)) {
                return -1;
            }
            i--;
        }
        return -1;
    }

    // Tokens are @-mentions; a chosen name ends with a space.
    private static class MentionTokenizer implements MultiAutoCompleteTextView.Tokenizer {

        @Override
        public int findTokenStart(CharSequence text, int cursor) {
            int start = findMentionStart(text, cursor);
            // Outside a mention the token starts at the cursor, so it is empty and, below the
            // threshold of 1, opens no suggestions.
            return start < 0 ? cursor : start;
        }

        @Override
        public int findTokenEnd(CharSequence text, int cursor) {
            // The token ends at the next whitespace character or at the end of the text.
            int i = cursor;
            while (i < text.length()) {
                if (Character.isWhitespace(text.charAt(i))) {
                    return i;
                }
                i++;
            }
            return text.length();
        }

        @Override
        public CharSequence terminateToken(CharSequence text) {
            // The chosen name replaces the text from the token start, just after the @, so the @
            // stays in the box; the trailing space ends the mention.
            return text + " ";
        }
    }

    /*
     * LISTENERS
     */

    public interface InputListener {
        // Return true when the text was taken, so the box is emptied.
        boolean onSubmit(CharSequence input);
    }

    /**
     * The three callbacks come from the attachment button, the remove icon and the preview image,
     * in that order.
     */
    public interface AttachmentsListener {
        void onAddAttachments();

        void onRemoveAttachment();

        void onAttachmentClicked();
    }
}
