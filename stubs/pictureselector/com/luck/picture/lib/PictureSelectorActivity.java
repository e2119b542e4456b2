/* Stand-in for the picker screen of PictureSelector (com.luck.picture.lib). There is no gallery or camera here:
   started for a result, it hands back the pictures already chosen and then the newest pictures in the device's
   pictures folder, up to the maximum, and finishes (cancelled when there is none). */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class PictureSelectorActivity extends Activity {
    static final String EXTRA_MAX = "max_select_num";
    static final String EXTRA_SELECTED = "selected_medias";

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int max = getIntent().getIntExtra(EXTRA_MAX, 9);
        ArrayList<LocalMedia> result = new ArrayList<>();
        Set<String> paths = new HashSet<>();
        List<LocalMedia> selected = (List<LocalMedia>) getIntent().getSerializableExtra(EXTRA_SELECTED);
        if (selected != null) {
            for (LocalMedia media : selected) {
                // Pictures already chosen are always handed back (up to max), whereas in
                // PictureSelector the user may uncheck them first.
                if (result.size() < max && paths.add(media.getPath())) result.add(media);
            }
        }
        List<File> files = new ArrayList<>();
        // Only the public pictures folder is read, with images found by file name; PictureSelector
        // lists the images the media store knows in every folder.
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), files);
        // newest first
        Collections.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        for (File file : files) {
            if (result.size() >= max) break;
            if (paths.add(file.getPath())) result.add(new LocalMedia(file.getPath()));
        }
        if (result.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(PictureSelector.EXTRA_RESULT, result));
        }
        finish();
    }

    /** Adds the image files under dir, subfolders included. */
    private static void collect(File dir, List<File> out) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            String name = child.getName().toLowerCase(Locale.ROOT);
            if (child.isDirectory()) {
                collect(child, out);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                    || name.endsWith(".gif") || name.endsWith(".webp") || name.endsWith(".bmp")) {
                out.add(child);
            }
        }
    }
}
