/*
 * Shows the device's last known location and keeps it saved through SettingsController.
 * onCreateView shows the saved location right away. update runs when the tab appears in the view
 * pager or Update is tapped: it requests fine-location permission if missing, and otherwise asks
 * the fused location provider for the last location. A non-null result is saved and shown; a null
 * result shows the saved one. A granted permission result calls update again.
 */
package com.g.hubbub.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.g.hubbub.R;
import com.g.hubbub.controllers.SettingsController;
import com.google.android.gms.location.LocationServices;

import java.util.Date;
import java.util.Locale;

/**
 * The tracker tab: where the device was last located (latitude, longitude, accuracy and when),
 * updated from the location provider each time the tab shows or "Update" is tapped. The fix is
 * saved as the app's last location.
 */
public class TrackerFragment extends IntroFragment {

    private static final String TAG = "TrackerFragment";
    /**
     * Matched in onRequestPermissionsResult to pick out this fragment's request.
     */
    public static final int RC_LOCATION_PERMISSION = 20251;

    public Context context;
    public TextView positionText;
    public TextView detailText;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tracker, container, false);
        positionText = view.findViewById(R.id.trackerPosition);
        detailText = view.findViewById(R.id.trackerDetail);
        view.findViewById(R.id.trackerUpdate).setOnClickListener(v -> update());
        showLocation(SettingsController.getLastLocation(context));
        return view;
    }

    @Override
    public void onFragmentAppearedInViewPager() {
        super.onFragmentAppearedInViewPager();
        update();
    }

    public final void update() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // No location is read yet; update runs again from onRequestPermissionsResult if the
            // permission is granted.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, RC_LOCATION_PERMISSION);
            return;
        }
        try {
            // The provider can return null when it has no recent fix; then the saved location is
            // shown instead.
            LocationServices.getFusedLocationProviderClient(context).getLastLocation().addOnSuccessListener(location -> {
                if (location != null) {
                    SettingsController.saveLastLocation(context, location);
                }
                // The callback is asynchronous and may arrive after the view is gone, although the
                // fix is still saved.
                if (isAdded())
                    showLocation(location != null ? location : SettingsController.getLastLocation(context));
            });
        } catch (SecurityException e) {
            // A SecurityException, if the permission is lost between the check and the call, falls
            // back to the saved location.
            showLocation(SettingsController.getLastLocation(context));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != RC_LOCATION_PERMISSION)
            return;
        // An empty result array, as on a cancelled request, counts as denied; then only the detail
        // text changes.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            update();
        else
            detailText.setText(R.string.frag_tracker_permission);
    }

    public final void showLocation(Location location) {
        // Calls made before the view exists are ignored.
        if (positionText == null)
            return;
        if (location == null) {
            positionText.setText(R.string.frag_tracker_unknown);
            detailText.setText("");
            return;
        }
        // Locale.US keeps '.' as the decimal point on every device; latitude 51.5 and longitude
        // -0.12 show as "51.50000, -0.12000".
        positionText.setText(String.format(Locale.US, "%.5f, %.5f", location.getLatitude(), location.getLongitude()));
        // A time of zero or less leaves the time empty.
        String time = location.getTime() > 0 ? DateFormat.format("yyyy-MM-dd HH:mm", new Date(location.getTime())).toString() : "";
        // Accuracy is in meters and rounded, so 12.6 shows as 13.
        detailText.setText(getString(R.string.frag_tracker_detail, Math.round(location.getAccuracy()), time));
    }
}
