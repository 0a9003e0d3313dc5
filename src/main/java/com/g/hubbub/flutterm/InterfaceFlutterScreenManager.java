package com.g.hubbub.flutterm;

import android.content.Context;

import com.g.hubbub.flutter.BroadcastStatusCallBack;
import com.g.hubbub.flutter.ConfirmationDialogCallback;
import com.g.hubbub.retrofit.model.Community;
import com.g.hubbub.retrofit.model.FeaturedContentModel;
import com.g.hubbub.retrofit.model.NetworkSelectionModel;
import com.g.hubbub.retrofit.model.hub.Chat;

import io.flutter.plugin.common.MethodChannel;

/**
 * What a Flutter screen asks of the app through the method channel. The methods that take a
 * MethodChannel.Result answer it themselves.
 */
public interface InterfaceFlutterScreenManager {

    void displaySweetAlertPopup(String message, int dialogType);

    void showConfirmationSweetDialog(String message, int dialogType, ConfirmationDialogCallback confirmationDialogCallback);

    void showProgressSpinner(String message);

    void showUserProfile(String userId);

    void showPeopleList(String title, String hubPeopleJson);

    void showStories(String json, int position);

    void launchPrivateChatActivity(Context context, String userId, String userName, String conversationId);

    void launchCommunityChatActivity(Context context, Chat chat);

    void chatLeft(String chatId);

    void openCommunity(String communityJson);

    void openServiceDesk(String serviceJson);

    void openQueueManagementNativeScreen(String queueJson);

    void notifyUserQueueWaitEnd(String queueJson);

    void createPost(Community community, MethodChannel.Result result);

    void openCreateStoryPage(String hubId, MethodChannel.Result result);

    void replyToPost(String messageJson);

    void openWebPage(String url, MethodChannel.Result result);

    void askTourConfirmation(String title, MethodChannel.Result result);

    void openFeaturedContent(FeaturedContentModel model);

    void networkSelected(NetworkSelectionModel networkSelectionModel);

    void registerBroadcastForOrderStatus(BroadcastStatusCallBack broadcastStatusCallBack);

    void broadcastDeviceStatus();

    void checkDevicePermissions();

    void initiateCheckInProcess();

    void packageDetailsSubmitted();

    void launchChangeEmailIdFlow();

    void updateProfilePicture();

    void openSmartBoard();

    void goFullScreen();

    void goNormal();

    void goToHomeScreen(boolean editProfile);

    void closeCurrentScreen();
}
