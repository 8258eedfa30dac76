package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.cadzhuanhuan.R
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.google.gson.Gson
import java.text.SimpleDateFormat
import unnamed.DateFormatUtils
import unnamed.FileFormatUtil
import unnamed.FileOperationUtils
import unnamed.ImageLoaderUtils
import unnamed.ToastUtils
import unnamed.ToolRegistry

class FileListAdapter(private val list: List<FileInForBean>, private val activity: FileListActivity) :
    BaseQuickAdapter<FileInForBean, BaseViewHolder>(R.layout.item_files_list3, list) {

    override fun convert(holder: BaseViewHolder?, item: FileInForBean?) {
        // A null holder throws here.
        holder!!.let {
            val name = it.getView<TextView>(R.id.item_files_list3_name)
            name.text = item?.name
            if (activity.isInProgress || activity.multiSelect) {
                name.isSelected = false
            } else {
                name.isSelected = true
            }
            // A null origin is shown as the text "null".
            it.setText(R.id.item_files_list3_laizi, "来自：" + item?.origin)
            val check = it.getView<CheckBox>(R.id.item_files_list3_check)
            if (activity.isInProgress || activity.multiSelect) {
                check.visibility = View.VISIBLE
                // A null item or a null isCheck throws here, and the same holds for time, size and
                // isIspwd below.
                check.isChecked = item?.isCheck!!
            }
            // This gives minute precision in the device's default locale and time zone.
            val simpleDateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm")
            val time = DateFormatUtils.format(item?.time!!, simpleDateFormat)
            it.setText(R.id.item_files_list3_time, time)
            val length = FileFormatUtil.formatFileSize(item?.size!!)
            it.setText(R.id.item_files_list3_size, length)
            val image = it.getView<ImageView>(R.id.item_files_list3_image)
            // Password-protected items always show the fixed icon. No thumbnail or tool icon is
            // loaded for them.
            if (item?.isIspwd!!) {
                ImageLoaderUtils.loadImage(R.drawable.pwdpdf, image, R.drawable.weizhi)
            } else {
                // On these two screens the file itself is loaded as the thumbnail, with
                // R.drawable.jpg as the fallback.
                if (activity.fileTitle == "HEIC转图片" || activity.fileTitle == "RAW转图片") {
                    ImageLoaderUtils.loadImage(item?.path, image, R.drawable.jpg)
                } else {
                    val toolIcon = ToolRegistry.getInstance().getToolIcon(
                        activity,
                        FileFormatUtil.getFileType(item?.path),
                        1
                    )
                    ImageLoaderUtils.loadImage(toolIcon, image, R.drawable.weizhi)
                }
            }
            // The isPressed guard limits these rules to touches on the box. The check.isChecked
            // assignment above runs while the listener from this view's previous bind is still
            // attached, and later lines here set the box from code too; without the guard those
            // changes would run the rules against the wrong item.
            check?.setOnCheckedChangeListener { buttonView, isChecked ->
                if (buttonView.isPressed) {
                    if (isChecked) {
                        // 1024 * 1024 * 100 = 104,857,600 bytes. Document reading, ZIP压缩, 解压文件 and
                        // every compression tool are exempt from this limit and from the
                        // per-member limit below.
                        if ((FileOperationUtils.getFileSize(item?.path) > 1024 * 1024 * 100) &&
                            activity.fileTitle != "文档阅读" &&
                            activity.fileTitle != "ZIP压缩" &&
                            activity.fileTitle != "解压文件" &&
                            !ToolRegistry.getInstance().isCompressionTool(activity.fileTitle)
                        ) {
                            check.isChecked = false
                            activity.showBatchHintDialog("您的文件大小已超过100M,<br />请选择其他文件。", null, null)
                            return@setOnCheckedChangeListener
                        }
                        // This limit applies only when vipFlag is "1". For example, a maxSizeMb of
                        // 50 means 1024 * 1024 * 50 = 52,428,800 bytes.
                        if (App.vipFlag == "1" && FileOperationUtils.getFileSize(item?.path) > 1024 * 1024 * App.maxSizeMb &&
                            activity.fileTitle != "文档阅读" &&
                            activity.fileTitle != "ZIP压缩" &&
                            activity.fileTitle != "解压文件" &&
                            !ToolRegistry.getInstance().isCompressionTool(activity.fileTitle)
                        ) {
                            check.isChecked = false
                            activity.showFileSizeDialog(FileOperationUtils.getFileSize(item?.path))
                            return@setOnCheckedChangeListener
                        }
                        val count = activity.checkedCount
                        // While batchFlag is non-zero, or on the ZIP压缩 screen, several files may
                        // be checked up to columnCount. Otherwise a second check from the box
                        // opens the batch-convert dialog instead.
                        if (App.batchFlag != 0 || activity.fileTitle == "ZIP压缩") {
                            // A null name makes this !! throw.
                            if (item?.name?.let { it1 ->
                                    activity.hasSameName(
                                        it1
                                    )
                                }!! && activity.fileTitle == "ZIP压缩") {
                                check.isChecked = false
                                ToastUtils.show("你好，暂不支持同名文件多选~")
                                return@setOnCheckedChangeListener
                            }
                            if (count >= activity.columnCount) {
                                check.isChecked = false
                                ToastUtils.show("最多可以选择" + activity.columnCount + "份文件!")
                                return@setOnCheckedChangeListener
                            }
                        } else {
                            if (count > 0) {
                                // the batch dialog gets the last checked file of the list
                                var fileInForBean = FileInForBean()
                                for (bean in list) {
                                    if (bean.isCheck) {
                                        fileInForBean = bean
                                    }
                                }

                                val showBatchConvertDialog = BatchConvertClickListener(activity, fileInForBean)
                                check.isChecked = false
                                activity.showBatchConvertDialog(
                                    "批量转换",
                                    showBatchConvertDialog,
                                    activity.handleType
                                )
                                return@setOnCheckedChangeListener
                            }
                        }
                        name.isSelected = true
                        item?.isgundong = true
                    }
                    // This is reached for unchecks and for accepted checks only. Every rejected
                    // check returns above, so item.isCheck stays false for it.
                    item?.isCheck = isChecked
                    // This is recomputed after the flag changes, so the count includes this item.
                    activity.selectedCount = activity.checkedCount
                }
            }

            it.itemView.setOnClickListener {
                // The checkbox path has the same exemptions. This path also dismisses the loading
                // dialog before showing the hint.
                if ((FileOperationUtils.getFileSize(item?.path) > 1024 * 1024 * 100) &&
                    activity.fileTitle != "文档阅读" &&
                    activity.fileTitle != "ZIP压缩" &&
                    activity.fileTitle != "解压文件" &&
                    !ToolRegistry.getInstance().isCompressionTool(activity.fileTitle)
                ) {
                    activity.dismissLoadingDialog()
                    activity.showBatchHintDialog("您的文件大小已超过100M,<br />请选择其他文件。", null, null)
                    return@setOnClickListener
                }
                if (App.vipFlag == "1" && FileOperationUtils.getFileSize(item?.path) > 1024 * 1024 * App.maxSizeMb &&
                    activity.fileTitle != "文档阅读" &&
                    activity.fileTitle != "ZIP压缩" &&
                    activity.fileTitle != "解压文件" &&
                    !ToolRegistry.getInstance().isCompressionTool(activity.fileTitle)
                ) {
                    activity.showFileSizeDialog(FileOperationUtils.getFileSize(item?.path))
                } else {
                    if (activity.isInProgress || activity.multiSelect) {
                        // Limits apply only when checking; unchecking always goes through.
                        if (!item?.isCheck!!) {
                            val count = activity.checkedCount
                            if (App.batchFlag != 0 || activity.fileTitle == "ZIP压缩") {
                                if (activity.hasSameName(item?.name!!) && activity.fileTitle == "ZIP压缩") {
                                    ToastUtils.show("你好，暂不支持同名文件多选~")
                                    return@setOnClickListener
                                }
                                if (count >= activity.columnCount) {
                                    ToastUtils.show("最多可以选择" + activity.columnCount + "份文件!")
                                    return@setOnClickListener
                                }
                            } else {
                                // Outside batch mode a row click does not open the batch dialog as
                                // the box does. It only refuses a second file when vipFlag is "1",
                                // then applies the columnCount limit.
                                if (count > 0 && App.vipFlag == "1") {
                                    ToastUtils.showLong("您好，您开通的会员暂不支持批量转换功能。")
                                    return@setOnClickListener
                                }
                                if (count >= activity.columnCount) {
                                    ToastUtils.show("最多可以选择" + activity.columnCount + "份文件!")
                                    return@setOnClickListener
                                }
                            }

                            name.isSelected = true
                            item?.isgundong = true
                        }
                        // This toggles unchecked items as well as checked ones. Setting the box
                        // from code here relies on the listener's isPressed guard so the selection
                        // rules are not run a second time.
                        item?.isCheck = !item?.isCheck!!
                        check.isChecked = item?.isCheck!!
                        activity.selectedCount = activity.checkedCount
                    } else {
                        // In this mode the path goes either to PdfMergeActivity or back to the
                        // caller as a result. The key is "pwd" here, while the other screens use
                        // "password".
                        if (activity.selectAll) {
                            try {
                                // handleFileBean runs before any Intent is built, so an exception
                                // from it stops both navigation and finish(). Only messages
                                // containing "password" open the prompt; other exceptions end the
                                // click with no feedback.
                                activity.handleFileBean(item?.path, "", item)
                                if (activity.isEditing) {
                                    val intent = Intent(activity, PdfMergeActivity::class.java)
                                    intent.putExtra("type", activity.handleType)
                                    intent.putExtra("title", activity.fileTitle)
                                    intent.putExtra("path", item?.path)
                                    intent.putExtra("pwd", "")
                                    activity.startActivity(intent)
                                } else {
                                    val intent = Intent()
                                    intent.putExtra("path", item?.path)
                                    intent.putExtra("pwd", "")
                                    activity?.setResult(Activity.RESULT_OK, intent)
                                }
                                // This runs for both the merge screen and the returned result.
                                activity?.finish()
                            } catch (e: Exception) {
                                if (e.message.toString().contains("password")) {
                                    activity.showPasswordInput(item)
                                }
                            }
                        } else {
                            // PDF inputs pass through handleFileBean first, so password failures
                            // surface before the next screen opens. Non-PDF inputs open directly.
                            if (activity.handleType == "fileread") {
                                if (FileFormatUtil.getFileType(item?.path).uppercase().contains("PDF")) {
                                    try {
                                        activity.handleFileBean(item?.path, "", item)
                                        // TbsWebviewActivity takes the mode under "handleType",
                                        // not "type".
                                        val intent = Intent(activity, TbsWebviewActivity::class.java)
                                        intent.putExtra("path", item?.path)
                                        intent.putExtra("password", "")
                                        intent.putExtra("title", activity.fileTitle)
                                        intent.putExtra("handleType", activity.handleType)
                                        activity.startActivity(intent)
                                        activity.finish()
                                    } catch (e: Exception) {
                                        if (e.message.toString().contains("password")) {
                                            activity.showPasswordInput(item)
                                        }
                                    }
                                } else {
                                    val intent = Intent(activity, TbsWebviewActivity::class.java)
                                    intent.putExtra("path", item?.path)
                                    intent.putExtra("password", "")
                                    intent.putExtra("title", activity.fileTitle)
                                    intent.putExtra("handleType", activity.handleType)
                                    activity.startActivity(intent)
                                    activity.finish()
                                }
                            } else if (activity.handleType == "pdftoimage" || activity.handleType == "pdfgetimage" || activity.handleType == "pdfrotate") {
                                try {
                                    activity.handleFileBean(item?.path, "", item)
                                    val intent = Intent(activity, PdfToImageActivity::class.java)
                                    // The whole bean is sent as Gson JSON under "data", so the
                                    // receiver must parse the same FileInForBean shape.
                                    intent.putExtra("data", Gson().toJson(item))
                                    intent.putExtra("password", "")
                                    intent.putExtra("type", activity.handleType)
                                    intent.putExtra("title", activity.fileTitle)
                                    activity.startActivity(intent)
                                    activity.finish()
                                } catch (e: Exception) {
                                    if (e.message.toString().contains("password")) {
                                        activity.showPasswordInput(item)
                                    }
                                }

                            } else if (activity.handleType == "wordtoimage" || activity.handleType == "ppttoimage" || activity.handleType == "exceltoimage") {
                                // These types skip handleFileBean, so no password prompt can come
                                // from this branch.
                                val intent = Intent(activity, PdfToImageActivity::class.java)
                                intent.putExtra("data", Gson().toJson(item))
                                intent.putExtra("password", "")
                                intent.putExtra("type", activity.handleType)
                                intent.putExtra("title", activity.fileTitle)
                                activity.startActivity(intent)
                                activity.finish()
                            } else if (activity.handleType == "pdfcompress") {
                                try {
                                    activity.handleFileBean(item?.path, "", item)
                                    val intent = Intent(activity, PdfCompressActivity::class.java)
                                    intent.putExtra("data", Gson().toJson(item))
                                    intent.putExtra("password", "")
                                    intent.putExtra("title", activity.fileTitle)
                                    intent.putExtra("type", activity.handleType)
                                    activity.startActivity(intent)
                                    activity.finish()
                                } catch (e: Exception) {
                                    if (e.message.toString().contains("password")) {
                                        activity.showPasswordInput(item)
                                    }
                                }

                            } else if (activity.handleType == "videocompress" || activity.handleType == "wordcompress" || activity.handleType == "pptcompress") {
                                val intent = Intent(activity, PdfCompressActivity::class.java)
                                intent.putExtra("data", Gson().toJson(item))
                                intent.putExtra("password", "")
                                intent.putExtra("type", activity.handleType)
                                intent.putExtra("title", activity.fileTitle)
                                activity.startActivity(intent)
                                activity.finish()
                            } else if (activity.handleType == "pdfsign") {
                                try {
                                    activity.handleFileBean(item?.path, "", item)
                                    val intent = Intent(activity, PdfSignActivity::class.java)
                                    intent.putExtra("data", Gson().toJson(item))
                                    intent.putExtra("password", "")
                                    intent.putExtra("title", activity.fileTitle)
                                    intent.putExtra("type", activity.handleType)
                                    activity.startActivity(intent)
                                    // The loading dialog is dismissed on both success and failure
                                    // of pdfsign.
                                    activity.dismissLoadingDialog()
                                    activity.finish()
                                } catch (e: Exception) {
                                    activity.dismissLoadingDialog()
                                    if (e.message.toString().contains("password")) {
                                        activity.showPasswordInput(item)
                                    }
                                }
                            } else if (activity.handleType == "pdfsplit") {
                                try {
                                    // Only page counts of 0 or 1 are refused; any negative number
                                    // passes. The same test is repeated after handleFileBean,
                                    // which receives this item, so a count it sets is checked
                                    // before PdfSplitActivity opens.
                                    if ((item?.number!! < 2) && (item?.number!! > -1)) {
                                        ToastUtils.show("文档页数少于2页,不能进行拆分！")
                                        return@setOnClickListener
                                    }
                                    activity.handleFileBean(item?.path, "", item)
                                    if ((item?.number!! < 2) && (item?.number!! > -1)) {
                                        ToastUtils.show("文档页数少于2页,不能进行拆分！")
                                        return@setOnClickListener
                                    }
                                    val intent = Intent(activity, PdfSplitActivity::class.java)
                                    intent.putExtra("data", Gson().toJson(item))
                                    intent.putExtra("password", "")
                                    intent.putExtra("title", activity.fileTitle)
                                    intent.putExtra("type", activity.handleType)
                                    activity.startActivity(intent)
                                    activity.finish()
                                } catch (e: Exception) {
                                    if (e.message.toString().contains("password")) {
                                        activity.showPasswordInput(item)
                                    }
                                }
                            } else if (activity.handleType == "pdfdecode") {
                                try {
                                    activity.handleFileBean(item?.path, "", item)
                                    // This is reached only when handleFileBean did not throw.
                                    activity.showNoPwdDialog()
                                } catch (e: Exception) {
                                    if (e.message.toString().contains("password")) {
                                        activity.showPasswordInput(item)
                                    }
                                }

                            } else if (activity.handleType == "cadtoimage" || activity.handleType == "cadversion") {
                                val intent = Intent(activity, CadToImageActivity::class.java)
                                intent.putExtra("data", Gson().toJson(item))
                                intent.putExtra("password", "")
                                intent.putExtra("type", activity.handleType)
                                intent.putExtra("title", activity.fileTitle)
                                activity.startActivity(intent)
                                activity.finish()
                            } else if (activity.handleType == "filepack") {
                                val intent = Intent(activity, ZipFileActivity::class.java)
                                intent.putExtra("data", Gson().toJson(item))
                                intent.putExtra("title", activity.fileTitle)
                                intent.putExtra("type", activity.handleType)
                                activity.startActivity(intent)
                                activity.finish()
                            } else {
                                // Every handleType not matched above lands here and opens
                                // PdfToWordActivity.
                                if (FileFormatUtil.getFileType(item?.path).uppercase().contains("PDF")) {
                                    try {
                                        activity.handleFileBean(item?.path, "", item)
                                        val intent = Intent(activity, PdfToWordActivity::class.java)
                                        intent.putExtra("data", Gson().toJson(item))
                                        intent.putExtra("password", "")
                                        intent.putExtra("type", activity.handleType)
                                        intent.putExtra("title", activity.fileTitle)
                                        activity.startActivity(intent)
                                        activity.finish()
                                    } catch (e: Exception) {
                                        if (e.message.toString().contains("password")) {
                                            activity.showPasswordInput(item)
                                        }
                                    }
                                } else {
                                    if (activity.fileTitle == "解压文件" && ToolRegistry.getInstance()
                                            .isCompressedSuffix(FileFormatUtil.getFileType(item?.path))
                                    ) {
                                        ToastUtils.show("该文件不支持解压!")
                                        return@setOnClickListener
                                    }

                                    val intent = Intent(activity, PdfToWordActivity::class.java)
                                    intent.putExtra("data", Gson().toJson(item))
                                    intent.putExtra("type", activity.handleType)
                                    intent.putExtra("password", "")
                                    intent.putExtra("title", activity.fileTitle)
                                    activity.startActivity(intent)
                                    // On the 解压文件 screen the list stays open under the new screen.
                                    // Every other title closes it.
                                    if (activity.fileTitle != "解压文件") {
                                        activity.finish()
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
