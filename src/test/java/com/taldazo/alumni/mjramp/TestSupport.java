/*
 * Shared helpers for the Robolectric tests: they start PortalServer on a data folder, build
 * temporary data folders, start MainActivity past the permission guide, grant permissions, write
 * test images and wait for asynchronous work. waitFor is how tests meet background work, running
 * the main looper between checks.
 */
package com.taldazo.alumni.mjramp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import portalstub.PortalServer;

final class TestSupport {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void serve(File dataDir) throws IOException {
        PortalServer.start(dataDir);
    }

    static void serveDefault() throws IOException {
        serve(new File("stubs/data"));
    }

    /** A data folder of the test's own: members.csv rows "cbidx,midx,name,comp,tel,lat,lng", places rows "address,lat,lng". */
    static File data(String[] members, String[] places) throws IOException {
        File dir = java.nio.file.Files.createTempDirectory("portaldata").toFile();
        write(new File(dir, "members.csv"), "cbidx,midx,name,comp,tel,lat,lng\n" + String.join("\n", members) + "\n");
        write(new File(dir, "places.csv"), "address,lat,lng\n" + String.join("\n", places) + "\n");
        return dir;
    }

    static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    static MainActivity startMain() {
        return startMain(new Intent(app(), MainActivity.class));
    }

    /** MainActivity after the permission guide has been passed. */
    static MainActivity startMain(Intent intent) {
        // Setting loadAuth first makes MainActivity skip the permission guide and load the portal.
        app().getSharedPreferences("AppSetting", Context.MODE_PRIVATE).edit().putBoolean("loadAuth", true).commit();
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static void grant(String... permissions) {
        shadowOf(app()).grantPermissions(permissions);
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is checked only after a failed check, so the condition is always tried at
        // least once.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling before each check lets callbacks posted by background threads run on the main
            // thread.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The short sleep gives background threads time to move forward between polls.
            Thread.sleep(20);
        }
    }

    static File writeImage(File file, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // A .png name gives PNG, where the quality of 90 has no effect; any other name gives JPEG
        // at quality 90.
        bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }
}
