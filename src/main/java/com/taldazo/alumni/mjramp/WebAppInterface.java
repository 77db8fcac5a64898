/*
 * Holds the methods the page's JavaScript can call. Most forward straight to activity.okFunction,
 * while the status bar, refresh and cache calls post message codes 2 to 5 to
 * MainActivity.mainHandler. Methods marked @JavascriptInterface are invoked on a WebView
 * background thread, not on the UI thread.
 */
package com.taldazo.alumni.mjramp;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.webkit.JavascriptInterface;

// 웹 페이지에서 OKPlugin 으로 호출하는 기능
public class WebAppInterface {
    MainActivity activity;

    public WebAppInterface(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Stored before the album call, so putCropExtras and uploadImages read this rate.
     */
    private void saveCropRate(int rate) {
        activity.getSharedPreferences("Crop", Context.MODE_PRIVATE).edit().putInt("Rate", rate).commit();
    }

    @JavascriptInterface
    public void camera(String type) {
        activity.okFunction.captureCamera(type);
    }

    @JavascriptInterface
    public void album(String type, int rate) {
        // getAlbum takes no rate, so this saved value is the only way the rate reaches the
        // multi-image crop step.
        saveCropRate(rate);
        activity.okFunction.getAlbum(type);
    }

    @JavascriptInterface
    public void albumSingle(String type, int rate) {
        saveCropRate(rate);
        activity.okFunction.getAlbumSingle(type, rate);
    }

    @JavascriptInterface
    public void viewImage(String url) {
        activity.okFunction.viewImage(url);
    }

    @JavascriptInterface
    public void voice() {
        activity.okFunction.speechVoice();
    }

    @JavascriptInterface
    public void aroundMap() {
        activity.okFunction.aroundMap();
    }

    @JavascriptInterface
    public void aroundMapWorld() {
        activity.okFunction.aroundMapWorld();
    }

    @JavascriptInterface
    public void setStatusBarColor(String color) {
        // The colour is saved before the message is posted, so whatever handles code 2 reads the
        // new value.
        activity.getSharedPreferences("StatusBar", Context.MODE_PRIVATE).edit().putString("Color", color).commit();
        MainActivity.mainHandler.sendEmptyMessage(2);
    }

    @JavascriptInterface
    public void disableRefresh() {
        MainActivity.mainHandler.sendEmptyMessage(3);
    }

    @JavascriptInterface
    public void enableRefresh() {
        MainActivity.mainHandler.sendEmptyMessage(4);
    }

    @JavascriptInterface
    public void clearCache() {
        MainActivity.mainHandler.sendEmptyMessage(5);
    }

    @JavascriptInterface
    public void getAccount() {
        if (activity.permission.isCheck("Account")) {
            // Only the first account's name is passed on. With no accounts, or without permission,
            // the page gets nothing.
            Account[] accounts = AccountManager.get(activity).getAccountsByType("com.google");
            if (accounts.length > 0) {
                activity.insertMyAccount(accounts[0].name);
            }
        }
    }
}
