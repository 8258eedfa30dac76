/*
 * Finds video files on the device, sorts them into source buckets by path, groups them by day of
 * last modification, and lets the user filter, select and pass selected videos on to conversion
 * screens. loadVideos runs a pool-thread task that fills allVideos, the four bucket lists and
 * groupedVideos, then sends message 1 to uiHandler, which binds a fresh VideoTitleAdapter and
 * refreshes the radio-button counts; reloadTask rebuilds everything from scannedFiles and sends
 * message 2 instead. The radio group, the search box and the search button each run the chosen
 * bucket through filterByKeyword and then updateAdapterData, which regroups into groupedVideos.
 * The merge button gathers checked beans from groupedVideos and gates multi-file launches on the
 * App VIP fields that requestMyInfo and requestUsageRecord fill. Storage access is checked in
 * onCreate before any scan, with grants coming back through onActivityResult or
 * onRequestPermissionsResult.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.bean.FileCountBean
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.bean.FilesListBean
import com.example.yinleme.zhuanzhuandashi.bean.MyBean
import com.example.yinleme.zhuanzhuandashi.bean.VideoFileBean
import com.example.yinleme.zhuanzhuandashi.bean.VideoFileBean2
import com.blankj.utilcode.util.TimeUtils
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import unnamed.ApiClient
import unnamed.AppLogger
import unnamed.DefaultPresenter
import unnamed.FileFormatUtil
import unnamed.FileOperationUtils
import unnamed.PermissionTipManager
import unnamed.StorageUtils
import unnamed.ThreadPoolManager
import unnamed.ToastUtils
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Comparator
import java.util.Locale
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * The list fields are written by pool-thread Runnables and read on the main thread; reloadTask
 * builds its groups in a local list and swaps them in on the main thread, while the first scan
 * task writes groupedVideos directly before posting message 1.
 */
class FindVideoActivity : BaseActivity<DefaultPresenter>() {

    override fun createPresenter(): DefaultPresenter = DefaultPresenter()

    /**
     * Views looked up by findCachedView, keyed by resource id; ids that findViewById does not find
     * are never stored, so they are looked up again on each call.
     */
    private var viewCache = mutableMapOf<Int, View>()
    /**
     * Passed to FileFormatUtil.requestPermissions only below Android R, and only the first time,
     * when the isCheckPermissions preference is still false.
     */
    var permissions = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    /**
     * Read from the "type" intent extra; a missing extra becomes the four-letter string "null"
     * through Kotlin's nullable toString, and that value is then forwarded as the "type" extra and
     * to the VIP and limit dialogs.
     */
    var fileType: String = ""
    private var extraText: String = ""
    /**
     * Read from the "title" intent extra with the same null-to-"null" rule; shown in the header
     * and forwarded to the next screen.
     */
    private var title: String = ""
    /**
     * Stays null until uiHandler handles message 1 or 2, so updateAdapterData's setNewData calls
     * do nothing before the first scan finishes.
     */
    var adapter: BaseQuickAdapter<VideoFileBean2, *>? = null

    private var cachedList: MutableList<VideoFileBean2> = mutableListOf()
    /**
     * One VideoFileBean2 per day, newest day first, each holding that day's beans in its list;
     * filters and reloads replace it with a new instance, so the adapter must be handed the new
     * list through setNewData.
     */
    var groupedVideos: MutableList<VideoFileBean2> = mutableListOf() //分组的视频列表

    /**
     * Date-only rows (item_find_video) for groupedVideos; messages 1 and 2 bind
     * VideoTitleAdapter instead, so nothing calls this.
     */
    private fun dateTitleAdapter(): BaseQuickAdapter<VideoFileBean2, BaseViewHolder> {
        return object : BaseQuickAdapter<VideoFileBean2, BaseViewHolder>(
            R.layout.item_find_video,
            groupedVideos
        ) {
            override fun convert(holder: BaseViewHolder, item: VideoFileBean2) {
                holder.setText(R.id.item_find_video_date, item.data)
            }
        }
    }
    /**
     * Every scanned video, sorted newest first by compareByTimeDesc; it is the source list for the
     * 全部 filter and the total shown in activity_find_video_number.
     */
    var allVideos: MutableList<VideoFileBean> = mutableListOf() //全部视频列表
    private val selectedList = mutableListOf<VideoFileBean>()
    /**
     * Each entry is a day label plus "/"; the grouping loops test a new label against the joined
     * toString of this list to decide whether a day group already exists.
     */
    var dateKeys = mutableListOf<String>() //存储每个日期数据
    /**
     * Built once and reused by showPermissionDialog2; onActivityResult dismisses it once all-files
     * access has been granted.
     */
    private var permissionDialog2: AlertDialog? = null
    /**
     * Assigned by loadVideos and run on the pool when uiHandler receives message 5, so message 5
     * only rescans after loadVideos has run at least once.
     */
    var reloadTask: Runnable? = null
        private set
    private val sessionId: String = StorageUtils.createId()
    //扫描到的文件
    val scannedFiles = ConcurrentLinkedQueue<File?>()
    /**
     * Chosen by onFilterChecked and read by the text watcher and search button to decide which
     * bucket to refilter; it starts at 1, matching the 全部 list.
     */
    var filterType: Int = 1 //过滤标识 1=全部 2=微信 3=QQ 4=企微 5=相册
        private set
    /**
     * The four bucket lists receive beans in the grouping loops; a bean goes into at most one of
     * them, and paths matching no rule stay only in allVideos.
     */
    var weixinVideos: MutableList<VideoFileBean> = mutableListOf()    //微信的视频列表
    var qqVideos: MutableList<VideoFileBean> = mutableListOf()        //QQ的视频列表
    var workWeixinVideos: MutableList<VideoFileBean> = mutableListOf() //企微的视频列表
    var albumVideos: MutableList<VideoFileBean> = mutableListOf() //相册的视频列表
    /**
     * Returned by getMaxCount; nothing else in the activity reads or changes it.
     */
    private var maxCount = 5
    /**
     * -1 means the usage record has not been received yet; requestUsageRecord sets it to
     * App.fileLimitNum minus the used count, and the merge button refuses a batch while it is
     * still -1.
     */
    var remainingTimes: Int = -1  //剩余次数

    /**
     * Created with the no-argument Handler constructor on the thread that builds the activity, so
     * handleMessage runs on the main thread; messages 1 and 2 refresh the list and the counts, and
     * message 5 starts reloadTask on the pool.
     */
    val uiHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                1->{
                    // Message 1 always builds a new adapter over the current groupedVideos,
                    // whereas message 2 below reuses an existing adapter.
                    adapter = VideoTitleAdapter(this@FindVideoActivity, groupedVideos)
                    findCachedView<RecyclerView>(R.id.activity_find_video_rv).adapter = adapter
                    // The elvis operator binds tighter than the comparison, so this reads as (size
                    // ?: 0) > 0; an empty result only changes the hint text and hides the merge
                    // bar, leaving the other panels as they were.
                    if (groupedVideos?.size?:0 > 0) {
                        findCachedView<RecyclerView>(R.id.activity_find_video_rv).visibility = View.VISIBLE
                        findCachedView<LinearLayout>(R.id.activity_find_video_no_file).visibility = View.GONE
                        findCachedView<LinearLayout>(R.id.activity_find_video_nopermission).visibility =
                            View.GONE

                        findCachedView<LinearLayout>(R.id.activity_file_list_merge_layout).visibility = View.VISIBLE
                    } else {
                        findCachedView<TextView>(R.id.activity_find_video_hint).text = "未发现相关视频"
                        findCachedView<LinearLayout>(R.id.activity_file_list_merge_layout).visibility = View.GONE
                    }
                    // These counts go through countByKeyword, so they reflect whatever is typed in
                    // the search box at the time the message is handled.
                    findCachedView<RadioButton>(R.id.activity_find_video_weixin).text =
                        "微信(" + countByKeyword(weixinVideos) + ")"

                    findCachedView<RadioButton>(R.id.activity_find_video_qq).text =
                        "QQ(" + countByKeyword(qqVideos) + ")"

                    findCachedView<RadioButton>(R.id.activity_find_video_all).text =
                        "全部(" + countByKeyword(allVideos) + ")"

                    findCachedView<RadioButton>(R.id.activity_find_video_qiwei).text =
                        "企微(" + countByKeyword(workWeixinVideos) + ")"

                    findCachedView<RadioButton>(R.id.activity_find_video_xiangce).text =
                        "相册(" + countByKeyword(albumVideos) + ")"


                    // Unlike the radio labels, this total ignores the search keyword and shows the
                    // full size of allVideos.
                    findCachedView<TextView>(R.id.activity_find_video_number).text =
                        "(" + allVideos.size + ")"

                    //视频刷新完毕 提前关闭loading
                    val handler = Handler()
                    // The loading dialog from loadVideos is dismissed one second after the list is
                    // bound, through a separate Handler rather than uiHandler.
                    handler.postDelayed({ dismissLoadingDialog() }, 1000)
                }
                2 -> {
                    if (adapter == null) {
                        adapter = VideoTitleAdapter(this@FindVideoActivity, groupedVideos)
                        findCachedView<RecyclerView>(R.id.activity_find_video_rv).adapter = adapter
                    } else {
                        // groupedVideos here is the newGroups list that reloadTask's post swapped
                        // in just before this message, so the existing adapter is pointed at the
                        // new instance.
                        adapter?.setNewData(groupedVideos)
                        adapter?.notifyDataSetChanged()
                    }
                    if (groupedVideos?.size?:0 > 0) {
                        findCachedView<RecyclerView>(R.id.activity_find_video_rv).visibility = View.VISIBLE
                        findCachedView<LinearLayout>(R.id.activity_find_video_no_file).visibility = View.GONE
                        findCachedView<LinearLayout>(R.id.activity_find_video_nopermission).visibility =
                            View.GONE

                        findCachedView<LinearLayout>(R.id.activity_file_list_merge_layout).visibility = View.VISIBLE
                    } else {
                        findCachedView<TextView>(R.id.activity_find_video_hint).text = "未发现相关视频"
                        findCachedView<LinearLayout>(R.id.activity_file_list_merge_layout).visibility = View.GONE
                    }
                    findCachedView<RadioButton>(R.id.activity_find_video_weixin).text =
                        "微信(" + countByKeyword(weixinVideos) + ")"

                    findCachedView<RadioButton>(R.id.activity_find_video_qq).text =
                        "QQ(" + countByKeyword(qqVideos) + ")"

                    findCachedView<RadioButton>(R.id.activity_find_video_all).text =
                        "全部(" + countByKeyword(allVideos) + ")"

                    findCachedView<RadioButton>(R.id.activity_find_video_qiwei).text =
                        "企微(" + countByKeyword(workWeixinVideos) + ")"

                    findCachedView<RadioButton>(R.id.activity_find_video_xiangce).text =
                        "相册(" + countByKeyword(albumVideos) + ")"


                    findCachedView<TextView>(R.id.activity_find_video_number).text =
                        "(" + allVideos.size + ")"

                    //视频刷新完毕 提前关闭loading
                    val handler = Handler()
                    handler.postDelayed({ dismissLoadingDialog() }, 1000)
                }

                // Only message 5 triggers a rescan; it runs reloadTask on the pool, and that task
                // sends message 2 when it is done.
                5 -> {
                    AppLogger.log("countRes size==" + scannedFiles.size)
                    ThreadPoolManager.getInstance().execute(reloadTask)
                }
            }
        }
    }

    /**
     * Shows the loading dialog, defines both the first-scan task and reloadTask, but starts only
     * the first-scan task; reloadTask waits for message 5.
     */
    fun loadVideos() {
        showLoadingDialog()
        val task = Runnable {
            // The whole list is replaced by FileFormatUtil.getVideoFile's result; the four bucket
            // lists are not cleared here, so each call to this task appends to them.
            allVideos = FileFormatUtil.getVideoFile()
            // fmt gives the visible day label; fmt2 yields yyyy-MM-dd, which with the dashes
            // stripped becomes an eight-digit yyyyMMdd number stored in bean.time, so a later day
            // always gives a larger number.
            val fmt = SimpleDateFormat("yyyy年MM月dd日")

            val fmt2 = SimpleDateFormat("yyyy-MM-dd")
            allVideos.sortWith(Comparator { a, b ->
                compareByTimeDesc(
                    a,
                    b
                )
            })
            groupedVideos.clear()
            for (i in allVideos.indices) {
                val checkedBean: VideoFileBean = allVideos.get(i)
                // path must be non-null or the !! throws; both sides are lowercased so matching
                // ignores case, and the first rule that matches wins, so a path containing both
                // micromsg/download and DCIM/ is counted only under 微信.
                if (checkedBean.path!!.lowercase(Locale.getDefault())
                        .contains("micromsg/download".lowercase(Locale.getDefault()))
                ) {
                    checkedBean.origin = "微信"
                    weixinVideos.add(checkedBean)
                } else if (checkedBean.path!!.lowercase(Locale.getDefault())
                        .contains("tencent/qqfile_recv".lowercase(Locale.getDefault()))
                ) {
                    checkedBean.origin = "QQ"
                    qqVideos.add(checkedBean)
                } else if (checkedBean.path!!.lowercase(Locale.getDefault())
                        .contains("WeiXinWork".lowercase(Locale.getDefault()))
                ) {
                    checkedBean.origin = "企业微信"
                    workWeixinVideos.add(checkedBean)
                } else if (checkedBean.path!!.lowercase(Locale.getDefault())
                        .contains("DCIM/".lowercase(Locale.getDefault()))
                ) {
                    checkedBean.origin = "相册"
                    albumVideos.add(checkedBean)
                }

                // A VideoFileBean2 is created for every video but only added when its day label is
                // not yet in dateKeys; otherwise it is discarded.
                val bean = VideoFileBean2()
                // The check is a substring test on the joined list, for example "[label1/,
                // label2/]".contains(label2), so each distinct day label produces exactly one
                // group.
                if (!dateKeys.toString()
                        .contains(TimeUtils.millis2String(checkedBean.modfiedTime, fmt)) //判断后面的字符串是否在前面中存在
                ) {
                    bean.data = TimeUtils.millis2String(checkedBean.modfiedTime, fmt)
                    bean.time = TimeUtils.millis2String(checkedBean.modfiedTime, fmt2).replace("-", "").toLong()
                    bean.list = ArrayList()
                    dateKeys.add(TimeUtils.millis2String(checkedBean.modfiedTime, fmt) + "/")
                    groupedVideos.add(bean)
                }
                // Labels are unique after the check above, so exactly one group matches and
                // receives the bean; because allVideos is sorted newest first, each group's list
                // is newest first as well.
                for (item in groupedVideos) {
                    if (item.data == TimeUtils.millis2String(checkedBean.modfiedTime, fmt)) {
                        item.list.add(checkedBean)
                    }
                }
            }
            // The grouped result is handed to the main thread as message 1, which binds a fresh
            // adapter.
            val msg = Message()
            msg.what = 1
            uiHandler.sendMessage(msg)
        }
        // Rebuilds all lists from scannedFiles rather than from FileFormatUtil; it clears dateKeys
        // and the bucket lists first, so repeated reloads do not duplicate entries.
        reloadTask = Runnable {
            allVideos.clear()
            scannedFiles.forEachIndexed { index, file ->
                if (file != null) {
                    val videoBean = VideoFileBean()
                    videoBean.fileName = file.name
                    videoBean.modfiedTime = file.lastModified()
                    videoBean.path = file.absolutePath
                    // Size comes from FileOperationUtils.getFileSize on the absolute path; the
                    // merge button later dereferences it with !!, so it must be non-null for a
                    // selected bean.
                    videoBean.size = FileOperationUtils.getFileSize(file.absolutePath)
                    allVideos.add(videoBean)
                } else {
                    AppLogger.log("inde==" + index)
                }
            }
            val fmt = SimpleDateFormat("yyyy年MM月dd日")

            val fmt2 = SimpleDateFormat("yyyy-MM-dd")
            allVideos.sortWith(Comparator { a, b ->
                compareByTimeDesc(
                    a,
                    b
                )
            })
            // Groups are built in this local list so that the groupedVideos list the adapter is
            // showing is not changed on the pool thread.
            val newGroups: MutableList<VideoFileBean2> = ArrayList()
            dateKeys.clear()
            weixinVideos.clear()
            qqVideos.clear()
            workWeixinVideos.clear()
            albumVideos.clear()
            for (i in allVideos.indices) {
                val checkedBean: VideoFileBean = allVideos.get(i)
                if (checkedBean.path!!.lowercase(Locale.getDefault())
                        .contains("micromsg/download".lowercase(Locale.getDefault()))
                ) {
                    checkedBean.origin = "微信"
                    weixinVideos.add(checkedBean)
                } else if (checkedBean.path!!.lowercase(Locale.getDefault())
                        .contains("tencent/qqfile_recv".lowercase(Locale.getDefault()))
                ) {
                    checkedBean.origin = "QQ"
                    qqVideos.add(checkedBean)
                } else if (checkedBean.path!!.lowercase(Locale.getDefault())
                        .contains("WeiXinWork".lowercase(Locale.getDefault()))
                ) {
                    checkedBean.origin = "企业微信"
                    workWeixinVideos.add(checkedBean)
                } else if (checkedBean.path!!.lowercase(Locale.getDefault())
                        .contains("DCIM/".lowercase(Locale.getDefault()))
                ) {
                    checkedBean.origin = "相册"
                    albumVideos.add(checkedBean)
                }

                val bean = VideoFileBean2()
                if (!dateKeys.toString()
                        .contains(TimeUtils.millis2String(checkedBean.modfiedTime, fmt)) //判断后面的字符串是否在前面中存在
                ) {
                    bean.data = TimeUtils.millis2String(checkedBean.modfiedTime, fmt)
                    bean.time = TimeUtils.millis2String(checkedBean.modfiedTime, fmt2).replace("-", "").toLong()
                    bean.list = ArrayList()
                    dateKeys.add(TimeUtils.millis2String(checkedBean.modfiedTime, fmt) + "/")
                    newGroups.add(bean)
                }
                for (item in newGroups) {
                    if (item.data == TimeUtils.millis2String(checkedBean.modfiedTime, fmt)) {
                        item.list.add(checkedBean)
                    }
                }
            }
            val msg = Message()
            msg.what = 2
            // The swap of groupedVideos runs on the main thread through post, and message 2 is
            // queued from inside that post, so message 2 always sees the new list.
            uiHandler.post {
                groupedVideos = newGroups
                uiHandler.sendMessage(msg)
            }
        }
        ThreadPoolManager.getInstance().execute(task)
    }

    /**
     * Regroups an already filtered list into groupedVideos and pushes it to the adapter; the
     * selected-count label is reset to 0 because filterByKeyword has just cleared every isCheck
     * flag in the source bucket.
     */
    fun updateAdapterData(list: MutableList<VideoFileBean>) {
        findCachedView<TextView>(R.id.activity_find_video_all_number).text = "（已选：0份）"

        if (list.size > 0) {
            if (findCachedView<RecyclerView>(R.id.activity_find_video_rv).visibility == View.GONE) {
                findCachedView<RecyclerView>(R.id.activity_find_video_rv).visibility = View.VISIBLE
                findCachedView<LinearLayout>(R.id.activity_find_video_no_file).visibility = View.GONE
            }

            findCachedView<LinearLayout>(R.id.activity_file_list_merge_layout).visibility = View.VISIBLE
            val fmt = SimpleDateFormat("yyyy年MM月dd日")

            val fmt2 = SimpleDateFormat("yyyy-MM-dd")
            // Sorting changes the list passed in, which is the fresh list from filterByKeyword, so
            // the bucket lists themselves keep their order.
            list.sortWith(Comparator { a, b ->
                compareByTimeDesc(
                    a,
                    b
                )
            })
            // onFilterChecked has already assigned a new ArrayList before calling here, while the
            // text watcher and search button reuse the current instance, so this clear may empty
            // the list the adapter is holding until setNewData below runs.
            groupedVideos.clear()
            dateKeys.clear()
            for (checkedBean in list) {
                val bean = VideoFileBean2()
                if (!dateKeys.toString()
                        .contains(TimeUtils.millis2String(checkedBean.modfiedTime, fmt)) //判断后面的字符串是否在前面中存在
                ) {
                    bean.data = TimeUtils.millis2String(checkedBean.modfiedTime, fmt)
                    bean.time = TimeUtils.millis2String(checkedBean.modfiedTime, fmt2).replace("-", "").toLong()
                    bean.list = ArrayList()
                    dateKeys.add(TimeUtils.millis2String(checkedBean.modfiedTime, fmt) + "/")
                    groupedVideos.add(bean)
                }
                for (item in groupedVideos) {
                    if (item.data == TimeUtils.millis2String(checkedBean.modfiedTime, fmt)) {
                        item.list.add(checkedBean)
                    }
                }
            }
            adapter?.setNewData(groupedVideos)
            adapter?.notifyDataSetChanged()
        } else {
            // An empty result shows the no-file panel with its hint and hides both the list and
            // the merge bar.
            findCachedView<LinearLayout>(R.id.activity_find_video_no_file).visibility = View.VISIBLE
            findCachedView<TextView>(R.id.activity_find_video_hint).text = "没有相关视频"
            findCachedView<RecyclerView>(R.id.activity_find_video_rv).visibility = View.GONE
            findCachedView<LinearLayout>(R.id.activity_find_video_nopermission).visibility =
                View.GONE

            findCachedView<LinearLayout>(R.id.activity_file_list_merge_layout).visibility = View.GONE
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : View> findCachedView(id: Int): T {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view as T
    }

    /**
     * Returns a new list of beans whose upper-cased file name contains the upper-cased search
     * text; an empty search box matches every bean, and every bean in the input has isCheck
     * cleared, matched or not.
     */
    fun filterByKeyword(list: List<VideoFileBean>): MutableList<VideoFileBean> {
        val filterList = mutableListOf<VideoFileBean>()
        //1.获取数据源
        for (i in list.indices) {
            val checkedBean = list[i]
            checkedBean.isCheck = false
            val name = checkedBean.fileName.uppercase(Locale.getDefault())
            val keyword =
                findCachedView<EditText>(R.id.activity_find_video_edit).text.toString()
                    .uppercase(Locale.getDefault())
            if (name.contains(keyword)) {
                filterList.add(checkedBean)
            }
        }

        return filterList
    }

    /**
     * 已选中的视频数量
     */
    fun getCheckedCount(): Int {
        var count = 0
        for (bean in groupedVideos) {
            for (item in bean.list) {
                if (item.isCheck) {
                    count++
                }
            }
        }
        return count
    }

    /**
     * Applies the same case-insensitive name match as filterByKeyword but leaves isCheck alone and
     * returns only the count, which feeds the radio-button labels.
     */
    fun countByKeyword(list: List<VideoFileBean>): Int {
        val filterList = mutableListOf<VideoFileBean>()
        //1.获取数据源
        for (i in list.indices) {
            val checkedBean = list[i]
            val name = checkedBean.fileName.uppercase(Locale.getDefault())
            val keyword =
                findCachedView<EditText>(R.id.activity_find_video_edit).text.toString()
                    .uppercase(Locale.getDefault())
            if (name.contains(keyword)) {
                filterList.add(checkedBean)
            }
        }

        return filterList.size
    }

    /**
     * Called from onCreate only when there is no token; errors are turned into an empty
     * FileCountBean, and only a code of 1 with a positive count changes the label, so a zero count
     * leaves the previous text.
     */
    fun requestFileCount(mType: String) {
        ApiClient.getApi().getFileCount(app.imei, mType, "0", "", "0")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { FileCountBean() }
            .doOnNext { response ->
                if (response != null && response.code == 1) {
                    val count = response.data
                    if (count > 0) {
                        findCachedView<TextView>(R.id.activity_find_video_yizhuannumber).text =
                            count.toString()
                    }
                }
            }
            .doOnError { e -> e.printStackTrace() }
            .subscribe()
    }

    /**
     * With code 1, response.data is the used count; for example App.fileLimitNum 10 and 7 used
     * give remainingTimes 3; any other code only shows the server message, leaving remainingTimes
     * at its previous value.
     */
    fun requestUsageRecord() {
        ApiClient.getApi().getFileCount(app.imei, "0", "0", "1", "1")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { FileCountBean() }
            .doOnNext { response ->
                if (response != null) {
                    if (response.code == 1) {
                        AppLogger.logTag("upRecord", "已用次数：" + response.data)
                        // App.fileLimitNum comes from requestMyInfo, so it should have been filled
                        // before this runs.
                        remainingTimes = App.fileLimitNum - response.data
                    } else {
                        ToastUtils.show(response.msg)
                    }
                } else {
                    ToastUtils.show("服务异常!")
                }
            }
            .doOnError { e -> e.printStackTrace() }
            .subscribe()
    }

    /**
     * Called from onCreate only when a token exists; it writes data.total into the same label that
     * requestFileCount uses on the no-token path.
     */
    fun requestFilesList() {
        ApiClient.getApi().getFilesList("", "1", "1", "", "", "", -1)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { FilesListBean() }
            .doOnNext { response ->
                if (response != null && response.code == 1) {
                    val data = response.data
                    if (data != null) {
                        findCachedView<TextView>(R.id.activity_find_video_yizhuannumber).text =
                            data.total
                    }
                }
            }
            .doOnError { e -> e.printStackTrace() }
            .subscribe()
    }

    fun getMaxCount(): Int {
        return maxCount
    }

    /**
     * Copies the profile into App's static fields and stores isVip in preferences; package limits
     * are read only when isvip is "1", and the usage record is fetched only when the VIP name
     * contains 季, so for other plans remainingTimes stays -1.
     */
    fun requestMyInfo() {
        ApiClient.getApi().getUserInfo(app.token)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { MyBean() }
            .doOnNext { response ->
                if (response != null) {
                    if (response.code == 1) {
                        val data = response.data
                        if (data != null) {
                            App.isVip = data.isvip
                            App.vipType = data.vip_type
                            App.vipTimes = data.vip_times
                            App.freeTimes = data.free_times
                            App.getInstance().setAccount(data.user_id)
                            App.nickname = data.nickname
                            App.avatar = data.avatar
                            App.haveSingledayPackage = data.have_singleday_package
                            App.mobile = data.mobile
                            preferences.putString("isVip", App.isVip)
                            if (data.isvip == "1") {
                                // A VIP without a vip object gets the name 按次购买, and its package
                                // limits keep whatever values App already held.
                                App.vipName = data.vip?.name ?: "按次购买"
                                if (data.vip != null && data.vip.package_auth != null) {
                                    App.fileMaxSize = data.vip.package_auth.file_maxsize.toInt()
                                    App.fileLimitNum = data.vip.package_auth.file_limit_num.toInt()
                                    App.haveWatermark = data.vip.package_auth.have_watermark.toInt()
                                    App.tableMerge = data.vip.package_auth.table_merge.toInt()
                                    App.batchProcess = data.vip.package_auth.batch_process.toInt()
                                }
                                if (App.vipName.contains("季")) {
                                    requestUsageRecord()
                                }
                            }
                        } else {
                            ToastUtils.show("获取我的信息失败!")
                        }
                    } else {
                        ToastUtils.show(response.msg)
                    }
                } else {
                    ToastUtils.show("获取我的信息失败!")
                }
            }
            .doOnError { e -> e.printStackTrace() }
            .subscribe()
    }

    /**
     * Request 30003 is the all-files settings screen opened by showPermissionDialog2; on return
     * without that access, including any return below Android R, the activity finishes. Request
     * 10036 loads videos only if READ_EXTERNAL_STORAGE is now granted.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        AppLogger.log("resultCode:" + resultCode + "----requestCode:" + requestCode)
        if (requestCode == 10036) {
            if (packageManager.checkPermission(
                    "android.permission.READ_EXTERNAL_STORAGE",
                    packageName
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                loadVideos()
                findCachedView<LinearLayout>(R.id.activity_find_video_seek_layout).visibility = View.VISIBLE

                findCachedView<LinearLayout>(R.id.activity_find_video_no_file).visibility = View.GONE
                findCachedView<LinearLayout>(R.id.activity_find_video_nopermission).visibility =
                    View.GONE
            }
        } else if (requestCode == 30003) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager()) {
                // Makes sure App.appDirPath exists once full storage access is available.
                val folder = File(App.appDirPath)
                if (!folder.exists()) {
                    folder.mkdirs()
                }
                if (permissionDialog2 != null) {
                    permissionDialog2!!.dismiss()
                }
                findCachedView<LinearLayout>(R.id.activity_find_video_file).visibility = View.VISIBLE
                findCachedView<LinearLayout>(R.id.activity_find_video_nopermission).visibility =
                    View.GONE

                loadVideos()
            } else {
                finish()
            }
        }
    }

    /**
     * Maps each radio button to its filterType code (1 全部, 2 微信, 3 QQ, 4 企微, 5 相册) and shows that
     * bucket filtered by the current keyword; an id outside these five, such as -1 after the group
     * is cleared, changes nothing.
     */
    private fun onFilterChecked(group: RadioGroup, checkedId: Int) {
        when (checkedId) {
            R.id.activity_find_video_all -> {
                filterType = 1
                groupedVideos = ArrayList()
                updateAdapterData(filterByKeyword(allVideos))
            }

            R.id.activity_find_video_qiwei -> {
                filterType = 4
                groupedVideos = ArrayList()
                updateAdapterData(filterByKeyword(workWeixinVideos))
            }

            R.id.activity_find_video_qq -> {
                filterType = 3
                groupedVideos = ArrayList()
                updateAdapterData(filterByKeyword(qqVideos))
            }

            R.id.activity_find_video_weixin -> {
                filterType = 2
                groupedVideos = ArrayList()
                updateAdapterData(filterByKeyword(weixinVideos))
            }

            R.id.activity_find_video_xiangce -> {
                filterType = 5
                groupedVideos = ArrayList()
                updateAdapterData(filterByKeyword(albumVideos))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_find_video)
        // The spacer view is sized to the status bar height so the title row is laid out below it.
        findCachedView<View>(R.id.layout_status_height).layoutParams.height = FileFormatUtil.getStatusBarHeight(this)
        fileType = getIntent().getStringExtra("type").toString()
        title = getIntent().getStringExtra("title").toString()
        findCachedView<TextView>(R.id.activity_find_video_title).text = title
        findCachedView<ImageView>(R.id.activity_find_video_back).setOnClickListener { finish() }
        val manager = LinearLayoutManager(this)
        findCachedView<RecyclerView>(R.id.activity_find_video_rv).layoutManager = manager
        // From Android R on, scanning needs all-files access; a user who once tapped cancel in
        // showPermissionDialog2 has isRefusePermission stored, and then sees the no-permission
        // panel instead of the dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                loadVideos()
            } else {
                if (preferences.getBoolean("isRefusePermission", false)) {
                    findCachedView<LinearLayout>(R.id.activity_find_video_file).visibility = View.GONE
                    findCachedView<LinearLayout>(R.id.activity_find_video_nopermission).visibility =
                        View.VISIBLE
                } else {
                    showPermissionDialog2()
                }
            }
        } else {
            if (ContextCompat.checkSelfPermission(
                    this@FindVideoActivity,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                loadVideos()
            } else {
                // isCheckPermissions means the runtime request was already made once; it is set
                // right after the request, so a later visit without the grant shows the
                // no-permission panel rather than asking again.
                if (preferences.getBoolean("isCheckPermissions", false)) {
                    findCachedView<LinearLayout>(R.id.activity_find_video_nopermission).visibility =
                        View.VISIBLE
                    findCachedView<LinearLayout>(R.id.activity_find_video_no_file).visibility = View.GONE
                    findCachedView<LinearLayout>(R.id.activity_find_video_seek_layout).visibility = View.GONE
                    findCachedView<LinearLayout>(R.id.activity_file_list_merge_layout).visibility = View.GONE
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        FileFormatUtil.requestPermissions(this@FindVideoActivity, permissions)
                        preferences.putBoolean("isCheckPermissions", true)
                    }
                }
            }
        }

        //前往系统设置页
        findCachedView<TextView>(R.id.activity_find_video_setting).setOnClickListener {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                showPermissionDialog2()
            } else {
                showPermissionDialog()
            }
        }

        //radioGroup监听
        findCachedView<RadioGroup>(R.id.activity_find_video_radiogroup).setOnCheckedChangeListener(
            { group: RadioGroup, checkedId: Int ->
                onFilterChecked(
                    group,
                    checkedId
                )
            })

        //监听输入框
        findCachedView<EditText>(R.id.activity_find_video_edit).addTextChangedListener(
            object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun afterTextChanged(p0: Editable?) {

                when (filterType) {
                    1 -> {
                        updateAdapterData(filterByKeyword(allVideos))
                    }

                    2 -> {
                        updateAdapterData(filterByKeyword(weixinVideos))
                    }

                    3 -> {
                        updateAdapterData(filterByKeyword(qqVideos))
                    }

                    4 -> {
                        updateAdapterData(filterByKeyword(workWeixinVideos))
                    }

                    5-> {
                        updateAdapterData(filterByKeyword(albumVideos))
                    }
                }
                findCachedView<RadioButton>(R.id.activity_find_video_weixin).text =
                    "微信(" + countByKeyword(weixinVideos) + ")"

                findCachedView<RadioButton>(R.id.activity_find_video_qq).text =
                    "QQ(" + countByKeyword(qqVideos) + ")"

                findCachedView<RadioButton>(R.id.activity_find_video_all).text =
                    "全部(" + countByKeyword(allVideos) + ")"

                findCachedView<RadioButton>(R.id.activity_find_video_qiwei).text =
                    "企微(" + countByKeyword(workWeixinVideos) + ")"

                findCachedView<RadioButton>(R.id.activity_find_video_xiangce).text =
                    "相册(" + countByKeyword(albumVideos) + ")"

            }
        })

        //搜索按钮
        findCachedView<ImageView>(R.id.activity_find_video_seek).setOnClickListener {

            when (filterType) {
                1 -> {
                    updateAdapterData(filterByKeyword(allVideos))
                }

                2 -> {
                    updateAdapterData(filterByKeyword(weixinVideos))
                }

                3 -> {
                    updateAdapterData(filterByKeyword(qqVideos))
                }

                4 -> {
                    updateAdapterData(filterByKeyword(workWeixinVideos))
                }

                5-> {
                    updateAdapterData(filterByKeyword(albumVideos))
                }
            }

            findCachedView<RadioButton>(R.id.activity_find_video_weixin).text =
                "微信(" + countByKeyword(weixinVideos) + ")"

            findCachedView<RadioButton>(R.id.activity_find_video_qq).text =
                "QQ(" + countByKeyword(qqVideos) + ")"

            findCachedView<RadioButton>(R.id.activity_find_video_all).text =
                "全部(" + countByKeyword(allVideos) + ")"

            findCachedView<RadioButton>(R.id.activity_find_video_qiwei).text =
                "企微(" + countByKeyword(workWeixinVideos) + ")"

            findCachedView<RadioButton>(R.id.activity_find_video_xiangce).text =
                "相册(" + countByKeyword(albumVideos) + ")"
        }

        val token = app.token
        // Only one of the two counting requests runs, so the activity_find_video_yizhuannumber
        // label has a single writer per launch.
        if (token.isEmpty()) {
            requestFileCount("1")
        } else {
            requestMyInfo()
            requestFilesList()
        }

        // Opens MainActivity with the isFlies extra set to true and closes this screen.
        findCachedView<RelativeLayout>(R.id.activity_find_video_yizhuan).setOnClickListener {
            val intent = Intent(
                this@FindVideoActivity,
                MainActivity::class.java
            )
            intent.putExtra("isFlies", true)
            startActivity(intent)
            finish()
        }

        //确定合并按钮
        findCachedView<LinearLayout>(R.id.activity_find_video_all_merge).setOnClickListener {
            // Collects every checked bean across the day groups into FileInForBean items; size and
            // modfiedTime are dereferenced with !!, so a checked bean with either one null throws
            // here.
            if (groupedVideos.size > 0) {
                val selectedFiles: MutableList<FileInForBean> = ArrayList()
                for (bean in groupedVideos) {
                    for (i in bean.list.indices) {
                        val checkedBean = bean.list[i]
                        if (checkedBean.isCheck) {
                            val item = FileInForBean()
                            item.setPath(checkedBean.path)
                            item.setName(checkedBean.fileName)
                            item.setSize(checkedBean.size!!)
                            item.setTime(checkedBean.modfiedTime!!)
                            selectedFiles.add(item)
                        }
                    }
                }

                if (selectedFiles.size > 0) {
                    // More than one file is a batch, and the gates below run in this order: not a
                    // VIP shows the VIP dialog, a VIP whose plan has batchProcess 0 loses its
                    // selection, and a VIP with a non-zero fileLimitNum must have a known
                    // remainingTimes at least as large as the selection.
                    if (selectedFiles.size > 1) {
                        //判断转换的文件数量
                        //单文件可以，多文件不能
                        if (App.isVip != "1") {
                            //不是VIP，弹窗推荐开通会员
                            showVipDialog(
                                fileType
                            )
                            return@setOnClickListener
                        } else {
                            // Clears every selection and redraws the list before the toast, so the
                            // user must pick again.
                            if (App.isVip == "1" && App.batchProcess == 0) {
                                for (bean in groupedVideos) {
                                    for (i in bean.list.indices) {
                                        val checkedBean = bean.list[i]
                                        checkedBean.isCheck = false
                                    }
                                }
                                if (adapter != null) {
                                    adapter!!.notifyDataSetChanged()
                                }
                                ToastUtils.showLong("您好，您开通的会员暂不支持批量转换功能，请重新选择文件。")
                                return@setOnClickListener
                            } else if (App.isVip == "1" && App.fileLimitNum != 0) {
                                // A missing usage record triggers a new request and stops this
                                // tap; the user has to tap again once the response has set
                                // remainingTimes.
                                if (remainingTimes == -1) {
                                    //未成功获取到剩余使用次数，重新获取
                                    requestUsageRecord()
                                    ToastUtils.show("获取会员信息失败,请重试!")
                                    return@setOnClickListener
                                } else {
                                    //有剩余次数，判断转换的文件数量
                                    if (selectedFiles.size > remainingTimes) {
                                        // With 3 uses remaining, 3 files are allowed and 4 refused.
                                        showConvertLimitDialog(remainingTimes, fileType)
                                        return@setOnClickListener
                                    }
                                }
                            }
                        }

                        // The batch screen receives the whole selection as a JSON array in the
                        // "data" extra, along with the title and type.
                        val jsonString = Gson().toJson(selectedFiles)
                        val intent = Intent(
                            this@FindVideoActivity,
                            PiLiangActivity::class.java
                        )
                        intent.putExtra("title", title)
                        intent.putExtra("data", jsonString)
                        intent.putExtra("type", fileType)
                        startActivity(intent)
                    } else {
                        // A single file goes to the compressor, whose video path serves "视频压缩"
                        // (the video compressor is PdfCompressActivity under another name).
                        if (title == "视频压缩") {
                            val intent = Intent(
                                this@FindVideoActivity,
                                PdfCompressActivity::class.java
                            )
                            // A single selection is sent as one JSON object with an empty
                            // password; both branches here build the same intent.
                            intent.putExtra("data", Gson().toJson(selectedFiles[0]))
                            intent.putExtra("password", "")
                            intent.putExtra("type", fileType)
                            intent.putExtra("title", title)
                            startActivity(intent)
                        } else {
                            val intent = Intent(
                                this@FindVideoActivity,
                                PdfCompressActivity::class.java
                            )
                            intent.putExtra("data", Gson().toJson(selectedFiles[0]))
                            intent.putExtra("password", "")
                            intent.putExtra("type", fileType)
                            intent.putExtra("title", title)
                            startActivity(intent)
                        }
                    }
                    // The activity closes after either launch; the early returns in the gates
                    // above skip this, so the user stays on the list.
                    finish()
                } else {
                    ToastUtils.show("没有选择文件!")
                }
            } else {
                // Reached when no day groups are shown at all, for example after a filter with no
                // matches.
                ToastUtils.show("没有选择文件!")
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // On a grant, scanning starts and the search and merge panels are shown; on a denial, the
        // no-permission panel is shown.
        if (requestCode == App.storageRequestCode) {
            if (packageManager.checkPermission(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    packageName
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                //是否允许获取文件读写权限
                loadVideos()
                findCachedView<LinearLayout>(R.id.activity_find_video_seek_layout).visibility = View.VISIBLE

                findCachedView<LinearLayout>(R.id.activity_find_video_no_file).visibility = View.GONE
                findCachedView<LinearLayout>(R.id.activity_find_video_nopermission).visibility =
                    View.GONE

                findCachedView<LinearLayout>(R.id.activity_file_list_merge_layout).visibility = View.VISIBLE
            } else {
                findCachedView<LinearLayout>(R.id.activity_find_video_seek_layout).visibility = View.GONE

                findCachedView<LinearLayout>(R.id.activity_find_video_no_file).visibility = View.GONE
                findCachedView<LinearLayout>(R.id.activity_find_video_nopermission).visibility =
                    View.VISIBLE

                findCachedView<LinearLayout>(R.id.activity_file_list_merge_layout).visibility = View.GONE
                // When the request came from onCreate, isCheckPermissions was already set there,
                // so a denial goes straight to showPermissionDialog; only a request made without
                // that flag just records it.
                if (preferences.getBoolean("isCheckPermissions", false)) {
                    showPermissionDialog()
                } else {
                    preferences.putBoolean("isCheckPermissions", true)
                }
            }
        }
        // The permission tip is dismissed after every permission result, whatever its request
        // code.
        PermissionTipManager.getInstance().dismiss()
    }

    override fun onDestroy() {
        super.onDestroy()
        dismissLoadingDialog()
        // Drops queued messages and posts on uiHandler, including the groupedVideos swap from
        // reloadTask, so none of them reaches the views after destruction.
        uiHandler.removeCallbacksAndMessages(null)
    }

    /**
     * 自定义权限申请弹窗
     */
    fun showPermissionDialog2() {
        if (permissionDialog2 == null) {
            permissionDialog2 = AlertDialog.Builder(this).create()
        }
        permissionDialog2!!.show()
        permissionDialog2!!.setCanceledOnTouchOutside(false)
        val window = permissionDialog2!!.window
        window!!.setContentView(R.layout.dialog_permissoon)
        window.setGravity(Gravity.BOTTOM)
        // Zero padding, full width, bottom gravity and a transparent background let the custom
        // layout fill the bottom edge of the screen.
        window.decorView.setPadding(0, 0, 0, 0)
        val dialogParams = window.attributes
        dialogParams.width = WindowManager.LayoutParams.MATCH_PARENT
        dialogParams.horizontalMargin = 0.0f
        window.attributes = dialogParams
        window.setBackgroundDrawableResource(R.color.transparency)
        // Clearing these two flags lets the dialog window take focus and work with the input
        // method.
        window.clearFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
        )
        val sure = window.findViewById<TextView>(R.id.dialog_permissoon_ok)
        window.findViewById<TextView>(R.id.dialog_permissoon_cancel)
            .setOnClickListener(View.OnClickListener {
                AppLogger.log(
                    "获取isRefusePermission1：" + preferences.getBoolean(
                        "isRefusePermission",
                        false
                    )
                )
                // Stores the refusal so onCreate later shows the no-permission panel rather than
                // this dialog.
                preferences.putBoolean("isRefusePermission", true)
                findCachedView<LinearLayout>(R.id.activity_find_video_file).visibility = View.GONE
                findCachedView<LinearLayout>(R.id.activity_find_video_nopermission).visibility =
                    View.VISIBLE
                if (permissionDialog2 != null) {
                    permissionDialog2!!.dismiss()
                }
            })
        // Opens the system all-files access screen for this package with request code 30003, which
        // onActivityResult handles; a failure to start it is only logged and the dialog stays
        // open.
        sure.setOnClickListener(View.OnClickListener {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (!Environment.isExternalStorageManager()) {
                        val intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
                        intent.setData(Uri.parse(String.format("package:%s", packageName)))
                        startActivityForResult(intent, 30003)
                    }
                }
            } catch (e: Exception) {
                AppLogger.log("requestPermission Exception: " + e.message)
            }
        })
    }

    companion object {
        /**
         * Compares b against a so that newer files sort first; for example, a at 100 and b at 200
         * gives 200.compareTo(100) = 1, which places a after b.
         */
        private fun compareByTimeDesc(a: VideoFileBean, b: VideoFileBean) =
            b.modfiedTime.compareTo(a.modfiedTime)
    }

    /**
     * Writes the selection total into the label, for example 3 gives （已选：3份）; updateAdapterData
     * resets the same label to 0 after every refilter.
     */
    fun updateSelectedCount(count: Int) {
        findCachedView<TextView>(R.id.activity_find_video_all_number).text = "（已选：${count}份）"
    }
}
