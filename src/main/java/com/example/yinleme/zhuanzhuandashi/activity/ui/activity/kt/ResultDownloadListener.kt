/*
 * Finishes a batch result download. Both listener callbacks end in finishResultDownload, which
 * reports the task status and stores the key on the bean. On success it also stores the result
 * path, then posts a message to the activity's handler. For CAD转图片, a successful download is first
 * moved into a fresh folder under the app temp path, unzipped if it is a zip, so the page tasks
 * can read the images there; the handler then gets what 3 instead of what 1.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.view.View
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.bean.DownFileInForBean
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.google.gson.Gson
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadSampleListener
import java.io.File
import unnamed.FileFormatUtil

/** Download of one batch result file (data.fileurl) to savePath. */
class ResultDownloadListener(
    private val activity: PiLiangActivity,
    private val bean: FileInForBean,
    private val downBean: DownFileInForBean,
    private val savePath: String,
    private val layout: View
) : FileDownloadSampleListener() {
    override fun completed(task: BaseDownloadTask) {
        finishResultDownload(activity, bean, activity.fileKey, savePath, true)
    }

    override fun error(task: BaseDownloadTask, e: Throwable) {
        // The serialized download bean is reported before the shared finish path runs with ok
        // false, so the error path still reaches the handler, with what 1.
        activity.reportError(Gson().toJson(downBean), "下载文件错误==$e")
        finishResultDownload(activity, bean, activity.fileKey, savePath, false)
    }
}

/**
 * Ends the row's server job after its download: reports the download state, keeps the result in
 * the bean and hands over to PiLiangHandler (what 1; CAD转图片 first unpacks its pages into
 * downloadPath and goes on with what 3).
 */
internal fun finishResultDownload(activity: PiLiangActivity, bean: FileInForBean, key: String?, path: String, ok: Boolean) {
    activity.disposeSafe(activity.downloadDisposable)
    activity.updateTaskStatus(if (ok) "1" else "2", key)
    bean.key = key
    activity.taskHandled = ok
    var what = 1
    if (ok) {
        bean.newFilePath = path
        if (activity.toolTitle == "CAD转图片") {
            what = 3
            try {
                // Each success gets a new folder named by the current time in milliseconds, e.g.
                // App.APP_TEMP_PATH + "1700000000000/", and activity.downloadPath is overwritten
                // to name it.
                activity.downloadPath = App.APP_TEMP_PATH + System.currentTimeMillis() + "/"
                FileFormatUtil.createDir(activity.downloadPath)
                val file = File(path)
                if (file.name.endsWith(".zip")) {
                    FileFormatUtil.unzipFile(file, activity.downloadPath)
                    file.delete()
                } else {
                    file.renameTo(File(activity.downloadPath + file.name))
                }
            } catch (e: Exception) {
                // An exception while unpacking sends the failure outcome instead: taskHandled
                // false and what 1, while the status "1" already sent above stays as it is.
                activity.taskHandled = false
                what = 1
            }
        }
    }
    activity.handler.sendMessage(activity.handler.obtainMessage(what, bean))
}
