package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.bean.FilePwdBean
import com.google.gson.Gson
import unnamed.FileListPresenter
import unnamed.FileSizeUtils

class FileListActivity : BaseActivity<FileListPresenter>() {

    var isSelectMode = false

    var progressDialog: AlertDialog? = null

    var adapter: BaseQuickAdapter<FileInForBean, BaseViewHolder>? = null

    var deleteDialog: AlertDialog? = null
    var noFileDialog: AlertDialog? = null
    var moreDialog: AlertDialog? = null
    var passwordDialog: AlertDialog? = null
    var exitDialog: AlertDialog? = null
    var tipDialog: AlertDialog? = null
    var hintDialog: AlertDialog? = null
    var confirmDialog: AlertDialog? = null
    var menuDialog: AlertDialog? = null
    var loadingDialog: AlertDialog? = null

    var isAllChecked = false

    var thumbnailBitmap: Bitmap? = null

    var thumbnailDrawable: BitmapDrawable? = null

    var editing = false
    var inProgress = false
    var isLoaded = false

    /**
     * allItems is rebuilt by message 3, but appItems, dingTalkItems, fileBeans and qqItems are
     * only appended to in this class, so repeated messages keep adding to them.
     */
    var allItems: MutableList<FileInForBean> = ArrayList()
    var appItems: MutableList<FileInForBean> = ArrayList()
    var dingTalkItems: MutableList<FileInForBean> = ArrayList()
    var fileBeans: MutableList<FileInForBean> = ArrayList()
    var qqItems: MutableList<FileInForBean> = ArrayList()

    /**
     * Each is cleared at the start of the message that fills it: formatItems 1, versionItems 2,
     * colorItems 5, dpiItems 6, qualityItems 7, resolutionItems 4.
     */
    var formatItems: MutableList<FileInForBean> = ArrayList()
    var versionItems: MutableList<FileInForBean> = ArrayList()
    var resolutionItems: MutableList<FileInForBean> = ArrayList()
    var colorItems: MutableList<FileInForBean> = ArrayList()
    var dpiItems: MutableList<FileInForBean> = ArrayList()
    var qualityItems: MutableList<FileInForBean> = ArrayList()

    /**
     * Input queues; each message reads one queue and clears it when done. pendingWeixinItems is
     * read by both message 1 and message 3, so whichever runs first empties it for the other.
     */
    var pendingWeixinItems: MutableList<FilePwdBean> = ArrayList()
    var pendingDdItems: MutableList<FilePwdBean> = ArrayList()
    var pendingAppItems: MutableList<FilePwdBean> = ArrayList()
    var pendingQqItems: MutableList<FilePwdBean> = ArrayList()
    var pendingWeixin3Items: MutableList<FilePwdBean> = ArrayList()
    var pendingDingTalkItems: MutableList<FilePwdBean> = ArrayList()

    var displayList: MutableList<FileInForBean> = ArrayList()

    var sourceFiles: MutableList<FilePwdBean> = ArrayList()
    var downloadFiles: MutableList<FilePwdBean> = ArrayList()
    var allScanFiles: MutableList<FilePwdBean> = ArrayList()

    var fileType = ""

    var titleText = ""

    /**
     * Tab index as read by message 3: 1 = all, 2 = WeChat, 3 = QQ, 4 = DingTalk; any other value
     * shows an empty list.
     */
    var tabIndex = 1

    var permissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    var columnCount = 5

    var pendingPosition = -1

    // Sorts scanned files into their source groups by path and refreshes the tab counts and the list.
    @SuppressLint("HandlerLeak")
    val messageHandler = object : Handler() {

        // Handler() binds to the Looper of the thread that builds the activity, so messages run on
        // the main thread and can touch views directly.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Messages 1 and 5–6 save per-source snapshots, 2, 4 and 7 sort files into the origin
            // groups, and 3 merges everything and refreshes the screen.
            when (msg.what) {
                1 -> {
                    formatItems.clear()
                    // Zero-length files are skipped, so an empty download never appears in the
                    // list.
                    pendingWeixinItems.withIndex().forEach { bean ->
                        if (FileSizeUtils.getFileSize(bean.value.file.absolutePath)>0){
                            val s = FileInForBean()
                            s.name = bean.value.file.name
                            s.path = bean.value.file.absolutePath
                            s.time = bean.value.file.lastModified()
                            s.size = FileSizeUtils.getFileSize(bean.value.file.absolutePath)
                            s.ispwd = bean.value.isPwd
                            s.origin = "微信"
                            formatItems.add(s)
                        }

                    }
                    // The whole snapshot replaces the stored "weixinList" value each time,
                    // including with an empty JSON array.
                    val json = Gson().toJson(formatItems)
                    preferences.putString("weixinList", json)
                    pendingWeixinItems.clear()
                }
                2 -> {
                    versionItems.clear()
                    pendingDdItems.withIndex().forEach { bean ->
                        if (FileSizeUtils.getFileSize(bean.value.file.absolutePath)>0){
                            val s = FileInForBean()
                            s.name = bean.value.file.name
                            s.path = bean.value.file.absolutePath
                            s.time = bean.value.file.lastModified()
                            s.size = FileSizeUtils.getFileSize(bean.value.file.absolutePath)
                            // Checks run in order and the first match wins. Matching is
                            // case-insensitive, so ".../MicroMsg/Download/a.pdf" lowercases to
                            // contain "micromsg/download" and lands in fileBeans.
                            if (bean.value.file.absolutePath.toLowerCase().contains("zhuanzhuandashi/down".toLowerCase())){
                                s.origin = "本App"
                                appItems.add(s)
                            } else if (bean.value.file.absolutePath.toLowerCase().contains("micromsg/download".toLowerCase())){
                                s.origin = "微信"
                                fileBeans.add(s)
                            } else if (bean.value.file.absolutePath.toLowerCase().contains("tencent/qqfile_recv".toLowerCase())){
                                s.origin = "QQ"
                                qqItems.add(s)
                            } else if (bean.value.file.absolutePath.toLowerCase().contains("DingTalk".toLowerCase())){
                                s.origin = "钉钉"
                                dingTalkItems.add(s)
                            } else if (!bean.value.file.name.toLowerCase().contains(".txt")){
                                versionItems.add(s)
                            }
                        }
                    }
                    pendingDdItems.clear()
                }
                3 -> {
                    allItems.clear()
                    pendingWeixinItems.withIndex().forEach { weixinBean ->
                        if (FileSizeUtils.getFileSize(weixinBean.value.file.absolutePath) >0){
                            // Hidden files and anything under "Pictures/.gs" are left out. Unlike
                            // the origin checks, this match is case-sensitive.
                            if (!weixinBean.value.file.name.startsWith(".")
                                && !weixinBean.value.file.absolutePath.contains("Pictures/.gs")
                                && !weixinBean.value.file.absolutePath.contains("Pictures/.gs_fs6")){
                                val s = FileInForBean()
                                s.name = weixinBean.value.file.name
                                s.path = weixinBean.value.file.absolutePath
                                s.time = weixinBean.value.file.lastModified()
                                s.size = FileSizeUtils.getFileSize(weixinBean.value.file.absolutePath)
                                // Duplicates are found by comparing lowercased paths, so
                                // "/A/b.pdf" and "/a/B.PDF" count as one file.
                                if (s.path.toLowerCase().contains("zhuanzhuandashi/down".toLowerCase())){
                                    s.origin = "本App"
                                    var exist = false
                                    appItems.withIndex().forEach { sourceBean ->
                                        if (sourceBean.value.path.toLowerCase()==s.path.toLowerCase()){
                                            exist = true
                                        }
                                    }
                                    if (!exist){
                                        appItems.add(s)
                                    }
                                } else if (s.path.toLowerCase().contains("micromsg/download".toLowerCase())){
                                    s.origin = "微信"
                                    var exist = false
                                    fileBeans.withIndex().forEach { sourceBean ->
                                        if (sourceBean.value.path.toLowerCase()==s.path.toLowerCase()){
                                            exist = true
                                        }
                                    }
                                    if (!exist){
                                        fileBeans.add(s)
                                    }
                                } else if (weixinBean.value.file.absolutePath.toLowerCase().contains("tencent/qqfile_recv".toLowerCase())){
                                    s.origin = "QQ"
                                    var exist = false
                                    qqItems.withIndex().forEach { sourceBean ->
                                        if (sourceBean.value.path.toLowerCase()==s.path.toLowerCase()){
                                            exist = true
                                        }
                                    }
                                    if (!exist){
                                        qqItems.add(s)
                                    }
                                } else if (!weixinBean.value.file.name.toLowerCase().contains(".txt")){
                                    // versionItems and resolutionItems are appended to allItems
                                    // just below, so a path already in them is skipped here to
                                    // avoid a double entry.
                                    var exist = false
                                    (versionItems + resolutionItems).withIndex().forEach { sourceBean ->
                                        if (sourceBean.value.path.toLowerCase()==s.path.toLowerCase()){
                                            exist = true
                                        }
                                    }
                                    if (!exist){
                                        allItems.add(s)
                                    }
                                }
                            }
                        }
                    }
                    // Unsorted WeChat files come first, then the other groups. colorItems,
                    // dpiItems, formatItems and qualityItems are not part of the "all" list.
                    allItems.addAll(versionItems)
                    allItems.addAll(resolutionItems)
                    allItems.addAll(appItems)
                    allItems.addAll(fileBeans)
                    allItems.addAll(qqItems)
                    allItems.addAll(dingTalkItems)

                    pendingWeixinItems.clear()
                    // These labels overwrite the WeChat and QQ labels set by messages 5 and 6.
                    findViewById<RadioButton>(R.id.activity_file_list_all).text = "全部(${countItems(allItems)})"
                    findViewById<RadioButton>(R.id.activity_file_list_weixin).text = "微信(${countItems(fileBeans)})"
                    findViewById<RadioButton>(R.id.activity_file_list_qq).text = "QQ(${countItems(qqItems)})"
                    findViewById<RadioButton>(R.id.activity_file_list_dd).text = "钉钉(${countItems(dingTalkItems)})"

                    var list: MutableList<FileInForBean> = ArrayList()
                    if (tabIndex == 1) {
                        list = filterByType(allItems)
                    } else if (tabIndex == 2) {
                        list = filterByType(fileBeans)
                    } else if (tabIndex == 3) {
                        list = filterByType(qqItems)
                    } else if (tabIndex == 4) {
                        list = filterByType(dingTalkItems)
                    }

                    // Views are switched only when the state changes. The nofile_hint view is
                    // hidden on the non-empty path, but the empty path never shows it again.
                    if(list.size>0)
                    {
                        if (findViewById<LinearLayout>(R.id.activity_file_list_rv_layout).visibility==View.GONE)
                        {
                            findViewById<LinearLayout>(R.id.activity_file_list_rv_layout).visibility=View.VISIBLE;
                            findViewById<LinearLayout>(R.id.activity_file_list_nofile).visibility=View.GONE;
                            findViewById<LinearLayout>(R.id.activity_file_list_nofile_hint).visibility=View.GONE;
                        }
                    }
                    else{
                        if (findViewById<LinearLayout>(R.id.activity_file_list_rv_layout).visibility==View.VISIBLE)
                        {
                            findViewById<LinearLayout>(R.id.activity_file_list_rv_layout).visibility=View.GONE;
                            findViewById<LinearLayout>(R.id.activity_file_list_nofile).visibility=View.VISIBLE;
                        }
                    }

                    // displayList always refers to the list last given to the adapter.
                    displayList = list

                    // The adapter is built once, with the first list as its data. Later lists are
                    // passed to M.
                    if (adapter == null) {
                        adapter = object : BaseQuickAdapter<FileInForBean, BaseViewHolder>(R.layout.item_file_list, list) {
                            override fun convert(holder: BaseViewHolder, item: FileInForBean) {
                                holder.setText(R.id.item_file_list_name, item.name)
                            }
                        }
                        findViewById<RecyclerView>(R.id.activity_file_list_rv).adapter = adapter
                    } else {
                        adapter?.M(list)
                    }
                    // Only message 3 calls hideLoading.
                    hideLoading()
                }
                4 -> {
                    resolutionItems.clear()
                    pendingAppItems.withIndex().forEach { bean ->
                        if (FileSizeUtils.getFileSize(bean.value.file.absolutePath)>0){
                            val s = FileInForBean()
                            s.name = bean.value.file.name
                            s.path = bean.value.file.absolutePath
                            s.time = bean.value.file.lastModified()
                            s.size = FileSizeUtils.getFileSize(bean.value.file.absolutePath)
                            if (bean.value.file.absolutePath.toLowerCase().contains("zhuanzhuandashi/down".toLowerCase())){
                                s.origin = "本App"
                                appItems.add(s)
                            } else if (bean.value.file.absolutePath.toLowerCase().contains("micromsg/download".toLowerCase())){
                                s.origin = "微信"
                                fileBeans.add(s)
                            } else if (bean.value.file.absolutePath.toLowerCase().contains("tencent/qqfile_recv".toLowerCase())){
                                s.origin = "QQ"
                                qqItems.add(s)
                            } else if (bean.value.file.absolutePath.toLowerCase().contains("DingTalk".toLowerCase())){
                                s.origin = "钉钉"
                                dingTalkItems.add(s)
                            } else if (!bean.value.file.name.toLowerCase().contains(".txt")) {
                                resolutionItems.add(s)
                            }
                        }

                    }
                    pendingAppItems.clear()
                }
                5 -> {
                    colorItems.clear()
                    pendingQqItems.withIndex().forEach { bean ->
                        if (FileSizeUtils.getFileSize(bean.value.file.absolutePath)>0){
                            val s = FileInForBean()
                            s.name = bean.value.file.name
                            s.path = bean.value.file.absolutePath
                            s.time = bean.value.file.lastModified()
                            s.size = FileSizeUtils.getFileSize(bean.value.file.absolutePath)
                            s.ispwd = bean.value.isPwd
                            s.origin = "QQ"

                            colorItems.add(s)
                        }

                    }
                    // The whole snapshot replaces the stored "qq2List" value each time.
                    val json = Gson().toJson(colorItems)
                    preferences.putString("qq2List", json)
                    // Until message 3 runs again, the QQ label counts versionItems plus
                    // colorItems. For example, 4 + 3 items gives the label "QQ(" followed by
                    // countItems of those 7 items.
                    val list = versionItems + colorItems
                    findViewById<RadioButton>(R.id.activity_file_list_qq).text = "QQ(${countItems(list.toMutableList())})"
                    pendingQqItems.clear()
                }
                6 -> {
                    dpiItems.clear()
                    pendingWeixin3Items.withIndex().forEach { bean ->
                        if (FileSizeUtils.getFileSize(bean.value.file.absolutePath)>0){
                            val s = FileInForBean()
                            s.name = bean.value.file.name
                            s.path = bean.value.file.absolutePath
                            s.time = bean.value.file.lastModified()
                            s.size = FileSizeUtils.getFileSize(bean.value.file.absolutePath)
                            s.ispwd = bean.value.isPwd
                            s.origin = "微信"

                            dpiItems.add(s)
                        }

                    }
                    val json = Gson().toJson(dpiItems)
                    preferences.putString("weixin3List", json)
                    // The WeChat label likewise counts resolutionItems plus dpiItems until message
                    // 3 rewrites it from fileBeans.
                    val list = resolutionItems + dpiItems
                    findViewById<RadioButton>(R.id.activity_file_list_weixin).text = "微信(${countItems(list.toMutableList())})"
                    pendingWeixin3Items.clear()
                }
                7 -> {
                    qualityItems.clear()
                    // Sorted like messages 2 and 4; the unmatched non-.txt files go to
                    // qualityItems.
                    pendingDingTalkItems.withIndex().forEach { rowBean ->
                        if (FileSizeUtils.getFileSize(rowBean.value.file.absolutePath)>0){
                            val s = FileInForBean()
                            s.name = rowBean.value.file.name
                            s.path = rowBean.value.file.absolutePath
                            s.time = rowBean.value.file.lastModified()
                            s.size = FileSizeUtils.getFileSize(rowBean.value.file.absolutePath)
                            if (rowBean.value.file.absolutePath.toLowerCase().contains("zhuanzhuandashi/down".toLowerCase())){
                                s.origin = "本App"
                                appItems.add(s)
                            } else if (rowBean.value.file.absolutePath.toLowerCase().contains("micromsg/download".toLowerCase())){
                                s.origin = "微信"
                                fileBeans.add(s)
                            } else if (rowBean.value.file.absolutePath.toLowerCase().contains("tencent/qqfile_recv".toLowerCase())){
                                s.origin = "QQ"
                                qqItems.add(s)
                            } else if (rowBean.value.file.absolutePath.toLowerCase().contains("DingTalk".toLowerCase())){
                                s.origin = "钉钉"
                                dingTalkItems.add(s)
                            } else if (!rowBean.value.file.name.toLowerCase().contains(".txt")){
                                qualityItems.add(s)
                            }
                        }

                    }
                    pendingDingTalkItems.clear()
                }
                else -> {
                }
            }
        }
    }
}
