/*
 * Loads one video's cover on a worker thread and shows it in a list item's ImageView. JniManager
 * decodes the cover from the bean's path. The result is then posted to the view, and the no_video
 * drawable is used when decoding returns null.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.graphics.Bitmap
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.example.yinleme.cadzhuanhuan.R
import com.example.yinleme.zhuanzhuandashi.bean.VideoFileBean
import com.example.yinleme.zhuanzhuandashi.manager.JniManager

import kotlin.jvm.internal.Ref

class VideoCoverLoader(
    private val bean: VideoFileBean?,
    private val imageRef: Ref.ObjectRef<ImageView?>,
    private val activity: FindVideoActivity
) : Runnable {
    override fun run() {
        val bitmapRef = Ref.ObjectRef<Bitmap?>()
        bitmapRef.element = JniManager.getVideoCover(bean?.path)
        // View.post moves the image assignment onto the UI thread, because the ImageView must not
        // be changed from the worker thread.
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
