/*
 * Carries out the device actions the web page asks for: camera capture, single or multiple album
 * picks with optional cropping, upload of the resulting images, an image viewer, speech input, two
 * map screens, status bar colour, badge reset and a server log call. Several actions are gated by
 * PermissionCheck.isCheck, and those that expect a reply start an activity with their own request
 * code (1001, 1002, 2001 to 2006). Values needed when a reply comes back are kept in private
 * SharedPreferences: "Upload"/"Function" holds the upload type, "Crop"/"Rate" the crop ratio and
 * "Photo" the pending file. Uploads run on new threads and report back to the page through a
 * JavaScript insertImage call made on the UI thread.
 */
package com.taldazo.alumni.mjramp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.webkit.WebView;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Scanner;

public class OKFunction {
    MainActivity activity;
    WebView webView;
    PermissionCheck permission;
    /**
     * Each createImageFile call overwrites mCurrentPhotoPath, so it names the latest file made
     * here.
     */
    String mCurrentPhotoPath, currentVoicePath;
    Uri photoURI, albumURI;
    /**
     * Static, so the multi-crop queue and its position are shared by every instance.
     * cropImageMulti crops the path at multiImgCnt, and this class only ever resets the count to
     * 0.
     */
    static int multiImgCnt = 0;
    static ArrayList<String> multiImgPaths = new ArrayList<>();

    public OKFunction(MainActivity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
        permission = new PermissionCheck(activity);
    }

    /**
     * Each name opens its own private preferences file, so "Crop", "Photo", "Upload" and the
     * others never share keys.
     */
    SharedPreferences pref(String name) {
        return activity.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    String cbidx() {
        return activity.getResources().getString(R.string.cbidx);
    }

    //이미지 파일 생성
    File createImageFile() throws IOException {
        // The name uses a timestamp accurate to the second, and createTempFile adds a unique part,
        // so two calls in the same second still get distinct files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", storageDir);
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    //크롭 결과가 저장될 파일 (MCurrentPhotoPath 저장)
    private File createCropFile() throws IOException {
        File cropFile = createImageFile();
        albumURI = Uri.fromFile(cropFile);
        // commit writes synchronously, so the path is stored before the crop activity that fills
        // this file is started.
        pref("Photo").edit().putString("MCurrentPhotoPath", mCurrentPhotoPath).commit();
        return cropFile;
    }

    //크롭 옵션 (비율 rate:1, 0이면 자유 비율)
    private Intent putCropExtras(Intent intent) {
        // The default of 1 gives a square crop. For example, rate 3 sends aspectX 3 and aspectY 1
        // for a 3:1 frame, while 0 or less sends no aspect extras and leaves the ratio free.
        int rate = pref("Crop").getInt("Rate", 1);
        // The crop app must be allowed to read the source and to write into albumURI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");
        if (rate > 0) {
            intent.putExtra("aspectX", rate);
            intent.putExtra("aspectY", 1);
        }
        intent.putExtra("scale", true);
        // albumURI must already be set by createCropFile, which is why every caller makes the crop
        // file before calling this.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, albumURI);
        return intent;
    }

    public void captureCamera(String type) {
        // The type is stored before the permission check, so it changes even when the capture does
        // not start.
        pref("Upload").edit().putString("Function", type).commit();
        if (permission.isCheck("Camera")) {
            try {
                File photoFile = createImageFile();
                // The authority is the package name plus ".fileprovider". It must match a
                // FileProvider registered under that name, or getUriForFile throws.
                photoURI = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", photoFile);
                // With EXTRA_OUTPUT set, the camera returns no image in its result, so this stored
                // URI is what locates the photo afterwards.
                pref("Photo").edit().putString("PhotoURI", photoURI.toString()).commit();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                activity.startActivityForResult(intent, 2001);
            } catch (IOException e) {
                Log.e("captureCamera", e.toString());
            }
        }
    }

    public void cropSingleImage(Uri uri) {
        try {
            // Called for its side effect of setting albumURI; the returned file is not needed
            // here.
            createCropFile();
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            activity.startActivityForResult(putCropExtras(intent), 2004);
        } catch (IOException e) {
            Log.e("cropSingleImage", e.toString());
        }
    }

    public void getAlbumSingle(String type, int rate) {
        pref("Upload").edit().putString("Function", type).commit();
        // The rate is saved so that putCropExtras below and a later uploadImages read the same
        // value.
        pref("Crop").edit().putInt("Rate", rate).commit();
        if (permission.isCheck("AlbumSingle")) {
            try {
                createCropFile();
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                // ACTION_PICK carries the crop extras, which ask the picker to crop straight into
                // albumURI.
                activity.startActivityForResult(putCropExtras(intent), 2003);
            } catch (IOException e) {
                Log.e("getAlbumSingle", e.toString());
            }
        }
    }

    public void getAlbum(String type) {
        pref("Upload").edit().putString("Function", type).commit();
        if (permission.isCheck("Album")) {
            // AlbumSelect replies with "uris", "orientations" and "quality" extras.
            activity.startActivityForResult(new Intent(activity, AlbumSelect.class), 2002);
        }
    }

    public void uploadImages(ArrayList<String> paths, ArrayList<Integer> orientations) {
        // A positive rate means every picked image must be cropped first. The paths are queued and
        // cropped one at a time, and the orientations are not used on this path.
        if (pref("Crop").getInt("Rate", 1) > 0) {
            multiImgPaths = paths;
            multiImgCnt = 0;
            cropImageMulti();
            return;
        }
        // Without cropping, each image is decoded, rotated by its stored orientation, re-encoded
        // as JPEG at quality 100 when the "Better" flag is set or 70 otherwise, written to a new
        // file and uploaded on its own thread. A failure on one image is logged and the loop moves
        // on to the next.
        int quality = pref("Better").getBoolean("Flag", false) ? 100 : 70;
        for (int i = 0; i < paths.size(); i++) {
            try {
                Bitmap bitmap = BitmapFactory.decodeFile(paths.get(i));
                Matrix matrix = new Matrix();
                matrix.postRotate(orientations.get(i));
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                File file = createImageFile();
                FileOutputStream fos = new FileOutputStream(file);
                rotated.compress(Bitmap.CompressFormat.JPEG, quality, fos);
                fos.close();
                uploadFile(file.getAbsolutePath());
            } catch (Exception e) {
                Log.e("uploadImages", e.toString());
            }
        }
    }

    /**
     * Handles one queued image per call under request code 2005. Once multiImgCnt reaches the list
     * size, which an empty list does at once, it resets the count to 0 and starts nothing.
     */
    public void cropImageMulti() {
        if (multiImgCnt < multiImgPaths.size()) {
            try {
                createCropFile();
                Intent intent = new Intent("com.android.camera.action.CROP");
                intent.setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider",
                        new File(multiImgPaths.get(multiImgCnt))), "image/*");
                activity.startActivityForResult(putCropExtras(intent), 2005);
            } catch (IOException e) {
                Log.e("cropImageMulti", e.toString());
            }
        } else {
            multiImgCnt = 0;
        }
    }

    public void uploadFile(final String path) {
        // Read here on the calling thread, so the upload keeps this type even if "Function"
        // changes while the upload runs.
        final String type = pref("Upload").getString("Function", "");
        final String uploadURL = "https://api.server.example/api_ajax/ajax_upload_image.php?CBIDX=" + cbidx() + "&FUNCTION=" + type;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String boundary = "*****" + System.currentTimeMillis();
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(uploadURL).openConnection();
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
                    DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                    // The body is a single multipart part named uploaded_file, carrying the file's
                    // base name and its bytes copied in 1024-byte chunks, followed by the closing
                    // boundary.
                    dos.writeBytes("--" + boundary + "\r\n");
                    dos.writeBytes("Content-Disposition: form-data; name=\"uploaded_file\";filename=\"" + new File(path).getName() + "\"\r\n\r\n");
                    FileInputStream fis = new FileInputStream(path);
                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = fis.read(buffer)) != -1) {
                        dos.write(buffer, 0, read);
                    }
                    fis.close();
                    dos.writeBytes("\r\n--" + boundary + "--\r\n");
                    dos.flush();
                    dos.close();
                    int resCode = conn.getResponseCode();
                    Log.i("uploadFile", "resCode : " + resCode);
                    if (resCode == HttpURLConnection.HTTP_OK) {
                        // The "\\A" delimiter makes Scanner return the whole body as one token,
                        // which is trimmed and used as the image URL. An empty body makes next()
                        // throw, and the outer catch logs it. Other response codes are only
                        // logged.
                        final String imageURL = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next().trim();
                        // WebView calls must happen on the UI thread, hence the hand-off from this
                        // worker thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl("javascript:insertImage('" + type + "','" + imageURL + "');");
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.e("uploadFile", e.toString());
                }
            }
        }).start();
    }

    public void viewImage(String url) {
        pref("clickImage").edit().putString("url", url).commit();
        if (permission.isCheck("Image")) {
            Intent intent = new Intent(activity, ClickImage.class);
            intent.putExtra("url", url);
            activity.startActivity(intent);
        }
    }

    public void speechVoice() {
        if (permission.isCheck("Voice")) {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ko-KR");
            // These string-named extras ask the recognizer to also return the recorded audio, in
            // AMR format.
            intent.putExtra("android.speech.extra.GET_AUDIO_FORMAT", "audio/AMR");
            intent.putExtra("android.speech.extra.GET_AUDIO", true);
            activity.startActivityForResult(intent, 2006);
        }
    }

    public void aroundMap() {
        if (permission.isCheck("Location")) {
            activity.startActivityForResult(new Intent(activity, AroundMap.class), 1001);
        }
    }

    public void aroundMapWorld() {
        if (permission.isCheck("LocationWorld")) {
            activity.startActivityForResult(new Intent(activity, AroundMapWorld.class), 1002);
        }
    }

    public void setStatusBarColor() {
        // setStatusBarColor on the window exists only from API 21, so older devices keep their
        // colour. A stored string goes through Color.parseColor, which throws
        // IllegalArgumentException for a value it cannot read. With no stored value,
        // colorPrimaryDark is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String color = pref("StatusBar").getString("Color", null);
            activity.getWindow().setStatusBarColor(color == null
                    ? ContextCompat.getColor(activity, R.color.colorPrimaryDark) : Color.parseColor(color));
        }
    }

    public void setBadgeCountClear() {
        // Broadcasts a count of 0 naming this package and MainActivity, for any receiver of this
        // action.
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", 0);
        intent.putExtra("badge_count_package_name", activity.getPackageName());
        intent.putExtra("badge_count_class_name", MainActivity.class.getName());
        activity.sendBroadcast(intent);
    }

    public void checkPermission() {
        activity.startActivity(new Intent(activity, AppPermission.class));
    }

    public void sendLogMsgPHP(final String msg) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The message is URL-encoded as UTF-8. getResponseCode sends the GET and waits
                    // for the status; the body is never read.
                    HttpURLConnection conn = (HttpURLConnection) new URL("https://api.server.example/api_ajax/ajax_app_log.php?CBIDX="
                            + cbidx() + "&MSG=" + URLEncoder.encode(msg, "UTF-8")).openConnection();
                    Log.i("sendLogMsgPHP", "resCode : " + conn.getResponseCode());
                    conn.disconnect();
                } catch (Exception e) {
                    Log.e("sendLogMsgPHP", e.toString());
                }
            }
        }).start();
    }
}
