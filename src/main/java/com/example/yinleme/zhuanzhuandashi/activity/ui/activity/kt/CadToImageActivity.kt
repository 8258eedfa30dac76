/*
 * Takes one CAD file described by a JSON "data" extra, lets the user pick conversion options in
 * grid lists, and sends the file to a conversion server. The OK button starts a chain that runs on
 * the main thread through RxJava: requestServiceAddress, then uploadFile, then startPolling, then
 * downloadFile. Every outcome ends as a ConvertHandler message. For image conversion, message 2
 * renames the downloaded images and may turn them gray or re-encode them on pool threads, then
 * zips them into APP_DOWN_PATH before opening the success page; version conversion goes straight
 * to message 1. The option adapters, the handler and its tasks share this activity's fields
 * through its getters and setters, and fileKey is replaced twice: first by the server's key after
 * upload, then by a locally generated key in message 2.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.ZipUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean
import com.example.yinleme.zhuanzhuandashi.bean.CheckFileResultBean
import com.example.yinleme.zhuanzhuandashi.bean.DownFileInForBean
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.bean.GuGeTypeBean
import com.example.yinleme.zhuanzhuandashi.bean.ServiceAddressBean
import com.example.yinleme.zhuanzhuandashi.bean.UpFilesBean
import com.google.gson.Gson

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

import kotlin.jvm.internal.Ref

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import unnamed.ApiClient
import unnamed.AppLogger
import unnamed.CadToImagePresenter
import unnamed.FileDownloader
import unnamed.FileFormatUtil
import unnamed.FileOperationUtils
import unnamed.StatusBarUtils
import unnamed.ThreadPoolManager
import unnamed.ToastUtils
import unnamed.ToolRegistry
import unnamed.ew

/**
 * CAD 转图片 / CAD版本转换（单个文件）：
 *  - 选项：颜色、分辨率、质量、输出格式（图片）或格式与版本（版本转换）
 *  - 上传、轮询、下载；图片结果再在本机重命名、转灰度、按质量重新编码，多个输出文件时打包为 ZIP
 *  - mode=0 先转灰度再处理
 */

class CadToImageActivity : BaseActivity<CadToImagePresenter>() {

    override fun createPresenter(): CadToImagePresenter = CadToImagePresenter()

    /**
     * Only non-null views are stored, so an id that is missing from the layout is looked up again
     * on every call.
     */
    private val viewCache = mutableMapOf<Int, View>()
    /**
     * Holds every request subscription so that onDestroy can stop them all at once and no callback
     * touches this activity after it is destroyed.
     */
    private val disposables = CompositeDisposable()
    /**
     * Kept apart from disposables because the polling subscription disposes itself from inside its
     * own tick callback once it reaches a final state or times out.
     */
    private var polling: Disposable? = null
    /**
     * Created together with the activity, so its messages are handled on the main thread even when
     * pool tasks send them.
     */
    private val handler = ConvertHandler(this)
    private var titleText = ""
    private var convertType = ""
    private var fileInfo: FileInForBean? = null
    private var fileKey = ""
    /**
     * Path handed to the success page. It points at the downloaded file, or at the final zip once
     * message 2 runs.
     */
    private var savedPath = ""
    private var downloadName = ""
    /**
     * Set to true only after a download succeeds and, for zipped image results, after the unzip
     * succeeds. fail() resets it, and messages 1 and 2 read it.
     */
    private var convertValid = false
    /**
     * The defaults match the first entry of each option list, which options() marks as checked:
     * mode "1" is 彩色, extension "jpg", size "1152*864", quality "100" is 高质量, and version "33" is
     * the first version code.
     */
    private var mode = "1"
    private var extension = "jpg"
    private var size = "1152*864"
    private var quality = "100"
    private var version = "33"
    /**
     * inputDir receives the downloaded images; workDir and tempDir are set later by the handler
     * for the grayscale and bitmap steps.
     */
    private var inputDir = ""
    private var workDir = ""
    private var tempDir = ""
    /**
     * The same holder object is passed to CodeAdapter, so a list placed by setFormatList is seen
     * both here and through that reference.
     */
    private val formatItems = Ref.ObjectRef<List<GuGeTypeBean>>()
    /**
     * Stays unset for image conversion, which is why getVersionItems falls back to an empty list.
     */
    private val versionItems = Ref.ObjectRef<List<GuGeTypeBean>>()
    private var formatAdapter: CodeAdapter? = null
    private var versionAdapter: BaseQuickAdapter<GuGeTypeBean, BaseViewHolder>? = null

    /**
     * The "title" extra decides which set of options is built and which layout sections are
     * hidden.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cad_to_image)
        StatusBarUtils.setTransparent(this)
        findCachedViewById(R.id.layout_status_height)!!.layoutParams.height = FileFormatUtil.getStatusBarHeight(this)
        // A missing extra becomes the text "null" after toString(), which fails the title check
        // below and selects the version-conversion branch.
        titleText = intent.getStringExtra("title").toString()
        convertType = intent.getStringExtra("type").toString()
        fileInfo = Gson().fromJson(intent.getStringExtra("data"), FileInForBean::class.java)
        // The timestamp gives each launch its own download folder. The folder is created only in
        // downloadFile.
        inputDir = App.APP_TEMP_PATH + "cad_" + System.currentTimeMillis() + "/"
        (findCachedViewById(R.id.activity_cadtoimage_title) as TextView).text = titleText
        (findCachedViewById(R.id.activity_cadtoimage_name) as TextView).text = fileInfo?.name
        (findCachedViewById(R.id.activity_cadtoimage_size) as TextView).text = FileFormatUtil.formatFileSize(fileInfo?.size ?: 0)
        (findCachedViewById(R.id.activity_cadtoimage_image) as android.widget.ImageView).setImageDrawable(
            ToolRegistry.getInstance().getToolIcon(this, FileFormatUtil.getFileType(fileInfo?.name), 1))
        findCachedViewById(R.id.activity_cadtoimage_back)!!.setOnClickListener { finish() }

        // Names and codes are paired by position, for example "2018-2021" with "33" and "AutoCAD
        // 2.5" with "9".
        val versionNames = listOf("2018-2021", "2013-2017", "2010/2011/2012", "2007/2008/2009", "2004/2005/2006",
            "2000/2002", "AutoCAD 14", "AutoCAD 13", "AutoCAD 12", "AutoCAD 9", "AutoCAD 10", "AutoCAD 2.6", "AutoCAD 2.5")
        val versionCodes = listOf("33", "31", "29", "27", "24", "23", "21", "19", "16", "11", "13", "10", "9")
        // options() reads codes by index, so with only the first nine names (up to "AutoCAD 12")
        // the last four codes are unused in this list.
        val banbenList1 = ref(options(versionNames.take(9), versionCodes))
        val banbenList2 = ref(options(versionNames, versionCodes))
        // Only this exact title selects image conversion. Any other title selects version
        // conversion.
        if (titleText == "CAD转图片") {
            val formats = listOf("jpg", "bmp", "jpeg", "png", "wmf", "tif", "emf", "gif")
            val shuchuList = ref(options(formats.map { it.uppercase() }, formats))
            // Both format lists have the same codes, but this one has seven entries and no GIF.
            // The two lists are handed to SecaiAdapter together with the color list.
            val shuchuList2 = ref(options(formats.dropLast(1).map { it.uppercase() }, formats))
            formatItems.element = shuchuList.element
            // The color codes become mode. Mode "0" sends the output through the grayscale step in
            // message 2.
            val secaiList = ref(options(listOf("彩色", "黑白"), listOf("1", "0")))
            grid(R.id.activity_cadtoimage_secai_rv).adapter = SecaiAdapter(secaiList, this, shuchuList, shuchuList2)
            // Each size string is both label and code, and it is sent unchanged inside
            // data_format, for example "jpg|1|#FFFFFF|1152*864".
            val sizes = listOf("1152*864", "800*600", "1024*768", "1280*720", "1280*800", "1280*960", "1280*1024",
                "1366*768", "1400*1050", "1440*900", "1600*1200", "1680*1050", "1920*1080", "1920*1200", "2048*1536",
                "2560*1600", "2560*1920", "4096*2160", "5120*2880", "7680*4320", "10240*4320")
            grid(R.id.activity_cadtoimage_daxiao_rv).adapter = SizeAdapter(ref(options(sizes, sizes)), this)
            // The quality codes reach the server as data_quality. In addPage, "0" maps to JPEG
            // quality 10 and "50" is used as it is.
            grid(R.id.activity_cadtoimage_zhiliang_rv).adapter =
                optionAdapter(options(listOf("高质量", "中质量", "低质量"), listOf("100", "50", "0"))) { quality = it }
            findCachedViewById(R.id.activity_cadtoimage_banben_layout)!!.visibility = View.GONE
        } else {
            // Switched to "dwg" so that the value matches the first, pre-checked entry of the
            // DWG/DXF list.
            extension = "dwg"
            formatItems.element = options(listOf("DWG", "DXF"), listOf("dwg", "dxf"))
            versionItems.element = banbenList1.element
            // Picking a row writes its code into version, which uploadFile sends as data_version.
            versionAdapter = optionAdapter(versionItems.element) { version = it }
            grid(R.id.activity_cadtoimage_banben_rv).adapter = versionAdapter
            findCachedViewById(R.id.activity_cadtoimage_image_layout)!!.visibility = View.GONE
        }
        // Built in both branches. CodeAdapter receives the shared format holder and both version
        // lists.
        formatAdapter = CodeAdapter(formatItems, this, banbenList1, banbenList2)
        grid(R.id.activity_cadtoimage_geshi_rv).adapter = formatAdapter
        // The loading dialog shown here is dismissed in message handling or in the address-failure
        // branch.
        findCachedViewById(R.id.activity_cadtoimage_ok)!!.setOnClickListener {
            showLoadingDialog()
            requestServiceAddress()
        }
    }

    /**
     * The polling subscription is stored outside disposables, so it is disposed on its own. The
     * downloader singleton is cancelled too.
     */
    override fun onDestroy() {
        super.onDestroy()
        polling?.dispose()
        disposables.dispose()
        FileDownloader.getInstance().cancel()
    }

    fun findCachedViewById(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) viewCache[id] = view
        }
        return view
    }

    /**
     * Wraps a value in a fresh Ref holder so adapters and this activity can share and replace one
     * list.
     */
    private fun <T> ref(value: T): Ref.ObjectRef<T> = Ref.ObjectRef<T>().also { it.element = value }

    /**
     * The first entry is always checked. codes must have at least as many entries as names, or
     * codes[i] throws.
     */
    private fun options(names: List<String>, codes: List<String>): List<GuGeTypeBean> =
        names.mapIndexed { i, name -> GuGeTypeBean().also { it.name = name; it.code = codes[i]; it.isCheck = i == 0 } }

    /**
     * Sets a new three-column grid layout manager each time it is called and returns the list for
     * adapter assignment.
     */
    private fun grid(id: Int): RecyclerView =
        (findCachedViewById(id) as RecyclerView).also { it.layoutManager = GridLayoutManager(this, 3) }

    // 简单单选列表（质量、版本）
    private fun optionAdapter(list: List<GuGeTypeBean>, pick: (String) -> Unit) =
        object : BaseQuickAdapter<GuGeTypeBean, BaseViewHolder>(R.layout.item_guge_list, list) {
            // Each bind draws the row from the bean's isCheck flag and installs a fresh click
            // listener for the current item.
            override fun convert(helper: BaseViewHolder, item: GuGeTypeBean) {
                helper.setText(R.id.item_guge_list_text, item.name)
                val radioButton = helper.getView<RadioButton>(R.id.item_guge_list_check)
                radioButton.isChecked = item.isCheck
                // The radio button ignores taps, so every touch reaches the row listener and the
                // selection logic stays in one place.
                radioButton.isClickable = false
                helper.itemView.setOnClickListener {
                    // Comparing by reference checks exactly the tapped bean and clears all others.
                    // The full redraw then updates every radio button.
                    mData.forEach { it.isCheck = it === item }
                    pick(item.code)
                    notifyDataSetChanged()
                }
            }
        }

    /**
     * The adapters, ConvertHandler and its tasks read and change this activity's state only
     * through these accessors.
     */
    fun selectColor(code: String) { mode = code }
    fun getMode(): String = mode
    fun selectFormat(code: String) { extension = code }
    fun getExtension(): String = extension
    fun selectSize(name: String) { size = name }
    fun setVersion(code: String) { version = code }
    fun setFormatList(list: List<GuGeTypeBean>) { formatItems.element = list }
    fun getFormatItems(): List<GuGeTypeBean> = formatItems.element
    fun getFormatAdapter(): CodeAdapter? = formatAdapter
    fun setVersionList(list: List<GuGeTypeBean>) { versionItems.element = list }
    fun getVersionItems(): List<GuGeTypeBean> = versionItems.element ?: emptyList()
    fun getVersionAdapter(): BaseQuickAdapter<GuGeTypeBean, BaseViewHolder>? = versionAdapter
    /**
     * Changes the given beans in place so that only the first is checked, and returns that same
     * list.
     */
    fun toDisplayList(list: List<GuGeTypeBean>): List<GuGeTypeBean> = list.onEachIndexed { i, bean -> bean.isCheck = i == 0 }
    fun isConvertValid(): Boolean = convertValid
    fun getSavedPath(): String = savedPath
    fun setSavedPath(path: String) { savedPath = path }
    fun getTitleText(): String = titleText
    fun getFileKey(): String = fileKey
    fun setMd5(key: String) { fileKey = key }
    fun getConvertType(): String = convertType
    fun getFileInfo(): FileInForBean? = fileInfo
    fun getInputDir(): String = inputDir
    fun getDownloadName(): String = downloadName
    fun setDownloadName(name: String) { downloadName = name }
    fun getQuality(): String = quality
    fun getWorkDir(): String = workDir
    fun setWorkDir(dir: String) { workDir = dir }
    fun getTempDir(): String = tempDir
    fun setTempDir(dir: String) { tempDir = dir }

    // 按所选质量重新编码为 JPEG，写入 tempDir
    fun addPage(bitmap: Bitmap?, name: String) {
        // The output keeps the input file's name inside tempDir. A null bitmap still leaves an
        // empty file of that name. In the paths shown here, quality is "50" or "0" when this runs.
        FileOutputStream(tempDir + name).use {
            bitmap?.compress(Bitmap.CompressFormat.JPEG, if (quality == "0") 10 else quality.toInt(), it)
        }
    }

    /**
     * Records a conversion done on the device, with "local" as the server value.
     */
    fun recordAction(name: String, type: String) = addRecord(fileKey, name, "local", type)

    /**
     * Reports a status for the current fileKey. Errors become an empty BaseSocketBean, and success
     * only logs.
     */
    fun setErrorStatus(status: String) {
        disposables.add(ApiClient.getApi().updateFileStatus(app.token, fileKey, status)
            .subscribeOn(Schedulers.io()).onErrorReturn { socketErrorFallback(it) }
            .subscribe({ onUpdateSuccess(it) }, { onUpdateError(it) }))
    }

    /**
     * Sends the file size and device and app details with each record. The result is ignored.
     */
    private fun addRecord(key: String, name: String, server: String, type: String) {
        disposables.add(ApiClient.getApi().addConvertRecord(key, name, server, type, fileInfo!!.size.toString(),
            app.channel, app.imei, FileFormatUtil.getSystemVersion(), AppUtils.getAppPackageName(), AppUtils.getAppVersionName())
            .subscribeOn(Schedulers.io()).onErrorReturn { socketErrorFallback(it) }
            .subscribe({ }, { onUpdateError(it) }))
    }

    /**
     * Errors become a fresh bean instead of reaching the subscriber, which has no error callback.
     * Only code 1 with data present continues to the upload.
     */
    private fun requestServiceAddress() {
        disposables.add(ApiClient.getApi().serviceAddress
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { ServiceAddressBean() }
            .subscribe { bean ->
                if (bean.code == 1 && bean.data != null) {
                    uploadFile(bean)
                } else {
                    dismissLoadingDialog()
                    ToastUtils.show("获取转换地址失败!")
                }
            })
    }

    /**
     * Builds the multipart form from the server address data and the chosen options, then posts
     * the file to server plus the endpoint path.
     */
    private fun uploadFile(address: ServiceAddressBean) {
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        builder.addFormDataPart("userid", app.account)
        builder.addFormDataPart("AppSecret", address.data.appSecret)
        builder.addFormDataPart("serverid", address.data.serverid)
        // A random MD5 is sent as file_key. The key the server returns is the one used afterwards.
        builder.addFormDataPart("file_key", EncryptUtils.encryptMD5ToString(FileFormatUtil.getRandomCode(20)))
        val apiPath = if (titleText == "CAD转图片") {
            // Joins format, color mode, a fixed white value and size with "|", for example
            // "png|0|#FFFFFF|800*600".
            builder.addFormDataPart("data_format", "$extension|$mode|#FFFFFF|$size")
            builder.addFormDataPart("data_quality", quality)
            "/cad/cad2img"
        } else {
            builder.addFormDataPart("data_format", extension)
            builder.addFormDataPart("data_version", version)
            "/cad/cad2ver"
        }
        val file = File(fileInfo!!.path)
        builder.addFormDataPart("file", file.name, RequestBody.create(MediaType.parse("application/octet-stream"), file))
        val server = address.data.server
        // referer comes from the address response and is passed along with the upload.
        disposables.add(ApiClient.getApi().uploadFile(builder.build(), server + apiPath, address.data.referer)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { UpFilesBean() }
            .subscribe { bean ->
                if (bean.isSuccess) {
                    // From here on, polling, records and the download info all use the server's
                    // key.
                    fileKey = bean.file_key
                    addRecord(fileKey, file.name, server, bean.handle_type)
                    startPolling(server, bean)
                } else {
                    fail()
                }
            })
    }

    // 每 5 秒轮询一次，120 次后超时
    private fun startPolling(server: String, bean: UpFilesBean) {
        polling = Observable.interval(5, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe { tick ->
            if (tick >= 120) {
                polling?.dispose()
                fail()
            } else {
                // Each tick starts its own request, so several responses can arrive out of order.
                disposables.add(ApiClient.getApi().checkFileResult("$server/pollings", bean.file_key, bean.handle_type)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .onErrorReturn { CheckFileResultBean() }
                    .subscribe { result ->
                        if (result.isSuccess && result.data[0].state == "2") {
                            polling?.dispose()
                            fail()
                        } else if (result.isSuccess && result.data[0].state == "3" && polling?.isDisposed == false) {
                            polling?.dispose()
                            downloadFile()
                        }
                    })
            }
        }
    }

    // 单个结果直接下载；多个结果是 zip（downloadurl），图片转换时解压到 inputDir
    private fun downloadFile() {
        disposables.add(ApiClient.getApi().getDownloadInfo(fileKey)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { DownFileInForBean() }
            .subscribe { bean ->
                val data = bean.data
                // A failed request is mapped to an empty bean, so a missing data field covers both
                // errors and empty answers.
                if (data == null) {
                    fail()
                    return@subscribe
                }
                // An empty fileurl means a multi-file result, which is fetched from downloadurl as
                // a zip.
                val zipped = data.fileurl.isNullOrEmpty()
                // For example, source "plan.dwg" with a zipped result is named "plan.zip".
                val name = if (zipped) fileInfo!!.name.substringBeforeLast(".") + ".zip" else FileFormatUtil.getFileName(data.fileurl)
                // Version results go straight into the download folder under a name that does not
                // clash. Zipped image results go to the temp folder as fileKey.zip, and a single
                // image goes into inputDir.
                val path = if (titleText != "CAD转图片") App.APP_DOWN_PATH + FileFormatUtil.getAvailableFileName(name, App.APP_DOWN_PATH)
                else if (zipped) App.APP_TEMP_PATH + fileKey + ".zip" else inputDir + name
                // inputDir is created for both modes, because message 2 lists it and a single
                // image is downloaded into it.
                FileFormatUtil.createDir(inputDir)
                FileDownloader.getInstance().setListener(object : FileDownloader.Listener {
                    override fun onSuccess(path: String) {
                        updateDownloadRecord("1")
                        try {
                            // The zip is unpacked into inputDir, where message 2 reads the images.
                            // A failed unzip ends the conversion through fail().
                            if (titleText == "CAD转图片" && zipped) FileFormatUtil.unzipFile(File(path), inputDir)
                        } catch (e: Exception) {
                            fail()
                            return
                        }
                        convertValid = true
                        savedPath = path
                        // Image results go to message 2 for post-processing. Version results skip
                        // it and go to message 1.
                        handler.sendEmptyMessage(if (titleText == "CAD转图片") 2 else 1)
                    }

                    override fun onError(e: Throwable) {
                        updateDownloadRecord("2")
                        fail()
                    }
                })
                FileDownloader.getInstance().download(path, if (zipped) data.downloadurl else data.fileurl)
            })
    }

    /**
     * Status "1" is sent after a download succeeds and "2" after it fails. Errors are swallowed.
     */
    private fun updateDownloadRecord(status: String) {
        disposables.add(ApiClient.getApi().updateDownloadRecord(app.token, fileKey, status)
            .subscribeOn(Schedulers.io()).onErrorReturn { socketErrorFallback(it) }
            .subscribe({ }, { onUpdateError(it) }))
    }

    /**
     * Every failure path goes through here, so message 1 always sees convertValid as false.
     */
    private fun fail() {
        convertValid = false
        handler.sendEmptyMessage(1)
    }


    /**
     * 处理转换流程中的消息：
     *  1) 转换结束：成功则进入成功页
     *  2) 处理转换输出：重命名、灰度或位图处理、打包
     *  3) 灰度转换完成
     *  4) 位图处理完成
     */
    class ConvertHandler(private val owner: CadToImageActivity) : Handler() {
        // The no-argument Handler() binds to the looper of the thread that creates it, so messages
        // sent from pool threads are handled there. Codes: 1 = conversion ended, 2 = post-process
        // output, 3 = grayscale done, 4 = bitmap step done.
        // finished counts the pool tasks of one step; the one that finishes last posts the next message.
        val finished = AtomicInteger()

        /**
         * Runs on the main thread. Messages 2 and 3 start pool tasks, and the last finished task
         * of a step posts the next message.
         */
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                // Both success and failure end here, and it is the only branch that shows the 转换失败
                // toast for download failures.
                1 -> {
                    // 转换结束：判断状态并跳转
                    owner.dismissLoadingDialog()
                    if (owner.isConvertValid()) {
                        var intent = Intent(owner, ConvertSuccessActivity::class.java)
                        intent.putExtra("path", owner.getSavedPath())
                        intent.putExtra("title", owner.getTitleText())
                        intent.putExtra("down", "")
                        intent.putExtra("filekey", owner.getFileKey())
                        intent.putExtra("type", owner.getConvertType())
                        owner.startActivity(intent)
                        owner.finish()
                    } else {
                        ToastUtils.show("转换失败!")
                        // Status "2" marks a failed conversion. The loading dialog has already
                        // been dismissed above.
                        owner.setErrorStatus("2")
                    }
                }
                2 -> { // 处理转换输出
                    val fileInfo: FileInForBean? = owner.getFileInfo()
                    val name = fileInfo?.getName()
                    // Example: name "plan.dwg" with extension "png" gives exs ".dwg", fileName
                    // "plan" and newName "plan.png". replace changes every occurrence of exs, not
                    // just the last one. A null file info or name throws at name!!.
                    val exs = "." + FileFormatUtil.getFileType(name)
                    var fileName = name!!.replace(exs, "")
                    var newName = name.replace(exs, "." + owner.getExtension())
                    // Lists inputDir once here. The branches below list it again after renaming.
                    val outFiles = File(owner.getInputDir()).listFiles()
                    // 输出统一打包为 zip（单张图也要经过打包步骤）
                    if (outFiles != null) {
                        // inputDir is created before any download, so this listing is normally
                        // non-null and the result name gets a .zip extension.
                        newName = name.replace(exs, ".zip")
                    }
                    // Picks a name that does not clash with a file already in the download folder.
                    // The zip steps write to this name.
                    newName = FileFormatUtil.getAvailableFileName(newName, App.APP_DOWN_PATH)
                    owner.setDownloadName(newName)
                    // Replaces the server key with a locally generated lowercase MD5. The record,
                    // the error status and the success page then use this new key.
                    owner.setMd5(
                        EncryptUtils.encryptMD5ToString(owner.app.getSecretKey() + newName + System.currentTimeMillis() + FileFormatUtil.getRandomCode(10)).lowercase(java.util.Locale.getDefault())
                    )
                    owner.recordAction(newName, "cad2img")
                    // The saved path is set before the validity check, so it is already in place
                    // when the failure branch runs.
                    owner.setSavedPath(App.APP_DOWN_PATH + newName)

                    if (owner.isConvertValid()) {
                        // Branch order matters. Mode "1" with quality "100" is checked first, then
                        // mode "0" at any quality, then any quality other than "100". Quality
                        // "100" with any other mode matches no branch.
                        if ("1" == owner.getMode() && "100" == owner.getQuality()) {
                            // 原图：加前缀重命名后直接打包
                            val list = File(owner.getInputDir()).listFiles()
                            // Every image gets the source base name as a prefix, for example
                            // "plan" with "p1.jpg" becomes "plan_p1.jpg", and the new paths are
                            // collected for the zip.
                            val files = ArrayList<String>()
                            for (f in list) {
                                val fn = f.getName()
                                FileOperationUtils.rename(f.getAbsolutePath(), fileName + "_" + fn)
                                files.add(owner.getInputDir() + fileName + "_" + fn)
                            }
                            // Zips straight into the download folder. A failed zip marks status
                            // "2" and keeps the activity open.
                            if (ZipUtils.zipFiles(files, App.APP_DOWN_PATH + owner.getDownloadName())) {
                                val intent = Intent(owner, ConvertSuccessActivity::class.java)
                                intent.putExtra("path", owner.getSavedPath()); intent.putExtra("title", owner.getTitleText()); intent.putExtra("down", ""); intent.putExtra("filekey", owner.getFileKey()); intent.putExtra("type", owner.getConvertType())
                                owner.startActivity(intent); owner.finish()
                            } else { ToastUtils.show("转换失败!"); owner.setErrorStatus("2") }
                            owner.dismissLoadingDialog()
                        } else if ("0" == owner.getMode()) {
                            // 逐个文件转灰度
                            owner.setWorkDir(App.APP_TEMP_PATH + System.currentTimeMillis() + "/")
                            // A fresh timestamped folder receives the gray copies. Message 3 reads
                            // it later.
                            FileFormatUtil.createDir(owner.getWorkDir())
                            // The count from the first listing is used, so every task indexes the
                            // same array.
                            val n = outFiles!!.size
                            for (i in 0 until n) {
                                // One task per output file. The tasks run concurrently on the
                                // pool.
                                ThreadPoolManager.getInstance().execute(GrayscaleTask(fileName, outFiles, i, owner, this))
                            }
                        } else if ("100" != owner.getQuality()) {
                            // 先给每个输出文件加前缀重命名，再处理
                            var files = File(owner.getInputDir()).listFiles()
                            // Gives the same name prefix as the original-quality branch before
                            // re-encoding or zipping.
                            for (f in files) {
                                val fn = f.getName()
                                FileOperationUtils.rename(f.getAbsolutePath(), fileName + "_" + fn)
                            }
                            // The dir is re-listed after copying so the bitmap tasks see the
                            // current contents.
                            files = File(owner.getInputDir()).listFiles()
                            // Formats other than jpg/jpeg skip the bitmap step, and the whole
                            // input dir is zipped as-is.
                            if ("jpg" != owner.getExtension() && "jpeg" != owner.getExtension()) {
                                // 直接将输出目录打包
                                val list = File(owner.getInputDir()).listFiles()
                                // Collects absolute paths, because ZipUtils takes a list of path
                                // strings.
                                val files2 = ArrayList<String>(); for (f in list) files2.add(f.getAbsolutePath())
                                if (ZipUtils.zipFiles(files2, App.APP_DOWN_PATH + owner.getDownloadName())) {
                                    val intent = Intent(owner, ConvertSuccessActivity::class.java)
                                    intent.putExtra("path", App.APP_DOWN_PATH + owner.getDownloadName()); intent.putExtra("title", owner.getTitleText()); intent.putExtra("down", ""); intent.putExtra("filekey", owner.getFileKey()); intent.putExtra("type", owner.getConvertType())
                                    owner.startActivity(intent); owner.finish()
                                } else { owner.setErrorStatus("2") }
                                owner.dismissLoadingDialog()
                            } else {
                                // jpg/jpeg：逐个解码为 Bitmap 处理后再打包
                                owner.setTempDir(App.APP_TEMP_PATH + System.currentTimeMillis() + "/")
                                FileFormatUtil.createDir(owner.getTempDir())
                                val n = files!!.size
                                // One task per image. The shared counter in this handler decides
                                // which task sends message 4.
                                for (i in 0 until n) ThreadPoolManager.getInstance().execute(PageBitmapTask(files, i, owner, this))
                            }
                        }
                    } else { ToastUtils.show("转换失败!"); owner.setErrorStatus("2") }
                }
                3 -> { // 灰度转换完成
                    // After grayscale, jpg/jpeg still go through the bitmap step, reading from the
                    // work dir. Other formats are zipped straight from the work dir.
                    if ("100" != owner.getQuality()) {
                        // Only JPEG outputs are re-encoded at the chosen quality. The gray files
                        // in workDir already carry the name prefix.
                        if ("jpg" == owner.getExtension() || "jpeg" == owner.getExtension()) {
                            owner.setTempDir(App.APP_TEMP_PATH + System.currentTimeMillis() + "/")
                            FileFormatUtil.createDir(owner.getTempDir())
                            val files = File(owner.getWorkDir()).listFiles()
                            val n = files!!.size
                            // Reads from workDir, not inputDir, so the re-encoded files are the
                            // gray versions.
                            for (i in 0 until n) ThreadPoolManager.getInstance().execute(FileBitmapTask(files, i, owner, this))
                        } else {
                            val list = File(owner.getWorkDir()).listFiles()
                            val files = ArrayList<String>(); for (f in list) files.add(f.getAbsolutePath())
                            if (ZipUtils.zipFiles(files, App.APP_DOWN_PATH + owner.getDownloadName())) {
                                val intent = Intent(owner, ConvertSuccessActivity::class.java)
                                intent.putExtra("path", App.APP_DOWN_PATH + owner.getDownloadName()); intent.putExtra("title", owner.getTitleText()); intent.putExtra("down", ""); intent.putExtra("filekey", owner.getFileKey()); intent.putExtra("type", owner.getConvertType())
                                owner.startActivity(intent); owner.finish()
                            } else { owner.setErrorStatus("2") }
                            owner.dismissLoadingDialog()
                        }
                    } else {
                        // At quality "100", the gray files are zipped without re-encoding.
                        val list = File(owner.getWorkDir()).listFiles()
                        val files = ArrayList<String>(); for (f in list) files.add(f.getAbsolutePath())
                        if (ZipUtils.zipFiles(files, App.APP_DOWN_PATH + owner.getDownloadName())) {
                            val intent = Intent(owner, ConvertSuccessActivity::class.java)
                            intent.putExtra("path", App.APP_DOWN_PATH + owner.getDownloadName()); intent.putExtra("title", owner.getTitleText()); intent.putExtra("down", ""); intent.putExtra("filekey", owner.getFileKey()); intent.putExtra("type", owner.getConvertType())
                            owner.startActivity(intent); owner.finish()
                        } else { owner.setErrorStatus("2") }
                        owner.dismissLoadingDialog()
                    }
                }
                // Reached only after the last bitmap task of a step has written its file.
                4 -> { // 位图处理完成后打包
                    // Everything currently in the temp dir goes into the zip.
                    val list = File(owner.getTempDir()).listFiles()
                    val files = ArrayList<String>(); for (f in list) files.add(f.getAbsolutePath())
                    if (ZipUtils.zipFiles(files, App.APP_DOWN_PATH + owner.getDownloadName())) {
                        val intent = Intent(owner, ConvertSuccessActivity::class.java)
                        intent.putExtra("path", App.APP_DOWN_PATH + owner.getDownloadName()); intent.putExtra("title", owner.getTitleText()); intent.putExtra("down", ""); intent.putExtra("filekey", owner.getFileKey()); intent.putExtra("type", owner.getConvertType())
                        owner.startActivity(intent); owner.finish()
                    } else { owner.setErrorStatus("2") }
                    owner.dismissLoadingDialog()
                }
                else -> {}
            }
        }

        // 单个文件任务：解码为 Bitmap 并交给 addPage 处理
        class PageBitmapTask(private val files: Array<File>?, private val index: Int, private val owner: CadToImageActivity, private val handler: ConvertHandler) : Runnable {
            /**
             * Decodes one file and writes its re-encoded copy through addPage. Whichever task
             * brings the counter up to the file count resets it to 0 and sends message 4, so a
             * later step starts counting from zero.
             */
            override fun run() {
                val bitmap = BitmapFactory.decodeFile(files!![index].getAbsolutePath())
                owner.addPage(bitmap, files[index].getName())
                if (handler.finished.incrementAndGet() == files.size) { handler.finished.set(0); val msg = Message(); msg.what = 4; handler.sendMessage(msg) }
            }
        }

        // 灰度任务：对单个输入文件进行灰度转换
        class GrayscaleTask(private val fileName: String?, private val files: Array<File>?, private val index: Int, private val owner: CadToImageActivity, private val handler: ConvertHandler) : Runnable {
            /**
             * Builds the output name from the base-name prefix and the input name, for example
             * "plan" and "p1.png" become "plan_p1.png" in workDir.
             */
            override fun run() {
                // Quotes in the output name become '_' so that quoteArg can wrap the work-dir path
                // safely.
                val grayName = (fileName + "_" + files!![index].getName()).replace('\'', '_').replace('"', '_')
                // Each path is wrapped so it is passed as one argument. For example, a'b.png
                // becomes "a'b.png" and x.png becomes 'x.png'. hue=s=0 removes saturation, and -y
                // overwrites an existing output.
                // A failed page is left out; the step still ends when every task has run.
                ew.a("-i " + quoteArg(files[index].getAbsolutePath()) + " -vf hue=s=0 -c:a copy -y " + quoteArg(owner.getWorkDir() + grayName)).l().a()
                // The last task to finish resets the shared counter and posts message 3, which
                // continues with re-encoding or zipping.
                if (handler.finished.incrementAndGet() == files.size) { handler.finished.set(0); val m = Message(); m.what = 3; handler.sendMessage(m) }
            }

            // 命令行参数加引号，使路径作为单个参数传递
            private fun quoteArg(value: String): String =
                if (value.contains('\'')) "\"" + value.replace('"', '_') + "\"" else "'" + value + "'"
        }

        // 文件位图任务：对灰度输出目录中的单个文件处理
        class FileBitmapTask(private val files: Array<File>?, private val index: Int, private val owner: CadToImageActivity, private val handler: ConvertHandler) : Runnable {
            /**
             * Same as PageBitmapTask, but it gets its files from the grayscale folder. Its
             * finishing count also posts message 4.
             */
            override fun run() {
                val bitmap = BitmapFactory.decodeFile(files!![index].getAbsolutePath())
                owner.addPage(bitmap, files[index].getName())
                if (handler.finished.incrementAndGet() == files.size) { handler.finished.set(0); val msg = Message(); msg.what = 4; handler.sendMessage(msg) }
            }
        }
    }

    /**
     * The fallback returns an empty BaseSocketBean instead of an error, and onUpdateError ignores
     * failures, so update errors never reach the user.
     */
    companion object {
        // 请求出错时返回空的 BaseSocketBean
        val socketErrorFallback: (Throwable) -> BaseSocketBean = { throwable -> BaseSocketBean() }

        // 更新成功时记录日志
        val onUpdateSuccess: (BaseSocketBean) -> Unit = { AppLogger.log("更新成功!") }

        // 更新出错时不做处理
        val onUpdateError: (Throwable) -> Unit = { }
    }
}
