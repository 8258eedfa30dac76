package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.bean.FileCountBean
import unnamed.AppStateUtils
import unnamed.FileOperationUtils
import unnamed.VipManager

/** Handles the usage-count response: stores the count, then for type "2" either
 *  runs the task directly (logged in), lets a guest continue while free uses
 *  remain, or goes to the upgrade path once they are used up. */
internal class FileCountHandler(
    private val type: String,
    private val activity: VideoCompressActivity,
) : (FileCountBean?) -> Unit {
    override fun invoke(bean: FileCountBean?) {
        // If the response is null or its code is not 1, nothing changes and the stored count is
        // left as it was.
        if (bean == null) return
        if (bean.getCode() != 1) return
        // The count is stored before the type check, so every type updates it.
        App.usedCount = bean.getData()
        if (type == "2") {
            val token = activity.mApp.getToken()
            if (token.length > 0) {
                activity.compressFile()
            } else {
                // The guest count comes from preferences under "youkecishu", defaulting to 0.
                if (activity.spUtils.getInt("youkecishu", 0) < App.freeLimit) {
                    // This is the same as usedCount < freeLimit. For example, with freeLimit 3,
                    // counts 0–2 may continue.
                    if (App.usedCount <= App.freeLimit - 1) {
                        if (activity.getFileType() == "视频压缩" || activity.getFileType() == "图片压缩") {
                            // compression jobs skip the size check
                        } else if (FileOperationUtils.getFileSize(activity.getSelectedFileInfo()?.path) > 100 * 1024 * 1024) {
                            // other conversions are limited to 100M
                            activity.dismissLoadingDialog()
                            // 100 * 1024 * 1024 = 104,857,600 bytes. Sizes at exactly that value
                            // still pass.
                            activity.showHintDialog("您的文件大小已超过100M,<br />请选择其他文件。", null, null)
                            return
                        }
                        if (AppStateUtils.isVip(activity)) {
                            // page-limit hint with open-vip / continue buttons
                            activity.dismissLoadingDialog()
                            val openVip = OpenVipClickListener(activity)
                            val startNow = CompressClickListener(activity)
                            activity.showHintDialog(
                                "非会员用户仅支持转换文档前" + App.previewPageCount + "页,<br />如需转换全部内容请开通会员。",
                                openVip, startNow,
                            )
                        } else {
                            if (activity.getFileType() == "视频压缩" || activity.getFileType() == "图片压缩") {
                                activity.openFilePicker()
                            } else {
                                activity.startCompress()
                            }
                        }
                        // Returning here keeps guests with remaining uses out of the upgrade path
                        // below.
                        return
                    }
                }
                // free uses exhausted
                activity.dismissLoadingDialog()
                // The jump happens before the size check, so oversized files still trigger it.
                VipManager.getInstance().jumpToVip(activity, activity.getHandleType())
                if (activity.getFileType() == "视频压缩" || activity.getFileType() == "图片压缩") {
                    // compression jobs skip the size check
                } else if (FileOperationUtils.getFileSize(activity.getSelectedFileInfo()?.path) > 100 * 1024 * 1024) {
                    activity.showHintDialog("您的文件大小已超过100M,<br />请选择其他文件。", null, null)
                    return
                }
                // This is reached only for compression jobs or files within the size limit.
                activity.showDialog(activity.getHandleType())
            }
        }
    }
}
