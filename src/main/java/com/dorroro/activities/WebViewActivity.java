/*
 * Loads the page named by the "path" extra in a WebView under the shared header, using the "title"
 * extra as the header title.
 */
package com.dorroro.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorroro.R;

/**
 * Shows the web page of extra "path" under the header titled with extra "title".
 */
public class WebViewActivity extends BaseUI {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        setTitle(getIntent().getStringExtra("title"));
        WebView webView = $(R.id.web_view_activity_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("path"));
    }
}
