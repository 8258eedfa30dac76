package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Message
import android.text.method.TransformationMethod
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.bean.FileCountBean
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.bean.FilePwdBean
import com.google.gson.Gson
import java.io.File
import java.util.ArrayList
import java.util.Collections
import java.util.Locale
import kotlin.jvm.internal.Ref.ObjectRef
import unnamed.ApiClient
import unnamed.AppLogger
import unnamed.FileFormatUtil
import unnamed.FileListPresenter
import unnamed.FileSearchUtil
import unnamed.MainThreadScheduler
import unnamed.TaskExecutor
import unnamed.ToastUtils
import unnamed.ToolRegistry
import unnamed.b02

class FileListActivity : BaseActivity<FileListPresenter>() {
    var thumbnailBitmap: Bitmap? = null
    var thumbnailDrawable: BitmapDrawable? = null

    var ddFiles: MutableList<Any?> = ArrayList()
    var allFiles: MutableList<Any?> = ArrayList()

    var adapter: BaseQuickAdapter<*, *>? = null

    /** 当前展示的文件列表 */
    var displayList: List<Any?> = ArrayList()

    /** 图片格式选择弹窗 */
    var detailDialog: AlertDialog? = null

    /** 批量转换参数设置弹窗 */
    var filterDialog: AlertDialog? = null

    /** 按大小压缩弹窗 */
    var moreDialog: AlertDialog? = null

    /** findCachedView 使用的视图缓存 */
    lateinit var extraMap: MutableMap<Int, View>

    fun dismissFilterDialog(activity: FileListActivity, view: View) {
        activity.filterDialog?.dismiss()
    }

    fun confirmBatchConvert(colorValue: ObjectRef<String>, text: EditText, newList1: List<Any?>, activity: FileListActivity, dataFormat: ObjectRef<String>, colorType: ObjectRef<String>, dataQuality: ObjectRef<String>, imageSize: ObjectRef<String>, view: View) {
        // When colorValue is "-1", the colour comes from the text field. The text must start with
        // '#' and be exactly 7 characters long, e.g. "#1A2B3C". Any other text shows a toast and
        // returns, so nothing is launched and the dialog stays open.
        if (colorValue.element == "-1") {
            if (!text.text.contains("#")) {
                ToastUtils.show("请输入正确的背景颜色色值")
                return
            } else {
                if (text.text.subSequence(0, 1).toString() != "#") {
                    ToastUtils.show("请输入正确的背景颜色色值")
                    return
                } else {
                    if (!text.text.isNotEmpty() || text.text.length != 7) {
                        ToastUtils.show("请输入正确的背景颜色色值")
                        return
                    } else {
                        // The "-1" marker is replaced by the typed text, so the "color_value"
                        // extra carries the entered value.
                        colorValue.element = text.text.toString()
                    }
                }
            }
        }
        // The selected list is sent as a Gson JSON string in the "data" extra, next to the chosen
        // options.
        val json = Gson().toJson(newList1)
        val intent = Intent(activity, PiLiangActivity::class.java)
        intent.putExtra("title", activity.titleName)
        intent.putExtra("data", json)
        intent.putExtra("type", activity.type)
        intent.putExtra("data_format", dataFormat.element)
        intent.putExtra("color_type", colorType.element)
        intent.putExtra("color_value", colorValue.element)
        intent.putExtra("data_quality", dataQuality.element)
        intent.putExtra("image_size", imageSize.element)
        // This screen is finished after the batch screen starts, so going back does not return
        // here.
        activity.startActivity(intent)
        activity.finish()
        activity.filterDialog?.dismiss()
    }

    fun dismissMoreDialog(activity: FileListActivity, view: View) {
        activity.moreDialog?.dismiss()
    }

    /**
     * The size-compression path sends "sizeCompress" in place of the format, colour and quality
     * extras.
     */
    fun openSizeCompressBatch(activity: FileListActivity, newList: List<Any?>, size: ObjectRef<String>, view: View) {
        val intent = Intent(activity, PiLiangActivity::class.java)
        intent.putExtra("data", Gson().toJson(newList))
        intent.putExtra("sizeCompress", size.element)
        intent.putExtra("title", activity.titleName)
        intent.putExtra("type", activity.type)
        activity.startActivity(intent)
        activity.dismissLoadingDialog()
        activity.finish()
        activity.moreDialog?.dismiss()
    }

    /** 转换类型 */
    var type = ""

    /** 页面标题 */
    var titleName = ""

    var pendingFiles: List<Any?> = ArrayList()
    var pendingPosition = -1

    /**
     * The quality is stored as a string: "100", "50" or "0". A checked id outside these three
     * leaves the previous value in place.
     */
    fun onQualityChecked(dataQuality: ObjectRef<String>, group: RadioGroup, i1: Int) {
        when (i1) {
            com.example.yinleme.cadzhuanhuan.R.id.dialog_selct_style_gaozhiliang -> dataQuality.element = "100"
            com.example.yinleme.cadzhuanhuan.R.id.dialog_selct_style_zhongzhiliang -> dataQuality.element = "50"
            com.example.yinleme.cadzhuanhuan.R.id.dialog_selct_style_dizhixiang -> dataQuality.element = "0"
        }
    }

    var dpiItems: List<Any?> = ArrayList()

    var formatItems: List<Any?> = ArrayList()

    var otherFiles: List<Any?> = ArrayList()

    /**
     * Only views that are found get cached, so a missing id is looked up again on every call.
     * extraMap must be set before the first call, or the lateinit access throws.
     */
    fun findCachedView(id: Int): View? {
        val map = extraMap
        var view = map[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                map[id] = view
            }
        }
        return view
    }

    /**
     * The name must match exactly, including case. Every displayList element is cast to
     * FileInForBean.
     */
    fun isNameChecked(filename: String): Boolean {
        for (item in displayList) {
            val bean = item as FileInForBean
            if (bean.isCheck && filename == bean.name) {
                return true
            }
        }
        return false
    }

    /**
     * This decodes the resource again on every call and replaces both thumbnail fields.
     */
    fun loadThumbnail(resId: Int, method: TransformationMethod, text: EditText) {
        this.thumbnailBitmap = BitmapFactory.decodeResource(this.resources, resId)
        this.thumbnailDrawable = BitmapDrawable(this.resources, this.thumbnailBitmap)
        text.transformationMethod = method
    }

    /**
     * 显示图片格式选择弹窗
     */
    fun showFormatDialog(newList1: List<Any?>) {
        // The format starts as "jpg" until the radio group reports a change. ObjectRef lets the
        // listeners below share and update it.
        val format = ObjectRef<String>()
        format.element = "jpg"
        // The dialog is built once and reused. The layout and listeners are set again on each
        // call, so they use this call's newList1.
        if (detailDialog == null) {
            detailDialog = AlertDialog.Builder(this).create()
        }
        // The window is set up after show(), because AlertDialog installs its own content when it
        // is first shown. A layout set earlier would be replaced.
        detailDialog?.show()
        detailDialog?.setCanceledOnTouchOutside(true)
        val window = detailDialog!!.window!!
        window.setContentView(com.example.yinleme.cadzhuanhuan.R.layout.dialog_selct_tif_style)
        window.setGravity(Gravity.BOTTOM)
        window.decorView.setPadding(0, 0, 0, 0)
        val params = window.attributes
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.horizontalMargin = 0f
        window.attributes = params
        window.setBackgroundDrawableResource(com.example.yinleme.cadzhuanhuan.R.color.transparency)
        // Clearing these flags lets the soft keyboard appear for input inside the dialog.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        val dialog_selct_tif_style_x = window.findViewById<ImageView>(com.example.yinleme.cadzhuanhuan.R.id.dialog_selct_tif_style_x)
        val dialog_selct_tif_style_zhuanhuan = window.findViewById<TextView>(com.example.yinleme.cadzhuanhuan.R.id.dialog_selct_tif_style_zhuanhuan)
        val dialog_selct_style_heic_geshi_RadioGroup = window.findViewById<RadioGroup>(com.example.yinleme.cadzhuanhuan.R.id.dialog_selct_style_heic_geshi_RadioGroup)
        val dialog_selct_style_heic_icon = window.findViewById<RadioButton>(com.example.yinleme.cadzhuanhuan.R.id.dialog_selct_style_heic_icon)
        val dialog_selct_style_heic_gif = window.findViewById<RadioButton>(com.example.yinleme.cadzhuanhuan.R.id.dialog_selct_style_heic_gif)
        val dialog_selct_style_heic_bmp = window.findViewById<RadioButton>(com.example.yinleme.cadzhuanhuan.R.id.dialog_selct_style_heic_bmp)
        val dialog_selct_style_heic_wmf = window.findViewById<RadioButton>(com.example.yinleme.cadzhuanhuan.R.id.dialog_selct_style_heic_wmf)
        val dialog_selct_style_heic_tif = window.findViewById<RadioButton>(com.example.yinleme.cadzhuanhuan.R.id.dialog_selct_style_heic_tif)
        val dialog_selct_style_heic_emf = window.findViewById<RadioButton>(com.example.yinleme.cadzhuanhuan.R.id.dialog_selct_style_heic_emf)

        if ("RAW转图片" == this.titleName) {
            dialog_selct_style_heic_icon.visibility = View.VISIBLE
        }

        // For "RAW转图片", these six format options are hidden.
        if ("RAW转图片" == this.titleName) {
            dialog_selct_style_heic_icon.visibility = View.GONE
            dialog_selct_style_heic_gif.visibility = View.GONE
            dialog_selct_style_heic_bmp.visibility = View.GONE
            dialog_selct_style_heic_wmf.visibility = View.GONE
            dialog_selct_style_heic_tif.visibility = View.GONE
            dialog_selct_style_heic_emf.visibility = View.GONE
        }

        dialog_selct_style_heic_geshi_RadioGroup.setOnCheckedChangeListener { group, checkedId -> onFormatChecked(format, group, checkedId) }
        val activity = this
        dialog_selct_tif_style_x.setOnClickListener { view -> dismissFormatDialog(activity, view) }
        dialog_selct_tif_style_zhuanhuan.setOnClickListener { view -> onFormatConfirmClick(format, activity, newList1, view) }
    }

    fun countChecked(): Int {
        var n = 0
        for (item in displayList) {
            if ((item as FileInForBean).isCheck) n++
        }
        return n
    }

    /**
     * 根据关键字过滤文件
     */
    fun filterByKeyword(list: List<Any?>): List<Any?> {
        // This is a case-insensitive substring match using the default locale. An empty search box
        // matches every item. The input list is not changed, and the result is sorted by
        // FileNameComparator.
        val result = ArrayList<Any?>()
        for (item in list) {
            val bean = item as FileInForBean
            val fileName = bean.name.uppercase(Locale.getDefault())
            var editString = (findCachedView(R.id.activity_file_list_edit) as EditText).text.toString().uppercase(Locale.getDefault())
            if (fileName.contains(editString)) {
                result.add(bean)
            }
        }
        Collections.sort(result, FileNameComparator())
        return result
    }

    fun loadConvertedCount(mType: String) {
        ApiClient.getService()
                .getFileCount(
                        UserSession.getToken(),
                        mType,
                        "0",
                        "",
                        "0"
                )
                .subscribeOn(
                        b02.b()
                )
                .observeOn(
                        MainThreadScheduler.get()
                )
                .onErrorReturn { FileCountBean() }
                .doOnNext { data: FileCountBean? ->
                    if (data == null) return@doOnNext
                    // The count is written only when code is 1 and the value is above zero. A zero
                    // count leaves the current text unchanged.
                    if (data.code == 1) {
                        if (data.data > 0) {
                            (findCachedView(R.id.activity_file_list_yizhuannumber) as TextView).text = data.data.toString()
                        }
                        return@doOnNext
                    }
                }
                .doOnError { it.printStackTrace() }
                .subscribe()
    }

    /**
     * 在后台扫描各类文件，完成后通知 handler
     */
    fun scanFiles() {
        // Each scan appends to its own list and then posts its own message code: 2 for doc, 4 for
        // archive, 7 for ebook and 3 for images. This lets the handler tell which list is ready.
        TaskExecutor.getInstance().execute(object : Runnable {
            override fun run() {
                for (file in FileSearchUtil.searchFiles(File(App.docDir), ToolRegistry.getInstance().getEndName(this@FileListActivity.type))) {
                    val bean = FilePwdBean()
                    bean.file = file
                    this@FileListActivity.getDocFiles().add(bean)
                }
                val message = Message()
                message.what = 2
                this@FileListActivity.getHandler().sendMessage(message)
            }
        })

        TaskExecutor.getInstance().execute(object : Runnable {
            override fun run() {
                for (file in FileSearchUtil.searchFiles(File(App.archiveDir), ToolRegistry.getInstance().getEndName(this@FileListActivity.type))) {
                    val bean = FilePwdBean()
                    bean.file = file
                    this@FileListActivity.getArchiveFiles().add(bean)
                }
                val message = Message()
                message.what = 4
                this@FileListActivity.getHandler().sendMessage(message)
            }
        })

        TaskExecutor.getInstance().execute(object : Runnable {
            override fun run() {
                for (file in FileSearchUtil.searchFiles(File(App.ebookDir), ToolRegistry.getInstance().getEndName(this@FileListActivity.type))) {
                    val bean = FilePwdBean()
                    bean.file = file
                    this@FileListActivity.getEbookFiles().add(bean)
                }
                val message = Message()
                message.what = 7
                this@FileListActivity.getHandler().sendMessage(message)
            }
        })

        TaskExecutor.getInstance().execute(object : Runnable {
            override fun run() {
                // The extension string is split on "/", e.g. "jpg/png" becomes ["jpg", "png"]. The
                // returned paths are wrapped in File objects.
                for (file in FileFormatUtil.getFilePaths(App.getInstance(), *ToolRegistry.getInstance().getEndName(this@FileListActivity.type).split("/").toTypedArray())) {
                    val bean = FilePwdBean()
                    bean.file = File(file)
                    this@FileListActivity.getImageFiles().add(bean)
                }
                val message = Message()
                message.what = 3
                this@FileListActivity.getHandler().sendMessage(message)
            }
        })
    }


    /**
     * The selected counter is reset and every passed item is unchecked before display. An empty
     * list only switches to the no-file view, and displayList keeps its previous contents.
     */
    fun upDataList(list: List<Any?>) {
        (findCachedView(R.id.activity_file_list_all_number) as TextView).text = "（已选：0份）"
        if (list.size > 0) {
            for (item in list) {
                (item as FileInForBean).isCheck = false
            }
            // The views are switched only when the list layout is currently hidden.
            if ((findCachedView(R.id.activity_file_list_rv_layout) as LinearLayout).isGone) {
                (findCachedView(R.id.activity_file_list_rv_layout) as LinearLayout).isVisible = true
                (findCachedView(R.id.activity_file_list_nofile) as LinearLayout).isGone = true
                (findCachedView(R.id.activity_file_list_nofile_hint) as LinearLayout).isGone = true
            }
            this.displayList = list
            val adapter = adapter
            // The adapter is created once. Later calls hand the new list to the existing adapter
            // through M.
            if (adapter == null) {
                this.adapter = FileListAdapter(list, this)
                (findCachedView(R.id.activity_file_list_rv) as RecyclerView).setAdapter(this.adapter)
            } else {
                (adapter as BaseQuickAdapter<Any?, *>).M(list)
            }
            return
        }
        if ((findCachedView(R.id.activity_file_list_nofile) as LinearLayout).isGone) {
            (findCachedView(R.id.activity_file_list_rv_layout) as LinearLayout).isGone = true
            (findCachedView(R.id.activity_file_list_nofile) as LinearLayout).isVisible = true
        }
    }

    override fun createPresenter(): FileListPresenter {
        return FileListPresenter()
    }


    fun loadUploadRecord() {
        ApiClient.getService()
                .getFileCount(
                        UserSession.getToken(),
                        "0",
                        "0",
                        "1",
                        "1"
                )
                .subscribeOn(b02.b())
                .observeOn(
                        MainThreadScheduler.get()
                )
                .onErrorReturn { FileCountBean() }
                .doOnNext { data: FileCountBean? ->
                    if (data != null) {
                        if (data.code == 1) {
                            AppLogger.log("upRecord", "已用次数：" + data.data)
                            // Remaining uploads equal App.uploadLimit minus the used count, e.g. a
                            // limit of 10 with 3 used stores 7.
                            val remaining: Int =
                                    App.uploadLimit - data.data
                            pendingPosition = remaining
                            if (this@FileListActivity.getRemainingUploads() < 0) {
                                pendingPosition = 0
                            }
                        } else {
                            // Any code other than 1 shows the server's message.
                            ToastUtils.show(data.msg)
                        }
                    } else {
                        ToastUtils.show("服务异常!")
                    }
                }
                .doOnError { it.printStackTrace() }
                .subscribe()
    }

}
