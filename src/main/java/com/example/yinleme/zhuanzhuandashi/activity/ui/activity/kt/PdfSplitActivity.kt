/*
 * Screen for splitting one PDF on the conversion server. onCreate reads the file bean and options
 * from the intent and shows the file. The radio group sets pageType and shows the range field only
 * for appoint. The OK button checks that a range was typed; fetchServiceAddress then hands the
 * file, the endpoint and buildUploadBody to SocketConvertManager, which calls the builder with a
 * ServiceAddressBean to make the multipart form. onDestroy releases the shared manager.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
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

/** One PDF split on the conversion server: every page a file, or by typed page ranges. */
class PdfSplitActivity : BaseActivity<BasePresenter>() {
    private var fileBean: FileInForBean? = null
    private var title = ""
    private var password = ""
    private var type = ""
    /**
     * Either "all" or "appoint". It is sent as page_type and decides whether page_value carries
     * the typed range.
     */
    private var pageType = "all"

    override fun createPresenter(): BasePresenter = BasePresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.example.yinleme.cadzhuanhuan.R.layout.activity_pdf_split)
        findViewById<View>(R.id.layout_status_height).layoutParams.height = FileFormatUtil.getStatusBarHeight(this)
        fileBean = Gson().fromJson(intent.getStringExtra("data"), FileInForBean::class.java)
        title = intent.getStringExtra("title").toString()
        // Missing extras become the text "null" through toString; the password is sent as it
        // stands.
        password = intent.getStringExtra("password").toString()
        type = intent.getStringExtra("type").toString()
        findViewById<TextView>(R.id.activity_pdf_split_title).text = title
        findViewById<TextView>(R.id.activity_pdf_split_name).text = fileBean?.name
        // fileBean!! requires the "data" extra; without it, this line throws.
        findViewById<TextView>(R.id.activity_pdf_split_size).text = FileFormatUtil.formatFileSize(fileBean!!.size)
        ImageLoaderUtils.loadImage(
            ToolRegistry.getInstance().getToolIcon(this, FileFormatUtil.getFileType(fileBean?.path), 2),
            findViewById(R.id.activity_pdf_split_image),
            com.example.yinleme.cadzhuanhuan.R.drawable.image_default
        )
        findViewById<ImageView>(R.id.activity_pdf_split_back).setOnClickListener { finish() }
        findViewById<RadioGroup>(R.id.activity_pdf_split_fangshi).setOnCheckedChangeListener { _, checkedId ->
            pageType = if (checkedId == R.id.activity_pdf_split_fanwei) "appoint" else "all"
            findViewById<EditText>(R.id.activity_pdf_split_yemaedit).visibility =
                if (pageType == "appoint") View.VISIBLE else View.GONE
        }
        StatisticsManager.getInstance().trackPageOpen(this, type)
        findViewById<TextView>(R.id.activity_pdf_split_ok).setOnClickListener {
            // Only appoint needs a range. With all, an empty field is ignored and never sent.
            if (pageType == "appoint" && findViewById<EditText>(R.id.activity_pdf_split_yemaedit).text.isEmpty()) {
                ToastUtils.show("请填写拆分页码")
            } else {
                showLoadingDialog()
                fetchServiceAddress()
            }
        }
    }

    fun getApiPath(): String = "/pdf/split"

    fun buildUploadBody(bean: ServiceAddressBean): MultipartBody {
        var key = ""
        // Twenty iterations (0..19), each appending one digit from 0 to 9, so key is a 20-digit
        // string such as 40718…. Its MD5 hex becomes file_key, a 32-character value that differs
        // per upload.
        for (i in 0..19) {
            key += (Math.random() * 10).toInt()
        }
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        builder.addFormDataPart("userid", app.account)
        builder.addFormDataPart("AppSecret", bean.data.appSecret)
        builder.addFormDataPart("serverid", bean.data.serverid)
        builder.addFormDataPart("file_key", EncryptUtils.encryptMD5ToString(key))
        builder.addFormDataPart("page_type", pageType)
        // The range text is read when the form is built, so whatever the field holds at that
        // moment is sent. Otherwise page_value is empty.
        builder.addFormDataPart(
            "page_value",
            if (pageType == "appoint") findViewById<EditText>(R.id.activity_pdf_split_yemaedit).text.toString() else ""
        )
        builder.addFormDataPart("password", password)
        val file = File(fileBean!!.path)
        // The file is sent as raw bytes from fileBean.path, under its own name.
        builder.addFormDataPart("file", file.name, RequestBody.create(MediaType.parse("application/octet-stream"), file))
        return builder.build()
    }

    fun fetchServiceAddress() {
        // The body is built by the lambda from the ServiceAddressBean the manager provides, so
        // AppSecret and serverid come from that bean.
        SocketConvertManager.getInstance().convertOnServer(
            this, fileBean, findViewById(R.id.activity_pdf_split_hint), title, { buildUploadBody(it) },
            getApiPath(), type, findViewById(R.id.activity_pdf_split_redown)
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // SocketConvertManager is a shared instance, so this screen releases it when it goes away.
        SocketConvertManager.getInstance().release()
        File(FileDownloadUtils.getTempPath("")).delete()
    }
}
