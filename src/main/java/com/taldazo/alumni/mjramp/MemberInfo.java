/*
 * Shows the details of one member picked on the map by loading a web page into a WebView that
 * fills the screen. The member ID comes from the MIDX intent extra.
 */
package com.taldazo.alumni.mjramp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

// 지도에서 선택한 회원 정보 화면
public class MemberInfo extends AppCompatActivity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of opening a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        // If the MIDX extra is missing, getStringExtra returns null, and the concatenation puts
        // the text "null" into the URL.
        webView.loadUrl("https://app.alumni-portal.example/?cbidx=" + getResources().getString(R.string.cbidx)
                + "&go=memInfo&MIDX=" + getIntent().getStringExtra("MIDX"));
    }
}
