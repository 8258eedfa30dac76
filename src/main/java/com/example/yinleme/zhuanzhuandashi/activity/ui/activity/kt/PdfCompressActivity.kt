/*
 * Lets the user pick a quality percentage for one file handed over in the intent, shows the
 * original and estimated sizes, and then compresses the file. For the titles "图片压缩" and "视频压缩" the
 * work runs on the device. The activity records the job with uploadFile, then a worker thread
 * re-encodes the bitmap or runs a command built from the video's streams. The thread sets
 * `compressed` and posts message 1, which the main-thread handler turns into
 * ConvertSuccessActivity or a failure report. Every other title fetches a service address and
 * hands SocketConvertManager a multipart body plus the API path from getCompressApiPath.
 * fetchFileCount, fetchUserInfo and checkFileCountQuota form a quota chain, and each of them ends
 * in that same start step or in a size or VIP dialog.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.TimeUtils
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean
import com.example.yinleme.zhuanzhuandashi.bean.FileCountBean
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.bean.MyBean
import com.example.yinleme.zhuanzhuandashi.bean.ServiceAddressBean
import com.google.gson.Gson
import com.liulishuo.filedownloader.util.FileDownloadUtils
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONObject
import unnamed.ApiClient
import unnamed.AppLogger
import unnamed.AppStateUtils
import unnamed.CompressPresenter
import unnamed.FileFormatUtil
import unnamed.ToolRegistry
import unnamed.FileOperationUtils
import unnamed.ImageLoaderUtils
import unnamed.SocketConvertManager
import unnamed.StatisticsManager
import unnamed.ToastUtils
import unnamed.ew
import unnamed.hw

/**
 * Holds the user's choices (quality, title, type, password) and the job's results (outputName,
 * outputPath, fileKey, compressed) in mutable fields. The worker threads, the Rx callbacks and the
 * dialogs all read and write these fields, so a value must be set before the step that reads it.
 */
class PdfCompressActivity : BaseActivity<CompressPresenter>() {
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread. So the worker threads post here to get back onto the UI thread. Message 1
     * means a local compression attempt has ended; message 2 only closes the loading dialog.
     */
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                1 -> {
                    // `compressed` is written by the worker thread before it sends message 1. A
                    // false value covers both a failed command and any exception, since the
                    // workers swallow exceptions and still post.
                    if (compressed) {
                        val intent = Intent(this@PdfCompressActivity, ConvertSuccessActivity::class.java)
                        intent.putExtra("path", outputPath)
                        intent.putExtra("title", title)
                        intent.putExtra("down", "")
                        intent.putExtra("filekey", fileKey)
                        intent.putExtra("type", type)
                        startActivity(intent)
                        finish()
                    } else {
                        // Status "2" is reported under the fileKey that was generated just before
                        // uploadFile recorded the job, so the report and the record share one key.
                        reportCompressStatus("2")
                        ToastUtils.show("压缩失败!")
                    }
                    // The loading dialog is dismissed in both branches, including after finish()
                    // on success.
                    dismissLoadingDialog()
                }

                2 -> dismissLoadingDialog()
            }
        }
    }
    /**
     * Quality percentage kept as text. Every use parses it with Integer.parseInt and scales it by
     * 0.01, so "70" becomes a factor of 0.7. The seek bar listener keeps it at 5 or more.
     */
    private var quality = "70"
    /**
     * Starts false and is only ever set to true, by startVideoCompressThread or by compressBitmap
     * after the output file is written.
     */
    private var compressed = false
    /**
     * Full output file path. Video sets it in startCompress before the thread starts; images set
     * it inside compressBitmap.
     */
    private var outputPath = ""
    /**
     * Filled only for the image and video titles, through getAvailableFileName under
     * App.APP_DOWN_PATH. For server-side titles it stays empty.
     */
    private var outputName = ""
    private var title = ""
    /**
     * Parsed once from the "data" extra. Later code dereferences it with !!, so a missing or
     * unparsable extra throws at the first such use.
     */
    private var fileBean: FileInForBean? = null
    /**
     * Sent to the server only for the "PDF压缩" title, in buildUploadBody.
     */
    private var password = ""
    /**
     * Created on first use by showImageHintDialog and then reused, so repeated taps show the same
     * dialog instead of stacking new ones.
     */
    private var dialog: AlertDialog? = null
    /**
     * Decoded only for the image title in onCreate; startCompress relies on it being non-null
     * there.
     */
    private var bitmap: Bitmap? = null
    private var type = ""
    /**
     * Lowercase MD5 hex string made fresh before each local compression. uploadFile sends it with
     * the record, and reportCompressStatus reuses it.
     */
    private var fileKey = ""

    override fun createPresenter(): CompressPresenter {
        return CompressPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.example.yinleme.cadzhuanhuan.R.layout.activity_pdf_compress)
        findViewById<View>(R.id.layout_status_height).getLayoutParams().height = FileFormatUtil.getStatusBarHeight(
            this
        )
        // The file description arrives as a JSON string in the "data" extra and is mapped onto
        // FileInForBean.
        fileBean = Gson().fromJson<FileInForBean>(
            getIntent().getStringExtra("data"),
            FileInForBean::class.java
        )
        // Kotlin's toString() on a null String? returns the text "null", so a missing extra yields
        // "null", not an empty string. The title then matches none of the branches below.
        title = getIntent().getStringExtra("title").toString()
        password = getIntent().getStringExtra("password").toString()
        // The two size labels below show the original size and the estimate size * quality * 0.01;
        // for example, 2,000,000 bytes at the default "70" shows about 1,400,000 bytes.
        type = getIntent().getStringExtra("type").toString()
        (findViewById<View?>(R.id.activity_pdf_compress_name) as TextView).setText(fileBean?.name)
        (findViewById<View?>(R.id.activity_pdf_compress_size) as TextView).setText(
            FileFormatUtil.formatFileSize(
                fileBean!!.size
            )
        )
        (findViewById<View?>(R.id.activity_pdf_compress_size2) as TextView).setText(
            FileFormatUtil.formatFileSize(
                (fileBean!!.size * Integer.parseInt(quality) * 0.01f).toLong()
            )
        )
        findViewById<TextView>(R.id.activity_pdf_compress_size).setSelected(true)
        (findViewById<View?>(R.id.activity_pdf_compress_title) as TextView).setText(title)
        // Image title: swaps the generic icon for a preview of the file, decodes the bitmap once
        // for later compression, and picks the output name.
        if (title == "图片压缩") {
            findViewById<ImageView>(R.id.activity_pdf_compress_image).setVisibility(View.GONE)
            findViewById<ImageView>(R.id.activity_pdf_compress_image2).setVisibility(
                View.VISIBLE
            )
            ImageLoaderUtils.loadImage(
                fileBean?.path,
                findViewById<ImageView?>(R.id.activity_pdf_compress_image2) as ImageView?,
                com.example.yinleme.cadzhuanhuan.R.drawable.image_default
            )
            bitmap = FileFormatUtil.getBitmapFromPath(fileBean?.path!!, true)
            // substringBeforeLast keeps inner dots, so "photo.v2.png" gives "photo.v2".
            val tempName = fileBean!!.name.substringBeforeLast(".")
            // compressBitmap always writes JPEG, so a .png source is saved under a .jpg name;
            // "logo.png" becomes "logo.jpg", or another free name that getAvailableFileName
            // returns.
            if (fileBean!!.name.lowercase().endsWith(".png")) {
                outputName = FileFormatUtil.getAvailableFileName("$tempName.jpg", App.APP_DOWN_PATH)
            } else if (fileBean!!.name.lowercase().endsWith(".PNG")) {
                outputName = FileFormatUtil.getAvailableFileName("$tempName.jpg", App.APP_DOWN_PATH)
            } else if (fileBean!!.name.lowercase().endsWith(".jpeg")) {
                // A .jpeg source keeps its own extension; only this suffix is preserved.
                outputName = FileFormatUtil.getAvailableFileName("$tempName.jpeg", App.APP_DOWN_PATH)
            } else if (fileBean!!.name.lowercase().endsWith(".jpg")) {
                outputName = FileFormatUtil.getAvailableFileName("$tempName.jpg", App.APP_DOWN_PATH)
            } else {
                // Any other suffix, for example ".webp", also ends up as .jpg, matching the JPEG
                // bytes that compressBitmap writes.
                outputName = FileFormatUtil.getAvailableFileName("$tempName.jpg", App.APP_DOWN_PATH)
            }
        } else {
            // Non-image titles show a tool icon chosen from the file type of the path instead of a
            // preview.
            ImageLoaderUtils.loadImage(
                ToolRegistry.getInstance()
                    .getToolIcon(this, FileFormatUtil.getFileType(fileBean?.path), 2),
                findViewById<ImageView?>(R.id.activity_pdf_compress_image) as ImageView?,
                com.example.yinleme.cadzhuanhuan.R.drawable.image_default
            )
        }
        findViewById<ImageView>(R.id.activity_pdf_compress_back)
            .setOnClickListener(View.OnClickListener { v: View? -> finish() })
        // Video title: hides the PDF-specific options row, shows the video hint, and builds an
        // output name that keeps the source extension.
        if (title == "视频压缩") {
            findViewById<LinearLayout>(R.id.activity_pdf_compress_pdfselect).setVisibility(
                View.GONE
            )
            findViewById<TextView>(R.id.activity_pdf_compress_video_hint).setVisibility(View.VISIBLE)
            // Unlike the image branch, this cuts at the first dot, so "clip.final.mp4" gives the
            // base name "clip".
            val tempName = fileBean!!.name.substring(0, fileBean!!.name.indexOf("."))
            outputName = FileFormatUtil.getAvailableFileName(
                tempName + "." + FileFormatUtil.getFileType(fileBean!!.name),
                App.APP_DOWN_PATH
            )
        }
        // The seek bar only updates `quality` and its percentage label while moving. The size
        // estimate is refreshed in onStopTrackingTouch.
        findViewById<SeekBar>(R.id.activity_pdf_compress_seekbar).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, b: Boolean) {
                // Values below 5 are clamped. Dragging to 3 stores "5" and moves the bar back to
                // 5, which calls this listener again with progress 5 through the else branch.
                if (progress < 5) {
                    quality = "5"
                    findViewById<SeekBar>(R.id.activity_pdf_compress_seekbar).setProgress(
                        5
                    )
                } else {
                    quality = progress.toString()
                }
                (findViewById<View?>(R.id.activity_pdf_compress_number) as TextView).setText("$quality%")
            }


            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            // Recomputes the estimate with the same formula as onCreate, once the finger lifts, so
            // it reflects the final value.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                (findViewById<View?>(R.id.activity_pdf_compress_size2) as TextView).setText(
                    FileFormatUtil.formatFileSize(
                        (fileBean!!.size * Integer.parseInt(quality) * 0.01f).toLong()
                    )
                )
            }
        })
        // Records that this page was opened, keyed by the "type" extra.
        StatisticsManager.getInstance().trackPageOpen(this, type)
        // The confirm button shows the loading dialog first, then branches. The two local titles
        // compress on the device, and every other title needs a server address before any upload.
        findViewById<TextView>(R.id.activity_pdf_compress_ok)
            .setOnClickListener(View.OnClickListener { view: View? ->
                showLoadingDialog()
                if (title == "视频压缩" || title == "图片压缩") {
                    startCompress()
                } else {
                    fetchServiceAddress()
                }
            })

        // Prefetches the converted count once, only when none is cached and the flag allows it.
        // mType "1" makes FileCountConsumer store the count without starting anything.
        if (App.convertedCount == 0 && AppStateUtils.isCountPrefetchEnabled()) {
            fetchFileCount("1")
        }
        // The output directory must exist before compressBitmap or the video command writes into
        // it.
        FileFormatUtil.createDir(App.APP_DOWN_PATH)
    }

    /**
     * 压缩文件
     */
    fun startCompress() {
        // Video: the key hashes IMEI, output name, current millis and a 10-character random code,
        // so two runs on the same file get different keys.
        if (title == "视频压缩") {
            fileKey = EncryptUtils.encryptMD5ToString(
                app.getImei() + outputName + System.currentTimeMillis() + FileFormatUtil.getRandomCode(10)
            ).lowercase()
            // The record goes out before compression starts, and its result is ignored, so
            // compression proceeds even if recording fails.
            uploadFile("videocompress")
            // Must be assigned before the thread starts, because the thread copies outputPath into
            // the command's output argument.
            outputPath = App.APP_DOWN_PATH + outputName
            startVideoCompressThread()
        } else if (title == "图片压缩") {
            // PNG input needs a confirmation first, because it will be saved as JPEG. The loading
            // dialog is closed here, and the dialog's OK button opens it again.
            if (fileBean!!.name.lowercase().endsWith(".png")) {
                dismissLoadingDialog()
                showImageHintDialog(
                    bitmap!!,
                    Integer.parseInt(quality) * 0.01f
                )
            } else {
                // Non-PNG images follow the same key, record, then compress order as video.
                // outputPath is assigned later, inside compressBitmap.
                fileKey = EncryptUtils.encryptMD5ToString(
                    app.getImei() + outputName + System.currentTimeMillis() + FileFormatUtil.getRandomCode(10)
                ).lowercase()
                uploadFile("imagecompress")
                startBitmapCompressThread(
                    bitmap!!,
                    Integer.parseInt(quality) * 0.01f
                )
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the socket conversion manager when leaving the screen, and deletes the file at
        // the downloader's temp path for an empty name.
        SocketConvertManager.getInstance().release()
        File(FileDownloadUtils.getTempPath("")).delete()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * 压缩视频
     */
    fun startVideoCompressThread() {
        // Runs the video job off the main thread. Any exception jumps past the success flag, and
        // the thread still posts message 1, so the UI always leaves the loading state.
        Thread(Runnable {
            try {
                val jsonObject: JSONObject?
                val mInfo = hw.b(fileBean!!.path).q()
                // The value returned by the chain is read as JSON: a "streams" array gives the
                // dimensions, and a "format" object gives the duration.
                val jsonObjectInfo = mInfo.a()
                val jsonArray = jsonObjectInfo.optJSONArray("streams")
                // When the first stream's codec_name is "aac" or "mp3", the dimensions are read
                // from the second stream instead. A file with only one stream then throws and ends
                // as a failure.
                if ((jsonArray.getJSONObject(0).optString("codec_name") == "aac")
                    || (jsonArray.getJSONObject(0).optString("codec_name") == "mp3")
                ) {
                    jsonObject = jsonArray.getJSONObject(1)
                } else {
                    jsonObject = jsonArray.getJSONObject(0)
                }
                // 当前分辨率
                var width = Integer.parseInt(jsonObject.optString("width"))
                var height = Integer.parseInt(jsonObject.optString("height"))

                // Each dimension is halved, and an odd result is raised by one. A 1918x1078 source
                // gives 959x539, which becomes 960x540.
                width = width / 2
                height = height / 2

                if (width % 2 != 0) {
                    width += 1;
                }
                if (height % 2 != 0) {
                    height += 1;
                }
                // 压缩视频
                val input = fileBean!!.path
                // Target output size in bytes, the same size * quality * 0.01 estimate shown on
                // screen.
                val mediaName = (fileBean!!.size * Integer.parseInt(quality) * 0.01f).toLong()
                val output = outputPath
                // The chosen size spread over the whole duration, as an average video bit rate
                val bitRate = (mediaName * 8 / jsonObjectInfo.optJSONObject("format")!!.optString("duration").toDouble()).toLong()
                // For a 7,000,000-byte target over a duration of 70.0, bitRate is 7,000,000 * 8 /
                // 70 = 800,000. A 1920x1080 source then yields scale=960:540.
                val cmd = "-i '$input' -b:v $bitRate -vf scale=$width:$height -y '$output'"
                AppLogger.log("comm==$cmd")
                val l = ew.a(cmd).l()
                // Only a result code of 0 marks success. Any other code leaves `compressed` false,
                // and the handler reports status "2".
                if (l.a() == 0) {
                    compressed = true
                }
            } catch (e: Exception) {
            }
            // Posted whether the attempt succeeded or threw, so message 1 is the only completion
            // signal.
            val message: Message = Message()
            message.what = 1
            handler.sendMessage(message)
        }).start()
    }

    /**
     * 压缩图片
     */
    fun startBitmapCompressThread(image: Bitmap, coefficient: Float) {
        // Same contract as the video thread. compressBitmap sets `compressed` itself, and an
        // exception simply leaves it false.
        Thread(Runnable {
            try {
                compressBitmap(
                    image, coefficient
                )
            } catch (e: Exception) {
            }
            val message: Message = Message()
            message.what = 1
            handler.sendMessage(message)
        }).start()
    }

    /**
     * Sends a status for the current fileKey without waiting on it. Failures become an empty
     * BaseSocketBean, and both consumers ignore what they receive.
     */
    fun reportCompressStatus(status: String) {
        ApiClient.getApi().updateFileStatus(
            app.getToken(), fileKey, status
        ).subscribeOn(Schedulers.io()).observeOn(
            AndroidSchedulers.mainThread()
        ).onErrorReturn(SocketFallbackMapper).doOnNext(SocketSuccessConsumer)
            .doOnError(SocketFailureConsumer).subscribe()
    }

    /**
     * 上传文件
     */
    fun uploadFile(handlerType: String) {
        // Registers the job on the server with fileKey, outputName, the source "local", the
        // handler type, the source file size, account, IMEI, device model, package name and
        // version. The reply is ignored.
        val appPackageName = AppUtils.getAppPackageName()
        ApiClient.getApi().addConvertRecord(
            fileKey,
            outputName,
            "local",
            handlerType,
            FileOperationUtils.getFileSize(fileBean?.path!!).toString(),
            app.getAccount(),
            app.getImei(),
            FileFormatUtil.getDeviceModel(),
            appPackageName,
            AppUtils.getAppVersionName()
        ).subscribeOn(Schedulers.io()).observeOn(
            AndroidSchedulers.mainThread()
        ).onErrorReturn(SocketErrorMapper).doOnNext(SocketResultConsumer)
            .doOnError(SocketErrorConsumer).subscribe()
    }

    /**
     * 获取接口
     */
    fun getCompressApiPath(): String {
        // Maps the screen title to the server endpoint passed to SocketConvertManager. An
        // unmatched title, including the "null" from a missing extra, returns an empty path.
        when (title) {
            "PDF压缩" -> {
                return "/pdf/compress"
            }

            "Word压缩" -> {
                return "/doc/wordcompress"
            }

            "PPT压缩" -> {
                return "/doc/pptcompress"
            }

            "图片压缩" -> {
                return "/img/compress"
            }

            "视频压缩" -> {
                return "/doc/videocompress"
            }
        }
        return ""
    }

    /**
     * mType 为 "2" 时继续校验转换次数
     */
    fun fetchFileCount(mType: String) {
        // Asks for the converted count with fixed arguments. A failed request becomes an empty
        // FileCountBean through FileCountErrorMapper, and then flows into FileCountConsumer like a
        // normal reply.
        ApiClient.getApi().getFileCount(
            app.getImei(), "0", "1", "", "0"
        ).subscribeOn(Schedulers.io()).observeOn(
            AndroidSchedulers.mainThread()
        ).onErrorReturn(FileCountErrorMapper)
            .doOnNext(FileCountConsumer(mType, this)).doOnError {
                dismissLoadingDialog()
            }.subscribe()
    }

    /**
     * The loading dialog is closed as soon as any reply arrives. Only code 1 with non-null data
     * starts the upload; other cases show the server message or a fixed error text.
     */
    fun fetchServiceAddress() {
        ApiClient.getApi().getServiceAddress().subscribeOn(Schedulers.io()).observeOn(
            AndroidSchedulers.mainThread()
        ).onErrorReturn(ServiceAddressErrorMapper).doOnNext { b: ServiceAddressBean? ->
            dismissLoadingDialog()
            if (b != null) {
                if (b.code == 1) {
                    if (b.data != null) {
                        // The multipart body is built at this moment, so the quality, password and
                        // file chosen at the time of the tap are what gets sent.
                        SocketConvertManager.getInstance().startConvert(
                            this@PdfCompressActivity,
                            fileBean,
                            b,
                            findViewById<TextView?>(R.id.activity_pdf_compress_hint) as TextView,
                            title,
                            buildUploadBody(b),
                            getCompressApiPath(),
                            type,
                            findViewById<TextView?>(R.id.activity_pdf_compress_redown) as TextView,
                            false
                        )
                    } else {
                        ToastUtils.show("获取转换地址失败!")
                    }
                } else {
                    ToastUtils.show(b.msg)
                }
            } else {
                ToastUtils.show("服务异常!")
            }
            Unit
        }.doOnError {
            dismissLoadingDialog()
            ToastUtils.show("服务异常!")
        }.subscribe()
    }

    // 压缩文件上传使用的参数
    fun buildUploadBody(bean: ServiceAddressBean): MultipartBody {
        // Builds a 20-character string of random digits. Math.random() * 10 lies in [0, 10), so
        // each digit is 0 to 9. The MD5 of this string becomes the form's file_key, which is
        // separate from the fileKey field.
        var file_key = ""
        for (i in 0..19) {
            file_key += (Math.random() * 10).toInt()
        }
        val builder: MultipartBody.Builder =
            MultipartBody.Builder().setType(MultipartBody.FORM)
        builder.addFormDataPart("userid", app.getAccount())
        builder.addFormDataPart("AppSecret", bean.data.appSecret)
        builder.addFormDataPart("serverid", bean.data.serverid)
        builder.addFormDataPart("file_key", EncryptUtils.encryptMD5ToString(file_key))
        // Non-VIP users ("0") get a page cap only when page limiting is enabled; the field carries
        // App.freePageCount.
        if (AppStateUtils.isPageLimitEnabled(this) && App.isVip == "0") {
            builder.addFormDataPart("page_value", App.freePageCount.toString())
        }
        // The quality field name depends on the title: "data_quality" for images, "quality" for
        // PDF, Word and PPT, and none for video. Only PDF adds the password.
        when (title) {
            "Word压缩" -> {
                builder.addFormDataPart("quality", quality)
            }

            "PDF压缩" -> {
                builder.addFormDataPart("quality", quality)
                builder.addFormDataPart("password", password)
            }

            "PPT压缩" -> {
                builder.addFormDataPart("quality", quality)
            }

            "图片压缩" -> {
                builder.addFormDataPart("data_quality", quality)
            }
        }
        // The file is attached by reference as application/octet-stream under its own name. OkHttp
        // reads its bytes when the request body is written.
        val file = File(fileBean!!.getPath())
        val requestBody: RequestBody =
            RequestBody.create(MediaType.parse("application/octet-stream"), file)
        builder.addFormDataPart("file", file.getName(), requestBody)
        val requestBody2: MultipartBody = builder.build()
        return requestBody2
    }

    /**
     * Refreshes the user's VIP state into App's shared fields, then decides whether this job may
     * start, must be refused for size, or must show a VIP dialog.
     */
    fun fetchUserInfo() {
        ApiClient.getApi().getUserInfo(app.getToken())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn(UserInfoErrorMapper)
            .doOnNext { b: MyBean? ->
                if (b != null) {
                    if (b.code == 1) {
                        if (b.data != null) {
                            App.isVip = b.data.isvip
                            App.vipType = b.data.vip_type
                            App.getInstance().setAccount(b.data.user_id)
                            App.vipTimes = b.data.vip_times
                            App.freeTimes = b.data.free_times
                            App.nickname = b.data.nickname
                            App.avatar = b.data.avatar
                            App.mobile = b.data.mobile
                            App.haveSingledayPackage = b.data.have_singleday_package
                            // The VIP flag is also persisted, so it outlives this reply.
                            preferences.putString("isVip", App.isVip)
                            if (b.data.isvip == "1") {
                                if (b.data.vip != null) {
                                    App.vipName = b.data.vip.name
                                }
                                // 取出用户限制的权限
                                if (b.data.vip != null && b.data.vip.package_auth != null) {
                                    // The VIP limits arrive as numeric strings. file_maxsize is in
                                    // MB and is compared against bytes below.
                                    App.fileMaxSize =
                                        Integer.parseInt(b.data.vip.package_auth.file_maxsize) // 文件大小限制(MB)
                                    App.fileLimitNum = Integer.parseInt(b.data.vip.package_auth.file_limit_num) // 文件数量限制(个)
                                    App.haveWatermark = Integer.parseInt(b.data.vip.package_auth.have_watermark) // 是否带有水印
                                    App.tableMerge = Integer.parseInt(b.data.vip.package_auth.table_merge) // 表格合并数量(个)
                                    App.batchProcess = Integer.parseInt(b.data.vip.package_auth.batch_process) // 批量处理数量(个)
                                }
                                if (b.data.vip != null && App.vipType == "1") {
                                    // exptime is in seconds, so it is multiplied by 1000 to get
                                    // milliseconds and shown as yyyy-MM-dd followed by the expiry
                                    // suffix.
                                    val sdf = SimpleDateFormat("yyyy-MM-dd")
                                    val sd = TimeUtils.millis2String(b.data.vip.exptime.toLong() * 1000, sdf)
                                    App.vipExpireTime = b.data.vip.exptime
                                    App.vipExpireText = sd + "到期"
                                } else {
                                    // Count-based VIPs instead see their remaining uses, with the
                                    // count wrapped in an HTML font tag.
                                    App.vipExpireText =
                                        "会员：<font color=\"#FB4F4B\">剩余" + App.vipTimes + "次</font>"
                                }
                                // Only server-side titles are size-checked. A fileMaxSize of 50
                                // allows up to 50 * 1024 * 1024 = 52,428,800 bytes.
                                if (title != "视频压缩" && title != "图片压缩") {
                                    if (FileOperationUtils.getFileSize(fileBean?.path) > App.fileMaxSize * 1024 * 1024) {
                                        dismissLoadingDialog()
                                        showFileSizeDialog(FileOperationUtils.getFileSize(fileBean?.path))
                                        return@doOnNext
                                    }
                                }
                                // A file limit of 0 skips the quota call and starts directly. Any
                                // other value goes through checkFileCountQuota.
                                if (App.fileLimitNum == 0) {
                                    if (title == "视频压缩" || title == "图片压缩") {
                                        startCompress()
                                    } else {
                                        fetchServiceAddress()
                                    }
                                } else {
                                    checkFileCountQuota()
                                }
                            } else {
                                // 非会员
                                if (preferences.getInt(
                                        "usercishu",
                                        0
                                    ) < App.userFreeLimit && App.convertedCount <= App.userFreeLimit - 1
                                ) {
                                    // Non-members reach this point only while the stored
                                    // "usercishu" count and App.convertedCount are both below
                                    // App.userFreeLimit. With a limit of 3, counts 0, 1 and 2
                                    // pass.
                                    if (title != "视频压缩" && title != "图片压缩") {
                                        // 104857600 is 100 * 1024 * 1024, the 100M figure in the
                                        // dialog text.
                                        if (FileOperationUtils.getFileSize(fileBean?.path) > 104857600) {
                                            dismissLoadingDialog()
                                            showBatchHintDialog(
                                                "您的文件大小已超过100M,<br />请选择其他文件。",
                                                null,
                                                null
                                            )
                                            return@doOnNext
                                        }
                                    }

                                    if (title == "视频压缩" || title == "图片压缩") {
                                        dismissLoadingDialog()
                                        startCompress()
                                    } else {
                                        fetchServiceAddress()
                                    }
                                } else {
                                    // Over the free limit: a file that is too large gets the size
                                    // dialog and nothing else; otherwise a VIP dialog is offered.
                                    dismissLoadingDialog()
                                    if (title != "视频压缩" && title != "图片压缩") {
                                        if (FileOperationUtils.getFileSize(fileBean?.path) > 104857600) {
                                            showBatchHintDialog(
                                                "您的文件大小已超过100M,<br />请选择其他文件。",
                                                null,
                                                null
                                            )
                                            return@doOnNext
                                        }
                                    }

                                    // Either flag selects the full VIP dialog; otherwise the
                                    // lighter hint dialog is shown.
                                    if (AppStateUtils.shouldShowVipDialog() || AppStateUtils.shouldForceVipDialog()) {
                                        showVipDialog(type)
                                    } else {
                                        showVipHintDialog(type)
                                    }
                                }
                            }
                        } else {
                            dismissLoadingDialog()
                            ToastUtils.show("获取我的信息失败!")
                        }
                    } else if (b.code == 401) {
                        //游客
                        if (preferences.getInt("youkecishu", 0) < App.guestFreeTimes && App.convertedCount <= App.guestFreeTimes - 1) {
                            // Code 401 is treated as a guest. This branch is reached only while
                            // both the stored "youkecishu" count and App.convertedCount are below
                            // App.guestFreeTimes, and the size rule for server titles still
                            // applies.
                            if (title != "视频压缩" && title != "图片压缩") {
                                if (FileOperationUtils.getFileSize(fileBean?.path) > 104857600) {
                                    dismissLoadingDialog()
                                    showBatchHintDialog(
                                        "您的文件大小已超过100M,<br />请选择其他文件。",
                                        null,
                                        null
                                    )
                                    return@doOnNext
                                }
                            }

                            if (title == "视频压缩" || title == "图片压缩") {
                                startCompress()
                            } else {
                                fetchServiceAddress()
                            }
                        } else {
                            dismissLoadingDialog()
                            // An over-limit guest is recorded for statistics before any dialog
                            // appears.
                            StatisticsManager.getInstance().trackLimitReached(this@PdfCompressActivity, type)
                            if (title != "视频压缩" && title != "图片压缩") {
                                if (FileOperationUtils.getFileSize(fileBean?.path) > 104857600) {
                                    showBatchHintDialog(
                                        "您的文件大小已超过100M,<br />请选择其他文件。",
                                        null,
                                        null
                                    )

                                    return@doOnNext
                                }
                            }
                            if (AppStateUtils.shouldShowVipDialog() || AppStateUtils.shouldForceVipDialog()) {
                                showVipDialog(type)
                            } else {
                                showVipHintDialog(type)
                            }
                        }
                    } else {
                        // Any other code shows the server's message and stops.
                        dismissLoadingDialog()
                        ToastUtils.show(b.msg)
                    }
                } else {
                    dismissLoadingDialog()
                    ToastUtils.show("获取我的信息失败!")
                }
            }
            .doOnError {
                dismissLoadingDialog()
                ToastUtils.show("获取我的信息失败!")
            }
            .subscribe()
    }

    /**
     * Second quota check for VIPs with a file limit. With fileLimitNum 10, a reply of 9 starts the
     * job, while 10 or more opens the upgrade dialog.
     */
    fun checkFileCountQuota() {
        ApiClient.getApi().getFileCount(app.getImei(), "0", "0", "1", "1").subscribeOn(
            Schedulers.io()
        ).observeOn(AndroidSchedulers.mainThread()).onErrorReturn(
            FileCountFallbackMapper
        ).doOnNext { bean: FileCountBean? ->
            if (bean != null) {
                if (bean.code == 1) {
                    if (bean.data < App.fileLimitNum) {
                        if (title == "视频压缩" || title == "图片压缩") {
                            startCompress()
                        } else {
                            fetchServiceAddress()
                        }
                    } else {
                        showSizeUpgradeDialog()
                    }
                } else {
                    ToastUtils.show(bean.msg)
                }
            } else {
                ToastUtils.show("服务异常!")
            }
        }.doOnError {
            dismissLoadingDialog()
            ToastUtils.show("服务异常!")
        }.subscribe()
    }

    /**
     * Shows a yes/no prompt that PNG output becomes JPG. Only OK starts the compression; cancel
     * just closes the prompt.
     */
    fun showImageHintDialog(image: Bitmap, coefficient: Float) {
        if (dialog == null) {
            dialog = AlertDialog.Builder(this).create()
        }
        dialog?.show()
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.setCancelable(true)
        val window = dialog?.getWindow()
        // The window's content is replaced after show() with the custom layout, and a transparent
        // background lets its own shape show.
        window?.setContentView(com.example.yinleme.cadzhuanhuan.R.layout.dialog_caozuo_hint)
        window?.setBackgroundDrawableResource(com.example.yinleme.cadzhuanhuan.R.color.transparency)
        window?.clearFlags(131080)
        val text = window?.findViewById<TextView>(com.example.yinleme.cadzhuanhuan.R.id.dialog_caozuo_hint_text)
        val cancel = window?.findViewById<TextView>(com.example.yinleme.cadzhuanhuan.R.id.dialog_caozuo_hint_cancel)
        val ok = window?.findViewById<TextView>(com.example.yinleme.cadzhuanhuan.R.id.dialog_caozuo_hint_ok)
        text?.setText("png压缩后将会变成jpg格式，是否需要压缩？")
        // Performs the same key, record and thread steps as the non-PNG path in startCompress,
        // with the bitmap and factor captured when the dialog was opened.
        ok?.setOnClickListener(View.OnClickListener { view2: View? ->
            showLoadingDialog()
            fileKey = EncryptUtils.encryptMD5ToString(app.getImei() + outputName + System.currentTimeMillis() + FileFormatUtil.getRandomCode(10)).lowercase()
            uploadFile("imagecompress")
            startBitmapCompressThread(image, coefficient)
            dialog?.dismiss()
        })
        cancel?.setOnClickListener(View.OnClickListener { v2: View? -> dialog?.dismiss() })
    }


    /**
     * 压缩图片
     */
    fun compressBitmap(image: Bitmap, coefficient: Float) {
        // Encodes the bitmap to JPEG and lowers the quality until the bytes fit the target. A
        // 1,000,000-byte source at factor 0.7 has a target of 700,000 bytes.
        var image = image
        val baos = ByteArrayOutputStream()
        val format = Bitmap.CompressFormat.JPEG
        // JPEG has no alpha channel, so transparent PNG pixels are first replaced with white.
        if (fileBean!!.name.lowercase().endsWith(".png")) {
            image = FileFormatUtil.replaceBitmapColor2(image, Color.TRANSPARENT, Color.WHITE)
        }
        // The first pass at quality 100 only tests the size. If it already fits, that encoding is
        // kept.
        image.compress(format, 100, baos)
        // The target comes from the file's size on disk, not from the decoded bitmap, so a small
        // PNG of a large image may need very low qualities.
        val targetSize = (FileOperationUtils.getFileSize(fileBean!!.path) * coefficient).toLong()
        // This local Int shadows the `quality` field for the rest of the method.
        var quality = 90 // 初始质量
        // The tried qualities are 90, 85, ... 5, then 0. The loop breaks after encoding at 0, so
        // the last encoding is kept even if it is still above the target.
        while (baos.toByteArray().size > targetSize) {
            baos.reset()
            image.compress(format, quality, baos)
            if (quality < 5) {
                break
            }
            quality -= 5 // 每次迭代降低质量
        }
        // The output path is assigned before writing, so the handler can pass it to
        // ConvertSuccessActivity.
        outputPath = App.APP_DOWN_PATH + outputName
        val file = File(outputPath)
        try {
            val outputStream = FileOutputStream(file)
            try {
                outputStream.write(baos.toByteArray())
                outputStream.flush()
            } finally {
                outputStream.close()
            }
            // Set only after the write and close succeed. An IO failure leaves it false, and the
            // handler then reports status "2".
            compressed = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Turns a failed count request into a fresh bean, so the stream emits a value instead of an
     * error.
     */
    object FileCountErrorMapper : (Throwable) -> FileCountBean {
        override fun invoke(throwable: Throwable): FileCountBean {
            return FileCountBean()
        }
    }

    /**
     * Stores the converted count from a code-1 reply. For mtype "2" it also continues the start
     * decision: with a token it calls fetchUserInfo, and without one it applies the guest limits
     * itself.
     */
    class FileCountConsumer(
        private val mtype: String,
        private val context: PdfCompressActivity
    ) : (FileCountBean?) -> Unit {
        override fun invoke(bean: FileCountBean?) {
            if (bean != null) {
                if (bean.code == 1) {
                    // 普通游客、和已登录用户
                    App.convertedCount = bean.data
                    if (mtype == "2") {
                        val token = context.app.getToken()

                        // A non-empty token means a logged-in user; their VIP state decides the
                        // rest.
                        if (token.length > 0) {
                            context.fetchUserInfo()
                        } else {
                            // 超过转换次数只能弹窗
                            if (context.preferences.getInt(
                                    "youkecishu",
                                    0
                                ) < App.guestFreeTimes && App.convertedCount <= App.guestFreeTimes - 1
                            ) {
                                context.dismissLoadingDialog()
                                if (context.title != "视频压缩" && context.title != "图片压缩") {
                                    if (FileOperationUtils.getFileSize(
                                            context.fileBean
                                                ?.path
                                        ) > 104857600
                                    ) {
                                        context.showBatchHintDialog(
                                            "您的文件大小已超过100M,<br />请选择其他文件。",
                                            null,
                                            null
                                        )
                                        return
                                    }
                                }

                                // With page limiting on, a guest within the free limit first sees
                                // the page-cap notice. Its buttons either open the VIP screen or
                                // start the conversion anyway.
                                if (AppStateUtils.isPageLimitEnabled(context)) {
                                    val vipClick: View.OnClickListener =
                                        VipClickListener(context)
                                    val updateClick: View.OnClickListener =
                                        RetryClickListener(context)

                                    context.showBatchHintDialog(
                                        "非会员用户仅支持转换文档前" + App.freePageCount + "页,<br />如需转换全部内容请开通会员。",
                                        vipClick,
                                        updateClick
                                    )
                                } else {
                                    if (context.title == "视频压缩" || context.title == "图片压缩") {
                                        context.startCompress()
                                    } else {
                                        context.fetchServiceAddress()
                                    }
                                }
                            } else {
                                // The same over-limit handling as the guest branch of
                                // fetchUserInfo: a statistics event first, then the size dialog or
                                // a VIP dialog.
                                context.dismissLoadingDialog()
                                StatisticsManager.getInstance().trackLimitReached(
                                    context,
                                    context.type
                                )
                                if (context.title != "视频压缩" && context.title != "图片压缩") {
                                    if (FileOperationUtils.getFileSize(
                                            context.fileBean
                                                ?.path
                                        ) > 104857600
                                    ) {
                                        context.showBatchHintDialog(
                                            "您的文件大小已超过100M,<br />请选择其他文件。",
                                            null,
                                            null
                                        )
                                        return
                                    }
                                }
                                if (AppStateUtils.shouldShowVipDialog() || AppStateUtils.shouldForceVipDialog()) {
                                    context.showVipDialog(context.type)
                                } else {
                                    context.showVipHintDialog(context.type)
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Closes the loading dialog and opens OpenVipActivity, with the screen's type passed as
         * "handleType".
         */
        class VipClickListener(private val context: PdfCompressActivity) : View.OnClickListener {
            override fun onClick(v: View?) {
                context.dismissLoadingDialog()
                val intent = Intent(context, OpenVipActivity::class.java)
                intent.putExtra("handleType", context.type)
                context.startActivity(intent)
            }
        }

        /**
         * Starts the job the same way the confirm button does, accepting the page cap.
         */
        class RetryClickListener(private val context: PdfCompressActivity) : View.OnClickListener {
            override fun onClick(v: View?) {
                if (context.title == "视频压缩" || context.title == "图片压缩") {
                    context.startCompress()
                } else {
                    context.fetchServiceAddress()
                }
            }
        }
    }

    /**
     * The same empty-bean fallback, used by checkFileCountQuota.
     */
    object FileCountFallbackMapper : (Throwable) -> FileCountBean {
        override fun invoke(throwable: Throwable): FileCountBean {
            return FileCountBean()
        }
    }

    /**
     * Keeps a 401 visible after an error. If the throwable's text contains "401", the bean gets
     * code 401, so fetchUserInfo runs its guest branch instead of a generic failure.
     */
    object UserInfoErrorMapper : (Throwable) -> MyBean {
        override fun invoke(throwable: Throwable): MyBean {
            val bean = MyBean()
            if (throwable.toString().contains("401")) {
                bean.code = 401
            }
            return bean
        }
    }

    /**
     * A failed address request becomes an empty bean, which fetchServiceAddress treats as a
     * non-success reply.
     */
    object ServiceAddressErrorMapper : (Throwable) -> ServiceAddressBean {
        override fun invoke(throwable: Throwable): ServiceAddressBean {
            return ServiceAddressBean()
        }
    }

    /**
     * The fallback mapper for reportCompressStatus. Together with the two empty consumers below,
     * it makes the status report fire-and-forget.
     */
    object SocketFallbackMapper : (Throwable) -> BaseSocketBean {
        override fun invoke(throwable: Throwable): BaseSocketBean {
            return BaseSocketBean()
        }
    }

    object SocketSuccessConsumer : (BaseSocketBean?) -> Unit {
        override fun invoke(`object`: BaseSocketBean?) {
        }
    }

    object SocketFailureConsumer : (Throwable?) -> Unit {
        override fun invoke(throwable: Throwable?) {
        }
    }

    /**
     * The uploadFile pipeline uses the same pattern: an error becomes an empty bean, and the next
     * two consumers ignore both results and errors.
     */
    object SocketErrorMapper : (Throwable) -> BaseSocketBean {
        override fun invoke(throwable: Throwable): BaseSocketBean {
            return BaseSocketBean()
        }
    }

    object SocketResultConsumer : (BaseSocketBean?) -> Unit {
        override fun invoke(bean: BaseSocketBean?) {
        }
    }

    object SocketErrorConsumer : (Throwable?) -> Unit {
        override fun invoke(throwable: Throwable?) {
        }
    }
}
