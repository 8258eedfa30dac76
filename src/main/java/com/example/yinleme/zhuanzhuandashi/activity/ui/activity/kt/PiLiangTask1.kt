package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import java.io.File
import unnamed.ew

/**
 * Batch CAD转图片, grey mode: one page to grey (ffmpeg hue=s=0) into the owner's tempDir, named
 * "<prefix>_<page>". The task that finishes last posts what 4; a failed page is left out.
 */
class PiLiangTask1(
    private val prefix: String?,
    private val files: Array<File>,
    private val index: Int,
    private val owner: PiLiangActivity,
    private val bean: FileInForBean,
    private val handler: PiLiangHandler
) : Runnable {
    override fun run() {
        val input = files[index].absolutePath
        val output = owner.tempDir + (prefix + "_" + files[index].name).replace('\'', '_').replace('"', '_')
        val quoted = if (input.contains('\'')) "\"" + input + "\"" else "'$input'"
        ew.a("-i $quoted -vf hue=s=0 -c:a copy -y '$output'").l().a()
        if (handler.finished.incrementAndGet() == files.size) {
            handler.finished.set(0)
            handler.sendMessage(handler.obtainMessage(4, bean))
        }
    }
}
