package com.g.hubbub.fragments;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

/**
 * A web page in a dialog whose links leave the app: each one is handed to the device's browser.
 */
public class BrowserDialogRedirectFragment extends BrowserDialogFragment {

    public static void showBrowser(FragmentActivity activity, String url, boolean isFullScreen) {
        show(activity, new BrowserDialogRedirectFragment(), url, isFullScreen);
    }

    @Override
    public boolean openLink(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        return true;
    }
}
