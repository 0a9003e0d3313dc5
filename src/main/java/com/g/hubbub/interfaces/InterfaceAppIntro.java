/*
 * Declares the calls the dashboard's pages make back into the dashboard, with no behaviour of its
 * own. showWebViewStatus, both showFlutterScreen overloads and getHeadToEntranceModelIfAvailable
 * repeat the signatures of TransparentFragment's two host interfaces, so one implementer can also
 * act as a tab's host.
 */
package com.g.hubbub.interfaces;

import android.os.Bundle;

import com.g.hubbub.fragments.IntroFragment;
import com.g.hubbub.retrofit.model.Dashboard;
import com.g.hubbub.retrofit.model.HeadToEntranceModel;

/**
 * What the dashboard's pages ask of the dashboard: slides and navigation, tabs, linked hubs,
 * progress views and the Flutter or web overlay.
 */
public interface InterfaceAppIntro {

    void init(Bundle savedInstanceState);

    void onSlideChanged(int position);

    void thisPageSelected(int position);

    void onNextPressed(boolean nextFragmentHasDisplayed);

    void onDonePressed();

    void goBack();

    void toggleButtons();

    void loadFragment(IntroFragment fragment);

    void displayFragment(IntroFragment fragment);

    void queueFragment(IntroFragment fragment);

    IntroFragment getDashboardFragment(Dashboard dashboard);

    int getCameraPermissionType(int index);

    void addLinkedHubToDashboard(int positionToAddTabs);

    void removeLinkedHubsFromDashboard();

    HeadToEntranceModel getHeadToEntranceModelIfAvailable();

    void hideProgressBar();

    void hideProgressSpinner();

    void showBrowserForThis(Dashboard item);

    void showWebViewStatus(String url, boolean changeStatus);

    void showFlutterScreen(String destination, boolean show);

    /**
     * The data overload hands a screen extra input; TransparentFragment's matching host call
     * passes a hub serialized by Gson into a JSON string.
     */
    void showFlutterScreen(String destination, boolean show, Object data);
}
