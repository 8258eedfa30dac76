/*
 * Runs a batch of file conversions one file at a time and shows each file's progress as a row in a
 * list. onCreate reads the tool title and its options from the intent, parses the file list from
 * JSON and starts a countdown of the estimated time. processNext picks the first waiting file. It
 * either works on it on the device (image compression, video compression, some image format
 * changes) or sends it through getServiceAddress, an upload, polling of the conversion state and a
 * download of the result. Failures go through onConvertFailed, which marks the file and schedules
 * processNext again; results of local work are posted to handler, and downloads are handed to
 * listener objects. One currentProgress counter, fileKey, the isProcessing flag and the Rx
 * disposables are shared by every stage, so only one file is in flight at a time, and
 * checkAllFinished closes the batch when no file waits.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Html
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.text.method.TransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.AppUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean
import com.example.yinleme.zhuanzhuandashi.bean.CheckFileResultBean
import com.example.yinleme.zhuanzhuandashi.bean.DownFileInForBean
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.bean.FolderFileBean
import com.example.yinleme.zhuanzhuandashi.bean.ServiceAddressBean
import com.example.yinleme.zhuanzhuandashi.bean.UpFilesBean
import com.example.yinleme.zhuanzhuandashi.bean.UpFilesOCRBean
import com.example.yinleme.zhuanzhuandashi.widget.MyRecyclerViewDivider
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.itextpdf.text.pdf.PdfReader
import com.liulishuo.filedownloader.util.FileDownloadUtils
import com.umeng.analytics.MobclickAgent

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.lang.reflect.Type
import java.security.SecureRandom
import java.util.Locale
import java.util.concurrent.TimeUnit

import org.json.JSONObject

import io.reactivex.android.schedulers.AndroidSchedulers
import unnamed.ApiClient
import unnamed.ApiService
import unnamed.AppLogger
import unnamed.AppStateUtils
import io.reactivex.disposables.CompositeDisposable
import unnamed.DensityUtils
import io.reactivex.disposables.Disposable
import unnamed.DownloadTaskManager
import com.blankj.utilcode.util.EncryptUtils
import unnamed.FileOperationUtils
import okhttp3.MediaType
import okhttp3.MultipartBody
import unnamed.FileFormatUtil
import io.reactivex.Observable
import io.reactivex.Observer
import unnamed.PiLiangPresenter
import okhttp3.RequestBody
import io.reactivex.schedulers.Schedulers
import unnamed.ToastUtils
import unnamed.ToolRegistry
import com.blankj.utilcode.util.ZipUtils
import unnamed.ew
import unnamed.hw

/**
 * FileInForBean.status values set in this class: 0 is picked by processNext as waiting, 1 is set
 * when an upload starts, 3 once an upload succeeds or local work starts, 4 before the result is
 * downloaded, 5 while a PDF is opened to test for a password, and -1 on failure. checkAllFinished
 * and updateProgress treat 2 and -1 as finished, counting 2 as success and -1 as failure.
 */
class PiLiangActivity : BaseActivity<PiLiangPresenter>() {
    /**
     * Holds the bitmap decoded from the source image in processNext for the image compression
     * tool; it is handed to compressImageAndSave on the same call.
     */
    private var compressBitmap: Bitmap? = null
    /**
     * Set in onDestroy; processNext checks it first, so a processNext posted with a delay before
     * the activity was destroyed starts no new work.
     */
    private var destroyed = false
    var adapter: BaseQuickAdapter<*, *>? = null
        private set
    private var totalTimeMillis = 0L
    private var passwordDialog: AlertDialog? = null
    private var disposables: CompositeDisposable? = null
    private var iconBitmap: Bitmap? = null
    /**
     * Reset to false whenever a file's local or server work starts and set to true only after the
     * local output file has actually been written, so it is the only record of whether a
     * background step succeeded.
     */
    var taskHandled = false
    private var iconDrawable: BitmapDrawable? = null
    private var passwordVisible = false
    /**
     * True from the moment a file's work starts until onConvertFailed clears it; processNext
     * starts nothing while it is true, which keeps the shared progress counter and disposables
     * tied to one file.
     */
    var isProcessing = false
    private var saveFolderDialog: AlertDialog? = null
    /**
     * Makes the folder record step in checkAllFinished run at most once, although checkAllFinished
     * can be called again by every later processNext that finds no waiting file.
     */
    private var folderSaved = false
    /**
     * Handle of the 5-second polling subscription from startCheckPolling or startOcrPolling; a new
     * poll overwrites it, and disposeAll and the poll results dispose it.
     */
    var checkDisposable: Disposable? = null
    /**
     * Handle of the once-per-second countdown started in onCreate; stopped when the count reaches
     * zero, when the batch finishes and in onDestroy.
     */
    var timeDisposable: Disposable? = null
    /**
     * Handle of the fake upload progress timer; each response of the upload call disposes it so
     * the bar stops advancing on its own.
     */
    var uploadDisposable: Disposable? = null
    var downloadDisposable: Disposable? = null
    /**
     * Handle of the progress timer used while an image or video is processed on the device.
     */
    var localDisposable: Disposable? = null
    /**
     * Progress of the current file on a 0 to 360 scale that every stage shares: upload raises it
     * to 120, polling up to 240, download up to 358, and local work up to 360. Upload and local
     * work reset it to 0, so it must only ever describe the one file in flight.
     */
    var currentProgress = 0
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Countdown value shown on screen, starting at 120 seconds per file; for 3 files it starts at
     * 360 and drops by 1 each second.
     */
    var remainingSeconds = 0L
    /**
     * Maximum of the overall progress bar, 20 per file; 5 files give 100.
     */
    private var maxProgress = 0
    /**
     * Sum of 20 for each finished file, recomputed from scratch by updateProgress.
     */
    private var finishedProgress = 0
    private var hintDialog: AlertDialog? = null
    var allDone = false
    var ocrCheck = false
        private set
    /**
     * Cache for findCachedViewById, keyed by view id; only views that were found are stored.
     */
    private val viewCache: MutableMap<Int, View> = LinkedHashMap()
    var toolTitle = ""
        private set
    var fileList: MutableList<FileInForBean> = ArrayList()
        private set
    var handleType = ""
        private set
    /**
     * Server key of the file currently in flight: the file_key from a normal upload or the msg
     * from an OCR upload. Status reports on timeout, failure and exit use it, so it always points
     * at the latest uploaded file.
     */
    var fileKey = ""
    /**
     * pageType, mergeAll, dataQuality and pageValue are only read from the intent for the
     * document-to-image tools and PDF转CAD, and are sent back unchanged in buildRequestBody.
     */
    private var pageType = ""
    private var mergeAll = ""
    private var dataQuality = ""
    private var pageValue = ""
    var imageDataFormat = ""
        private set
    var colorType = ""
        private set
    private var colorValue = ""
    var cadDataQuality = ""
        private set
    /**
     * Server path for the image format tools: /img/img2img, or /img/img2icon when the target
     * format is icon; getApiPath returns it for those titles.
     */
    private var imageApiPath = ""
    /**
     * Compression percentage kept as text; processNext turns it into a ratio, so the default 70
     * becomes 0.7, and buildRequestBody sends it as is for the server compression tools.
     */
    private var compressSize = "70"
    private var dataFormat = "dxf"
    private var dataVersion = ""
    /**
     * Output size sent in the CAD转PDF data_format field; the default is used when that tool's
     * intent lacks no value for it.
     */
    private var pdfDataFormat = "1152*864"
    private var imageSize = "1152*864"
    var targetFormat = "jpg"
        private set
    private var heicFormat = "jpg"
    /**
     * Name of the output of the current image or video compression, chosen by processNext or
     * convertVideoFile before the background work begins.
     */
    var newFileName = ""
    /**
     * Full path of the local output of the current file; saveCompressedBitmap, processImageFile
     * and convertVideoFile each set it and copy it into bean.newFilePath.
     */
    var outputPath = ""
    var newKey = ""
    private var pdfQuality = "100"
    val extraName = ""
    var downloadPath = ""
    var saveFolder = ""
    var tempDir = ""
    /**
     * Set in onCreate only for tools whose outputs are grouped in a folder under
     * App.APP_FOLDER_PATH; it ends with a slash so file names can be appended directly.
     */
    var folderPath = ""
        private set
    var folderName = ""
        private set
    /**
     * Record key of the output folder, built in checkAllFinished and reported by
     * showSaveFolderDialog.
     */
    var folderKey = ""
    /**
     * Receives the messages that background threads in this class send: what 1 with the bean after
     * local compression, and what 6 with the first bean after the folder record is saved.
     */
    val handler: Handler = PiLiangHandler(this)

    override fun createPresenter(): PiLiangPresenter {
        return PiLiangPresenter()
    }

    /**
     * Reads the tool title, the handle type and the per-tool options from the intent, creates the
     * output folder when the tool needs one, parses the file list and wires up the screen; the
     * countdown subscription at the end starts ticking at once, while the first file is only
     * started from onWindowFocusChanged.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.example.yinleme.cadzhuanhuan.R.layout.activity_pi_liang)
        // getStringExtra returns null for a missing key, and toString turns that null into the
        // text null rather than failing, so every field read this way is non-null.
        toolTitle = intent.getStringExtra("title").toString()
        handleType = intent.getStringExtra("type").toString()
        // The hint layout only stays visible for titles containing pdf转 after lowercasing, for
        // example PDF转Word.
        if (!toolTitle.lowercase(Locale.getDefault()).contains("pdf转")) {
            (findCachedViewById(R.id.activity_piliang_hint_layout) as LinearLayout).visibility = View.GONE
        }
        // Each branch reads only the extras its tool uses; fields of other tools keep their
        // defaults, and buildRequestBody later picks fields by the same titles.
        if (toolTitle == "PDF转图片" || toolTitle == "Excel转图片" || toolTitle == "Word转图片" || toolTitle == "PPT转图片") {
            pageType = intent.getStringExtra("page_type").toString()
            mergeAll = intent.getStringExtra("merge_all").toString()
            dataQuality = intent.getStringExtra("data_quality").toString()
            pageValue = intent.getStringExtra("page_value").toString()
        } else if (toolTitle == "CAD转图片") {
            imageDataFormat = intent.getStringExtra("data_format").toString()
            colorType = intent.getStringExtra("color_type").toString()
            colorValue = intent.getStringExtra("color_value").toString()
            cadDataQuality = intent.getStringExtra("data_quality").toString()
            imageSize = intent.getStringExtra("image_size").toString()
        } else if (toolTitle == "图片格式转换" || toolTitle == "JPG转PNG" || toolTitle == "TIF转图片" || toolTitle == "RAW转图片" || "GIF转图片" == toolTitle || "WEBP转图片" == toolTitle) {
            imageApiPath = "/img/img2img"
            targetFormat = intent.getStringExtra("geshi").toString()
            // An icon target uses its own server path; every other target format keeps
            // /img/img2img.
            if (targetFormat == "icon") {
                imageApiPath = "/img/img2icon"
            }
        } else if ("PDF压缩" == toolTitle || "Word压缩" == toolTitle || "PPT压缩" == toolTitle || "图片压缩" == toolTitle) {
            compressSize = intent.getStringExtra("sizeCompress").toString()
        } else if (toolTitle == "PDF转CAD") {
            pageType = intent.getStringExtra("page_type").toString()
            mergeAll = intent.getStringExtra("merge_all").toString()
            pageValue = intent.getStringExtra("page_value").toString()
            dataFormat = intent.getStringExtra("data_format").toString()
            dataVersion = intent.getStringExtra("data_version").toString()
        } else if (toolTitle == "CAD版本转换") {
            dataFormat = intent.getStringExtra("data_format").toString()
            dataVersion = intent.getStringExtra("data_version").toString()
        } else if (toolTitle == "PDF转Word") {
            // A true value sends PDF转Word files through uploadOcrFile and the OCR polling and
            // download instead of the normal upload.
            ocrCheck = intent.getBooleanExtra("ocrCheck", false)
        } else if (toolTitle == "CAD转PDF") {
            colorType = intent.getStringExtra("color_type").toString()
            colorValue = intent.getStringExtra("color_value").toString()
            pdfDataFormat = intent.getStringExtra("data_format_CADtoPDF").toString()
            pdfQuality = intent.getStringExtra("zhiliang").toString()
        } else if ("HEIC转图片" == toolTitle) {
            heicFormat = intent.getStringExtra("geshi").toString()
        } else if ("OFD转图片" == toolTitle) {
            imageDataFormat = intent.getStringExtra("data_format").toString()
        }
        // For folder output tools every result of the batch goes into one new folder named after
        // the title and the current time, for example PDF转图片_ followed by the time string, created
        // here before any download needs it.
        if (ToolRegistry.getInstance().isFolderOutput(toolTitle, targetFormat)) {
            folderName = toolTitle + "_" + FileFormatUtil.getCurrentTimeString()
            folderPath = App.APP_FOLDER_PATH + folderName + "/"
            val dirs = File(folderPath)
            if (!dirs.exists()) {
                dirs.mkdirs()
            }
            AppLogger.log("folderSaveName11:$folderName")
        }

        findCachedViewById(R.id.layout_status_height)!!.layoutParams.height =
            FileFormatUtil.getStatusBarHeight(this)
        (findCachedViewById(R.id.activity_piliang_title) as TextView).text = toolTitle
        // Must exist before any network call, since every method that adds to it uses a non-null
        // assertion.
        this.disposables = CompositeDisposable()
        MobclickAgent.onEvent(this, "piliang_number")
        val listType: Type = object : TypeToken<MutableList<FileInForBean>>() {}.type
        // The intent carries the file list as JSON; fileList is replaced here, so the adapter
        // created later must be given this new list.
        this.fileList = Gson().fromJson<Any>(intent.getStringExtra("data"), listType) as MutableList<FileInForBean>
        (findCachedViewById(R.id.activity_piliang_back) as ImageView).setOnClickListener {
            // Leaving before all files are finished goes through the confirmation dialog with type
            // 0 instead of closing at once.
            if (allDone) {
                finish()
            } else {
                showHintDialog(0)
            }
        }
        (findCachedViewById(R.id.activity_piliang_file) as TextView).setOnClickListener {
            // Opens the file library tab of MainActivity through the isFlies extra once the batch
            // is done; before that, dialog type 1 asks first.
            if (allDone) {
                val intent = Intent(this, MainActivity::class.java)
                intent.putExtra("isFlies", true)
                startActivity(intent)
                finish()
            } else {
                showHintDialog(1)
            }
        }
        // The estimate allows 120 seconds per file; 4 files give 480000 ms for the first text and
        // 480 seconds for the countdown.
        this.totalTimeMillis = fileList.size * 120L * 1000
        this.remainingSeconds = fileList.size * 120L
        // Needs fileList already parsed, since it sizes the bar from the list.
        initProgress()
        (findCachedViewById(R.id.activity_piliang_time) as TextView).text =
            Html.fromHtml(
                "预计剩余时间：<font color=\"#FF5563\">" + FileFormatUtil.formatDuration(
                    this.totalTimeMillis
                ) + "</font>"
            )
        this.layoutManager = LinearLayoutManager(this)
        (findCachedViewById(R.id.activity_piliang_rv) as RecyclerView).layoutManager = this.layoutManager
        (findCachedViewById(R.id.activity_piliang_rv) as RecyclerView).addItemDecoration(
            MyRecyclerViewDivider(
                this,
                0,
                DensityUtils.dp2px(1.0f),
                ContextCompat.getColor(applicationContext!!, com.example.yinleme.cadzhuanhuan.R.color.theme_bg)
            )
        )
        // The adapter gets the same list object that processNext and the status updates change, so
        // notifyItemChanged with a bean's mindex redraws that bean's row.
        this.adapter = PiLiangListAdapter(this, this.fileList)
        (findCachedViewById(R.id.activity_piliang_rv) as RecyclerView).adapter = this.adapter
        // Counts the estimated remaining time down once per second
        Observable.interval(1L, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Long> {
                override fun onError(e: Throwable) {
                    disposeSafe(timeDisposable)
                }

                override fun onNext(t: Long) {
                    // The countdown only reflects the estimate, not real work; when it reaches
                    // zero before the batch ends, the text switches to a final processing message
                    // and the timer stops.
                    if (remainingSeconds > 0L) {
                        remainingSeconds = remainingSeconds - 1L
                        updateRemainingTime(remainingSeconds)
                    } else {
                        disposeSafe(timeDisposable)
                        (this@PiLiangActivity.findCachedViewById(R.id.activity_piliang_time) as TextView).text =
                            "正在最后处理中，请耐心等待..."
                    }
                }

                override fun onSubscribe(d: Disposable) {
                    timeDisposable = d
                }

                override fun onComplete() {}
            })
    }

    /**
     * Does nothing for null or already disposed handles, so the stages can dispose the same handle
     * several times in any order.
     */
    fun disposeSafe(disposable: Disposable?) {
        if (disposable != null && !disposable.isDisposed) {
            disposable.dispose()
        }
    }

    // Polls the conversion state every 5 seconds and gives up after 120 polls
    fun startCheckPolling(serverUrl: String?, bean: UpFilesBean, layout: View, fileInForBean: FileInForBean) {
        // The first tick comes after 5 seconds with t equal to 0, so t reaches 120 at about 605
        // seconds; until then each tick adds 3 to currentProgress up to 240 and sends one state
        // request.
        Observable.interval(5L, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Long> {
                override fun onNext(t: Long) {
                    // Timeout path: marks the file failed, reports status 2 for fileKey and sends
                    // the upload result JSON with a timeout error.
                    if (t >= 120L) {
                        disposeSafe(checkDisposable)
                        onConvertFailed(layout, fileInForBean)
                        reportFileStatus("2", fileKey)
                        AppLogger.logTag("tag", "4")
                        reportError(Gson().toJson(bean), "转换文件错误==超时")
                    } else {
                        // Starting from 120 after the upload, 40 ticks, about 200 seconds, bring
                        // the bar to 240; later ticks only poll.
                        if (currentProgress < 240) {
                            currentProgress = currentProgress + 3
                            fileInForBean.progress = currentProgress
                            adapter?.notifyItemChanged(fileInForBean.mindex)
                        }
                        checkFileResult(serverUrl, bean, layout, fileInForBean)
                    }
                }

                override fun onSubscribe(d: Disposable) {
                    checkDisposable = d
                }

                override fun onComplete() {
                }

                override fun onError(e: Throwable) {
                }
            })
    }

    /**
     * Closes the batch once every file has status 2 or -1: it counts successes and failures, shows
     * the summary, stops the countdown and fills the bar. Any file still 0, 1, 3, 4 or 5 returns
     * early without changes, so it can be called after each file.
     */
    fun checkAllFinished() {
        var finish = true
        for (bean in fileList) {
            if (bean.status != 2 && bean.status != -1) {
                finish = false
                break
            }
        }

        // Example: statuses 2, 2, -1 give the text with 2 successes and 1 failure.
        if (finish) {
            allDone = true
            var successCount = 0
            var failCount = 0
            for (bean in fileList) {
                if (bean.status == 2) successCount++
                else if (bean.status == -1) failCount++
            }
            disposeSafe(timeDisposable)
            (findCachedViewById(R.id.activity_piliang_number) as TextView).text = "转换成功${successCount}份 转换失败${failCount}份"
            (findCachedViewById(R.id.activity_piliang_number) as TextView).setTextColor(Color.parseColor("#333333"))
            val drawable = ContextCompat.getDrawable(this, com.example.yinleme.cadzhuanhuan.R.drawable.piliang_success)
            FileFormatUtil.setTextDrawable(
                findCachedViewById(R.id.activity_piliang_number) as TextView,
                drawable,
                App.DRAWABLE_POSITION
            )
            (findCachedViewById(R.id.activity_piliang_time) as TextView).visibility = View.GONE
            (findCachedViewById(R.id.activity_piliang_progressbar) as ProgressBar).progress = maxProgress
            // The folder step runs only for folder output tools and only once, guarded by
            // folderSaved.
            if (ToolRegistry.getInstance().isFolderOutput(toolTitle, targetFormat) && !folderSaved) {
                folderSaved = true
                // When nothing succeeded the empty result folder is removed instead of being
                // recorded.
                if (failCount > 0 && successCount == 0) {
                    if (File(folderPath).exists()) {
                        File(folderPath).delete()
                    }
                } else {
                    folderSaved = true
                    // The record work runs on a plain thread and reports back through handler with
                    // what 6 and the first bean, which now carries folderKey.
                    val runnable = Runnable {
                        val key = EncryptUtils.encryptMD5ToString(
                            app.imei + folderName + ".image" + System.currentTimeMillis() + FileFormatUtil.getRandomCode(10)
                        )
                        // The key is the lowercased MD5 of the IMEI, the folder name plus .image,
                        // the time and 10 random characters, followed by a slash and the tool
                        // title.
                        folderKey = key.lowercase(Locale.getDefault()) + "/" + toolTitle
                        AppLogger.log("folderkey2:$folderKey")
                        fileList[0].key = folderKey
                        // The first bean's path supplies the size sent with the folder record, and
                        // the record name is the folder name plus .image.
                        saveLocalRecord(fileList[0], "$folderName.image", handleType)
                        val message = Message()
                        message.what = 6
                        message.obj = fileList[0]
                        handler.sendMessage(message)
                    }
                    Thread(runnable).start()
                }
            }
        }
    }

    /**
     * Same timing as startCheckPolling, with checkOcrResult as the request; the timeout reports
     * fileKey and sends an empty JSON string as the error data.
     */
    private fun startOcrPolling(fileId: String?, layout: View, fileInForBean: FileInForBean) {
        Observable.interval(5L, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Long> {
                override fun onNext(t: Long) {
                    if (t >= 120L) {
                        disposeSafe(checkDisposable)
                        onConvertFailed(layout, fileInForBean)
                        reportFileStatus("2", fileKey)
                        AppLogger.logTag("tag", "4-1")
                        reportError(Gson().toJson(""), "转换文件错误==超时")
                    } else {
                        if (currentProgress < 240) {
                            currentProgress = currentProgress + 3
                            fileInForBean.progress = currentProgress
                            adapter?.notifyItemChanged(fileInForBean.mindex)
                        }
                        checkOcrResult(fileId, layout, fileInForBean)
                    }
                }

                override fun onSubscribe(d: Disposable) {
                    checkDisposable = d
                }

                override fun onComplete() {
                }

                override fun onError(e: Throwable) {
                }
            })
    }

    /**
     * Asks serverUrl plus /pollings for the state of file_key. State 2 marks the file failed,
     * state 3 moves it to download, and any other state or an unsuccessful reply leaves the
     * polling running for the next tick.
     */
    fun checkFileResult(serverUrl: String?, bean: UpFilesBean, layout: View, fileInForBean: FileInForBean) {
        val disposable = ApiClient.getApi().checkFileResult(serverUrl + "/pollings", bean.file_key, bean.handle_type)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { CheckFileResultBean() }
            .doOnNext { checkFileResultBean: CheckFileResultBean? ->
                if (checkFileResultBean != null) {
                    if (checkFileResultBean.isSuccess) {
                        if (checkFileResultBean.data[0].state == "2") {
                            disposeSafe(checkDisposable)
                            onConvertFailed(layout, fileInForBean)
                            reportFileStatus("2", fileKey)
                            AppLogger.logTag("tag", "5")
                            reportError(Gson().toJson(checkFileResultBean), "转换文件错误==转换失败")
                        } else if (checkFileResultBean.data[0].state == "3") {
                            disposeSafe(checkDisposable)
                            // A ready result jumps straight to 240 whatever the timer had reached,
                            // so the download timer always starts from the same point.
                            currentProgress = 240
                            fileInForBean.status = 4
                            fileInForBean.progress = currentProgress
                            adapter?.notifyItemChanged(fileInForBean.mindex)
                            downloadResult(bean.file_key, layout, fileInForBean)
                        }
                    } else {
                        reportError(Gson().toJson(checkFileResultBean), "转换文件错误==接口失败")
                        AppLogger.logTag("tag", "1")
                    }
                }
            }
            .doOnError { throwable: Throwable -> throwable.printStackTrace() }
            .subscribe()
        // Added to the composite so that disposeAll, called on any failure, also cancels a request
        // still in flight.
        disposables!!.add(disposable)
    }

    /**
     * First server step for a file: fetches the conversion server address and the upload secrets,
     * then uploads through the OCR or the normal path depending on ocrCheck. A reply without data
     * or an error fails the file.
     */
    fun getServiceAddress(bean: FileInForBean, password: String?, layout: View) {
        val disposable = ApiClient.getApi().getServiceAddress()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { ServiceAddressBean() }
            .doOnNext { serviceAddressBean: ServiceAddressBean? ->
                if (serviceAddressBean?.data != null) {
                    if (ocrCheck) {
                        uploadOcrFile(serviceAddressBean, bean, password, layout)
                    } else {
                        uploadFile(serviceAddressBean, bean, password, layout)
                    }
                } else {
                    onConvertFailed(layout, bean)
                }
            }
            .doOnError {
                onConvertFailed(layout, bean)
            }
            .subscribe()
        disposables!!.add(disposable)
    }

    /**
     * Starts server conversion for a file. PDF sources are first opened locally to find out
     * whether they need a password; other types go straight to getServiceAddress with an empty
     * password.
     */
    fun processPdfFile(bean: FileInForBean, layout: View) {
        this.isProcessing = true
        this.taskHandled = false
        // The check uses the file type in upper case, so pdf and PDF both match.
        if (FileFormatUtil.getFileType(bean.path)
                .uppercase(Locale.getDefault())
                .contains("PDF")
        ) {
            try {
                bean.status = 5
                adapter?.notifyItemChanged(bean.mindex)
                // checkPdfPassword throws before getServiceAddress runs, so a protected PDF is
                // never uploaded without a password.
                this.checkPdfPassword(bean.path, "", bean)
                getServiceAddress(bean, "", layout)
            } catch (e: Exception) {
                // Only exceptions whose message mentions password lead to the password dialog; any
                // other error while opening the PDF fails the file.
                if (e.message.toString().contains("password")) {
                    showPasswordDialog(bean, layout)
                } else {
                    onConvertFailed(layout, bean)
                }
            }
        } else {
            getServiceAddress(bean, "", layout)
        }
    }

    /**
     * Converts an image on the device into targetFormat and writes it into folderPath; a
     * one-second timer fakes progress while ImageConvertRunnable does the work on its own thread.
     */
    fun processImageFile(bean: FileInForBean, type: String) {
        this.isProcessing = true
        this.taskHandled = false
        val name = bean.name
        val suffix = "." + FileFormatUtil.getFileType(name)
        // The source suffix is replaced by the target one and the name is made unique against
        // App.APP_DOWN_PATH; for example photo.webp with target png becomes photo.png.
        val newName = FileFormatUtil.getAvailableFileName(name!!.replace(suffix, ".$targetFormat"), App.APP_DOWN_PATH)
        outputPath = folderPath + newName
        // When the name is already taken inside the folder, the current time in ms plus zz_ is put
        // in front of it.
        if (File(outputPath).exists()) {
            outputPath = folderPath + System.currentTimeMillis() + "zz_" + newName
        }
        bean.newFilePath = outputPath
        bean.status = 3
        adapter?.notifyItemChanged(bean.mindex)
        currentProgress = 0
        // Adds 3 each second, so the bar needs 120 seconds to reach 360 and then stops,
        // independent of how long the conversion takes.
        Observable.interval(1L, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Long> {
                override fun onNext(t: Long) {
                    if (currentProgress < 360) {
                        currentProgress = currentProgress + 3
                        bean.progress = currentProgress
                        adapter?.notifyItemChanged(bean.mindex)
                    } else {
                        disposeSafe(localDisposable)
                    }
                }

                override fun onError(e: Throwable) {
                    disposeSafe(localDisposable)
                }

                override fun onSubscribe(d: Disposable) {
                    localDisposable = d
                }

                override fun onComplete() {}
            })
        val runnable = ImageConvertRunnable(bean, this)
        Thread(runnable).start()
    }

    /**
     * Compresses a decoded bitmap on a background thread, with the same 120-second fake progress
     * timer as processImageFile; ratio is the wanted output size as a fraction of the source size.
     */
    fun compressImageAndSave(image: Bitmap, ratio: Float, bean: FileInForBean) {
        this.isProcessing = true
        this.taskHandled = false
        bean.status = 3
        adapter?.notifyItemChanged(bean.mindex)
        currentProgress = 0
        Observable.interval(1L, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Long> {
                override fun onNext(t: Long) {
                    if (currentProgress < 360) {
                        currentProgress = currentProgress + 3
                        bean.progress = currentProgress
                        adapter?.notifyItemChanged(bean.mindex)
                    } else {
                        disposeSafe(localDisposable)
                    }
                }

                override fun onError(e: Throwable) {
                    disposeSafe(localDisposable)
                }

                override fun onSubscribe(d: Disposable) {
                    localDisposable = d
                }

                override fun onComplete() {}
            })
        // The message with what 1 is sent whether saving worked or threw; taskHandled tells the
        // two outcomes apart.
        Thread {
            try {
                saveCompressedBitmap(image, ratio, bean)
            } catch (e: Exception) {
                AppLogger.log("error==" + e.message)
            }
            val message = Message()
            message.what = 1
            message.obj = bean
            handler.sendMessage(message)
        }.start()
    }

    /**
     * Asks for the OCR state of fileId, signed with the MD5 of fileId, the account and a fixed
     * suffix. A value of 0 in s fails the file, 1 moves it to the OCR download, and anything else
     * keeps the polling going.
     */
    private fun checkOcrResult(fileId: String?, layout: View, bean: FileInForBean) {
        val disposable = ApiClient.getApi().checkOcrResult(
            fileId,
            App.getInstance().account,
            EncryptUtils.encryptMD5ToString(fileId + App.getInstance().account + "YOUR_SIGN_SALT")
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { throwable: Throwable ->
                reportError(Gson().toJson("bean"), "转换文件错误==$throwable")
                // A failed request is reported and becomes an empty bean, so the chain continues
                // and the polling goes on.
                UpFilesOCRBean()
            }
            .doOnNext { ocrBean: UpFilesOCRBean? ->
                if (ocrBean != null) {
                    if (ocrBean.s == 0) {
                        disposeSafe(checkDisposable)
                        onConvertFailed(layout, bean)
                        reportFileStatus("2", fileId)
                        AppLogger.logTag("tag", "5")
                        reportError(Gson().toJson(ocrBean), "转换文件错误==转换失败")
                    } else if (ocrBean.s == 1) {
                        disposeSafe(checkDisposable)
                        // A finished OCR job jumps the bar to 240 before the download timer starts
                        // from there.
                        currentProgress = 240
                        bean.status = 4
                        bean.progress = currentProgress
                        adapter?.notifyItemChanged(bean.mindex)
                        downloadOcrResult(fileId, layout, bean)
                    }
                }
            }
            .doOnError { throwable: Throwable ->
                reportError(Gson().toJson("bean"), "转换文件错误==$throwable")
            }
            .subscribe()
        disposables!!.add(disposable)
    }

    /**
     * Compresses a video on the device: it saves a local record first, then on a background thread
     * reads the stream sizes and duration, builds a command with a target bit rate and half-size
     * scale, and copies the result to outputPath when the command returns 0.
     */
    fun convertVideoFile(ratio: Float, bean: FileInForBean) {
        this.isProcessing = true
        this.taskHandled = false
        val name = bean.name
        // Expects the name to contain a dot; the part before the last dot is kept and the original
        // extension is put back.
        val oldImageName = name.substring(0, bean.name.lastIndexOf("."))
        newFileName = FileFormatUtil.getAvailableFileName(
            oldImageName + "." + FileFormatUtil.getFileType(bean.name!!),
            App.APP_DOWN_PATH
        )
        // The key is the lowercased MD5 of the IMEI, the new name, the time and 10 random
        // characters; it is stored on the bean before the record is sent.
        val key = EncryptUtils.encryptMD5ToString(app.imei + newFileName + System.currentTimeMillis() + FileFormatUtil.getRandomCode(10))
        newKey = key.lowercase(Locale.getDefault())
        bean.key = newKey
        saveLocalRecord(bean, newFileName, "videocompress")
        outputPath = App.APP_DOWN_PATH + newFileName
        // Target size in bytes; a 20000000-byte file with ratio 0.7 gives 14000000.
        val length = (FileOperationUtils.getFileSize(bean.path!!) * ratio).toLong()

        bean.newFilePath = outputPath
        bean.status = 3
        adapter?.notifyItemChanged(bean.mindex)
        currentProgress = 0
        Observable.interval(1L, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Long> {
                override fun onNext(t: Long) {
                    if (currentProgress < 360) {
                        currentProgress = currentProgress + 3
                        bean.progress = currentProgress
                        adapter?.notifyItemChanged(bean.mindex)
                    } else {
                        disposeSafe(localDisposable)
                    }
                }

                override fun onError(e: Throwable) {
                    disposeSafe(localDisposable)
                }

                override fun onSubscribe(d: Disposable) {
                    localDisposable = d
                }

                override fun onComplete() {}
            })
        Thread {
            var inputCopy: File? = null
            var outputTemp: File? = null
            try {
                val path = bean.path!!
                // Any missing field or failed read from here on throws and is caught below, so the
                // file ends with taskHandled still false.
                val streams = hw.b(path).q().a().optJSONArray("streams")
                // Skips an audio stream listed first
                val jsonObject: JSONObject =
                    if (streams.getJSONObject(0).optString("codec_name") != "aac"
                        && streams.getJSONObject(0).optString("codec_name") != "mp3"
                    ) {
                        streams.getJSONObject(0)
                    } else {
                        streams.getJSONObject(1)
                    }
                // The width and height come as text and are parsed as integers; non-numeric text
                // throws NumberFormatException and ends in the catch below.
                val width = jsonObject.optString("width").toInt()
                val height = jsonObject.optString("height").toInt()
                val halfWidth = width / 2
                val halfHeight = height / 2
                // Each side is halved and rounded up to an even number: 1278 gives 639 and becomes
                // 640, while 1920 gives 960 and stays.
                val scaleWidth = if (halfWidth % 2 != 0) halfWidth + 1 else halfWidth
                val scaleHeight = if (halfHeight % 2 != 0) halfHeight + 1 else halfHeight
                // The command line only refers to working copies with generated names
                val stamp = System.currentTimeMillis()
                val tempDir = File(App.APP_TEMP_PATH)
                tempDir.mkdirs()
                val workInput = File(tempDir, "video_" + stamp + "_in." + videoExtensionOf(bean.name!!))
                inputCopy = workInput
                // The source is copied in full before the command runs, so the command never
                // touches the user's own file.
                File(path).copyTo(workInput, true)
                val workOutput = File(tempDir, "video_" + stamp + "_out." + videoExtensionOf(newFileName))
                outputTemp = workOutput
                // length spread over the whole duration, as an average video bit rate
                val bitRate = (length * 8 / hw.b(path).q().a().optJSONObject("format")!!.optString("duration").toDouble()).toLong()
                // Both paths are generated names inside single quotes, so the command text holds
                // no part of the user's file name.
                val command = "-i '" + workInput.absolutePath + "' -b:v " + bitRate + " -vf scale=" + scaleWidth + ":" + scaleHeight + " -y '" + workOutput.absolutePath + "'"
                AppLogger.log("comm==$command")
                // Only a result of 0 counts as success; then the working output is copied over
                // outputPath and taskHandled is set.
                if (ew.a(command).l().a() == 0) {
                    workOutput.copyTo(File(outputPath), true)
                    taskHandled = true
                }
            } catch (e: Exception) {
                AppLogger.log("error==" + e.message)
            }
            // The working copies are removed on every outcome, before the result message goes to
            // handler.
            inputCopy?.delete()
            outputTemp?.delete()
            val message = Message()
            message.what = 1
            message.obj = bean
            handler.sendMessage(message)
        }.start()
    }

    /**
     * Keeps only letters and digits of the file type, so a type such as m4v stays m4v and any
     * other character is dropped from the working file names.
     */
    private fun videoExtensionOf(name: String): String {
        return FileFormatUtil.getFileType(name).filter { it.isLetterOrDigit() }
    }

    /**
     * Sets up the overall bar and the header text; it sums the byte sizes of all files for the
     * label and gives each file 20 steps.
     */
    fun initProgress() {
        var totalSize = 0L
        for (bean in fileList) {
            totalSize += bean.size
        }
        maxProgress = fileList.size * 20
        (findCachedViewById(R.id.activity_piliang_progressbar) as ProgressBar).max = maxProgress
        // Right after loading no file has status 2 or -1, so this normally sets the bar to 0.
        updateProgress()
        (findCachedViewById(R.id.activity_piliang_number) as TextView).text =
            "${fileList.size}个文件 (共" + FileFormatUtil.formatFileSize(totalSize) + ")"
    }

    /**
     * Takes seconds and hands milliseconds to the formatter; 95 seconds become 95000.
     */
    fun updateRemainingTime(seconds: Long) {
        (findCachedViewById(R.id.activity_piliang_time) as TextView).text =
            Html.fromHtml(
                "预计剩余时间：<font color=\"#FF5563\">" + FileFormatUtil.formatDuration(seconds * 1000) + "</font>"
            )
    }

    /**
     * Stops every running timer and request and cancels all download tasks. clear, unlike dispose,
     * leaves the composite usable, so the next file's requests can still be added to it.
     */
    fun disposeAll() {
        disposeSafe(checkDisposable)
        disposeSafe(downloadDisposable)
        disposeSafe(uploadDisposable)
        disposeSafe(localDisposable)
        disposables!!.clear()
        DownloadTaskManager.getInstance().cancelAll()
    }

    /**
     * Reports a status for a download record keyed by key; the reply is ignored and the call is
     * not added to the composite, so disposeAll does not cancel it.
     */
    fun updateTaskStatus(status: String?, key: String?) {
        ApiClient.getApi().updateDownloadRecord(App.getInstance().token, key, status)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { BaseSocketBean() }
            .doOnNext { }
            .doOnError { throwable: Throwable -> throwable.printStackTrace() }
            .subscribe()
    }

    /**
     * Decodes the eye icon into iconBitmap and iconDrawable and switches how the password field
     * shows its text; the dismiss listener of the password dialog recycles the last decoded
     * bitmap.
     */
    private fun applyTransformation(resId: Int, method: TransformationMethod, editText: EditText) {
        iconBitmap = BitmapFactory.decodeResource(resources, resId)
        iconDrawable = BitmapDrawable(resources, iconBitmap)
        editText.transformationMethod = method
    }

    /**
     * Sends a record of the uploaded file with its key, name, server, handle type, size and device
     * and app details; the reply is ignored and errors become an empty bean.
     */
    fun saveUploadRecord(bean: UpFilesBean, server: String?, fileInForBean: FileInForBean) {
        val appPackageName = AppUtils.getAppPackageName()
        val disposable = ApiClient.getApi()
            .addConvertRecord(
                bean.file_key, fileInForBean.name, server, bean.handle_type,
                fileInForBean.size.toString(), app.channel, app.imei, FileFormatUtil.getSystemVersion(),
                appPackageName, AppUtils.getAppVersionName()
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { BaseSocketBean() }
            .doOnNext { }
            .doOnError { throwable: Throwable -> throwable.printStackTrace() }
            .subscribe()
        disposables!!.add(disposable)
    }

    /**
     * Opens a finished result by type. CAD tools unzip zip results into a folder and list it, or
     * show single CAD files in TbsWebviewActivity. Images, videos and other documents each open in
     * their own preview screen, and anything else shows a not-supported toast.
     */
    fun displayFile(fileInForBean: FileInForBean) {
        if (ToolRegistry.getInstance().isCadTool(toolTitle)) {
            // The type is compared in upper case, so zip and ZIP both count as an archive.
            if (FileFormatUtil.getFileType(fileInForBean.newFilePath).uppercase(Locale.getDefault())
                    .contains("zip".uppercase(Locale.getDefault()))
            ) {
                val file = File(fileInForBean.newFilePath)
                // The target folder is App.APP_DOWN_PATH plus the name between the last slash and
                // the last dot; a result at some/dir/plan.zip unzips into a folder named plan.
                val unzipPath = App.APP_DOWN_PATH + fileInForBean.newFilePath
                    .substring(
                        fileInForBean.newFilePath.lastIndexOf("/") + 1,
                        fileInForBean.newFilePath.lastIndexOf(".")
                    )
                fileInForBean.newFilePath.substring(
                    fileInForBean.newFilePath.lastIndexOf("/"),
                    fileInForBean.newFilePath.lastIndexOf(".")
                )
                // An existing folder of that name is treated as already extracted and opened
                // without unzipping again.
                if (File(unzipPath).exists()) {
                    ToastUtils.show("已解压完成！")
                    openCadList(unzipPath)
                    return
                }
                // On API 24 and above FileFormatUtil.unzipFile is used inside a try, so a failed
                // unzip shows a failure toast instead of opening the list.
                if (Build.VERSION.SDK_INT >= 24) {
                    try {
                        FileFormatUtil.unzipFile(file, unzipPath)
                        ToastUtils.show("解压成功!")
                        openCadList(unzipPath)
                    } catch (e: Exception) {
                        ToastUtils.show("解压失败!")
                    }
                } else {
                    ZipUtils.unzipFile(fileInForBean.newFilePath, unzipPath)
                    ToastUtils.show("解压成功!")
                    openCadList(unzipPath)
                }
            } else if (ToolRegistry.cadSuffixes.uppercase(Locale.getDefault())
                    .contains(
                        FileFormatUtil.getFileType(fileInForBean.newFilePath)
                            .uppercase(Locale.getDefault())
                    )
            ) {
                val intent2 = Intent(this, TbsWebviewActivity::class.java)
                intent2.putExtra("path", fileInForBean.newFilePath)
                intent2.putExtra("title", toolTitle)
                intent2.putExtra("password", "")
                intent2.putExtra("handleType", handleType)
                startActivity(intent2)
            } else {
                ToastUtils.show("该文件不支持预览!")
            }
        } else if (ToolRegistry.imageSuffixes.uppercase(Locale.getDefault())
                .contains(
                    FileFormatUtil.getFileType(fileInForBean.newFilePath)
                        .uppercase(Locale.getDefault())
                )
        ) {
            // For the image format tool, with AppStateUtils enabled, a tif result shows a toast
            // instead of a preview.
            if (AppStateUtils.isEnabled(this) && toolTitle == "图片格式转换") {
                val name =
                    fileInForBean.newFilePath!!.substring(fileInForBean.newFilePath!!.lastIndexOf("/"))
                if (name.contains("tif")) {
                    ToastUtils.show("该文件不支持预览")
                    return
                }

                // A cached copy named tf plus the result's file name under the image cache path is
                // shown when it exists; otherwise the result itself is shown.
                val cachePath = FileFormatUtil.getImageCachePath() + "tf" + fileInForBean.newFilePath!!.substring(
                    fileInForBean.newFilePath!!.lastIndexOf("/")
                )

                if (File(cachePath).exists()) {
                    previewImage(cachePath)
                } else {
                    previewImage(fileInForBean.newFilePath)
                }
            } else {
                previewImage(fileInForBean.newFilePath)
            }

        } else if (ToolRegistry.videoSuffixes.uppercase(Locale.getDefault())
                .contains(
                    FileFormatUtil.getFileType(fileInForBean.newFilePath)
                        .uppercase(Locale.getDefault())
                )
        ) {
            val intent = Intent(this, VideoYuLanActivity::class.java)
            intent.putExtra("path", fileInForBean.newFilePath)
            startActivity(intent)
        } else {
            // Results of tools that do not produce images open in TbsWebviewActivity with an empty
            // password and the tool's handle type.
            if (!ToolRegistry.getInstance().isImageOutputTool(toolTitle) && toolTitle != "图片格式转换" && toolTitle != "JPG转PNG" && toolTitle != "图片压缩" && toolTitle != "CAD转图片" && toolTitle != "RAW转图片") {
                val intent2 = Intent(this, TbsWebviewActivity::class.java)
                intent2.putExtra("path", fileInForBean.newFilePath)
                intent2.putExtra("title", toolTitle)
                intent2.putExtra("password", "")
                intent2.putExtra("handleType", handleType)
                startActivity(intent2)
            } else {
                // Image tools whose result is a zip open it as a folder preview; every other case
                // here ends in the not-supported toast.
                if (ToolRegistry.getInstance().isImageOutputTool(toolTitle)) {
                    if (FileFormatUtil.getFileType(fileInForBean.newFilePath).uppercase(Locale.getDefault())
                            .contains("zip".uppercase(Locale.getDefault()))
                    ) {
                        val intent2 = Intent(this, ImageFolderYulanActivity::class.java)
                        intent2.putExtra("path", fileInForBean.newFilePath)
                        intent2.putExtra("title", toolTitle)
                        intent2.putExtra("password", "")
                        intent2.putExtra("handleType", handleType)
                        startActivity(intent2)
                        return
                    }
                }

                ToastUtils.show("该文件不支持预览")
            }
        }
    }

    /**
     * Opens the list of extracted CAD files at path, passing the handle type along.
     */
    fun openCadList(path: String) {
        val intent = Intent(this, CadListActivity::class.java)
        intent.putExtra("path", path)
        intent.putExtra("handleType", handleType)
        startActivity(intent)
    }

    /**
     * Uploads a file for server conversion while a timer adds 3 each second up to 120, about 40
     * seconds. A successful reply records the upload, stores fileKey and starts polling; any
     * failure reports the error and fails the file.
     */
    fun uploadFile(serviceBean: ServiceAddressBean, bean: FileInForBean, password: String?, layout: View) {
        bean.status = 1
        currentProgress = 0
        Observable.interval(1L, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Long> {
                override fun onNext(t: Long) {
                    if (currentProgress < 120) {
                        currentProgress = currentProgress + 3
                        bean.progress = currentProgress
                        adapter?.notifyItemChanged(bean.mindex)
                    } else {
                        disposeSafe(uploadDisposable)
                    }
                }

                override fun onError(e: Throwable) {
                    disposeSafe(uploadDisposable)
                }

                override fun onSubscribe(d: Disposable) {
                    uploadDisposable = d
                }

                override fun onComplete() {}
            })
        // The target is the server from getServiceAddress plus the tool's path from getApiPath,
        // sent with the server's referer.
        val disposable = ApiClient.getApi().uploadFile(
            buildRequestBody(bean, password, serviceBean),
            serviceBean.data.server + getApiPath(),
            serviceBean.data.referer
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { UpFilesBean() }
            .doOnNext { upFilesBean: UpFilesBean? ->
                disposeSafe(uploadDisposable)
                if (upFilesBean != null) {
                    if (upFilesBean.isSuccess) {
                        // Marks the upload as done at 120 and switches the status to 3 before
                        // polling starts.
                        currentProgress = 120
                        bean.status = 3
                        bean.progress = currentProgress
                        adapter?.notifyItemChanged(bean.mindex)
                        saveUploadRecord(upFilesBean, serviceBean.data.server, bean)
                        fileKey = upFilesBean.file_key
                        AppLogger.logTag("upRecord", "上传文件key:" + upFilesBean.file_key)
                        startCheckPolling(serviceBean.data.server, upFilesBean, layout, bean)
                    } else {
                        reportError(Gson().toJson(serviceBean), "上传文件错误==接口错误")
                        onConvertFailed(layout, bean)
                    }
                } else {
                    reportError(Gson().toJson(serviceBean), "上传文件错误==接口错误")
                    onConvertFailed(layout, bean)
                }
            }
            .doOnError { throwable: Throwable ->
                reportError(Gson().toJson(serviceBean), "上传文件错误==$throwable")
                disposeSafe(uploadDisposable)
                onConvertFailed(layout, bean)
            }
            .subscribe()
        disposables!!.add(disposable)
    }

    /**
     * Encodes the bitmap as JPEG small enough for the target size and writes it into folderPath
     * under newFileName. For example a 1000000-byte source with ratio 0.7 gives a limit of 700000
     * bytes.
     */
    fun saveCompressedBitmap(image: Bitmap, ratio: Float, bean: FileInForBean) {
        var bitmap = image
        val stream = ByteArrayOutputStream()
        val format = Bitmap.CompressFormat.JPEG
        // PNG sources have their transparent pixels turned white first, since the output is always
        // JPEG.
        if (bean.name!!.lowercase(Locale.getDefault()).endsWith(".png")) {
            bitmap = FileFormatUtil.replaceBitmapColor2(bitmap, Color.TRANSPARENT, Color.WHITE)
        }
        // The first attempt uses quality 100; the loop only runs when that attempt is larger than
        // the limit.
        bitmap.compress(format, 100, stream)
        val maxSize = (FileOperationUtils.getFileSize(bean.path!!) * ratio).toLong()
        var quality = 90
        // Each round re-encodes at quality 90, 85 and so on down to 0; after encoding at quality 0
        // the loop stops even if the output is still too large.
        while (stream.toByteArray().size > maxSize) {
            stream.reset()
            bitmap.compress(format, quality, stream)
            if (quality < 5) {
                break
            }
            quality -= 5
        }
        // A taken name gets the current time in ms plus zz_ in front, as in processImageFile.
        outputPath = folderPath + newFileName
        if (File(outputPath).exists()) {
            outputPath = folderPath + System.currentTimeMillis() + "zz_" + newFileName
        }
        bean.newFilePath = outputPath
        val file = File(outputPath)
        try {
            val fos = FileOutputStream(file)
            try {
                fos.write(stream.toByteArray())
                fos.flush()
            } finally {
                fos.close()
            }
            // Only set after the bytes are written and the stream closed, so an IO failure leaves
            // taskHandled false.
            taskHandled = true
            FileFormatUtil.notifyMediaScan(this, outputPath)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Records an OCR upload under its file id with the fixed handle type wpsocr and the base URL
     * as the server.
     */
    private fun saveOcrUploadRecord(fileId: String, bean: FileInForBean) {
        val appPackageName = AppUtils.getAppPackageName()
        val disposable = ApiClient.getApi()
            .addConvertRecord(
                fileId, bean.name, ApiClient.getBaseUrl(), "wpsocr", "" + bean.size,
                App.getInstance().channel, App.getInstance().imei, FileFormatUtil.getSystemVersion(),
                appPackageName, AppUtils.getAppVersionName()
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { BaseSocketBean() }
            .doOnNext { }
            .doOnError { throwable: Throwable -> throwable.printStackTrace() }
            .subscribe()
        disposables!!.add(disposable)
    }

    /**
     * Writes a JPEG of image into saveFolder under name, starting at cadDataQuality as the quality
     * and as the percentage for the size limit. A stored quality of 0 is first replaced by 10, so
     * the limit is at least a tenth of the source size.
     */
    fun saveBitmapToFolder(image: Bitmap, name: String, bean: FileInForBean) {
        val stream = ByteArrayOutputStream()
        val format = Bitmap.CompressFormat.JPEG
        if (cadDataQuality == "0") {
            cadDataQuality = "10"
        }
        image.compress(format, cadDataQuality.toInt(), stream)
        val maxSize = (FileOperationUtils.getFileSize(bean.path!!) * (cadDataQuality.toInt() * 0.01f)).toLong()
        var quality = 90
        // Same shrinking loop as saveCompressedBitmap: quality 90, then steps of 5 down to 0 while
        // the output is above the limit.
        while (stream.toByteArray().size > maxSize) {
            stream.reset()
            image.compress(format, quality, stream)
            if (quality < 5) {
                break
            }
            quality -= 5
        }
        val path = saveFolder + name
        val file = File(path)
        try {
            // FileOutputStream replaces an existing file of the same path; there is no unique-name
            // step here.
            val fos = FileOutputStream(file)
            fos.write(stream.toByteArray())
            fos.flush()
            fos.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * OCR version of uploadFile with the same 40-second progress timer; the reply's s equal to 1
     * means accepted, and its msg is the file id used for the record, fileKey, polling and
     * download.
     */
    private fun uploadOcrFile(serviceBean: ServiceAddressBean, bean: FileInForBean, password: String?, layout: View) {
        bean.status = 1
        currentProgress = 0
        Observable.interval(1L, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Long> {
                override fun onNext(t: Long) {
                    if (currentProgress < 120) {
                        currentProgress = currentProgress + 3
                        bean.progress = currentProgress
                        adapter?.notifyItemChanged(bean.mindex)
                    } else {
                        disposeSafe(uploadDisposable)
                    }
                }

                override fun onError(e: Throwable) {
                    disposeSafe(uploadDisposable)
                }

                override fun onSubscribe(d: Disposable) {
                    uploadDisposable = d
                }

                override fun onComplete() {}
            })
        val disposable = ApiClient.getApi().uploadOcrFile(buildRequestBody(bean, password, serviceBean))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { UpFilesOCRBean() }
            .doOnNext { ocrBean: UpFilesOCRBean? ->
                disposeSafe(uploadDisposable)
                if (ocrBean != null) {
                    if (ocrBean.s == 1) {
                        currentProgress = 120
                        bean.status = 3
                        bean.progress = currentProgress
                        adapter?.notifyItemChanged(bean.mindex)
                        saveOcrUploadRecord(ocrBean.msg, bean)
                        fileKey = ocrBean.msg
                        startOcrPolling(ocrBean.msg, layout, bean)
                    } else {
                        reportError(Gson().toJson(serviceBean), "上传文件错误==接口错误")
                        onConvertFailed(layout, bean)
                    }
                } else {
                    reportError(Gson().toJson(serviceBean), "上传文件错误==接口错误")
                    onConvertFailed(layout, bean)
                }
            }
            .doOnError { throwable: Throwable ->
                reportError(Gson().toJson(serviceBean), "上传文件错误==$throwable")
                disposeSafe(uploadDisposable)
                onConvertFailed(layout, bean)
            }
            .subscribe()
        disposables!!.add(disposable)
    }

    /**
     * Shares a result through the system chooser with the MIME type ToolRegistry gives for its
     * name.
     */
    fun shareFile(fileInForBean: FileInForBean) {
        val appPackageName = packageManager.getPackageInfo(
            packageName, 0
        ).packageName
        val intent = Intent("android.intent.action.SEND")
        // From API 24 the file is exposed through the app's FileProvider with the authority
        // package name plus .fileprovider; older versions pass a file URI.
        val uri: Uri = if (Build.VERSION.SDK_INT >= 24) {
            FileProvider.getUriForFile(
                this,
                "$appPackageName.fileprovider",
                File(fileInForBean.newFilePath)
            )
        } else {
            Uri.fromFile(File(fileInForBean.newFilePath))
        }
        intent.putExtra("android.intent.extra.STREAM", uri)
        intent.type = ToolRegistry.getInstance().getMimeType(File(fileInForBean.newFilePath).name)
        startActivity(
            Intent.createChooser(
                intent,
                "分享" + File(fileInForBean.newFilePath).name + "到"
            )
        )
    }

    /**
     * Sends a record of work done on the device, with local as the server and the source file's
     * size; the bean's key must be set before the call.
     */
    fun saveLocalRecord(fileInForBean: FileInForBean, name: String, type: String) {
        val appPackageName = AppUtils.getAppPackageName()
        val api: ApiService = ApiClient.getApi()
        val key = fileInForBean.key
        val path = fileInForBean.path!!
        val disposable = api.addConvertRecord(
            key, name, "local", type, FileOperationUtils.getFileSize(path).toString(),
            app.channel, app.imei, FileFormatUtil.getSystemVersion(), appPackageName, AppUtils.getAppVersionName()
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { BaseSocketBean() }
            .doOnNext { }
            .doOnError { throwable: Throwable -> throwable.printStackTrace() }
            .subscribe()
        disposables!!.add(disposable)
    }

    /**
     * Recomputes the overall bar from the statuses; 3 finished files out of 5 give 60 of 100.
     */
    fun updateProgress() {
        this.finishedProgress = 0
        for (bean in this.fileList) {
            if (bean.status == 2 || bean.status == -1) {
                this.finishedProgress += 20
            }
        }
        (findCachedViewById(R.id.activity_piliang_progressbar) as ProgressBar).progress = this.finishedProgress
    }

    /**
     * Sends the app version, device model, a data text and an error text; errors of this report
     * are swallowed and it is not added to the composite.
     */
    fun reportError(data: String, error: String) {
        val versionName = AppUtils.getAppVersionName()
        ApiClient.getApi().reportError(versionName, Build.MODEL, data, error)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { BaseSocketBean() }
            .doOnNext { }
            .doOnError { throwable: Throwable -> throwable.printStackTrace() }
            .subscribe()
    }

    /**
     * Ends the current file as failed: clears isProcessing first so the delayed processNext can
     * start the next file, cancels every timer and request of the current file and resets its row
     * to -1 with progress 0.
     */
    fun onConvertFailed(layout: View, fileInForBean: FileInForBean) {
        isProcessing = false
        disposeAll()
        fileInForBean.progress = 0
        fileInForBean.status = -1
        adapter?.notifyItemChanged(fileInForBean.mindex)
        // The one-second delay lets the row redraw and the disposals settle before the next file
        // starts.
        Handler().postDelayed({ processNext() }, 1000L)
    }

    /**
     * Reports a status for key with the user's token; the code sends 2 on failure or exit and 3
     * when the folder dialog shows.
     */
    fun reportFileStatus(status: String?, key: String?) {
        AppLogger.logTag("upRecord", "更新结果的key：" + key + ":" + status)
        ApiClient.getApi().updateFileStatus(app.token, key, status)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { BaseSocketBean() }
            .doOnNext { }
            .doOnError { throwable: Throwable -> throwable.printStackTrace() }
            .subscribe()
    }

    /**
     * Fetches the download info for a finished result and hands the file to DownloadTaskManager,
     * while a timer adds 2 each second from 240 up to 358, about 59 seconds. A reply without data
     * or an error reports status 2 on both record endpoints and fails the file.
     */
    fun downloadResult(resultKey: String?, layout: View, bean: FileInForBean) {
        Observable.interval(1L, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Long> {
                override fun onNext(t: Long) {
                    if (currentProgress < 358) {
                        currentProgress = currentProgress + 2
                        bean.progress = currentProgress
                        adapter?.notifyItemChanged(bean.mindex)
                    } else {
                        disposeSafe(downloadDisposable)
                    }
                }

                override fun onError(e: Throwable) {
                    disposeSafe(downloadDisposable)
                }

                override fun onSubscribe(d: Disposable) {
                    downloadDisposable = d
                }

                override fun onComplete() {}
            })
        val disposable = ApiClient.getApi().getDownloadInfo(resultKey)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { DownFileInForBean() }
            .doOnNext { downBean: DownFileInForBean? ->
                if (downBean != null) {
                    // Only code 1 with data counts; everything else takes the failure branch
                    // below.
                    if (downBean.code == 1 && downBean.data != null) {
                        // A non-empty fileurl is a single result file; otherwise the result comes
                        // as a zip from downloadurl.
                        if (downBean.data.fileurl.length > 0) {
                            val fileName = FileFormatUtil.getFileName(downBean.data.fileurl)
                            val name = fileName.substring(0, fileName.lastIndexOf("."))
                            val suffix = FileFormatUtil.getFileType(fileName)
                            var savePath = App.APP_DOWN_PATH + fileName
                            val file = File(savePath)
                            // Folder output tools save into folderPath, putting the time plus zz_
                            // in front on a name clash.
                            if (ToolRegistry.getInstance().isFolderOutput(toolTitle, targetFormat)) {
                                savePath = folderPath + fileName
                                if (File(savePath).exists()) {
                                    savePath = folderPath + System.currentTimeMillis() + "zz_" + fileName
                                }
                            } else if (file.exists()) {
                                // Outside a folder a clash adds the record id and creation time,
                                // for example report.docx becomes report_ the id _ the time .docx.
                                savePath =
                                    App.APP_DOWN_PATH + name + "_" + downBean.data.id + "_" + downBean.data.createtime + "." + suffix
                            }
                            DownloadTaskManager.getInstance().addTask(savePath, downBean.data.fileurl)
                            DownloadTaskManager.getInstance().start(ResultDownloadListener(this, bean, downBean, savePath, layout))
                        } else {
                            val fileName = bean.name
                            val name = fileName.substring(0, fileName.lastIndexOf("."))
                            val zipName = "$name.zip"
                            // The zip is named after the source file, for example plan.dwg gives
                            // plan.zip, with the same id and time suffix on a clash.
                            var savePath = App.APP_DOWN_PATH + zipName
                            if (File(savePath).exists()) {
                                savePath =
                                    App.APP_DOWN_PATH + name + "_" + downBean.data.id + "_" + downBean.data.createtime + ".zip"
                            }
                            DownloadTaskManager.getInstance().addTask(savePath, downBean.data.downloadurl)
                            DownloadTaskManager.getInstance().start(ZipDownloadListener(this, bean, downBean, layout))
                        }
                    } else {
                        reportError(Gson().toJson(downBean), "获取下载地址错误==数据为空")
                        reportFileStatus("2", fileKey)
                        updateTaskStatus("2", fileKey)
                        AppLogger.logTag("tag", "7")
                        disposeSafe(downloadDisposable)
                        onConvertFailed(layout, bean)
                    }
                } else {
                    reportError(Gson().toJson(null as JsonElement?), "获取下载地址错误==数据为空")
                    reportFileStatus("2", fileKey)
                    updateTaskStatus("2", fileKey)
                    AppLogger.logTag("tag", "8")
                    disposeSafe(downloadDisposable)
                    onConvertFailed(layout, bean)
                }
            }
            .doOnError { throwable: Throwable ->
                reportError(resultKey!!, "获取下载地址错误==$throwable")
                reportFileStatus("2", fileKey)
                updateTaskStatus("2", fileKey)
                AppLogger.logTag("tag", "10")
                disposeSafe(downloadDisposable)
                onConvertFailed(layout, bean)
            }
            .subscribe()
        disposables!!.add(disposable)
    }

    /**
     * Downloads an OCR result as a zip named after the source file, with the same 2-per-second
     * progress timer as downloadResult; OcrDownloadListener gets the start time, the id and the
     * URL.
     */
    private fun downloadOcrResult(fileId: String?, layout: View, bean: FileInForBean) {
        Observable.interval(1L, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Long> {
                override fun onNext(t: Long) {
                    if (currentProgress < 358) {
                        currentProgress = currentProgress + 2
                        bean.progress = currentProgress
                        adapter?.notifyItemChanged(bean.mindex)
                    } else {
                        disposeSafe(downloadDisposable)
                    }
                }

                override fun onError(e: Throwable) {
                    disposeSafe(downloadDisposable)
                }

                override fun onSubscribe(d: Disposable) {
                    downloadDisposable = d
                }

                override fun onComplete() {}
            })
        // The URL carries fileId, the account and the same MD5 sign as checkOcrResult.
        val url =
            ApiClient.getBaseUrl() + "api/File/Download?fileId=" + fileId + "&userId=" + App.getInstance().account + "&sign=" + EncryptUtils.encryptMD5ToString(
                fileId + App.getInstance().account + "YOUR_SIGN_SALT"
            )
        val fileName = bean.name
        val name = fileName.substring(0, fileName.lastIndexOf("."))
        val zipName = "$name.zip"
        val savePath = App.APP_DOWN_PATH + zipName
        File(savePath)
        val currentTimeMillis = System.currentTimeMillis()
        DownloadTaskManager.getInstance().addTask(App.APP_DOWN_PATH + zipName, url)
        DownloadTaskManager.getInstance().start(OcrDownloadListener(currentTimeMillis, this, bean, fileId, url, layout))
    }

    /**
     * Maps the tool title to the server path appended to the conversion server address; titles not
     * listed give an empty path, and the image titles use imageApiPath chosen in onCreate.
     */
    fun getApiPath(): String {
        return when (toolTitle) {
            "CAD版本转换" -> "/cad/cad2ver"
            "CAD转DWF" -> "/cad/cad2dwf"
            "CAD转PDF" -> "/cad/cad2pdf"
            "OFD转图片" -> "/ofd/ofd2img"
            "PDF转图片" -> "/doc/pdf2img"
            "PPT转图片" -> "/doc/ppt2img"
            "RAW转图片" -> imageApiPath
            "TIF转图片" -> "/img/tiff2img"
            "Word压缩" -> "/doc/wordcompress"
            "Word转图片" -> "/doc/word2img"
            "WPS转PDF" -> "/doc/wps2pdf"
            "PDF转Html" -> "/doc/pdf2html"
            "PDF转Word" -> "/doc/pdf2word"
            "图片格式转换" -> imageApiPath
            "XPS转PDF" -> "/doc/xps2pdf"
            "PDF压缩" -> "/pdf/compress"
            "PPT压缩" -> "/doc/pptcompress"
            "PDF解密" -> "/pdf/crack"
            "OFD转PDF" -> "/ofd/ofd2pdf"
            "Excel转PDF" -> "/doc/excel2pdf"
            "转成PDF" -> "/ebook/eb2pdf"
            "转成TXT" -> "/ebook/eb2txt"
            "JPG转PNG" -> imageApiPath
            "转成Word" -> "/ebook/eb2word"
            "PDF转Excel" -> "/doc/file2excel"
            "PDF删减水印" -> "/pdf/deletewater"
            "图片压缩" -> "/img/compress"
            "TXT转PDF" -> "/doc/txt2pdf"
            "视频压缩" -> "/doc/videocompress"
            "PDF转CAD" -> "/cad/pdf2cad"
            "PDF转PPT" -> "/doc/file2ppt"
            "PDF转TXT" -> "/doc/pdf2txt"
            "Word转PDF" -> "/doc/word2pdf"
            "PPT转PDF" -> "/doc/ppt2pdf"
            "HEIC转图片" -> "/img/heic2img"
            "WEBP转图片" -> imageApiPath
            "CAD转图片" -> "/cad/cad2img"
            "Excel转图片" -> "/doc/excel2img"
            "GIF转图片" -> imageApiPath
            else -> ""
        }
    }

    /**
     * Same rule as the back button: leave freely once done, otherwise confirm with dialog type 0.
     */
    override fun onBackPressed() {
        if (allDone) {
            finish()
        } else {
            showHintDialog(0)
        }
    }

    /**
     * Marks the activity destroyed, stops all work and the countdown, and removes the download
     * temp path and the contents of App.APP_TEMP_PATH, including any video working copies.
     */
    override fun onDestroy() {
        super.onDestroy()
        destroyed = true
        disposeAll()
        disposeSafe(timeDisposable)
        File(FileDownloadUtils.getTempPath("")).delete()
        FileFormatUtil.deleteFolder(App.APP_TEMP_PATH, false)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)

        // Redraws all rows when App.refreshState is set by other screens.
        if (App.refreshState) {
            adapter?.notifyDataSetChanged()
        }
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * Every focus change posts processNext after a second; repeated posts start nothing while a
     * file is in flight and only re-run checkAllFinished when no file waits.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        Handler().postDelayed({ processNext() }, 1000L)
    }

    /**
     * Shows the leave confirmation; type 0 is for leaving the screen and any other value for
     * jumping to the file library. The dialog object is reused, but its content and click handlers
     * are set again on each show.
     */
    fun showHintDialog(type: Int) {
        if (hintDialog == null) {
            hintDialog = AlertDialog.Builder(this).create()
        }
        hintDialog?.show()
        hintDialog?.setCanceledOnTouchOutside(true)
        hintDialog?.setCancelable(true)
        val dialogWindow = hintDialog?.window!!
        dialogWindow.setContentView(com.example.yinleme.cadzhuanhuan.R.layout.dialog_caozuo_hint)
        dialogWindow.setBackgroundDrawableResource(com.example.yinleme.cadzhuanhuan.R.color.transparency)
        dialogWindow.clearFlags(131080)
        val cancelView = dialogWindow.findViewById<View>(com.example.yinleme.cadzhuanhuan.R.id.dialog_caozuo_hint_cancel) as TextView
        val okView = dialogWindow.findViewById<View>(com.example.yinleme.cadzhuanhuan.R.id.dialog_caozuo_hint_ok) as TextView
        val textView = dialogWindow.findViewById<View>(com.example.yinleme.cadzhuanhuan.R.id.dialog_caozuo_hint_text) as TextView
        if (type == 0) {
            textView.text = Html.fromHtml("退出后会清空转换任务<br />是否确认退出？")
        } else {
            textView.text = Html.fromHtml("跳转到文件库后会清空转换任务<br />是否进行跳转？")
        }
        cancelView.setOnClickListener {
            hintDialog?.dismiss()
        }
        // Confirming reports status 2 for the current fileKey before leaving, so the file in
        // flight is recorded as ended.
        okView.setOnClickListener {
            reportFileStatus("2", fileKey)
            AppLogger.logTag("tag", "9")
            if (type == 0) {
                hintDialog?.dismiss()
                finish()
            } else {
                val intent = Intent(this, MainActivity::class.java)
                intent.putExtra("isFlies", true)
                startActivity(intent)
                finish()
            }
        }
    }

    /**
     * Starts the first file whose status is 0, or closes the batch when none is left. Local tools
     * (image compression, video compression, some image conversions) run on the device; every
     * other file goes to processPdfFile.
     */
    fun processNext() {
        if (destroyed) return

        var bean = FileInForBean()
        var found = false

        for ((index, item) in fileList.withIndex()) {
            if (item.status == 0) {
                // mindex is set here, so every later notifyItemChanged for this bean redraws its
                // own row.
                item.mindex = index
                bean = item
                found = true
                break
            }
        }

        // A waiting file is left alone while another is in flight; it is picked up by a later
        // call.
        if (found && !this.isProcessing) {
            this.allDone = false
            updateProgress()

            // A fresh view is passed as the layout argument; the stages only hand it on to
            // onConvertFailed and the download listeners.
            val view = View(this)

            // Expects the name to contain a dot; the part before the last dot is used for the
            // output name.
            val name = bean.name.substring(0, bean.name.lastIndexOf("."))

            // Image compression always writes JPEG, so png and most other types get .jpg while
            // jpeg sources keep .jpeg.
            if (toolTitle == "图片压缩") {
                newFileName = when {
                    bean.name!!.lowercase(Locale.getDefault()).endsWith(".png") -> {
                        FileFormatUtil.getAvailableFileName("$name.jpg", App.APP_DOWN_PATH)
                    }

                    bean.name!!.lowercase(Locale.getDefault()).endsWith(".PNG") -> {
                        FileFormatUtil.getAvailableFileName("$name.jpg", App.APP_DOWN_PATH)
                    }

                    bean.name!!.lowercase(Locale.getDefault()).endsWith(".jpeg") -> {
                        FileFormatUtil.getAvailableFileName("$name.jpeg", App.APP_DOWN_PATH)
                    }

                    bean.name!!.lowercase(Locale.getDefault()).endsWith(".jpg") -> {
                        FileFormatUtil.getAvailableFileName("$name.jpg", App.APP_DOWN_PATH)
                    }

                    else -> {
                        FileFormatUtil.getAvailableFileName("$name.jpg", App.APP_DOWN_PATH)
                    }
                }
                val bitmap = FileFormatUtil.getBitmapFromPath(bean.path!!, true)
                this.compressBitmap = bitmap
                // A source that cannot be decoded fails at once; otherwise the percentage becomes
                // a ratio, 70 giving 0.7.
                if (bitmap == null) onConvertFailed(view, bean) else compressImageAndSave(bitmap, compressSize.toInt() * 0.01f, bean)

            } else if (toolTitle == "视频压缩") {
                convertVideoFile(compressSize.toInt() * 0.01f, bean)

            } else if (toolTitle == "图片格式转换" && !ToolRegistry.getInstance().isServerFormat(targetFormat)) {
                processImageFile(bean, "img2img")
            } else if (toolTitle == "TIF转图片" && !ToolRegistry.getInstance().isServerFormat(targetFormat)) {
                processImageFile(bean, "img2img")
            } else if (toolTitle == "WEBP转图片") {
                processImageFile(bean, "img2img")
            } else {
                processPdfFile(bean, view)
            }

        } else if (!found) {
            checkAllFinished()
        }
    }

    // Opening the PDF throws when it needs a password
    @Throws(IOException::class)
    fun checkPdfPassword(path: String?, password: String?, bean: FileInForBean?) {
        val readingFlag = PdfReader.unethicalreading
        val bytes = password?.toByteArray()
        // A null password passes null bytes; an empty string passes an empty byte array.
        PdfReader(path, bytes)
    }

    /**
     * Wraps the single path in a one-item JSON list and opens the image preview at position 0.
     */
    fun previewImage(path: String?) {
        val folderFiles = ArrayList<FolderFileBean>()
        val item = FolderFileBean()
        item.path = path
        folderFiles.add(item)
        val intent = Intent(this, ImageYuLan2Activity::class.java)
        intent.putExtra("data", Gson().toJson(folderFiles))
        intent.putExtra("pos", 0)
        intent.putExtra("handleType", handleType)
        startActivity(intent)
    }

    /**
     * Looks a view up once and caches it; a view that is not found is not cached, so it is looked
     * up again on the next call.
     */
    fun findCachedViewById(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    /**
     * Shows where the folder of results was stored and reports status 3 for folderKey each time it
     * opens; its back button opens the folder preview and closes this screen.
     */
    fun showSaveFolderDialog() {
        if (this.saveFolderDialog == null) {
            this.saveFolderDialog = AlertDialog.Builder(this).create()
        }
        this.saveFolderDialog?.show()
        this.saveFolderDialog?.setCanceledOnTouchOutside(true)
        this.saveFolderDialog?.setCancelable(true)
        val dialogWindow = this.saveFolderDialog?.window!!
        dialogWindow.setContentView(com.example.yinleme.cadzhuanhuan.R.layout.dialog_save_folder)
        dialogWindow.setGravity(17)
        dialogWindow.decorView.setPadding(0, 0, 0, 0)
        dialogWindow.setWindowAnimations(com.example.yinleme.cadzhuanhuan.R.style.dialogWindowAnim)
        val attributes = dialogWindow.attributes
        attributes.dimAmount = 0.2f
        attributes.width = -1
        attributes.horizontalMargin = 0.0f
        dialogWindow.attributes = attributes
        dialogWindow.setBackgroundDrawableResource(com.example.yinleme.cadzhuanhuan.R.color.transparency)
        dialogWindow.clearFlags(131080)
        val textView = dialogWindow.findViewById<View>(com.example.yinleme.cadzhuanhuan.R.id.dialog_save_folder_save_title) as TextView
        val textView2 = dialogWindow.findViewById<View>(com.example.yinleme.cadzhuanhuan.R.id.dialog_save_folder_back) as TextView
        textView.text = "文件储存位置：文件库/$folderName"
        reportFileStatus("3", folderKey)
        // Opens the folder by App.APP_FOLDER_PATH plus folderName, without a trailing slash.
        textView2.setOnClickListener {
            val intent = Intent(this, ImageFolderYulanActivity::class.java)
            intent.putExtra("path", App.APP_FOLDER_PATH + folderName)
            intent.putExtra("title", "预览图片")
            intent.putExtra("handleType", handleType)
            startActivity(intent)
            finish()
            saveFolderDialog?.dismiss()
        }
    }

    /**
     * Asks for the password of a protected PDF. Cancel fails the file; OK tests the password
     * locally first and only uploads when the PDF opens with it.
     */
    fun showPasswordDialog(bean: FileInForBean, layout: View) {
        if (this.passwordDialog == null) {
            this.passwordDialog = AlertDialog.Builder(this).create()
        }
        this.passwordDialog?.show()
        this.passwordDialog?.setCanceledOnTouchOutside(true)
        this.passwordDialog?.setCancelable(true)
        val dialogWindow = this.passwordDialog?.window!!
        dialogWindow.setContentView(com.example.yinleme.cadzhuanhuan.R.layout.dialog_pwd_edit)
        dialogWindow.setBackgroundDrawableResource(com.example.yinleme.cadzhuanhuan.R.color.transparency)
        dialogWindow.clearFlags(131080)
        val editText = dialogWindow.findViewById<View>(com.example.yinleme.cadzhuanhuan.R.id.dialog_pwd_edit_edit) as EditText
        val imageView = dialogWindow.findViewById<View>(com.example.yinleme.cadzhuanhuan.R.id.dialog_pwd_edit_image) as ImageView
        val okView = dialogWindow.findViewById<View>(com.example.yinleme.cadzhuanhuan.R.id.dialog_pwd_edit_ok) as TextView
        val hintView = dialogWindow.findViewById<View>(com.example.yinleme.cadzhuanhuan.R.id.dialog_pwd_edit_hint) as TextView
        val cancelView = dialogWindow.findViewById<View>(com.example.yinleme.cadzhuanhuan.R.id.dialog_pwd_edit_cancel) as TextView
        // Toggles between showing and hiding the text and swaps the eye icon; passwordVisible is
        // flipped after the change, so it always describes the current state.
        imageView.setOnClickListener {
            if (!passwordVisible) {
                applyTransformation(
                    com.example.yinleme.cadzhuanhuan.R.drawable.open_eye,
                    HideReturnsTransformationMethod.getInstance(),
                    editText
                )
            } else {
                applyTransformation(
                    com.example.yinleme.cadzhuanhuan.R.drawable.close_eye,
                    PasswordTransformationMethod.getInstance(),
                    editText
                )
            }
            // Changing the transformation moves the cursor, so it is put back at the end of the
            // text.
            editText.setSelection(editText.text.length)
            imageView.setImageDrawable(iconDrawable)
            passwordVisible = !passwordVisible
        }
        cancelView.setOnClickListener {
            onConvertFailed(layout, bean)
            passwordDialog?.dismiss()
        }
        // Recycles the last eye icon bitmap when the dialog closes and clears the image view so it
        // no longer draws the recycled bitmap.
        passwordDialog?.setOnDismissListener {
            if (iconBitmap != null) {
                if (!iconBitmap?.isRecycled!!) {
                    iconDrawable?.callback = null
                    iconBitmap?.recycle()
                    iconBitmap = null
                    imageView.setImageDrawable(null)
                }
            }
        }
        // An empty field only shows a toast and keeps the dialog open.
        okView.setOnClickListener {
            if (editText.text.toString().isEmpty()) {
                ToastUtils.show("请输入密码!")
            } else {
                // A wrong password shows the hint line and keeps the dialog open; any other
                // exception leaves the dialog unchanged.
                try {
                    this.checkPdfPassword(bean.path, editText.text.toString(), bean)
                    getServiceAddress(bean, editText.text.toString(), layout)
                    passwordDialog?.dismiss()
                } catch (e: Exception) {
                    if (e.message.toString().contains("password")) {
                        hintView.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    /**
     * Builds the multipart upload: common fields for normal uploads, tool-specific fields chosen
     * by title, and the file itself. Branches that use password with a non-null assertion need the
     * caller to pass a non-null value, which the callers here do.
     */
    fun buildRequestBody(
        fileInForBean: FileInForBean,
        password: String?,
        serviceBean: ServiceAddressBean
    ): MultipartBody {
        // 20 random decimal digits whose MD5 serves as the new file_key, or as the request id on
        // the OCR path.
        val random = SecureRandom()
        var randomDigits = ""
        for (i in 0..19) {
            randomDigits += random.nextInt(10)
        }
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        // The OCR path sends none of the user, secret, server and key fields.
        if (!ocrCheck) {
            builder.addFormDataPart("userid", app.account)
            builder.addFormDataPart("AppSecret", serviceBean.data.appSecret)
            builder.addFormDataPart("serverid", serviceBean.data.serverid)
            builder.addFormDataPart("file_key", EncryptUtils.encryptMD5ToString(randomDigits))
        }

        when (toolTitle) {
            "CAD版本转换" -> {
                builder.addFormDataPart("data_format", dataFormat)
                builder.addFormDataPart("data_version", dataVersion)
                AppLogger.logTag("data_format", "$dataFormat:$dataVersion")
            }
            "CAD转PDF" -> {
                // The four CAD to PDF options are joined with a bar in this order; with the
                // default size and quality the value ends with 1152*864|100.
                builder.addFormDataPart("data_format", "$colorType|$colorValue|$pdfDataFormat|$pdfQuality")
            }
            "OFD转图片" -> builder.addFormDataPart("data_format", imageDataFormat)
            "PDF转图片" -> {
                builder.addFormDataPart("data_format", "png")
                builder.addFormDataPart("page_type", pageType)
                builder.addFormDataPart("page_value", pageValue)
                builder.addFormDataPart("merge_all", mergeAll)
                builder.addFormDataPart("data_quality", dataQuality)
                builder.addFormDataPart("password", password!!)
            }
            "PPT转图片" -> {
                builder.addFormDataPart("data_format", "jpg")
                builder.addFormDataPart("page_type", pageType)
                // A page list is only sent when pages were chosen with appoint; any other page
                // type sends an empty page_value.
                if (pageType == "appoint") {
                    builder.addFormDataPart(
                        "page_value",
                        pageValue
                    )
                } else {
                    builder.addFormDataPart("page_value", "")
                }
                builder.addFormDataPart("merge_all", mergeAll)
                builder.addFormDataPart("data_quality", dataQuality)
            }
            "RAW转图片" -> builder.addFormDataPart("data_format", targetFormat)
            "TIF转图片" -> builder.addFormDataPart("data_format", targetFormat)
            "Word压缩" -> builder.addFormDataPart("quality", compressSize)
            "Word转图片" -> {
                builder.addFormDataPart("data_format", "jpg")
                builder.addFormDataPart("page_type", pageType)
                if (pageType == "appoint") {
                    builder.addFormDataPart(
                        "page_value",
                        pageValue
                    )
                } else {
                    builder.addFormDataPart("page_value", "")
                }
                builder.addFormDataPart("merge_all", mergeAll)
                builder.addFormDataPart("data_quality", dataQuality)
            }
            "WPS转PDF" -> {
                builder.addFormDataPart("page_type", "")
                builder.addFormDataPart("page_value", "")
            }
            "PDF转Html" -> {
                builder.addFormDataPart("page_type", "")
                builder.addFormDataPart("page_value", "")
                builder.addFormDataPart("password", password!!)
            }
            "PDF转Word" -> {
                // OCR upload fields: the request id, the user id and a sign made from the MD5 of
                // the request id, the user id, doc and a fixed suffix.
                if (ocrCheck) {
                    val requestId = EncryptUtils.encryptMD5ToString(randomDigits)
                    builder.addFormDataPart("ReqeustId", requestId)
                    builder.addFormDataPart("CheckOff", "false")
                    // An empty account or one equal to 0 is sent as seven zeros.
                    val userId = if (app.account.isNotEmpty() && app.account != "0") {
                        app.account
                    } else {
                        "0000000"
                    }
                    builder.addFormDataPart("UserId", userId)
                    builder.addFormDataPart("OutType", "doc")
                    EncryptUtils.encryptMD5ToString("eeeee1111docYOUR_SIGN_SALT")
                    builder.addFormDataPart("Sign", EncryptUtils.encryptMD5ToString(requestId + userId + "docYOUR_SIGN_SALT"))
                } else {
                    builder.addFormDataPart("data_format", "docx")
                    builder.addFormDataPart("page_type", "")
                    builder.addFormDataPart("page_value", "")
                    builder.addFormDataPart("data_ocr", "")
                    builder.addFormDataPart("data_quality", "")
                    builder.addFormDataPart("password", password!!)
                }
            }
            "图片格式转换" -> builder.addFormDataPart("data_format", targetFormat)
            "XPS转PDF" -> {
                builder.addFormDataPart("page_type", "")
                builder.addFormDataPart("page_value", "")
            }
            "DWF" -> {}
            "图片" -> {
                builder.addFormDataPart("data_format", "$imageDataFormat|$colorType|$colorValue|$imageSize")
                builder.addFormDataPart("data_quality", dataQuality)
            }
            "PDF压缩" -> {
                builder.addFormDataPart("quality", compressSize)
                builder.addFormDataPart("password", password!!)
            }
            "PPT压缩" -> builder.addFormDataPart("quality", compressSize)
            "PDF解密" -> builder.addFormDataPart("password", password!!)
            "OFD转PDF" -> {}
            "Excel转PDF" -> {
                builder.addFormDataPart("page_type", "")
                builder.addFormDataPart("page_value", "")
            }
            "转成PDF" -> {}
            "转成TXT" -> {}
            "JPG转PNG" -> builder.addFormDataPart("data_format", targetFormat)
            "转成Word" -> {}
            "PDF转Excel" -> {
                builder.addFormDataPart("data_format", "xlsx")
                builder.addFormDataPart("page_type", "")
                builder.addFormDataPart("page_value", "")
                builder.addFormDataPart("password", password!!)
            }
            "PDF删减水印" -> builder.addFormDataPart("password", password!!)
            "图片压缩" -> builder.addFormDataPart("data_quality", compressSize)
            "TXT转PDF" -> {
                builder.addFormDataPart("page_type", "")
                builder.addFormDataPart("page_value", "")
            }
            "视频压缩" -> {}
            "PDF转CAD" -> {
                builder.addFormDataPart("data_format", dataFormat)
                builder.addFormDataPart("page_type", pageType)
                builder.addFormDataPart("page_value", pageValue)
                builder.addFormDataPart("merge_all", mergeAll)
                builder.addFormDataPart("data_version", dataVersion)
                builder.addFormDataPart("password", password!!)
            }
            "PDF转PPT" -> {
                builder.addFormDataPart("data_format", "pptx")
                builder.addFormDataPart("page_type", "")
                builder.addFormDataPart("page_value", "")
                builder.addFormDataPart("password", password!!)
            }
            "PDF转TXT" -> {
                builder.addFormDataPart("page_type", "")
                builder.addFormDataPart("page_value", "")
                builder.addFormDataPart("password", password!!)
            }
            "Word转PDF" -> {
                builder.addFormDataPart("page_type", "")
                builder.addFormDataPart("page_value", "")
            }
            "PPT转PDF" -> {
                builder.addFormDataPart("page_type", "")
                builder.addFormDataPart("page_value", "")
            }
            "HEIC转图片" -> builder.addFormDataPart("data_format", heicFormat)
            "WEBP转图片" -> builder.addFormDataPart("data_format", targetFormat)
            "CAD转图片" -> {
                AppLogger.log("CAD转图片:$imageDataFormat|$colorType|$colorValue|$imageSize|$cadDataQuality")
                // The CAD image options are sent joined with bars as format, color type, color
                // value and size, with the quality in its own field.
                builder.addFormDataPart("data_format", "$imageDataFormat|$colorType|$colorValue|$imageSize")
                builder.addFormDataPart("data_quality", cadDataQuality)
            }
            "Excel转图片" -> {
                builder.addFormDataPart("data_format", "jpg")
                builder.addFormDataPart("page_type", pageType)
                if (pageType == "appoint") {
                    builder.addFormDataPart(
                        "page_value",
                        pageValue
                    )
                } else {
                    builder.addFormDataPart("page_value", "")
                }
                builder.addFormDataPart("merge_all", mergeAll)
                builder.addFormDataPart("data_quality", dataQuality)
            }
            "GIF转图片" -> builder.addFormDataPart("data_format", targetFormat)
        }
        // The source is streamed as application/octet-stream under its own file name.
        val file = File(fileInForBean.path)
        val body: RequestBody =
            RequestBody.create(MediaType.parse("application/octet-stream"), file)
        // The OCR service expects the part named File; all other uploads use file.
        if (ocrCheck) {
            builder.addFormDataPart("File", file.name, body)
        } else {
            builder.addFormDataPart("file", file.name, body)
        }
        return builder.build()
    }
}
