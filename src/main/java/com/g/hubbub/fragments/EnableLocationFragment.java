/*
 * An onboarding slide that gets fine location permission and device location turned on, then moves
 * the intro flow on. Tapping the tick button checks permission; a missing grant is requested and
 * handled in onRequestPermissionsResult, and a granted one leads to a GPS check. If GPS is off, a
 * Play services settings check runs; it can open a system dialog whose answer arrives in
 * onActivityResult. Once settings are satisfied, a fresh location is fetched and saved, and
 * postGoToNextSlide moves on through the listener or the host activity. onResume skips the slide
 * outright when permission and GPS are already in place.
 */
package com.g.hubbub.fragments;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.g.hubbub.R;
import com.g.hubbub.appConfig.AppConfigController;
import com.g.hubbub.controllers.PermissionVerificationController;
import com.g.hubbub.controllers.SettingsController;
import com.g.hubbub.custom_views.SweetAlertDialog;
import com.g.hubbub.interfaces.InterfaceLocationReturned;
import com.g.hubbub.interfaces.SlideToNextListener;
import com.g.hubbub.location.LocationHandler;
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

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link EnableLocationFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class EnableLocationFragment extends IntroFragment {

    /**
     * Read from the "location_required" argument in onCreate; when true the not-now view is hidden
     * and the placeholder shown, so the slide cannot be skipped.
     */
    public boolean locationRequired;
    public static final String logTag = EnableLocationFragment.class.getSimpleName();
    /**
     * Set to true at the end of every posted advance, whichever branch ran.
     */
    public boolean nextSlideShown;
    /**
     * Set in onAttach; before attachment it is null, and the permission, settings and config calls
     * below all read it.
     */
    public Context context;
    /**
     * When true and fine location is still not granted, postGoToNextSlide passes 2 to the listener
     * instead of calling the no-argument goToNextSlide.
     */
    public boolean bgLocationPresent = false;
    public TextView titleView, subtitleView, notNowView, learnMoreView;
    public Button tickButton;
    /**
     * Bound to R.id.dummyView; shown only when location is required, in place of the not-now view.
     */
    public View placeholderView;
    /**
     * elapsedRealtime millis of the last accepted click. Starting at 0 lets the first click
     * through unless the device booted under two seconds ago.
     */
    public long lastClickTime = 0;
    // location
    public static final int REQUEST_CHECK_SETTINGS = 1;

    /**
     * May be null; postGoToNextSlide then casts the host activity to SlideToNextListener instead.
     */
    public SlideToNextListener slideListener;


    /**
     * Required empty public constructor
     */
    public EnableLocationFragment() {

    }

    /**
     *  On Click Listener
     */
    public View.OnClickListener clickListener = new View.OnClickListener(){
        // Shared by the tick button and the learn-more view, so one debounce window covers both.
        @Override
        public void onClick(View view) {
            // prevent double clicks
            if ((SystemClock.elapsedRealtime() - lastClickTime) < 2000){
                // Example: a click accepted at 10,000 ms blocks a click at 11,500 ms (1,500 <
                // 2,000), and the dropped click does not move the window, so a click at 12,100 ms
                // is accepted.
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            // Ids with no case do nothing, but they have still reset the debounce time.
            switch ( view.getId() ){
                case R.id.btnTick:
                    onTickClicked(EnableLocationFragment.this);
                    break;

                case R.id.notNow:
                    skipToNextSlide(EnableLocationFragment.this);
                    break;

                case R.id.learnMore:
                    onLearnMoreClicked(EnableLocationFragment.this);
                    break;
            }
        }
    };


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @return A new instance of fragment EnableLocationFragment.
     */
    public static EnableLocationFragment newInstance( boolean locationRequired ) {
        // With a null listener, advancing depends on the host activity implementing
        // SlideToNextListener, or the cast in postGoToNextSlide fails.
        return newInstance(locationRequired, null);
    }


    /**
     * User this factory method to create a new instance of the fragment.
     * Using the provided parameters.
     */
    public static EnableLocationFragment newInstance( boolean locationRequired, SlideToNextListener listener ){
        EnableLocationFragment fragment = new EnableLocationFragment();
        Bundle args = new Bundle();
        // Only this flag goes into the arguments, so it survives the fragment being recreated by
        // the system; the listener set below is a plain field and does not.
        args.putBoolean("location_required", locationRequired);
        fragment.setArguments(args);
        fragment.setSlideToNextListener(listener);
        return fragment;
    }

    public void setIsBgLocPresent( boolean bgLocPresent ){
        bgLocationPresent = bgLocPresent;
    }

    /**
     * Check the required location permission
     */
    @TargetApi(Build.VERSION_CODES.M)
    public final void checkLocationPermission() {
        // Request code 10010 is the one onRequestPermissionsResult matches.
        int permissionCheck = ContextCompat.checkSelfPermission( context, Manifest.permission.ACCESS_FINE_LOCATION );
        if ( permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // No permission. Request
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 10010);
        } else {
            // If user has enabled location
            if ( context != null ) {
                // Permission is held, so only GPS decides between advancing now and asking Play
                // services to resolve the settings.
                if ( ToolsAndFunctions.isGPSEnabled(context) ) {
                    // Show the next slide
                    postGoToNextSlide();
                } else {
                    checkLocationSettings(context);
                }
            }
        }
    }

    /**
     * To check the location settings
     */
    public final void checkLocationSettings( final Context context ) {
        // A client built just for this one check; it is disconnected again in the result callback.
        GoogleApiClient mApiClient = new GoogleApiClient.Builder( context ).addApi(LocationServices.API).build();
        mApiClient.connect();
        // High accuracy with 5,000 ms and 2,500 ms intervals defines what the settings check
        // demands, so low-accuracy modes count as not satisfied.
        LocationRequest mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(5000)
                .setFastestInterval(2500);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
        builder.setAlwaysShow(true); //this is the key ingredient
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings( mApiClient, builder.build() );
        // Status codes other than the three handled leave the slide as it is.
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(@NonNull LocationSettingsResult result) {
                // The client was connected for this one check only.
                mApiClient.disconnect();

                final Status status = result.getStatus();

                switch (status.getStatusCode()) {
                    // Satisfied settings: fetch a fix to store and advance; skipToNextSlide only
                    // posts postGoToNextSlide, so this is the same advance the tick path uses.
                    case LocationSettingsStatusCodes.SUCCESS:
                        Log.i("TAG", "All location settings are satisfied.");
                        // Get latest location
                        getNewLocation();
                        // Go to next slide
                        skipToNextSlide(EnableLocationFragment.this);
                        break;

                    // Started from the fragment so the dialog result comes back to this fragment's
                    // onActivityResult under REQUEST_CHECK_SETTINGS.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        Log.i("TAG", "Location settings are not satisfied. Show the user a dialog to upgrade location settings ");
                        try {
                            // Show the resolution dialog; the result arrives in onActivityResult().
                            startIntentSenderForResult(status.getResolution().getIntentSender(), REQUEST_CHECK_SETTINGS, null, 0, 0, 0, null);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                            Log.i("TAG", "PendingIntent unable to execute request.");
                        }
                        break;

                    // Settings cannot be fixed from here; only a toast is shown and the slide
                    // stays, so the user can retry or skip if allowed.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        ToolsAndFunctions.showToast( context, getString(R.string.location_handler_settings_unavailable) );
                        break;
                }

            }
        });
    }

    // ============================== THREADED INTERFACE ==========================

    /**
     * Go to the next slide
     */
    public final void postGoToNextSlide(){
        // Go to the next slide on the next pass of the message loop.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Posting defers the advance until the current callback or lifecycle step, such as
                // onResume, has finished; the handler uses the calling thread's looper.
                if (slideListener != null) {
                    // Check if background location is present
                    if ( isBgLocationPresent(EnableLocationFragment.this) && ContextCompat.checkSelfPermission( getFragmentContext(EnableLocationFragment.this), Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED ) {
                        // Background-location case: fine permission is still denied, so the
                        // listener gets 2 rather than the plain next-slide call.
                        slideListener.goToNextSlide(2);
                    } else {
                        slideListener.goToNextSlide();
                    }
                } else if ( getActivity() != null ) {
                    // Go to the next slide
                    ((SlideToNextListener) getActivity()).goToNextSlide();

                }
                // Set even when no listener exists and the activity is gone, in which case nothing
                // advanced.
                nextSlideShown = true;
            }
        });
    }

    /**
     * Get the current location of the user
     */
    public void getNewLocation() {
        // Without an activity no search starts and nothing is saved.
        if ( getActivity() != null ) {

            new LocationHandler(getActivity(), new InterfaceLocationReturned() {
                @Override
                public void inaccurateLocationFound(Location location, boolean permissionsDenied) {
                    // An inaccurate fix is not saved; it goes down the timeout path, which ends
                    // the search.
                    locationSearchTimeout(permissionsDenied);
                }

                @Override
                public void locationReturned(Location location) {
                    // Logs the raw coordinates before the -1 check, so rejected fixes also appear.
                    Log.d(getLogTag(), "Location returned :: Latitude :: " + location.getLatitude() + " :: Longitude :: " + location.getLongitude());

                    // A fix is stored only when neither coordinate is exactly -1; otherwise a new
                    // search starts through a new LocationHandler.
                    if (location.getLatitude() != -1 && location.getLongitude() != -1) {
                        // store the location on the device
                        SettingsController.saveLastLocation(getFragmentContext(EnableLocationFragment.this), location);
                    } else {
                        getNewLocation();
                    }
                }

                // Intentionally empty, so a timeout leaves any previously saved location in place.
                @Override
                public void locationSearchTimeout(boolean locationPermissionAndSettingsEnabled) {
                    // The search ends here without a fix rather than starting another, which would
                    // keep GPS busy with no end.
                }
            }, false);
        }
    }

    public static String getLogTag(){
        return logTag;
    }

    public static boolean isBgLocationPresent( EnableLocationFragment fragment ){
        return fragment.bgLocationPresent;
    }

    public static Context getFragmentContext( EnableLocationFragment fragment ){
        return fragment.context;
    }

    /**
     * No separate skip path: not-now, settings success and the tick path all advance through
     * postGoToNextSlide.
     */
    public static void skipToNextSlide( EnableLocationFragment fragment ){
        fragment.postGoToNextSlide();
    }

    public static void onTickClicked( EnableLocationFragment fragment ){
        fragment.checkLocationPermission();
    }

    public static void onLearnMoreClicked( EnableLocationFragment fragment ){
        fragment.showInfoPopup();
    }

    public static long getLastClickTime( EnableLocationFragment fragment ){
        return fragment.lastClickTime;
    }

    /**
     * Returns the value just stored, so callers can chain on it.
     */
    public static long setLastClickTime( EnableLocationFragment fragment, long time ){
        fragment.lastClickTime = time;
        return fragment.lastClickTime;
    }

    /**
     * Apply the theme colours to the tick button
     */
    public final void applyButtonStyle(){
        GradientDrawable tickBtnBackground = new GradientDrawable();
        // The dimension is truncated to whole pixels before use as the radius.
        tickBtnBackground.setCornerRadius((int)getResources().getDimension(R.dimen.single_sign_on_btn_radius));
        // Both theme colours come from app config as strings; Color.parseColor throws
        // IllegalArgumentException on a value it cannot parse.
        tickBtnBackground.setColor( Color.parseColor(AppConfigController.getInstance(context).getThemePrimaryColor()) );
        tickButton.setBackground(tickBtnBackground);
        tickButton.setTextColor( Color.parseColor(AppConfigController.getInstance(context).getThemePrimaryTextColor()) );
    }

    /**
     * Setup the views
     */
    public final void setupViews(){
        // Must run after onCreateView has bound the view fields, which are null until then;
        // locationRequired is already set by onCreate.
        setupNotNowView();
        setupLearnMoreView();
        applyButtonStyle();

        // The tick button gets the shared debounced listener; the not-now view gets its own in
        // setupNotNowView.
        tickButton.setOnClickListener(clickListener);
    }

    /**
     * Setup the learn more view
     */
    public final void setupLearnMoreView(){
        learnMoreView.setTextColor(getResources().getColor( (R.color.disabled_text_color)));
        learnMoreView.setOnClickListener(clickListener);
    }

    /**
     * Show the placeholder view
     */
    public final void showPlaceholderView(){
        placeholderView.setVisibility(View.VISIBLE);
    }

    /**
     * Setup the not now button view section of the layout
     */
    public final void setupNotNowView(){
        // Required location hides the way out and fills its space with the placeholder.
        if ( locationRequired ) {
            notNowView.setVisibility(View.GONE);
            showPlaceholderView();
        } else {
            notNowView.setVisibility(View.VISIBLE);
            notNowView.setTextColor(getResources().getColor((R.color.disabled_text_color)));
            // This listener replaces clickListener for the not-now view, so its clicks skip the
            // two-second debounce.
            notNowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skip to the next slide
                    skipToNextSlide(EnableLocationFragment.this);
                }
            });
        }
    }

    /**
     *  Show the info popup from config
     */
    public final void showInfoPopup( ){
        // Index 2 of the config titles holds the learn-more text; the array must have at least
        // three entries, as onResume also assumes. Empty or null text shows no popup.
        String infoText[] = AppConfigController.getInstance(context).getEnableLocationTitles( getActivity() );
        if( infoText !=null && infoText[2] != null && infoText[2].length() > 0 )
            ToolsAndFunctions.showInfoPopup(context, ToolsAndFunctions.getHexColourGeoNetworkListNormal(), SweetAlertDialog.NORMAL_TYPE, infoText[2]);
    }


    // ======================================================================================================
    //         LIFECYCLE METHODS
    // ======================================================================================================

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept so non-lifecycle methods have a context; it is never cleared on detach.
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Missing arguments or key leave the flag false, making the slide skippable.
            locationRequired = getArguments().getBoolean("location_required", false /* default */ );
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View layout = inflater.inflate(R.layout.fragment_enable_location, container, false);
        tickButton = layout.findViewById(R.id.btnTick);
        notNowView = layout.findViewById(R.id.notNow);
        learnMoreView = layout.findViewById(R.id.learnMore);
        titleView = layout.findViewById(R.id.tvTitle);
        subtitleView = layout.findViewById(R.id.tvSubtitle);
        placeholderView = layout.findViewById(R.id.dummyView);
        // Wires listeners and styling before the layout is returned; the text content is filled
        // later in onResume.
        setupViews();
        return layout;
    }

    @Override
    public void onFragmentAppearedInViewPager() {
        // No slide-specific work when the pager shows this page; onResume does the checks.
        super.onFragmentAppearedInViewPager();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            // Only the code sent by checkLocationPermission and the rationale popup is handled;
            // other codes are ignored.
            case 10010: {
                // If request is cancelled, the result arrays are empty.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // Permission granted.
                    if ( ToolsAndFunctions.isGPSEnabled(context) ) {
                        // go to next slide
                        postGoToNextSlide();
                    } else {
                        // Enable GPS
                        checkLocationSettings(context);
                    }
                } else if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // User has refused to give us location permission
                    ToolsAndFunctions.showInfoPopup(getActivity(), ToolsAndFunctions.getHexColorBar(), SweetAlertDialog.WARNING_TYPE,
                            getString(R.string.enable_location_permission_request), new SweetAlertDialog.OnSweetClickListener() {
                                // Re-requests with the same code, so the answer comes back through
                                // this method again.
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismissWithAnimation();
                                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 10010);
                                }
                            });
                }else {
                    // User has blocked the call for permission!
                    // Open the app details settings.

                    Intent intent = new Intent();
                    // The user has denied again and the system gives no rationale, so the app
                    // details screen is the remaining route; returning from it runs onResume,
                    // which advances once permission and GPS are on.
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // Builds a package:<app package> URI so the settings screen opens on this app.
                    Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v("TAG", "EnableLocationFragment onActivityResult");
        // Check for the request code supplied to startIntentSenderForResult().
        if ( requestCode == REQUEST_CHECK_SETTINGS ) {
            switch (resultCode) {
                // The user accepted the change, so this matches the SUCCESS branch: fetch a fix
                // and advance.
                case RESULT_OK:
                    Log.i("TAG", "User agreed to make required location settings changes.");
                    // Get latest location
                    getNewLocation();
                    // Go to next slide
                    postGoToNextSlide();
                    break;
                // Declining leaves the slide visible; the user can tap the tick again.
                case RESULT_CANCELED:
                    Log.i("TAG", "User chose not to make required location settings changes.");
                    break;
            }
        }

    }

    @Override
    public void onResume() {
        // Permission granted and GPS on means nothing is left to ask, so the slide is passed
        // without showing its texts.
        super.onResume();
        // If location permissions have been given (or previously given) and GPS IS enabled...
        if( !PermissionVerificationController.locationPermissionNotGrantedOrGpsDisabled( getActivity() ) ){
            // move to the next slide without showing.
            postGoToNextSlide();
        }else {
            // set the UI texts.
            String[] uiTexts = AppConfigController.getInstance(context).getEnableLocationTitles( getActivity() );
            // A null array or empty entries keep the layout's default title and subtitle, and hide
            // learn-more.
            if (uiTexts != null) {
                if( uiTexts[0] != null && uiTexts[0].length() > 0 ){
                    titleView.setText(uiTexts[0]);
                }

                if( uiTexts[1] != null && uiTexts[1].length() > 0 ){
                    subtitleView.setText(uiTexts[1]);
                }

                // Learn-more is shown only when there is popup text for showInfoPopup to display.
                if( uiTexts[2] != null && uiTexts[2].length() > 0 ){
                    learnMoreView.setVisibility( View.VISIBLE );
                } else {
                    learnMoreView.setVisibility( View.GONE );
                }
            } else {
                learnMoreView.setVisibility( View.GONE );
            }
        }
    }

    /**
     * Not part of the saved state; a recreated fragment has a null listener and falls back to the
     * host activity.
     */
    public void setSlideToNextListener( SlideToNextListener slideToNextListener ){
        slideListener = slideToNextListener;
    }

}
