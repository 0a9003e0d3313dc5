package com.g.hubbub.activity;

import android.graphics.Color;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.g.hubbub.appConfig.AppConfigController;
import com.g.hubbub.utils.ToolsAndFunctions;

/**
 * Base of the plain screens (PDF viewer, private messages): the status bar takes the theme's
 * primary colour, and the screen fades in and out.
 */
public class HeyHubBaseActivity extends AppCompatActivity {

    private static final String TAG = "HeyHubBaseActivity";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set right after super.onCreate so that opening this screen fades instead of using the
        // default transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // Color.parseColor throws if the configured theme colour is not a valid colour string such
        // as "#RRGGBB".
        ToolsAndFunctions.setStatusBarBackgroundColor(this, Color.parseColor(AppConfigController.getInstance(this).getThemePrimaryColor()));
    }

    @Override
    public void finish() {
        super.finish();
        // Must come after super.finish() so that closing also fades.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
