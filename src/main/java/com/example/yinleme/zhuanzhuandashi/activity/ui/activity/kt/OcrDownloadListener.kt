/*
 * FileDownloader callback that finishes the download of one OCR result for a PiLiangActivity file
 * bean. Both outcomes are passed to finishResultDownload with the bean, the fileId and the task's
 * target path; they differ only in the success flag.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.view.View
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadSampleListener
import unnamed.AppLogger

/** Download of an OCR result (a zip from the OCR service's download URL). */
class OcrDownloadListener(
    private val startMillis: Long,
    private val activity: PiLiangActivity,
    private val bean: FileInForBean,
    private val fileId: String?,
    private val url: String,
    private val layout: View
) : FileDownloadSampleListener() {
    override fun completed(task: BaseDownloadTask) {
        // Elapsed time is counted from the startMillis value passed in by whoever created this
        // listener.
        AppLogger.logTag("ocr", "下载用时" + (System.currentTimeMillis() - startMillis) + "ms")
        finishResultDownload(activity, bean, fileId, task.targetFilePath, true)
    }

    override fun error(task: BaseDownloadTask, e: Throwable) {
        activity.reportError(url, "下载文件错误==$e")
        finishResultDownload(activity, bean, fileId, task.targetFilePath, false)
    }
}
