/*
 * Screen for the document conversion tools. onCreate reads the bean, title, password and type from
 * the intent. Only PDF转CAD builds the option grids, whose version adapter writes dataVersion back
 * into this activity. The OK button takes one of three paths: 解压文件 unzips locally and opens
 * UnZipListActivity; PDF转CAD with appoint needs a typed range; everything else goes to
 * SocketConvertManager with the endpoint from getApiPath and the buildUploadBody lambda. onDestroy
 * releases the shared manager.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.ZipUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.bean.GuGeTypeBean
import com.example.yinleme.zhuanzhuandashi.bean.ServiceAddressBean
import com.example.yinleme.zhuanzhuandashi.widget.RecycleGridDivider
import com.google.gson.Gson
import com.liulishuo.filedownloader.util.FileDownloadUtils
import java.io.File
import kotlin.jvm.internal.Ref
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import unnamed.BasePresenter
import unnamed.DensityUtils
import unnamed.FileFormatUtil
import unnamed.ImageLoaderUtils
import unnamed.SocketConvertManager
import unnamed.StatisticsManager
import unnamed.ToastUtils
import unnamed.ToolRegistry

/**
 * One document to the conversion server for the document tools (title picks the endpoint);
 * PDF转CAD also picks format, CAD version and pages; 解压文件 unzips on the device.
 */
class PdfToWordActivity : BaseActivity<BasePresenter>() {
    private var fileBean: FileInForBean? = null
    private var title = ""
    private var password = ""
    private var type = ""
    /**
     * dwg matches the first format entry, which toBeans checks by default.
     */
    var dataFormat = "dwg"
    /**
     * "0" is none of the version codes listed below; it is what gets sent until a version row is
     * tapped.
     */
    var dataVersion = "0"
    /**
     * Matches the first page entry, which is checked by default. It is read by the OK check and by
     * buildUploadBody, for PDF转CAD only.
     */
    var pageType = "all"
    /**
     * The version grid adapter. It is set only for PDF转CAD and stays null for every other title.
     */
    var adapter: BaseQuickAdapter<GuGeTypeBean, BaseViewHolder>? = null

    override fun createPresenter(): BasePresenter = BasePresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.example.yinleme.cadzhuanhuan.R.layout.activity_pdf_to_word)
        findViewById<View>(R.id.layout_status_height).layoutParams.height = FileFormatUtil.getStatusBarHeight(this)
        fileBean = Gson().fromJson(intent.getStringExtra("data"), FileInForBean::class.java)
        title = intent.getStringExtra("title").toString()
        password = intent.getStringExtra("password").toString()
        type = intent.getStringExtra("type").toString()
        findViewById<TextView>(R.id.activity_pdftoword_title).text = title
        findViewById<TextView>(R.id.activity_pdftoword_name).text = fileBean?.name
        findViewById<TextView>(R.id.activity_pdftoword_size).text = FileFormatUtil.formatFileSize(fileBean!!.size)
        ImageLoaderUtils.loadImage(
            ToolRegistry.getInstance().getToolIcon(this, FileFormatUtil.getFileType(fileBean?.path), 2),
            findViewById(R.id.activity_pdftoword_image),
            com.example.yinleme.cadzhuanhuan.R.drawable.image_default
        )
        findViewById<ImageView>(R.id.activity_pdftoword_back).setOnClickListener { finish() }
        if (title == "PDF转CAD") {
            initCadOptions()
        }
        StatisticsManager.getInstance().trackPageOpen(this, type)
        findViewById<TextView>(R.id.activity_pdftoword_ok).setOnClickListener {
            // Unzipping runs on the device and skips both the range check and the server request.
            if (title == "解压文件") {
                unzipFile()
            } else if (title == "PDF转CAD" && pageType == "appoint"
                && findViewById<EditText>(R.id.activity_pdftoword_yemaedit).text.isEmpty()
            ) {
                ToastUtils.show("请填写页码过滤条件")
            } else {
                showLoadingDialog()
                fetchServiceAddress()
            }
        }
    }

    private fun initCadOptions() {
        findViewById<LinearLayout>(R.id.activity_pdftoword_cad_layout).visibility = View.VISIBLE
        // Ref.ObjectRef holders let the lambdas and adapters below share a list reference that can
        // be reassigned, not just changed in place.
        val formats = Ref.ObjectRef<MutableList<GuGeTypeBean>>()
        formats.element = toBeans(listOf("DWG", "DXF"), listOf("dwg", "dxf"))
        val dwgVersions = Ref.ObjectRef<MutableList<GuGeTypeBean>>()
        // Names and codes are paired by index, so "2010/2011/2012" goes with "29". The DWG list
        // has nine entries.
        dwgVersions.element = toBeans(
            listOf("2018-2021", "2013-2017", "2010/2011/2012", "2007/2008/2009", "2004/2005/2006", "2000/2002", "AutoCAD 14", "AutoCAD 13", "AutoCAD 12"),
            listOf("33", "31", "29", "27", "24", "23", "21", "19", "16")
        )
        val otherVersions = Ref.ObjectRef<MutableList<GuGeTypeBean>>()
        // Thirteen entries: the nine DWG ones plus four older releases. PdfToWordGeshiAdapter
        // receives both lists.
        otherVersions.element = toBeans(
            listOf("2018-2021", "2013-2017", "2010/2011/2012", "2007/2008/2009", "2004/2005/2006", "2000/2002", "AutoCAD 14", "AutoCAD 13", "AutoCAD 12", "AutoCAD 9", "AutoCAD 10", "AutoCAD 2.6", "AutoCAD 2.5"),
            listOf("33", "31", "29", "27", "24", "23", "21", "19", "16", "11", "13", "10", "9")
        )
        val versions = Ref.ObjectRef<MutableList<GuGeTypeBean>>()
        // Starts with the DWG list because DWG is the format checked first.
        versions.element = dwgVersions.element
        val pages = Ref.ObjectRef<MutableList<GuGeTypeBean>>()
        pages.element = toBeans(listOf("转换每一页", "转换奇数页", "转换偶数页", "转换指定页"), listOf("all", "odd", "even", "appoint"))
        // The grids use four columns for formats, three for versions and three for pages.
        val geshiRv = grid(R.id.activity_pdftoword_geshi_rv, 4)
        val banbenRv = grid(R.id.activity_pdftoword_banben_rv, 3)
        grid(R.id.activity_pdftoword_yema_rv, 3).adapter = PdfToWordYemaAdapter(pages, this)
        // The adapter's data is the list that versions held at this moment. The click handler
        // below goes through versions.element as it is at the time of the tap.
        adapter = object : BaseQuickAdapter<GuGeTypeBean, BaseViewHolder>(com.example.yinleme.cadzhuanhuan.R.layout.item_guge_list, versions.element) {
            override fun convert(helper: BaseViewHolder?, item: GuGeTypeBean?) {
                helper?.setText(R.id.item_guge_list_text, item?.name)
                helper?.getView<RadioButton>(R.id.item_guge_list_check)?.isChecked = item!!.isCheck
                // A tap on the radio itself is forwarded to the row, so both paths run the same
                // selection code.
                helper?.getView<RadioButton>(R.id.item_guge_list_check)?.setOnClickListener { helper.itemView.performClick() }
                helper?.itemView?.setOnClickListener {
                    dataVersion = item.code!!
                    // Single choice: only the tapped position stays checked. Tapping the third row
                    // of the DWG list sets dataVersion to "29" and unchecks rows 0 and 1.
                    versions.element.forEachIndexed { i, d -> d.isCheck = i == helper.layoutPosition }
                    // RecyclerView throws if a data-set notification arrives while it is computing
                    // layout, so in that case the refresh is posted.
                    if (banbenRv.isComputingLayout) banbenRv.post { notifyDataSetChanged() } else notifyDataSetChanged()
                }
            }
        }
        banbenRv.adapter = adapter
        geshiRv.adapter = PdfToWordGeshiAdapter(formats, this, versions, dwgVersions, otherVersions)
    }

    private fun grid(id: Int, span: Int): RecyclerView {
        val rv = findViewById<RecyclerView>(id)
        rv.layoutManager = GridLayoutManager(this, span)
        // Each grid gets a 15dp divider, converted to pixels.
        rv.addItemDecoration(RecycleGridDivider(DensityUtils.dp2px(15.0f)))
        return rv
    }

    private fun toBeans(names: List<String>, codes: List<String>): MutableList<GuGeTypeBean> {
        val list = mutableListOf<GuGeTypeBean>()
        names.forEachIndexed { i, s ->
            val bean = GuGeTypeBean()
            bean.name = s
            // codes[i] must exist for every name; a shorter codes list throws
            // IndexOutOfBoundsException.
            bean.code = codes[i]
            list.add(bean)
        }
        return checkFirstItem(list)
    }

    /** Checks the first entry only and hands the same list back. */
    fun checkFirstItem(list: MutableList<GuGeTypeBean>): MutableList<GuGeTypeBean> {
        list.forEachIndexed { i, bean -> bean.isCheck = i == 0 }
        return list
    }

    private fun unzipFile() {
        // Extracts into a folder named after the archive without its extension, so docs/a.zip goes
        // to App.unzipPath + "a".
        val dest = App.unzipPath + File(fileBean!!.path).nameWithoutExtension
        try {
            ZipUtils.unzipFile(fileBean!!.path, dest)
        } catch (e: Exception) {
            ToastUtils.show("解压失败!")
            return
        }
        ToastUtils.show("解压成功!")
        // The next screen receives the extraction folder and the tool type. This one finishes, so
        // Back does not return here.
        val intent = Intent(this, UnZipListActivity::class.java)
        intent.putExtra("path", dest)
        intent.putExtra("handleType", type)
        startActivity(intent)
        finish()
    }

    /**
     * Titles must match exactly, and an unknown title gives an empty path. 解压文件 never reaches here
     * because it unzips locally.
     */
    fun getApiPath(): String = when (title) {
        "PDF转Word" -> "/doc/pdf2word"
        "PDF转Excel" -> "/doc/file2excel"
        "PDF转PPT" -> "/doc/file2ppt"
        "PDF转Html" -> "/doc/pdf2html"
        "PDF转TXT" -> "/doc/pdf2txt"
        "PDF转CAD" -> "/cad/pdf2cad"
        "TXT转PDF" -> "/doc/txt2pdf"
        "PPT转PDF" -> "/doc/ppt2pdf"
        "Word转PDF" -> "/doc/word2pdf"
        "Excel转PDF" -> "/doc/excel2pdf"
        "WPS转PDF" -> "/doc/wps2pdf"
        "XPS转PDF" -> "/doc/xps2pdf"
        "转成PDF" -> "/ebook/eb2pdf"
        "转成Word" -> "/ebook/eb2word"
        "转成TXT" -> "/ebook/eb2txt"
        "OFD转PDF" -> "/ofd/ofd2pdf"
        "CAD转PDF" -> "/cad/cad2pdf"
        "CAD转DWF" -> "/cad/cad2dwf"
        "PDF解密" -> "/pdf/crack"
        else -> ""
    }

    fun buildUploadBody(bean: ServiceAddressBean): MultipartBody {
        var key = ""
        for (i in 0..19) {
            // Same 20-digit random key, MD5-hashed into file_key, as the other converters.
            key += (Math.random() * 10).toInt()
        }
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        builder.addFormDataPart("userid", app.account)
        builder.addFormDataPart("AppSecret", bean.data.appSecret)
        builder.addFormDataPart("serverid", bean.data.serverid)
        builder.addFormDataPart("file_key", EncryptUtils.encryptMD5ToString(key))
        // Title-specific fields. CAD转PDF sends a fixed composite data_format string unchanged, and
        // titles not listed add nothing here.
        when (title) {
            "PDF转Word" -> {
                // PDF转Word sends docx plus empty data_ocr and data_quality fields.
                builder.addFormDataPart("data_format", "docx")
                builder.addFormDataPart("data_ocr", "")
                builder.addFormDataPart("data_quality", "")
            }
            "PDF转Excel" -> builder.addFormDataPart("data_format", "xlsx")
            "PDF转PPT" -> builder.addFormDataPart("data_format", "pptx")
            "PDF转CAD" -> {
                // Only PDF转CAD carries the grid choices: the format, the page selection, the typed
                // range when appoint, merge_all fixed at 0 and the chosen version code.
                builder.addFormDataPart("data_format", dataFormat)
                builder.addFormDataPart("page_type", pageType)
                builder.addFormDataPart(
                    "page_value",
                    if (pageType == "appoint") findViewById<EditText>(R.id.activity_pdftoword_yemaedit).text.toString() else ""
                )
                builder.addFormDataPart("merge_all", "0")
                builder.addFormDataPart("data_version", dataVersion)
            }
            "CAD转PDF" -> builder.addFormDataPart("data_format", "1|#FFFFFF|1152*864|100")
        }
        // These ten titles send empty page_type and page_value. PDF转CAD is absent because it
        // already added its own above. The XPS, OFD, e-book, CAD and 解密 tools send neither.
        if (title in listOf("PDF转Word", "PDF转Excel", "PDF转PPT", "PDF转Html", "PDF转TXT", "TXT转PDF", "PPT转PDF", "Word转PDF", "Excel转PDF", "WPS转PDF")) {
            builder.addFormDataPart("page_type", "")
            builder.addFormDataPart("page_value", "")
        }
        // The password goes only with PDF sources and PDF解密; Word转PDF and CAD转PDF, for example,
        // upload without one.
        if (title in listOf("PDF转Word", "PDF转Excel", "PDF转PPT", "PDF转Html", "PDF转TXT", "PDF转CAD", "PDF解密")) {
            builder.addFormDataPart("password", password)
        }
        val file = File(fileBean!!.path)
        builder.addFormDataPart("file", file.name, RequestBody.create(MediaType.parse("application/octet-stream"), file))
        return builder.build()
    }

    fun fetchServiceAddress() {
        // The endpoint and the body builder are handed to the shared manager together with the
        // hint and redownload views.
        SocketConvertManager.getInstance().convertOnServer(
            this, fileBean, findViewById(R.id.activity_pdftoword_hint), title, { buildUploadBody(it) },
            getApiPath(), type, findViewById(R.id.activity_pdftoword_redown)
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // The shared manager is released when this screen is destroyed.
        SocketConvertManager.getInstance().release()
        File(FileDownloadUtils.getTempPath("")).delete()
    }
}
