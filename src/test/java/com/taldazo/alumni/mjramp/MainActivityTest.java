/*
 * Exercises MainActivity end to end: the start url, pages chosen by push and share extras, the
 * WebView clients and settings, the back key, downloads, and the OKPlugin JavaScript bridge. Each
 * bridge action starts an activity for result, which the test answers with receiveResult. Where
 * the result must carry an image, the test writes it to the file named by EXTRA_OUTPUT before
 * answering. Upload checks then wait for the page to receive an insertImage call and compare the
 * file PortalServer stored with the local bytes. The gallery is a small ContentProvider filled
 * with two images, one turned by 90 degrees, so orientation handling and quality can be checked.
 */
package com.taldazo.alumni.mjramp;

import static com.taldazo.alumni.mjramp.TestSupport.app;
import static com.taldazo.alumni.mjramp.TestSupport.grant;
import static com.taldazo.alumni.mjramp.TestSupport.startMain;
import static com.taldazo.alumni.mjramp.TestSupport.waitFor;
import static com.taldazo.alumni.mjramp.TestSupport.writeImage;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import portalstub.PortalServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    /**
     * The portal url MainActivity loads by default; push and share tests expect their query
     * parameters appended to it.
     */
    static final String BASE = "https://app.alumni-portal.example/?cbidx=1";
    /**
     * The two storage permissions that album and image viewer jobs need before they run.
     */
    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Before
    public void serve() throws Exception {
        TestSupport.serveDefault();
        // FileProvider keeps its roots in a static cache; each test has its own storage folders
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    static WebAppInterface bridge(MainActivity main) {
        // Returns the object MainActivity registered with the WebView under the JavaScript name
        // OKPlugin, so tests can call bridge methods as the page would.
        return (WebAppInterface) shadowOf(main.webView).getJavascriptInterface("OKPlugin");
    }

    static String page(MainActivity main) {
        // The last url passed to loadUrl; javascript: calls into the page are loaded this way too,
        // so this also returns the last page call.
        return shadowOf(main.webView).getLastLoadedUrl();
    }

    static Intent nextForResult(MainActivity main) {
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    /**
     * The file a camera, pick or crop intent was asked to write to; tests write their image there
     * to act as that other app.
     */
    static File output(Intent intent) {
        return new File(((Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
    }

    /** Waits for insertImage(type, url) in the page; the stand-in stored exactly the file's bytes at that url. */
    static void assertUploaded(final MainActivity main, String type, File file) throws Exception {
        // After the prefix comes the stored file name, ending at "');", so the substring extracts
        // the name the server gave the upload.
        final String prefix = "javascript:insertImage('" + type + "','https://api.server.example/upload/";
        waitFor(() -> page(main) != null && page(main).startsWith(prefix));
        String name = page(main).substring(prefix.length(), page(main).indexOf("');"));
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(new File(PortalServer.storeDir(), name).toPath()));
    }

    static Set<String> stored() {
        // Names currently in the server's store folder; tests compare before and after sets to
        // find new uploads.
        return new HashSet<>(Arrays.asList(PortalServer.storeDir().list()));
    }

    @Test
    public void versionCheckAsksForUpdateOnlyWhenTheServerIsNewer() throws Exception {
        startMain();
        // The stored market version appears once the version check reply arrives; with the default
        // data it is "1.0".
        waitFor(() -> "1.0".equals(app().getSharedPreferences("AppVersion", 0).getString("market", "")));
        // The short sleep and idle give any update dialog time to appear, so its absence means the
        // versions matched.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A private data folder with no members or places, whose version file says "1.1", so the
        // next start sees a newer version.
        File data = TestSupport.data(new String[0], new String[0]);
        TestSupport.write(new File(data, "version/1.txt"), "1.1");
        TestSupport.serve(data);
        startMain();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("업데이트 확인", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void noNetworkShowsTheNetworkDialog() {
        // No active network makes MainActivity show the network dialog and load no page at all.
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MainActivity main = startMain();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("네트워크 연결", shadowOf(dialog).getTitle());
        assertNull(page(main));
    }

    @Test
    public void pushCodeAndShareTypeChooseThePage() throws Exception {
        // Each row pairs a bcode with the query it should add; for "a12" the digits after the
        // letter become sno, and "x9" is expected to open pushList.
        String[][] push = {{"n", "&go=okNotice"}, {"a12", "&go=ask&sno=12"}, {"m", "&go=memAuth"}, {"x9", "&go=pushList"}};
        for (String[] c : push) {
            assertEquals(BASE + c[1], page(startMain(new Intent(app(), MainActivity.class).putExtra("bcode", c[0]))));
        }
        Intent a = new Intent(app(), MainActivity.class).putExtra("type", "A").putExtra("TextStr", "동문 소식").putExtra("CBIDX", "7");
        // Type A text is URL-encoded as UTF-8 before being added to the query, so Korean text
        // travels intact.
        assertEquals(BASE + "&go=bbswrite&text=" + URLEncoder.encode("동문 소식", "UTF-8") + "&gocbidx=7", page(startMain(a)));
        Intent b = new Intent(app(), MainActivity.class).putExtra("type", "B").putExtra("Bidx", "5").putExtra("GoCbidx", "7");
        assertEquals(BASE + "&go=binfo&bidx=5&gocbidx=7", page(startMain(b)));
        Intent talk = new Intent(app(), MainActivity.class).putExtra("type", "C").putExtra("isTalk", true)
                .putExtra("MIDX", "33").putExtra("UnderCBIDX", "7");
        assertEquals(BASE + "&go=memInfo&MIDX=33&gocbidx=7", page(startMain(talk)));
        // When ContentURL is given it is loaded as is, without the base url or any added
        // parameters.
        Intent content = new Intent(app(), MainActivity.class).putExtra("type", "C")
                .putExtra("ContentURL", "https://app.alumni-portal.example/board/9");
        assertEquals("https://app.alumni-portal.example/board/9", page(startMain(content)));
    }

    @Test
    public void pullToRefreshReloadsThePortal() {
        MainActivity main = startMain();
        main.webView.loadUrl("https://app.alumni-portal.example/board/9");
        // SwipeRefreshLayout exposes no getter for its listener, so it is read by reflection and
        // called the way a pull would call it.
        SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(main.refreshLayout, "mListener");
        listener.onRefresh();
        // A refresh returns to the base url from any page and also counts exactly one reload.
        assertEquals(BASE, page(main));
        assertEquals(1, shadowOf(main.webView).getReloadInvocations());
    }

    @Test
    public void webViewClientsKeepWebLinksOpenOtherSchemesAndGrantLocation() {
        MainActivity main = startMain();
        WebViewClient client = shadowOf(main.webView).getWebViewClient();
        // False keeps https links inside the WebView; a tel: link returns true and is handed to
        // the system as ACTION_VIEW.
        assertFalse(client.shouldOverrideUrlLoading(main.webView, "https://app.alumni-portal.example/board/9"));
        assertTrue(client.shouldOverrideUrlLoading(main.webView, "tel:0212345678"));
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:0212345678", dial.getDataString());
        main.refreshLayout.setRefreshing(true);
        // A finished page load stops the refresh spinner.
        client.onPageFinished(main.webView, BASE);
        assertFalse(main.refreshLayout.isRefreshing());

        final boolean[] allowed = {false};
        shadowOf(main.webView).getWebChromeClient().onGeolocationPermissionsShowPrompt(BASE,
                (origin, allow, retain) -> allowed[0] = allow);
        assertTrue(allowed[0]);

        // file pages reach no other file or origin; a secure page loads no plain http content
        WebSettings settings = main.webView.getSettings();
        assertFalse(settings.getAllowFileAccessFromFileURLs());
        assertFalse(settings.getAllowUniversalAccessFromFileURLs());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, settings.getMixedContentMode());
    }

    @Test
    public void backKeyDependsOnThePage() throws Exception {
        // Built without loadAuth, this activity opens the permission guide and loads no page, so
        // back must not finish it.
        MainActivity guideFirst = Robolectric.buildActivity(MainActivity.class).setup().get();
        guideFirst.onBackPressed(); // no page loaded yet
        assertFalse(guideFirst.isFinishing());

        MainActivity main = startMain();
        main.webView.loadUrl("https://app.alumni-portal.example/members/meminfo/3");
        main.onBackPressed();
        // Member info pages hand back to the page through evaluateJavascript instead of loadUrl.
        assertEquals("javascript:getLocalStorage()", shadowOf(main.webView).getLastEvaluatedJavascript());

        main.webView.loadUrl("https://app.alumni-portal.example/board/9");
        main.onBackPressed();
        assertEquals("javascript:nativeBtnControl();", page(main));

        main.webView.loadUrl("https://app.alumni-portal.example/home/main");
        main.onBackPressed();
        assertEquals("한번 더 누르면 종료됩니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // The second press still finishes the activity 1.5 seconds after the first, so the exit
        // window is longer than that.
        Thread.sleep(1500);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void downloadIsHandedToTheDownloadManager() {
        MainActivity main = startMain();
        // The title comes from the file name inside the Content-Disposition header.
        shadowOf(main.webView).getDownloadListener().onDownloadStart("https://app.alumni-portal.example/files/7",
                "UA", "inline; filename=\"회의록.pdf\"", "application/pdf", 10);
        DownloadManager manager = app().getSystemService(DownloadManager.class);
        assertEquals(1, shadowOf(manager).getRequestCount());
        assertEquals("회의록.pdf", shadowOf(shadowOf(manager).getRequest(0)).getTitle().toString());
        assertEquals("다운로드가 완료되었습니다", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bridgeControlsTheWindowAndThePage() {
        MainActivity main = startMain();
        WebAppInterface bridge = bridge(main);
        bridge.setStatusBarColor("#FF0000");
        bridge.disableRefresh();
        bridge.clearCache();
        // Idling runs whatever the bridge posted to the main thread before the window, refresh and
        // cache are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.RED, main.getWindow().getStatusBarColor());
        assertFalse(main.refreshLayout.isEnabled());
        assertTrue(shadowOf(main.webView).wasClearCacheCalled());
        bridge.enableRefresh();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.refreshLayout.isEnabled());

        // getAccount reports the first account, so the permission and one account are set up
        // first.
        grant(Manifest.permission.GET_ACCOUNTS);
        shadowOf(AccountManager.get(app())).addAccount(new Account("alumni@example.com", "com.google"));
        bridge.getAccount();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:insertAccount('alumni@example.com');", page(main));

        main.insertAuthNum("4321");
        assertEquals("javascript:insertAuthNum('4321');", page(main));
    }

    @Test
    public void cameraPhotoIsCroppedAndUploaded() throws Exception {
        // Camera needs storage as well as camera permission; the capture result then leads
        // straight to a crop request.
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        MainActivity main = startMain();
        bridge(main).camera("profile");
        Intent camera = nextForResult(main);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent());
        Intent crop = nextForResult(main);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // A 40x30 image written where the crop was told to save stands in place of real cropping;
        // that file is what gets uploaded.
        File cropped = writeImage(output(crop), 40, 30);
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent());
        assertUploaded(main, "profile", cropped);

        bridge(main).camera("profile");
        // A cancelled capture only shows the cancel toast.
        shadowOf(main).receiveResult(nextForResult(main), Activity.RESULT_CANCELED, null);
        assertEquals("사진찍기를 취소하였습니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingPermissionIsAskedThenTheJobGoesOnOnce() {
        MainActivity main = startMain();
        bridge(main).viewImage("https://api.server.example/upload/photo.png");
        // Without storage permission, viewImage asks with the image code and holds the job until
        // the result arrives.
        assertEquals(PermissionCheck.MY_PERMISSION_IMAGE, shadowOf(main).getLastRequestedPermission().requestCode);
        // Clearing first means the two checks below count only activities started by the
        // permission result.
        shadowOf(main).clearNextStartedActivities();
        grant(STORAGE);
        main.onRequestPermissionsResult(PermissionCheck.MY_PERMISSION_IMAGE,
                shadowOf(main).getLastRequestedPermission().requestedPermissions, new int[]{0, 0});
        assertEquals(ClickImage.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The held job runs exactly once: no second viewer follows the first.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void albumSingleIsPickedCroppedAndUploaded() throws Exception {
        grant(STORAGE);
        MainActivity main = startMain();
        bridge(main).albumSingle("bbs", 1);
        Intent pick = nextForResult(main);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked image is expected in the pick intent's EXTRA_OUTPUT file; the returned
        // content uri only has to be present.
        File picked = writeImage(output(pick), 30, 30);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/5")));
        assertUploaded(main, "bbs", picked);
    }

    /** The gallery: MediaStore images with DATA and ORIENTATION. */
    public static class Gallery extends ContentProvider {
        /**
         * Rows shared by every query; each is a file path then an orientation in degrees, in the
         * order of the projection the caller asks for.
         */
        static final List<Object[]> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Chooses both gallery images in AlbumSelect (high quality) and hands its result to MainActivity. */
    static File[] chooseTwoInAlbum(MainActivity main, String type, int rate) throws Exception {
        // Both images are 40x20 JPEGs; only their stored orientation differs, 90 for turned and 0
        // for upright.
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        File turned = writeImage(new File(dir, "turned.jpg"), 40, 20), upright = writeImage(new File(dir, "upright.jpg"), 40, 20);
        Gallery.rows.clear();
        Gallery.rows.add(new Object[]{turned.getPath(), 90});
        Gallery.rows.add(new Object[]{upright.getPath(), 0});
        // Registering under MediaStore.AUTHORITY makes AlbumSelect's image queries reach Gallery.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        bridge(main).album(type, rate);
        Intent select = nextForResult(main);
        // AlbumSelect is built from the very intent MainActivity started, so it gets the same
        // extras.
        AlbumSelect album = Robolectric.buildActivity(AlbumSelect.class, select).setup().get();
        album.lv_album.setItemChecked(0, true);
        album.lv_album.setItemChecked(1, true);
        // Checking both rows and the quality box, then OK, sets the result that is handed back to
        // MainActivity unchanged.
        album.cb_better.setChecked(true);
        album.btn_ok.performClick();
        shadowOf(main).receiveResult(select, Activity.RESULT_OK, shadowOf(album).getResultIntent());
        return new File[]{turned, upright};
    }

    @Test
    public void albumMultiUploadsEachImageRotatedAtTheChosenQuality() throws Exception {
        grant(STORAGE);
        MainActivity main = startMain();
        final Set<String> before = stored();
        File upright = chooseTwoInAlbum(main, "bbs", 0)[1];
        // With rate 0 both images upload straight away without crop, so the test waits for two new
        // stored files.
        waitFor(() -> stored().size() == before.size() + 2);
        Set<String> uploads = stored();
        uploads.removeAll(before);
        ByteArrayOutputStream best = new ByteArrayOutputStream();
        // The upright image recompressed at JPEG quality 100 is the expected high quality upload;
        // one stored file must match it byte for byte.
        BitmapFactory.decodeFile(upright.getPath()).compress(Bitmap.CompressFormat.JPEG, 100, best);
        Set<String> sizes = new HashSet<>();
        boolean bestQuality = false;
        for (String name : uploads) {
            File file = new File(PortalServer.storeDir(), name);
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            sizes.add(bitmap.getWidth() + "x" + bitmap.getHeight());
            bestQuality |= Arrays.equals(best.toByteArray(), Files.readAllBytes(file.toPath()));
        }
        // The turned image is stored rotated to 20x40 while the upright one stays 40x20.
        assertEquals(new HashSet<>(Arrays.asList("20x40", "40x20")), sizes);
        assertTrue(bestQuality);
    }

    @Test
    public void albumMultiWithCropRateCropsAndUploadsEachThenStops() throws Exception {
        grant(STORAGE);
        MainActivity main = startMain();
        File[] chosen = chooseTwoInAlbum(main, "bbs", 1);
        for (File source : chosen) {
            Intent crop = nextForResult(main);
            // With rate 1 each chosen image is sent to crop in turn, shared through the
            // FileProvider authority.
            assertEquals(FileProvider.getUriForFile(app(), "com.taldazo.alumni.mjramp.fileprovider", source), crop.getData());
            File cropped = writeImage(output(crop), 20, 20);
            shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent());
            assertUploaded(main, "bbs", cropped);
        }
        // After the second upload no further crop starts and OKFunction.multiImgCnt is back to
        // zero.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertEquals(0, OKFunction.multiImgCnt);

        // a cancelled crop ends the run
        chooseTwoInAlbum(main, "bbs", 1);
        // Cancelling the first crop shows the cancel toast and drops the remaining image.
        shadowOf(main).receiveResult(nextForResult(main), Activity.RESULT_CANCELED, null);
        assertEquals("사진편집을 취소하였습니다.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void voiceInputGoesToThePageAndItsAudioIsSaved() throws Exception {
        grant(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = startMain();
        bridge(main).voice();
        Intent speech = nextForResult(main);
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        File audio = File.createTempFile("voice", ".amr");
        Files.write(audio.toPath(), "#!AMR voice".getBytes("UTF-8"));
        // The result carries both the recognized text and a uri to the recorded audio, which
        // MainActivity copies.
        shadowOf(main).receiveResult(speech, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(audio))
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("반갑습니다"))));
        String prefix = "javascript:insertText('반갑습니다','";
        assertTrue(page(main), page(main).startsWith(prefix));
        // The page gets the text and a file name; that name locates the copy in the audio folder
        // under external storage.
        String fileName = page(main).substring(prefix.length(), page(main).indexOf("');"));
        File saved = new File(Environment.getExternalStorageDirectory(), "TaldazoAudio/" + fileName);
        assertArrayEquals(Files.readAllBytes(audio.toPath()), Files.readAllBytes(saved.toPath()));

        bridge(main).voice();
        shadowOf(main).receiveResult(nextForResult(main), Activity.RESULT_CANCELED, null);
        // A cancelled recognition returns no data and shows the no-result toast.
        assertEquals("결과 값이 전달되지 않았습니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void viewImageOpensTheImageViewer() {
        grant(STORAGE);
        MainActivity main = startMain();
        bridge(main).viewImage("https://api.server.example/upload/photo.png");
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(ClickImage.class.getName(), viewer.getComponent().getClassName());
        assertEquals("https://api.server.example/upload/photo.png", viewer.getStringExtra("url"));
    }

    @Test
    public void mapResultsOpenTheMemberInThePage() {
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = startMain();
        bridge(main).aroundMap();
        Intent around = nextForResult(main);
        assertEquals(AroundMap.class.getName(), around.getComponent().getClassName());
        // The returned MIDX is passed to the page with the name of the map it came from.
        shadowOf(main).receiveResult(around, Activity.RESULT_OK, new Intent().putExtra("MIDX", "77"));
        assertEquals("javascript:goMemberInfo('77','aroundMap');", page(main));

        bridge(main).aroundMapWorld();
        Intent world = nextForResult(main);
        assertEquals(AroundMapWorld.class.getName(), world.getComponent().getClassName());
        shadowOf(main).receiveResult(world, Activity.RESULT_OK, new Intent().putExtra("MIDX", "78"));
        assertEquals("javascript:goMemberInfo('78','aroundMapWorld');", page(main));
    }
}
