/*
 * Grants geolocation access to pages in the WebView without asking the user.
 */
package com.taldazo.alumni.mjramp;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;

public class MyWebChromeClient extends WebChromeClient {
    MainActivity activity;

    public MyWebChromeClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // Passing true allows this origin. Passing false means the grant is not kept, so this
        // prompt callback runs again on later requests.
        callback.invoke(origin, true, false);
    }
}
