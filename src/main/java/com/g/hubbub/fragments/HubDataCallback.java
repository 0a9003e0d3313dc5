package com.g.hubbub.fragments;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.g.hubbub.controllers.SettingsController;
import com.g.hubbub.retrofit.model.hub.HubData;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Receives a hub's data from the server for a HubEventFragment: caches it under the hub id it was
 * asked for and shows it, if the fragment still shows that hub.
 */
public class HubDataCallback implements Callback<HubData> {

    private static final String TAG = "HubDataCallback";

    private final HubEventFragment fragment;
    private final String hubId;

    public HubDataCallback(HubEventFragment fragment, String hubId) {
        this.fragment = fragment;
        this.hubId = hubId;
    }

    @Override
    public void onResponse(Call<HubData> call, Response<HubData> response) {
        HubData hubData = response.body();
        if (!response.isSuccessful() || hubData == null) {
            Log.d(TAG, "No hub data for " + hubId + ", code " + response.code());
            showError();
            return;
        }
        if (fragment.context != null) {
            SettingsController.setHubData(fragment.context, hubData, hubId);
        }
        // a reply for a hub the fragment no longer shows is only cached
        if (fragment.isAdded() && TextUtils.equals(hubId, fragment.hubId)) {
            fragment.hubData = hubData;
            fragment.bindHubData();
        }
    }

    @Override
    public void onFailure(Call<HubData> call, Throwable t) {
        Log.d(TAG, "Hub data request failed for " + hubId + ": " + t.getMessage());
        showError();
    }

    // With nothing shown yet the error view offers a retry; cached data stays on screen otherwise
    public final void showError() {
        if (!fragment.isAdded() || !TextUtils.equals(hubId, fragment.hubId)) {
            return;
        }
        if (fragment.hubData == null) {
            fragment.showConnectionErrorView();
        } else if (fragment.progressBar != null) {
            fragment.progressBar.setVisibility(View.GONE);
        }
    }
}
