package com.g.hubbub.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * The dashboard's web overlay: shows the page in the "URL" argument on the base colour.
 */
public class BrowserFragment extends Fragment {

    private static final String TAG = "BrowserFragment";

    public int baseColour;
    public WebView webView;

    public final void setBaseColour(int colour) {
        baseColour = colour;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(requireContext());
        webView.setBackgroundColor(baseColour);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        if (getArguments() != null) {
            webView.loadUrl(getArguments().getString("URL"));
        }
        return webView;
    }
}
