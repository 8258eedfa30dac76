/*
 * Lists the files the app has saved under App.APP_DOWN_PATH as a list or grid that can be
 * searched, filtered and sorted, and offers share, rename, delete, CAD and image-preview actions
 * on its rows. refreshData scans the folder on a ThreadPoolManager worker through loadLocalFiles.
 * On the main thread it then stores the whole scan in allFileList and the filtered, sorted rows in
 * fileList, and sends message 1 so that handler binds or refreshes the adapter. The search box and
 * the type popup rebuild fileList from allFileList through filterFiles, which applies keyword,
 * selectedIndex and folderPath and then sortList. Rename and delete take an index into fileList,
 * so fileList must be the list the adapter currently shows, and view lookups go through
 * requireView(), so these methods may run only while the fragment's view exists.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import android.app.AlertDialog
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.cadzhuanhuan.R
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.CadListActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FilesOperateActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageYuLan2Activity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.OpenVipActivity
import com.example.yinleme.zhuanzhuandashi.base.BaseFragment
import com.example.yinleme.zhuanzhuandashi.bean.FilesListBean
import com.example.yinleme.zhuanzhuandashi.bean.FilesPaiXuBean
import com.example.yinleme.zhuanzhuandashi.bean.FolderFileBean
import com.example.yinleme.zhuanzhuandashi.widget.MyPopupWindow
import com.example.yinleme.zhuanzhuandashi.widget.MyRecyclerViewDivider
import com.example.yinleme.zhuanzhuandashi.widget.RecycleGridDivider
import com.google.gson.Gson
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.umeng.analytics.MobclickAgent
import java.io.File
import java.util.Collections
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.AppLogger
import unnamed.AppStateUtils
import unnamed.DensityUtils
import unnamed.FileFormatUtil
import unnamed.FileOperationUtils
import unnamed.MainEvent
import unnamed.StorageUtils
import unnamed.ThreadPoolManager
import unnamed.ToastUtils
import unnamed.ToolRegistry
import kotlin.jvm.internal.Ref

class FilesFragment : BaseFragment() {

    /**
     * Starts at 1. The load-more listener increments it, and onHiddenChanged and mainEvent set it
     * back to 1.
     */
    var page = 1
    var adapter: BaseQuickAdapter<FilesListBean.Data.mData, BaseViewHolder>? = null
    /**
     * 1 is the list layout with FilesListAdapter and 2 is the three-column grid with
     * FilesItemAdapter. Both handler and the mode toggle branch on this value.
     */
    var viewMode = 1
    private var keyword = ""
    private val pageSize = 10
    /**
     * Holds one of the sortCodes values. sortList sorts by time for "时间", by size for "大小", and by
     * name for any other value.
     */
    var sortType = "时间"
    /**
     * "asc" sorts ascending. Any other value, including the starting "", sorts descending, so the
     * list opens with the newest files first.
     */
    var sortOrder = ""
    /**
     * The filtered, sorted rows the adapter shows; the row indexes passed to rename and delete
     * refer to this list. refreshData refills it in place, but a search or type change replaces it
     * with a new list object.
     */
    var fileList: MutableList<FilesListBean.Data.mData> = ArrayList()
    /**
     * Every row from the last scan, unfiltered. All filtering starts from this list, so clearing a
     * filter brings the rows back.
     */
    var allFileList: List<FilesListBean.Data.mData> = ArrayList()

    private val typeNames = mutableListOf(
        "所有文档", "仅PDF", "仅Word", "仅PPT",
        "仅Excel", "仅TXT", "仅CAD", "仅图片", "仅电子书"
    )
    /**
     * Runs parallel to typeNames: the type popup uses the clicked position to pick a code here. ""
     * means all types; otherwise the code is a suffix, or several suffixes joined by "/", matched
     * against the end of file names in filterFiles.
     */
    val typeCodes = mutableListOf(
        "", ".pdf", ToolRegistry.wordSuffixes, ToolRegistry.pptSuffixes, ToolRegistry.excelSuffixes,
        ".txt", ToolRegistry.cadSuffixes, ToolRegistry.imageSuffixes, ToolRegistry.ebookSuffixes
    )

    private val pendingFiles = mutableListOf<Any>()

    private var secondaryState = App.SECONDARY_STATE
    private var primaryState = App.PRIMARY_STATE
    private var currentState = primaryState

    // Rename dialog
    private var renameDialog: AlertDialog? = null
    /**
     * The status filter's code from statusCodes: -1 keeps every row, 1 and 0 keep rows of that
     * status.
     */
    var selectedIndex = -1

    // Handler
    val handler = object : Handler() {
        // Only message 1 is acted on. It shows either the list or the empty layout for the current
        // fileList, builds an adapter of the class matching viewMode when none exists, and finally
        // closes the loading dialog.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 1) {
                if (fileList.size > 0) {
                    requireView().findViewById<LinearLayout>(R.id.fragment_files_nofile_layout).visibility = View.GONE
                    requireView().findViewById<SmartRefreshLayout>(R.id.fragment_files_refreshLayout).visibility = View.VISIBLE

                    if (viewMode == 1) {
                        // A new adapter is built directly on fileList, so the in-place refill that
                        // refreshData performs on that same list object reaches it.
                        if (adapter == null) {
                            adapter = FilesListAdapter(this@FilesFragment, fileList)
                            requireView().findViewById<RecyclerView>(R.id.fragment_files_rv1).adapter = adapter
                        } else {
                            // setNewData rebinds the adapter to the current fileList object, which
                            // matters after filterFiles has replaced fileList with a new list.
                            adapter?.setNewData(fileList)
                            adapter?.notifyDataSetChanged()
                        }
                    } else {
                        if (adapter == null) {
                            adapter = FilesItemAdapter(this@FilesFragment, fileList)
                            requireView().findViewById<RecyclerView>(R.id.fragment_files_rv1).adapter = adapter
                        } else {
                            adapter?.setNewData(fileList)
                            adapter?.notifyDataSetChanged()
                        }
                    }
                } else {
                    // An empty fileList hides the refresh layout and shows the no-file layout.
                    // Which variant appears inside it was chosen earlier in onViewCreated or
                    // modifyHintText.
                    requireView().findViewById<LinearLayout>(R.id.fragment_files_nofile_layout).visibility = View.VISIBLE
                    requireView().findViewById<SmartRefreshLayout>(R.id.fragment_files_refreshLayout).visibility = View.GONE
                }
                // Runs on both branches and closes the dialog opened before the refresh by
                // onViewCreated, onResume, onHiddenChanged or mainEvent.
                dismissLoadingDialog()
            }
        }
    }

    private var mainActivity: MainActivity? = null
    /**
     * Set when the operate screen is launched and consumed once by onResume.
     */
    private var needRefresh = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_files, container, false)
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before the rescan, so later resumes without a new launch of the
        // operate screen do not scan again.
        if (needRefresh) {
            needRefresh = false
            showLoadingDialog()
            refreshData()
        }
    }

    override fun onDestroyView() {
        // Drops every queued post and message, including the result post from refreshData and the
        // 2000 ms delayed refresh from mainEvent. This keeps them from reaching requireView()
        // after the view is gone, where it would throw IllegalStateException.
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    private var deleteDialog: AlertDialog? = null

    private var arrowDownDrawable: Drawable? = null
    private var arrowUpDrawable: Drawable? = null

    /**
     * Only one divider is attached at a time: mainDivider in list mode and gridDivider in grid
     * mode. The mode toggle removes one before adding the other, so they are not both applied.
     */
    private var mainDivider: RecyclerView.ItemDecoration? = null
    private var gridDivider: RecyclerView.ItemDecoration? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast throws ClassCastException if the host is not a MainActivity. mainActivity is
        // later the context for the share, VIP and preview intents.
        mainActivity = activity as MainActivity
        // Registers mainEvent, so a posted MainEvent triggers a delayed rescan on the main thread.
        EventBus.getDefault().register(this)

        val map = HashMap<String, String>()
        map["page"] = "文件库"
        MobclickAgent.onEvent(activity, "page_files", map)

        // Both arrows are loaded once. The up arrow goes on the type label when its popup opens,
        // and the down arrow goes back when the popup is dismissed.
        arrowDownDrawable = ContextCompat.getDrawable(activity!!, R.drawable.arrows_down_hei)
        arrowUpDrawable = ContextCompat.getDrawable(activity!!, R.drawable.arrows_up_hei)

        // Shows App.APP_DOWN_PATH with each occurrence of the external storage root from
        // StorageUtils replaced by a readable label. A path that does not contain that root is
        // shown unchanged.
        requireView().findViewById<TextView>(R.id.fragment_files_path).text =
            "存储路径：" + App.APP_DOWN_PATH.replace(StorageUtils.getSDCardPathByEnvironment(), "手机存储")

        // The search icon and the keyboard's search action do the same work. They take the box
        // text as keyword, refilter allFileList rather than the shown list (so a wider search can
        // bring rows back), update the empty state and rebind the adapter.
        requireView().findViewById<ImageView>(R.id.fragment_files_seek).setOnClickListener { _ ->
            keyword = requireView().findViewById<EditText>(R.id.fragment_files_edit).text.toString()
            fileList = filterFiles(allFileList)
            modifyHintText(fileList)
            adapter?.setNewData(fileList)
            adapter?.notifyDataSetChanged()
        }
        requireView().findViewById<EditText>(R.id.fragment_files_edit)?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                keyword = requireView().findViewById<EditText>(R.id.fragment_files_edit)?.text.toString()
                fileList = filterFiles(allFileList)
                modifyHintText(fileList)
                adapter?.setNewData(fileList)
                adapter?.notifyDataSetChanged()
                FileFormatUtil.hideSoftInput(requireView().findViewById<EditText>(R.id.fragment_files_edit))
            }
            // Returning false lets the default editor-action handling run as well.
            false
        }

        requireView().findViewById<View>(R.id.fragment_files_caozuo_layout).setOnClickListener {
            // The operate screen receives only a Gson JSON copy of fileList and the view mode. The
            // flag makes onResume rescan the folder when this fragment comes back.
            needRefresh = true
            val json = Gson().toJson(fileList)
            val intent = Intent(activity, FilesOperateActivity::class.java)
            intent.putExtra("type", viewMode)
            intent.putExtra("data", json)
            startActivity(intent)
        }

        // layoutManager1 is the three-column grid for viewMode 2 and layoutManager2 the vertical
        // list for viewMode 1. Both are kept so the toggle can swap them without building new
        // ones.
        val layoutManager1 = GridLayoutManager(activity, 3)
        val layoutManager2 = LinearLayoutManager(activity)
        // The fragment starts in list mode, which matches viewMode 1 and the mainDivider added
        // below.
        requireView().findViewById<RecyclerView>(R.id.fragment_files_rv1).layoutManager = layoutManager2

        // A 1 dp line in the theme background colour between list rows.
        mainDivider = MyRecyclerViewDivider(
            activity,
            0,
            DensityUtils.dp2px(1f),
            ContextCompat.getColor(activity!!.applicationContext!!, R.color.theme_bg)
        )
        // Spacing of 7 dp between grid cells, used only in viewMode 2.
        gridDivider = RecycleGridDivider(DensityUtils.dp2px(7f))

        requireView().findViewById<RecyclerView>(R.id.fragment_files_rv1)?.addItemDecoration(mainDivider as MyRecyclerViewDivider)

        // The three popups are built once here and reused. The click handlers below only show the
        // existing windows, and until these calls run, the ?. calls on the popup fields do
        // nothing.
        initSortPopup()
        initTypePopup()
        initStatusPopup()

        // Pull-to-refresh and load-more both end in refreshData, which rescans the whole folder.
        // With auto load-more off, load-more runs only on an explicit pull up, which is allowed
        // even when the rows do not fill the screen.
        requireView().findViewById<SmartRefreshLayout>(R.id.fragment_files_refreshLayout).setDragRate(0.6f)
        requireView().findViewById<SmartRefreshLayout>(R.id.fragment_files_refreshLayout).setEnableAutoLoadMore(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.fragment_files_refreshLayout).setRefreshHeader(ClassicsHeader(activity))
        requireView().findViewById<SmartRefreshLayout>(R.id.fragment_files_refreshLayout).setRefreshFooter(ClassicsFooter(activity))
        requireView().findViewById<SmartRefreshLayout>(R.id.fragment_files_refreshLayout).setEnableRefresh(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.fragment_files_refreshLayout).setEnableOverScrollBounce(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.fragment_files_refreshLayout).setEnableLoadMore(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.fragment_files_refreshLayout).setEnableLoadMoreWhenContentNotFull(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.fragment_files_refreshLayout).setOnRefreshListener { _ ->
            refreshData()
            // finishRefresh is called as soon as refreshData returns, so the header closes while
            // the scan is still running on the worker. The list changes later, when handler
            // receives message 1.
            requireView().findViewById<SmartRefreshLayout>(R.id.fragment_files_refreshLayout).finishRefresh()
        }
        // Load-more advances page and sets isLoadMore, then starts the same full rescan.
        requireView().findViewById<SmartRefreshLayout>(R.id.fragment_files_refreshLayout).setOnLoadMoreListener { _ ->
            page++
            isLoadMore = true
            refreshData()
            requireView().findViewById<SmartRefreshLayout>(R.id.fragment_files_refreshLayout).finishLoadMore()
        }

        requireView().findViewById<View>(R.id.fragment_files_moshi_layout).setOnClickListener {
            // Switching between viewMode 1 and 2 changes the icon, padding, layout manager,
            // divider and adapter together. A new adapter is created each time because list and
            // grid use different adapter classes, and both are bound to the current fileList.
            if (viewMode == 1) {
                viewMode = 2
                requireView().findViewById<ImageView>(R.id.fragment_files_moshi)
                    .setImageDrawable(ContextCompat.getDrawable(activity!!.applicationContext, R.drawable.fragment_files_moshi2))
                // Grid mode adds 14 dp of side padding and 7 dp of bottom padding; list mode sets
                // all padding back to 0.
                requireView().findViewById<RecyclerView>(R.id.fragment_files_rv1).setPadding(
                    DensityUtils.dp2px(14f), 0, DensityUtils.dp2px(14f), DensityUtils.dp2px(7f)
                )
                requireView().findViewById<RecyclerView>(R.id.fragment_files_rv1).layoutManager = layoutManager1
                requireView().findViewById<RecyclerView>(R.id.fragment_files_rv1)?.removeItemDecoration(mainDivider as MyRecyclerViewDivider)
                requireView().findViewById<RecyclerView>(R.id.fragment_files_rv1)?.addItemDecoration(gridDivider as RecycleGridDivider)
                adapter = FilesItemAdapter(this@FilesFragment, fileList)
                requireView().findViewById<RecyclerView>(R.id.fragment_files_rv1).adapter = adapter
            } else {
                viewMode = 1
                requireView().findViewById<ImageView>(R.id.fragment_files_moshi)
                    .setImageDrawable(ContextCompat.getDrawable(activity!!.applicationContext, R.drawable.files_moshi))
                requireView().findViewById<RecyclerView>(R.id.fragment_files_rv1).setPadding(0, 0, 0, 0)
                requireView().findViewById<RecyclerView>(R.id.fragment_files_rv1).layoutManager = layoutManager2
                requireView().findViewById<RecyclerView>(R.id.fragment_files_rv1)?.removeItemDecoration(gridDivider as RecycleGridDivider)
                requireView().findViewById<RecyclerView>(R.id.fragment_files_rv1)?.addItemDecoration(mainDivider as MyRecyclerViewDivider)
                adapter = FilesListAdapter(this@FilesFragment, fileList)
                requireView().findViewById<RecyclerView>(R.id.fragment_files_rv1).adapter = adapter
            }
        }

        requireView().findViewById<TextView>(R.id.fragment_files_type).setOnClickListener {
            // Drops the type popup 10 dp below the type label and turns the label's arrow up. The
            // popup's dismiss listener turns the arrow back down.
            typePopup?.showAsDropDown(
                requireView().findViewById<TextView>(R.id.fragment_files_type),
                0, DensityUtils.dp2px(10f)
            )
            FileFormatUtil.setTextDrawable(
                requireView().findViewById<TextView>(R.id.fragment_files_type),
                arrowUpDrawable, App.TEXT_DRAWABLE_POSITION
            )
        }
        requireView().findViewById<CheckBox>(R.id.fragment_files_paixu).setOnClickListener {
            // The sort and status popups open 36 dp to the left of their check boxes, and their
            // dismiss listeners uncheck the boxes again.
            sortPopup?.showAsDropDown(
                requireView().findViewById<CheckBox>(R.id.fragment_files_paixu),
                -DensityUtils.dp2px(36f), DensityUtils.dp2px(10f)
            )
        }
        requireView().findViewById<CheckBox>(R.id.fragment_files_status).setOnClickListener {
            statusPopup?.showAsDropDown(
                requireView().findViewById<CheckBox>(R.id.fragment_files_status),
                -DensityUtils.dp2px(36f), DensityUtils.dp2px(10f)
            )
        }

        // Chooses which of three empty-state variants sits inside the no-file layout. Kotlin reads
        // the second condition as (isYhUser && isYhPlan) || isOtherUser, so isOtherUser alone
        // selects the yh variant. modifyHintText repeats this same choice.
        if (AppStateUtils.isPdfStyle(activity) && AppStateUtils.isPdfFactoryStyle()) {
            requireView().findViewById<LinearLayout>(R.id.fragment_files_nofile_layout).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.fragment_files_ithernofile).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.fragment_files_yhnofile).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.fragment_files_pdffactorynofile).visibility = View.VISIBLE
        } else if (AppStateUtils.isYhUser(activity) && AppStateUtils.isYhPlan() || AppStateUtils.isOtherUser()) {
            requireView().findViewById<LinearLayout>(R.id.fragment_files_nofile_layout).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.fragment_files_ithernofile).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.fragment_files_yhnofile).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.fragment_files_pdffactorynofile).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.fragment_files_nofile_layout).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.fragment_files_ithernofile).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.fragment_files_yhnofile).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.fragment_files_pdffactorynofile).visibility = View.GONE
        }

        // The first scan starts here, behind a loading dialog that handler's message 1 closes.
        showLoadingDialog()
        refreshData()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // When the fragment is shown again, the search text, type and status filters and load-more
        // state go back to their defaults before a rescan. sortType and sortOrder are kept. On
        // hide, only the type label is reset.
        if (!hidden) {
            page = 1
            requireView().findViewById<EditText>(R.id.fragment_files_edit).setText("")
            keyword = ""
            requireView().findViewById<CheckBox>(R.id.fragment_files_status).text = "全部"
            requireView().findViewById<TextView>(R.id.fragment_files_type).text = "全部"
            selectedIndex = -1
            isLoadMore = false
            // folderPath "" turns off the type filter in filterFiles, which matches the reset type
            // label.
            folderPath = ""
            showLoadingDialog()
            FileFormatUtil.refresh()
            refreshData()
            AppLogger.log("onHiddenChanged")
            val map = HashMap<String, String>()
            map["page"] = "文件库"
            MobclickAgent.onEvent(activity, "page_files", map)
        } else {
            // Resetting the label on hide means a later show always starts with the default type
            // label.
            requireView().findViewById<TextView>(R.id.fragment_files_type).text = "全部"
        }
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Called from onViewCreated, onResume, onHiddenChanged, both refresh-layout listeners and,
     * after a delay, mainEvent. Callers that want a spinner call showLoadingDialog first, and
     * handler closes it.
     */
    fun refreshData() {
        // Loads only while lastRefreshTime is 0. The disk scan runs on a ThreadPoolManager
        // worker; the lists and views are updated on the main thread through handler, because
        // fileList backs the bound adapter.
        if (lastRefreshTime == 0L) {
            ThreadPoolManager.getInstance().execute(Runnable {
                // allFileList keeps every scanned file; the search term is applied by filterFiles.
                val scanned = loadLocalFiles()
                // handler.post moves the list writes to the main thread, the same thread as the
                // click handlers that read allFileList and fileList, so those handlers never see a
                // half-updated list.
                handler.post {
                    // The view can be destroyed while the worker is still scanning; returning here
                    // avoids touching lists and views that belong to a dead view.
                    if (view == null) return@post
                    allFileList = scanned
                    fileList.clear()
                    // fileList is refilled in place so an adapter already bound to this list object
                    // sees the new rows. allFileList is replaced outright.
                    // The type and status filters apply to fileList.
                    fileList.addAll(filterFiles(allFileList))
                    // Message 1 is queued after this post runs on the same thread, so
                    // handleMessage sees the refilled fileList.
                    val msg = Message()
                    msg.what = 1
                    handler.sendMessage(msg)
                }
            })
        }
    }

    /**
     * Scans only the top level of App.APP_DOWN_PATH, plus the direct entries of a subfolder whose
     * name is "imagefolder"; other subfolders are skipped. It runs on the worker thread from
     * refreshData, so it touches no views. Returns an empty list when the folder is missing or
     * cannot be listed.
     */
    fun loadLocalFiles(): List<FilesListBean.Data.mData> {
        val result = mutableListOf<FilesListBean.Data.mData>()
        val folder = File(App.APP_DOWN_PATH)
        if (folder.exists()) {
            // listFiles returns null on an I/O error or when the path is not a directory, and the
            // empty array then turns the loop into a no-op.
            val files = folder.listFiles() ?: emptyArray()
            AppLogger.log("files:" + files.size)
            files.forEachIndexed { index, file ->
                AppLogger.log("filefile:" + file.absolutePath)
                if (!file.isDirectory) {
                    AppLogger.log(
                        "forEachIndexed11:" + index + "----:" +
                                FileFormatUtil.getFileName(file.absolutePath.toString())
                    )
                    // Each top-level file becomes a row with empty remote fields, its
                    // last-modified time in milliseconds as createtime and its size from
                    // FileOperationUtils.
                    val beans = FilesListBean.Data.mData()
                    beans.createtime = file.lastModified()
                    beans.file_key = ""
                    beans.downloadurl = ""
                    beans.file_type = ""
                    beans.fileurl = ""
                    beans.new_file_name = file.name
                    beans.new_file_size = FileOperationUtils.getFileSize(file.absolutePath)
                    // server "local" and status "1" are set on every scanned row in both branches,
                    // so the status filter sees "1" for each of them.
                    beans.server = "local"
                    beans.status = "1"
                    beans.path = file.absolutePath
                    result.add(beans)
                } else if (file.isDirectory) {
                    if (FileFormatUtil.getFileName(file.absolutePath.toString()) == "imagefolder") {
                        val imageFiles = file.listFiles() ?: emptyArray()
                        AppLogger.log(
                            "forEachIndexed12:" + imageFiles.size + "----:" +
                                    FileFormatUtil.getFileName(file.absolutePath.toString())
                        )
                        // Each entry of the image folder becomes its own row tagged with
                        // handle_type "folder". The entries are added as listed, without a check
                        // for subfolders.
                        imageFiles.forEach { file22 ->
                            val beans22 = FilesListBean.Data.mData()
                            beans22.createtime = file22.lastModified()
                            beans22.file_key = ""
                            beans22.downloadurl = ""
                            beans22.file_type = ""
                            beans22.fileurl = ""
                            beans22.handle_type = "folder"
                            beans22.new_file_name = file22.name
                            beans22.new_file_size =
                                FileOperationUtils.getFileSize(file22.absolutePath)
                            beans22.server = "local"
                            beans22.status = "1"
                            beans22.path = file22.absolutePath
                            result.add(beans22)
                        }
                    }
                }
            }
        }
        return result
    }

    private var lastRefreshTime = 0L
    /**
     * Set true by the load-more listener and back to false when the fragment is shown again.
     */
    var isLoadMore = false

    /**
     * Dispatches on sortType. Each sort also drops rows whose name does not contain keyword; after
     * filterFiles has already applied keyword, this removes nothing more.
     */
    fun sortList(mlist: List<FilesListBean.Data.mData>): List<FilesListBean.Data.mData> {
        return when (sortType) {
            "时间" -> sortByTime(mlist)
            "大小" -> sortBySize(mlist)
            else -> sortByName(mlist)
        }
    }

    /**
     * Orders rows only by FileFormatUtil.getPingYin of the first character of each name, so names
     * whose first characters map to the same value compare equal. Collections.sort is stable, so
     * such rows keep their input order.
     */
    fun sortByName(mlist: List<FilesListBean.Data.mData>): List<FilesListBean.Data.mData> {
        val finalList = mutableListOf<FilesListBean.Data.mData>()
        mlist.forEachIndexed { _, mdata ->
            if (mdata.new_file_name.toUpperCase().contains(keyword.toUpperCase())) {
                finalList.add(mdata)
            }
        }
        Collections.sort(finalList, object : Comparator<FilesListBean.Data.mData> {
            override fun compare(o1: FilesListBean.Data.mData, o2: FilesListBean.Data.mData): Int {
                val py1 = FileFormatUtil.getPingYin(o1.new_file_name.substring(0, 1))
                val py2 = FileFormatUtil.getPingYin(o2.new_file_name.substring(0, 1))
                if (py1.compareTo(py2) < 0) {
                    // A smaller first value puts o1 first only under "asc"; under any other
                    // sortOrder the sign is flipped, which gives descending order.
                    return if (sortOrder == "asc") -1 else 1
                }
                val py11 = FileFormatUtil.getPingYin(o1.new_file_name.substring(0, 1))
                val py22 = FileFormatUtil.getPingYin(o2.new_file_name.substring(0, 1))
                if (py11.compareTo(py22) > 0) {
                    return if (sortOrder == "asc") 1 else -1
                }
                return 0
            }
        })
        return finalList
    }

    /**
     * Same keyword filter and direction rule as sortByName, applied to createtime, the file's
     * last-modified time in milliseconds.
     */
    fun sortByTime(mlist: List<FilesListBean.Data.mData>): List<FilesListBean.Data.mData> {
        AppLogger.log("更新数据timeSortList=$sortOrder")
        val finalList = mutableListOf<FilesListBean.Data.mData>()
        mlist.forEachIndexed { _, mdata ->
            if (mdata.new_file_name.toUpperCase().contains(keyword.toUpperCase())) {
                finalList.add(mdata)
            }
        }
        Collections.sort(finalList, object : Comparator<FilesListBean.Data.mData> {
            override fun compare(o1: FilesListBean.Data.mData, o2: FilesListBean.Data.mData): Int {
                // Example: createtime 100 against 200 returns -1 under "asc" (older first) and 1
                // otherwise. Because sortOrder starts as "", the default list shows the newest
                // files first.
                if (o1.createtime < o2.createtime) {
                    return if (sortOrder == "asc") -1 else 1
                }
                if (o1.createtime > o2.createtime) {
                    return if (sortOrder == "asc") 1 else -1
                }
                return 0
            }
        })
        return finalList
    }

    /**
     * Same scheme on new_file_size. With sizes 5 and 9, "asc" puts 5 first and any other sortOrder
     * puts 9 first.
     */
    fun sortBySize(mlist: List<FilesListBean.Data.mData>): List<FilesListBean.Data.mData> {
        AppLogger.log("更新数据sizeSortList=$sortOrder")
        val finalList = mutableListOf<FilesListBean.Data.mData>()
        mlist.forEachIndexed { _, mdata ->
            if (mdata.new_file_name.toUpperCase().contains(keyword.toUpperCase())) {
                finalList.add(mdata)
            }
        }
        Collections.sort(finalList, object : Comparator<FilesListBean.Data.mData> {
            override fun compare(o1: FilesListBean.Data.mData, o2: FilesListBean.Data.mData): Int {
                if (o1.new_file_size < o2.new_file_size) {
                    return if (sortOrder == "asc") -1 else 1
                }
                if (o1.new_file_size > o2.new_file_size) {
                    return if (sortOrder == "asc") 1 else -1
                }
                return 0
            }
        })
        return finalList
    }

    /**
     * A row is kept only if its name contains keyword (case-insensitive; an empty keyword matches
     * all) and its status matches selectedIndex (-1 matches
     * all). Unless folderPath is empty, the name must also end with the type code, or with any
     * "/"-separated suffix in it. Example: folderPath ".pdf" keeps "Report.PDF".
     * The result is in the current sort order.
     */
    fun filterFiles(mlist: List<FilesListBean.Data.mData>): MutableList<FilesListBean.Data.mData> {
        val finalList = mutableListOf<FilesListBean.Data.mData>()
        mlist.forEachIndexed { _, mdata ->
            if (mdata.new_file_name.toUpperCase().contains(keyword.toUpperCase()) && (selectedIndex == -1 || mdata.status == selectedIndex.toString())) {
                if (folderPath == "") {
                    finalList.add(mdata)
                } else {
                    if (folderPath.contains("/")) {
                        // The type code may hold several suffixes separated by "/"
                        run breaking@{
                            // return@breaking leaves the run block at the first matching suffix,
                            // so a name that matches several suffixes is added only once.
                            folderPath.split("/").forEachIndexed { _, s ->
                                if (mdata.new_file_name.toUpperCase().endsWith(s.toUpperCase())) {
                                    finalList.add(mdata)
                                    return@breaking
                                }
                            }
                        }
                    } else {
                        if (mdata.new_file_name.toUpperCase().endsWith(folderPath.toUpperCase())) {
                            finalList.add(mdata)
                        }
                    }
                }
            }
        }
        AppLogger.log("mList==" + finalList.size)
        // The rows go through sortList and are copied into a new MutableList. A caller that
        // assigns the result to fileList therefore detaches it from an adapter bound to the old
        // list until setNewData is called.
        return sortList(finalList).toMutableList()
    }

    /**
     * Builds the type dropdown from typeNames. A click sets the label, takes the type code at the
     * same position as folderPath, closes the popup and refilters allFileList the same way a
     * search does.
     */
    fun initTypePopup() {
        val typePopContentView = LayoutInflater.from(activity).inflate(R.layout.view_paixu_pop, null)
        val typePopManager = LinearLayoutManager(activity)
        val typePopRv = typePopContentView.findViewById<RecyclerView>(R.id.view_paixu_rv)
        val typePopBg = typePopContentView.findViewById<LinearLayout>(R.id.view_paixu_layout)

        typePopRv.layoutManager = typePopManager
        typePopRv.addItemDecoration(
            MyRecyclerViewDivider(activity, 0, DensityUtils.dp2px(1f), ContextCompat.getColor(activity!!, R.color.color999))
        )
        val typePopRvAdapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_files_type_list, typeNames) {
            override fun convert(helper: BaseViewHolder?, item: String?) {
                helper?.setText(R.id.item_files_type_list_text, item)
                helper?.itemView?.setOnClickListener { view ->
                    requireView().findViewById<TextView>(R.id.fragment_files_type).text = item
                    // layoutPosition indexes typeCodes, so typeNames and typeCodes must keep the
                    // same order and length. Position 0 gives "", which keeps all types.
                    folderPath = typeCodes[helper?.layoutPosition!!]
                    typePopup?.dismiss()
                    // fileList is replaced here, so the adapter is handed the new list with
                    // setNewData before it redraws.
                    fileList = filterFiles(allFileList)
                    modifyHintText(fileList)
                    this@FilesFragment.adapter?.setNewData(fileList)
                    this@FilesFragment.adapter?.notifyDataSetChanged()
                }
            }
        }
        typePopRv.adapter = typePopRvAdapter

        typePopup = MyPopupWindow(typePopContentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        typePopup?.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_transparency_bg))
        // Focusable together with outside-touchable lets a tap outside the popup or the Back key
        // close it, and either path fires the dismiss listener.
        typePopup?.isFocusable = true
        typePopup?.isOutsideTouchable = true
        typePopup?.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                FileFormatUtil.setTextDrawable(
                    requireView().findViewById<TextView>(R.id.fragment_files_type),
                    arrowDownDrawable, App.TEXT_DRAWABLE_POSITION
                )
            }
        })
        // A tap on the popup's background layout also dismisses it, which likewise fires the
        // dismiss listener.
        typePopBg.setOnClickListener { typePopup?.dismiss() }
    }

    /**
     * Each popup is created by its init method during onViewCreated and stays null before that.
     */
    var typePopup: MyPopupWindow? = null
    var sortPopup: MyPopupWindow? = null
    var statusPopup: MyPopupWindow? = null

    fun initSortPopup() {
        val sortPopUpContentView = LayoutInflater.from(activity).inflate(R.layout.view_paixu_pop, null)
        val sortPopManager = LinearLayoutManager(activity)
        val sortPopRv = sortPopUpContentView.findViewById<RecyclerView>(R.id.view_paixu_rv)
        val sortPopBg = sortPopUpContentView.findViewById<LinearLayout>(R.id.view_paixu_layout)

        sortPopRv.layoutManager = sortPopManager
        sortPopRv.addItemDecoration(
            MyRecyclerViewDivider(activity, 0, DensityUtils.dp2px(1f), ContextCompat.getColor(activity!!, R.color.color999))
        )
        // One FilesPaiXuBean per entry of sortNames, in the same order as sortCodes.
        val data1 = mutableListOf<FilesPaiXuBean>()
        sortNames.forEachIndexed { _, s ->
            val bean = FilesPaiXuBean()
            bean.name = s
            data1.add(bean)
        }
        val sortPopRvAdapter = SortPopupAdapter(Ref.ObjectRef<List<FilesPaiXuBean>>().apply { element = data1 }, this@FilesFragment)
        sortPopRv.adapter = sortPopRvAdapter

        sortPopup = MyPopupWindow(sortPopUpContentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        sortPopup?.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_transparency_bg))
        sortPopup?.isFocusable = true
        sortPopup?.isOutsideTouchable = true
        sortPopup?.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                // Dismissing the popup unchecks the sort check box, which the click that opened it
                // had checked.
                requireView().findViewById<CheckBox>(R.id.fragment_files_paixu).isChecked = false
            }
        })
        sortPopBg.setOnClickListener { sortPopup?.dismiss() }
    }

    fun initStatusPopup() {
        val statusPopUpContentView = LayoutInflater.from(activity).inflate(R.layout.view_paixu_pop, null)
        val statusPopManager = LinearLayoutManager(activity)
        val statusPopRv = statusPopUpContentView.findViewById<RecyclerView>(R.id.view_paixu_rv)
        val statusPopBg = statusPopUpContentView.findViewById<LinearLayout>(R.id.view_paixu_layout)

        statusPopRv.layoutManager = statusPopManager
        statusPopRv.addItemDecoration(
            MyRecyclerViewDivider(activity, 0, DensityUtils.dp2px(1f), ContextCompat.getColor(activity!!, R.color.color999))
        )
        val data1 = mutableListOf<FilesPaiXuBean>()
        // One FilesPaiXuBean per entry of statusNames, in the same order as statusCodes.
        statusNames.forEachIndexed { _, s ->
            val bean = FilesPaiXuBean()
            bean.name = s
            data1.add(bean)
        }
        val statusPopRvAdapter = StatusPopupAdapter(Ref.ObjectRef<List<FilesPaiXuBean>>().apply { element = data1 }, this@FilesFragment)
        statusPopRv.adapter = statusPopRvAdapter

        statusPopup = MyPopupWindow(statusPopUpContentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        statusPopup?.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_transparency_bg))
        statusPopup?.isFocusable = true
        statusPopup?.isOutsideTouchable = true
        statusPopup?.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                // Dismissing the popup unchecks the status check box, the same way the sort popup
                // does for its box.
                requireView().findViewById<CheckBox>(R.id.fragment_files_status).isChecked = false
            }
        })
        statusPopBg.setOnClickListener { statusPopup?.dismiss() }
    }

    /**
     * The current type code from typeCodes, used by filterFiles as a suffix filter on names; ""
     * turns the filter off. The type popup sets it, and onHiddenChanged resets it.
     */
    var folderPath = ""
    /**
     * sortNames with sortCodes and statusNames with statusCodes are parallel lists of three
     * entries each: the same index holds a label and its code.
     */
    private val sortNames = mutableListOf("按时间排序", "按大小排序", "按名称排序")
    private val statusNames = mutableListOf("全部", "已读", "未读")
    val statusCodes = mutableListOf(-1, 1, 0)
    val sortCodes = mutableListOf("时间", "大小", "名称")

    /**
     * Called with the new fileList after a search or type change. An empty result shows the empty
     * state and puts the same literal message in all three hint texts; a non-empty one shows the
     * list and restores files_nofile_hint.
     */
    fun modifyHintText(mlist: List<FilesListBean.Data.mData>) {
        if (mlist.size == 0) {
            AppLogger.log("modifyHintText 0")
            // The same three-way variant choice as in onViewCreated, recomputed each time the
            // result is empty.
            if (AppStateUtils.isPdfStyle(activity) && AppStateUtils.isPdfFactoryStyle()) {
                requireView().findViewById<LinearLayout>(R.id.fragment_files_nofile_layout).visibility = View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.fragment_files_ithernofile).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.fragment_files_yhnofile).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.fragment_files_pdffactorynofile).visibility = View.VISIBLE
            } else if (AppStateUtils.isYhUser(activity) && AppStateUtils.isYhPlan() || AppStateUtils.isOtherUser()) {
                requireView().findViewById<LinearLayout>(R.id.fragment_files_nofile_layout).visibility = View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.fragment_files_ithernofile).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.fragment_files_yhnofile).visibility = View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.fragment_files_pdffactorynofile).visibility = View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.fragment_files_nofile_layout).visibility = View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.fragment_files_ithernofile).visibility = View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.fragment_files_yhnofile).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.fragment_files_pdffactorynofile).visibility = View.GONE
            }
            AppLogger.log("modifyHintText GONE")
            // The outer no-file layout is shown again whichever variant branch ran, and the list
            // is hidden.
            requireView().findViewById<LinearLayout>(R.id.fragment_files_nofile_layout).visibility = View.VISIBLE
            requireView().findViewById<SmartRefreshLayout>(R.id.fragment_files_refreshLayout).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.fragment_files_hint_text3).text = "没有找到相关文件，快去转换吧~"
            requireView().findViewById<TextView>(R.id.fragment_files_hint_text2).text = "没有找到相关文件，快去转换吧~"
            requireView().findViewById<TextView>(R.id.fragment_files_hint_text).text = "没有找到相关文件，快去转换吧~"
        } else {
            requireView().findViewById<LinearLayout>(R.id.fragment_files_nofile_layout).visibility = View.GONE
            requireView().findViewById<SmartRefreshLayout>(R.id.fragment_files_refreshLayout).visibility = View.VISIBLE
            // The hints are restored while hidden, because handler's empty branch does not set
            // them, so the next empty state it shows starts from files_nofile_hint.
            requireView().findViewById<TextView>(R.id.fragment_files_hint_text3).text = resources.getString(R.string.files_nofile_hint)
            requireView().findViewById<TextView>(R.id.fragment_files_hint_text2).text = resources.getString(R.string.files_nofile_hint)
            requireView().findViewById<TextView>(R.id.fragment_files_hint_text).text = resources.getString(R.string.files_nofile_hint)
        }
    }

    fun shareSingleFile(path: String, type: String) {
        // Sharing requires isVip "1". Otherwise the VIP page opens, with the handle type
        // passed through.
        if (App.isVip == "1") {
            val shareIntent = Intent(Intent.ACTION_SEND)
            val packageName = activity!!.packageManager.getPackageInfo(activity!!.packageName, 0).packageName
            var shareUri: Uri? = null
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                shareUri = FileProvider.getUriForFile(activity!!, "$packageName.fileprovider", File(path))
            } else {
                shareUri = Uri.fromFile(File(path))
            }
            shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri)
            // The MIME type comes from ToolRegistry and is based only on the file name.
            shareIntent.type = ToolRegistry.getInstance().getMimeType(FileFormatUtil.getFileName(path))
            startActivity(Intent.createChooser(shareIntent, "分享" + FileFormatUtil.getFileName(path) + "到"))
        } else {
            val intent = Intent(mainActivity, OpenVipActivity::class.java)
            intent.putExtra("handleType", type)
            startActivity(intent)
        }
    }

    /**
     * Shares the entries of the folder at path. One entry goes out as ACTION_SEND and two or more
     * as ACTION_SEND_MULTIPLE; a missing path, a plain file or an empty folder starts nothing.
     * Users whose isVip is not "1" get the VIP page, as in shareSingleFile.
     */
    fun shareFiles(path: String, type: String) {
        AppLogger.log("fileFolderShare:$path")
        if (App.isVip == "1") {
            File(path).let { folder ->
                if (folder.exists()) {
                    if (folder.isDirectory) {
                        val list = folder.listFiles().toList()
                        val packageName = mainActivity!!.packageManager.getPackageInfo(mainActivity!!.packageName, 0).packageName
                        val shareIntent = Intent(Intent.ACTION_SEND)
                        val shareFiles = ArrayList<String>()
                        if (list.size == 1) {
                            var shareUri: Uri? = null
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                shareUri = FileProvider.getUriForFile(mainActivity!!, "$packageName.fileprovider", File(list[0].path))
                            } else {
                                shareUri = Uri.fromFile(File(list[0].path))
                            }
                            shareFiles.add(list[0].path)
                            shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri)
                            shareIntent.type = ToolRegistry.getInstance().getMimeType(FileFormatUtil.getFileName(list[0].path))
                            startActivity(Intent.createChooser(shareIntent, "分享" + FileFormatUtil.getFileName(list[0].path) + "到"))
                        } else if (list.size > 1) {
                            val packageName1 = mainActivity!!.packageManager.getPackageInfo(mainActivity!!.packageName, 0).packageName
                            val shareIntentMulti = Intent(Intent.ACTION_SEND_MULTIPLE)
                            val titles = ArrayList<CharSequence>()
                            val uris = ArrayList<Uri>()
                            // Each entry gets a content Uri or a file Uri by the same API-level
                            // rule, plus a title from R.string.title_name sent in the EXTRA_TEXT
                            // list.
                            for (i in 0 until list.size) {
                                titles.add(getString(R.string.title_name))
                                val file = File(list[i].path)
                                var shareUri: Uri? = null
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    shareUri = FileProvider.getUriForFile(mainActivity!!, "$packageName1.fileprovider", file)
                                } else {
                                    shareUri = Uri.fromFile(file)
                                }
                                uris.add(shareUri!!)
                            }
                            shareIntentMulti.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
                            shareIntentMulti.putCharSequenceArrayListExtra(Intent.EXTRA_TEXT, titles)
                            AppLogger.log("list path===" + list[0] + " list size==" + list.size)
                            // The MIME type for the whole batch is taken from the first entry's
                            // path.
                            shareIntentMulti.type = ToolRegistry.getInstance().getMimeType(list[0].path)
                            startActivity(Intent.createChooser(shareIntentMulti, "分享到..."))
                        }
                    }
                }
            }
        } else {
            val intent = Intent(mainActivity, OpenVipActivity::class.java)
            intent.putExtra("handleType", type)
            startActivity(intent)
        }
    }

    /**
     * Opens CadListActivity with the path and handle type; no isVip check is made on this path.
     */
    fun openCadList(path: String, type: String) {
        val intent = Intent(activity, CadListActivity::class.java)
        intent.putExtra("path", path)
        intent.putExtra("handleType", type)
        startActivity(intent)
    }

    /**
     * Wraps the single uri in a one-element FolderFileBean list and sends it as JSON with pos 0,
     * so the preview opens on that image.
     */
    fun previewImage(uri: String?, type: String) {
        val dataBeans = mutableListOf<FolderFileBean>()
        val data2 = FolderFileBean()
        data2.path = uri
        dataBeans.add(data2)
        val json = Gson().toJson(dataBeans)
        val intent = Intent(mainActivity, ImageYuLan2Activity::class.java)
        intent.putExtra("data", json)
        intent.putExtra("pos", 0)
        intent.putExtra("handleType", type)
        startActivity(intent)
    }

    /**
     * selectIndex indexes fileList. The dialog is created once and reused; each call installs the
     * layout again and rebinds the buttons to the new index.
     */
    fun showRenameDialog(selectIndex: Int) {
        if (renameDialog == null) {
            renameDialog = AlertDialog.Builder(activity).create()
        }
        renameDialog?.show()
        renameDialog?.setCanceledOnTouchOutside(true)
        renameDialog?.setCancelable(true)
        val window = renameDialog?.window
        // setContentView runs after show() because AlertDialog installs its own content when it is
        // first shown, which would replace a layout set earlier.
        window!!.setContentView(R.layout.dialog_rename)
        window.setBackgroundDrawableResource(R.color.transparency)
        // Clearing FLAG_NOT_FOCUSABLE and FLAG_ALT_FOCUSABLE_IM lets the EditText take focus and
        // bring up the soft keyboard inside the dialog.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        val renameEdit = window.findViewById<EditText>(R.id.dialog_rename_edit)
        val cancelBtn = window.findViewById<TextView>(R.id.dialog_rename_cancel)
        val okBtn = window.findViewById<TextView>(R.id.dialog_rename_ok)
        val oldName = fileList[selectIndex].new_file_name
        // The box is prefilled with the name up to its first dot: "a.b.pdf" shows "a", and a name
        // without a dot is shown whole.
        if (oldName.contains(".")) {
            val newName = oldName.substring(0, oldName.indexOf("."))
            renameEdit.setText(newName)
        } else {
            renameEdit.setText(oldName)
        }
        // Places the cursor at the end of the prefilled text.
        renameEdit.setSelection(renameEdit.text.toString().length)
        okBtn.setOnClickListener {
            // The length check runs on the untrimmed text, while renameFile receives the trimmed
            // text.
            if (renameEdit.text.toString().length > 0) {
                renameFile(renameEdit.text.toString().trim(), selectIndex, renameDialog)
            } else {
                ToastUtils.show("请输入新文件名")
            }
        }
        cancelBtn.setOnClickListener {
            renameDialog?.dismiss()
        }
    }

    /**
     * Keeps the old extension: newName plus "." and getFileType(oldName), when oldName has a
     * dot. The file is renamed in its own folder (the row's path). An existing target aborts with a
     * toast and leaves the dialog open.
     */
    fun renameFile(newName: String, selectIndex: Int, dialog: AlertDialog?) {
        val oldName = fileList[selectIndex].new_file_name
        var format = ""
        if (oldName.contains(".")) {
            format = "." + FileFormatUtil.getFileType(oldName)
        }
        val selectedPath = fileList[selectIndex].path
        // For a row path /d/x/y.pdf, folder is "/d/x/", and the rename target is "/d/x/" + newName
        // + format.
        val folder = File(selectedPath).parent + File.separator
        if (File(folder + newName + format).exists()) {
            ToastUtils.show("该文件名已存在!")
            return
        }
        FileOperationUtils.rename(selectedPath, newName + format)
        // fileList holds the same bean objects as allFileList, because filterFiles copies
        // references, so the new name and path also survive later refilters.
        fileList[selectIndex].new_file_name = newName + format
        fileList[selectIndex].path = folder + newName + format
        adapter?.notifyDataSetChanged()
        dialog?.dismiss()
    }

    /**
     * The dialog is created once and reused. OK dismisses it and then deletes the row; cancel only
     * dismisses.
     */
    fun showDeleteDialog(selectIndex: Int, filename: String) {
        if (deleteDialog == null) {
            deleteDialog = AlertDialog.Builder(activity).create()
        }
        deleteDialog?.show()
        deleteDialog?.setCanceledOnTouchOutside(true)
        deleteDialog?.setCancelable(true)
        val deleteWindow = deleteDialog?.window
        // Content is set after show() for the same reason as in showRenameDialog.
        deleteWindow!!.setContentView(R.layout.dialog_caozuo2_hint)
        deleteWindow.setBackgroundDrawableResource(R.color.transparency)
        deleteWindow.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        val deleteCancel = deleteWindow.findViewById<TextView>(R.id.dialog_caozuo2_hint_cancel)
        val deleteOk = deleteWindow.findViewById<TextView>(R.id.dialog_caozuo2_hint_ok)
        val deleteNoHint = deleteWindow.findViewById<CheckBox>(R.id.dialog_caozuo2_hint_check)
        val deleteHint = deleteWindow.findViewById<TextView>(R.id.dialog_caozuo2_hint_content)
        // Html.fromHtml turns the <br /> into a line break in the message.
        deleteHint.setText(Html.fromHtml("确认删除该文件？<br />文件删除后不可恢复"))
        deleteCancel.setOnClickListener {
            deleteDialog?.dismiss()
        }
        deleteOk.setOnClickListener {
            deleteDialog?.dismiss()
            deleteFile(selectIndex, filename)
        }
    }

    /**
     * Removes the row's file and, if present, a same-named directory under
     * APP_FOLDER_PATH with its contents. selectIndex must index fileList, the list the adapter
     * shows; the row leaves allFileList too.
     */
    fun deleteFile(selectIndex: Int, filename: String) {
        val file = File(fileList[selectIndex].path)
        if (file.exists()) {
            file.delete()
        }
        // filename is appended directly to App.APP_FOLDER_PATH, so that path must end with a
        // separator for the folder to be found.
        val folder = File(App.APP_FOLDER_PATH + filename)
        if (folder.exists()) {
            FileFormatUtil.deleteDir(folder)
        }
        // removeAt returns the removed bean. Subtracting it builds a new allFileList without the
        // first element equal to it, so later refilters from allFileList do not bring the row
        // back.
        allFileList = allFileList - fileList.removeAt(selectIndex)
        adapter?.notifyDataSetChanged()
    }

    /**
     * Runs on the main thread (ThreadMode.MAIN) for each MainEvent posted while this fragment is
     * registered; the event's content is not read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun mainEvent(mainEvent: MainEvent) {
        requireView().findViewById<TextView>(R.id.fragment_files_hint_text).text =
            resources.getString(R.string.files_nofile_hint)
        page = 1
        showLoadingDialog()
        FileFormatUtil.refresh()
        // The rescan waits 2000 ms on handler, and onDestroyView cancels it if the view goes away
        // first. The loading dialog shown above stays up until handler receives message 1.
        handler.postDelayed({ refreshData() }, 2000L)
        adapter?.notifyDataSetChanged()
    }
}
