/*
 * Renders each file of a batch job as a list row, and the row's look depends on the item's integer
 * status: 0 waiting, 5 detecting, 1 uploading, 3 converting, 4 downloading, 2 converted, -1
 * failed. convert reads the host PiLiangActivity's toolTitle to choose the thumbnail and the size
 * text. It also wires the preview, share and row-action buttons back to that activity. The
 * row-action button goes through handleDeleteClick, which edits activity.fileList, refreshes the
 * adapter and the progress, and restarts the activity's queue when a running item is removed or a
 * failed one is retried. Row views are recycled, so convert first puts the finished-row views back
 * to their default state.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.cadzhuanhuan.R
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean

import java.util.Locale

import unnamed.AppLogger
import unnamed.FileFormatUtil
import unnamed.ImageLoaderUtils
import unnamed.ToolRegistry

class PiLiangListAdapter(private val activity: PiLiangActivity, data: List<FileInForBean>?) :
    BaseQuickAdapter<FileInForBean, BaseViewHolder>(R.layout.item_piliang_list, data) {

    /**
     * Called for every visible row on each refresh, so listeners are set again each time and
     * always capture the item currently bound to this holder.
     */
    override fun convert(helper: BaseViewHolder, item: FileInForBean?) {
        val imageView = helper.getView<ImageView>(R.id.item_piliang_list_image)
        var initlayout = helper.getView<LinearLayout>(R.id.item_piliang_list_initlayout)
        var startlayout = helper.getView<LinearLayout>(R.id.item_piliang_list_startlayout)
        var secondTx = helper.getView<TextView>(R.id.item_piliang_list_status2)
        val firstTx = helper.getView<TextView>(R.id.item_piliang_list_status1)
        val beginSize = helper.getView<TextView>(R.id.item_piliang_list_size)
        val endSize = helper.getView<TextView>(R.id.item_piliang_list_size2)
        val line = helper.getView<View>(R.id.item_piliang_list_line)
        var jinduView = helper.getView<ProgressBar>(R.id.item_piliang_list_progressbar)
        var success = helper.getView<LinearLayout>(R.id.item_piliang_list_ok_layout)
        val caozuoView = helper.getView<ImageView>(R.id.item_piliang_list_caozuo)
        val previewView = helper.getView<RelativeLayout>(R.id.item_piliang_list_yulan)
        val shareView = helper.getView<RelativeLayout>(R.id.item_piliang_list_fenxiang)
        val vipImg = helper.getView<ImageView>(R.id.item_piliang_list_fenxiang_vip)
        val nameView = helper.getView<TextView>(R.id.item_piliang_list_name)
        nameView?.text = item?.name
        // Only a finished row shows the preview/share buttons and hides the row action.
        success.visibility = View.GONE
        caozuoView.visibility = View.VISIBLE

        // The four image tools show the source file itself as the thumbnail, with the jpg drawable
        // as placeholder. Every other tool shows an icon that ToolRegistry picks from the file's
        // type, falling back to the weizhi drawable.
        if (activity.toolTitle == "图片压缩" || activity.toolTitle == "图片格式转换" || activity.toolTitle == "HEIC转图片" || activity.toolTitle == "RAW转图片") {
            ImageLoaderUtils.loadImage(item?.path, imageView, R.drawable.jpg)
        } else {
            ImageLoaderUtils.loadImage(
                ToolRegistry.getInstance().getToolIcon(
                    activity,
                    FileFormatUtil.getFileType(item?.name),
                    1
                ),
                imageView,
                R.drawable.weizhi
            )
        }
        previewView.setOnClickListener(View.OnClickListener {
            activity.displayFile(item!!)
        })


        // Non-VIP users are sent to OpenVipActivity instead of sharing, and the handle type is
        // passed as the "handleType" extra.
        shareView.setOnClickListener(View.OnClickListener {
            // When App.isVip is "1" the file is shared directly. Otherwise OpenVipActivity opens,
            // carrying the activity's handle type.
            if (App.isVip == "1") {
                if (ToolRegistry.getInstance().isCompressionTool(activity.toolTitle)) {
                    activity.shareFile(item!!)
                } else {
                    activity.shareFile(item!!)
                }
            } else {
                activity.startActivity(Intent(activity, OpenVipActivity::class.java).putExtra("handleType", activity.handleType))
            }
        })

        // The VIP badge on the share button follows the same App.isVip == "1" test as the share
        // click, so it appears exactly when sharing would open the VIP screen.
        if (App.isVip == "1") {
            vipImg.visibility = View.GONE
        } else {
            vipImg.visibility = View.VISIBLE
        }


        // contains("压缩") is a substring test, so any tool title with that word qualifies, for
        // example "图片压缩". Only then does a finished row show before and after sizes and hide the
        // divider. All other rows show just the original size.
        if (item?.status == 2 && activity.toolTitle.contains("压缩")) {
            endSize.visibility = View.VISIBLE
            line.visibility = View.GONE
            endSize.text = "转换后：" + FileFormatUtil.formatFileSize(item?.newSize!!)
            beginSize.text = "转换前：" + FileFormatUtil.formatFileSize(item?.size!!)
        } else {
            endSize.visibility = View.GONE
            line.visibility = View.VISIBLE
            beginSize.text = FileFormatUtil.formatFileSize(item?.size!!)
        }

        // Progress comes straight from the item, so the activity must update item.progress and
        // notify the adapter for the bar to move.
        jinduView.progress = item?.progress!!

        // The row's views are handed over so that a retry can restyle this row in place instead of
        // waiting for the next bind.
        caozuoView.setOnClickListener {
            handleDeleteClick(
                item, activity, helper,
                initlayout, startlayout, jinduView, secondTx, caozuoView, it
            )
        }


        // Statuses 0 and 5 use the first layout with a single status text. Statuses 1, 3 and 4 use
        // the second layout with a progress bar and blue text. Each of these shows the delete
        // icon. A status outside this chain keeps the layouts left from the previous bind.
        if (item?.status == 0) {
            initlayout?.visibility = View.VISIBLE
            startlayout?.visibility = View.GONE
            firstTx.text = "等待中..."
            caozuoView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.piliang_del))
        } else if (item?.status == 1) {
            initlayout?.visibility = View.GONE
            startlayout?.visibility = View.VISIBLE
            jinduView.visibility = View.VISIBLE
            secondTx.text = "正在上传中..."
            secondTx.setTextColor(Color.parseColor("#3C76F8"))
            caozuoView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.piliang_del))
        } else if (item?.status == 3) {
            initlayout?.visibility = View.GONE
            startlayout?.visibility = View.VISIBLE
            jinduView.visibility = View.VISIBLE
            secondTx.text = "正在转换..."
            secondTx.setTextColor(Color.parseColor("#3C76F8"))
            caozuoView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.piliang_del))
        } else if (item?.status == 4) {
            initlayout?.visibility = View.GONE
            startlayout?.visibility = View.VISIBLE
            jinduView.visibility = View.VISIBLE
            secondTx.text = "正在下载..."
            secondTx.setTextColor(Color.parseColor("#3C76F8"))
            caozuoView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.piliang_del))
        } else if (item?.status == 5) {
            initlayout?.visibility = View.VISIBLE
            startlayout?.visibility = View.GONE
            firstTx.text = "检测中..."
            caozuoView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.piliang_del))
        } else if (item?.status == 2) {
            initlayout?.visibility = View.VISIBLE
            startlayout?.visibility = View.GONE
            firstTx.text = "转换成功"
            success.visibility = View.VISIBLE
            caozuoView.visibility = View.GONE
            if (activity.toolTitle == "图片压缩" || activity.toolTitle == "图片格式转换" || activity.toolTitle == "HEIC转图片" || activity.toolTitle == "RAW转图片") {
                ImageLoaderUtils.loadImage(item?.newFilePath, imageView, R.drawable.jpg)
            } else {
                // For non-image tools the output is shown as an image when its type, uppercased,
                // appears in the uppercased imageSuffixes string. This is a substring check, not
                // an exact match against a list. Otherwise the output type's tool icon is used.
                if (ToolRegistry.imageSuffixes.uppercase(Locale.getDefault()).contains(
                        FileFormatUtil.getFileType(
                            FileFormatUtil.getFileName(item?.newFilePath)
                        ).uppercase(Locale.getDefault())
                    )
                ) {
                    ImageLoaderUtils.loadImage(item?.newFilePath, imageView, R.drawable.jpg)
                } else {
                    ImageLoaderUtils.loadImage(
                        ToolRegistry.getInstance().getToolIcon(
                            activity,
                            FileFormatUtil.getFileType(FileFormatUtil.getFileName(item?.newFilePath)),
                            1
                        ),
                        imageView,
                        R.drawable.weizhi
                    )
                }
            }
            nameView?.text = FileFormatUtil.getFileName(item?.newFilePath)
        } else if (item?.status == -1) {
            jinduView.visibility = View.GONE
            secondTx.text = "转换遇到点问题，请重新转换..."
            secondTx.setTextColor(Color.parseColor("#FF5563"))
            initlayout?.visibility = View.GONE
            startlayout?.visibility = View.VISIBLE
            caozuoView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.piliang_reset))
        }
    }

    /**
     * Kept in the companion so it holds no adapter state; everything it touches arrives as
     * arguments or through the activity.
     */
    companion object {
        // Removes the task from the list (cancelling it if it is running) or re-queues a failed one.
        fun handleDeleteClick(
            item: FileInForBean?,
            activity: PiLiangActivity,
            helper: BaseViewHolder?,
            initlayout: LinearLayout?,
            startlayout: LinearLayout?,
            jinduView: ProgressBar?,
            secondTx: TextView?,
            caozuoView: ImageView?, view: View
        ) {
            AppLogger.logTag("upRecord", "删除任务的状态status:" + item?.status)
            // Each branch that removes an item uses helper.layoutPosition as the fileList index,
            // which assumes the adapter's rows line up one-to-one with activity.fileList.
            // notifyDataSetChanged then rebinds every row, and initProgress recomputes the overall
            // progress.
            when (item?.status) {
                // Waiting (0) and detecting (5) items have not started work, so removing the row
                // is enough and the queue is left alone.
                0 -> {
                    activity.fileList.removeAt(helper!!.layoutPosition)
                    activity.adapter?.notifyDataSetChanged()
                    activity.initProgress()
                }
                5 -> {
                    activity.fileList.removeAt(helper!!.layoutPosition)
                    activity.adapter?.notifyDataSetChanged()
                    activity.initProgress()
                }
                // Converting (3) and downloading (4) items first report "2" for activity.fileKey,
                // then disposeAll stops the running work before the row is removed.
                3 -> {
                    activity.reportFileStatus("2", activity.fileKey)
                    AppLogger.logTag("tag", "2")
                    activity.disposeAll()
                    activity.fileList.removeAt(helper!!.layoutPosition)
                    activity.adapter?.notifyDataSetChanged()
                    activity.initProgress()
                    // isProcessing is cleared before processNext is scheduled so the next queued
                    // item can start.
                    activity.isProcessing = false
                    // Handler() with no argument binds to the looper of the calling thread, here
                    // the click's main thread, so processNext runs there 1000 ms later.
                    Handler().postDelayed({
                        activity.processNext()
                    }, 1000)
                }
                4 -> {
                    activity.reportFileStatus("2", activity.fileKey)
                    AppLogger.logTag("tag", "3")
                    activity.disposeAll()
                    activity.fileList.removeAt(helper!!.layoutPosition)
                    activity.adapter?.notifyDataSetChanged()
                    activity.initProgress()
                    activity.isProcessing = false
                    Handler().postDelayed({
                        activity.processNext()
                    }, 1000)
                }
                // An uploading (1) item is cancelled and removed like 3 and 4, but no status is
                // reported.
                1 -> {
                    activity.disposeAll()
                    activity.fileList.removeAt(helper!!.layoutPosition)
                    activity.adapter?.notifyDataSetChanged()
                    activity.initProgress()
                    activity.isProcessing = false
                    Handler().postDelayed({
                        activity.processNext()
                    }, 1000)
                }
                -1 -> {
                    // Retry puts the item back to waiting (0) and restyles the row directly. The
                    // second layout's bar, text and icon are preset for the upload that follows.
                    item?.status = 0
                    helper?.setText(R.id.item_piliang_list_status1, "等待中...")
                    initlayout?.visibility = View.VISIBLE
                    startlayout?.visibility = View.GONE
                    jinduView!!.visibility = View.VISIBLE
                    jinduView.progress = 0
                    secondTx!!.text = "正在上传中..."
                    secondTx.setTextColor(Color.parseColor("#3C76F8"))
                    caozuoView!!.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.piliang_del))
                    activity.updateProgress()
                    // The queue restarts only when nothing is processing; processNext itself
                    // returns while a job runs.
                    if (!activity.isProcessing) {
                        Handler().postDelayed({ activity.processNext() }, 1000)
                    }
                }
            }
        }
    }

}
