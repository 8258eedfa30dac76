/*
 * Binds each FileInForBean to a row of FileListActivity, showing its name, origin, date, size and
 * an icon or thumbnail, and routes checkbox changes and row taps into the companion functions.
 * Selection state lives on the beans themselves in isCheck, and the activity's flags (inProgress,
 * isBatch, isAllChecked, editing) decide whether a tap selects, confirms or opens. Every selection
 * attempt first passes the 100M limit and the member size limit, then the batch rules, and only
 * then is isCheck written and the count shown again through showSelectedCount. The opening helpers
 * each call loadPageCount first for PDF-like work and send the item on as JSON, falling back to a
 * password prompt when the error message says so.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.google.gson.Gson

import java.text.SimpleDateFormat

import kotlin.jvm.internal.Ref

import com.blankj.utilcode.util.TimeUtils
import unnamed.FileOperationUtils
import unnamed.ImageLoaderUtils
import unnamed.ToastUtils
import unnamed.ToolRegistry
import unnamed.FileFormatUtil

/**
 * The rows of FileListActivity. A tap opens the file in its tool (FileListActivity.openFileByType);
 * in merge and batch modes it ticks the file, within the size and count limits.
 * The adapter reads filesList.element only once, here. Assigning a new list to the Ref afterwards
 * does not change what the adapter shows.
 */
class FileListAdapter(
    filesList: Ref.ObjectRef<List<FileInForBean>>,
    private val activity: FileListActivity
) :
    BaseQuickAdapter<FileInForBean, BaseViewHolder>(
        R.layout.item_files_list3,
        filesList.element
    ) {

    /**
     * Runs for every row the list binds, including recycled views, so every view property set
     * conditionally here must also be reset for the other case. The name's selected state and the
     * listeners are therefore set on each call, and this item replaces whatever the view showed
     * before.
     */
    public override fun convert(helper: BaseViewHolder?, item: FileInForBean?) {
        // 获取视图
        val fileNameTextView = helper?.getView<TextView>(R.id.item_files_list3_name)
        // Both listeners registered at the end of this method capture this holder's box together
        // with the current item.
        var checkBox = helper?.getView<CheckBox>(R.id.item_files_list3_check)

        // 设置文件名
        // A null holder throws here.
        fileNameTextView!!.text = item?.name
        // The origin is shown after a fixed prefix, and a null origin is turned into text by the
        // string concatenation.
        helper?.setText(R.id.item_files_list3_laizi, "来自：" + item?.origin)

        // 设置CheckBox状态
        if (activity.inProgress || activity.isBatch) {
            checkBox!!.visibility = View.VISIBLE
            // The box is forced visible and its state taken from the item only in selection modes.
            // A null item or a null isCheck throws here, and the same holds for time, size and
            // isIspwd below.
            checkBox!!.isChecked = item?.isCheck!!
        }
        // 设置选中状态
        fileNameTextView.isSelected = !activity.inProgress && !activity.isBatch

        // 设置日期
        // This gives minute precision in the device's default locale and time zone.
        val dateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm")
        // TimeUtils formats the item's millisecond time with the pattern above. For example, 0 ms
        // shows as 1970/01/01 08:00 on a device set to UTC+8.
        helper?.setText(R.id.item_files_list3_time, TimeUtils.millis2String(item?.time!!, dateFormat))

        // 设置文件大小
        val fileSize = item?.size!!
        // The raw byte count from the bean is turned into readable text by FileFormatUtil, and the
        // same size field is not read again anywhere in this adapter.
        val formattedFileSize = FileFormatUtil.formatFileSize(fileSize)
        helper?.setText(R.id.item_files_list3_size, formattedFileSize)

        // 设置文件图标或缩略图
        val fileIconImageView = helper?.getView<ImageView>(R.id.item_files_list3_image)
        // A password-protected file always shows the fixed pwdpdf drawable, whatever the tool.
        // Only the two image-conversion titles load the file itself as a thumbnail, with jpg as
        // the fallback. Every other title gets a tool icon chosen by the file's type, with weizhi
        // as the fallback.
        if (item?.isIspwd!!) {
            ImageLoaderUtils.loadImage(R.drawable.pwdpdf, fileIconImageView, R.drawable.weizhi)
        } else if (activity.fileTitle != "HEIC转图片" && activity.fileTitle != "RAW转图片") {
            // The icon comes from ToolRegistry, looked up by the activity and by the type
            // FileFormatUtil derives from the path.
            val iconResId = ToolRegistry.getInstance().getToolIcon(activity, FileFormatUtil.getFileType(item?.path), 1)
            ImageLoaderUtils.loadImage(iconResId, fileIconImageView, R.drawable.weizhi)
        } else {
            ImageLoaderUtils.loadImage(item?.path, fileIconImageView, R.drawable.jpg)
        }

        // The box's state was already set from the item before this line, so that programmatic
        // change could only reach the listener left from the previous binding. The isPressed guard
        // in handleCheckChanged ignores such changes, so a stale item is not altered.
        checkBox?.setOnCheckedChangeListener { buttonView, isChecked ->
                handleCheckChanged(item, activity, checkBox, fileNameTextView, buttonView, isChecked)
            }
        // 设置点击事件
        helper?.itemView?.setOnClickListener { v ->
                handleItemClick(item, activity, fileNameTextView, checkBox, v)
            }
    }

    /**
     * The companion functions hold no adapter state. Everything they read or change is on the item
     * passed in, on the activity, or on App's static fields.
     */
    companion object {
        /**
         * 处理CheckBox状态改变的逻辑
         */
        fun handleCheckChanged(item: FileInForBean?, activity: FileListActivity,
                               checkBox: CheckBox?,
                               fileNameTextView: TextView?,
                               buttonView: CompoundButton, isChecked: Boolean) {

            // A change made from code, such as the binding step or the resets in the branches
            // below, is not pressed and falls through with no effect. Only a touch on the box runs
            // the rules.
            if (buttonView.isPressed()) {
                // Limits are checked only when the user ticks a box. An untick skips straight to
                // the isCheck update below.
                if (isChecked) {
                    // 检查文件大小限制
                    // 1024 * 1024 * 100 = 104,857,600 bytes. Document reading, ZIP压缩, 解压文件 and
                    // every compression tool are exempt from this limit and from the
                    // per-member limit below.
                    if (FileOperationUtils.getFileSize(item?.path) > 100 * 1024 * 1024) {
                        val fileTitle = activity.fileTitle
                        if (fileTitle != "文档阅读" &&
                            fileTitle != "ZIP压缩" &&
                            fileTitle != "解压文件" &&
                            !ToolRegistry.getInstance().isCompressionTool(fileTitle)) {
                            activity.dismissLoadingDialog()
                            activity.showBatchHintDialog("您的文件大小已超过100M,<br />请选择其他文件。", null, null)
                            checkBox!!.isChecked = false
                            return
                        }
                    }

                    // 检查用户状态和文件大小
                    if (App.isVip == "1" && FileOperationUtils.getFileSize(item?.path) > App.fileMaxSize * 1024 * 1024) {
                        val fileTitle = activity.fileTitle
                        if (fileTitle != "文档阅读" &&
                            fileTitle != "ZIP压缩" &&
                            fileTitle != "解压文件" &&
                            !ToolRegistry.getInstance().isCompressionTool(fileTitle)) {
                            activity.dismissLoadingDialog()
                            // The dialog gets the file's size in bytes, read again from the path.
                            activity.showFileSizeDialog(FileOperationUtils.getFileSize(item?.path))
                            checkBox!!.isChecked = false
                            return
                        }
                    }

                    // 检查选择数量限制
                    if (activity.isBatch) {
                        // The count is taken before this item's isCheck is set, so it covers only
                        // the files already selected. For example, with columnCount 9 and 9 files
                        // already selected, the tenth is refused.
                        val selectedCount = activity.countChecked()
                        // With batchProcess 0 outside ZIP, one file only: a member ("1") is told the
                        // package has no batch conversion, anyone else gets the batch upgrade dialog.
                        if (App.batchProcess == 0 && activity.fileTitle != "ZIP压缩") {
                            // With a count of 0, both checks below are skipped, so the first file
                            // is always accepted in this mode and only a second file meets the
                            // member toast or the upgrade dialog.
                            if (selectedCount > 0 && App.isVip == "1") {
                                ToastUtils.show("您好，您开通的会员暂不支持批量转换功能。")
                                checkBox!!.isChecked = false
                                return
                            }
                            if (selectedCount > 0) {
                                showBatchConvertDialog(activity)
                                checkBox!!.isChecked = false
                                return
                            }
                        } else {
                            // 批量开关打开或ZIP压缩时的限制
                            // Duplicate names are refused only for ZIP, where they would clash
                            // inside the archive.
                            // A null name makes this !! throw.
                            if (activity.isNameChecked(item?.name!!) &&
                                activity.fileTitle == "ZIP压缩") {
                                ToastUtils.show("你好，暂不支持同名文件多选~")
                                checkBox!!.isChecked = false
                                return
                            }

                            // The check uses >=, so columnCount is the largest number of files
                            // that can be selected at once.
                            if (selectedCount >= activity.columnCount) {
                                ToastUtils.show("最多可以选择" + activity.columnCount + "份文件!")
                                checkBox!!.isChecked = false
                                return
                            }
                        }
                    }

                    // These two steps run only for an accepted check. An untick leaves the name's
                    // selected state and the setIsgundong flag as they were.
                    fileNameTextView!!.isSelected = true
                    item?.setIsgundong(true)
                }

                // 更新选中状态
                // This is reached for unchecks and for accepted checks only. Every rejected
                // check returns above, so item.isCheck stays false for it.
                item?.setCheck(isChecked)
                // The count is read again after isCheck changes, so the display includes this
                // file.
                activity.showSelectedCount(activity.countChecked())
            }
        }

        /**
         * The batch upgrade dialog; its "one file" button converts the file already ticked.
         */
        private fun showBatchConvertDialog(activity: FileListActivity) {
            // the batch dialog gets the last checked file of the list
            var fileInForBean = FileInForBean()
            // The loop runs over the whole displayList and does not stop early, so each later
            // checked bean replaces the earlier one. If no bean is checked, the empty
            // FileInForBean created above is passed on.
            for (bean in activity.displayList) {
                if (bean.isCheck) {
                    fileInForBean = bean
                }
            }
            // The dialog's listener sends the chosen bean through openFileByType, the same path a
            // plain tap takes, along with the title and the activity's fileType.
            activity.showBatchConvertDialog(
                "批量转换",
                View.OnClickListener { activity.openFileByType(fileInForBean) },
                activity.fileType
            )
        }

        /**
         * 处理Item点击事件的逻辑
         */
        fun handleItemClick(item: FileInForBean?, activity: FileListActivity,
                            fileNameTextView: TextView?,
                            checkBox: CheckBox?, v: View) {

            // 检查文件大小限制
            // The checkbox path has the same exemptions. This path also dismisses the loading
            // dialog before showing the hint.
            if (FileOperationUtils.getFileSize(item?.path) > 100 * 1024 * 1024) {
                // Both size checks run before the mode is looked at, so an oversized file is
                // refused even in merge or batch mode, and its box is left unchanged.
                val fileTitle = activity.fileTitle
                if (fileTitle != "文档阅读" &&
                    fileTitle != "ZIP压缩" &&
                    fileTitle != "解压文件" &&
                    !ToolRegistry.getInstance().isCompressionTool(fileTitle)) {
                    activity.dismissLoadingDialog()
                    activity.showBatchHintDialog("您的文件大小已超过100M,<br />请选择其他文件。", null, null)
                    return
                }
            }

            // 检查用户状态和文件大小
            if (App.isVip == "1" && FileOperationUtils.getFileSize(item?.path) > App.fileMaxSize * 1024 * 1024) {
                val fileTitle = activity.fileTitle
                if (fileTitle != "文档阅读" &&
                    fileTitle != "ZIP压缩" &&
                    fileTitle != "解压文件" &&
                    !ToolRegistry.getInstance().isCompressionTool(fileTitle)) {
                    activity.dismissLoadingDialog()
                    activity.showFileSizeDialog(FileOperationUtils.getFileSize(item?.path))
                    return
                }
            }

            // 处理不同类型的点击事件
            if (activity.inProgress || activity.isBatch) {
                // In selection modes a tap only toggles the tick and never opens the file, so
                // openFileByType is reached only outside inProgress and isBatch.
                handleMultiSelectOrEditMode(item, activity, fileNameTextView, checkBox)
                return
            }

            // In merge mode a tap confirms this single file and closes the list.
            if (activity.isAllChecked) {
                handleSelectAllMode( activity,item)
                return
            }

            // 根据不同处理类型进行跳转
            activity.openFileByType(item!!)
        }

        private fun handleMultiSelectOrEditMode(item: FileInForBean?, activity: FileListActivity,
                                                fileNameTextView: TextView?,
                                                checkBox: CheckBox?) {
            // These are the same limits as the checkbox path, but only for selecting. The box has
            // not changed here, so a rejection just returns.
            // Limits apply only when checking; unchecking always goes through.
            if (!item?.isCheck!!) {
                // 检查是否可以选择
                if (activity.isBatch) {
                    // As in the checkbox path, this is the count from before this item changes.
                    // The same member toast, upgrade dialog and columnCount limit apply here.
                    val selectedCount = activity.countChecked()
                    if (App.batchProcess == 0 && activity.fileTitle != "ZIP压缩") {
                        if (selectedCount > 0 && App.isVip == "1") {
                            ToastUtils.show("您好，您开通的会员暂不支持批量转换功能。")
                            return
                        }
                        if (selectedCount > 0) {
                            showBatchConvertDialog(activity)
                            return
                        }
                    } else {
                        if (activity.isNameChecked(item?.name!!) &&
                            activity.fileTitle == "ZIP压缩") {
                            ToastUtils.show("你好，暂不支持同名文件多选~")
                            return
                        }

                        if (selectedCount >= activity.columnCount) {
                            ToastUtils.show("最多可以选择" + activity.columnCount + "份文件!")
                            return
                        }
                    }
                }

                // These two steps are reached only when a check passes. An item that was already
                // checked skips the whole block and is simply toggled off below.
                fileNameTextView!!.isSelected = true
                item?.setIsgundong(true)
            }

            // 切换选中状态
            // This toggles unchecked items as well as checked ones. Setting the box
            // from code here relies on the listener's isPressed guard so the selection
            // rules are not run a second time.
            item?.setCheck(!item.isCheck)
            // The box is set after the bean, so the view shows the bean's new state. Because this
            // change is not pressed, handleCheckChanged ignores it.
            checkBox!!.isChecked = item?.isCheck!!
            // The count is refreshed after both the bean and the box have changed.
            activity.showSelectedCount(activity.countChecked())
        }

        private fun handleSelectAllMode( activity: FileListActivity,
                                        item: FileInForBean?) {
            // In this mode the path goes either to PdfMergeActivity or back to the
            // caller as a result. The key is "pwd" here, while the other screens use
            // "password".
            // loadPageCount runs before any navigation, so a file that throws opens nothing. Only
            // an exception whose message contains "password" leads to the password prompt. Any
            // other exception just closes the loading dialog.
            try {
                // The password argument is empty. If this throws, neither the navigation nor
                // finish below runs.
                activity.loadPageCount(item!!.path, "", item)

                // In editing mode the chosen file opens PdfMergeActivity. Otherwise the path is
                // returned to the caller with RESULT_OK.
                if (activity.editing) {
                    val pdfMergeIntent = Intent(activity, PdfMergeActivity::class.java)
                    pdfMergeIntent.putExtra("type", activity.fileType)
                    pdfMergeIntent.putExtra("title", activity.fileTitle)
                    pdfMergeIntent.putExtra("path", item?.path)
                    pdfMergeIntent.putExtra("pwd", "")
                    activity.startActivity(pdfMergeIntent)
                } else {
                    // 传递选择结果
                    val resultIntent = Intent()
                    resultIntent.putExtra("path", item?.path)
                    resultIntent.putExtra("pwd", "")
                    activity.setResult(Activity.RESULT_OK, resultIntent)
                }
                // Both branches end by dismissing the loading dialog and finishing, so the list
                // never stays open after a confirmed choice.
                activity.dismissLoadingDialog()
                activity.finish()
            } catch (e: Exception) {
                activity.dismissLoadingDialog()
                // toString turns a null message into the text "null", so a message-less exception
                // does not throw here but simply skips the prompt.
                if (e.message.toString().contains("password")) {
                    activity.showPasswordDialog(item!!)
                }
            }
        }

        /**
         * The adapter's own routing by handle type (handleItemClick opens through
         * FileListActivity.openFileByType instead, so nothing calls this).
         */
        private fun openByHandleType(item: FileInForBean?, activity: FileListActivity) {
            // 根据不同处理类型进行跳转
            when (activity.fileType) {
                "fileread" -> {
                    // Each branch passes on the same item and activity. The helper chosen decides
                    // the target screen and whether loadPageCount runs first.
                    handleFileRead(item, activity)
                }
                "pdftoimage", "pdfgetimage", "pdfrotate" -> {
                    // These three PDF tools share one screen. The type extra passed on from
                    // fileType tells them apart.
                    handlePdfToImage(item, activity)
                }
                "wordtoimage", "ppttoimage", "exceltoimage" -> {
                    handleWordToImage(item, activity)
                }
                "pdfsign" -> {
                    handlePdfSign(item, activity)
                }
                "pdfcompress" -> {
                    handlePdfCompress(item, activity)
                }
                "videocompress", "wordcompress", "pptcompress" -> {
                    // These compression types open PdfCompressActivity without calling
                    // loadPageCount, so no password prompt can arise for them.
                    handleVideoCompress(item, activity)
                }
                "pdfsplit" -> {
                    handlePdfSplit(item, activity)
                }
                "pdfdecode" -> {
                    handlePdfDecode(item, activity)
                }
                "cadtoimage", "cadversion" -> {
                    // Both CAD types open CadToImageActivity straight away, with no page-count or
                    // password step.
                    handleCadToImage(item, activity)
                }
                "filepack" -> {
                    handleFilePack(item, activity)
                }
                "cadlocallist" -> {
                    handleCadLocalList(item, activity)
                }
                else -> {
                    handleDefaultCase(item, activity)
                }
            }
        }

        private fun handleFileRead(item: FileInForBean?, activity: FileListActivity) {
            // Non-PDF files skip loadPageCount, so they never reach the password prompt.
            val fileType = FileFormatUtil.getFileType(item?.path).uppercase()
            // The type is uppercased first, so a lowercase pdf extension also matches. Both
            // branches open TbsWebviewActivity with the same extras and differ only in the
            // loadPageCount step.
            if (fileType.contains("PDF")) {
                try {
                    // This step comes first, so an encrypted PDF leads to the password prompt
                    // instead of the reader.
                    activity.loadPageCount(item!!.path, "", item)

                    val intent = Intent(activity, TbsWebviewActivity::class.java)
                    intent.putExtra("path", item?.path)
                    intent.putExtra("password", "")
                    intent.putExtra("title", activity.fileTitle)
                    intent.putExtra("handleType", activity.fileType)
                    activity.startActivity(intent)
                    activity.dismissLoadingDialog()
                    activity.finish()
                } catch (e: Exception) {
                    activity.dismissLoadingDialog()
                    if (e.message.toString().contains("password")) {
                        activity.showPasswordDialog(item!!)
                    }
                }
            } else {
                val intent = Intent(activity, TbsWebviewActivity::class.java)
                intent.putExtra("path", item?.path)
                intent.putExtra("password", "")
                intent.putExtra("title", activity.fileTitle)
                intent.putExtra("handleType", activity.fileType)
                activity.startActivity(intent)
                activity.dismissLoadingDialog()
                activity.finish()
            }
        }

        private fun handlePdfToImage(item: FileInForBean?, activity: FileListActivity) {
            try {
                // loadPageCount runs before the item is turned into JSON, so any field it sets on
                // the item goes along in the data extra.
                activity.loadPageCount(item!!.path, "", item)
                val intent = Intent(activity, PdfToImageActivity::class.java)
                // The whole bean travels as a JSON string under data, not as separate path and
                // name extras.
                intent.putExtra("data", Gson().toJson(item))
                intent.putExtra("password", "")
                intent.putExtra("title", activity.fileTitle)
                intent.putExtra("type", activity.fileType)
                activity.startActivity(intent)
                activity.dismissLoadingDialog()
                activity.finish()
            } catch (e: Exception) {
                activity.dismissLoadingDialog()
                if (e.message.toString().contains("password")) {
                    activity.showPasswordDialog(item!!)
                }
            }
        }

        /**
         * There is no loadPageCount and no try here, so Word, PPT and Excel files get no password
         * prompt.
         */
        private fun handleWordToImage(item: FileInForBean?, activity: FileListActivity) {
            val intent = Intent(activity, PdfToImageActivity::class.java)
            intent.putExtra("data", Gson().toJson(item))
            intent.putExtra("password", "")
            intent.putExtra("type", activity.fileType)
            intent.putExtra("title", activity.fileTitle)
            activity.startActivity(intent)
            activity.dismissLoadingDialog()
            activity.finish()
        }

        private fun handlePdfSign(item: FileInForBean?, activity: FileListActivity) {
            try {
                // An empty password is tried first. A password error opens the prompt, and any
                // other error just closes the loading dialog.
                activity.loadPageCount(item!!.path, "", item)

                val intent = Intent(activity, PdfSignActivity::class.java)
                intent.putExtra("data", Gson().toJson(item))
                intent.putExtra("password", "")
                intent.putExtra("title", activity.fileTitle)
                intent.putExtra("type", activity.fileType)
                activity.startActivity(intent)
                activity.dismissLoadingDialog()
                activity.finish()
            } catch (e: Exception) {
                activity.dismissLoadingDialog()
                if (e.message.toString().contains("password")) {
                    activity.showPasswordDialog(item!!)
                }
            }
        }

        private fun handlePdfCompress(item: FileInForBean?, activity: FileListActivity) {
            try {
                // The same pattern as the other PDF tools: load the page count, and only on
                // success open the tool and close the list.
                activity.loadPageCount(item!!.path, "", item)

                val intent = Intent(activity, PdfCompressActivity::class.java)
                intent.putExtra("data", Gson().toJson(item))
                intent.putExtra("password", "")
                intent.putExtra("title", activity.fileTitle)
                intent.putExtra("type", activity.fileType)
                activity.startActivity(intent)
                activity.dismissLoadingDialog()
                activity.finish()
            } catch (e: Exception) {
                activity.dismissLoadingDialog()
                if (e.message.toString().contains("password")) {
                    activity.showPasswordDialog(item!!)
                }
            }
        }

        private fun handleVideoCompress(item: FileInForBean?, activity: FileListActivity) {
            val intent = Intent(activity, PdfCompressActivity::class.java)
            intent.putExtra("data", Gson().toJson(item))
            intent.putExtra("password", "")
            intent.putExtra("type", activity.fileType)
            intent.putExtra("title", activity.fileTitle)
            activity.startActivity(intent)
            activity.dismissLoadingDialog()
            activity.finish()
        }

        private fun handlePdfSplit(item: FileInForBean?, activity: FileListActivity) {
            try {
                // Only page counts 0 and 1 are refused; negative counts pass. The count is checked
                // again after loadPageCount.
                if (item?.number!! < 2 && item?.number!! > -1) {
                    ToastUtils.show("文档页数少于2页,不能进行拆分！")
                    return
                }

                activity.loadPageCount(item!!.path, "", item)
                // For example, if the count is 5 after loading, the split screen opens. If it is
                // still 1, the toast shows, and the list and its loading dialog are left as they
                // were.
                if (item?.number!! < 2 && item?.number!! > -1) {
                    ToastUtils.show("文档页数少于2页,不能进行拆分！")
                    return
                }else{
                    val intent = Intent(activity, PdfSplitActivity::class.java)
                    intent.putExtra("data", Gson().toJson(item))
                    intent.putExtra("password", "")
                    intent.putExtra("title", activity.fileTitle)
                    intent.putExtra("type", activity.fileType)
                    activity.startActivity(intent)
                    activity.dismissLoadingDialog()
                    activity.finish()
                }
            } catch (e: Exception) {
                activity.dismissLoadingDialog()
                if (e.message.toString().contains("password")) {
                    activity.showPasswordDialog(item!!)
                }
            }
        }

        /**
         * If loadPageCount returns normally, the no-password dialog follows. A password error
         * opens the input instead.
         */
        private fun handlePdfDecode(item: FileInForBean?, activity: FileListActivity) {
            try {
                // For this tool, a successful load with the empty password is what shows the
                // no-password dialog. No screen is opened and the list is not closed.
                activity.loadPageCount(item!!.path, "", item)
                activity.dismissLoadingDialog()
                activity.showNoPwdDialog()
            } catch (e: Exception) {
                activity.dismissLoadingDialog()
                if (e.message.toString().contains("password")) {
                    activity.showPasswordDialog(item!!)
                }
            }
        }

        private fun handleCadToImage(item: FileInForBean?, activity: FileListActivity) {
            val intent = Intent(activity, CadToImageActivity::class.java)
            intent.putExtra("data", Gson().toJson(item))
            intent.putExtra("password", "")
            intent.putExtra("title", activity.fileTitle)
            intent.putExtra("type", activity.fileType)
            activity.startActivity(intent)
            activity.dismissLoadingDialog()
            activity.finish()
        }

        private fun handleFilePack(item: FileInForBean?, activity: FileListActivity) {
            val intent = Intent(activity, ZipFileActivity::class.java)
            // Unlike the other targets, no password extra is sent.
            intent.putExtra("data", Gson().toJson(item))
            intent.putExtra("title", activity.fileTitle)
            intent.putExtra("type", activity.fileType)
            activity.startActivity(intent)
            activity.dismissLoadingDialog()
            activity.finish()
        }

        private fun handleCadLocalList(item: FileInForBean?, activity: FileListActivity) {
            // Only path, title and handleType are sent. This helper neither dismisses the loading
            // dialog nor finishes the list.
            val intent = Intent(activity, TbsWebviewActivity::class.java)
            intent.putExtra("path", item?.path)
            intent.putExtra("title", activity.fileTitle)
            intent.putExtra("handleType", activity.fileType)
            activity.startActivity(intent)
        }

        private fun handleDefaultCase(item: FileInForBean?, activity: FileListActivity) {
            // Every type not matched above lands here and opens
            // PdfToWordActivity.
            val fileType = FileFormatUtil.getFileType(item?.path).uppercase()
            if (fileType.contains("PDF")) {
                try {
                    // PDFs are tried with an empty password before PdfToWordActivity opens, so the
                    // password prompt is reachable only on this branch.
                    activity.loadPageCount(item!!.path, "", item)

                    val intent = Intent(activity, PdfToWordActivity::class.java)
                    intent.putExtra("data", Gson().toJson(item))
                    intent.putExtra("password", "")
                    intent.putExtra("title", activity.fileTitle)
                    intent.putExtra("type", activity.fileType)
                    activity.startActivity(intent)
                    activity.dismissLoadingDialog()
                    activity.finish()
                } catch (e: Exception) {
                    activity.dismissLoadingDialog()
                    if (e.message.toString().contains("password")) {
                        activity.showPasswordDialog(item!!)
                    }
                }
            } else {
                // 解压时拦截不支持的格式
                if (activity.fileTitle == "解压文件" &&
                    ToolRegistry.getInstance().isCompressedSuffix(FileFormatUtil.getFileType(item?.path))) {
                    ToastUtils.show("该文件不支持解压!")
                    return
                }

                val intent = Intent(activity, PdfToWordActivity::class.java)
                intent.putExtra("data", Gson().toJson(item))
                intent.putExtra("password", "")
                intent.putExtra("title", activity.fileTitle)
                intent.putExtra("type", activity.fileType)
                activity.startActivity(intent)
                activity.dismissLoadingDialog()
                // 解压时保留当前页面
                // On the 解压文件 screen the list stays open under the new screen.
                // Every other title closes it.
                if (activity.fileTitle != "解压文件") {
                    // This is the only target after which the list may stay open, and only for the
                    // 解压文件 title.
                    activity.finish()
                }
            }
        }
    }
}
