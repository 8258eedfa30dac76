package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.view.View

/** Continues with the task: video/image compression opens the picker, anything
 *  else shows the loading dialog and starts the conversion. */
internal class CompressClickListener(private val activity: VideoCompressActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        // Only these two exact labels open the picker. Any other type, including an empty one,
        // takes the conversion path.
        if (activity.getFileType().equals("视频压缩") || activity.getFileType().equals("图片压缩")) {
            activity.openFilePicker()
        } else {
            // The dialog is shown before the start call so it is already up while the conversion
            // runs.
            activity.showLoadingDialog()
            activity.startCompress()
        }
    }
}
