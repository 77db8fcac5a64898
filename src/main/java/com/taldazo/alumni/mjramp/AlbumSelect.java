/*
 * Shows every image in the device's external media store, newest first, as a multiple-choice list
 * of file paths. On OK it hands the caller a result holding the file URIs of the checked rows,
 * their orientations in the same order, and a quality string taken from the checkbox. The paths
 * and orientations lists are filled once in onCreate and stay parallel to the list rows.
 */
package com.taldazo.alumni.mjramp;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

// 앨범 다중 선택 화면
public class AlbumSelect extends Activity {
    ListView lv_album;
    CheckBox cb_better;
    Button btn_ok;
    /**
     * Parallel to orientations: both are appended in the same cursor loop, so index i in each
     * list, and row i of the list view, describe one image.
     */
    ArrayList<String> paths = new ArrayList<>();
    ArrayList<Integer> orientations = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_select);
        lv_album = findViewById(R.id.lv_album);
        cb_better = findViewById(R.id.cb_better);
        btn_ok = findViewById(R.id.btn_ok);

        // Column 0 is the file path and column 1 the orientation in degrees, which matches the
        // getString(0) and getInt(1) reads below.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves both lists empty, so no rows are shown and OK returns empty lists.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
                orientations.add(cursor.getInt(1));
            }
            cursor.close();
        }
        lv_album.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, paths));

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Parcelable> uris = new ArrayList<>();
                ArrayList<Integer> selectOrientations = new ArrayList<>();
                // get(i) is false for rows never checked. For example, with rows 1 and 3 checked
                // out of five, uris holds paths 1 and 3 and selectOrientations holds their two
                // orientations, in that order.
                SparseBooleanArray checked = lv_album.getCheckedItemPositions();
                for (int i = 0; i < paths.size(); i++) {
                    if (checked.get(i)) {
                        uris.add(Uri.fromFile(new File(paths.get(i))));
                        selectOrientations.add(orientations.get(i));
                    }
                }
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("uris", uris);
                intent.putIntegerArrayListExtra("orientations", selectOrientations);
                // Only the two strings "better" and "normal" are ever sent.
                intent.putExtra("quality", cb_better.isChecked() ? "better" : "normal");
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
