package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.google.gson.Gson
import com.umeng.analytics.MobclickAgent
import kotlin.jvm.internal.Ref
import unnamed.FileFormatUtil
import unnamed.FileListPresenter
import unnamed.FileOperationUtils
import unnamed.ToastUtils
import unnamed.ToolRegistry

class FileListActivity : BaseActivity<FileListPresenter>() {
    var isBatch = false
    var adapter: BaseQuickAdapter<Any?, *>? = null

    var moreDialog: AlertDialog? = null
    var pageDialog: AlertDialog? = null
    var detailDialog: AlertDialog? = null
    var isAllChecked: Boolean = false


    var editing = false
    var inProgress: Boolean = false
    var extraMap: MutableMap<String?, Any?> = LinkedHashMap<String?, Any?>()

    var cadFiles: MutableList<Any?> = ArrayList<Any?>()

    var documentFiles: MutableList<Any?> = ArrayList<Any?>()

    var displayList: MutableList<Any?> = ArrayList<Any?>()


    var allScanFiles: MutableList<Any?> = ArrayList<Any?>()

    var otherScanFiles: MutableList<Any?> = ArrayList<Any?>()

    var ddFiles: MutableList<Any?> = ArrayList<Any?>()
    var allFiles: MutableList<Any?> = ArrayList<Any?>()


    var fileType: String = ""
    var pageTitle: String = ""

    /**
     * Starts at 1, the code onTabChecked uses for the "all" tab.
     */
    var selectedTab = 1

    fun openPdfToCadExplain(view: View) {
        startActivity(Intent(this, PDFTOCADExplainActivity::class.java))
    }

    /**
     * Maps the chosen merge style to "1", "0" or "2"; an unknown id leaves the previous value.
     */
    fun onMergeStyleChecked(mergeAll: Ref.ObjectRef<String?>, group: RadioGroup, checkedId: Int) {
        if (checkedId == com.example.yinleme.cadzhuanhuan.R.id.dialog_selct_style_hexiang) {
            mergeAll.element = "1"
        } else if (checkedId == com.example.yinleme.cadzhuanhuan.R.id.dialog_selct_style_yiye) {
            mergeAll.element = "0"
        } else if (checkedId == com.example.yinleme.cadzhuanhuan.R.id.dialog_selct_style_zongxiang) {
            mergeAll.element = "2"
        }
    }

    /**
     * From API 30 storage access means all-files access (Environment.isExternalStorageManager);
     * below that the runtime read permission is requested through a dialog.
     */
    fun onStoragePermissionClick(view: View?) {
        if (Build.VERSION.SDK_INT >= 30) {
            requestAllFilesPermission()
        } else {
            showPermissionDialog()
        }
    }

    fun dismissPageDialog(view: View?) {
        if (pageDialog != null) {
            pageDialog?.dismiss()
        }
    }

    /**
     * The branches are tried in order: filepack, then inProgress, then isBatch. If none applies
     * the tap does nothing.
     */
    fun onConfirmClick(view: View?) {
        if (fileType == "filepack") {
            if (displayList != null && displayList.size > 0) {
                val beans: MutableList<Any?> = ArrayList()
                for (obj in displayList) {
                    val bean = obj as FileInForBean?
                    if (bean!!.isCheck) {
                        beans.add(bean)
                    }
                }
                if (beans.size > 0) {
                    val json = Gson().toJson(beans)
                    val intent = Intent(this, ZipFileActivity::class.java)
                    intent.putExtra("data", json)
                    intent.putExtra("title", pageTitle)
                    intent.putExtra("type", fileType)
                    startActivity(intent)
                    finish()
                } else {
                    ToastUtils.show("没有选择文件!")
                }
            } else {
                ToastUtils.show("没有选择文件!")
            }
        } else if (inProgress) {
            if (displayList != null && displayList.size > 0) {
                val beans: MutableList<String> = ArrayList()

                for (obj in displayList) {
                    val bean = obj as FileInForBean?
                    if (bean!!.isCheck) {
                        beans.add(bean.path)
                    }
                }
                if (beans.size > 0) {
                    val json = Gson().toJson(beans)
                    // When editing, the paths open MergeFileActivity; otherwise they go back to
                    // the caller as an RESULT_OK result with the same "path" and empty "pwd"
                    // extras.
                    if (editing) {
                        val intent: Intent = Intent(this, MergeFileActivity::class.java)
                        intent.putExtra("type", fileType)
                        intent.putExtra("title", pageTitle)
                        intent.putExtra("path", json)
                        intent.putExtra("pwd", "")
                        startActivity(intent)
                    } else {
                        val intent = Intent()
                        intent.putExtra("path", json)
                        intent.putExtra("pwd", "")
                        setResult(RESULT_OK, intent)
                    }
                    finish()
                } else {
                    ToastUtils.show("没有选择文件!")
                }
            } else {
                ToastUtils.show("没有选择文件!")
            }
        } else if (isBatch) {
            if (displayList != null && displayList.size > 0) {
                val beans: MutableList<Any?> = ArrayList()
                for (obj in displayList) {
                    val bean = obj as FileInForBean?
                    if (bean!!.isCheck) {
                        beans.add(bean)
                    }
                }
                if (beans.size > 0) {
                    // The title-specific handlers run only for two or more files; a single file
                    // always goes to handleSingleFile whatever the title.
                    if (beans.size > 1) {
                        if (pageTitle == "PDF转图片" || pageTitle == "Excel转图片" || pageTitle == "Word转图片" || pageTitle == "PPT转图片"
                        ) {
                            handleToImage(beans)
                        } else if (pageTitle == "CAD转图片") {
                            handleCadToImage(beans)
                        } else if ("PDF压缩" == pageTitle || "Word压缩" == pageTitle || "PPT压缩" == pageTitle) {
                            handleCompress(beans)
                        } else if ("PDF转CAD" == pageTitle) {
                            handlePdfToCad(beans)
                        } else if ("CAD版本转换" == pageTitle) {
                            handleCadVersion(beans)
                        } else if ("CAD转PDF" == pageTitle) {
                            handleCadToPdf(beans)
                        } else if ("PDF转Word" == pageTitle) {
                            handlePdfToWord(beans)
                        } else if ("HEIC转图片" == pageTitle || "TIF转图片" == pageTitle || "RAW转图片" == pageTitle) {
                            handleImageFormat(beans)
                        } else if ("OFD转图片" == pageTitle) {
                            handleOfdToImage(beans)
                        } else {
                            //批量转换
                            val json = Gson().toJson(beans)
                            val intent = Intent(this@FileListActivity, PiLiangActivity::class.java)
                            intent.putExtra("title", pageTitle)
                            intent.putExtra("data", json)
                            intent.putExtra("type", fileType)
                            startActivity(intent)
                            finish()
                        }
                    } else {
                        handleSingleFile(beans[0] as FileInForBean)
                    }
                } else {
                    ToastUtils.show("没有选择文件!")
                }
            } else {
                ToastUtils.show("没有选择文件!")
            }
        }
    }

    fun onPageConfirmClick(
        pageType: Ref.ObjectRef<String?>,
        pageValue: Ref.ObjectRef<String?>,
        text: EditText,
        newList1: List<Any?>,
        mergeAll: Ref.ObjectRef<String?>,
        dataQuality: Ref.ObjectRef<String?>,
        view: View?
    ) {
        // Only the "appoint" page type reads the typed range; any other type clears pageValue so
        // no stale text is sent.
        if (pageType.element == "appoint") {
            pageValue.element = text.getText().toString()
        } else {
            pageValue.element = ""
        }
        val json = Gson().toJson(newList1)
        val intent = Intent(this@FileListActivity, PiLiangActivity::class.java)
        intent.putExtra("title", pageTitle)
        intent.putExtra("data", json)
        intent.putExtra("type", fileType)
        intent.putExtra("page_type", pageType.element)
        intent.putExtra("merge_all", mergeAll.element)
        intent.putExtra("data_quality", dataQuality.element)
        intent.putExtra("page_value", pageValue.element)
        startActivity(intent)
        finish()
        if (pageDialog != null) {
            pageDialog?.dismiss()
        }
    }

    fun onRetryClick(view: View?) {
        reloadFiles()
    }

    fun onBackClick(view: View?) {
        finish()
    }

    /**
     * An unknown id leaves geshi unchanged. The "jepg" button id yields "jpeg".
     */
    fun onFormatChecked(geshi: Ref.ObjectRef<String?>, group: RadioGroup, checkedId: Int) {
        when (checkedId) {
            com.example.yinleme.cadzhuanhuan.R.id.dialog_selct_style_heic_bmp -> geshi.element = "bmp"
            com.example.yinleme.cadzhuanhuan.R.id.dialog_selct_style_heic_emf -> geshi.element = "emf"
            com.example.yinleme.cadzhuanhuan.R.id.dialog_selct_style_heic_gif -> geshi.element = "gif"
            com.example.yinleme.cadzhuanhuan.R.id.dialog_selct_style_heic_icon -> geshi.element = "icon"
            com.example.yinleme.cadzhuanhuan.R.id.dialog_selct_style_heic_jepg -> geshi.element = "jpeg"
            com.example.yinleme.cadzhuanhuan.R.id.dialog_selct_style_heic_jpg -> geshi.element = "jpg"
            com.example.yinleme.cadzhuanhuan.R.id.dialog_selct_style_heic_png -> geshi.element = "png"
            com.example.yinleme.cadzhuanhuan.R.id.dialog_selct_style_heic_tif -> geshi.element = "tif"
            com.example.yinleme.cadzhuanhuan.R.id.dialog_selct_style_heic_wmf -> geshi.element = "wmf"
        }
    }

    fun onOpenClick(view: View?) {
        if (pageTitle == "解压文件") {
            // This path checks READ_EXTERNAL_STORAGE on every API level, unlike onAllFileClick.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                val intent = Intent(this, UnZipListActivity::class.java)
                intent.putExtra("path", App.filePath)
                intent.putExtra("handleType", fileType)
                onEmptyHook()
                startActivity(intent)
                finish()
            } else {
                ToastUtils.show("请先打开存储权限!")
                FileFormatUtil.openPermissionSettings(this@FileListActivity)
            }
        } else {
            val intent = Intent(this, MainActivity::class.java)
            intent.putExtra("isFlies", true)
            startActivity(intent)
            finish()
        }
    }

    fun dismissFormatDialog(view: View?) {
        if (detailDialog != null) {
            detailDialog!!.dismiss()
        }
    }

    /**
     * Only user taps act here: setChecked(false) calls made elsewhere (tab switch, empty list)
     * leave isPressed() false, so they never check or clear every row.
     */
    fun onSelectAllChanged(v: CompoundButton, isChecked: Boolean) {
        if (v.isPressed()) {
            var numChecked = 0
            if (displayList != null && displayList.size > 0) {
                if (adapter == null) {
                    return
                }
                for (obj in displayList) {
                    val bean = obj as FileInForBean?
                    // Only files within the size limit are selectable, unless the tool accepts any size
                    if ((App.limitFlag != "1" && FileOperationUtils.getFileSize(bean?.path) <= 104857600L) || ToolRegistry.getInstance()
                            .isCompressionTool(pageTitle)
                    ) {
                        // A null entry in displayList throws here; every element is expected to be
                        // a FileInForBean.
                        bean!!.isCheck = isChecked
                        numChecked++
                    } else {
                        // With limitFlag "1" the cap comes from App.limitSizeMb, e.g. 20 gives 20
                        // × 1024 × 1024 = 20971520 bytes.
                        if (App.limitFlag == "1" && FileOperationUtils.getFileSize(bean?.path) <= App.limitSizeMb * 1024 * 1024) {
                            bean!!.isCheck = isChecked
                            numChecked++
                        } else if (ToolRegistry.getInstance().isCompressionTool(pageTitle)) {
                            bean!!.isCheck = isChecked
                            numChecked++
                        }
                    }
                }
                // The count covers only files that passed the size rule, so it can be lower than
                // the list size; clearing always shows 0.
                if (isChecked) {
                    (findViewById<View?>(R.id.activity_file_list_all_text) as TextView).text = "全不选"
                    (findViewById<View?>(R.id.activity_file_list_all_number) as TextView).text =
                        "（已选：" + numChecked + "份）"
                } else {
                    (findViewById<View?>(R.id.activity_file_list_all_text) as TextView).text = "全选"
                    (findViewById<View?>(R.id.activity_file_list_all_number) as TextView).text =
                        "（已选：" + 0 + "份）"
                }
                // Pushes the changed check flags back to the adapter so the rows redraw.
                adapter?.M(displayList)
            } else {
                (findViewById<View?>(R.id.activity_file_list_all_select) as CheckBox).setChecked(false)
                ToastUtils.show("没有可选文件!")
            }
        }
    }

    fun onFormatConfirmClick(
        geshi: Ref.ObjectRef<String?>,
        newList1: List<Any?>,
        view: View?
    ) {
        val map = HashMap<String, String?>()
        map.put("geshi", geshi.element)
        // Marks the event as a batch run.
        map.put("piliang", "批量")
        // The analytics event is sent only for these three titles; any other title still starts
        // the batch job with no event.
        if (pageTitle == "HEIC转图片") {
            MobclickAgent.onEvent(
                this,
                "click_heictoimage_start",
                map
            )
        } else if (pageTitle == "TIF转图片") {
            MobclickAgent.onEvent(
                this,
                "click_tiftoimage_start",
                map
            )
        } else if (pageTitle == "RAW转图片") {
            MobclickAgent.onEvent(
                this,
                "click_rawtoimage_start",
                map
            )
        }
        val json = Gson().toJson(newList1)
        val intent = Intent(this@FileListActivity, PiLiangActivity::class.java)

        intent.putExtra("title", pageTitle)
        intent.putExtra("data", json)
        intent.putExtra("type", fileType)
        intent.putExtra("geshi", geshi.element)
        startActivity(intent)
        if (detailDialog != null) {
            detailDialog!!.dismiss()
        }
        finish()
    }

    fun onAllFileClick(view: View) {
        if (Build.VERSION.SDK_INT >= 30) {
            if (Environment.isExternalStorageManager()) {
                onEmptyHook()
                val intent = Intent(this@FileListActivity, AllFileActivity::class.java)
                intent.putExtra("type", fileType)
                intent.putExtra("title", pageTitle)
                // The extra names differ from the fields: isMerge carries isAllChecked, isFrish
                // carries editing, isFileMerge carries inProgress.
                intent.putExtra("isMerge", isAllChecked)
                intent.putExtra("isFrish", editing)
                intent.putExtra("isFileMerge", inProgress)
                // The picked files come back as an activity result under request code 10023.
                startActivityForResult(intent, 10023)
            } else {
                requestAllFilesPermission()
            }
        } else {
            if (ContextCompat.checkSelfPermission(
                    this@FileListActivity,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                onEmptyHook()
                val intent = Intent(this@FileListActivity, AllFileActivity::class.java)
                intent.putExtra("type", fileType)
                intent.putExtra("title", pageTitle)
                intent.putExtra("isMerge", isAllChecked)
                intent.putExtra("isFrish", editing)
                intent.putExtra("isFileMerge", inProgress)
                startActivityForResult(intent, 10023)
            } else {
                showPermissionDialog()
            }
        }
    }

    fun onTabChecked(group: RadioGroup, checkedId: Int) {
        // Tab changes are acted on only while the nopermission layout is visible; otherwise they
        // return at once.
        if ((findViewById<View?>(R.id.activity_file_list_nopermission) as LinearLayout).visibility != View.VISIBLE) {
            return
        }
        when (checkedId) {
            com.example.yinleme.cadzhuanhuan.R.id.activity_file_list_all -> {
                // On API 30+ without all-files access the tab change is ignored, and selectedTab
                // and the list keep their old values.
                if (Build.VERSION.SDK_INT >= 30) {
                    if (!Environment.isExternalStorageManager()) {
                        return
                    }
                }
                // Tab codes: all = 1, weixin = 2, qq = 3, dd = 4.
                selectedTab = 1
                // A fresh list replaces the old one, and select-all is reset, so checks from the
                // previous tab do not carry over.
                displayList = ArrayList<Any?>()
                (findViewById<View?>(R.id.activity_file_list_all_select) as CheckBox).setChecked(false)
                (findViewById<View?>(R.id.activity_file_list_all_text) as TextView).text = "全选"
                (findViewById<View?>(R.id.activity_file_list_all_number) as TextView).text = "（已选：0份）"

                showFiles(filterFiles(allFiles))
            }

            com.example.yinleme.cadzhuanhuan.R.id.activity_file_list_dd -> {
                if (Build.VERSION.SDK_INT >= 30) {
                    if (!Environment.isExternalStorageManager()) {
                        return
                    }
                }
                selectedTab = 4
                displayList = ArrayList<Any?>()
                (findViewById<View?>(R.id.activity_file_list_all_select) as CheckBox).setChecked(false)
                (findViewById<View?>(R.id.activity_file_list_all_text) as TextView).text = "全选"
                (findViewById<View?>(R.id.activity_file_list_all_number) as TextView).text = "（已选：0份）"

                showFiles(filterFiles(ddFiles))
            }

            com.example.yinleme.cadzhuanhuan.R.id.activity_file_list_qq -> {
                if (Build.VERSION.SDK_INT >= 30) {
                    if (!Environment.isExternalStorageManager()) {
                        return
                    }
                }
                selectedTab = 3
                displayList = ArrayList<Any?>()
                (findViewById<View?>(R.id.activity_file_list_all_select) as CheckBox).setChecked(false)
                (findViewById<View?>(R.id.activity_file_list_all_text) as TextView).text = "全选"
                (findViewById<View?>(R.id.activity_file_list_all_number) as TextView).text = "（已选：0份）"

                // The qq tab shows otherScanFiles.
                showFiles(filterFiles(otherScanFiles))
            }

            com.example.yinleme.cadzhuanhuan.R.id.activity_file_list_weixin -> {
                if (Build.VERSION.SDK_INT >= 30) {
                    if (!Environment.isExternalStorageManager()) {
                        return
                    }
                }
                selectedTab = 2
                displayList = ArrayList<Any?>()
                (findViewById<View?>(R.id.activity_file_list_all_select) as CheckBox).setChecked(false)
                (findViewById<View?>(R.id.activity_file_list_all_text) as TextView).text = "全选"
                (findViewById<View?>(R.id.activity_file_list_all_number) as TextView).text = "（已选：0份）"

                // The weixin tab shows allScanFiles.
                showFiles(filterFiles(allScanFiles))
            }
        }
    }
}
