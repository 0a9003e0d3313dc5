/*
 * Shows a sign-on welcome screen: a pager of translated welcome messages with a dot indicator, a
 * horizontal language picker, and two switches for accepting the terms of service and the privacy
 * notice. Both switches must be on before the register button can start registration. bindViews
 * runs while the view is created: it finds every widget, colors the consent texts with the theme
 * color, then sets up the button color, the language list and the listeners, in that order. Each
 * switch change re-checks the button. Registration shows a progress bar while it runs. On success
 * it stops the host's video fragment, asks for the home screen to be relaunched and finishes the
 * host activity.
 */
package com.g.hubbub.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.g.hubbub.R;
import com.g.hubbub.activity.RegistrationMainActivity;
import com.g.hubbub.adapter.LanguageSelectionAdapter;
import com.g.hubbub.adapter.SingleSignOnPagerAdapter;
import com.g.hubbub.appConfig.AppConfigController;
import com.g.hubbub.appConfig.models.Message;
import com.g.hubbub.controllers.RegisterController;
import com.g.hubbub.controllers.SettingsController;
import com.g.hubbub.custom_views.CustomPager;
import com.g.hubbub.custom_views.PagerContent;
import com.g.hubbub.custom_views.SwitchButton;
import com.g.hubbub.utils.MyBounceInterpolator;
import com.g.hubbub.utils.ToolsAndFunctions;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class SingleSignOnFragment extends IntroFragment {

    public CustomPager viewPager;
    public CircleIndicator indicator;
    public TextView titleText;
    public Button registerButton;
    public CircularProgressBar progressBar;
    public SwitchButton termsSwitch, privacySwitch;
    public TextView termsText, privacyText;
    public RecyclerView languageList;
    /**
     * Language code read from settings each time the language list is built; it becomes "eng" when
     * the stored value is empty.
     */
    public String selectedLanguage;
    /**
     * Set in onAttach, which runs before onCreateView, so bindViews and the later callbacks can
     * use it for config lookups, adapters and toasts.
     */
    public Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d("TAG", "ONCreateSingleSignOnSlide");
        View view = inflater.inflate(R.layout.fragment_single_signon, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onFragmentAppearedInViewPager() {
        super.onFragmentAppearedInViewPager();
    }

    @Override
    public void onResume() {
        super.onResume();
        List<PagerContent> contentList = new ArrayList<>();
        // Every static AppConfigController read in this class comes after a call to
        // getInstance(context); keep that order when adding reads.
        AppConfigController.getInstance(context);
        List<Message> welcomeText = AppConfigController.getWelcomeOpeningMessages(context);
        // The pager content is rebuilt on every resume, one page per configured welcome message,
        // with title and subtitle translated for the current language.
        for (int i=0; i<welcomeText.size(); i++) {
            String title = ToolsAndFunctions.getTranslationForLanguage(getActivity(), welcomeText.get(i).getTitle());
            String subtitle = ToolsAndFunctions.getTranslationForLanguage(getActivity(), welcomeText.get(i).getSubtitle());
            contentList.add(new PagerContent(title, subtitle));
        }
        AppConfigController.getInstance(context);
        AppConfigController.getHeadingText();
        SingleSignOnPagerAdapter adapter = new SingleSignOnPagerAdapter(context, contentList);
        viewPager.setAdapter(adapter);
        // The indicator is attached after the new adapter is set, so its dots match the rebuilt
        // pages.
        indicator.setViewPager(viewPager);
    }

    public final void bindViews(View view){

        titleText = view.findViewById(R.id.memberTitle);
        // The welcome_to_the string is a format with the app name put into it, and the result is
        // rendered as HTML.
        titleText.setText(Html.fromHtml(String.format(getString(R.string.welcome_to_the), getString(R.string.app_name))));
        termsSwitch = view.findViewById(R.id.sbTermsOfService);
        termsText = view.findViewById(R.id.tvTermsOfService);
        privacySwitch = view.findViewById(R.id.sbPrivacy);
        privacyText = view.findViewById(R.id.tvPrivacy);
        viewPager = view.findViewById(R.id.viewPager);
        registerButton = view.findViewById(R.id.btnRegisterSingleSignOn);
        indicator = view.findViewById(R.id.indicator);
        languageList = view.findViewById(R.id.sso_lang);
        progressBar = view.findViewById(R.id.sso_pb_view);
        AppConfigController.getInstance(context);
        String color = AppConfigController.getThemePrimaryColor();
        // Each consent line is the shared prefix followed by the link word in a font tag colored
        // with the theme color. For example, the color "#FF0000" gives "<tos_accept> <font
        // color=#FF0000><tos></font>".
        termsText.setText(Html.fromHtml(getString(R.string.tos_accept) + " <font color="+ color + ">" + getString(R.string.tos) + "</font>"));
        privacyText.setText(Html.fromHtml(getString(R.string.tos_accept) + " <font color="+ color + ">" + getString(R.string.pp) + "</font>"));

        // These steps need the widgets found above, and setupLayoutManager must come first because
        // it builds the language list.
        updateButtonColor();
        setupLayoutManager();
        bindListeners();
    }

    public final void setupLanguageList(){
        AppConfigController.getInstance(context);
        final ArrayList languages = AppConfigController.getLanguages();
        selectedLanguage = SettingsController.getSelectedLanguage(context);
        // The "user_selected_language" flag is reset to false each time the list is built; only a
        // tap on a language sets it to true.
        SettingsController.setUserLanguageSelectionAction(context,"user_selected_language",false);

        if (selectedLanguage.length() < 1)
            selectedLanguage = "eng";

        // The picker is shown only when there are two or more languages; with one language or none
        // it is hidden and takes no space.
        if(languages != null && languages.size() > 1) {
            languageList.setVisibility(View.VISIBLE);
            // The index stays -1 when the selected code is not in the list. For example,
            // ["eng","fra"] with "fra" selected gives 1.
            int currentIndex = -1;
            for (Object o : languages) {
                String language = (String) o;
                if (language.equals(selectedLanguage))
                    currentIndex = languages.indexOf(language);
            }

            LanguageSelectionAdapter adapter = new LanguageSelectionAdapter(context,languages, currentIndex);
            adapter.setListener(new LanguageSelectionAdapter.OnLanguageItemClickListener(){

                @Override
                public void onItemClick(View view, int position) {
                    // A tap saves the chosen language code and records that the user made the
                    // choice.
                    SettingsController.setSelectedLanguage(context, (String) languages.get(position));
                    SettingsController.setUserLanguageSelectionAction(context,"user_selected_language",true);
                }
            });
            languageList.setAdapter(adapter);
        }else {
            languageList.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the background every call as a rounded rectangle: the theme primary color when both
     * switches are on, warm grey otherwise. The text is always white.
     */
    public final void updateButtonColor() {

        GradientDrawable gradientDrawable = new GradientDrawable();

        int cornerRadius = (int) getResources().getDimension(R.dimen.single_sign_on_btn_radius);
        gradientDrawable.setCornerRadius(cornerRadius);

        int color;
        if (termsSwitch.isChecked() && privacySwitch.isChecked()) {
            AppConfigController.getInstance(context);
            // Color.parseColor throws IllegalArgumentException if the configured string is not a
            // parsable color.
            color = Color.parseColor(AppConfigController.getThemePrimaryColor());
        } else {
            color = getResources().getColor(R.color.warm_grey);
        }
        gradientDrawable.setColor(color);
        registerButton.setBackground(gradientDrawable);
        registerButton.setTextColor(Color.WHITE);
    }

    public final void setupLayoutManager(){
        // Horizontal scrolling, in normal (not reversed) order.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        languageList.setLayoutManager(layoutManager);
        setupLanguageList();
    }

    public final void bindListeners() {
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRegistration();
            }
        });
        termsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The terms open in a browser dialog at a fixed address; the privacy text uses the
                // redirect variant with getPrivacyUrl.
                BrowserDialogFragment.showBrowser(getActivity(), "https://terms.example/terms?package_id=com.example.partnerapp", true);
            }
        });
        privacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = getPrivacyUrl();
                BrowserDialogRedirectFragment.showBrowser(getActivity(), url, true);

            }
        });
        privacySwitch.setOnCheckedChangeListener(checkedListener);
        termsSwitch.setOnCheckedChangeListener(checkedListener);
    }

    /**
     * One listener is shared by both switches, so toggling either one re-checks the button.
     */
    public SwitchButton.OnCheckedChangeListener checkedListener = new SwitchButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(SwitchButton view, boolean isChecked) {
            updateButtonState();
        }
    };

    /**
     * The button is enabled only while both switches are on. The bounce plays whenever a change
     * leaves both on, which happens only when the second switch is turned on.
     */
    public final void updateButtonState() {
        registerButton.setEnabled(termsSwitch.isChecked() && privacySwitch.isChecked());
        if (termsSwitch.isChecked() && privacySwitch.isChecked()) {
            Animation myAnim = AnimationUtils.loadAnimation(context, R.anim.login_btn_bounce);
            MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 10);
            myAnim.setInterpolator(interpolator);
            registerButton.startAnimation(myAnim);
        }
        updateButtonColor();
    }

    public final void startRegistration() {
        // Disabled so a pending request cannot be started again. Only the error path enables it
        // again; on success the activity is finished instead.
        registerButton.setEnabled(false);
        showProgress();
        RegisterController.getInstance().register_temporary(getActivity(), new RegisterController.RegisterListener() {
            @Override
            public void onError() {
                Log.e("TTT", "onError");
                hideProgress();
                registerButton.setEnabled(true);
                // The fragment may already be detached when the callback arrives; in that case the
                // toast is skipped.
                if (getActivity() != null) {
                    ToolsAndFunctions.showToast(context, getString(R.string.please_try_again));
                }
            }

            @Override
            public void onSuccess() {
               Log.e("TTT", "onSuccess");
               hideProgress();
               // The navigation runs only while an activity is still attached, because
               // relaunchHome calls finish on it.
               if(getActivity() != null) {
                   ((RegistrationMainActivity) getActivity()).stopVideoFragment();
                   relaunchHome();
               }

            }
        });
    }

    public final void relaunchHome(){
        // Asks for the home screen first, then closes this activity so the registration screen is
        // not left behind it.
        SettingsController.reLaunchHomeActivity(context);
        getActivity().finish();
    }

    public final void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }



    public final void hideProgress() {
        // INVISIBLE keeps the progress bar's layout space, so hiding it does not move the other
        // widgets.
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Fixed address opened by the privacy text's click listener.
     */
    public final String getPrivacyUrl(){
        return "https://www.housing-partner.example/privacynotice";

    }
}
