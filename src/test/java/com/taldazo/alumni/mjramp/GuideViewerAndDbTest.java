/*
 * Drives the permission guide, PermissionCheck, the ClickImage image viewer and DBHelper under
 * Robolectric, one scenario per test. Each test builds its activity, acts on its views or calls
 * its callbacks directly, then reads the outcome from Robolectric shadows: requested permissions,
 * started intents, the latest toast or dialog, and files written to disk. The viewer test needs
 * PortalServer running with the image already in its store folder before the activity is set up,
 * because the viewer loads its url during setup.
 */
package com.taldazo.alumni.mjramp;

import static com.taldazo.alumni.mjramp.TestSupport.app;
import static com.taldazo.alumni.mjramp.TestSupport.grant;
import static com.taldazo.alumni.mjramp.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import portalstub.PortalServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuideViewerAndDbTest {
    /**
     * Returns the drawable resource id that the view's current drawable was built from, so a tick
     * can be compared with R.drawable values.
     */
    static int tick(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void permissionGuideExplainsTicksAndAsks() {
        // Only contacts is granted, so the contact tick is expected to show ok while the call and
        // file ticks show not ok.
        grant(Manifest.permission.READ_CONTACTS);
        AppPermission guide = Robolectric.buildActivity(AppPermission.class).setup().get();
        // The guide icon toggles its explanation: the first click shows it and the second click
        // hides it again.
        guide.iv_call_guide.performClick();
        assertEquals(View.VISIBLE, guide.tv_call_explain.getVisibility());
        assertEquals(R.drawable.btn_auth_not_ok, tick(guide.iv_call_check));
        guide.iv_call_guide.performClick();
        assertEquals(View.GONE, guide.tv_call_explain.getVisibility());
        guide.iv_contact_guide.performClick();
        assertEquals(View.VISIBLE, guide.tv_contact_explain.getVisibility());
        assertEquals(R.drawable.btn_auth_ok, tick(guide.iv_contact_check));
        guide.iv_file_guide.performClick();
        assertEquals(View.VISIBLE, guide.tv_file_explain.getVisibility());
        assertEquals(R.drawable.btn_auth_not_ok, tick(guide.iv_file_check));

        // The button requests all three permissions in this order; the same array is passed back
        // as the permissions argument of the results below.
        guide.btn_permission.performClick();
        String[] asked = shadowOf(guide).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(asked));
        // Clearing the queue lets the null check below see only activities started by the denied
        // result.
        shadowOf(guide).clearNextStartedActivities();
        // Here -1 is PERMISSION_DENIED and 0 is PERMISSION_GRANTED, so phone state is refused: the
        // guide shows a toast, opens nothing and leaves loadAuth false.
        guide.onRequestPermissionsResult(guide.PERMISSION_INIT, asked, new int[]{-1, 0, 0});
        assertEquals("필수 권한을 허용하셔야 이용 가능합니다.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(guide).getNextStartedActivity());
        assertFalse(app().getSharedPreferences("AppSetting", 0).getBoolean("loadAuth", false));

        // Only the storage result is denied in this call, yet the guide still stores loadAuth and
        // opens MainActivity.
        guide.onRequestPermissionsResult(guide.PERMISSION_INIT, asked, new int[]{0, 0, -1});
        assertTrue(app().getSharedPreferences("AppSetting", 0).getBoolean("loadAuth", false));
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void isCheckGrantsOrRequestsEachGroupWithItsCode() {
        // Each pair is a group name for isCheck and the request code it is expected to use when
        // asking.
        Object[][] groups = {{"Camera", 1}, {"Device", 2}, {"Location", 3}, {"SMS", 4}, {"Image", 5}, {"Album", 6},
                {"AlbumSingle", 7}, {"Voice", 8}, {"LocationWorld", 9}, {"Storage", 10}, {"Account", 11}};
        for (Object[] group : groups) {
            // A fresh activity for each group ensures getLastRequestedPermission reports only that
            // group's request.
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            PermissionCheck check = new PermissionCheck(activity);
            assertFalse(check.isCheck((String) group[0]));
            assertEquals(group[0].toString(), group[1], shadowOf(activity).getLastRequestedPermission().requestCode);
            String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
            grant(asked);
            assertTrue(group[0].toString(), check.isCheck((String) group[0]));
            // Revoking what was granted makes any later group that shares a permission start
            // ungranted again.
            shadowOf(app()).denyPermissions(asked);
        }
    }

    @Test
    public void refusedPermissionWithRationaleShowsTheSettingsDialog() {
        // With a rationale flagged for fine location, isCheck("Location") shows the settings
        // dialog instead of requesting, as the null request check confirms.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(new PermissionCheck(activity).isCheck("Location"));
        assertNull(shadowOf(activity).getLastRequestedPermission());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("알림", shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The dialog button's click is delivered through the main looper, so idling it is what
        // lets the settings activity start.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.taldazo.alumni.mjramp", settings.getDataString());
    }

    @Test
    public void imageViewerShowsDownloadsAndCloses() throws Exception {
        // Starts PortalServer on the default data, and writeImage then places a 24x16 PNG in its
        // store folder for the viewer to fetch.
        TestSupport.serveDefault();
        TestSupport.writeImage(new File(PortalServer.storeDir(), "viewer.png"), 24, 16);
        final ClickImage viewer = Robolectric.buildActivity(ClickImage.class, new Intent(app(), ClickImage.class)
                .putExtra("url", "https://api.server.example/upload/viewer.png")).setup().get();
        // Loading happens off the main thread; it is finished once the zoom attacher exists and
        // the progress dialog has closed.
        waitFor(() -> viewer.attacher != null && !viewer.progressDialog.isShowing());
        assertEquals(24, viewer.bitmap.getWidth());

        // Saving writes to ImageDownload under external storage, keeping the downloaded name and
        // format, as the PNG header and 16 pixel height confirm.
        viewer.iv_download.performClick();
        waitFor(() -> "파일이 저장되었습니다".equals(ShadowToast.getTextOfLatestToast()));
        File saved = new File(Environment.getExternalStorageDirectory(), "ImageDownload/viewer.png");
        byte[] png = Files.readAllBytes(saved.toPath());
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
        Bitmap bitmap = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(16, bitmap.getHeight());

        viewer.iv_close.performClick();
        assertTrue(viewer.isFinishing());

        // A url with no file in the store makes the load fail and show the failure toast.
        ClickImage failed = Robolectric.buildActivity(ClickImage.class, new Intent(app(), ClickImage.class)
                .putExtra("url", "https://api.server.example/upload/missing.png")).setup().get();
        waitFor(() -> "이미지를 로드하는데 실패했습니다.".equals(ShadowToast.getTextOfLatestToast()));
        failed.iv_download.performClick(); // no image to save
        // A download click with no loaded image must replace the failure toast with some other
        // message, never the saved one.
        waitFor(() -> !"이미지를 로드하는데 실패했습니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertNotEquals("파일이 저장되었습니다", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void databaseStartsWithRowZeroKeepsInsertsAndThrowsForMissingTable() throws Exception {
        DBHelper db = new DBHelper(app());
        // A new helper already holds one row "0"; select returns every value of the column joined
        // in insert order, so inserting 5 then 7 gives "057".
        assertEquals("0", db.select("auto", "MYDB"));
        db.insert("MYDB", "5");
        db.insert("MYDB", "7");
        assertEquals("057", db.select("auto", "MYDB"));
        try {
            // An unknown table name reaches SQLite unchanged, so both select and insert surface
            // its SQLException.
            db.select("auto", "NOTABLE");
            fail();
        } catch (SQLException expected) {
        }
        try {
            db.insert("NOTABLE", "1");
            fail();
        } catch (SQLException expected) {
        }
    }
}
