/*
 * Stand-in for the telegramgallery picture picker (the device's gallery): lists the image files in
 * the device's pictures folder; a tap picks one, and "完成" (or reaching the limit) returns the
 * picked file paths as PHOTOS.
 */
package com.tangxiaolv.telegramgallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

public class GalleryActivity extends Activity {

    public static final String PHOTOS = "PHOTOS";
    private static final String SINGLE_PHOTO = "SINGLE_PHOTO";
    private static final String LIMIT = "LIMIT";

    private final ArrayList<String> mPicked = new ArrayList<>();

    public static void openActivity(Activity activity, boolean singlePhoto, int limitPickPhoto, int requestCode) {
        Intent intent = new Intent(activity, GalleryActivity.class);
        intent.putExtra(SINGLE_PHOTO, singlePhoto);
        intent.putExtra(LIMIT, limitPickPhoto);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int limit = getIntent().getBooleanExtra(SINGLE_PHOTO, false) ? 1 : getIntent().getIntExtra(LIMIT, 1);
        final ArrayList<String> images = new ArrayList<>();
        // Only files lying directly in the public Pictures folder are listed, with no subfolders
        // and no media-store query, so the camera roll and other albums that the library's picker
        // shows do not appear here.
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName().toLowerCase();
                if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
                    images.add(file.getPath());
                }
            }
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button done = new Button(this);
        done.setText("完成");
        ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, images));
        layout.addView(done);
        layout.addView(list);
        setContentView(layout);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = images.get(position);
                if (!mPicked.remove(path)) {
                    mPicked.add(path);
                }
                if (mPicked.size() >= limit) {
                    finishWithPhotos();
                }
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithPhotos();
            }
        });
    }

    private void finishWithPhotos() {
        setResult(RESULT_OK, new Intent().putExtra(PHOTOS, mPicked));
        finish();
    }
}
