package com.g.hubbub.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.g.hubbub.R;
import com.g.hubbub.activity.ChooseMediaAppStoryActivity;
import com.g.hubbub.controllers.SettingsController;
import com.g.hubbub.utils.ToolsAndFunctions;

/**
 * The dashboard tab: a greeting, every dashboard screen as a menu row (MenuViewHandler, a tap
 * opens that screen) and a button to share a story. The story picker is started for the home
 * activity, which hands its result back through onActivityResultFromHome (request 2235).
 */
public class DashboardFragment extends IntroFragment {

    private static final String TAG = "DashboardFragment";
    public static final int RC_CREATE_STORY = 2235;

    public Context context;
    public MenuViewHandler menuViewHandler;
    public TextView greeting;

    public static DashboardFragment newInstance() {
        return new DashboardFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        greeting = view.findViewById(R.id.dashboardGreeting);
        menuViewHandler = MenuViewHandler.getInstance(context);
        menuViewHandler.init(view.findViewById(R.id.dashboardMenu));
        view.findViewById(R.id.dashboardShareStory).setOnClickListener(v -> shareStory());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        String name = SettingsController.getUserName(context);
        greeting.setText(name != null ? getString(R.string.frag_dashboard_greeting, name) : getString(R.string.frag_dashboard_title));
        menuViewHandler.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        menuViewHandler.onPause();
    }

    public final void shareStory() {
        if (getActivity() != null)
            getActivity().startActivityForResult(new Intent(getActivity(), ChooseMediaAppStoryActivity.class), RC_CREATE_STORY);
    }

    @Override
    public void onActivityResultFromHome(int requestCode, int resultCode, Intent data) {
        // the picker has handed the story to the upload already
        if (requestCode == RC_CREATE_STORY && resultCode == Activity.RESULT_OK && context != null)
            ToolsAndFunctions.showToast(context, getString(R.string.frag_dashboard_story_shared));
    }
}
