package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.graphics.BitmapFactory
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import java.io.File

/**
 * Batch CAD转图片, jpg below "100": re-encodes one page at the chosen quality into the owner's
 * saveFolder (saveBitmapToFolder). The task that finishes last posts what 5.
 */
class PiLiangTask2(
    private val files: Array<File>,
    private val index: Int,
    private val owner: PiLiangActivity,
    private val bean: FileInForBean,
    private val handler: PiLiangHandler
) : Runnable {
    override fun run() {
        val bitmap = BitmapFactory.decodeFile(files[index].absolutePath)
        if (bitmap != null) {
            owner.saveBitmapToFolder(bitmap, files[index].name, bean)
        }
        if (handler.finished.incrementAndGet() == files.size) {
            handler.finished.set(0)
            handler.sendMessage(handler.obtainMessage(5, bean))
        }
    }
}
