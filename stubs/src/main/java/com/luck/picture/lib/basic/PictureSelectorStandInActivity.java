// Stand-in for PictureSelector v3's selection screen (library not served): a transparent activity that asks the system's image picker and hands the picks to the waiting OnResultCallbackListener.
package com.luck.picture.lib.basic;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PictureSelectorStandInActivity extends Activity {
    static final String EXTRA_MAX = "max";
    static OnResultCallbackListener<LocalMedia> pending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return;
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getIntExtra(EXTRA_MAX, 1) > 1);
        try {
            startActivityForResult(pick, PictureConfig.CHOOSE_REQUEST);
        } catch (ActivityNotFoundException e) {
            deliver(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ArrayList<LocalMedia> result = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            List<Uri> uris = new ArrayList<>();
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
            int max = getIntent().getIntExtra(EXTRA_MAX, 1);
            // The system picker takes no count limit, so extra picks are dropped: with max 9 and
            // 12 picks, the first 9 are kept.
            for (Uri uri : uris.subList(0, Math.min(max, uris.size()))) {
                try {
                    boolean isFile = "file".equals(uri.getScheme());
                    // For content uris, realPath is a copy under the cache, not the file on
                    // storage that the library gives.
                    result.add(new LocalMedia(isFile ? uri.getPath() : uri.toString(), isFile ? uri.getPath() : copyToCache(uri)));
                } catch (IOException | SecurityException e) {
                    // an unreadable pick is left out
                }
            }
        }
        // No picks, or only unreadable ones, reach the listener as onCancel.
        deliver(result.isEmpty() ? null : result);
    }

    private void deliver(ArrayList<LocalMedia> result) {
        OnResultCallbackListener<LocalMedia> listener = pending;
        pending = null;
        if (result != null) setResult(RESULT_OK, new Intent().putExtra(PictureConfig.EXTRA_RESULT_SELECTION, result));
        finish();
        if (listener == null) return;
        if (result != null) listener.onResult(result);
        else listener.onCancel();
    }

    /** Copies a content uri to a file under the cache, keeping its display name. */
    private String copyToCache(Uri uri) throws IOException {
        String name = "image_" + System.currentTimeMillis() + ".jpg";
        try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) name = cursor.getString(0);
        }
        File dir = new File(getCacheDir(), "picture_selector/" + System.nanoTime());
        dir.mkdirs();
        File out = new File(dir, name);
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream os = new FileOutputStream(out)) {
            if (in == null) throw new IOException("cannot open " + uri);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) os.write(buffer, 0, n);
        }
        return out.getAbsolutePath();
    }
}
