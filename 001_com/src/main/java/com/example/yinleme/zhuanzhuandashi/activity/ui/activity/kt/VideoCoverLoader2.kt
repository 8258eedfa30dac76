package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.graphics.Bitmap
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.example.yinleme.cadzhuanhuan.R
import com.example.yinleme.zhuanzhuandashi.bean.VideoFileBean
import com.example.yinleme.zhuanzhuandashi.manager.JniManager

import kotlin.jvm.internal.Ref

class VideoCoverLoader2(
    private val bean: VideoFileBean?,
    private val imageRef: Ref.ObjectRef<ImageView?>,
    private val activity: FindVideoActivity
) : Runnable {
    /**
     * Runs on a worker thread, so fetching the cover does not block the UI.
     */
    override fun run() {
        val bitmapRef = Ref.ObjectRef<Bitmap?>()
        bitmapRef.element = JniManager.getVideoCover(bean?.path)
        // Views must be updated on the UI thread, hence post; a null bitmap falls back to
        // no_video.
        imageRef.element!!.post {
            if (bitmapRef.element != null) {
                imageRef.element!!.setImageBitmap(bitmapRef.element)
            } else {
                imageRef.element!!.setImageDrawable(
                    ContextCompat.getDrawable(activity, R.drawable.no_video)
                )
            }
        }
    }
}
