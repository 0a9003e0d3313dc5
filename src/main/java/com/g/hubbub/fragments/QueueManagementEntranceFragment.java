/*
 * Shows a queue member where to go: a card with a greeting, the entrance message and its time
 * window, over a map that marks the user and the entrance. Each time the page appears in the
 * pager, the location flow runs in order: fine-location permission, then a Play services settings
 * check, then a one-off fix from LocationHandler. A valid fix is saved through SettingsController
 * and, once the map exists, moves the camera and redraws both markers. The map arrives
 * asynchronously, and loadMap places the camera at the last saved location so the view is useful
 * before a new fix. Flags on the fragment keep alerts and location fetches from repeating within
 * one appearance.
 */
package com.g.hubbub.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.g.hubbub.R;
import com.g.hubbub.appConfig.AppConfigController;
import com.g.hubbub.controllers.SettingsController;
import com.g.hubbub.custom_views.SweetAlertDialog;
import com.g.hubbub.interfaces.InterfaceLocationReturned;
import com.g.hubbub.location.LocationHandler;
import com.g.hubbub.retrofit.model.HeadToEntranceModel;
import com.g.hubbub.utils.ToolsAndFunctions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Needs an Activity host and a non-null DATA argument: onCreateView calls updateLabels, which
 * reads entranceData without a null check, and several methods dereference the host activity.
 */
public class QueueManagementEntranceFragment extends IntroFragment {

    public static final String TAG = QueueManagementEntranceFragment.class.getSimpleName();
    /**
     * Request code for the location settings resolution dialog; onActivityResult matches it to
     * take a fix once the user accepts.
     */
    public static final int REQUEST_TRACKER_CHECK_SETTINGS = 9374;

    private Context context;
    private Button tickButton;
    private GoogleMap googleMap;
    /**
     * True until the first GoogleMap arrives from getMapAsync; that first map is loaded after a
     * delay, and any later one is loaded at once.
     */
    private boolean mapLoadPending = true;
    /**
     * Set while fetchUpdatedUserLocation has a request out and cleared by each of its callbacks,
     * so only one such fetch runs at a time.
     */
    private boolean locationFetching;
    private int screenWidth;
    private int screenHeight;
    /**
     * Pixels left on each side of the marker bounds when updateMarkers frames both markers.
     */
    private int cameraPadding;
    /**
     * Each alert flag makes its snackbar show at most once per appearance; resetFlags clears both
     * when the page appears again.
     */
    private boolean gpsAlertShown;
    private boolean trackerAlertShown;
    /**
     * Set by the pager callbacks; true while this page is the one shown.
     */
    private boolean fragmentVisible;
    /**
     * Created anew by each settings check and disconnected once that check returns.
     */
    private GoogleApiClient apiClient;
    private SupportMapFragment mapFragment;
    private HeadToEntranceModel entranceData;
    private TextView titleView;
    private TextView scheduleTimeView;
    private Handler handler;
    private Runnable scheduledRunnable;

    /**
     * Passes the entrance model as a Parcelable under the DATA key, which onCreate reads back;
     * fragment arguments survive re-creation of the fragment.
     */
    public static QueueManagementEntranceFragment newInstance(HeadToEntranceModel data) {
        QueueManagementEntranceFragment fragment = new QueueManagementEntranceFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("DATA", data);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept for permission checks, saved location, user settings and the theme color; it stays
        // null until attachment, which checkLocationPermission tests for.
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing argument leaves entranceData null; the map then shows only the user's marker,
        // but updateLabels still needs the data.
        if (getArguments() != null) {
            entranceData = getArguments().getParcelable("DATA");
        }
        if(entranceData!=null){
            // The model is serialised to JSON only for this log line.
            ToolsAndFunctions.showLogs("Entrance data - "+new Gson().toJson(entranceData));
        }else{
            ToolsAndFunctions.showLogs("Entrance data - Null");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_queuemanagement_entrance, container, false);
        setupView(view);
        // Main-thread handler used by cancelScheduledLoad; it is null before the view exists,
        // which cancelScheduledLoad checks.
        handler = new Handler(Looper.getMainLooper());
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Screen size in pixels is cached because updateMarkers passes it as the map's width and
        // height to newLatLngBounds.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        // With the padding applied on both sides of the box, a 1080 px wide screen keeps 1080 − 2
        // × 432 = 216 px across for the two markers.
        cameraPadding = (int) (Math.min(screenWidth, screenHeight) * 0.4);
        // Padding is 40% of the screen's shorter side on each side, so it leaves room in both
        // dimensions; on a 1080x1920 screen that is 432 px per side.
        cameraPadding = (int) (Math.min(screenWidth, screenHeight) * 0.4);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onFragmentAppearedInViewPager() {
        super.onFragmentAppearedInViewPager();
        Log.e(TAG, "Fragment Appeared");
        // Flags are reset first so each appearance can alert and fetch again; then the permission
        // and settings chain starts over.
        resetFlags();
        fragmentVisible = true;
        checkLocationPermission();
    }

    @Override
    public void onFragmentDisappearedInViewPager() {
        super.onFragmentDisappearedInViewPager();
        Log.e(TAG, "Fragment Disappeared");
        fragmentVisible = false;
        // Pending work on the main-thread handler is dropped when the page leaves the screen;
        // onPause does the same when the host pauses.
        cancelScheduledLoad();
    }

    @Override
    public void onPause() {
        super.onPause();
        cancelScheduledLoad();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v("TAG", "EnableLocationFragment onActivityResult");
        // The resolution dialog is started on the host activity in requestLocationSettings, so
        // this code runs only if that activity hands the result on to its fragments.
        if (requestCode == REQUEST_TRACKER_CHECK_SETTINGS) {
            if (resultCode == Activity.RESULT_OK) {
                Log.e("TAG", "User agreed to make required location settings changes.");
                // Settings now meet the request, so a one-off fix can be taken; on cancel the map
                // keeps whatever position it had.
                getNewLocation();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Log.e("TAG", "User chose not to make required location settings changes.");
            }
        }
    }

    /**
     * Places the camera at once, then hands over to updateMarkers, which redraws the markers and
     * animates to its own framing, so the camera jumps first and then glides.
     */
    private void moveCameraToLocation(final GoogleMap map, final Location location) {
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        LatLng entranceLatLng=getEntranceLatLng();
        // With an entrance, the box spans both points with a 40 px margin; this form of
        // newLatLngBounds needs the map view to have been laid out. Without an entrance, newLatLng
        // centres on the user at the current zoom.
        if(entranceLatLng!=null){
            LatLngBounds.Builder builder=new LatLngBounds.Builder();
            builder.include(latLng).include(entranceLatLng);
            LatLngBounds bounds=builder.build();
            CameraUpdate cameraUpdate=CameraUpdateFactory.newLatLngBounds(bounds,40);
            map.moveCamera(cameraUpdate);
        }else{
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(latLng);
            map.moveCamera(cameraUpdate);
        }
        updateMarkers(latLng);
    }

    /**
     * Rebuilds every overlay; clearing the map first keeps repeated fixes from stacking markers.
     */
    private void updateMarkers(LatLng latLng) {
        if (latLng != null) {
            googleMap.clear();
            List<Marker> markerList = new ArrayList<>();

            // Creating a LatLngBounds so that we can position the map accordingly
            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            //add current user marker
            BitmapDescriptor personIcon = drawableToDescriptor(getResources().getDrawable(R.drawable.person_pin));
            // The user marker uses a bitmap made from person_pin, and the entrance marker below is
            // made from the same drawable.
            MarkerOptions currentUserMarker = new MarkerOptions().position(latLng).title("You").icon(personIcon);
            markerList.add(googleMap.addMarker(currentUserMarker));

            //add entrance marker
            if(entranceData!=null){
                personIcon = drawableToDescriptor(getResources().getDrawable(R.drawable.person_pin));
                // getEntranceLatLng is non-null here because entranceData was checked just above.
                MarkerOptions entranceMarker = new MarkerOptions().position(getEntranceLatLng()).title(getGateName()).icon(personIcon);
                markerList.add(googleMap.addMarker(entranceMarker));
            }

            // One marker (no entrance data) is centred at the current zoom; two are framed with
            // the cached screen size and cameraPadding, e.g. on a 1080x1920 screen both fit a 216
            // x 1056 px box in the middle.
            if (markerList.size() > 0) {
                if (markerList.size() == 1) {
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(markerList.get(0).getPosition());
                    googleMap.animateCamera(cameraUpdate);
                } else {
                    //iterate through all markers
                    for (Marker marker : markerList) {
                        builder.include(marker.getPosition());
                    }
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), screenWidth, screenHeight, cameraPadding);
                    googleMap.animateCamera(cameraUpdate);
                }
                markerList.clear();
            }
        }
    }

    /**
     * Shows the tracker snackbar on the first update of each appearance; trackerAlertShown keeps
     * later updates quiet.
     */
    private void handleLocationUpdate(Location location){
        if (!trackerAlertShown) {
            showTrackerAlert();
        }
        if (location != null) {
            if (location.getLatitude() != -1 && location.getLongitude() != -1) {
            }
        }
    }

    private void checkLocationPermission() {
        // The cast assumes the fragment is attached to an Activity. The request is the fragment's
        // own, so its result comes back to onRequestPermissionsResult.
        if (context != null && ContextCompat.checkSelfPermission((Activity) context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // True when the user denied before without asking not to be asked again, so an
            // explanation popup comes first and its button asks again.
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                ToolsAndFunctions.showInfoPopup(getActivity(), ToolsAndFunctions.getHexColorBar(), SweetAlertDialog.WARNING_TYPE, getString(R.string.tracker_location_request),
                        new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();
                                //Prompt the user once explanation has been shown
                                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1310);
                            }
                        });
            } else {
                // Reached on a first request, or after the user chose not to be asked again; then
                // the system denies at once and onRequestPermissionsResult opens the settings
                // screen.
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1310);
            }
        } else {
            // Permission already granted, so the flow goes straight to the settings check.
            if (context != null) {
                requestLocationSettings(context);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 1310 is the code passed by every permission request in this class.
        switch (requestCode) {
            case 1310: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A grant continues the chain just as an already-granted check does.
                    requestLocationSettings(context);
                } else {
                    // Denied with a rationale still allowed: the popup repeats and its button asks
                    // once more, so the loop ends only on a grant or a permanent denial.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        // Show an explanation to the user *asynchronously* -- don't block
                        // this thread waiting for the user's response! After the user
                        // sees the explanation, try again to request the permission.
                        ToolsAndFunctions.showInfoPopup(getActivity(), ToolsAndFunctions.getHexColorBar(), SweetAlertDialog.WARNING_TYPE, getString(R.string.tracker_location_request),
                                new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismissWithAnimation();
                                        //Prompt the user once explanation has been shown
                                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1310);
                                    }
                                });
                    } else {
                        // No rationale can be shown any more, so open the app's settings screen
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The package URI opens this app's own details page, where the user can
                        // grant the permission by hand.
                        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                }
                return;
            }
        }
    }

    /**
     * Builds a fresh client on each call and asks Play services whether device settings meet a
     * high-accuracy request; the request only describes the need, as the fix itself comes from
     * LocationHandler.
     */
    private void requestLocationSettings(Context context) {
        //initialize location variables
        apiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .build();
        apiClient.connect();
        //create location request
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // The 5000 ms interval and 2500 ms fastest interval form part of the request the settings
        // check is judged against.
        locationRequest.setInterval(5000);
        locationRequest.setFastestInterval(2500);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        //add option for showing dialog or not
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(apiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                // The client was connected for this one check only.
                apiClient.disconnect();
                final Status status = result.getStatus();
                // Success takes a fix, a resolvable failure shows the system dialog, and an
                // unfixable one only shows a toast; other codes fall through with no action.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied. The client can initialize location
                        // requests here.
                        Log.e("TAG", "All location settings are satisfied.");
                        getNewLocation();
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user
                        // a dialog.
                        Log.e("TAG", "Location settings are not satisfied. Show the user a dialog to " +
                                "upgrade location settings ");
                        try {
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().
                            status.startResolutionForResult(getActivity(), REQUEST_TRACKER_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                            Log.e("TAG", "PendingIntent unable to execute request.");
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied. However, we have no way to fix the
                        // settings so we won't show the dialog.
                        ToolsAndFunctions.showToast(context, getString(R.string.location_handler_settings_unavailable));
                        break;
                }
            }
        });
    }

    /**
     * Takes a one-off fix and moves the map to it; unlike fetchUpdatedUserLocation it neither
     * checks GPS nor guards against overlapping calls, and it drives the camera rather than the
     * tracker alert.
     */
    public void getNewLocation() {
        if (getActivity() != null) {
            new LocationHandler(getActivity(), new InterfaceLocationReturned() {
                @Override
                public void locationReturned(final Location location) {
                    if (location != null) {
                        Log.e(TAG, "Location returned :: Latitude :: " + location.getLatitude() + " :: Longitude :: " + location.getLongitude());
                        // -1 in either coordinate is treated as no fix, so such a location is
                        // neither saved nor shown.
                        if (location.getLatitude() != -1 && location.getLongitude() != -1) {
                            // The saved fix is what loadMap uses to place the camera the next time
                            // a map is delivered.
                            SettingsController.saveLastLocation(context, location);
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Camera and marker changes must run on the main thread.
                                        // Before the map has loaded, loadMap places the camera
                                        // at the saved location instead.
                                        if (googleMap != null)
                                            moveCameraToLocation(googleMap, location);
                                    }
                                });
                            }
                        }
                    }
                }

                @Override
                public void locationSearchTimeout(boolean singleRequest) {
                    // A timeout or an inaccurate fix ends the search rather than starting another,
                    // which would keep GPS busy with no end.
                }
                @Override
                public void inaccurateLocationFound(Location lastKnownLocation, boolean timeout) {
                    // An inaccurate fix is handled like a timeout: lastKnownLocation is ignored
                    // and the camera does not move.
                    locationSearchTimeout(timeout);
                }
            }, false);
        }
    }

    /**
     * Refreshes the location for the tracker alert; it returns early when GPS is off, after a
     * once-per-appearance snackbar, or when a fetch is already running.
     */
    public void fetchUpdatedUserLocation() {
        if (!ensureGpsEnabled())
            return;
        if (locationFetching)
            return;
        // Set before the request starts, so a second call made during the fetch returns early.
        locationFetching = true;
        if (getActivity() != null) {
            new LocationHandler(getActivity(), new InterfaceLocationReturned() {
                @Override
                public void locationReturned(final Location location) {
                    // Each of the three callbacks clears the flag first, so success, timeout or an
                    // inaccurate fix all allow the next fetch.
                    locationFetching = false;
                    if (location != null) {
                        if (location.getLatitude() != -1 && location.getLongitude() != -1) {
                            SettingsController.saveLastLocation(getActivity(), location);
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        handleLocationUpdate(location);
                                    }
                                });
                            }
                        }
                    }
                }

                @Override
                public void locationSearchTimeout(boolean singleRequest) {
                    locationFetching = false;
                }

                @Override
                public void inaccurateLocationFound(Location lastKnownLocation, boolean timeout) {
                    locationFetching = false;
                }
            }, false);
        }
    }

    /**
     * Called on each appearance, so a new visit can show alerts again and a fetch left in flight
     * from the last visit no longer blocks a new one.
     */
    private void resetFlags() {
        locationFetching = false;
        trackerAlertShown = false;
        gpsAlertShown = false;
    }

    /**
     * Receives the map from setUpMapIfNeeded; zoom is held between levels 1 and 17, so framing two
     * very close points stops at 17.
     */
    public void loadMap(GoogleMap googleMap) {
        this.googleMap = googleMap;
        this.googleMap.setMinZoomPreference(1);
        this.googleMap.setMaxZoomPreference(17);
        if (this.googleMap != null) {
            // Without a saved location the camera stays at the map's default position until
            // getNewLocation delivers a fix.
            Location lastLocation = SettingsController.getLastLocation(context);
            if (lastLocation != null) {
                moveCameraToLocation(this.googleMap, lastLocation);
            }
        }
    }

    /**
     * Draws the drawable at its intrinsic size into an ARGB_8888 bitmap, 4 bytes per pixel, e.g.
     * 96x96 px takes 36,864 bytes; the drawable must report a positive intrinsic width and height,
     * as Bitmap.createBitmap rejects zero or negative sizes.
     */
    private BitmapDescriptor drawableToDescriptor(Drawable drawable) {
        Canvas canvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Views are bound before updateLabels writes to them; the map lookup needs the child map
     * fragment from the inflated layout.
     */
    private void setupView(View view) {
        bindViews(view);
        setUpMapIfNeeded();
        updateLabels();
    }

    private void bindViews(View view) {
        titleView = view.findViewById(R.id.tvTitle);
        TextView subtitleView = view.findViewById(R.id.tvSubtitle);
        scheduleTimeView = view.findViewById(R.id.tvScheduleTime);
        TextView entranceSlotView = view.findViewById(R.id.tvEntranceSlot);
        tickButton = view.findViewById(R.id.btnTick);
        styleTickButton();
        setTickClickListener();
    }

    /**
     * Looks up the SupportMapFragment in this fragment's layout once; the cached mapFragment
     * prevents a second getMapAsync registration.
     */
    public void setUpMapIfNeeded() {
        if (mapFragment == null) {
            mapFragment = ((SupportMapFragment) getChildFragmentManager()
                    .findFragmentById(R.id.map));
            if (mapFragment != null) {
                mapFragment.getMapAsync(googleMap -> {
                    // The first map goes through deferMapLoad with a 500 ms delay; the flag is
                    // cleared after either branch, so a later delivery loads at once.
                    if(mapLoadPending){
                        deferMapLoad(googleMap);
                    }else{
                        loadMap(googleMap);
                    }
                    mapLoadPending =false;
                });
            }
        }
    }

    private void deferMapLoad(GoogleMap googleMap){
        // Handler() binds to the calling thread's looper; getMapAsync calls back on the main
        // thread, so loadMap runs there too.
        new Handler().postDelayed(() -> loadMap(googleMap), 500);
    }

    private boolean ensureGpsEnabled() {
        // Needs an attached activity; returns false while GPS is off, showing the snackbar once
        // per appearance.
        if (!ToolsAndFunctions.isGPSEnabled(getActivity().getApplicationContext())) {
            if (!gpsAlertShown) {
                showGpsAlert();
            }
            return false;
        }
        return true;
    }

    private void showGpsAlert() {
        ToolsAndFunctions.showSnackBar(getView(), getResources().getString(R.string.gps_not_enabled_alert), 0);
        gpsAlertShown = true;
    }

    private void showTrackerAlert() {
        ToolsAndFunctions.showSnackBar(getView(), getResources().getString(R.string.tracker_alert));
        trackerAlertShown = true;
    }

    private void updateLabels(){
        // entranceData must be non-null here; its message is prefixed and passed, with the user
        // name, into the queue_head_to_entrance format string.
        String message = "head to the entrance:\n"+entranceData.getMessage();
        titleView.setText(String.format(getString(R.string.queue_head_to_entrance),resolveUserName(),message));
        scheduleTimeView.setText(formatEntranceTime());
    }

    private String resolveUserName(){
        String username = SettingsController.getUserName(getActivity().getApplicationContext());
        // TextUtils.isEmpty covers both a missing and an empty name, so either falls back to
        // Guest.
        if(TextUtils.isEmpty(username)){
            username = "Guest";
        }
        return username;
    }

    private String formatEntranceTime(){
        // Start and end are epoch milliseconds shown as 24-hour HH:mm in the device's default time
        // zone; 09:30 to 10:15 local time reads "09:30-10:15", and a window crossing midnight
        // reads e.g. "23:30-00:15" with no date.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(entranceData.getEntranceTime().getStart());
        String entranceStartTime = sdf.format(calendar.getTime());
        calendar.setTimeInMillis(entranceData.getEntranceTime().getEnd());
        String entranceEndTime = sdf.format(calendar.getTime());
        return entranceStartTime+"-"+entranceEndTime;
    }

    /**
     * Null without entrance data; moveCameraToLocation uses that to choose between framing two
     * points and centring on the user.
     */
    private LatLng getEntranceLatLng(){
        if(entranceData!=null){
            return new LatLng(entranceData.getEntranceLocation().getLat(),entranceData.getEntranceLocation().getLng());
        }
        return null;
    }

    /**
     * Fixed title for the entrance marker; it does not come from entranceData.
     */
    private String getGateName(){
        return "Gate 5A";
    }

    /**
     * handler is created in onCreateView, so a call before that does nothing.
     */
    private void cancelScheduledLoad(){
        if(handler!=null){
            handler.removeCallbacks(scheduledRunnable);
        }
    }

    /**
     * Builds a rounded background filled with the theme's primary color.
     */
    private void styleTickButton() {
        GradientDrawable shape = new GradientDrawable();
        // The dimension is cut to whole pixels before being used as a float, e.g. 12.75 px becomes
        // 12.0.
        float cornerRadius = (int) getResources().getDimension(R.dimen.single_sign_on_btn_radius);
        shape.setCornerRadius(cornerRadius);
        // Called before the static color getter; its return value is not used.
        AppConfigController.getInstance(context);
        // Color.parseColor throws IllegalArgumentException if the configured string is not a valid
        // color.
        shape.setColor(Color.parseColor(AppConfigController.getThemePrimaryColor()));
        tickButton.setBackground(shape);
    }

    private void setTickClickListener() {
        tickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToolsAndFunctions.showSnackBar(view,"Feature in development...!");
            }
        });
    }

}
