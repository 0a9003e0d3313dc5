/*
 * Collects either a display name or an email address plus two agreement switches on one
 * registration pager page, then registers the user as a guest or temporary member. Configuration
 * from AppConfigController picks the mode in setupViews: email mode hides the name field, name
 * mode hides the email field. Text watchers and switch listeners set four shared flags (nameValid,
 * emailValid, termsAccepted, privacyAccepted), and updateLoginState combines them to enable or
 * grey out the button. A click stores the entered values in SettingsController, checks
 * connectivity and calls RegisterController, whose callbacks either advance the pager through
 * RegistrationMainActivity or re-enable the button; users already registered skip the page.
 */
package com.g.hubbub.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.revely.gradient.RevelyGradient;

import com.g.hubbub.R;
import com.g.hubbub.StorageState;
import com.g.hubbub.activity.RegistrationMainActivity;
import com.g.hubbub.appConfig.AppConfigController;
import com.g.hubbub.appConfig.models.EnterYourDetailsScreen;
import com.g.hubbub.controllers.RegisterController;
import com.g.hubbub.controllers.SettingsController;
import com.g.hubbub.custom_views.ActionImageView;
import com.g.hubbub.custom_views.SweetAlertDialog;
import com.g.hubbub.custom_views.SwitchButton;
import com.g.hubbub.interfaces.ConnectionErrorInterface;
import com.g.hubbub.retrofit.RetrofitHelper;
import com.g.hubbub.utils.MyBounceInterpolator;
import com.g.hubbub.utils.NetworkHelper;
import com.g.hubbub.utils.ToolsAndFunctions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.rengwuxian.materialedittext.MaterialEditText;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

/**
 * Casts the host context to RegistrationMainActivity in several places, so it must be attached to
 * that activity.
 */
public class MemberLoginFragment extends IntroFragment implements ConnectionErrorInterface {

    public static final String TAG = MemberLoginFragment.class.getSimpleName();

    public TextView titleText;
    public MaterialEditText nameField;
    public TextView descriptionText;
    public MaterialEditText emailField;
    public LinearLayout emailLayout;
    public SwitchButton termsSwitch;
    public TextView termsText;
    public SwitchButton privacySwitch;
    public TextView privacyText;
    public Button loginButton;
    public CircularProgressBar progressBar;
    public ImageView blurImageView;
    /**
     * Set by setupViews from the configuration: true means email mode, false means name mode;
     * updateLoginState and the name watcher branch on it.
     */
    public boolean emailEnabled;

    /**
     * All four flags start false, and the login button is enabled only while all are true.
     */
    public boolean nameValid;
    public boolean emailValid;
    public boolean termsAccepted;
    public boolean privacyAccepted;
    public EnterYourDetailsScreen enterYourDetailsScreen;

    /**
     * Captured in onAttach and used by nearly every method, including the casts to
     * RegistrationMainActivity.
     */
    public Context context;
    /**
     * Elapsed realtime in milliseconds of the last accepted login click; starting at 0 lets the
     * first click through once the device has been up more than two seconds.
     */
    public long lastClickTime = 0;
    public ActionImageView backButton;
    public boolean registering = false;

    /**
     * userName starts empty and email starts null; both are overwritten with trimmed field text on
     * each accepted click.
     */
    public String userName = "";
    public String email;


    public MemberLoginFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View viewRoot = inflater.inflate(R.layout.fragment_member_login, container, false);

        // Writes the popup preference only when the key is absent, so a value already stored is
        // never overwritten by the default "1".
        context.getSharedPreferences(this.getString(R.string.com_g_hubbub_user_metadata_key), Context.MODE_PRIVATE);
        if (!StorageState.loadPreferencesHashMap(context, "popup_prefs_values").containsKey("popup_popups_enabled_key")) {
            StorageState.saveValueIntoHashmap(context, "popup_prefs_values", "popup_popups_enabled_key", "1");
        }

        nameField = viewRoot.findViewById(R.id.etName);
        titleText = viewRoot.findViewById(R.id.memberTitle);
        descriptionText = viewRoot.findViewById(R.id.txtDescription);
        emailField = viewRoot.findViewById(R.id.etEmail);
        emailLayout = viewRoot.findViewById(R.id.layoutEmail);
        LinearLayout nameLayout = viewRoot.findViewById(R.id.layoutetName);
        loginButton = viewRoot.findViewById(R.id.btnRegisterSingleSignOn);
        backButton = viewRoot.findViewById(R.id.buttonBack);
        blurImageView = viewRoot.findViewById(R.id.loginBlurImageView);
        // The field is replaced by the instance the helper returns, so all later code works with
        // that returned view.
        emailField = ToolsAndFunctions.formatEditTextForConfigJSON(context, emailField, emailLayout);
        termsSwitch = viewRoot.findViewById(R.id.sbTermsOfService);
        termsText = viewRoot.findViewById(R.id.tvTermsOfService);
        privacySwitch = viewRoot.findViewById(R.id.sbPrivacy);
        privacyText = viewRoot.findViewById(R.id.tvPrivacy);

        AppConfigController acc = AppConfigController.getInstance(context);

        String themeColour = acc.getThemePrimaryColor();
        // Html.fromHtml renders the acceptance prefix plainly and the document name in the theme
        // primary colour taken from the configuration.
        termsText.setText(Html.fromHtml(getString(R.string.tos_accept) + " <font color="+themeColour+">"+getString(R.string.tos)+"</font>"));
        privacyText.setText(Html.fromHtml(getString(R.string.tos_accept) + " <font color="+themeColour+">"+getString(R.string.pp)+"</font>"));

        setupViews(viewRoot);

        return viewRoot;
    }

    @Override
    public void onFragmentAppearedInViewPager() {
        super.onFragmentAppearedInViewPager();

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        // Both sweep colours are the same grey, so the result is a flat grey overlay at 0.8 alpha
        // over the blur image.
        RevelyGradient
                .sweep()
                .colors( new int[] { Color.parseColor("#B2B2B2"), Color.parseColor("#B2B2B2") } )
                .alpha( 0.8f )
                .onBackgroundOf(blurImageView );

        // An already registered user is moved past this page at once.
        if (SettingsController.getIsUserRegistered(context)) {
            ((RegistrationMainActivity)context).getIntroMain().nextPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Recomputes the button from the current flags each time the fragment resumes.
        updateLoginState();

    }

    @Override
    public void connectionError() {

    }

    public final boolean validateEmail() {
        String email = emailField.getText().toString();

        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailValid = false;

        } else {
            emailValid = true;
        }

        return emailValid;
    }

    /**
     * Checks the trimmed-nothing name length in three bands and shows a coloured helper line:
     * under 3 is too short, 3 to 39 is accepted, 40 or more is too long. Example: length 1 gives
     * "2 more characters" and length 42 gives "2 characters too long". Only the empty and accepted
     * cases call updateLoginState; the other bands disable the button directly.
     */
    public final boolean validateName() {

        boolean valid = true;

        // An empty field gets the red helper text rather than a missing-character count.
        if(nameField.length() == 0){
            nameField.setHelperTextColor(context.getResources().getColor(R.color.red));
            setNameHelperText("There should be minimum 3 characters");
            valid = false;
            nameValid = valid;
            updateLoginState();
            return  false;

        }
        if(nameField.length() < 3){
            // Counts how many characters are still needed to reach the minimum of 3.
            int missingCharNum = 3 - nameField.length();
            updateButtonStyle(false);
            loginButton.setEnabled(false);
            valid = false;
            nameValid = valid;
            nameField.setHelperTextColor(context.getResources().getColor(R.color.home_permissions_error_bg_color));
            setNameHelperText(missingCharNum+" "+getString(R.string.more_character)+ToolsAndFunctions.getPluralIfNecessary(missingCharNum));

        } else if(nameField.length() < 40){
            if (valid == true) {
                nameField.setHelperTextColor(context.getResources().getColor(R.color.green));
                setNameHelperText("Success");
            }

            nameValid = valid;

            updateLoginState();

        } else if (nameField.length() >= 40){
            updateButtonStyle(false);
            loginButton.setEnabled(false);

            // Counts characters beyond 40, so length 40 itself is rejected with a count of 0.
            int exceedCharNum = nameField.length() - 40;
            valid = false;
            nameValid = valid;
            nameField.setHelperTextColor(context.getResources().getColor(R.color.home_permissions_error_bg_color));
            setNameHelperText(exceedCharNum+" "+getString(R.string.character)+ToolsAndFunctions.getPluralIfNecessary(exceedCharNum)+" "+getString(R.string.too_long));
        }

        return valid;
    }

    public boolean isRegistering() {
        return registering;
    }

    public void setIsRegistering(boolean registering) {
        this.registering = registering;
    }

    /**
     * Builds a new rounded GradientDrawable on every call: theme primary colour when enabled,
     * warm_grey otherwise, with white text either way. Color.parseColor throws
     * IllegalArgumentException if the configured colour string cannot be parsed.
     */
    public final void updateButtonStyle(boolean enabled) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius((int) getResources().getDimension(R.dimen.single_sign_on_btn_radius));
        int colour;
        if (enabled) {
            AppConfigController acc = AppConfigController.getInstance(context);
            String themeColor = AppConfigController.getThemePrimaryColor();
            colour = Color.parseColor(themeColor);
        } else {
            colour = getResources().getColor(R.color.warm_grey);
        }
        gradientDrawable.setColor(colour);
        loginButton.setBackground(gradientDrawable);
        loginButton.setTextColor(Color.WHITE);
    }

    public final void updateLoginState() {
        // The hidden field must never block login, so in name mode emailValid is forced true and
        // in email mode nameValid is forced true.
        if (emailEnabled == false) {
            emailValid = true;
        }else{
            nameValid = true;
        }

        // Example: name mode, name "Sam", both switches on gives all four flags true and the
        // button animates; switching either agreement off greys and disables it again.
        if (nameValid && emailValid && termsAccepted && privacyAccepted) {
            animateLoginButton();
        } else {
            updateButtonStyle(false);
            loginButton.setEnabled(false);
        }
    }

    /**
     * Enables the button in theme colour and plays the bounce animation. Because updateLoginState
     * calls it on every qualifying change, each keystroke that keeps the form valid replays the
     * bounce.
     */
    public final void animateLoginButton() {
        updateButtonStyle(true);
        loginButton.setEnabled(true);

        final Animation myAnim = AnimationUtils.loadAnimation(context, R.anim.login_btn_bounce);
        // MyBounceInterpolator is given 0.2 and 10 as its two constructor values.
        MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 10);
        myAnim.setInterpolator(interpolator);
        loginButton.startAnimation(myAnim);
        loginButton.setVisibility(View.VISIBLE);

        updateButtonStyle(true);
    }

    public final void setupViews(View view) {

        //get user email and set it to emailfield if not null
        if (SettingsController.getEmail(getActivity())!=null){
            emailField.setText(SettingsController.getEmail(getActivity()));
            validateEmail();
        }

        progressBar = view.findViewById(R.id.pbLogin);

        nameField.setHintTextColor(context.getResources().getColor(R.color.black_50));
        nameField.setTextColor(Color.BLACK);
        nameField.setFocusableInTouchMode(true);
        nameField.setHelperTextAlwaysShown(false);
        ToolsAndFunctions.hideSoftKeyboard(getActivity(), nameField);

        AppConfigController appConfigController = AppConfigController.getInstance(context);
        enterYourDetailsScreen = appConfigController.getEnterYourDetailsScreen();
        // Title and description come from the configuration screen model after translation; each
        // is applied only when its translation is non-null, and the description is made visible
        // only in that case.
        if (enterYourDetailsScreen != null) {
            String title = ToolsAndFunctions.getTranslationForLanguage(getActivity(), enterYourDetailsScreen.getEnterYourDetailsTitle()) ;
            String desc = ToolsAndFunctions.getTranslationForLanguage(getActivity(), enterYourDetailsScreen.getEnterYourDetailsDescription());

            if (title != null) {
                titleText.setText(title);
            }

            if (desc != null) {
                descriptionText.setVisibility(View.VISIBLE);
                descriptionText.setText(desc);
            }
        }

        AppConfigController acc = AppConfigController.getInstance(context);
        // Chooses the mode: email mode hides the name field, otherwise the email field is hidden,
        // and emailEnabled records the choice for the validation logic.
        if (acc.isEmailAddressEnabledInRegistration()) {
            emailEnabled = true;
            emailField.setFocusableInTouchMode(true);
            ToolsAndFunctions.hideSoftKeyboard(getActivity(), this.emailField);

            acc = AppConfigController.getInstance(context);
            String enterEmailHint = acc.getEnterEmailHint();
            // A configured hint replaces the layout hint only when it is non-empty.
            if(enterEmailHint != null && enterEmailHint.length()>0){
                emailField.setHint(enterEmailHint);
            }

            nameField.setVisibility(View.GONE);

        } else {
            emailEnabled = false;
            emailField.setVisibility(View.GONE);
        }

        termsSwitch.setChecked(false);
        termsSwitch.toggle();
        termsSwitch.toggle(true);
        termsSwitch.setShadowEffect(true);
        termsSwitch.setEnabled(true);
        termsSwitch.setEnableEffect(true);
        // Mirrors the switch state into termsAccepted and recomputes the button on every change.
        termsSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    termsAccepted = true;
                    updateLoginState();
                } else {
                    termsAccepted = false;
                    updateLoginState();
                }
            }
        });

        privacySwitch.setChecked(false);
        privacySwitch.toggle();
        privacySwitch.toggle(true);
        privacySwitch.setShadowEffect(true);
        privacySwitch.setEnabled(true);
        privacySwitch.setEnableEffect(true);
        // Same pattern as the terms switch, driving privacyAccepted.
        privacySwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    privacyAccepted = true;
                    updateLoginState();
                } else {
                    privacyAccepted = false;
                    updateLoginState();
                }
            }
        });

        // Opens the terms page in BrowserDialogFragment, while the privacy text uses
        // BrowserDialogRedirectFragment with getPrivacyUrl.
        termsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String termsUrl = "https://app.example/terms?package_id=com.example.partner";
                BrowserDialogFragment.showBrowser(getActivity(), termsUrl, true);
            }
        });

        privacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String privacyUrl = getPrivacyUrl();
                BrowserDialogRedirectFragment.showBrowser(getActivity(), privacyUrl, true);
            }
        });

        // Delegates back navigation to the pager owned by RegistrationMainActivity.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((RegistrationMainActivity)context).getIntroMain().backPressed();
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.e(TAG, "Time between clicks on login fragment :: " + (SystemClock.elapsedRealtime() - lastClickTime));

                // ignore repeated clicks within two seconds
                if (SystemClock.elapsedRealtime() - lastClickTime < 2000){
                    return;
                }

                // The button stays disabled from here on; it is re-enabled on a short name, when
                // offline, or on a registration error, and left disabled on success while the
                // pager advances.
                loginButton.setEnabled(false);

                lastClickTime = SystemClock.elapsedRealtime();
                hideKeyboard(getActivity());

                // Trimmed values are saved to settings before the connectivity check, so they
                // persist even when the device is offline.
                userName = nameField.getText().toString().trim();
                email = emailField.getText().toString().trim();
                SettingsController.setUserName(context, userName);

                SettingsController.setEmail(context, email);

                SettingsController.setProfilePicURL(context, "");
                if (NetworkHelper.isOnline(context)) {

                    showProgress();

                    // A user name equal to "demo" in any letter case sets the isDummy setting and
                    // switches the API client's base URL before registration starts.
                    if (SettingsController.getUserName(context).toLowerCase().equalsIgnoreCase("demo")) {
                        SettingsController.setAnyBoolean(context, "isDummy", true);

                        RetrofitHelper.changeApiBaseUrl("http://203.0.113.5/dummy_api/");
                    }

                    // Name mode requires more than 2 characters after trimming, so "  ab " is
                    // rejected with a toast. Email mode sends the email without rechecking it,
                    // relying on the button having been enabled only after validation.
                    if (!emailEnabled){
                        if (userName.length()>2){
                            registerGuest(userName);
                        }else {
                            hideProgress();
                            loginButton.setEnabled(true);
                            ToolsAndFunctions.showToast(context, "Invalid Username");
                        }
                    }else {
                        SettingsController.setEmail(context, email);
                        registerTemporary(userName, email);
                    }
                } else {
                    loginButton.setEnabled(true);
                    // Offline: shows an error popup whose no-connection text is formatted with the
                    // app name.
                    ToolsAndFunctions.showInfoPopup(context, ToolsAndFunctions.getHexColourGeoNetworkListNormal(), SweetAlertDialog.ERROR_TYPE, String.format(getString(R.string.info_text_no_internet_connection), getString(R.string.app_name)));
                }

            }


        });

        nameField.addTextChangedListener(new TextWatcher(){
            @Override
            public void afterTextChanged(Editable editable) {

                String newText = editable.toString();

                if (!editable.toString().equals(newText)) {
                    nameField.setText(newText);
                    nameField.setSelection(newText.length());
                }
            }
            @Override
            public void beforeTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {}
            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                if(emailEnabled == false){
                    validateName();
                }
            }
        });

        emailField.addTextChangedListener(new TextWatcher(){
            @Override
            public void afterTextChanged(Editable editable) {}
            @Override
            public void beforeTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {}
            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                validateEmail();
                updateLoginState();
            }
        });

        // The button starts grey until the flags allow login.
        updateButtonStyle(false);

        if (SettingsController.getIsUserRegistered(getActivity())) {
            ((RegistrationMainActivity)context).getIntroMain().nextPressed();
        }
    }

    /**
     * showProgress and hideProgress bracket each registration attempt; hiding uses INVISIBLE, so
     * the bar keeps its layout space.
     */
    public final void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public final void hideProgress() {
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns true only when Play services report SUCCESS. A user-recoverable error shows the
     * platform's error dialog with request code 9000; any other error logs and finishes the given
     * activity. Both failure cases return false.
     */
    public static boolean checkPlayServices(Activity context) {
        final int googlePlayServicesCheck = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (googlePlayServicesCheck != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(googlePlayServicesCheck)) {
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(googlePlayServicesCheck, context, 9000);
                dialog.show();
            } else {
                Log.i("ASE", "This device is not supported.");
                context.finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Registers with the name alone. Both callbacks act only while the fragment is still added and
     * has an activity and context. Success marks the user registered, stops the video fragment and
     * advances the pager; an error hides progress, re-enables the button and shows a retry toast.
     */
    public final void registerGuest(String name) {

        RegisterController.RegisterListener registerListener = new RegisterController.RegisterListener() {
            @Override
            public void onSuccess() {
                if (getActivity() != null && isAdded() && context != null) {

                    hideProgress();

                    SettingsController.setIsUserRegistered(context);

                    ((RegistrationMainActivity) getActivity()).stopVideoFragment();
                    ((RegistrationMainActivity) context).getIntroMain().nextPressed();
                }
            }

            @Override
            public void onError() {
                if (getActivity() != null && isAdded() && context != null) {
                    hideProgress();
                    loginButton.setEnabled(true);
                    ToolsAndFunctions.showToast(context, getString(R.string.please_try_again));
                }
            }
        };
        RegisterController.getInstance().register_guest(getActivity(), name, registerListener);
    }

    /**
     * Registers with name and email, posting both callbacks to the UI thread via runOnUiThread.
     * Success saves the email again, marks the user registered and advances the pager without
     * stopping the video fragment; an error re-enables the button and shows a retry toast.
     */
    public final void registerTemporary(String name, final String email) {

        RegisterController.RegisterListener registerListener = new RegisterController.RegisterListener() {
            @Override
            public void onSuccess() {
                if (getActivity() != null && isAdded() && context != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SettingsController.setEmail(context, email);
                            SettingsController.setIsUserRegistered(context);
                            hideProgress();

                            ((RegistrationMainActivity) context).getIntroMain().nextPressed();
                        }
                    });
                }
            }

            @Override
            public void onError() {
                if (getActivity() != null && isAdded() && context != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                            loginButton.setEnabled(true);
                            ToolsAndFunctions.showToast(context, getString(R.string.please_try_again));
                        }
                    });
                }
            }
        };
        RegisterController.getInstance().register_temporary(getActivity(), name, email, registerListener);
    }

    /**
     * Texts shorter than two characters are replaced by a single space, so an empty string leaves
     * " " as the helper text.
     */
    public final void setNameHelperText(String text) {
        if (text.length() < 2) {
            nameField.setHelperText(" ");
        } else {
            nameField.setHelperText(text);
        }
    }

    /**
     * Returns a fixed address that the privacy text click opens.
     */
    public final String getPrivacyUrl() {
        return "https://www.partner.example/privacynotice";
    }

    /**
     * Uses the window token of the focused view to hide the keyboard; with nothing focused it does
     * nothing. HIDE_NOT_ALWAYS leaves the keyboard up if it was shown in forced mode.
     */
    public static void hideKeyboard(Activity context) {
        // Check if no view has focus:
        View view = context.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
