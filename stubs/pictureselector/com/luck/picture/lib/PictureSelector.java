/* Stand-in for PictureSelector (com.luck.picture.lib): opens the stand-in picker for a result, or the picture
   preview, for an Activity or a support Fragment; written for this app's calls. */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {
    static final String EXTRA_RESULT = "picture_selector_result";

    private final Activity activity;
    private final Fragment fragment;

    private PictureSelector(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    /** The result goes to this activity's onActivityResult. */
    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity, null);
    }

    /** The result goes to this fragment's onActivityResult. */
    public static PictureSelector create(Fragment fragment) {
        return new PictureSelector(null, fragment);
    }

    /** Picks images (the only type this stand-in knows) from the pictures folder. */
    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(this, false);
    }

    /** The stand-in has no camera: it hands back the newest picture in the pictures folder, as if just taken. */
    public PictureSelectionModel openCamera(int mimeType) {
        return new PictureSelectionModel(this, true);
    }

    /**
     * Shows the pictures full screen from position on.
     * @param showSave whether a button saves the shown picture (into the pictures folder)
     */
    public void externalPicturePreview(int position, boolean showSave, List<LocalMedia> medias) {
        externalPicturePreview(position, showSave, null, medias);
    }

    /**
     * @param directoryPath folder the save button writes to
     */
    public void externalPicturePreview(int position, boolean showSave, String directoryPath, List<LocalMedia> medias) {
        Intent intent = new Intent(context(), PicturePreviewActivity.class)
                .putExtra(PicturePreviewActivity.EXTRA_POSITION, position)
                .putExtra(PicturePreviewActivity.EXTRA_SHOW_SAVE, showSave)
                .putExtra(PicturePreviewActivity.EXTRA_DIRECTORY, directoryPath)
                .putExtra(PicturePreviewActivity.EXTRA_MEDIAS, new ArrayList<>(medias));
        if (fragment != null) {
            fragment.startActivity(intent);
        } else {
            activity.startActivity(intent);
        }
    }

    /** The pictures a picker result carries; empty when there are none. */
    @SuppressWarnings("unchecked")
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = data == null ? null : (List<LocalMedia>) data.getSerializableExtra(EXTRA_RESULT);
        return result != null ? result : new ArrayList<LocalMedia>();
    }

    Context context() {
        return fragment != null ? fragment.getActivity() : activity;
    }

    void startForResult(Intent intent, int requestCode) {
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
