package com.g.hubbub.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.g.hubbub.R;
import com.g.hubbub.activity.HubEventActivity;
import com.g.hubbub.controllers.AppPermissionController;
import com.g.hubbub.controllers.SettingsController;
import com.g.hubbub.retrofit.model.Dashboard;
import com.g.hubbub.retrofit.model.hub.Hub;
import com.g.hubbub.service.CheckinController;
import com.g.hubbub.utils.ConstantValues;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;

/**
 * The "here" tab: the hubs the user is checked in to right now, each opening its hub page. "Look
 * around" makes sure location is allowed and on, then checks the current location against the
 * hubs; a check-in refreshes the list.
 */
public class HubFragment extends IntroFragment {

    private static final String TAG = "HubFragment";
    public static final int RC_LOCATION_SETTINGS = 1;
    public static final int RC_OPEN_HUB = 33;

    public Context context;
    public LinearLayout hubList;
    public TextView emptyText;

    public BroadcastReceiver checkinReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showHubs();
        }
    };

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hub, container, false);
        hubList = view.findViewById(R.id.hubFragmentList);
        emptyText = view.findViewById(R.id.hubFragmentEmpty);
        view.findViewById(R.id.hubFragmentLookAround).setOnClickListener(v -> lookAround());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(context).registerReceiver(checkinReceiver,
                new IntentFilter(ConstantValues.HUB_DIMENSION_CHECK_BROADCAST));
        showHubs();
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(checkinReceiver);
    }

    public final void showHubs() {
        if (hubList == null)
            return;
        hubList.removeAllViews();
        ArrayList<Dashboard> items = SettingsController.getTempDashboardItems(context);
        LayoutInflater inflater = LayoutInflater.from(hubList.getContext());
        for (Dashboard item : items) {
            final Hub hub = item.getHub();
            if (hub == null)
                continue;
            View row = inflater.inflate(R.layout.fragment_hub_item, hubList, false);
            ((TextView) row.findViewById(R.id.hubItemName)).setText(hub.getEventName());
            ((TextView) row.findViewById(R.id.hubItemDescription)).setText(hub.getShortDescription());
            row.setOnClickListener(v -> openHub(hub));
            hubList.addView(row);
        }
        emptyText.setVisibility(hubList.getChildCount() == 0 ? View.VISIBLE : View.GONE);
    }

    public final void openHub(Hub hub) {
        Intent intent = new Intent(context, HubEventActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("hub", hub);
        intent.putExtras(bundle);
        if (getActivity() != null)
            getActivity().startActivityForResult(intent, RC_OPEN_HUB);
    }

    public final void lookAround() {
        if (getActivity() == null)
            return;
        AppPermissionController.getInstance(getActivity(), new AppPermissionController.AppPermissionListener() {
            @Override
            public void onPermissionGranted() {
                checkLocation();
            }

            @Override
            public void onPermissionsDenied() {
                emptyText.setText(R.string.frag_hub_location_needed);
            }
        }).init();
    }

    // the last fix (or the saved one) checked against the hubs' outlines
    public final void checkLocation() {
        if (getActivity() == null)
            return;
        final Context appContext = context.getApplicationContext();
        try {
            LocationServices.getFusedLocationProviderClient(getActivity()).getLastLocation()
                    .addOnCompleteListener(task -> {
                        Location location = task.isSuccessful() && task.getResult() != null ? task.getResult()
                                : SettingsController.getLastLocation(appContext);
                        new CheckinController(appContext).checkBackgroundLocation(location);
                    });
        } catch (SecurityException e) {
            new CheckinController(appContext).checkBackgroundLocation(SettingsController.getLastLocation(appContext));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // location switched on: look again; back from a hub: it may have been left
        if (requestCode == RC_LOCATION_SETTINGS && resultCode == Activity.RESULT_OK)
            checkLocation();
        else if (requestCode == RC_OPEN_HUB)
            showHubs();
    }
}
