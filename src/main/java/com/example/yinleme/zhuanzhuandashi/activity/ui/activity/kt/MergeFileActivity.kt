/*
 * Shows a grid of files picked for merging into one Word, PPT or Excel document, runs the merge on
 * a remote server and downloads the result. File paths arrive as a JSON array in the launching
 * intent. More can be added through a file picker, and items are removed by dragging them onto the
 * start button or by an event-bus message. Starting a merge fetches a server address, uploads the
 * files one request at a time under one shared file_key, registers a record, then polls until the
 * result can be downloaded and opened in ConvertSuccessActivity. Usage and membership checks
 * decide whether a merge may start, and failures are reported back to the server and shown as
 * toasts.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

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
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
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
import com.google.gson.reflect.TypeToken
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File
import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.concurrent.TimeUnit
import unnamed.AppLogger
import unnamed.AppStateUtils
import unnamed.ApiClient
import unnamed.CommonPresenter
import io.reactivex.disposables.CompositeDisposable
import unnamed.DensityUtils
import io.reactivex.disposables.Disposable
import unnamed.StatisticsManager
import unnamed.FileDownloader
import unnamed.FileFormatUtil
import unnamed.FileOperationUtils
import unnamed.FileItemEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import com.blankj.utilcode.util.EncryptUtils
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
 * fileList always ends with one placeholder entry for the add-file cell, so the real file count is
 * fileList.size - 1. The start check, the upload loop, the "n" form field and the picker result
 * handling all depend on that last entry being present.
 */
class MergeFileActivity: BaseActivity<CommonPresenter?>(), PdfMergeAdapter.OnItemClickListener {
    private var adapter: PdfMergeAdapter? = null
    private var dragInProgress = false
    /**
     * Set by a drop so that the drag-ended event, which arrives after the drop, skips a second
     * list refresh and only clears the flag.
     */
    private var deletePending = false
    lateinit var nowView: View
    /**
     * Subscription of the status polling timer. It is kept outside compositeDisposable so that a
     * final server state, a timeout or onDestroy can stop it on its own.
     */
    private var disposable: Disposable? = null
    /**
     * Index into fileList of the next file to upload. The start click resets it to 0, and each
     * upload request advances it by one.
     */
    private var mergeIndex = 0

    /**
     * Filled from the "type" intent extra. It selects fileSuffix, is passed on to statistics and
     * dialogs, and is forwarded to the picker and the success screen.
     */
    private var fileType: String = ""
    /**
     * Filled from the "title" intent extra. It selects docType, outputSuffix and the data_format
     * form field.
     */
    private var fileTitle: String = ""

    private var popupWindow: MyPopupWindow? = null
    private var filePath: String = ""
    /**
     * Handed to the adapter. Any title other than the three merge titles falls through to "word".
     */
    private val docType: String
        get() = when (fileTitle) {
            "Excel合并" -> "xls"
            "PPT合并" -> "ppt"
            "Word合并" -> "doc"
            else -> "word"
        }
    /**
     * Depends on fileType rather than the title and is used only for the name-clash check at
     * start. An unknown type gives an empty suffix, so the check then tests the bare name.
     */
    private val fileSuffix: String
        get() = when (fileType) {
            "wordmerge" -> ".docx"
            "pptmerge" -> ".pptx"
            "excelmerge" -> ".xlsx"
            else -> ""
        }
    /**
     * Extension given to the name sent with the convert record. For example, the Word merge title
     * with the name "report" gives "report.docx".
     */
    private val outputSuffix: String
        get() = when(fileTitle) {
            "Word合并" -> ".docx"
            "PPT合并" -> ".pptx"
            "Excel合并" -> ".xlsx"
            else -> ""
        }
    /**
     * Collects request subscriptions so onDestroy can dispose them. It is created in onCreate, and
     * the later !! uses rely on that having run.
     */
    private var compositeDisposable: CompositeDisposable? = null

    private var fileList = mutableListOf<FileBean>()
    override fun createPresenter(): CommonPresenter? {
        return CommonPresenter()
    }

    override fun onItemClick(bean: FileBean?) {

    }

    /**
     * Builds the file list from the intent, sets up the grid, the drag target and the popup, and
     * may prefetch the usage count.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.example.yinleme.cadzhuanhuan.R.layout.activity_merge_file)
        StatusBarUtils.setTransparent(this)
        findViewById<View>(R.id.layout_status_height).layoutParams.height = FileFormatUtil.getStatusBarHeight(this)
        // A missing extra makes getStringExtra return null, and toString on null gives the text
        // "null".
        fileType = intent.getStringExtra("type").toString()
        fileTitle = intent.getStringExtra("title").toString()
        filePath = intent.getStringExtra("path").toString()
        findViewById<TextView>(R.id.activity_merge_file_title).text = fileTitle
        findViewById<ImageView>(R.id.activity_merge_file_back).setOnClickListener { onBackClick(it)  }
        // The default output name is the title, an underscore and the current time in
        // milliseconds.
        findViewById<EditText>(R.id.activity_merge_file_name).setText("${fileTitle}_${System.currentTimeMillis()}")
        compositeDisposable = CompositeDisposable()
        // The "path" extra is expected to be a JSON array of path strings. Each path becomes a
        // FileBean with an empty password.
        val jsonList = Gson().fromJson<MutableList<String>>(
            filePath, object : TypeToken<MutableList<String?>?>() {}.type
        )
        jsonList.forEachIndexed { _, str ->
            fileList.add(FileBean().apply {
                file = File(str)
                pwd = ""
            })
        }
        // The last item is an empty placeholder used by the adapter as the "add file" cell
        fileList.add(FileBean().apply { file = File("") })
        initPopupWindow()
        // The grid has three columns; the adapter draws the trailing placeholder as its own cell.
        val manager = GridLayoutManager(this, 3)
        val recyclerView = findViewById<RecyclerView>(R.id.activity_merge_file_rv)
        recyclerView.layoutManager = manager
        adapter = PdfMergeAdapter(this, fileList, docType)
        adapter?.setItemClickListener(this)
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(RecycleGridDivider(DensityUtils.dp2px(10f)))
        (recyclerView.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        findViewById<TextView>(R.id.activity_merge_file_start_zhuanhuan).setOnClickListener { onStartConvertClick(it) }
        StatisticsManager.getInstance().trackPageOpen(this, fileType)
        // The count is only prefetched when no count is stored yet and the flag allows it. Type
        // "1" means the result is only stored and nothing else is triggered.
        if (App.convertedCount == 0 && AppStateUtils.isCountPrefetchEnabled()) {
            checkUsageLimit("1")
        }
        // The start button doubles as the drop target for dragged file cells.
        findViewById<TextView?>(R.id.activity_merge_file_start_zhuanhuan).setOnDragListener { v, event -> onDragEvent(v, event) }
        findViewById<ImageView>(R.id.activity_merge_file_query).setOnClickListener { onQueryClick(it) }
    }

    /**
     * Fetches how many conversions this device has used and stores the number in
     * App.convertedCount. Only mType "2" goes on to gate a conversion. A logged-in user is checked
     * through fetchUserInfo. A guest is blocked once the stored guest count or the server count
     * reaches guestFreeTimes. Otherwise the conversion starts, possibly after a page-limit hint
     * dialog.
     */
    private fun checkUsageLimit(mType: String) {
        val observable = ApiClient.getApi().getFileCount(app.imei, "0", "1", "", "0")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        // A failed request becomes an empty FileCountBean, so failure shows up as a code other
        // than 1 and not through doOnError.
        observable.onErrorReturn { FileCountBean() }
            .doOnNext { t: FileCountBean? ->
                dismissLoadingDialog()
                if (t != null && t.code == 1) {
                    App.convertedCount = t.data
                    if (mType == "2") {
                        if (app.token.isNotEmpty()) {
                            showLoadingDialog()
                            fetchUserInfo()
                        }else {
                            // Example: with guestFreeTimes 3, a convertedCount of 3 gives 3 > 2
                            // and opens a VIP dialog, while 2 lets the merge go on.
                            if (preferences.getInt("youkecishu", 0) >= App.guestFreeTimes || App.convertedCount > App.guestFreeTimes - 1){
                                StatisticsManager.getInstance().trackLimitReached(this, fileType)
                                if (AppStateUtils.shouldShowVipDialog() || AppStateUtils.shouldForceVipDialog()) {
                                    showVipDialog(fileType)
                                } else {
                                    showVipHintDialog(fileType)
                                }
                            } else {
                                // With the page limit on, the user either opens the VIP page or
                                // continues, and continuing calls requestServiceAddress just like
                                // the plain path.
                                if (AppStateUtils.isPageLimitEnabled(this)) {
                                    val onVipDetain = View.OnClickListener {
                                        val intent = Intent(this, OpenVipActivity::class.java)
                                        intent.putExtra("handleType",fileType)
                                        startActivity(intent)
                                    }
                                    val onPassToConversion = View.OnClickListener {
                                        showLoadingDialog()
                                        requestServiceAddress() }
                                    showBatchHintDialog("非会员用户仅支持转换文档前"+App.freePageCount+"页,<br />如需转换全部内容请开通会员。", onVipDetain, onPassToConversion)
                                } else {
                                    showLoadingDialog()
                                    requestServiceAddress()
                                }
                            }
                        }
                    }
                }
            }
            .doOnError { dismissLoadingDialog() }
            .subscribe()
    }

    // Dragging a file item onto the start button removes it from the list
    private fun onDragEvent(v: View?, event: DragEvent): Boolean {
        println("v = [$v], event = [$event]")
        when (event.action) {
            // While a drag runs, the button switches to the delete look and the
            // drag-here-to-delete text.
            DragEvent.ACTION_DRAG_STARTED -> {
                findViewById<TextView>(R.id.activity_merge_file_start_zhuanhuan).text = "拖动到此处删除"
                findViewById<TextView?>(R.id.activity_merge_file_start_zhuanhuan).background = ContextCompat.getDrawable(this@MergeFileActivity, com.example.yinleme.cadzhuanhuan.R.drawable.btn_ff5563_bg_5)
            }
            // Over the button, the text changes to release-to-delete.
            DragEvent.ACTION_DRAG_ENTERED -> findViewById<TextView>(R.id.activity_merge_file_start_zhuanhuan).text = "松手即可删除"
            // Always follows a drag, dropped or not. When no drop happened, the list is refreshed
            // here so the dragged cell is drawn again.
            DragEvent.ACTION_DRAG_ENDED -> {
                dragInProgress = false
                if (!deletePending) {
                    adapter?.notifyDataSetChanged()
                } else {
                    deletePending = false
                }
                // The local state is the dragged cell view. It is made visible again whether or
                // not the item was dropped.
                val view = event.getLocalState() as RelativeLayout
                view.visibility = View.VISIBLE
                findViewById<TextView>(R.id.activity_merge_file_start_zhuanhuan).text = "开始转换"
                findViewById<TextView?>(R.id.activity_merge_file_start_zhuanhuan).background = ContextCompat.getDrawable(this@MergeFileActivity, com.example.yinleme.cadzhuanhuan.R.drawable.btn_3c76f8_bg_5)
            }
            // Leaving the button restores the drag-here-to-delete prompt and the delete look.
            DragEvent.ACTION_DRAG_EXITED-> {
                findViewById<TextView>(R.id.activity_merge_file_start_zhuanhuan).text = "拖动到此处删除"
                findViewById<TextView?>(R.id.activity_merge_file_start_zhuanhuan).background = ContextCompat.getDrawable(this@MergeFileActivity, com.example.yinleme.cadzhuanhuan.R.drawable.btn_ff5563_bg_5)
            }
            // The cell's tag carries its FileBean, which is removed by object match. A tag that
            // matches no entry leaves the list unchanged.
            DragEvent.ACTION_DROP -> {
                deletePending = true
                val view = event.localState as RelativeLayout
                fileList.remove(view.tag)
                adapter?.notifyDataSetChanged()
            }
        }
        // Returning true for ACTION_DRAG_STARTED is what lets the button receive the later drag
        // events, and the same value is returned for every action.
        return true
    }

    /**
     * Starts a merge after three checks: at least two real files, a non-empty name, and no
     * existing output file with that name.
     */
    private fun onStartConvertClick(it: View?) {
        // Two real files plus the placeholder give a size of 3, which is the smallest size that
        // passes.
        if (fileList.size>2){
            // The clash check looks for APP_DOWN_PATH + name + fileSuffix.
            val file = File(App.APP_DOWN_PATH+findViewById<EditText>(R.id.activity_merge_file_name).text.toString()+ fileSuffix)
            if (findViewById<EditText>(R.id.activity_merge_file_name).text.toString().isEmpty()){
                ToastUtils.show("请填写文件名!")
                return
            }
            if (file.exists()){
                ToastUtils.show("自定义文件名已存在请修改!")
            } else{
                // The upload loop restarts from the first file on every new attempt.
                mergeIndex = 0
                showLoadingDialog()
                requestServiceAddress()
            }
        }else {
            ToastUtils.show("请添加至少两个文件!")
        }
    }

    /**
     * Fetches the conversion server's address and secrets, then starts the upload chain. The
     * loading dialog stays up through uploading and polling and is closed only by a failure or by
     * the download step.
     */
    private fun requestServiceAddress() {
        StatisticsManager.getInstance().trackConvertStart(this, fileType)
        val observable = ApiClient.getApi().getServiceAddress()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        val subscription = observable.onErrorReturn { ServiceAddressBean() }
            .doOnNext { t: ServiceAddressBean? ->
                if (t != null) {
                    if (t.code == 1) {
                        if (t.data != null) {
                            // An empty key makes uploadFile create a fresh file_key for this
                            // merge.
                            uploadFile(t,"")
                        } else {
                            dismissLoadingDialog()
                            ToastUtils.show("获取转换地址失败!")
                        }
                    } else {
                        dismissLoadingDialog()
                        ToastUtils.show(t.msg)
                    }
                } else {
                    dismissLoadingDialog()
                    ToastUtils.show("服务异常!")
                }
            }
            .doOnError {
                dismissLoadingDialog()
                ToastUtils.show("服务异常!")
            }
            .subscribe()

        compositeDisposable?.add(subscription)
    }

    // Uploads the files one at a time; all parts of one merge share the same file_key
    private fun uploadFile(bean: ServiceAddressBean, file_key: String) {
        // fileKey is passed on to each recursive call, so only the first upload of a merge creates
        // a key.
        var fileKey = file_key
        var key = ""
        // Builds 20 random decimal digits. They are hashed to MD5 only when no key was passed in.
        for (n in 0..19) {key += (Math.random() * 10).toInt()}
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        builder.addFormDataPart("userid", app.account)
        val strName = findViewById<EditText>(R.id.activity_merge_file_name).text.toString()
        builder.addFormDataPart("file_name", strName)
        // page_value is sent only for non-VIP users while the page limit is on.
        if (AppStateUtils.isPageLimitEnabled(this) && App.isVip == "0"){
            builder.addFormDataPart("page_value",App.freePageCount.toString())
        }
        // The last extension is stripped; for example, "a.b.docx" becomes "a.b".
        if (strName.contains(".")) {
            builder.addFormDataPart("output_filename", strName.substring(0, strName.lastIndexOf(".")))
        } else {
            builder.addFormDataPart("output_filename", strName)
        }
        builder.addFormDataPart("AppSecret", bean.data.appSecret)
        builder.addFormDataPart("serverid", bean.data.serverid)
        // The password belongs to the file being uploaded in this request.
        builder.addFormDataPart("password", fileList[mergeIndex].pwd)
        builder.addFormDataPart("merge_all","1")
        // n is the number of real files and leaves out the placeholder; four entries send "3".
        builder.addFormDataPart("n", (fileList.size-1).toString())

        // Titles other than these three send no data_format field.
        when (fileTitle) {
            "PPT合并" -> {
                builder.addFormDataPart("data_format", "pptx")
            }
            "Excel合并" -> {
                builder.addFormDataPart("data_format", "xlsx")
            }
            "Word合并" -> {
                builder.addFormDataPart("data_format", "docx")
            }
        }
        if (fileKey.isEmpty()) {
            fileKey = EncryptUtils.encryptMD5ToString(key)!!
        }
        builder.addFormDataPart("file_key", fileKey)

        // The loop stops before the placeholder, so this part always carries a real file.
        if (fileList[mergeIndex].file!=null) {
            val file =  fileList[mergeIndex].file
            val body = RequestBody.create(
                MediaType.parse("application/octet-stream"),
                file!!
            )
            builder.addFormDataPart("file", file.name, body)
        }
        val requestBody = builder.build()
        // The index is advanced before the request, so the callback compares the index of the next
        // file.
        mergeIndex++
        val observable = ApiClient.getApi().uploadFile(requestBody, bean.data.server+"/doc/merge", bean.data.referer)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        val subscription = observable.onErrorReturn { UpFilesBean() }
            .doOnNext { data: UpFilesBean? ->
                if (data != null) {
                    if (data.isSuccess) {
                        // Example: three real files make the size 4. After the third upload
                        // mergeIndex is 3, which is not less than 3, so the last response submits
                        // the record and starts polling.
                        if (mergeIndex<fileList.size-1){
                            uploadFile(bean,fileKey)
                        }else{
                            // Both steps use the last upload's response for file_key and
                            // handle_type.
                            submitMergeTask(data,bean.data.server)
                            startPolling(bean.data.server, data)
                        }
                    } else {
                        // A rejected upload ends the chain: no later file is sent and no polling
                        // starts.
                        reportError(Gson().toJson(bean), "上传文件错误==接口错误")
                        dismissLoadingDialog()
                        ToastUtils.show("文件上传失败!")
                    }
                } else {
                    reportError(Gson().toJson(bean), "上传文件错误==接口错误")
                    dismissLoadingDialog()
                    ToastUtils.show("服务异常!")
                }
            }
            .doOnError { throwable: Throwable ->
                reportError(Gson().toJson(bean), "上传文件错误==$throwable")
                dismissLoadingDialog()
                ToastUtils.show("服务异常!")
            }
            .subscribe()

        compositeDisposable!!.add(subscription)
    }

    // Polls the conversion state every 5 seconds and gives up after 120 ticks
    private fun startPolling(server:String, bean: UpFilesBean) {
        // The first tick comes 5 seconds after subscribing, and ticks count up from 0, so tick 120
        // arrives about 605 seconds in.
        Observable.interval(5, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Long> {
                override fun onSubscribe(disposable: Disposable) {
                    // Storing the subscription lets checkFileStatus stop the timer on a final
                    // state and lets onDestroy stop it on exit.
                    this@MergeFileActivity.disposable = disposable
                }

                override fun onNext(aLong: Long) {
                    // On timeout the timer is stopped, the file is marked failed with status "2",
                    // and the timeout is tracked and reported.
                    if (aLong >= 120) {
                        if (disposable != null && !disposable!!.isDisposed) {
                            disposable!!.dispose()
                        }
                        ToastUtils.show("转换失败!")
                        dismissLoadingDialog()
                        updateFileStatus("2",bean.file_key)
                        StatisticsManager.getInstance().trackConvertTimeout(this@MergeFileActivity,fileType)
                        reportError(Gson().toJson(bean), "转换文件错误==超时")
                    } else {
                        checkFileStatus(server, bean)
                    }
                }

                // Timer errors and completion are ignored.
                override fun onError(e: Throwable) {}
                override fun onComplete() {}
            })
    }
    /**
     * Registers the merge with the server under the output name plus outputSuffix. The size sent
     * is that of the first file only, and the response is ignored.
     */
    private fun submitMergeTask(bean: UpFilesBean, server: String) {
        var strName = findViewById<EditText>(R.id.activity_merge_file_name).text.toString()
        // A name without a dot gets the suffix appended. With a dot, the text after the last dot
        // is replaced; for example, "a.b" with ".pptx" gives "a.pptx".
        if (strName.lastIndexOf(".")<=-1){
            strName += outputSuffix
        }else{
            strName = strName.substring(0,strName.lastIndexOf("."))+outputSuffix
        }
        val observable = ApiClient.getApi().addConvertRecord(
            bean.file_key,
            strName,
            server,
            bean.handle_type,
            FileOperationUtils.getFileSize(fileList[0].file.absolutePath).toString(),
            app.channel,
            app.imei,
            FileFormatUtil.getDeviceBrand(),
            AppUtils.getAppPackageName(),
            AppUtils.getAppVersionName()
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        val subscription = observable.onErrorReturn { BaseSocketBean() }
            .doOnNext { }
            .doOnError { }
            .subscribe()

        compositeDisposable!!.add(subscription)
    }
    /**
     * Asks the server for the state of one merge on each timer tick. State "2" means failure and
     * "3" means done. Any other state, or an unsuccessful response, leaves the timer running for
     * the next tick.
     */
    private fun checkFileStatus(server: String, bean: UpFilesBean) {
        val observable = ApiClient.getApi().checkFileResult(server+"/pollings", bean.file_key, bean.handle_type)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        val subscription = observable.onErrorReturn { CheckFileResultBean() }
            .doOnNext { t: CheckFileResultBean? ->
                if (t != null && t.isSuccess) {
                    // Only the first entry of data is checked.
                    if (t.data[0].state == "2") {
                        dismissLoadingDialog()
                        if (disposable != null && !disposable!!.isDisposed) {
                            disposable!!.dispose()
                        }
                        StatisticsManager.getInstance().trackConvertFail(this, fileType)
                        updateFileStatus("2",bean.file_key)
                        ToastUtils.show("转换失败!")
                        reportError(Gson().toJson(t), "转换文件错误==转换失败")
                    } else {
                        if (t.data[0].state == "3") {
                            if (disposable != null && !disposable!!.isDisposed) {
                                disposable!!.dispose()
                            }
                            // The loading dialog stays open here, because downloadFile closes it.
                            downloadFile(bean.file_key)
                        }
                    }
                }
            }
            .doOnError { }
            .subscribe()

        compositeDisposable!!.add(subscription)
    }
    /**
     * Looks up the result URL for a file_key and downloads it into APP_DOWN_PATH under the file
     * name taken from the URL. Success records download status "1", opens ConvertSuccessActivity
     * and finishes this screen. Every failure branch marks the file with status "2", records
     * download status "2", closes the dialog and shows a toast.
     */
    private fun downloadFile(file_key: String?) {
        val observable = ApiClient.getApi().getDownloadInfo((file_key))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        val subscription = observable.onErrorReturn { DownFileInForBean() }
            .doOnNext { bean: DownFileInForBean? ->
                if (bean != null) {
                    if (bean.data != null) {
                        if (bean.data.fileurl.isNotEmpty()) {
                            // The first argument is the local target path and the second is the
                            // remote URL.
                            val url = App.APP_DOWN_PATH + FileFormatUtil.getFileName(bean.data.fileurl)
                            FileDownloader.getInstance().download(url, bean.data.fileurl)
                            FileDownloader.getInstance().setListener(object : FileDownloader.Listener{
                                override fun onSuccess(path: String) {
                                    reportDownloadStatus("1",bean.data.file_key)
                                    dismissLoadingDialog()
                                    val intent = Intent(this@MergeFileActivity, ConvertSuccessActivity::class.java)
                                    intent.putExtra("path", path)
                                    intent.putExtra("title",fileTitle)
                                    intent.putExtra("down",bean.data.downloadurl)
                                    intent.putExtra("filekey",bean.data.file_key)
                                    intent.putExtra("type",fileType)
                                    startActivity(intent)
                                    // Finishing keeps the user from returning to a list that has
                                    // already been merged.
                                    finish()
                                }
                                override fun onError(e: Throwable) {
                                    reportError(Gson().toJson(bean), "下载文件错误==$e")
                                    updateFileStatus("2",bean.data.file_key)
                                    reportDownloadStatus("2",bean.data.file_key)
                                    dismissLoadingDialog()
                                    ToastUtils.show("下载失败!")
                                }
                            })
                        } else {
                            reportError(Gson().toJson(bean), "获取下载地址错误==链接为空")
                            updateFileStatus("2",bean.data.file_key)
                            reportDownloadStatus("2",bean.data.file_key)
                            dismissLoadingDialog()
                            ToastUtils.show("下载失败!")
                        }
                    } else {
                        reportError(Gson().toJson(bean), "获取下载地址错误==数据为空")
                        updateFileStatus("2",file_key)
                        reportDownloadStatus("2",file_key)
                        dismissLoadingDialog()
                        ToastUtils.show("服务异常!")
                    }
                } else {
                    reportError(Gson().toJson(bean), "获取下载地址错误==数据为空")
                    updateFileStatus("2",file_key)
                    reportDownloadStatus("2",file_key)
                    dismissLoadingDialog()
                    ToastUtils.show("服务异常!")
                }
            }
            .doOnError { throwable: Throwable ->
                reportError(file_key!!, "获取下载地址错误==$throwable")
                updateFileStatus("2",file_key)
                reportDownloadStatus("2",file_key)
                dismissLoadingDialog()
                ToastUtils.show("服务异常!")
            }
            .subscribe()

        compositeDisposable!!.add(subscription)
    }
    /**
     * Sends an error report with the app version, device model, a JSON or key payload and a
     * message. The result is ignored, and request errors are swallowed by onErrorReturn.
     */
    private fun reportError(data: String, error: String) {
        val observable = ApiClient.getApi()
            .reportError(AppUtils.getAppVersionName(), Build.MODEL, data, error)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        observable.onErrorReturn { BaseSocketBean() }
            .doOnNext {
                //上传错误报告成功
            }
            .doOnError {
                //上传错误报告失败
            }
            .subscribe()
    }
    /**
     * Reports a file's conversion status for the current token; every call in this activity passes
     * "2" for failure.
     */
    private fun updateFileStatus(status: String, file_key: String?) {
        val observable = ApiClient.getApi().updateFileStatus(
            app.token, file_key, status
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        val subscription = observable.onErrorReturn { BaseSocketBean() }
            .doOnNext { }
            .doOnError { }
            .subscribe()

        compositeDisposable!!.add(subscription)
    }
    /**
     * Reports the download outcome: "1" after a successful download and "2" on each failure. The
     * result is only logged.
     */
    private fun reportDownloadStatus(status: String, file_key: String?) {
        val observable = ApiClient.getApi().updateDownloadRecord(
            App.getInstance().token, file_key, status
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        observable.onErrorReturn { BaseSocketBean() }
            .doOnNext { AppLogger.logTag("upDownRecord","更新下载状态成功") }
            .doOnError { AppLogger.logTag("upDownRecord","更新下载状态失败")}
            .subscribe()

    }
    /**
     * Refreshes the user's membership data into the App fields, then decides whether the merge may
     * start. VIP users go through the file-count limit, other logged-in users through usage
     * counts, and a 401 is handled like a guest.
     */
    private fun fetchUserInfo() {
        val observable = ApiClient.getApi().getUserInfo(app.token)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        // An error whose text contains "401" becomes a bean with code 401, so an expired login
        // takes the guest branch below instead of doOnError.
        observable.onErrorReturn { t:Throwable? -> val bean = MyBean()
            if (t.toString().contains("401")){bean.code = 401}
            bean }
            .doOnNext { bean: MyBean? ->
                dismissLoadingDialog()
                if (bean != null) {
                    if (bean.code == 1) {
                        if (bean.data != null) {
                            App.isVip = bean.data.isvip
                            App.vipType = bean.data.vip_type
                            App.vipTimes = bean.data.vip_times
                            App.freeTimes = bean.data.free_times
                            App.getInstance().setAccount(bean.data.getUser_id())
                            App.nickname = bean.data.nickname
                            App.avatar = bean.data.getAvatar()
                            App.mobile = bean.data.getMobile()
                            App.haveSingledayPackage = bean.data.have_singleday_package
                            // The VIP flag is also saved to preferences.
                            preferences.putString("isVip", App.isVip)
                            if (bean.data.isvip == "1") {
                                if (bean.data.vip != null) {
                                    App.vipName = bean.data.vip.name
                                }
                                if (bean.data.vip!=null && bean.data.vip.package_auth!=null){
                                    // The package limits arrive as strings and are converted with
                                    // toInt.
                                    App.fileMaxSize = bean.data.vip.package_auth.file_maxsize.toInt()
                                    App.fileLimitNum = bean.data.vip.package_auth.file_limit_num.toInt()
                                    App.haveWatermark = bean.data.vip.package_auth.have_watermark.toInt()
                                    App.tableMerge = bean.data.vip.package_auth.table_merge.toInt()
                                    App.batchProcess = bean.data.vip.package_auth.batch_process.toInt()
                                }
                                // For vipType "1", exptime is in seconds and is multiplied by 1000
                                // for the date text. Other VIP types show the remaining count
                                // instead.
                                if (bean.data.vip!=null && App.vipType == "1") {
                                    val sdf = SimpleDateFormat("yyyy-MM-dd")
                                    val date = TimeUtils.millis2String(bean.data.vip.exptime.toLong() * 1000, sdf)
                                    App.vipExpireTime = bean.data.vip.exptime
                                    App.vipExpireText = "$date"+"到期"
                                } else {
                                    App.vipExpireText = "会员：<font color=\"#FB4F4B\">剩余" + App.vipTimes + "次</font>"
                                }
                                // A fileLimitNum of 0 skips the file-count check; any other value
                                // is checked against the server count first.
                                if (App.fileLimitNum == 0){
                                    showLoadingDialog()
                                    requestServiceAddress()
                                }else{
                                    showLoadingDialog()
                                    checkFileCount()
                                }
                            } else {
                                // Logged-in non-VIP users are checked by the stored user count
                                // against userFreeLimit, while the server count is still compared
                                // with guestFreeTimes.
                                if (preferences.getInt("usercishu", 0) >= App.userFreeLimit || App.convertedCount > App.guestFreeTimes -1){
                                    if (AppStateUtils.shouldShowVipDialog() || AppStateUtils.shouldForceVipDialog()) {
                                        showVipDialog(fileType)
                                    } else {
                                        showVipHintDialog(fileType)
                                    }
                                } else {
                                    showLoadingDialog()
                                    requestServiceAddress()
                                }
                            }
                        } else {
                            ToastUtils.show("获取我的信息失败!")
                        }
                    } else if (bean.code == 401) {
                        // Same guest rule as in checkUsageLimit: stored guest count at or over
                        // guestFreeTimes, or server count at or over guestFreeTimes.
                        if (preferences.getInt("youkecishu", 0) >= App.guestFreeTimes  || App.convertedCount > App.guestFreeTimes-1) {
                            StatisticsManager.getInstance().trackLimitReached(this, fileType)
                            if (AppStateUtils.shouldShowVipDialog() || AppStateUtils.shouldForceVipDialog()) {
                                showVipDialog(fileType)
                            } else {
                                showVipHintDialog(fileType)
                            }
                        } else {
                            showLoadingDialog()
                            requestServiceAddress()
                        }
                    } else {
                        ToastUtils.show(bean.msg)
                    }
                } else {
                    ToastUtils.show("获取我的信息失败!")
                }
            }
            .doOnError { dismissLoadingDialog()
                ToastUtils.show("获取我的信息失败!")
            }
            .subscribe()
    }
    /**
     * Asks the server how many files this device has processed and allows the merge only while
     * that number is under App.fileLimitNum.
     */
    private fun checkFileCount() {
        val observable = ApiClient.getApi().getFileCount(app.imei, "0", "0", "1", "1")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        observable.onErrorReturn { FileCountBean() }
            .doOnNext { t: FileCountBean? ->
                dismissLoadingDialog()
                if (t != null) {
                    if (t.code == 1) {
                        // Example: with fileLimitNum 5, a count of 4 continues the merge and a
                        // count of 5 opens the upgrade dialog.
                        if (t.data < App.fileLimitNum) {
                            showLoadingDialog()
                            requestServiceAddress()
                        } else {
                            showSizeUpgradeDialog()
                        }
                    } else {
                        ToastUtils.show(t.msg)
                    }
                } else {
                    ToastUtils.show("服务异常!")
                }
            }
            .doOnError {
                dismissLoadingDialog()
                ToastUtils.show("服务异常!")
            }
            .subscribe()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun mainEvent(mainEvent: FileItemEvent) {
        // -1 asks for more files, any other value is the index of the file to remove
        if (mainEvent.position == -1) {
            val intent = Intent(this, FileListActivity::class.java)
            intent.putExtra("type", fileType)
            intent.putExtra("title", fileTitle)
            intent.putExtra("isFileMerge", true)
            // The picker's answer comes back through onActivityResult under request code 10024.
            startActivityForResult(intent, 10024)
        } else if (fileList.size > mainEvent.position) {
            fileList.removeAt(mainEvent.position)
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Stops the polling timer, the collected requests and any running download so that no callback
     * touches this activity after it is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (disposable != null && !disposable!!.isDisposed()) {
            disposable!!.dispose()
        }
        compositeDisposable!!.dispose()
        FileDownloader.getInstance().cancel()
    }

    /**
     * Type token used to decode the path list that the picker returns.
     */
    private val mergeFileActivityType: Type = object : TypeToken<MutableList<String?>?>() {}.type

    /**
     * Adds files chosen in the picker to the list.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == 10024) {
            val jsonList = Gson().fromJson<MutableList<String>>(
                data?.getStringExtra("path"), mergeFileActivityType
            )
            // The placeholder is removed first so that new files go before it, and it is re-added
            // at the end.
            fileList.removeAt(fileList.size-1)
            jsonList.forEachIndexed { _, str ->
                fileList.add(FileBean().apply {
                    file = File(str)
                    // Every file from one picker result gets the same "pwd" extra as its password.
                    pwd = data?.getStringExtra("pwd")
                })
            }
            fileList.add(FileBean().apply { file = File("") })
            adapter?.notifyDataSetChanged()
        }
    }
    private fun onQueryClick(it: View) {
        // The popup opens below the query icon, shifted 202 dp left and 10 dp down; the popup
        // itself is 214 dp wide.
        popupWindow?.showAsDropDown(findViewById<ImageView>(R.id.activity_merge_file_query),-DensityUtils.dp2px(202f),DensityUtils.dp2px(10f))
    }
    /**
     * Builds the help popup once; onQueryClick shows it later.
     */
    private fun initPopupWindow() {
        val contentView = LayoutInflater.from(this).inflate(com.example.yinleme.cadzhuanhuan.R.layout.view_mergefile_pop,null)
        val onLinearLayout = contentView.findViewById<LinearLayout>(com.example.yinleme.cadzhuanhuan.R.id.view_mergefile_pop_play)
        popupWindow = MyPopupWindow(contentView, DensityUtils.dp2px(214f), DensityUtils.dp2px(163f))
        popupWindow?.setBackgroundDrawable(resources.getDrawable(com.example.yinleme.cadzhuanhuan.R.drawable.btn_transparency_bg))
        // Focusable and outside-touchable with a background drawable, so a tap outside the popup
        // closes it.
        popupWindow?.isFocusable = true
        popupWindow?.isOutsideTouchable = true
        popupWindow?.setOnDismissListener { onPopupDismissed() }
        onLinearLayout.setOnClickListener { onPopupPlayClick(it) }
    }

    /**
     * Tapping the row in the popup only closes it.
     */
    private fun onPopupPlayClick(it: View?) {
        popupWindow?.dismiss()
    }
    private fun onPopupDismissed() {

    }
    /**
     * The back icon closes the screen without any confirmation.
     */
    private fun onBackClick(it: View) {
        finish()
    }
}
