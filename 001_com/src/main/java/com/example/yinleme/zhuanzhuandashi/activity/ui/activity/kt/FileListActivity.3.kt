package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.google.gson.Gson
import com.umeng.analytics.MobclickAgent
import kotlin.jvm.internal.Ref
import kotlinx.android.synthetic.main.activity_file_list.*
import unnamed.AppLogger
import unnamed.FileFormatUtil
import unnamed.FileListPresenter
import unnamed.ToastUtils

class FileListActivity : BaseActivity<FileListPresenter>() {

    var progressDialog: AlertDialog? = null
    var renameDialog: AlertDialog? = null
    var deleteDialog: AlertDialog? = null
    var noFileDialog: AlertDialog? = null

    var passwordDialog: AlertDialog? = null
    private var exitDialog: AlertDialog? = null
    private var tipDialog: AlertDialog? = null
    var isSelectMode = false
    private var thumbnailBitmap: Bitmap? = null
    private var thumbnailDrawable: BitmapDrawable? = null
    var isAllChecked = false
    var editing = false
    var inProgress = false

    private var otherScanFiles: List<Any> = ArrayList()
    private var fileList: List<Any> = ArrayList()
    private var fileType: String? = ""
    private var title: String? = ""

    private fun onChooseFileClick(v: View) {
        startActivity(
            Intent(
                this,
                InToFileActivity::class.java
            )
        )
    }

    private fun onChooseFile1Click(v: View) {
        if (ContextCompat.checkSelfPermission(
                this, Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            onEmptyHook()
            val intent: Intent = Intent(
                this,
                AllFileActivity::class.java
            )
            // The extra keys differ from the field names: isMerge carries isAllChecked, isFrish
            // carries editing and isFileMerge carries inProgress.
            intent.putExtra("type", fileType)
            intent.putExtra("title", title)
            intent.putExtra("isMerge", isAllChecked)
            intent.putExtra("isFrish", editing)
            intent.putExtra("isFileMerge", inProgress)
            // Results return under request code 10023.
            startActivityForResult(intent, 10023)
        } else {
            // Without read permission the user is told why and the permission request starts; the
            // file picker does not open.
            ToastUtils.show("请先打开存储权限!")
            FileFormatUtil.requestStoragePermission(this)
        }
    }

    private fun onFormatDialogCancel(view: View) {
        passwordDialog?.dismiss()
    }

    private fun onFormatDialogConfirm(
        bean: List<*>,
        dataFormat: Ref.ObjectRef<String>,
        dataVersion: Ref.ObjectRef<String>,
        view: View
    ) {
        // The selected list is passed as a JSON string so it fits in a single string extra.
        val data = Gson().toJson(bean)
        val intent = Intent(this, PiLiangActivity::class.java)
        intent.putExtra("title", title)
        intent.putExtra("data", data)
        intent.putExtra("type", fileType)
        intent.putExtra("data_format", dataFormat.element)
        intent.putExtra("data_version", dataVersion.element)
        startActivity(intent)
        // finish() runs before the dialog is dismissed; the dismiss still runs so its window is
        // not left on the closing activity.
        finish()
        onBatchTaskStarted()
        passwordDialog?.dismiss()
    }

    private fun onImportDialogCancel(view: View) {
        noFileDialog?.dismiss()
    }

    private fun onImportDialogConfirm(view: View) {
        startActivity(Intent(this, InToFileActivity::class.java))
        noFileDialog?.dismiss()
    }

    private fun onDeleteDialogCancel(view: View) {
        deleteDialog?.dismiss()
    }

    //切换OCR勾选状态
    private fun onOcrCheckClick(box: CheckBox, ocrCheck: Ref.BooleanRef, view: View) {
        // The box state and the shared flag are flipped together so the confirm handler reads the
        // same value the user sees.
        if (box.isChecked) {
            box.isChecked = false
            ocrCheck.element = false
        } else {
            box.isChecked = true
            ocrCheck.element = true
        }
    }

    private fun onOcrDialogCancel(view: View) {
        exitDialog?.dismiss()
    }

    private fun onOcrDialogConfirm(newList: List<*>, ocrCheck: Ref.BooleanRef, view: View) {
        val data = Gson().toJson(newList)
        val intent = Intent(this, PiLiangActivity::class.java)
        intent.putExtra("title", title)
        intent.putExtra("data", data)
        intent.putExtra("type", fileType)
        intent.putExtra("ocrCheck", ocrCheck.element)
        startActivity(intent)
        finish()
        exitDialog?.dismiss()
    }

    private fun onCadToPdfDialogCancel(view: View) {
        passwordDialog?.dismiss()
    }

    private fun onCadToPdfDialogConfirm(
        colorValue: Ref.ObjectRef<String>,
        colorEdit: EditText,
        bean: List<*>,
        dataFormatCadToPdf: Ref.ObjectRef<String>,
        colorType: Ref.ObjectRef<String>,
        quality: Ref.ObjectRef<String>,
        view: View
    ) {
        //自定义背景色时校验输入的色值
        if (colorValue.element == "-1") {
            // An empty text fails this check, so subSequence(0, 1) below always has a first
            // character to read.
            if (!colorEdit.text.contains("#")) {
                ToastUtils.show("请输入正确的背景颜色色值")
                return
            }
            if (colorEdit.text.subSequence(0, 1).toString() != "#") {
                ToastUtils.show("请输入正确的背景颜色色值")
                return
            }
            if (colorEdit.text.isEmpty()) {
                ToastUtils.show("请输入正确的背景颜色色值")
                return
            }
            // The typed text replaces the "-1" marker only after it starts with "#".
            colorValue.element = colorEdit.text.toString()
        }
        val data = Gson().toJson(bean)
        val intent = Intent(this, PiLiangActivity::class.java)
        intent.putExtra("title", title)
        intent.putExtra("data", data)
        intent.putExtra("type", fileType)
        intent.putExtra("data_format_CADtoPDF", dataFormatCadToPdf.element)
        intent.putExtra("color_type", colorType.element)
        intent.putExtra("color_value", colorValue.element)
        intent.putExtra("zhiliang", quality.element)
        startActivity(intent)
        finish()
        onBatchTaskStarted()
        passwordDialog?.dismiss()
    }

    private fun onMergeAllChanged(mergeAll: Ref.ObjectRef<String>, group: RadioGroup, checkedId: Int) {
        // Only these two radio ids change the value: "0" for butong, "1" for tong. Any other id
        // keeps the previous value.
        if (checkedId != com.example.yinleme.cadzhuanhuan.R.id.dialog_selct_pdftocad_style1_butong) {
            if (checkedId == com.example.yinleme.cadzhuanhuan.R.id.dialog_selct_pdftocad_style1_tong) {
                mergeAll.element = "1"
            }
        } else {
            mergeAll.element = "0"
        }
    }

    private fun onPdfToCadDialogCancel(view: View) {
        passwordDialog?.dismiss()
    }

    private fun onPdfToCadDialogConfirm(
        pageType: Ref.ObjectRef<String>,
        pageValue: Ref.ObjectRef<String>,
        pageEdit: EditText,
        bean: List<*>,
        dataFormat: Ref.ObjectRef<String>,
        dataVersion: Ref.ObjectRef<String>,
        mergeAll: Ref.ObjectRef<String>,
        view: View
    ) {
        //仅指定页码时读取输入的页码
        if (pageType.element == "appoint") {
            // Only "appoint" sends typed page numbers; every other page type sends an empty
            // string.
            pageValue.element = pageEdit.text.toString()
        } else {
            pageValue.element = ""
        }
        val data = Gson().toJson(bean)
        val intent = Intent(this, PiLiangActivity::class.java)
        intent.putExtra("title", title)
        intent.putExtra("data", data)
        intent.putExtra("type", fileType)
        intent.putExtra("data_format", dataFormat.element)
        intent.putExtra("data_version", dataVersion.element)
        intent.putExtra("page_type", pageType.element)
        intent.putExtra("merge_all", mergeAll.element)
        intent.putExtra("page_value", pageValue.element)
        startActivity(intent)
        finish()
        onBatchTaskStarted()
        passwordDialog?.dismiss()
    }

    private fun onOfdToImageDialogCancel(view: View) {
        tipDialog?.dismiss()
    }

    private fun onOfdToImageDialogConfirm(dataFormat: Ref.ObjectRef<String>, newList: List<*>, view: View) {
        val map = HashMap<String, String>()
        map["geshi"] = dataFormat.element
        map["piliang"] = "批量"
        // The analytics event records the chosen format and tags the run as batch.
        MobclickAgent.onEvent(this, "click_ofdtoimage_start", map)
        val data = Gson().toJson(newList)
        val intent = Intent(this, PiLiangActivity::class.java)
        intent.putExtra("title", title)
        intent.putExtra("data", data)
        intent.putExtra("type", fileType)
        intent.putExtra("data_format", dataFormat.element)
        startActivity(intent)
        finish()
        tipDialog?.dismiss()
    }

    //拒绝权限后显示无权限布局
    private fun onRefusePermissionClick(view: View) {
        AppLogger.d("获取isRefusePermission2：" + preferences.getBoolean("isRefusePermission", false))
        // The log reads the stored flag before it is overwritten, so it shows the previous value.
        preferences.put("isRefusePermission", true)
        // The empty, merge and search layouts are hidden so only the no-permission layout is
        // visible.
        activity_file_list_nofile.visibility = View.GONE
        activity_file_list_merge_layout.visibility = View.GONE
        activity_file_list_seek_layout.visibility = View.GONE
        activity_file_list_nopermission.visibility = View.VISIBLE
        progressDialog?.dismiss()
    }

    //安卓11及以上申请所有文件访问权限
    private fun onGrantPermissionClick(view: View) {
        try {
            // SDK 30 is Android 11. The version test comes first because
            // isExternalStorageManager() exists only from API 30.
            if (Build.VERSION.SDK_INT >= 30 && !Environment.isExternalStorageManager()) {
                val intent = Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION")
                intent.data = Uri.parse(String.format("package:%s", packageName))
                startActivityForResult(intent, 30003)
            }
        } catch (e: Exception) {
            AppLogger.d("requestPermission Exception: " + e.message)
        }
    }

    //切换密码明文/密文显示
    private fun onPasswordEyeClick(pwdEdit: EditText, eyeView: ImageView, view: View) {
        // isSelectMode acts as the "password visible" flag here. When it is false the text is
        // shown in plain form with the open eye, and the flag flips at the end.
        if (!isSelectMode) {
            val instance = HideReturnsTransformationMethod.getInstance()
            setPasswordTransform(com.example.yinleme.cadzhuanhuan.R.drawable.open_eye, instance, pwdEdit)
        } else {
            val instance = PasswordTransformationMethod.getInstance()
            setPasswordTransform(com.example.yinleme.cadzhuanhuan.R.drawable.close_eye, instance, pwdEdit)
        }
        // Changing the transformation method moves the cursor, so it is put back at the end of the
        // text.
        pwdEdit.setSelection(pwdEdit.text.length)
        eyeView.setImageDrawable(thumbnailDrawable)
        isSelectMode = !isSelectMode
    }

    private fun onPasswordDialogCancel(view: View) {
        renameDialog?.dismiss()
    }

    //弹窗关闭时回收眼睛图标的位图
    private fun onPasswordDialogDismiss(eyeView: ImageView, dialog: DialogInterface) {
        // The bitmap is recycled only once: it is nulled afterwards and skipped if already
        // recycled. The drawable callback and the view's image are cleared so nothing draws the
        // recycled bitmap.
        if (thumbnailBitmap != null) {
            if (!thumbnailBitmap?.isRecycled!!) {
                thumbnailDrawable?.callback = null
                thumbnailBitmap?.recycle()
                thumbnailBitmap = null
                eyeView.setImageDrawable(null)
            }
        }
    }

    private fun onPasswordDialogConfirm(pwdEdit: EditText, bean: FileInForBean, errorView: TextView, view: View) {
        // An empty password is rejected before any check of the file is attempted.
        if (pwdEdit.text.toString().isEmpty()) {
            ToastUtils.show("请输入密码!")
        } else {
            try {
                // If checkPdfPassword throws, nothing below runs: no screen opens, the activity
                // does not finish and the dialog stays open so the user can retry.
                checkPdfPassword(bean.path, pwdEdit.text.toString(), bean)
                // In merge mode, editing opens the merge screen directly; otherwise the path and
                // password go back to the caller as the result, since finish() below closes this
                // screen.
                if (isAllChecked) {
                    if (editing) {
                        val intent = Intent(this, PdfMergeActivity::class.java)
                        intent.putExtra("type", fileType)
                        intent.putExtra("title", title)
                        intent.putExtra("path", bean.path)
                        intent.putExtra("pwd", pwdEdit.text.toString())
                        startActivity(intent)
                    } else {
                        val intent = Intent()
                        intent.putExtra("path", bean.path)
                        intent.putExtra("pwd", pwdEdit.text.toString())
                        // The result is set here and delivered when finish() below closes the
                        // screen.
                        setResult(RESULT_OK, intent)
                    }
                } else if (fileType == "fileread") {
                    val intent = Intent(this, TbsWebviewActivity::class.java)
                    intent.putExtra("path", bean.path)
                    intent.putExtra("password", pwdEdit.text.toString())
                    intent.putExtra("handleType", fileType)
                    intent.putExtra("title", title)
                    startActivity(intent)
                } else if (fileType != "pdftoimage" && fileType != "pdfgetimage" && fileType != "pdfrotate") {
                    if (fileType == "pdfcompress") {
                        val intent = Intent(this, PdfCompressActivity::class.java)
                        intent.putExtra("data", Gson().toJson(bean))
                        intent.putExtra("password", pwdEdit.text.toString())
                        intent.putExtra("title", title)
                        intent.putExtra("type", fileType)
                        startActivity(intent)
                    } else if (fileType == "pdfsplit") {
                        // Only page counts of 0 or 1 are rejected; negative counts pass through.
                        // Returning here skips finish() and keeps the dialog open.
                        if (bean.number < 2 && bean.number > -1) {
                            ToastUtils.show("文档页数少于2页,不能进行拆分！")
                            return
                        }
                        val intent = Intent(this, PdfSplitActivity::class.java)
                        intent.putExtra("data", Gson().toJson(bean))
                        intent.putExtra("password", pwdEdit.text.toString())
                        intent.putExtra("title", title)
                        intent.putExtra("type", fileType)
                        startActivity(intent)
                    } else if (fileType == "pdfsign") {
                        val intent = Intent(this, PdfSignActivity::class.java)
                        intent.putExtra("data", Gson().toJson(bean))
                        intent.putExtra("password", pwdEdit.text.toString())
                        intent.putExtra("title", title)
                        intent.putExtra("type", fileType)
                        startActivity(intent)
                    } else {
                        val intent = Intent(this, PdfToWordActivity::class.java)
                        intent.putExtra("data", Gson().toJson(bean))
                        intent.putExtra("password", pwdEdit.text.toString())
                        intent.putExtra("title", title)
                        intent.putExtra("type", fileType)
                        startActivity(intent)
                    }
                } else {
                    val intent = Intent(this, PdfToImageActivity::class.java)
                    intent.putExtra("data", Gson().toJson(bean))
                    intent.putExtra("password", pwdEdit.text.toString())
                    intent.putExtra("title", title)
                    intent.putExtra("type", fileType)
                    startActivity(intent)
                }
                finish()
                renameDialog?.dismiss()
            } catch (e: Exception) {
                //密码错误时显示提示
                if (e.message.toString().contains("password")) {
                    errorView.visibility = View.VISIBLE
                }
            }
        }
    }
}
