package com.g.hubbub.fragments;

import android.net.Uri;
import android.os.Bundle;

import com.g.hubbub.R;
import com.g.hubbub.controllers.SettingsController;
import com.g.hubbub.retrofit.model.privateMessageContent.PrivateMessageContent;

/**
 * The media picker of a private conversation: the chat picker (ChooseMediaChat) with its own
 * layout. The conversation is told through PrivateMessagesMediaNotifyInterface with the temporary
 * post id it opened the picker with; the photo or video is copied to
 * SettingsController.getPathForPMLocalContent(id, PHOTO / VIDEO), where UploadPMPostService reads it.
 */
public class ChooseMediaPrivateMessages extends ChooseMediaChat {

    public interface PrivateMessagesMediaNotifyInterface {
        void skipClicked();

        void notifyIncomingFile(Uri fileUri, String temporaryUserPostId);

        void notifyIncomingImage(String imagePath, String temporaryUserPostId);

        void notifyIncomingVideo(String thumbnailPath, String videoPath, String temporaryUserPostId);
    }

    public String conversationId;

    public ChooseMediaPrivateMessages() {
        layoutId = R.layout.fragment_choose_media_private_messages;
        cameraId = R.id.chooseMediaPmCamera;
        galleryId = R.id.chooseMediaPmGallery;
        fileId = R.id.chooseMediaPmFile;
        source = "private_message";
    }

    public static ChooseMediaPrivateMessages newInstance(String temporaryUserPostId) {
        ChooseMediaPrivateMessages fragment = new ChooseMediaPrivateMessages();
        Bundle args = new Bundle();
        args.putString("temporaryUserPostId", temporaryUserPostId);
        fragment.setArguments(args);
        return fragment;
    }

    public void setPrivateMessagesMediaNotifyInterface(PrivateMessagesMediaNotifyInterface listener) {
        // the chat picker's calls, told in the conversation's form
        setChatMediaNotifyInterface(new ChatMediaNotifyInterface() {
            @Override
            public void notifyIncomingFile(Uri fileUri, String id) {
                listener.notifyIncomingFile(fileUri, id);
            }

            @Override
            public void notifyIncomingImage(String imagePath, String id) {
                listener.notifyIncomingImage(imagePath, id);
            }

            @Override
            public void notifyIncomingVideo(String videoPath, String rawVideoPath, String id) {
                listener.notifyIncomingVideo(SettingsController.getPathForLocalContentThumbnail(id), videoPath, id);
            }

            @Override
            public void removeChooseMediaChat() {
                listener.skipClicked();
            }
        });
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    @Override
    public String localPath(boolean video) {
        return SettingsController.getPathForPMLocalContent(temporaryUserPostId,
                video ? PrivateMessageContent.CONTENT_TYPE.VIDEO : PrivateMessageContent.CONTENT_TYPE.PHOTO);
    }
}
