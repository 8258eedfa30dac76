package com.example.yinleme.zhuanzhuandashi.manager;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

/** Video cover (first frame) for the video pickers; null when the file has no readable frame. */
public class JniManager {

    public static Bitmap getVideoCover(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
