/*
 * Binds each video row: it shows the type and size, restores the checkbox, and loads the cover
 * asynchronously. Tapping the checkbox or the whole row runs the same gate before a file is
 * selected. When the member-limit switch is on for a VIP, that gate checks the quota first, and
 * then it always checks the activity's maximum count. Unchecking is never gated. The bean's
 * isCheck flag holds the selection.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.widget.CheckBox
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.cadzhuanhuan.R
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.bean.VideoFileBean

import java.util.Locale

import kotlin.jvm.internal.Ref

import unnamed.FileFormatUtil
import unnamed.FileOperationUtils
import unnamed.ThreadPoolManager
import unnamed.ToastUtils

class VideoFileAdapter(
    private val activity: FindVideoActivity,
    mData: List<VideoFileBean>?
) : BaseQuickAdapter<VideoFileBean, BaseViewHolder>(R.layout.item_find_video_list, mData) {
    override fun convert(holder: BaseViewHolder?, bean: VideoFileBean?) {
        // Views are kept in Ref boxes, so the listeners and the cover loader below share one
        // reference.
        val imageRef = Ref.ObjectRef<ImageView?>()
        imageRef.element = holder?.getView(R.id.item_find_video_list_im)
        holder?.setText(R.id.item_find_video_list_type, FileFormatUtil.getFileType(bean?.fileName).lowercase(Locale.getDefault()))
        holder?.setText(R.id.item_find_video_list_size, FileFormatUtil.formatFileSize(FileOperationUtils.getFileSize(bean?.path)))
        val checkRef = Ref.ObjectRef<CheckBox?>()
        checkRef.element = holder?.getView(R.id.item_find_video_list_check)
        // Restores the checkbox from the bean on each bind. This requires a non-null bean.
        checkRef.element!!.isChecked = bean?.isCheck!!

        val coverLoader = VideoCoverLoader(bean, imageRef, activity)
        ThreadPoolManager.getInstance().execute(coverLoader)
        checkRef.element?.setOnCheckedChangeListener { button, isChecked ->
            if (button.isPressed) {
                if (isChecked) {
                    val checked = activity.getCheckedCount()
                    // The quota applies only when the switch is "1" and the user is a VIP.
                    if (App.memberLimitSwitch == "1") {
                        if (App.isVip == "1") {
                            // -1 means the quota is unknown. The tick is reverted, the usage
                            // record is requested again, and the user is asked to retry.
                            if (activity.remainingTimes == -1) {
                                checkRef.element!!.isChecked = false
                                activity.requestUsageRecord()
                                ToastUtils.show("获取会员信息失败,请重试!")
                                return@setOnCheckedChangeListener
                            }
                            // Example: with remainingTimes 3 and 3 files checked, a fourth is
                            // refused. With 2 checked, the tick moves on to the max-count check.
                            if (checked >= activity.remainingTimes) {
                                checkRef.element!!.isChecked = false
                                activity.showConvertLimitDialog(activity.remainingTimes, activity.fileType)
                                return@setOnCheckedChangeListener
                            }
                        }
                    }
                    if (checked >= activity.getMaxCount()) {
                        checkRef.element!!.isChecked = false
                        ToastUtils.show("最多可以选择${activity.getMaxCount()}份文件!")
                        return@setOnCheckedChangeListener
                    }
                }
                // Reached for an uncheck or an allowed check. The count is recomputed from the
                // activity, not kept locally.
                bean?.isCheck = isChecked
                activity.updateSelectedCount(activity.getCheckedCount())
            }
        }
        holder?.itemView?.setOnClickListener {
            // This gate matches the checkbox gate. The box was not touched here, so a refused tap
            // just returns and has nothing to revert.
            if (!bean?.isCheck!!) {
                val checked = activity.getCheckedCount()
                if (App.memberLimitSwitch == "1") {
                    if (App.isVip == "1") {
                        if (activity.remainingTimes == -1) {
                            activity.requestUsageRecord()
                            ToastUtils.show("获取会员信息失败,请重试!")
                            return@setOnClickListener
                        }
                        if (checked >= activity.remainingTimes) {
                            activity.showConvertLimitDialog(activity.remainingTimes, activity.fileType)
                            return@setOnClickListener
                        }
                    }
                }
                if (checked >= activity.getMaxCount()) {
                    ToastUtils.show("最多可以选择${activity.getMaxCount()}份文件!")
                    return@setOnClickListener
                }
            }
            if (bean != null) {
                bean.isCheck = !bean.isCheck
            }
            // This programmatic change is not pressed, so the checkbox listener ignores it.
            checkRef.element!!.isChecked = bean?.isCheck!!
            activity.updateSelectedCount(activity.getCheckedCount())
        }
    }
}
