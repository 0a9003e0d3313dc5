/*
 * Builds a post in a popover whose backdrop is a downscaled snapshot of a view the caller gives,
 * and hands the result back through CreatePostPopoverInterface. The caller sets the listener,
 * flags, title and background view before the view is created, because attachment support and the
 * backdrop are applied only in onCreateView. A picked file (onActivityResult) or a caller-supplied
 * one (setAttachmentData) is copied under a temporary post id to the photo or video path from
 * SettingsController. The attachment fields then drive both the preview and submit. For media,
 * submit hands it over and closes at once; for text, it shows progress and waits for the caller to
 * close the popover or call hideProgressView, while closePopup undoes the progress, keyboard and
 * blur.
 */
package com.g.hubbub.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.g.hubbub.R;
import com.g.hubbub.controllers.SettingsController;
import com.g.hubbub.interfaces.InterfaceShowBlurView;
import com.g.hubbub.retrofit.model.privateMessageContent.PrivateMessageContent;
import com.g.hubbub.utils.ImageUtilities;
import com.g.hubbub.utils.ToolsAndFunctions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A popover for writing a post over a blurred copy of the screen behind it: a text and, where
 * supported, one photo or video. The text goes to textSubmitted (the caller posts it and then
 * closes or calls hideProgressView); media goes to onMediaItemSubmitted with its local paths and
 * temporary id, kept where the upload service reads them (a photo at getPathForLocalContent(id),
 * a video at getPathForPMLocalContent(id, VIDEO) with its thumbnail at
 * getPathForLocalContentThumbnail(id)).
 */
public class CreatePostPopoverFragment extends Fragment {

    private static final String TAG = "CreatePostPopover";

    /**
     * For media, submit calls onMediaItemSubmitted and then removeCreatePostPopover; for text it
     * calls only textSubmitted. The cancel button calls removeCreatePostPopover after closePopup.
     */
    public interface CreatePostPopoverInterface {
        // a photo has thumbnailPath (the photo) and no videoPath; a video has videoPath only
        void onMediaItemSubmitted(String thumbnailPath, String videoPath, String temporaryUserPostID, String body);

        void textSubmitted(String body);

        void removeCreatePostPopover();
    }

    public CreatePostPopoverInterface createPostPopoverInterface;
    public InterfaceShowBlurView interfaceShowBlurView;
    /**
     * The file picker is started and matched under this code, and onActivityResult drops results
     * under any other code, so change it only before a pick is started.
     */
    public int requestCode = 12356;
    /**
     * Read only in onCreateView to show or hide the attach button, so setting it later does not
     * change the button.
     */
    public boolean areAttachmentsSupported;
    /**
     * When true, submit accepts an empty message if media is attached; a text-only post always
     * needs a message.
     */
    public boolean areMessagesOptional;
    public String titleText;
    /**
     * Drawn once by blurBackground during onCreateView, so it must already be laid out: a zero
     * width or height skips the blur.
     */
    public View backgroundViewToBlur;
    /**
     * Set in onAttach; copy and onActivityResult use it for the content resolver and toasts.
     */
    public Context context;

    public ImageView backdrop;
    public TextView title;
    public EditText messageInput;
    public ImageView attachmentPreview;
    public View removeAttachment;
    public View attachButton;
    public TextView postButton;
    public ProgressBar progressView;

    // the attachment: a photo (photoPath) or a video (videoPath with thumbnailPath)
    public String temporaryUserPostId;
    /**
     * For a photo, thumbnailPath holds the same path as photoPath. setAttachmentData and
     * clearAttachment keep at most one of photoPath and videoPath set.
     */
    public String photoPath;
    public String videoPath;
    public String thumbnailPath;

    public static CreatePostPopoverFragment newInstance() {
        return new CreatePostPopoverFragment();
    }

    public void setCreatePostPopoverInterface(CreatePostPopoverInterface createPostPopoverInterface) {
        this.createPostPopoverInterface = createPostPopoverInterface;
    }

    public void setInterfaceShowBlurView(InterfaceShowBlurView interfaceShowBlurView) {
        this.interfaceShowBlurView = interfaceShowBlurView;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public void setAreAttachmentsSupported(boolean areAttachmentsSupported) {
        this.areAttachmentsSupported = areAttachmentsSupported;
    }

    public void setAreMessagesOptional(boolean areMessagesOptional) {
        this.areMessagesOptional = areMessagesOptional;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
        // Before onCreateView the title view is null, so the text is only stored and applied
        // there.
        if (title != null)
            title.setText(titleText);
    }

    public void setBackgroundViewToBlur(View backgroundViewToBlur) {
        this.backgroundViewToBlur = backgroundViewToBlur;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_post_popover, container, false);
        // A clickable root consumes touches, so taps on the popover do not fall through to the
        // screen under it.
        view.setClickable(true);
        backdrop = view.findViewById(R.id.popoverBackdrop);
        title = view.findViewById(R.id.popoverTitle);
        messageInput = view.findViewById(R.id.popoverMessage);
        attachmentPreview = view.findViewById(R.id.popoverAttachmentPreview);
        removeAttachment = view.findViewById(R.id.popoverRemoveAttachment);
        attachButton = view.findViewById(R.id.popoverAttach);
        postButton = view.findViewById(R.id.popoverPost);
        progressView = view.findViewById(R.id.popoverProgress);

        if (titleText != null)
            title.setText(titleText);
        attachButton.setVisibility(areAttachmentsSupported ? View.VISIBLE : View.GONE);
        attachButton.setOnClickListener(v -> pickAttachment());
        removeAttachment.setOnClickListener(v -> clearAttachment());
        postButton.setOnClickListener(v -> submit());
        view.findViewById(R.id.popoverCancel).setOnClickListener(v -> {
            closePopup();
            if (createPostPopoverInterface != null)
                createPostPopoverInterface.removeCreatePostPopover();
        });
        blurBackground();
        // This shows an attachment that was set before the view existed, when showAttachment had
        // returned early. showBlurView pairs with hideBlurView in closePopup.
        showAttachment();
        if (interfaceShowBlurView != null)
            interfaceShowBlurView.showBlurView();
        return view;
    }

    /**
     * The screen behind, drawn at an eighth of its size and stretched back: a cheap blur. It is
     * drawn before this popover is attached, so the popover is not part of it.
     */
    public final void blurBackground() {
        View source = backgroundViewToBlur;
        // Before layout both sizes are 0, and Bitmap.createBitmap rejects a zero size, so in that
        // case the backdrop is left unchanged.
        if (source == null || source.getWidth() == 0 || source.getHeight() == 0)
            return;
        // Example: a 1080 x 1920 view gives a 135 x 240 bitmap. Math.max keeps a view narrower
        // than 8 pixels at 1 pixel instead of 0.
        Bitmap small = Bitmap.createBitmap(Math.max(1, source.getWidth() / 8), Math.max(1, source.getHeight() / 8),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(small);
        // Scaling the canvas lets the full-size view draw into the small bitmap, with each bitmap
        // pixel covering an 8 x 8 block.
        canvas.scale(1 / 8f, 1 / 8f);
        source.draw(canvas);
        backdrop.setImageBitmap(small);
    }

    public final void pickAttachment() {
        pickAttachment(requestCode);
    }

    // a photo or a video, answered to onActivityResult under code
    public final void pickAttachment(int code) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, code);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from other requests, a cancel, or a reply without a uri are ignored.
        if (requestCode != this.requestCode || resultCode != Activity.RESULT_OK || data == null || data.getData() == null)
            return;
        Uri uri = data.getData();
        String type = context.getContentResolver().getType(uri);
        String id = SettingsController.generateTemporaryUserpostID();
        // A null or non-video MIME type is treated as a photo.
        if (type != null && type.startsWith("video")) {
            String path = SettingsController.getPathForPMLocalContent(id, PrivateMessageContent.CONTENT_TYPE.VIDEO);
            // The file is copied to its final path first. setAttachmentData then gets that same
            // path as its source, so copy returns at once without copying again; for a video with
            // no thumbnail given, one is made from the copied file.
            if (copy(uri, path))
                setAttachmentData(null, path, null, id);
        } else {
            String path = SettingsController.getPathForLocalContent(id);
            if (copy(uri, path))
                setAttachmentData(path, null, null, id);
        }
    }

    /**
     * The media to post: a photo (thumbnailPath), or a video (editedFilePath, with its thumbnail
     * imagePath), under a temporary post id. Files elsewhere are copied to where the upload reads
     * them.
     */
    public void setAttachmentData(String thumbnailPath, String editedFilePath, String imagePath, String temporaryUserPostId) {
        // A null id, as after clearAttachment, is replaced by a newly generated one before any
        // path is derived from it.
        if (temporaryUserPostId == null)
            temporaryUserPostId = SettingsController.generateTemporaryUserpostID();
        this.temporaryUserPostId = temporaryUserPostId;
        // The earlier attachment is dropped first, so a failed copy below leaves no attachment
        // set; copy has already shown the error toast.
        photoPath = null;
        videoPath = null;
        this.thumbnailPath = null;
        // A video takes precedence when both a video and a photo path are given.
        if (!TextUtils.isEmpty(editedFilePath)) {
            String path = SettingsController.getPathForPMLocalContent(temporaryUserPostId, PrivateMessageContent.CONTENT_TYPE.VIDEO);
            if (!copy(Uri.fromFile(new File(editedFilePath)), path))
                return;
            videoPath = path;
            String thumbnail = SettingsController.getPathForLocalContentThumbnail(temporaryUserPostId);
            // The given thumbnail is used when it copies. Otherwise one is made from the copied
            // video, and thumbnailPath takes whatever path createThumbnailForVideoPost returns.
            if (!TextUtils.isEmpty(imagePath) && copy(Uri.fromFile(new File(imagePath)), thumbnail))
                this.thumbnailPath = thumbnail;
            else
                this.thumbnailPath = ImageUtilities.createThumbnailForVideoPost(path, null, thumbnail);
        } else if (!TextUtils.isEmpty(thumbnailPath)) {
            String path = SettingsController.getPathForLocalContent(temporaryUserPostId);
            if (!copy(Uri.fromFile(new File(thumbnailPath)), path))
                return;
            photoPath = path;
            this.thumbnailPath = path;
        }
        showAttachment();
    }

    public final void showAttachment() {
        if (attachmentPreview == null)
            return;
        // The preview and the remove button both follow whether a photo or a video is set.
        boolean has = photoPath != null || videoPath != null;
        attachmentPreview.setVisibility(has ? View.VISIBLE : View.GONE);
        removeAttachment.setVisibility(has ? View.VISIBLE : View.GONE);
        if (has)
            showPreview(attachmentPreview, thumbnailPath);
    }

    // the thumbnail at a quarter of its size
    public final void showPreview(ImageView preview, String thumbnailPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inSampleSize 4 keeps every fourth pixel in each direction: a 4000 x 3000 photo decodes
        // to 1000 x 750, a sixteenth of the memory. decodeFile gives null for an unreadable file,
        // which clears the image.
        options.inSampleSize = 4;
        preview.setImageBitmap(thumbnailPath != null ? BitmapFactory.decodeFile(thumbnailPath, options) : null);
    }

    public final void clearAttachment() {
        photoPath = null;
        videoPath = null;
        thumbnailPath = null;
        // Clearing the id makes the next setAttachmentData call with a null id generate a new one.
        temporaryUserPostId = null;
        showAttachment();
    }

    public final boolean copy(Uri uri, String path) {
        // With the same file as source and target, opening the FileOutputStream first would
        // truncate the file before it is read, so the copy is treated as already done.
        if ("file".equals(uri.getScheme()) && path.equals(uri.getPath()))
            return true;
        // file uris are read directly; others, such as content uris from the picker, go through
        // the content resolver. Any existing file at path is overwritten.
        try (InputStream in = "file".equals(uri.getScheme()) ? new FileInputStream(uri.getPath())
                : context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(path)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                // Only the bytes read in this round are written, because the last chunk is usually
                // shorter than the buffer.
                out.write(buffer, 0, read);
            }
            return true;
        } catch (Exception e) {
            ToolsAndFunctions.showLogs(TAG, "Copy failed: " + e);
            ToolsAndFunctions.showToast(context, getString(R.string.frag_media_not_read));
            return false;
        }
    }

    public void submit() {
        String body = messageInput.getText().toString().trim();
        boolean hasMedia = photoPath != null || videoPath != null;
        // Empty text passes only with media attached and areMessagesOptional set. Example: an
        // empty body with a photo and areMessagesOptional false shows the error; with it true, the
        // photo is submitted with an empty body.
        if (TextUtils.isEmpty(body) && (!hasMedia || !areMessagesOptional)) {
            messageInput.setError(getString(R.string.frag_post_empty));
            return;
        }
        // Without a listener nothing is submitted and the popover stays open.
        if (createPostPopoverInterface == null)
            return;
        if (hasMedia) {
            // For a video the first argument is null; its thumbnail sits at the path derived from
            // temporaryUserPostId.
            createPostPopoverInterface.onMediaItemSubmitted(photoPath, videoPath, temporaryUserPostId, body);
            closePopup();
            createPostPopoverInterface.removeCreatePostPopover();
        } else {
            // the caller posts the text, then closes the popover or calls hideProgressView
            progressView.setVisibility(View.VISIBLE);
            // Disabling the button blocks a second submit until hideProgressView enables it again.
            postButton.setEnabled(false);
            createPostPopoverInterface.textSubmitted(body);
        }
    }

    public void hideProgressView() {
        // progressView and postButton are both set in onCreateView, so before that this does
        // nothing.
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
            postButton.setEnabled(true);
        }
    }

    /**
     * Ends the popover: keyboard down, the background un-blurred. The caller removes the fragment.
     */
    public void closePopup() {
        hideProgressView();
        // hideSoftInputFromWindow needs the input's window token, so the keyboard is hidden only
        // once the view exists.
        if (messageInput != null && context != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
        }
        // Undoes the showBlurView call made in onCreateView.
        if (interfaceShowBlurView != null)
            interfaceShowBlurView.hideBlurView();
    }
}
