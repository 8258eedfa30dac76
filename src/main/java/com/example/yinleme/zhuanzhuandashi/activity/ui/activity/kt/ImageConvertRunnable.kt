/*
 * Re-encodes one source image in the format that PiLiangActivity.targetFormat names and writes it
 * to bean.newFilePath on whatever thread runs it. The activity's taskHandled receives the result
 * of compress. A what-1 message carrying the bean is sent afterwards, whether or not the write
 * succeeded.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import java.io.FileOutputStream
import unnamed.AppLogger
import unnamed.FileFormatUtil

/**
 * Converts one image on the device into the batch's target format (jpg/jpeg/png/webp) at
 * bean.newFilePath; transparent pixels become white for JPEG. PiLiangHandler (what 1) ends the row.
 */
class ImageConvertRunnable(private val bean: FileInForBean, private val activity: PiLiangActivity) : Runnable {
    override fun run() {
        try {
            var bitmap = BitmapFactory.decodeFile(bean.path)
            // Any value other than png or webp, jpg and jpeg included, falls through to JPEG.
            val format = when (activity.targetFormat) {
                "png" -> Bitmap.CompressFormat.PNG
                "webp" -> Bitmap.CompressFormat.WEBP
                else -> Bitmap.CompressFormat.JPEG
            }
            if (format == Bitmap.CompressFormat.JPEG) {
                bitmap = FileFormatUtil.replaceBitmapColor2(bitmap, Color.TRANSPARENT, Color.WHITE)
            }
            // 100 is the top of compress's 0–100 quality scale, and PNG ignores it. use closes the
            // stream even if compress throws.
            FileOutputStream(bean.newFilePath).use { activity.taskHandled = bitmap.compress(format, 100, it) }
        } catch (e: Exception) {
            AppLogger.log("error==" + e.message)
        }
        activity.handler.sendMessage(activity.handler.obtainMessage(1, bean))
    }
}
