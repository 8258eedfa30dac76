/*
 * Screen for the image-related page tools. The title extra decides which option groups show, which
 * endpoint getApiPath returns and which form fields buildUploadBody adds. Radio listeners only
 * store string codes in fields; nothing else is read from the views until the OK check and the
 * form build. As in the split screen, fetchServiceAddress passes the builder lambda to
 * SocketConvertManager, and onDestroy releases that shared manager.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import com.blankj.utilcode.util.EncryptUtils
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.bean.ServiceAddressBean
import com.google.gson.Gson
import com.liulishuo.filedownloader.util.FileDownloadUtils
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import unnamed.BasePresenter
import unnamed.FileFormatUtil
import unnamed.ImageLoaderUtils
import unnamed.SocketConvertManager
import unnamed.StatisticsManager
import unnamed.ToastUtils
import unnamed.ToolRegistry

/**
 * One document to images on the conversion server (PDF/Word/PPT/Excel转图片), or the page tools
 * that share the page choice (PDF图片获取, PDF旋转).
 */
class PdfToImageActivity : BaseActivity<BasePresenter>() {
    private var fileBean: FileInForBean? = null
    private var title = ""
    private var password = ""
    private var type = ""
    /**
     * These defaults are sent unless a radio listener changes them. Each listener writes a fixed
     * string code and does nothing for other ids.
     */
    private var pageType = "all"
    private var mergeAll = "0"
    private var dataQuality = "100"
    private var rotation = "90"

    override fun createPresenter(): BasePresenter = BasePresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.example.yinleme.cadzhuanhuan.R.layout.activity_pdf_to_image)
        findViewById<View>(R.id.layout_status_height).layoutParams.height = FileFormatUtil.getStatusBarHeight(this)
        fileBean = Gson().fromJson(intent.getStringExtra("data"), FileInForBean::class.java)
        title = intent.getStringExtra("title").toString()
        password = intent.getStringExtra("password").toString()
        type = intent.getStringExtra("type").toString()
        findViewById<TextView>(R.id.activity_pdf_to_image_title).text = title
        findViewById<TextView>(R.id.activity_pdf_to_image_name).text = fileBean?.name
        findViewById<TextView>(R.id.activity_pdf_to_image_size).text = FileFormatUtil.formatFileSize(fileBean!!.size)
        ImageLoaderUtils.loadImage(
            ToolRegistry.getInstance().getToolIcon(this, FileFormatUtil.getFileType(fileBean?.path), 2),
            findViewById(R.id.activity_pdf_to_image_image),
            com.example.yinleme.cadzhuanhuan.R.drawable.image_default
        )
        findViewById<ImageView>(R.id.activity_pdf_to_image_back).setOnClickListener { finish() }
        // Visibility depends on the title. PDF旋转 shows the rotation choice and hides the style
        // group. PDF图片获取 only hides the style group. All other titles keep the style group and get
        // no rotation choice.
        if (title == "PDF旋转") {
            findViewById<LinearLayout>(R.id.activity_pdf_to_image_xuanzhuan_layout).visibility = View.VISIBLE
        }
        if (title == "PDF旋转" || title == "PDF图片获取") {
            findViewById<LinearLayout>(R.id.activity_pdf_to_image_style_layout).visibility = View.GONE
        }
        // Degrees are sent as the rotation field, and only for PDF旋转.
        findViewById<RadioGroup>(R.id.activity_pdf_to_image_xuanzhuan).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.activity_pdf_to_image_xuanzhuan90 -> rotation = "90"
                R.id.activity_pdf_to_image_xuanzhuan180 -> rotation = "180"
                R.id.activity_pdf_to_image_xuanzhuan270 -> rotation = "270"
            }
        }
        // The range field shows only for appoint. Switching to odd or even hides it but keeps its
        // text, which buildUploadBody then ignores.
        findViewById<RadioGroup>(R.id.activity_pdf_to_image_yema).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.activity_pdf_to_image_yema_all -> pageType = "all"
                R.id.activity_pdf_to_image_yema_odd -> pageType = "odd"
                R.id.activity_pdf_to_image_yema_even -> pageType = "even"
                R.id.activity_pdf_to_image_yema_appoint -> pageType = "appoint"
            }
            findViewById<EditText>(R.id.activity_pdf_to_image_yemaedit).visibility =
                if (pageType == "appoint") View.VISIBLE else View.GONE
        }
        // The codes "0", "1" and "2" are sent unchanged as merge_all.
        findViewById<RadioGroup>(R.id.activity_pdf_to_image_fangshi).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.activity_pdf_to_image_yiye -> mergeAll = "0"
                R.id.activity_pdf_to_image_hexiang -> mergeAll = "1"
                R.id.activity_pdf_to_image_zongxiang -> mergeAll = "2"
            }
        }
        // The quality codes 100, 50 and 0 are sent as data_quality.
        findViewById<RadioGroup>(R.id.activity_pdf_to_image_zhiliang).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.activity_pdf_to_image_gaozhiliang -> dataQuality = "100"
                R.id.activity_pdf_to_image_zhongzhiliang -> dataQuality = "50"
                R.id.activity_pdf_to_image_dizhiliang -> dataQuality = "0"
            }
        }
        StatisticsManager.getInstance().trackPageOpen(this, type)
        findViewById<TextView>(R.id.activity_pdf_to_image_ok).setOnClickListener {
            // Only appoint requires text; all, odd and even go straight to the server request.
            if (pageType == "appoint" && findViewById<EditText>(R.id.activity_pdf_to_image_yemaedit).text.isEmpty()) {
                ToastUtils.show("请填写页码过滤条件")
            } else {
                showLoadingDialog()
                fetchServiceAddress()
            }
        }
    }

    /**
     * An unmatched title yields an empty path, which is still passed on to SocketConvertManager.
     */
    fun getApiPath(): String = when (title) {
        "PDF转图片" -> "/doc/pdf2img"
        "Word转图片" -> "/doc/word2img"
        "PPT转图片" -> "/doc/ppt2img"
        "Excel转图片" -> "/doc/excel2img"
        "PDF图片获取" -> "/pdf/getimage"
        "PDF旋转" -> "/pdf/rotate"
        else -> ""
    }

    fun buildUploadBody(bean: ServiceAddressBean): MultipartBody {
        var key = ""
        // Same file_key scheme as the split screen: 20 random digits from 0 to 9, MD5-hashed into
        // a 32-character hex value.
        for (i in 0..19) {
            key += (Math.random() * 10).toInt()
        }
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        builder.addFormDataPart("userid", app.account)
        builder.addFormDataPart("AppSecret", bean.data.appSecret)
        builder.addFormDataPart("serverid", bean.data.serverid)
        builder.addFormDataPart("file_key", EncryptUtils.encryptMD5ToString(key))
        // Every tool here sends page_type and page_value, the latter empty unless pageType is
        // appoint.
        builder.addFormDataPart("page_type", pageType)
        builder.addFormDataPart(
            "page_value",
            if (pageType == "appoint") findViewById<EditText>(R.id.activity_pdf_to_image_yemaedit).text.toString() else ""
        )
        // Per-title fields: PDF旋转 adds rotation only and PDF图片获取 adds nothing. Every other title,
        // an unmatched one included, gets data_format, merge_all and data_quality.
        when (title) {
            "PDF旋转" -> builder.addFormDataPart("rotation", rotation)
            "PDF图片获取" -> {}
            else -> {
                // For example, PDF转图片 asks for png, while Word转图片, PPT转图片 and Excel转图片 ask for
                // jpg.
                builder.addFormDataPart("data_format", if (title == "PDF转图片") "png" else "jpg")
                builder.addFormDataPart("merge_all", mergeAll)
                builder.addFormDataPart("data_quality", dataQuality)
            }
        }
        // Only the PDF tools (PDF转图片, PDF图片获取 and PDF旋转) send the password. Word, PPT and Excel
        // sources send none.
        if (title.startsWith("PDF")) {
            builder.addFormDataPart("password", password)
        }
        val file = File(fileBean!!.path)
        // The source file is sent last, as an octet-stream part named file.
        builder.addFormDataPart("file", file.name, RequestBody.create(MediaType.parse("application/octet-stream"), file))
        return builder.build()
    }

    fun fetchServiceAddress() {
        // The manager gets the hint and redownload views along with the title, the type and the
        // endpoint.
        SocketConvertManager.getInstance().convertOnServer(
            this, fileBean, findViewById(R.id.activity_pdf_to_image_hint), title, { buildUploadBody(it) },
            getApiPath(), type, findViewById(R.id.activity_pdf_to_image_redown)
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the shared manager instance when the screen goes away.
        SocketConvertManager.getInstance().release()
        File(FileDownloadUtils.getTempPath("")).delete()
    }
}
