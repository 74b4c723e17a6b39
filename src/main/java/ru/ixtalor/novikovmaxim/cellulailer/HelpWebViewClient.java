/*
 * Routes link navigation back into the WebView that received it, for Help_Activity's help pages.
 */
package ru.ixtalor.novikovmaxim.cellulailer;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps help links inside the page view, so that back walks its history.
 */
class HelpWebViewClient extends WebViewClient {
    final Help_Activity activity;

    HelpWebViewClient(Help_Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loading the url in the same view and returning true stops the WebView from handing the
        // link to another app.
        view.loadUrl(url);
        return true;
    }
}
