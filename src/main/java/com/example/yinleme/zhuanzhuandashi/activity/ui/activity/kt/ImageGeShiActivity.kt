/*
 * Runs a single-file image or document conversion screen that sends one file to a conversion
 * server in a chosen output format. onCreate reads the file bean and title from the intent, shows
 * or hides format options to suit that title, and records the picked format in dataFormat. The
 * start button leads to fetchServiceAddress, which builds the multipart body (buildUploadBody) and
 * the route (buildApiPath) and hands both to SocketConvertManager. fetchUsageCount, fetchUserInfo
 * and checkFileLimit form quota and size gates; each ends either in fetchServiceAddress or in a
 * dialog. Each chain shows the loading dialog first and is expected to dismiss it at its end.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean
import com.example.yinleme.zhuanzhuandashi.bean.FileCountBean
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.bean.MyBean
import com.example.yinleme.zhuanzhuandashi.bean.ServiceAddressBean
import com.example.yinleme.zhuanzhuandashi.utils.FlowRadioGroup
import com.google.gson.Gson
import com.liulishuo.filedownloader.util.FileDownloadUtils
import com.umeng.analytics.MobclickAgent
import java.io.File
import java.text.SimpleDateFormat
import java.util.HashMap
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.TimeUtils
import unnamed.ApiClient
import unnamed.AppLogger
import unnamed.AppStateUtils
import unnamed.BasePresenter
import unnamed.SocketConvertManager
import unnamed.FileFormatUtil
import unnamed.FileOperationUtils
import unnamed.StatisticsManager
import unnamed.ImageLoaderUtils
import unnamed.ToastUtils
import unnamed.ToolRegistry

/**
 * Holds all per-conversion state in mutable fields. The title from the intent picks the analytics
 * event, the visible options and the server route, so those parts depend on an exact string match
 * with the titles written here.
 */
class ImageGeShiActivity : BaseActivity<BasePresenter>() {

    /**
     * Parsed from the "data" extra. Its path and size are used for preview, size checks and
     * upload.
     */
    private var fileInfo: FileInForBean? = null
    private var title: String = ""
    private var password: String = ""
    /**
     * Value sent as data_format. It stays "jpg" unless a format button is checked or the title is
     * "JPG转PNG".
     */
    private var dataFormat: String = "jpg"
    /**
     * Sent with updateConvertStatus and passed to the success screen as "filekey".
     */
    private var fileKey: String = ""
    /**
     * Passed to the success screen as "path" when the handler reports a finished conversion.
     */
    private var outputPath: String = ""
    /**
     * Decides which branch the handler takes on message 1: open the success screen, or show a
     * toast and report status "2".
     */
    private var converted: Boolean = false
    private var apiPath: String = "/img/img2img"
    /**
     * Shared key for page statistics, the limit-reached event, both VIP dialogs and the success
     * screen's "type" extra.
     */
    private var moduleName = "imagegeshi"

    override fun createPresenter(): BasePresenter = BasePresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sizes a spacer view to the status bar height so the content starts below it.
        setContentView(com.example.yinleme.cadzhuanhuan.R.layout.activity_image_ge_shi)
        findViewById<View>(R.id.layout_status_height).layoutParams.height =
            FileFormatUtil.getStatusBarHeight(this)
        // If the "data" extra is missing, Gson yields null here. The !! on the next size read then
        // throws, so callers must pass a bean that has a size.
        fileInfo = Gson().fromJson(intent.getStringExtra("data"), FileInForBean::class.java)
        // String concatenation turns a missing extra into the text "null", which matches none of
        // the titles checked below.
        title = "" + intent.getStringExtra("title")
        password = "" + intent.getStringExtra("password")
        findViewById<TextView>(R.id.activity_image_geshi_name).text = fileInfo?.name
        findViewById<TextView>(R.id.activity_image_geshi_size).text = FileFormatUtil.formatFileSize(fileInfo?.size!!)
        findViewById<TextView>(R.id.activity_image_geshi_name).isSelected = true
        // For these five source types the file is not decoded as a picture. Instead an icon is
        // looked up from the file's type and shown, with image_default as the fallback.
        if (title == "OFD转图片" || title == "TIF转图片" || title == "WEBP转图片"
            || title == "RAW转图片" || title == "HEIC转图片"
        ) {
            val toolRegistry = ToolRegistry.getInstance()
            ImageLoaderUtils.loadImage(
                toolRegistry.getToolIcon(
                    this,
                    FileFormatUtil.getFileType(fileInfo?.path),
                    2
                ),
                findViewById<ImageView>(R.id.activity_image_geshi_image),
                com.example.yinleme.cadzhuanhuan.R.drawable.image_default
            )
        } else {
            ImageLoaderUtils.loadImage(
                fileInfo?.path,
                findViewById<ImageView>(R.id.activity_image_geshi_image),
                com.example.yinleme.cadzhuanhuan.R.drawable.image_default
            )
        }
        AppLogger.log("mBean:" + Gson().toJson(fileInfo) + "---title:" + title)
        findViewById<TextView>(R.id.activity_image_geshi_title).text = title
        findViewById<ImageView>(R.id.activity_image_geshi_back).setOnClickListener { v -> finish() }
        // Restores the token saved in preferences when App has none. Other calls read app.token,
        // and fetchUsageCount uses it to choose between the member path and the guest path.
        if (App.getInstance().token.length == 0) {
            if (preferences.getString("token").length > 0) {
                App.getInstance().setToken(preferences.getString("token"))
            }
        }
        // getFileCount sends app.imei, so an id is created here when none exists.
        if (App.getInstance().imei.length == 0) {
            App.getInstance().setImei(FileFormatUtil.createImei())
        }
        // Only the general converter shows the heic and webp target buttons.
        if (title.equals("图片格式转换")) {
            findViewById<RadioButton>(R.id.activity_image_geshi_tif_heic).visibility = View.VISIBLE
            findViewById<RadioButton>(R.id.activity_image_geshi_tif_webp).visibility = View.VISIBLE
        }
        // dataFormat is set directly, in addition to checking the png button, so the value is
        // "png" even before any listener runs. Every other target button is hidden, leaving png as
        // the only choice.
        if (title.equals("JPG转PNG")) {
            dataFormat = "png"
            findViewById<FlowRadioGroup>(R.id.activity_image_geshi_RadioGroup).clearCheck()
            findViewById<RadioButton>(R.id.activity_image_geshi_tif_png).isChecked = true
            findViewById<RadioButton>(R.id.activity_image_geshi_tif_jpg).visibility = View.GONE
            findViewById<RadioButton>(R.id.activity_image_geshi_tif_jepg).visibility = View.GONE
            findViewById<RadioButton>(R.id.activity_image_geshi_tif_gif).visibility = View.GONE
            findViewById<RadioButton>(R.id.activity_image_geshi_tif_bmp).visibility = View.GONE
            findViewById<RadioButton>(R.id.activity_image_geshi_tif_wmf).visibility = View.GONE
            findViewById<RadioButton>(R.id.activity_image_geshi_tif_tif).visibility = View.GONE
            findViewById<RadioButton>(R.id.activity_image_geshi_tif_emf).visibility = View.GONE
            findViewById<RadioButton>(R.id.activity_image_geshi_tif_icon).visibility = View.GONE
        }
        if (title.equals("RAW转图片")) {
            findViewById<RadioButton>(R.id.activity_image_geshi_tif_gif).visibility = View.GONE
            findViewById<RadioButton>(R.id.activity_image_geshi_tif_bmp).visibility = View.GONE
            findViewById<RadioButton>(R.id.activity_image_geshi_tif_wmf).visibility = View.GONE
            findViewById<RadioButton>(R.id.activity_image_geshi_tif_tif).visibility = View.GONE
            findViewById<RadioButton>(R.id.activity_image_geshi_tif_emf).visibility = View.GONE
            findViewById<RadioButton>(R.id.activity_image_geshi_tif_icon).visibility = View.GONE
        }
        // HEIC sources cannot pick icon, heic or webp. buildApiPath also maps this title to
        // "/img/heic2img".
        if (title.equals("HEIC转图片")) {
            apiPath = "/img/heic2img"
            findViewById<RadioButton>(R.id.activity_image_geshi_tif_icon).visibility = View.GONE
            findViewById<RadioButton>(R.id.activity_image_geshi_tif_heic).visibility = View.GONE
            findViewById<RadioButton>(R.id.activity_image_geshi_tif_webp).visibility = View.GONE
        }
        // OFD sources keep only the jpg, png and any non-hidden buttons.
        if (title.equals("OFD转图片")) {
            apiPath = "/ofd/ofd2img"
            findViewById<RadioButton>(R.id.activity_image_geshi_tif_jepg).visibility = View.GONE
            findViewById<RadioButton>(R.id.activity_image_geshi_tif_gif).visibility = View.GONE
            findViewById<RadioButton>(R.id.activity_image_geshi_tif_bmp).visibility = View.GONE
            findViewById<RadioButton>(R.id.activity_image_geshi_tif_wmf).visibility = View.GONE
            findViewById<RadioButton>(R.id.activity_image_geshi_tif_tif).visibility = View.GONE
            findViewById<RadioButton>(R.id.activity_image_geshi_tif_emf).visibility = View.GONE
            findViewById<RadioButton>(R.id.activity_image_geshi_tif_icon).visibility = View.GONE
        }
        if (title.equals("TIF转图片")) findViewById<RadioButton>(R.id.activity_image_geshi_tif_icon).visibility =
            View.GONE
        // Maps the second option group to a route in apiPath. buildApiPath, not this field,
        // supplies the route passed to startConvert.
        findViewById<RadioGroup>(R.id.activity_image_geshi_geshi)
            .setOnCheckedChangeListener { group, checkedId ->
                when (checkedId) {
                    com.example.yinleme.cadzhuanhuan.R.id.activity_image_geshi_jpg -> apiPath = "/img/img2jpg"
                    com.example.yinleme.cadzhuanhuan.R.id.activity_image_geshi_png -> apiPath = "/img/img2png"
                    com.example.yinleme.cadzhuanhuan.R.id.activity_image_geshi_bmp -> apiPath = "/img/img2bmp"
                    com.example.yinleme.cadzhuanhuan.R.id.activity_image_geshi_icon -> apiPath = "/img/img2icon"
                }
            }
        // Maps each button id to the data_format text. For example, checking the _tif_jepg button
        // stores "jpeg". Ids not listed leave dataFormat unchanged.
        findViewById<FlowRadioGroup>(R.id.activity_image_geshi_RadioGroup)
            .setOnCheckedChangeListener { group, checkedId ->
                when (checkedId) {
                    com.example.yinleme.cadzhuanhuan.R.id.activity_image_geshi_tif_jpg -> dataFormat = "jpg"
                    com.example.yinleme.cadzhuanhuan.R.id.activity_image_geshi_tif_png -> dataFormat = "png"
                    com.example.yinleme.cadzhuanhuan.R.id.activity_image_geshi_tif_tif -> dataFormat = "tif"
                    com.example.yinleme.cadzhuanhuan.R.id.activity_image_geshi_tif_bmp -> dataFormat = "bmp"
                    com.example.yinleme.cadzhuanhuan.R.id.activity_image_geshi_tif_gif -> dataFormat = "gif"
                    com.example.yinleme.cadzhuanhuan.R.id.activity_image_geshi_tif_jepg -> dataFormat = "jpeg"
                    com.example.yinleme.cadzhuanhuan.R.id.activity_image_geshi_tif_wmf -> dataFormat = "wmf"
                    com.example.yinleme.cadzhuanhuan.R.id.activity_image_geshi_tif_emf -> dataFormat = "emf"
                    com.example.yinleme.cadzhuanhuan.R.id.activity_image_geshi_tif_heic -> dataFormat = "heic"
                    com.example.yinleme.cadzhuanhuan.R.id.activity_image_geshi_tif_webp -> dataFormat = "webp"
                    // Besides the format itself, "icon" makes buildApiPath return "/img/img2icon"
                    // for the three general titles.
                    com.example.yinleme.cadzhuanhuan.R.id.activity_image_geshi_tif_icon -> dataFormat = "icon"
                }
            }
        StatisticsManager.getInstance().trackPageOpen(this, moduleName)
        // Logs one analytics event per tool with the chosen type and a non-batch flag. It then
        // opens the loading dialog that fetchServiceAddress later dismisses and goes straight to
        // the address request.
        findViewById<TextView>(R.id.activity_image_geshi_ok).setOnClickListener {
            val map = HashMap<String, String>()
            map["type"] = dataFormat
            map["piliang"] = "非批量"
            if (title == "HEIC转图片") {
                MobclickAgent.onEvent(this, "click_heictoimage_start", map)
            } else if (title == "RAW转图片") {
                MobclickAgent.onEvent(this, "click_rawtoimage_start", map)
            } else if (title == "JPG转PNG") {
                MobclickAgent.onEvent(this, "click_jpgtopng_start", map)
            } else if (title == "OFD转图片") {
                MobclickAgent.onEvent(this, "click_ofdtoimage_start", map)
            } else {
                MobclickAgent.onEvent(this, "click_tpgszh_start", map)
            }
            showLoadingDialog()
            fetchServiceAddress()
        }
        // Prefetches the usage count with type "1", which only stores App.convertedCount. It runs
        // only while the cached count is 0 and the flag allows it.
        if (App.convertedCount == 0 && AppStateUtils.isCountPrefetchEnabled()) {
            fetchUsageCount("1")
        }
        // The hint view is also handed to startConvert. Tapping it opens customer service only
        // while its text contains "联系客服".
        findViewById<TextView>(R.id.activity_image_geshi_hint).setOnClickListener {
            if (findViewById<TextView>(R.id.activity_image_geshi_hint).text.toString()
                    .contains("联系客服")
            ) {
                startActivity(Intent(this, CustomerServiceActivity::class.java))
            }
        }
    }

    /**
     * Releases the socket conversion manager when the screen closes. It also deletes the file at
     * the downloader's temp path for an empty name; File.delete just returns false if nothing is
     * there.
     */
    public override fun onDestroy() {
        super.onDestroy()
        SocketConvertManager.getInstance().release()
        File(FileDownloadUtils.getTempPath("")).delete()
    }

    public override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    public override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    /**
     * Hides the hint first so an old error notice is cleared while the new request runs. Every
     * failure branch below shows it again.
     */
    fun fetchServiceAddress() {
        findViewById<TextView>(R.id.activity_image_geshi_hint).visibility = View.GONE
        // onErrorReturn turns request failures into a default ServiceAddressBean, so they arrive
        // in doOnNext and are judged by its code. doOnError sees only exceptions thrown inside
        // doOnNext, for example while building the upload body.
        ApiClient.getApi().getServiceAddress()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { ServiceAddressBean() }
            .doOnNext { bean ->
                dismissLoadingDialog()
                if (bean != null) {
                    if (bean.code == 1) {
                        if (bean.data != null) {
                            // The body and route are built now, when the address arrives, so they
                            // use the title, dataFormat and file path as they are at this moment.
                            // The appSecret and serverid from this response go into the body.
                            SocketConvertManager.getInstance().startConvert(
                                this,
                                fileInfo,
                                bean,
                                findViewById<TextView>(R.id.activity_image_geshi_hint),
                                title,
                                buildUploadBody(bean),
                                buildApiPath(),
                                moduleName,
                                findViewById<TextView>(R.id.activity_image_geshi_redown),
                                false
                            )
                        } else {
                            findViewById<TextView>(R.id.activity_image_geshi_hint).visibility =
                                View.VISIBLE
                            ToastUtils.show("获取转换地址失败!")
                        }
                    } else {
                        findViewById<TextView>(R.id.activity_image_geshi_hint).visibility =
                            View.VISIBLE
                        // A code other than 1 shows the server's own message.
                        ToastUtils.show(bean.msg)
                    }
                } else {
                    findViewById<TextView>(R.id.activity_image_geshi_hint).visibility = View.VISIBLE
                    ToastUtils.show("服务异常!")
                }
            }
            .doOnError { e ->
                findViewById<TextView>(R.id.activity_image_geshi_hint).visibility = View.VISIBLE
                dismissLoadingDialog()
                ToastUtils.show("服务异常!")
            }
            .subscribe()
    }

    /**
     * Picks the server route from the title, and for three titles also from the format. For
     * example, "WEBP转图片" with dataFormat "icon" gives "/img/img2icon", and with "png" gives
     * "/img/img2img". "HEIC转图片" always gives "/img/heic2img". Any title not listed returns an
     * empty string.
     */
    fun buildApiPath(): String {
        when (title) {
            "图片格式转换", "WEBP转图片", "GIF转图片" -> return if (dataFormat == "icon") "/img/img2icon" else "/img/img2img"
            "JPG转PNG" -> return "/img/img2img"
            "HEIC转图片" -> return "/img/heic2img"
            "RAW转图片" -> return "/img/img2img"
            "TIF转图片" -> return "/img/img2img"
            "OFD转图片" -> return "/ofd/ofd2img"
            else -> return ""
        }
    }

    /**
     * Builds the form sent to the conversion server: account, the address bean's secret and server
     * id, a random file key, the target format and the raw file bytes. bean.data must be non-null;
     * fetchServiceAddress checks this before calling.
     */
    fun buildUploadBody(bean: ServiceAddressBean): MultipartBody {
        // 20 random digits, hashed into the file key
        var key: String = ""
        // 0..19 is inclusive, so the loop appends 20 digits.
        for (i in 0..19) {
            val b = Math.random() * 10
            // Math.random() is below 1, so the product is in [0, 10). toInt() truncates it to a
            // single digit from 0 to 9; for example, 7.83 becomes 7.
            key += b.toInt()
        }
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        builder.addFormDataPart("userid", app.account)
        builder.addFormDataPart("AppSecret", bean.data.appSecret)
        builder.addFormDataPart("serverid", bean.data.serverid)
        // Only the MD5 hex of the digits is sent. The digit string itself is not kept anywhere.
        builder.addFormDataPart("file_key", EncryptUtils.encryptMD5ToString(key))
        builder.addFormDataPart("data_format", dataFormat)
        // fileInfo's path must be non-null, because the File constructor throws on a null path.
        val file = File(fileInfo?.path)
        // The file is read when OkHttp writes the request body, not here. A file removed in
        // between makes the upload fail at that point.
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), file)
        builder.addFormDataPart("file", file.name, body)
        return builder.build()
    }

    /**
     * Loads the user's profile, copies it into App, and then applies the member or guest limits
     * before starting a conversion or showing a dialog.
     */
    fun fetchUserInfo() {
        ApiClient.getApi().getUserInfo(app.token)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { throwable ->
                val bean = MyBean()
                // Any failure whose text contains "401" becomes code 401, which leads to the guest
                // branch below. Other failures produce a default MyBean, which falls through to
                // the branch that shows bean.msg.
                if (throwable.toString().contains("401")) {
                    bean.code = 401
                }
                bean
            }
            .doOnNext { bean ->
                if (bean != null) {
                    AppLogger.log("myBean.code：" + Gson().toJson(bean.code))
                    if (bean.code == 1) {
                        if (bean.data != null) {
                            // Copies the profile into App's shared fields so later checks here and
                            // on other screens read the current VIP state.
                            App.isVip = bean.data.isvip
                            App.vipType = bean.data.vip_type
                            App.getInstance().setAccount(bean.data.user_id)
                            App.vipTimes = bean.data.vip_times
                            App.freeTimes = bean.data.free_times
                            App.nickname = bean.data.nickname
                            App.avatar = bean.data.avatar
                            App.mobile = bean.data.mobile
                            App.haveSingledayPackage = bean.data.have_singleday_package
                            // Stores the VIP flag in preferences as well as in App.
                            preferences.putString("isVip", App.isVip)
                            if (bean.data.isvip == "1") {
                                if (bean.data.vip != null) {
                                    App.vipName = bean.data.vip.name
                                }
                                if (bean.data.vip != null) {
                                    if (bean.data.vip.package_auth != null) {
                                        // Package limits overwrite App's size, count, watermark,
                                        // merge and batch settings only when the VIP's
                                        // package_auth is present. Otherwise the earlier values
                                        // stay.
                                        App.fileMaxSize = bean.data.vip.package_auth.file_maxsize.toInt()
                                        App.fileLimitNum = bean.data.vip.package_auth.file_limit_num.toInt()
                                        App.haveWatermark =
                                            bean.data.vip.package_auth.have_watermark.toInt()
                                        App.tableMerge =
                                            bean.data.vip.package_auth.table_merge.toInt()
                                        App.batchProcess =
                                            bean.data.vip.package_auth.batch_process.toInt()
                                    }
                                }
                                // For vipType "1", exptime is treated as seconds, hence the *1000
                                // before formatting it as yyyy-MM-dd. Any other VIP type instead
                                // shows the remaining count in red HTML.
                                if (bean.data.vip != null && App.vipType == "1") {
                                    val times = SimpleDateFormat("yyyy-MM-dd")
                                    val time = TimeUtils.millis2String(
                                        bean.data.vip.exptime.toLong() * 1000,
                                        times
                                    )
                                    App.vipExpireTime = bean.data.vip.exptime
                                    App.vipExpireText = time + "到期"
                                } else {
                                    App.vipExpireText =
                                        "会员：" + "<font color=\"#FB4F4B\">" + "剩余" + App.vipTimes + "次" + "</font>"
                                }
                                // fileMaxSize is in megabytes. For example, 50 allows up to
                                // 52,428,800 bytes. TIF conversions skip this size check. A limit
                                // count of 0 skips the server count check and goes straight to the
                                // address request.
                                if (FileOperationUtils.getFileSize(fileInfo?.path) > App.fileMaxSize * 1024 * 1024 && title != "TIF转图片") {
                                    dismissLoadingDialog()
                                    showFileSizeDialog(FileOperationUtils.getFileSize(fileInfo?.path))
                                } else if (App.fileLimitNum == 0) {
                                    fetchServiceAddress()
                                } else {
                                    checkFileLimit()
                                }
                            } else {
                                // A non-VIP user may convert only while both the locally stored
                                // count and the server count are below App.userFreeLimit. For whole
                                // numbers, usedCount <= limit - 1 is the same as usedCount <
                                // limit, so a limit of 3 lets counts 0, 1 and 2 through.
                                if (preferences.getInt("usercishu", 0) < App.userFreeLimit && App.convertedCount <= App.userFreeLimit - 1) {
                                    // 100 * 1024 * 1024 is 104,857,600 bytes, the fixed cap for
                                    // non-VIP users. As in the VIP path, TIF is exempt.
                                    if (FileOperationUtils.getFileSize(fileInfo?.path) > 100 * 1024 * 1024 && title != "TIF转图片") {
                                        dismissLoadingDialog()
                                        showBatchHintDialog(
                                            "您的文件大小已超过100M,<br />请选择其他文件。",
                                            null,
                                            null
                                        )
                                    } else {
                                        fetchServiceAddress()
                                    }
                                } else {
                                    // When the user is over the limit, the oversize notice takes
                                    // precedence over any VIP prompt.
                                    dismissLoadingDialog()
                                    if (FileOperationUtils.getFileSize(fileInfo?.path) > 100 * 1024 * 1024 && title != "TIF转图片") {
                                        showBatchHintDialog(
                                            "您的文件大小已超过100M,<br />请选择其他文件。",
                                            null,
                                            null
                                        )
                                    } else {
                                        // The lighter hint dialog appears only when both flags are
                                        // false. If either flag is true, the full VIP dialog
                                        // opens.
                                        if (!AppStateUtils.shouldShowVipDialog() && !AppStateUtils.shouldForceVipDialog()) {
                                            showVipHintDialog(moduleName)
                                        } else {
                                            showVipDialog(moduleName)
                                        }
                                    }
                                }
                            }
                        } else {
                            dismissLoadingDialog()
                            ToastUtils.show("获取我的信息失败!")
                        }
                    } else if (bean.code == 401) {
                        // The guest path uses its own stored count ("youkecishu") and
                        // App.guestFreeTimes, with the same strict below-limit rule as the member
                        // path.
                        if (preferences.getInt("youkecishu", 0) < App.guestFreeTimes && App.convertedCount <= App.guestFreeTimes - 1) {
                            if (FileOperationUtils.getFileSize(fileInfo?.path) > 100 * 1024 * 1024 && title != "TIF转图片") {
                                dismissLoadingDialog()
                                showBatchHintDialog(
                                    "您的文件大小已超过100M,<br />请选择其他文件。",
                                    null,
                                    null
                                )
                            } else {
                                fetchServiceAddress()
                            }
                        } else {
                            dismissLoadingDialog()
                            // Records a limit-reached event before any dialog, even when the file
                            // then turns out to be oversize.
                            StatisticsManager.getInstance().trackLimitReached(this, moduleName)
                            if (FileOperationUtils.getFileSize(fileInfo?.path) > 100 * 1024 * 1024 && title != "TIF转图片") {
                                showBatchHintDialog(
                                    "您的文件大小已超过100M,<br />请选择其他文件。",
                                    null,
                                    null
                                )
                            } else {
                                if (!AppStateUtils.shouldShowVipDialog() && !AppStateUtils.shouldForceVipDialog()) {
                                    dismissLoadingDialog()
                                    showVipHintDialog(moduleName)
                                } else {
                                    dismissLoadingDialog()
                                    showVipDialog(moduleName)
                                }
                            }
                        }
                    } else {
                        // Any other code, including from a default bean, stops the flow and shows
                        // the server message.
                        dismissLoadingDialog()
                        ToastUtils.show(bean.msg)
                    }
                } else {
                    dismissLoadingDialog()
                    ToastUtils.show("获取我的信息失败!")
                }
            }
            .doOnError { e ->
                dismissLoadingDialog()
                ToastUtils.show("获取我的信息失败!")
            }
            .subscribe()
    }

    /**
     * With type "1" this only refreshes App.convertedCount. With type "2" it continues into the user
     * check and, if allowed, into the conversion. Errors become an empty FileCountBean and take no
     * further action.
     */
    fun fetchUsageCount(type: String) {
        // Repeats onCreate's token and device-id restore, because the request and the token check
        // below depend on both.
        if (App.getInstance().token.length == 0) {
            if (preferences.getString("token").length > 0) {
                App.getInstance().setToken(preferences.getString("token"))
            }
        }
        if (App.getInstance().imei.length == 0) {
            App.getInstance().setImei(FileFormatUtil.createImei())
        }
        // Errors become a default FileCountBean, so only code 1 updates the count. Other codes do
        // nothing in the type "1" case.
        ApiClient.getApi().getFileCount(app.imei, "0", "1", "", "0")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { FileCountBean() }
            .doOnNext { bean ->
                if (bean != null) {
                    AppLogger.log("很高的师傅:" + Gson().toJson(bean))
                    if (bean.code == 1) {
                        // The stored count is what the guest and member limit checks compare
                        // against. For example, with App.guestFreeTimes 3, a count of 3 blocks a
                        // guest.
                        App.convertedCount = bean.data
                        // type "2" goes on to check the user and start the conversion
                        if (type == "2") {
                            // A logged-in user is judged by fetchUserInfo. Without a token, the
                            // guest rule is applied right here, with the same limits and dialogs
                            // as the 401 branch.
                            if (app.token.length > 0) {
                                AppLogger.log("很高的师傅")
                                fetchUserInfo()
                            } else {
                                AppLogger.log("很高的师傅111")
                                // The loading dialog is closed before the guest check, and
                                // fetchServiceAddress opens no dialog of its own on this path.
                                dismissLoadingDialog()
                                if (preferences.getInt("youkecishu", 0) < App.guestFreeTimes && App.convertedCount <= App.guestFreeTimes - 1) {
                                    if (FileOperationUtils.getFileSize(fileInfo?.path) > 100 * 1024 * 1024 && title != "TIF转图片") {
                                        dismissLoadingDialog()
                                        showBatchHintDialog(
                                            "您的文件大小已超过100M,<br />请选择其他文件。",
                                            null,
                                            null
                                        )
                                    } else {
                                        fetchServiceAddress()
                                    }
                                } else {
                                    val limitHelper = StatisticsManager.getInstance()
                                    limitHelper.trackLimitReached(this, moduleName)
                                    if (FileOperationUtils.getFileSize(fileInfo?.path) > 100 * 1024 * 1024 && title != "TIF转图片") {
                                        showBatchHintDialog(
                                            "您的文件大小已超过100M,<br />请选择其他文件。",
                                            null,
                                            null
                                        )
                                    } else {
                                        if (!AppStateUtils.shouldShowVipDialog() && !AppStateUtils.shouldForceVipDialog()) {
                                            showVipHintDialog(moduleName)
                                        } else {
                                            showVipDialog(moduleName)
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    dismissLoadingDialog()
                    ToastUtils.show(null)
                }
            }
            .doOnError { e ->
                dismissLoadingDialog()
                // Only logs the error, with no toast.
                AppLogger.log("很高的师傅111:" + e.message)
            }
            .subscribe()
    }

    /**
     * Asks the server how many files count against the package and compares the result with
     * App.fileLimitNum. It is reached only from the VIP path when that limit is nonzero.
     */
    fun checkFileLimit() {
        ApiClient.getApi().getFileCount(app.imei, "0", "0", "1", "1")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { FileCountBean() }
            .doOnNext { bean ->
                dismissLoadingDialog()
                if (bean != null) {
                    if (bean.code == 1) {
                        // Strictly below the limit: with fileLimitNum 5, a count of 4 proceeds and
                        // a count of 5 opens the upgrade dialog.
                        if (bean.data < App.fileLimitNum) {
                            showLoadingDialog()
                            fetchServiceAddress()
                        } else {
                            showSizeUpgradeDialog()
                        }
                    } else {
                        ToastUtils.show(bean.msg)
                    }
                } else {
                    ToastUtils.show("服务异常!")
                }
            }
            .doOnError { e ->
                dismissLoadingDialog()
                ToastUtils.show("服务异常!")
            }
            .subscribe()
    }

    /**
     * Reports a status for fileKey under the current token. Failures are turned into a default
     * BaseSocketBean, and the result is only logged, so the caller never learns whether the update
     * succeeded. The handler sends "2" after a failed conversion.
     */
    fun updateConvertStatus(status: String) {
        ApiClient.getApi().updateFileStatus(app.token, fileKey, status)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { BaseSocketBean() }
            .doOnNext { AppLogger.log("更新成功!") }
            .doOnError { e -> }
            .subscribe()
    }

    /**
     * The no-argument Handler uses the Looper of the thread that creates this field, which is the
     * thread building the activity. So handleMessage runs there and can touch views. Only what ==
     * 1 is acted on.
     */
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 1) {
                dismissLoadingDialog()
                if (converted) {
                    // On success, the path, title, file key and module name go to the success
                    // screen, with an empty "down" value. finish() follows so that going back does
                    // not return to this screen.
                    val intent = Intent(this@ImageGeShiActivity, ConvertSuccessActivity::class.java)
                    intent.putExtra("path", outputPath)
                    intent.putExtra("title", title)
                    intent.putExtra("down", "")
                    intent.putExtra("filekey", fileKey)
                    intent.putExtra("type", moduleName)
                    startActivity(intent)
                    finish()
                } else {
                    ToastUtils.show("转换失败!")
                    updateConvertStatus("2")
                }
            }
        }
    }
}
