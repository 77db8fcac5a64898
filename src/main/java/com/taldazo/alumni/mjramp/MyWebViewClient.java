/*
 * Handles page events for the main WebView. It ends the pull-to-refresh spinner when a page
 * finishes, keeps http and https links inside the WebView, and hands any other URL scheme to an
 * outside app through an ACTION_VIEW intent.
 */
package com.taldazo.alumni.mjramp;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MyWebViewClient extends WebViewClient {
    MainActivity activity;
    SwipeRefreshLayout refreshLayout;

    public MyWebViewClient(MainActivity activity, SwipeRefreshLayout refreshLayout) {
        this.activity = activity;
        this.refreshLayout = refreshLayout;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Stops the spinner that a swipe started; without this call it would keep spinning.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            // Returning false lets the WebView load the page itself.
            return false;
        }
        //tel:, mailto:, sms:, market: 등은 해당 앱으로 연다
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Log.e("shouldOverrideUrl", e.toString());
        }
        // Returns true even when no app could open the link, so the WebView never tries to load
        // the scheme and the failure is only logged.
        return true;
    }
}
