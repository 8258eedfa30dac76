// Stand-in for PictureSelector v3's PictureSelectionModel (library not served): keeps the choices the system picker honours (single/multiple, how many) and opens it.
package com.luck.picture.lib.basic;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

public final class PictureSelectionModel {
    private final Activity activity;
    private int selectionMode = SelectModeConfig.MULTIPLE;
    private int maxSelectNum = 9;

    PictureSelectionModel(Activity activity) {
        this.activity = activity;
    }

    // Preview, camera entry, GIF/WebP filters, sliding selection and the thumbnail engine belong to
    // the library's own gallery; the system picker has its own, so these only keep the chain going.
    public PictureSelectionModel isPreviewImage(boolean enable) {
        return this;
    }

    public PictureSelectionModel isDisplayCamera(boolean enable) {
        return this;
    }

    public PictureSelectionModel isGif(boolean enable) {
        return this;
    }

    public PictureSelectionModel isWebp(boolean enable) {
        return this;
    }

    public PictureSelectionModel isFastSlidingSelect(boolean enable) {
        return this;
    }

    public PictureSelectionModel setImageEngine(ImageEngine engine) {
        return this;
    }

    public PictureSelectionModel setSelectionMode(int mode) {
        selectionMode = mode;
        return this;
    }

    public PictureSelectionModel setMaxSelectNum(int max) {
        maxSelectNum = max;
        return this;
    }

    public void forResult(OnResultCallbackListener<LocalMedia> listener) {
        PictureSelectorStandInActivity.pending = listener;
        activity.startActivity(new Intent(activity, PictureSelectorStandInActivity.class)
                .putExtra(PictureSelectorStandInActivity.EXTRA_MAX, selectionMode == SelectModeConfig.SINGLE ? 1 : maxSelectNum));
    }
}
