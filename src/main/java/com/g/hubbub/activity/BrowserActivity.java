package com.g.hubbub.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.g.hubbub.R;

/**
 * Shows the page given in the "URL" extra in a WebView. Links open inside the same WebView, and
 * back goes back through the page history before closing the screen.
 */
public class BrowserActivity extends AppCompatActivity {

    private static final String TAG = "BrowserActivity";

    public WebView webView;
    public ProgressBar progressBar;
    public TextView titleText;
    public String url;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);

        webView = findViewById(R.id.browserWebView);
        progressBar = findViewById(R.id.browserProgress);
        titleText = findViewById(R.id.browserTitle);
        findViewById(R.id.browserClose).setOnClickListener(v -> finish());

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
                titleText.setText(pageUrl);
            }

            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                progressBar.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(view.getTitle()))
                    titleText.setText(view.getTitle());
            }
        });
        webView.setWebChromeClient(new WebChromeClient());

        url = getIntent().getStringExtra("URL");
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        // A bare host such as "www.site.com" is opened over https.
        if (!url.contains("://"))
            url = "https://" + url;
        titleText.setText(url);
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null)
            webView.destroy();
        super.onDestroy();
    }
}
