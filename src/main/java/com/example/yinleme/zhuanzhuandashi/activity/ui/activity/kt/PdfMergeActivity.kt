/*
 * Builds an ordered list of PDF files in a three-column grid and sends them to a merge server one
 * file per request. It then polls until the server reports a final state, and on success downloads
 * the merged file and opens the success screen. A press on the start button runs
 * loadServiceAddress, then uploadFile for each real entry of fileList under one shared file key,
 * then commitMerge and pollConvertStatus, whose ticks call queryConvertResult until the job ends
 * in downloadFile or a failure report. These steps share the upload position index, the file key,
 * the polling Disposable and compositeDisposable through fields. Tiles are added from a
 * FileListActivity result and removed by a FileItemEvent or by dragging them onto the start
 * button, and onDestroy stops polling, the requests in compositeDisposable and the shared
 * downloader.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.DragEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.AppUtils
import com.example.yinleme.cadzhuanhuan.R
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R.id
import com.example.yinleme.zhuanzhuandashi.adapter.PdfMergeAdapter
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean
import com.example.yinleme.zhuanzhuandashi.bean.CheckFileResultBean
import com.example.yinleme.zhuanzhuandashi.bean.DownFileInForBean
import com.example.yinleme.zhuanzhuandashi.bean.FileBean
import com.example.yinleme.zhuanzhuandashi.bean.FileCountBean
import com.example.yinleme.zhuanzhuandashi.bean.MyBean
import com.example.yinleme.zhuanzhuandashi.bean.ServiceAddressBean
import com.example.yinleme.zhuanzhuandashi.bean.UpFilesBean
import com.example.yinleme.zhuanzhuandashi.widget.MyPopupWindow
import com.example.yinleme.zhuanzhuandashi.widget.RecycleGridDivider
import com.google.gson.Gson

import java.io.File
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import io.reactivex.android.schedulers.AndroidSchedulers
import unnamed.ApiClient
import unnamed.AppStateUtils
import unnamed.CommonPresenter
import unnamed.FileFormatUtil
import io.reactivex.disposables.CompositeDisposable
import unnamed.DensityUtils
import io.reactivex.disposables.Disposable
import com.blankj.utilcode.util.EncryptUtils
import unnamed.StatisticsManager
import unnamed.FileDownloader
import unnamed.FileItemEvent
import unnamed.FileOperationUtils
import unnamed.AppLogger
import okhttp3.MediaType
import okhttp3.MultipartBody
import io.reactivex.Observable
import io.reactivex.Observer
import okhttp3.RequestBody
import io.reactivex.schedulers.Schedulers
import unnamed.StatusBarUtils
import com.blankj.utilcode.util.TimeUtils
import unnamed.ToastUtils

/**
 * The adapter's click callback is implemented but left empty; adding and removing tiles go through
 * mainEvent and the drag listener instead.
 */
class PdfMergeActivity : BaseActivity<CommonPresenter>(), PdfMergeAdapter.OnItemClickListener {
    /**
     * Created in onCreate; calls made through ?. before then do nothing.
     */
    private var adapter: PdfMergeAdapter? = null
    private var dragging = false
    /**
     * Set by ACTION_DROP and read, then cleared, by ACTION_DRAG_ENDED, so it carries one drag's
     * outcome from the first event to the second.
     */
    private var dropped = false
    private var nowView: View? = null
    /**
     * Holds the subscription of the polling interval, taken in its onSubscribe. The final states,
     * the 120-tick timeout and onDestroy dispose it, and it is kept outside compositeDisposable.
     */
    private var disposable: Disposable? = null
    //上传索引
    private var index = 0
    /**
     * Built once in initPopupWindow and afterwards only shown or dismissed, so the same content
     * view is reused on every tap.
     */
    private var popupWindow: MyPopupWindow? = null
    //定义用于取消请求的任务容器
    private var compositeDisposable: CompositeDisposable? = null

    /**
     * Keyed by layout id and kept for the activity's life. Only views that were found are stored,
     * so it never holds a null entry.
     */
    private val viewCache = mutableMapOf<Int, View?>()

    //按id缓存查找到的视图
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findViewCached(viewId: Int): T? {
        // Only views that were found are cached, so an id missing now is looked up again on the
        // next call.
        var view = viewCache[viewId]
        if (view == null) {
            view = findViewById(viewId)
            if (view != null) {
                viewCache[viewId] = view
            }
        }
        // The cast is unchecked because of type erasure, so a view of another type is not caught
        // here but fails where the caller uses it as T.
        return view as T?
    }

    fun getFileKey(): String {
        return fileKey
    }

    fun setFileKey(s: String) {
        fileKey = s
    }

    /**
     * Set only after the last upload of a merge succeeds, from that response's key. The timeout,
     * the failed state and the download failure paths send this value to reportConvertState and
     * updateDownloadRecord.
     */
    private var fileKey = ""

    /**
     * Read and written through these accessors from inside the interval's anonymous Observer and
     * from queryConvertResult, and each of them checks isDisposed before disposing.
     */
    fun getDisposable(): Disposable? {
        return this.disposable
    }

    fun setDisposable(disposable: Disposable?) {
        this.disposable = disposable
    }

    fun getFileList(): MutableList<FileBean> {
        return fileList
    }

    /**
     * Invariant: the last entry is always a placeholder FileBean with File("") that the grid shows
     * as the add-more tile. Real files come before it, in merge order.
     */
    private var fileList: MutableList<FileBean> = mutableListOf()
    /**
     * Sent to FileListActivity and ConvertSuccessActivity, used as the key for statistics
     * tracking, and passed to the VIP dialogs and the VIP page.
     */
    private var type = "pdfmerge"

    fun getType(): String {
        return type
    }

    /**
     * Holds only the file passed in by the opening Intent; files added later are kept in fileList
     * alone.
     */
    private var path = ""


    override fun createPresenter() = CommonPresenter()

    /**
     * Does nothing, so a tap reported through this callback has no effect.
     */
    override fun onItemClick(bean: FileBean?) {
    }

    /**
     * This runs on the main thread because it changes fileList and notifies the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun mainEvent(mainEvent: FileItemEvent) {
        // -1 marks the add tile. Any other position removes that entry, and a position at or past
        // the list size is ignored, so an event for a tile already gone does nothing.
        if (mainEvent.getPosition() == -1) {
            //添加更多
            var intent = Intent(this@PdfMergeActivity, FileListActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("title", "PDF合并")
            intent.putExtra("isMerge", true)
            // The request code 10024 is what onActivityResult matches before adding the chosen
            // file.
            startActivityForResult(intent, 10024)
        } else {
            //删除移除
            if (fileList.size > mainEvent.getPosition()) {
                fileList.removeAt(mainEvent.getPosition())
                // The whole grid is redrawn, since every tile after the removed one moves up a
                // place.
                adapter?.notifyDataSetChanged()
            }
        }
    }

    fun getIndex(): Int {
        return index
    }

    fun setNowView(view: View) {
        this.nowView = view
    }

    /**
     * Sets up the header, the default name, the initial fileList and its grid, the popup, the
     * click listeners and the drag-to-delete target, then tracks the page open and may prefetch
     * the conversion count.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf_merge)
        StatusBarUtils.setTransparent(this)
        // The spacer view is given the status bar's height, so the header below it is not drawn
        // under the status bar.
        findViewCached<View>(id.layout_status_height)!!.layoutParams.height = FileFormatUtil.getStatusBarHeight(this)
        findViewCached<ImageView>(id.activity_pdf_merge_back)!!.setOnClickListener {
            onBackClick(it as View)
        }
        // The default output name is the current time in milliseconds, which makes a clash with a
        // file already in savePath unlikely.
        findViewCached<EditText>(id.activity_pdf_merge_name)!!.setText(System.currentTimeMillis().toString())
        // Must exist before any request runs, because uploadFile, downloadFile,
        // queryConvertResult, reportConvertState and commitMerge add to it with !!.
        compositeDisposable = CompositeDisposable()

        //获取前页选择的文件
        // Some entries open this screen without a file; the list then starts with the add tile.
        if (getIntent().getStringExtra("path") != null) {
            // The null test above guarantees a value, so toString here only turns the platform
            // String into a Kotlin String.
            path = getIntent().getStringExtra("path").toString()
            var fileBean = FileBean()
            fileBean.file = File(path)
            fileBean.pwd = getIntent().getStringExtra("pwd").toString()
            // This first file becomes position 0, which commitMerge later reads for the record's
            // name and size.
            fileList.add(fileBean)
        }

        var nullBean = FileBean()
        nullBean.file = File("")
        // Added after the optional first file, so the placeholder ends up last whether or not a
        // file came in.
        fileList.add(nullBean)

        //展示合并顺序
        var gridLayoutManager = GridLayoutManager(this, 3)
        // Three columns: for example two files and the add tile fill one row, and a third file
        // pushes the add tile onto a second row.
        findViewCached<RecyclerView>(id.activity_pdf_merge_rv)!!.layoutManager = gridLayoutManager
        // The adapter is given fileList itself, and every later change to the list is followed by
        // notifyDataSetChanged.
        adapter = PdfMergeAdapter(this, fileList, "pdf")
        adapter!!.setItemClickListener(this)
        findViewCached<RecyclerView>(id.activity_pdf_merge_rv)!!.adapter = adapter
        // Puts a 10dp gap between tiles, converted to pixels for the screen's density.
        var dividerItemDecoration = RecycleGridDivider(DensityUtils.dp2px(10f))
        findViewCached<RecyclerView>(id.activity_pdf_merge_rv)!!.addItemDecoration(dividerItemDecoration)

        (findViewCached<RecyclerView>(id.activity_pdf_merge_rv)!!.itemAnimator as DefaultItemAnimator).supportsChangeAnimations =
            false
        // The popup is built before the query listener is set, so the first tap already has a
        // window to show.
        initPopupWindow()

        findViewCached<ImageView>(id.activity_pdf_merge_query)!!.setOnClickListener {
            onQueryClick(it as View)
        }

        //开始转化
        findViewCached<TextView>(id.activity_pdf_merge_start_zhuanhuan)!!.setOnClickListener {
            onStartClick(it as View)
        }

        // Counts the page open under the type "pdfmerge".
        StatisticsManager.getInstance().trackPageOpen(this, type)
        // The conversion count is fetched once here, only while the cached value is still 0.
        if (App.convertedCount == 0 && AppStateUtils.isCountPrefetchEnabled()) {
            checkUserCount("1")
        }

        // The start button doubles as the drop target for a dragged tile: its label and colour
        // change while a drag runs and are restored when the drag ends.
        findViewCached<TextView>(id.activity_pdf_merge_start_zhuanhuan)!!.setOnDragListener { v, event ->
            println("v = [${v}], event = [${event}]")
            when (event.action) {
                // Each drag begins by turning the button red with the delete label, whether or not
                // the tile ever reaches it.
                DragEvent.ACTION_DRAG_STARTED -> {
                    //拖动开始
                    findViewCached<TextView>(id.activity_pdf_merge_start_zhuanhuan)!!.text = "拖动到此处删除"
                    findViewCached<TextView>(id.activity_pdf_merge_start_zhuanhuan)!!.background = ContextCompat.getDrawable(this, R.drawable.btn_ff5563_bg_5)
                } DragEvent.ACTION_DRAG_ENTERED -> {
                    //拖动进入
                    findViewCached<TextView>(id.activity_pdf_merge_start_zhuanhuan)!!.text = "松手即可删除"
                } DragEvent.ACTION_DRAG_LOCATION -> {
                    //拖动位置改变
                } DragEvent.ACTION_DRAG_EXITED -> {
                    //拖动离开
                    findViewCached<TextView>(id.activity_pdf_merge_start_zhuanhuan)!!.text = "拖动到此处删除"
                    // Leaving the button restores the drag-start label, not the normal start
                    // label, because the drag is still going on.
                    findViewCached<TextView>(id.activity_pdf_merge_start_zhuanhuan)!!.background = ContextCompat.getDrawable(this, R.drawable.btn_ff5563_bg_5)
                } DragEvent.ACTION_DROP -> {
                    //松手删除
                    dropped = true
                    // The local state is the dragged tile. Its tag is removed from fileList by
                    // equality, so the tag must be the FileBean itself for the drop to delete
                    // anything.
                    var imageView = event.getLocalState() as RelativeLayout
                    (fileList as MutableCollection<Any?>).remove(imageView.getTag())
                    // If the tag matches no entry, remove returns false and the list is unchanged,
                    // but the grid is still redrawn.
                    adapter?.notifyDataSetChanged()
                } DragEvent.ACTION_DRAG_ENDED -> {
                    dragging = false
                    // ACTION_DRAG_ENDED also follows a drop, and dropped tells the two cases
                    // apart. Without a drop the grid is refreshed so the tile returns to its
                    // place.
                    if (!dropped) {
                        //图标重置位置
                        adapter?.notifyDataSetChanged()
                    } else {
                        dropped = false
                    }
                    // The local state is read again here, so it must be the same RelativeLayout
                    // that was passed in when the drag started.
                    var imageView = event.getLocalState() as RelativeLayout
                    // The tile is made visible in every case, so a cancelled drag does not leave
                    // it hidden.
                    imageView.setVisibility(View.VISIBLE)

                    // The normal label and blue background come back after every drag, dropped or
                    // cancelled.
                    findViewCached<TextView>(id.activity_pdf_merge_start_zhuanhuan)!!.text = "开始转换"
                    findViewCached<TextView>(id.activity_pdf_merge_start_zhuanhuan)!!.background = ContextCompat.getDrawable(this, R.drawable.btn_3c76f8_bg_5)
                }
            }
            // Returning true, including for ACTION_DRAG_STARTED, keeps this view receiving the
            // rest of the drag's events.
            true
        }
    }


    /**
     * The popup is 214 by 163 dp; onQueryClick's offset is worked out from that width. Its play
     * row is the only control wired here, and it closes the window.
     */
    private fun initPopupWindow() {

        val contentView: View = LayoutInflater.from(this@PdfMergeActivity).inflate(R.layout.view_mergefile_pop, null)
        val contentView_play = contentView.findViewById<LinearLayout>(R.id.view_mergefile_pop_play)
        popupWindow = MyPopupWindow(contentView, DensityUtils.dp2px(214f), DensityUtils.dp2px(163f))
        popupWindow!!.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_transparency_bg))
        popupWindow?.setFocusable(true)
        popupWindow?.setOutsideTouchable(true)
        // Nothing runs on dismiss.
        popupWindow?.setOnDismissListener {
        }
        contentView_play.setOnClickListener {
            onPopupCloseClick(it as View)
        }
    }

    private fun onPopupCloseClick(view: View) {

        popupWindow?.dismiss()
    }

    private fun onBackClick(view: View) {
        // Only closes the screen; requests still running are stopped in onDestroy.
        finish()
    }

    private fun onQueryClick(view: View) {
        // The popup is 214dp wide. Shifting it 202dp left leaves its right 12dp over the query
        // icon, and it sits 10dp below the icon.
        popupWindow?.showAsDropDown(findViewCached<ImageView>(id.activity_pdf_merge_query), -DensityUtils.dp2px(202f), DensityUtils.dp2px(10f))
    }

    /**
     * Runs its checks on the main thread before any network call: the list must hold two real
     * files, the name must not be empty and the output file must not already exist. Only then does
     * the upload chain start with loadServiceAddress.
     */
    private fun onStartClick(view: View) {
        // size includes the placeholder, so more than 2 means at least two real files.
        if (fileList.size > 2) {
            var fileName = findViewCached<EditText>(id.activity_pdf_merge_name)!!
            // For the name "report" this is App.APP_DOWN_PATH + "report.pdf". It is used only for
            // the exists test, since downloadFile saves under a name taken from the server's file
            // URL.
            val outputFile = File(App.APP_DOWN_PATH + fileName.text + ".pdf")

            // The empty-name test runs first in the chain, so exists() is only checked for a real
            // name.
            if (fileName.text.toString().length == 0) {
                ToastUtils.show("请填写文件名!")
            } else if (outputFile.exists()) {
                ToastUtils.show("自定义文件名已存在请修改!")
            } else {
                // Start again at the first file, so a retry after a failed attempt uploads the
                // whole list.
                index = 0
                // The dialog stays open through upload, polling and download, and is closed by
                // whichever step ends the job, on success or failure.
                showLoadingDialog()
                loadServiceAddress()
            }
        } else {
            ToastUtils.show("请添加至少两个文件!")
        }

    }

    /**
     * Asks the server for the stored-file count and compares it with App.fileLimitNum before
     * starting the upload chain. loadUserInfo calls it for VIP users whose limit is not 0, and its
     * request is not added to compositeDisposable.
     */
    private fun checkFileCount() {
        ApiClient.getApi().getFileCount(app.imei, "0", "0", "1", "1")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn { FileCountBean() }
                .doOnNext {
                    if (it != null) {
                        // Because onErrorReturn sits upstream, a network error arrives here as a
                        // default FileCountBean instead of reaching doOnError.
                        if (it.getCode() === 1) {
                            // The merge goes ahead only while the stored count is below the VIP
                            // file limit. For example, 9 of 10 continues and 10 of 10 stops.
                            if (it.getData() < App.fileLimitNum) {
                                loadServiceAddress()
                            } else {
                                dismissLoadingDialog()
                                showSizeUpgradeDialog()
                            }
                        } else {
                            ToastUtils.show(it.getMsg())
                        }
                    } else {
                        ToastUtils.show("服务异常!")
                    }
                }
                .doOnError {
                    dismissLoadingDialog()
                    ToastUtils.show("服务异常!")
                }.subscribe()
    }


    /**
     * Fetches the profile for the saved token, copies it into App's static fields and the "isVip"
     * preference, then either starts the upload chain, checks the stored-file count or shows a VIP
     * prompt. checkUserCount reaches it in mode "2" when a token exists.
     */
    private fun loadUserInfo() {
        ApiClient.getApi().getUserInfo(app.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn {
                    // Errors become an empty MyBean. One whose text contains "401" is given code
                    // 401, so it follows the guest branch below instead of showing an error.
                    val data = MyBean()
                    if (it.toString().contains("401")) {
                        data.setCode(401)
                    }
                    data
                }
                .doOnNext {
                    if (it != null) {
                        if (it.getCode() === 1) {
                            if (it.getData() != null) {
                                // The profile is written to App's static fields, so anything else
                                // reading them sees this user's state.
                                App.isVip = (it.getData().getIsvip())
                                App.vipType = (it.getData().getVip_type())
                                App.vipTimes = (it.getData().getVip_times())
                                App.freeTimes = (it.getData().getFree_times())
                                App.getInstance().setAccount(it.getData().getUser_id())
                                App.nickname = (it.getData().getNickname())
                                App.avatar = (it.getData().getAvatar())
                                App.mobile = (it.getData().getMobile())
                                App.haveSingledayPackage = (it.getData().getHave_singleday_package())
                                preferences.putString(
                                        "isVip",
                                        App.isVip
                                )
                                // Only VIP users reach the package limits and the expiry text;
                                // everyone else goes to the local and server free-use counters
                                // below.
                                if (App.isVip == "1") {
                                    if (it.getData().getVip() != null) {
                                        App.vipName = (it.getData().getVip().getName())
                                    }
                                    if (it.getData().getVip() != null) {
                                        if (it.getData().getVip().getPackage_auth() != null) {
                                            val file_maxsize = it.getData().getVip().getPackage_auth().getFile_maxsize()
                                            // Each package limit arrives as a string and is parsed
                                            // to Int; fileLimitNum is the value that
                                            // checkFileCount compares against.
                                            App.fileMaxSize = (file_maxsize.toInt())
                                            val file_limit_num = it.getData().getVip().getPackage_auth().getFile_limit_num()
                                            App.fileLimitNum = (file_limit_num.toInt())
                                            val have_watermark = it.getData().getVip().getPackage_auth().getHave_watermark()
                                            App.haveWatermark = (have_watermark.toInt())
                                            val table_merge = it.getData().getVip().getPackage_auth().getTable_merge()
                                            App.tableMerge = (table_merge.toInt())
                                            val batch_process = it.getData().getVip().getPackage_auth().getBatch_process()
                                            App.batchProcess = (batch_process.toInt())
                                        }
                                    }
                                    // vip_type "1" shows an expiry date, and any other VIP type
                                    // shows the remaining count from vipTimes inside a red HTML
                                    // span.
                                    if (it.getData().getVip() != null && App.vipType == "1") {
                                        val stf = SimpleDateFormat("yyyy-MM-dd")
                                        var exptime = it.getData().getVip().getExptime()
                                        // The expiry is in seconds, so it is multiplied by 1000 to
                                        // get milliseconds and shown as yyyy-MM-dd.
                                        var lcc = TimeUtils.millis2String(exptime.toLong() * 1000, stf)
                                        App.vipExpireTime = (it.getData().getVip().getExptime())
                                        App.vipExpireText = ("${lcc}到期")
                                    } else {
                                        App.vipExpireText = ("会员：<font color=\"#FB4F4B\">剩余" + App.vipTimes + "次</font>")
                                    }
                                    // A limit of 0 skips the stored-file count check. Any other
                                    // limit goes through checkFileCount before uploading.
                                    if (App.fileLimitNum == 0) {
                                        loadServiceAddress()
                                    } else {
                                        checkFileCount()
                                    }
                                } else {
                                    // The second test is the same as convertCount <
                                    // guestFreeTimes. Both the local counter and the server count
                                    // must be under their limits.
                                    if (preferences.getInt("usercishu", 0) < App.userFreeLimit && App.convertedCount <= App.guestFreeTimes - 1) {
                                        // Reached when both counters are under their limits. For
                                        // example, with App.guestFreeTimes at 3 a server count of
                                        // 2 still passes, while 3 goes to the prompts.
                                        loadServiceAddress()
                                    } else {
                                        dismissLoadingDialog()
                                        // The full VIP dialog appears if either AppStateUtils flag
                                        // is set, and the hint dialog only when both are false.
                                        if (!AppStateUtils.shouldShowVipDialog() && !AppStateUtils.shouldForceVipDialog()) {
                                            showVipHintDialog(getType())
                                        } else {
                                            showVipDialog(getType())
                                        }
                                    }
                                }

                            } else {
                                dismissLoadingDialog()
                                ToastUtils.show("获取我的信息失败!")
                            }
                        } else {
                            if (it.getCode() === 401) {
                                // A 401 is treated as a guest: the guest counter "youkecishu" and
                                // the server count decide between a free conversion and the VIP
                                // prompts.
                                if (preferences.getInt("youkecishu", 0) < App.guestFreeTimes && App.convertedCount <= App.guestFreeTimes - 1) {
                                    // The same two-limit test as the VIP-less branch above, but
                                    // using the guest counter and limit. Of the two branches, only
                                    // this one tracks that the limit was reached.
                                    loadServiceAddress()
                                } else {
                                    dismissLoadingDialog()
                                    val ins = StatisticsManager.getInstance()
                                    ins.trackLimitReached(this, getType())
                                    if (!AppStateUtils.shouldShowVipDialog() && !AppStateUtils.shouldForceVipDialog()) {
                                        showVipHintDialog(getType())
                                    } else {
                                        showVipDialog(getType())
                                    }
                                }
                            } else {
                                dismissLoadingDialog()
                                ToastUtils.show(it.getMsg())
                            }
                        }
                    } else {
                        dismissLoadingDialog()
                        ToastUtils.show("获取我的信息失败!")
                    }
                }
                .doOnError {
                    dismissLoadingDialog()
                    ToastUtils.show("获取我的信息失败!")
                }.subscribe()
    }

    /**
     * Starts the upload chain and is reached from onStartClick, loadUserInfo, checkFileCount and
     * the page-limit dialog. The address data goes to uploadFile with an empty key, so the first
     * file gets a fresh key.
     */
    fun loadServiceAddress() {
        // Tracked every time the chain starts, a retry included.
        StatisticsManager.getInstance().trackConvertStart(this, getType())
        // The service-address request joins compositeDisposable, so onDestroy stops it along with
        // the upload, poll query and download calls.
        compositeDisposable?.add(
                ApiClient.getApi().getServiceAddress()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorReturn { ServiceAddressBean() }
                        .doOnNext {
                            // A null response, a code other than 1 and missing data each close the
                            // loading dialog with a toast, so the chain ends before any upload.
                            if (it != null) {
                                if (it.getCode() === 1) {
                                    if (it.getData() != null) {
                                        //拿到文件地址
                                        uploadFile(it, "")
                                    } else {
                                        dismissLoadingDialog()
                                        ToastUtils.show("获取转换地址失败!")
                                    }
                                } else {
                                    dismissLoadingDialog()
                                    ToastUtils.show(it.getMsg())
                                }
                            } else {
                                dismissLoadingDialog()
                                ToastUtils.show("服务异常!")
                            }
                        }
                        .doOnError {
                            dismissLoadingDialog()
                            ToastUtils.show("服务异常!")
                        }.subscribe()
        )
    }

    /**
     * The server address and secrets come from bean, and the same bean is passed on to every later
     * upload in the chain.
     */
    private fun uploadFile(bean: ServiceAddressBean, file_key: String) {
        // Sends fileList[index] in one multipart request to the server's /pdf/merge path and, on
        // success, calls itself for the next entry or finishes the job. Each request in a merge
        // repeats the same form fields and carries the same file_key.
        val random = SecureRandom()
        var strRand = ""
        for (i in 0 until 20) {
            strRand += random.nextInt(10)
        }
        var builder: MultipartBody.Builder
        builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        val requestBody: MultipartBody?
        builder.addFormDataPart("userid", app.account)
        var fileName = findViewCached<EditText>(id.activity_pdf_merge_name)!!
        // The name field is read again for every upload, so its current text is what each request
        // sends.
        builder.addFormDataPart("file_name", fileName.text.toString())
        // Non-VIP users on page-limited builds send page_value with the free page count, matching
        // the notice shown in checkUserCount.
        if (AppStateUtils.isPageLimitEnabled(this) && App.isVip == "0") {
            builder.addFormDataPart("page_value", App.freePageCount.toString())
        }

        //文件名
        if (fileName.text.toString().contains(".")) {
            // Keep the text before the first dot, so "report.v2" is sent as "report".
            val index = fileName.text.toString().indexOf(".")
            builder.addFormDataPart("output_filename", fileName.text.toString().substring(0, index))
        } else {
            // A name without a dot is sent unchanged.
            builder.addFormDataPart("output_filename", fileName.text.toString())
        }
        builder.addFormDataPart("AppSecret", bean.getData().getAppSecret())
        // The secret and server id come from the address response and are repeated with every
        // file.
        builder.addFormDataPart("serverid", bean.getData().getServerid())

        //最后一个文件密码
        builder.addFormDataPart("password", fileList[index].getPwd())
        //0顺序合并  1直接合并
        builder.addFormDataPart("merge_all", "1")
        //合并文件数量(数量-1)
        builder.addFormDataPart("n", (fileList.size - 1).toString())

        // On the first call file_key is empty, so the key is the MD5 hex of 20 random decimal
        // digits from SecureRandom. Each recursive call passes that key back in, so all files of
        // one merge share it.
        var uploadKey = ""
        //上传文件
        if (file_key.length === 0) {
            uploadKey = EncryptUtils.encryptMD5ToString(strRand)
        } else {
            uploadKey = file_key
        }
        builder.addFormDataPart("file_key", uploadKey)
        // When the entry has no File object, only the form fields are sent.
        if (fileList[index].getFile() != null) {
            var file = fileList[index].getFile()
            // The file goes as application/octet-stream, under its own name as the part's
            // filename.
            var countFileRequestBody = RequestBody.create(MediaType.parse("application/octet-stream"), file)
            builder.addFormDataPart("file", file.getName(), countFileRequestBody)
        }
        // For example, with three files plus the placeholder fileList.size is 4, so n is "3", and
        // the password part holds the password of the entry being sent.
        requestBody = builder.build()

        // index is advanced before the request goes out. The response handler reads getIndex() and
        // relies on it already pointing at the next file.
        index++
        val uploadDisposable = ApiClient.getApi().uploadFile(requestBody, bean.getData().getServer() + "/pdf/merge", bean.getData().getReferer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn {
                    // A failed upload becomes an empty UpFilesBean, so it is handled in doOnNext
                    // rather than doOnError.
                    UpFilesBean()
                }.doOnNext {
                    if (it != null) {
                        // Worked case for two files: the list is [A, B, placeholder], size 3. The
                        // first call sends A and moves index to 1; 1 < 2, so B is sent and index
                        // becomes 2; 2 < 2 fails, so the merge is committed and polling starts.
                        if (it.isSuccess()) {
                            // index has already moved past the file just sent. Uploads stop once
                            // every entry before the trailing placeholder is sent, so the
                            // placeholder itself is never uploaded.
                            if (getIndex() < getFileList().size-1) {
                                //上传下一个
                                uploadFile(bean, uploadKey)
                            } else {
                                //提交 合并
                                commitMerge(bean = it, serverUrl = bean.getData().getServer())
                                // The key is stored after the last upload, so failure reports
                                // during polling and download refer to this merge.
                                setFileKey(it.getFile_key())
                                //轮询
                                pollConvertStatus(bean.getData().getServer(), it)
                            }
                        } else {
                            // A false success flag and a null response both log the address bean
                            // as JSON and end the job with a toast; neither one sends a state to
                            // reportConvertState.
                            var data = Gson().toJson(bean)
                            logError(
                                    data,
                                    "上传文件错误==接口错误"
                            )
                            dismissLoadingDialog()
                            ToastUtils.show("文件上传失败!")
                        }
                    } else {
                        var data = Gson().toJson(bean)
                        logError(
                                data,
                                "上传文件错误==接口错误"
                        )
                        dismissLoadingDialog()
                        ToastUtils.show("服务异常!")
                    }
                }.doOnError {
                    // Runs only for an exception that gets past onErrorReturn, such as one thrown
                    // inside doOnNext.
                    dismissLoadingDialog()
                    var data = Gson().toJson(bean)
                    logError(
                            data,
                            "上传文件错误==$it"
                    )
                    ToastUtils.show("服务异常!")

                }.subscribe()
        // Added to the composite after subscribing, so onDestroy cancels an upload still in
        // flight.
        compositeDisposable!!.add(uploadDisposable)
    }


    /**
     * 轮询
     */
    private fun pollConvertStatus(serviceAddress: String? , bean: UpFilesBean) {
        // This interval is not added to compositeDisposable. Its Disposable is kept through
        // setDisposable so that a final state, the timeout or onDestroy can stop it.
        Observable.interval(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Long> {
                    override fun onComplete() {
                    }

                    override fun onError(e: Throwable) {
                    }

                    override fun onSubscribe(d: Disposable) {
                        // Stored as soon as the interval subscribes, before its first tick, so the
                        // final-state branches can stop it.
                        setDisposable(d)
                    }

                    override fun onNext(o: Long) {
                        // Observable.interval waits one full period before its first tick, so the
                        // first query goes out about 5 seconds after the last upload.
                        val t = o.toLong()
                        // Ticks count from 0 and arrive every 5 s. Ticks 0 to 119 each poll once,
                        // so the job is given up after about 600 s (120 × 5).
                        if (t >= 120) {
                            // The null and isDisposed tests let this branch, queryConvertResult
                            // and onDestroy dispose the same subscription in any order.
                            if (getDisposable() != null) {
                                if (!getDisposable()?.isDisposed()!!) {
                                    getDisposable()?.dispose()
                                }
                            }
                            ToastUtils.show("转换失败!")
                            dismissLoadingDialog()
                            // "2" marks the conversion as failed, the same code the failed-state
                            // branch sends.
                            reportConvertState("2", getFileKey())
                            var data = Gson().toJson(bean)
                            logError(
                                    data,
                                    "转换文件错误==超时"
                            )
                            val ins = StatisticsManager.getInstance()
                            ins.trackConvertTimeout(this@PdfMergeActivity, getType())
                        } else {
                            // Each tick starts its own request without waiting for the last one,
                            // so a reply slower than 5 seconds can overlap the next query.
                            queryConvertResult(serviceAddress, bean)
                        }
                    }

                })
    }

    /**
     * Tells the server the download outcome for a key. The reply is only logged, and the request
     * is not added to compositeDisposable, so onDestroy does not stop it.
     */
    private fun updateDownloadRecord(record_state: String ,filekey: String) {
        ApiClient.getApi().updateDownloadRecord(App.getInstance().token, filekey, record_state)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn {
                    BaseSocketBean()
                }.doOnNext {
                    AppLogger.logTag("upDownRecord", "更新下载状态成功")
                }.doOnError {
                    AppLogger.logTag("upDownRecord", "更新下载状态失败")
                }.subscribe()

    }

    /**
     * Asks the server for the merged file's URL by key, then downloads it into App.APP_DOWN_PATH
     * through FileDownloader. Success opens ConvertSuccessActivity, and every failure reports "2"
     * through both reportConvertState and updateDownloadRecord, closes the loading dialog and
     * shows a toast.
     */
    private fun downloadFile(fileKey: String?) {
        val downloadDisposable = ApiClient.getApi().getDownloadInfo(fileKey)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn {
                    DownFileInForBean()
                }.doOnNext {
                    if (it != null) {
                        if (it.getData() != null) {
                            //下载文件
                            val url: String = it.getData().getFileurl()
                            if (url.length > 0) {
                                // The saved name comes from the file URL, not from the name typed
                                // on this screen.
                                val destination =
                                    App.APP_DOWN_PATH + FileFormatUtil.getFileName(it.getData().getFileurl())
                                // The listener is set on the shared FileDownloader instance right
                                // after the download starts. onDestroy cancels that same instance.
                                FileDownloader.getInstance().download(destination, it.getData().getFileurl())
                                FileDownloader.getInstance().setListener(object : FileDownloader.Listener {
                                    override fun onError(e: Throwable) {
                                        // Here it is the DownFileInForBean captured from doOnNext,
                                        // so the logged data is the download info.
                                        var data = Gson().toJson(it)
                                        logError(
                                                data,
                                                "下载文件错误==$e"
                                        )
                                        reportConvertState("2", getFileKey())
                                        updateDownloadRecord("2", getFileKey())
                                        dismissLoadingDialog()
                                        ToastUtils.show("下载失败!")
                                    }

                                    override fun onSuccess(filepathName: String?) {
                                        // "1" marks the download record as done, and every failure
                                        // path sends "2".
                                        updateDownloadRecord("1",it.getData().getFile_key())
                                        dismissLoadingDialog()
                                        var intent = Intent(this@PdfMergeActivity, ConvertSuccessActivity::class.java)
                                        // The path comes from the downloader's callback and is
                                        // what the success screen receives.
                                        intent.putExtra("path", filepathName)
                                        intent.putExtra("title", "PDF合并")
                                        intent.putExtra("down", it.getData().getDownloadurl())
                                        intent.putExtra(
                                            "filekey",
                                            it.getData().getFile_key()
                                        )
                                        intent.putExtra("type", getType())
                                        startActivity(intent)
                                        // Finishing here means going back from the success screen
                                        // does not return to this merge.
                                        finish()
                                    }
                                })
                            } else {
                                var data = Gson().toJson(it)
                                logError(
                                        data,
                                        "获取下载地址错误==链接为空"
                                )
                                reportConvertState("2", getFileKey())
                                updateDownloadRecord("2", getFileKey())
                                dismissLoadingDialog()
                                ToastUtils.show("下载失败!")
                            }
                        } else {
                            var data = Gson().toJson(it)
                            logError(
                                    data,
                                    "获取下载地址错误==数据为空"
                            )
                            reportConvertState("2", getFileKey())
                            updateDownloadRecord("2", getFileKey())
                            dismissLoadingDialog()
                            ToastUtils.show("服务异常!")
                        }
                    } else {
                        var data = Gson().toJson(it)
                        logError(
                                data,
                                "获取下载地址错误==数据为空"
                        )
                        reportConvertState("2", getFileKey())
                        updateDownloadRecord("2", getFileKey())
                        dismissLoadingDialog()
                        ToastUtils.show("服务异常!")
                    }
                }.doOnError {
                    logError(
                            fileKey!!,
                            "获取下载地址错误==$it"
                    )
                    reportConvertState("2", getFileKey())
                    updateDownloadRecord("2", getFileKey())
                    dismissLoadingDialog()
                    ToastUtils.show("服务异常!")
                }.subscribe()
        // Added to the composite, so onDestroy cancels a download-info request still waiting; the
        // transfer itself is stopped there by FileDownloader.cancel.
        compositeDisposable!!.add(downloadDisposable)
    }


    /**
     * One poll, which sends the job's key and handle type to the server's /pollings path. A reply
     * that is not a success is only logged and the interval keeps ticking, and a failed request is
     * turned into an empty CheckFileResultBean by onErrorReturn.
     */
    private fun queryConvertResult(serviceAddress: String? , bean: UpFilesBean) {
        compositeDisposable!!.add(
                ApiClient.getApi().checkFileResult("$serviceAddress/pollings", bean.getFile_key(), bean.getHandle_type())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorReturn {
                            CheckFileResultBean()
                        }.doOnNext {
                            if (it != null) {
                                if (it.isSuccess()) {
                                    // State "2" ends the job as failed and "3" as finished. Any
                                    // other state leaves the interval running, so the next tick
                                    // asks again. Only the first data entry is read.
                                    if (it.getData().get(0).getState() == "2") {
                                        //失败
                                        dismissLoadingDialog()
                                        // Polling is stopped before the failure is tracked and
                                        // reported, so no later tick starts another query for this
                                        // job.
                                        if (getDisposable() != null) {
                                            if (!getDisposable()?.isDisposed()!!) {
                                                getDisposable()?.dispose()
                                            }
                                        }
                                        val ins = StatisticsManager.getInstance()
                                        ins.trackConvertFail(this@PdfMergeActivity, getType())
                                        reportConvertState("2", getFileKey())
                                        ToastUtils.show("转换失败!")
                                        var data = Gson().toJson(it)
                                        logError(
                                                data,
                                                "转换文件错误==转换失败"
                                        )
                                    } else if (it.getData().get(0).getState() == "3") {
                                        //成功下载文件
                                        if (getDisposable() != null) {
                                            if (!getDisposable()?.isDisposed()!!) {
                                                getDisposable()?.dispose()
                                            }
                                        }
                                        // The download uses the key from the upload response,
                                        // which is the same value that was stored with setFileKey.
                                        downloadFile(bean.getFile_key())
                                    }
                                } else {
                                    var data = Gson().toJson(it)
                                    logError(
                                            data,
                                            "转换文件错误==接口失败"
                                    )
                                }
                            }

                        }
                        .doOnError {
                        }.subscribe()
        )
    }


    /**
     * Sends a job state for a key and ignores the reply. It joins compositeDisposable, so a report
     * still pending when the screen is destroyed is cancelled.
     */
    private fun reportConvertState(record_state: String, filekey: String?) {
        compositeDisposable!!.add(
                ApiClient.getApi().updateFileStatus(app.token, filekey, record_state)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorReturn {
                            BaseSocketBean()
                        }.doOnNext {

                        }
                        .doOnError {

                        }.subscribe()
        )
    }


    /**
     * Registers the merge on the server under the upload's key and handle type, together with the
     * server URL, app.channel, app.imei, the system version, the package name and the app version.
     * Its reply is ignored.
     */
    private fun commitMerge(bean: UpFilesBean, serverUrl: String?) {

        // The convert record uses the first file's name and size for the whole merge.
        var fileName = fileList[0].getFile().getName()

        val packageName = AppUtils.getAppPackageName()

        compositeDisposable!!.add(
                ApiClient.getApi().addConvertRecord(
                        bean.getFile_key(),
                        fileName,
                        serverUrl ,
                        bean.getHandle_type(),
                        FileOperationUtils.getFileSize(fileList[0].getFile().getAbsolutePath()).toString(),
                        app.channel,
                        app.imei,
                        FileFormatUtil.getSystemVersion(),
                        packageName,
                        AppUtils.getAppVersionName()
                )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorReturn {
                            BaseSocketBean()
                        }.doOnNext {

                        }
                        .doOnError {

                        }.subscribe()
        )
    }


    /**
     * Sends an error report with the app version and device model. The reply is ignored, and the
     * request is not tied to compositeDisposable.
     */
    private fun logError(data: String , error: String) {
        ApiClient.getApi().reportError(AppUtils.getAppVersionName(), Build.MODEL, data, error)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn {
                    BaseSocketBean()
                }.doOnNext {

                }.doOnError {

                }.subscribe()
    }


    /***********************************************/

    private fun checkUserCount(mType: String) {
        // Reads the conversion count for app.imei and caches it in App.convertedCount. Its request
        // is not added to compositeDisposable, and onErrorReturn turns errors into a default
        // FileCountBean.
        ApiClient.getApi()
                .getFileCount(app.imei, "0", "1", "", "0")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn {
                    FileCountBean()
                }.doOnNext {
                    // The loading dialog is closed first, and the branches below reopen it when
                    // they start a request.
                    dismissLoadingDialog()
                    if (it != null) {
                        if (it.getCode() === 1) {
                            App.convertedCount = (it.getData())
                            // With "1", as onCreate passes, this only caches App.convertedCount. "2"
                            // goes on to choose between loading user info, the free path and the
                            // VIP prompts.
                            if (mType == "2") {
                                // With a non-empty token the decision moves to loadUserInfo;
                                // otherwise the guest counter "youkecishu" and the cached count
                                // are checked right here.
                                if (app.token.length > 0) {
                                    showLoadingDialog()
                                    loadUserInfo()
                                } else {
                                    if (preferences.getInt(
                                                        "youkecishu",
                                                        0
                                                ) < App.guestFreeTimes && App.convertedCount <= App.guestFreeTimes - 1
                                    ) {
                                        // On page-limited builds the guest first sees the page
                                        // notice. The first listener opens OpenVipActivity with
                                        // the type, and the second starts the conversion.
                                        if (AppStateUtils.isPageLimitEnabled(this)) {
                                            showBatchHintDialog("非会员用户仅支持转换文档前" + App.freePageCount + "页,<br />如需转换全部内容请开通会员。",
                                                    View.OnClickListener {
                                                        var intent = Intent(this@PdfMergeActivity, OpenVipActivity::class.java)
                                                        intent.putExtra("handleType", getType())
                                                        startActivity(intent)
                                                    },
                                                    View.OnClickListener {
                                                        showLoadingDialog()
                                                        loadServiceAddress()
                                                    })
                                        } else {
                                            showLoadingDialog()
                                            loadServiceAddress()
                                        }
                                    } else {
                                        // Past either limit, the limit is tracked and a VIP prompt
                                        // is picked by the same two flags as in loadUserInfo.
                                        val ins = StatisticsManager.getInstance()
                                        ins.trackLimitReached(this, getType())
                                        if (!AppStateUtils.shouldShowVipDialog() && !AppStateUtils.shouldForceVipDialog()) {
                                            showVipHintDialog(getType())
                                        } else {
                                            showVipDialog(getType())
                                        }
                                    }
                                }
                            }
                        }
                    }
                }.doOnError {

                    // Only closes the loading dialog; App.convertedCount keeps its previous value.
                    dismissLoadingDialog()
                }.subscribe()
    }

    /**
     * Only the add-file request 10024 with RESULT_OK changes the list. For example, [A,
     * placeholder] becomes [A, B, placeholder].
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 10024) {

            val path = data?.getStringExtra("path")
            // Drop the trailing placeholder, append the chosen file, then add a fresh placeholder
            // so it stays last.
            fileList.removeAt(fileList.size-1)
            var fileBean = FileBean()
            fileBean.file = File(path)
            fileBean.pwd = data?.getStringExtra("pwd")
            fileList.add(fileBean)
            var nullBean = FileBean()
            nullBean.file = File("")
            fileList.add(nullBean)
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Calls super first, then stops the polling interval, every request held in
     * compositeDisposable and the shared downloader.
     */
    override fun onDestroy() {
        super.onDestroy()
        // The polling Disposable is held separately from compositeDisposable, so it is stopped
        // here on its own.
        if (disposable != null) {
            if (!disposable?.isDisposed()!!) {
                disposable?.dispose()
            }
        }
        // A disposed CompositeDisposable disposes anything added to it later at once, so requests
        // that a late callback adds are cancelled as soon as they are added.
        compositeDisposable!!.dispose()
        // This cancels whatever download the shared downloader is still running when the screen
        // closes.
        FileDownloader.getInstance().cancel()
    }
}
