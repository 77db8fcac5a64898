/*
 * Checks the two ways MainActivity starts: without the stored loadAuth flag it opens the
 * AppPermission guide, and once the flag is set it loads the portal's base url in its WebView.
 */
package com.taldazo.alumni.mjramp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void firstLaunchOpensPermissionGuideThenThePortal() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(AppPermission.class.getName(),
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // The flag is written directly here, in place of the guide's own grant path, so the second
        // activity goes straight to the portal.
        RuntimeEnvironment.getApplication().getSharedPreferences("AppSetting", Context.MODE_PRIVATE)
                .edit().putBoolean("loadAuth", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("https://app.alumni-portal.example/?cbidx=1", shadowOf(main.webView).getLastLoadedUrl());
    }
}
