/*
 * Shows the signed-in user's own profile in two passes. onResume first fills the views from values
 * saved through SettingsController: name, a work line built from title and company, email and
 * picture. It then asks HubListController for the server profile; a non-empty name or picture from
 * the server is saved back and shown, and the bio fills its own view. onAttach stores the context
 * and onCreateView looks up the views, so showSaved and loadProfile depend on both having run. A
 * failed request leaves the saved values on screen, and backPressed pops the child fragment back
 * stack.
 */
package com.g.hubbub.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.g.hubbub.R;
import com.g.hubbub.controllers.HubListController;
import com.g.hubbub.controllers.SettingsController;
import com.g.hubbub.retrofit.model.hub.HubPerson;

/**
 * The user's own profile tab: picture, name, company, title, email and bio. The saved values show
 * at once; the server's profile then refreshes name, picture and bio.
 */
public class MyProfileFragment extends IntroFragment {

    private static final String TAG = "MyProfileFragment";

    /**
     * Stored in onAttach; every SettingsController read and write in this class goes through it.
     */
    public Context context;
    public ImageView picture;
    public TextView name;
    public TextView work;
    public TextView email;
    public TextView bio;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_profile, container, false);
        picture = view.findViewById(R.id.myProfilePicture);
        name = view.findViewById(R.id.myProfileName);
        work = view.findViewById(R.id.myProfileWork);
        email = view.findViewById(R.id.myProfileEmail);
        bio = view.findViewById(R.id.myProfileBio);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        showSaved();
        loadProfile();
    }

    public final void showSaved() {
        name.setText(SettingsController.getUserName(context));
        String company = SettingsController.getCompany(context);
        String title = SettingsController.getTitle(context);
        // Title "Lead" with company "Works" gives "Lead, Works"; if only one is set, that one is
        // used alone; if both are empty the result is the empty company, and setOrHide hides the
        // view.
        String workText = TextUtils.isEmpty(title) ? company
                : TextUtils.isEmpty(company) ? title : title + ", " + company;
        setOrHide(work, workText);
        setOrHide(email, SettingsController.getEmail(context));
        showPicture(SettingsController.getProfilePicURL(context));
    }

    public final void loadProfile() {
        String userId = SettingsController.getUserID(context);
        // Without a saved user id no request is made, so the saved values are all that shows.
        if (TextUtils.isEmpty(userId))
            return;
        // The request is asynchronous, so its listener can run after the fragment has left the
        // screen.
        HubListController.getInstance().getUserProfile(context, userId, SettingsController.getAuthKey(context), userId,
                new HubListController.UserProfileListener() {
                    @Override
                    public void onSuccess(HubPerson person) {
                        // Late results are dropped once the fragment is detached, because its
                        // views and context would no longer be current.
                        if (!isAdded() || person == null)
                            return;
                        // An empty name from the server never overwrites the saved one; a new name
                        // is saved so the next showSaved starts from it.
                        if (!TextUtils.isEmpty(person.getUserName())) {
                            SettingsController.setUserName(context, person.getUserName());
                            name.setText(person.getUserName());
                        }
                        if (!TextUtils.isEmpty(person.getProfilePicUrl())) {
                            SettingsController.setProfilePicURL(context, person.getProfilePicUrl());
                            showPicture(person.getProfilePicUrl());
                        }
                        // The bio is only shown, never saved, and showSaved does not touch it; a
                        // null or empty bio hides the view.
                        setOrHide(bio, person.getBio());
                    }

                    @Override
                    public void onError() {
                        // the saved values stay
                    }
                });
    }

    public final void showPicture(String url) {
        // An empty URL is passed as null so Glide treats the image as missing; icon_user shows
        // while loading and on failure, and the result is cropped to a circle.
        Glide.with(this).load(TextUtils.isEmpty(url) ? null : url).placeholder(R.drawable.icon_user)
                .error(R.drawable.icon_user).circleCrop().into(picture);
    }

    public static void setOrHide(TextView view, String text) {
        // The text is set even when empty so earlier text cannot linger; null or empty text makes
        // the view GONE so it takes no space.
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * Back inside the profile: closes an inner screen of the profile if one is open. False when
     * there was nothing to close, so the dashboard handles the press.
     */
    public boolean backPressed() {
        // isAdded is checked first because getChildFragmentManager throws when the fragment is not
        // attached; the result is true only when an entry was actually popped.
        return isAdded() && getChildFragmentManager().getBackStackEntryCount() > 0
                && getChildFragmentManager().popBackStackImmediate();
    }
}
