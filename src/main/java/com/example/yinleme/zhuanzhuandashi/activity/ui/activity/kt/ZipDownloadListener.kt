/*
 * Same flow as ResultDownloadListener, except the saved path is the download task's own target
 * path rather than one passed in. Both callbacks end in finishResultDownload; the error callback
 * reports the serialized download bean first.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.view.View
import com.example.yinleme.zhuanzhuandashi.bean.DownFileInForBean
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.google.gson.Gson
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadSampleListener

/** Download of a batch result that comes as a zip (data.downloadurl); the task knows its target path. */
class ZipDownloadListener(
    private val activity: PiLiangActivity,
    private val bean: FileInForBean,
    private val downBean: DownFileInForBean,
    private val layout: View
) : FileDownloadSampleListener() {
    override fun completed(task: BaseDownloadTask) {
        finishResultDownload(activity, bean, activity.fileKey, task.targetFilePath, true)
    }

    override fun error(task: BaseDownloadTask, e: Throwable) {
        activity.reportError(Gson().toJson(downBean), "下载文件错误==$e")
        // The target path is passed here too, but finishResultDownload stores it on the bean only
        // when ok is true.
        finishResultDownload(activity, bean, activity.fileKey, task.targetFilePath, false)
    }
}
