/*
 * Full-screen viewer that downloads the image named by the url extra, shows it with zoom gestures,
 * and can save it under ImageDownload in external storage. SetImage fetches and decodes the
 * picture in the background and leaves it in the shared bitmap field. SaveBitmap later compresses
 * that field to disk, so saving depends on a load having produced a bitmap. After each save
 * attempt, the file path is sent to the media scanner so galleries can list it.
 */
package com.taldazo.alumni.mjramp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ClickImage extends AppCompatActivity {

    ImageView iv_download, iv_close, iv_image;
    SetImage setImage;
    ProgressDialog progressDialog;
    /**
     * Read from the Intent in onCreate; both the download and the saved file name come from it.
     */
    String url = "";
    /**
     * Written by SetImage on its background thread and read by SaveBitmap; null until a load
     * succeeds.
     */
    Bitmap bitmap;
    /**
     * Absolute path of the latest save target, set in downloadImage and read by galleryAddPic.
     */
    String mCurrentPhotoPath;
    PhotoViewAttacher attacher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_click_image);
        url = getIntent().getStringExtra("url");
        iv_image = findViewById(R.id.iv_image);
        iv_image.setBackgroundColor(Color.BLACK);
        iv_download = findViewById(R.id.iv_download);
        iv_close = findViewById(R.id.iv_close);

        setImage = new SetImage();
        setImage.execute(url);

        iv_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadImage();
            }
        });

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void downloadImage() {
        File dir = new File(Environment.getExternalStorageDirectory(), "ImageDownload");
        // Takes the text after the last slash as the file name, so ".../img/photo.jpg" gives
        // "photo.jpg". With no slash, lastIndexOf returns -1 and the whole url is used.
        String imageName = url.substring(url.lastIndexOf('/') + 1, url.length());

        if (!dir.exists()) {
            Log.i("storageDirNotExist!!", dir.toString());
            // mkdirs also creates missing parent folders. A folder that cannot be made shows up
            // later as the FileNotFoundException text in SaveBitmap's toast.
            dir.mkdirs();
        }

        File imgFile = new File(dir, imageName);

        Log.i("downloadImage", imgFile.getAbsolutePath());
        mCurrentPhotoPath = imgFile.getAbsolutePath();
        new SaveBitmap(mCurrentPhotoPath).execute(imgFile);
    }

    /**
     * Broadcasts the saved file's URI so the media scanner indexes it.
     */
    private void galleryAddPic() {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(mCurrentPhotoPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
    }

    public class SetImage extends AsyncTask<String, Bitmap, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(ClickImage.this);
            progressDialog.setMessage("이미지를 불러오고 있습니다..");
            progressDialog.setTitle("이미지 로딩");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String file = strings[0];
            String result = "";
            Log.i("ClickImage URL", file);
            try {
                URL url = new URL(file);
                URLConnection conn = url.openConnection();
                conn.connect();

                BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
                bitmap = BitmapFactory.decodeStream(bis);

                // Views can only be changed on the main thread, so the decoded bitmap is handed to
                // onProgressUpdate through publishProgress.
                publishProgress(bitmap);

                bis.close();
                result = "success";
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(Bitmap... values) {
            super.onProgressUpdate(values);
            Bitmap bmp = values[0];
            iv_image.setImageBitmap(bmp);
            // PhotoViewAttacher adds zoom and pan gestures to the plain ImageView.
            attacher = new PhotoViewAttacher(iv_image);
            attacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // result stays empty when any exception was thrown during the download, which leads to
            // the failure toast.
            if (result.equals("success")) {
                Log.i("ClickImage", "Succuess Load Image");
            } else {
                Toast.makeText(ClickImage.this, "이미지를 로드하는데 실패했습니다.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public class SaveBitmap extends AsyncTask<File, Integer, String> {
        String imgPath = "";
        ProgressDialog mProgressDialog;

        public SaveBitmap(String imgPath) {
            this.imgPath = imgPath;
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(ClickImage.this);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // A maximum of 1 matches the single file passed in, so one progress step of 1 fills
            // the bar.
            mProgressDialog.setMax(1);
            mProgressDialog.setTitle("파일 저장중입니다.");
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(File... params) {
            String result = "";
            int count = params.length;
            OutputStream fos = null;
            try {
                fos = new FileOutputStream(params[0]);
                // PNG is lossless, so the quality argument of 100 has no effect. If bitmap is
                // still null, the NullPointerException lands in the Throwable catch and its text
                // becomes the toast.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
                result = "파일이 저장되었습니다";
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                result = e.toString();
            } catch (IOException e) {
                e.printStackTrace();
                result = e.toString();
            } catch (Throwable e) {
                result = e.toString();
            } finally {
                // Runs whether or not the write succeeded. The second close does nothing after a
                // successful first close, and releases the stream when an exception came before
                // it.
                galleryAddPic();
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // count is the number of File arguments, one from downloadImage, so this posts a
                // progress of 1 once.
                for (int i = 0; i < count; i++) {
                    publishProgress(1);
                }
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            mProgressDialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            // Shows either the saved message or the exception text set in doInBackground.
            Toast.makeText(ClickImage.this, s, Toast.LENGTH_LONG).show();
        }
    }
}
