package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.app.AlertDialog
import android.view.Gravity
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.yinleme.cadzhuanhuan.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.bean.FilesListBean
import com.example.yinleme.zhuanzhuandashi.bean.GuGeTypeBean
import com.example.yinleme.zhuanzhuandashi.widget.RecycleGridDivider
import kotlin.jvm.internal.Ref
import unnamed.ApiClient
import unnamed.DensityUtils
import unnamed.FileListPresenter
import unnamed.MainThreadScheduler
import unnamed.b02

class FileListActivity : BaseActivity<FileListPresenter>() {
    private var deleteDialog: AlertDialog? = null

    private var noFileDialog: AlertDialog? = null

    private var passwordDialog: AlertDialog? = null

    private var exitDialog: AlertDialog? = null

    private var pendingFiles: MutableList<GuGeTypeBean> = ArrayList()

    private var documentFiles: MutableList<GuGeTypeBean> = ArrayList()

    private var colorItems: MutableList<GuGeTypeBean> = ArrayList()

    private var dpiItems: MutableList<GuGeTypeBean> = ArrayList()

    private var qualityItems: MutableList<GuGeTypeBean> = ArrayList()

    private var sizeItems: MutableList<GuGeTypeBean> = ArrayList()

    private var backgroundItems: MutableList<GuGeTypeBean> = ArrayList()

    private var columnCount = 5

    fun showCadVersionSelectDialog(bean: List<GuGeTypeBean>) {
        // Selections are held in Ref holders shared with the adapters and click handlers
        val version = Ref.ObjectRef<String>()
        // These defaults must match the entries checked at index 0 below: "33" is versionCodes[0]
        // and "dwg" is formatCodes[0]. Reordering either list without updating the defaults leaves
        // the checked item and the submitted value out of step.
        version.element = "33"
        val format = Ref.ObjectRef<String>()
        format.element = "dwg"
        // Names and codes are parallel lists read by the same index. Each code list must be at
        // least as long as its name list, or forEachIndexed throws IndexOutOfBoundsException.
        val formatNames = listOf("DWG", "DXF")
        val formatCodes = listOf("dwg", "dxf")
        val versionNames = listOf("2018-2021", "2013-2017", "2010/2011/2012", "2007/2008/2009",
            "2004/2005/2006", "2000/2002", "AutoCAD 14", "AutoCAD 13", "AutoCAD 12")
        val versionCodes = listOf("33", "31", "29", "27", "24", "23", "21", "19", "16")
        // This list extends versionNames with older releases. Its codes are not in ascending order
        // ("11", "13", "10", "9"), so pair entries by index and never sort them.
        val allVersionNames = listOf("2018-2021", "2013-2017", "2010/2011/2012", "2007/2008/2009",
            "2004/2005/2006", "2000/2002", "AutoCAD 14", "AutoCAD 13", "AutoCAD 12", "AutoCAD 9", "AutoCAD 10",
            "AutoCAD 2.6", "AutoCAD 2.5")
        val allVersionCodes = listOf("33", "31", "29", "27", "24", "23", "21", "19", "16", "11", "13", "10", "9")
        val versionAdapter = Ref.ObjectRef<CadVersionAdapter>()
        val shownVersions = Ref.ObjectRef<List<GuGeTypeBean>>()
        shownVersions.element = ArrayList()
        val formatOptions = Ref.ObjectRef<MutableList<GuGeTypeBean>>()
        formatOptions.element = ArrayList()
        val versionOptions = Ref.ObjectRef<MutableList<GuGeTypeBean>>()
        versionOptions.element = ArrayList()
        val allVersionOptions = Ref.ObjectRef<MutableList<GuGeTypeBean>>()
        allVersionOptions.element = ArrayList()

        formatNames.forEachIndexed { i, str ->
            val guGeTypeBean = GuGeTypeBean()
            guGeTypeBean.name = str
            guGeTypeBean.code = formatCodes[i]
            if (i == 0) {
                guGeTypeBean.setCheck(true)
            }
            formatOptions.element.add(guGeTypeBean)
        }
        versionNames.forEachIndexed { i, str ->
            val guGeTypeBean2 = GuGeTypeBean()
            guGeTypeBean2.name = str
            guGeTypeBean2.code = versionCodes[i]
            if (i == 0) {
                guGeTypeBean2.setCheck(true)
            }
            versionOptions.element.add(guGeTypeBean2)
        }
        allVersionNames.forEachIndexed { i, str ->
            val guGeTypeBean3 = GuGeTypeBean()
            guGeTypeBean3.name = str
            guGeTypeBean3.code = allVersionCodes[i]
            if (i == 0) {
                guGeTypeBean3.setCheck(true)
            }
            allVersionOptions.element.add(guGeTypeBean3)
        }

        // passwordDialog is shared with showPdfToCadSelectDialog. Each call swaps in its own
        // layout and listeners, so only the last one shown is live.
        if (passwordDialog == null) {
            passwordDialog = AlertDialog.Builder(this).create()
        }
        passwordDialog?.show()
        passwordDialog?.setCanceledOnTouchOutside(true)
        val window = passwordDialog?.window
        // setContentView runs after show() because AlertDialog installs its own content on first
        // show, which would otherwise replace this layout. The same order holds in every dialog
        // here.
        window!!.setContentView(R.layout.dialog_selct_pdftocad_style)
        window.setGravity(Gravity.BOTTOM)
        // Zero decor padding together with MATCH_PARENT width makes the sheet span the full screen
        // width at the bottom.
        window.decorView.setPadding(0, 0, 0, 0)
        val attributes = window.attributes
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT
        attributes.horizontalMargin = 0.0f
        window.attributes = attributes
        // The transparent window background leaves only the layout's own background visible,
        // without the default dialog frame.
        window.setBackgroundDrawableResource(R.color.transparency)
        // Clearing these flags lets views in the custom layout take focus and raise the soft
        // keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        val imageView = window.findViewById<ImageView>(R.id.dialog_selct_pdftocad_style_x)
        val textView = window.findViewById<TextView>(R.id.dialog_selct_pdftocad_style_zhuanhuan)
        val formatRecyclerView = window.findViewById<RecyclerView>(R.id.activity_cadtoimage_geshi_rv)
        val versionRecyclerView = window.findViewById<RecyclerView>(R.id.activity_cadtoimage_secai_rv)
        val formatLayoutManager = GridLayoutManager(this, 4)
        val versionLayoutManager = GridLayoutManager(this, 2)
        formatRecyclerView.layoutManager = formatLayoutManager
        versionRecyclerView.layoutManager = versionLayoutManager
        versionRecyclerView.addItemDecoration(RecycleGridDivider(DensityUtils.dp(15f)))
        // versionAdapter and shownVersions are still empty here. The format adapter gets only the
        // Ref holders, which are filled in below, so it must not read their elements while it is
        // being constructed.
        formatRecyclerView.adapter = CadFormatAdapter(formatOptions, format, formatRecyclerView, version,
            shownVersions, this, versionOptions, versionAdapter, allVersionOptions)
        shownVersions.element = toDisplayList(versionOptions.element)
        versionAdapter.element = CadVersionAdapter(shownVersions, version, versionRecyclerView)
        versionRecyclerView.adapter = versionAdapter.element
        imageView.setOnClickListener { onCadVersionCloseClick(this, it) }
        textView.setOnClickListener { onCadVersionConvertClick(bean, this, format, version, it) }
    }

    fun loadConvertedCount() {
        ApiClient.instance()
            .getFileList("", "1", "1", "", "", "", -1)
            .subscribeOn(b02.b())
            .observeOn(MainThreadScheduler.mainThread())
            .onErrorReturn { FilesListBean() }
            .doOnNext {
                // The count label changes only when code is 1 and data is present. Any other
                // response leaves the previous text in place.
                if (it != null && it.code == 1 && it.data != null) {
                    (findCachedViewById(com.example.yinleme.zhuanzhuandashi.R.id.activity_file_list_yizhuannumber) as TextView)
                        .text = it.data.total
                }
            }
            .doOnError { }
            .subscribe()
    }

    fun showNoFileDialog() {
        if (noFileDialog == null) {
            noFileDialog = AlertDialog.Builder(this).create()
        }
        noFileDialog?.show()
        noFileDialog?.setCanceledOnTouchOutside(true)
        val window = noFileDialog?.window
        window!!.setContentView(R.layout.dialog_nofile_hint)
        window.setGravity(Gravity.BOTTOM)
        window.decorView.setPadding(0, 0, 0, 0)
        val attributes = window.attributes
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT
        attributes.horizontalMargin = 0.0f
        window.attributes = attributes
        window.setBackgroundDrawableResource(R.color.transparency)
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        val imageView = window.findViewById<ImageView>(R.id.dialog_nofile_hint_x)
        val textView = window.findViewById<TextView>(R.id.dialog_nofile_hint_daoru)
        imageView.setOnClickListener { onNoFileCloseClick(this, it) }
        textView.setOnClickListener { onNoFileImportClick(this, it) }
    }

    /**
     * These getters return the live fields, not copies, so changes made by callers affect this
     * activity's state.
     */
    fun getDocumentFiles() = documentFiles

    fun showNoPwdDialog() {
        // This reuses deleteDialog with a different layout. Gravity and width are left at the
        // dialog defaults, so it shows centred rather than as a bottom sheet.
        if (deleteDialog == null) {
            deleteDialog = AlertDialog.Builder(this).create()
        }
        deleteDialog?.show()
        deleteDialog?.setCanceledOnTouchOutside(true)
        deleteDialog?.setCancelable(true)
        val window = deleteDialog?.window
        window!!.setContentView(R.layout.dialog_no_pwd_hint)
        window.setBackgroundDrawableResource(R.color.transparency)
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        window.findViewById<TextView>(R.id.dialog_no_pwd_hint_cancel)
            .setOnClickListener { onNoPwdCancelClick(this, it) }
    }

    fun getColorItems() = colorItems

    fun getDpiItems() = dpiItems

    fun showOcrDialog(newList1: List<GuGeTypeBean>) {
        // The flag starts false. The row click, the checkbox listener and the convert click all
        // share this one holder, so the convert button sees the current state.
        val ref = Ref.BooleanRef()
        if (exitDialog == null) {
            exitDialog = AlertDialog.Builder(this).create()
        }
        exitDialog?.show()
        exitDialog?.setCanceledOnTouchOutside(true)
        val window = exitDialog?.window
        window!!.setContentView(R.layout.dialog_selct_ocr_style)
        // This dialog is centred, unlike the bottom-anchored selection dialogs.
        window.setGravity(Gravity.CENTER)
        window.decorView.setPadding(0, 0, 0, 0)
        val attributes = window.attributes
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT
        attributes.horizontalMargin = 0.0f
        window.attributes = attributes
        window.setBackgroundDrawableResource(R.color.transparency)
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        val imageView = window.findViewById<ImageView>(R.id.dialog_selct_ocr_x)
        val textView = window.findViewById<TextView>(R.id.dialog_selct_ocr_zhuanhuan)
        val linearLayout = window.findViewById<LinearLayout>(R.id.dialog_selct_ocr)
        val checkBox = window.findViewById<CheckBox>(R.id.dialog_selct_ocr_checkBox)
        linearLayout.setOnClickListener { onOcrRowClick(checkBox, ref, it) }
        checkBox.setOnCheckedChangeListener(OcrCheckListener(ref))
        imageView.setOnClickListener { onOcrCloseClick(this, it) }
        textView.setOnClickListener { onOcrConvertClick(newList1, this, ref, it) }
    }

    fun getQualityItems() = qualityItems

    fun getSizeItems() = sizeItems

    fun getBackgroundItems() = backgroundItems

    fun getColumnCount() = columnCount

    fun showPdfToCadSelectDialog(bean: List<GuGeTypeBean>) {
        // Selections are held in Ref holders shared with the adapters and click handlers
        val dpi = Ref.ObjectRef<String>()
        // The dpi, colour and background defaults equal the codes of the entries checked at index
        // 0. size instead starts with the first entry's label, "1152*864", rather than its code
        // "0".
        dpi.element = "100"
        val colorMode = Ref.ObjectRef<String>()
        colorMode.element = "1"
        val background = Ref.ObjectRef<String>()
        background.element = "#FFFFFF"
        val size = Ref.ObjectRef<String>()
        size.element = "1152*864"
        val sizeNames = listOf("1152*864", "800*600", "1024*768", "1280*720", "1280*800", "1280*960",
            "1280*1024", "1366*768", "1400*1050", "1440*900", "1600*1200",
            "1680*1050", "1920*1080", "1920*1200", "2048*1536", "2560*1600",
            "2560*1920", "4096*2160", "5120*2880", "7680*4320", "10240*4320")
        // The codes are matched to sizeNames by index and are not ascending: "9" sits before "8".
        // Edit both lists together and keep them the same length.
        val sizeCodes = listOf("0", "1", "2", "3", "4", "5", "6", "7", "9",
            "8", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20")
        val colorModeNames = listOf("彩色", "黑白")
        val colorModeCodes = listOf("1", "0")
        val backgroundNames = listOf("白色", "黑色", "自定义颜色")
        // "-1" is the code of the custom-colour entry. That is why editText is passed to both the
        // background adapter and the convert handler, next to the background holder.
        val backgroundCodes = listOf("#FFFFFF", "#000000", "-1")
        val dpiNames = listOf("100 DPI", "300 DPI", "400 DPI", "600 DPI",
            "720 DPI", "1200 DPI", "2400 DPI", "4800 DPI")
        val dpiCodes = listOf("100", "300", "400", "600", "720", "1200",
            "2400", "4800")

        val sizeOptions = Ref.ObjectRef<List<GuGeTypeBean>>()
        sizeOptions.element = ArrayList()
        val colorModeOptions = Ref.ObjectRef<MutableList<GuGeTypeBean>>()
        colorModeOptions.element = ArrayList()
        // The full size list stays local. Only the result of toDisplayList is held in sizeOptions
        // for the adapter.
        val allSizeOptions = mutableListOf<GuGeTypeBean>()
        val backgroundOptions = Ref.ObjectRef<MutableList<GuGeTypeBean>>()
        backgroundOptions.element = ArrayList()
        val dpiOptions = Ref.ObjectRef<MutableList<GuGeTypeBean>>()
        dpiOptions.element = ArrayList()

        sizeNames.forEachIndexed { i, str ->
            val guGeTypeBean = GuGeTypeBean()
            guGeTypeBean.name = str
            guGeTypeBean.code = sizeCodes[i]
            if (i == 0) {
                guGeTypeBean.setCheck(true)
            }
            allSizeOptions.add(guGeTypeBean)
        }
        colorModeNames.forEachIndexed { i, str ->
            val guGeTypeBean2 = GuGeTypeBean()
            guGeTypeBean2.name = str
            guGeTypeBean2.code = colorModeCodes[i]
            if (i == 0) {
                guGeTypeBean2.setCheck(true)
            }
            colorModeOptions.element.add(guGeTypeBean2)
        }
        backgroundNames.forEachIndexed { i, str ->
            val guGeTypeBean3 = GuGeTypeBean()
            guGeTypeBean3.name = str
            guGeTypeBean3.code = backgroundCodes[i]
            if (i == 0) {
                guGeTypeBean3.setCheck(true)
            }
            backgroundOptions.element.add(guGeTypeBean3)
        }
        dpiNames.forEachIndexed { i, str ->
            val guGeTypeBean4 = GuGeTypeBean()
            guGeTypeBean4.name = str
            guGeTypeBean4.code = dpiCodes[i]
            if (i == 0) {
                guGeTypeBean4.setCheck(true)
            }
            dpiOptions.element.add(guGeTypeBean4)
        }

        if (passwordDialog == null) {
            passwordDialog = AlertDialog.Builder(this).create()
        }
        passwordDialog?.show()
        passwordDialog?.setCanceledOnTouchOutside(true)
        val window = passwordDialog?.window
        window!!.setContentView(R.layout.dialog_selct_pdftocad_style2)
        window.setGravity(Gravity.BOTTOM)
        window.decorView.setPadding(0, 0, 0, 0)
        val attributes = window.attributes
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT
        attributes.horizontalMargin = 0.0f
        window.attributes = attributes
        window.setBackgroundDrawableResource(R.color.transparency)
        window.clearFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
        )
        val imageView = window.findViewById<ImageView>(R.id.dialog_selct_pdftocad_style2_x)
        val textView = window.findViewById<TextView>(R.id.dialog_selct_pdftocad_style2_zhuanhuan)
        val sizeRecyclerView = window.findViewById<RecyclerView>(R.id.dialog_selct_pdftocad_style2_size_rv)
        val colorRecyclerView = window.findViewById<RecyclerView>(R.id.dialog_selct_pdftocad_style2_secai_rv)
        val bgRecyclerView = window.findViewById<RecyclerView>(R.id.dialog_selct_pdftocad_style2_bg_rv)
        val editText = window.findViewById<EditText>(R.id.dialog_selct_pdftocad_style2_bg_edit)
        val qualityRecyclerView = window.findViewById<RecyclerView>(R.id.dialog_selct_pdftocad_style2_zhiliang_rv)

        val sizeLayoutManager = GridLayoutManager(this, 3)
        val qualityLayoutManager = GridLayoutManager(this, 3)
        sizeRecyclerView.layoutManager = sizeLayoutManager
        qualityRecyclerView.layoutManager = qualityLayoutManager
        val sizeDivider = RecycleGridDivider(DensityUtils.dp(20f))
        sizeRecyclerView.addItemDecoration(sizeDivider)
        val qualityDivider = RecycleGridDivider(DensityUtils.dp(20f))
        qualityRecyclerView.addItemDecoration(qualityDivider)
        val colorLayoutManager = GridLayoutManager(this, 4)
        val bgLayoutManager = GridLayoutManager(this, 3)
        colorRecyclerView.layoutManager = colorLayoutManager
        bgRecyclerView.layoutManager = bgLayoutManager
        val colorAdapter = PdfToCadSecaiAdapter(colorModeOptions, colorMode, colorRecyclerView)
        colorRecyclerView.adapter = colorAdapter
        val bgAdapter = PdfToCadBgAdapter(backgroundOptions, editText, background, bgRecyclerView)
        bgRecyclerView.adapter = bgAdapter
        sizeOptions.element = toDisplayList(allSizeOptions)
        val sizeAdapter = PdfToCadSizeAdapter(sizeOptions, size, sizeRecyclerView)
        sizeRecyclerView.adapter = sizeAdapter
        // The "quality" grid is backed by the DPI options, so a choice here writes to dpi.
        val qualityAdapter = PdfToCadZhiliangAdapter(dpiOptions, dpi, qualityRecyclerView)
        qualityRecyclerView.adapter = qualityAdapter
        imageView.setOnClickListener { onPdfToCadCloseClick(this, it) }
        // The convert handler reads the holders at click time, so it sees whatever the adapters
        // last stored, not these initial defaults.
        textView.setOnClickListener {
            onPdfToCadConvertClick(background, editText, bean, this, size, colorMode, dpi, it)
        }
    }
}
