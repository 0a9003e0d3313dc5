package com.g.hubbub.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

/**
 * A web page over the current screen, in a dialog; links open in the same dialog.
 */
public class BrowserDialogFragment extends DialogFragment {

    private static final String TAG = "BrowserDialogFragment";
    public static final String ARG_URL = "URL";
    public static final String ARG_FULL_SCREEN = "FULL_SCREEN";

    public WebView webView;

    public static void showBrowser(FragmentActivity activity, String url) {
        showBrowser(activity, url, false);
    }

    public static void showBrowser(FragmentActivity activity, String url, boolean isFullScreen) {
        show(activity, new BrowserDialogFragment(), url, isFullScreen);
    }

    static void show(FragmentActivity activity, BrowserDialogFragment fragment, String url, boolean isFullScreen) {
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        args.putBoolean(ARG_FULL_SCREEN, isFullScreen);
        fragment.setArguments(args);
        fragment.show(activity.getSupportFragmentManager(), fragment.getClass().getSimpleName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (requireArguments().getBoolean(ARG_FULL_SCREEN)) {
            setStyle(STYLE_NO_TITLE, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(requireContext());
        webView.setBackgroundColor(Color.WHITE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return openLink(request.getUrl().toString());
            }
        });
        webView.loadUrl(requireArguments().getString(ARG_URL));
        return webView;
    }

    // true when the link was handled outside the dialog's page
    public boolean openLink(String url) {
        return false;
    }
}
