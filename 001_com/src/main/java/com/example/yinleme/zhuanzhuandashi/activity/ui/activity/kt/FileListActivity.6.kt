package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.yinleme.cadzhuanhuan.R
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.bean.GuGeTypeBean
import com.example.yinleme.zhuanzhuandashi.bean.MyBean
import com.example.yinleme.zhuanzhuandashi.widget.RecycleGridDivider
import java.util.Locale
import kotlin.jvm.internal.Ref
import unnamed.ApiClient
import unnamed.AppIcons
import unnamed.DensityUtils
import unnamed.FileEndNameHelper
import unnamed.FileListPresenter
import unnamed.ToastUtils
import unnamed.b02
import unnamed.x4

class FileListActivity : BaseActivity<FileListPresenter>() {
    private var progressDialog: AlertDialog? = null
    private var passwordDialog: AlertDialog? = null
    private var tipDialog: AlertDialog? = null

    var sourceFiles: MutableList<FileInForBean> = mutableListOf()
    var downloadFiles: MutableList<FileInForBean> = mutableListOf()
    private var allSourceFiles: MutableList<FileInForBean> = mutableListOf()
    var appFiles: MutableList<FileInForBean> = mutableListOf()
    var appPendingFiles: MutableList<FileInForBean> = mutableListOf()
    var dingTalkFiles: MutableList<FileInForBean> = mutableListOf()
    var dingTalkPendingFiles: MutableList<FileInForBean> = mutableListOf()
    private var documentFiles: MutableList<FileInForBean> = mutableListOf()
    private var dpiItems: MutableList<FileInForBean> = mutableListOf()
    private var weixinInfoList: MutableList<FileInForBean> = mutableListOf()
    private var ddFiles: MutableList<FileInForBean> = mutableListOf()
    private var allFiles: MutableList<FileInForBean> = mutableListOf()

    /**
     * type and title both start empty and are read when a dialog is shown or its button is
     * pressed, so they must be set before then.
     */
    private var type = ""
    private var title = ""

    // Counts the files whose name has one of the type's endings and contains the search text.
    fun countMatchingFiles(
        list: List<FileInForBean>
    ): Int {
        // An ending matches anywhere in the upper-cased name, not only at its end, so an ending
        // must be upper case to match. An empty search box matches every name.
        var mutableList: MutableList<FileInForBean> = mutableListOf()
        list.forEachIndexed { index, fileInForBean ->
            for (s in FileEndNameHelper.getInstance().getEndName(type).split("/")) {
                if (fileInForBean.name.uppercase(Locale.getDefault()).contains(s)) {
                    if (fileInForBean.name.uppercase(Locale.getDefault())
                            .contains(findViewById<EditText>(com.example.yinleme.zhuanzhuandashi.R.id.activity_file_list_edit).text.toString()
                                .uppercase(Locale.getDefault()))
                        ) {
                        mutableList.add(fileInForBean)
                        // Stopping at the first matching ending counts a file with several endings
                        // only once.
                        break
                    }
                }
            }
        }
        return mutableList.size
    }

    @SuppressLint("MissingInflatedId")
    @Suppress("UNCHECKED_CAST")
    fun showPdfToCadSelectDialog(
        bean: List<Any>
    ) {
        // The adapters write the user's choices back into these holders.
        val merge = Ref.ObjectRef<String>()
        // Each default matches the first entry of its option list, which is also the entry
        // pre-checked below: merge "0", format "dwg", pages "all" and mode "0".
        merge.element = "0"
        val data_format = Ref.ObjectRef<String>()
        data_format.element = "dwg"
        val distill_element = Ref.ObjectRef<String>()
        distill_element.element = "all"
        val page_number_filter = Ref.ObjectRef<String>()
        page_number_filter.element = ""
        val merge_all = Ref.ObjectRef<String>()
        merge_all.element = "0"
        val secai = Ref.ObjectRef<MutableList<GuGeTypeBean>>()
        secai.element = mutableListOf()
        val mName4 = listOf("转换每一页", "转换奇数页", "转换偶数页", "转换指定页")
        val mCode4 = listOf("all", "odd", "even", "appoint")
        val mName7 = listOf("DWG", "DXF")
        val mCode7 = listOf("dwg", "dxf")
        // mName1 and mCode1 are paired by index, as are mName2 and mCode2. mName2 has 13 entries,
        // and its first nine are the same as mName1. A name added without its code shifts every
        // later pair.
        val mName1 = listOf("2018-2021", "2013-2017", "2010/2011/2012", "2007/2008/2009", "2004/2005/2006", "2000/2002", "AutoCAD 14", "AutoCAD 13", "AutoCAD 12")
        val mCode1 = listOf("33", "31", "29", "27", "24", "23", "21", "19", "16")
        val mName2 = listOf("2018-2021", "2013-2017", "2010/2011/2012", "2007/2008/2009", "2004/2005/2006", "2000/2002", "AutoCAD 14", "AutoCAD 13", "AutoCAD 12", "AutoCAD 9", "AutoCAD 10", "AutoCAD 2.6", "AutoCAD 2.5")
        val mCode2 = listOf("33", "31", "29", "27", "24", "23", "21", "19", "16", "11", "13", "10", "9")
        val versionAdapter = Ref.ObjectRef<PdfToCadSelect7>()
        val distill_all = Ref.ObjectRef<MutableList<GuGeTypeBean>>()
        distill_all.element = mutableListOf()
        val distill_bbh = Ref.ObjectRef<MutableList<GuGeTypeBean>>()
        distill_bbh.element = mutableListOf()
        val mCode3 = Ref.ObjectRef<MutableList<GuGeTypeBean>>()
        mCode3.element = mutableListOf()
        val textAll = Ref.ObjectRef<MutableList<GuGeTypeBean>>()
        textAll.element = mutableListOf()
        for (i in 0 until mName7.count()) {
            val typeBean = GuGeTypeBean()
            typeBean.name = mName7[i]
            typeBean.code = mCode7[i]
            if (i == 0) {
                typeBean.setCheck(true)
            }
            mCode3.element.add(typeBean)
        }
        for (i in 0 until mName1.count()) {
            val typeBean = GuGeTypeBean()
            typeBean.name = mName1[i]
            typeBean.code = mCode1[i]
            if (i == 0) {
                typeBean.setCheck(true)
            }
            textAll.element.add(typeBean)
        }
        for (i in 0 until mName2.count()) {
            val typeBean = GuGeTypeBean()
            typeBean.name = mName2[i]
            typeBean.code = mCode2[i]
            if (i == 0) {
                typeBean.setCheck(true)
            }
            distill_bbh.element.add(typeBean)
        }
        for (i in 0 until mName4.count()) {
            val typeBean = GuGeTypeBean()
            typeBean.name = mName4[i]
            typeBean.code = mCode4[i]
            if (i == 0) {
                typeBean.setCheck(true)
            }
            secai.element.add(typeBean)
        }

        if (passwordDialog == null) {
            passwordDialog = AlertDialog.Builder(this).create()
        }
        passwordDialog?.show()
        passwordDialog?.setCanceledOnTouchOutside(true)
        // show() comes first because the dialog installs its own content the first time it is
        // shown, and that would replace a layout set on the window earlier. passwordDialog is
        // reused, so each call inflates the layout again and drops the earlier listeners and
        // adapters.
        val window: Window = passwordDialog!!.window!!
        window.setContentView(R.layout.dialog_selct_pdftocad_style1)
        window.setGravity(Gravity.BOTTOM)
        window.decorView.setPadding(0, 0, 0, 0)
        val lp: WindowManager.LayoutParams = window.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.horizontalMargin = 0f
        window.attributes = lp
        window.setBackgroundDrawableResource(R.color.transparency)
        // AlertDialog keeps the soft keyboard away unless its own content holds an editor.
        // Clearing these flags lets the page-number field bring up the keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        val dialog_selct_pdftocad_style_x: ImageView = window.findViewById(R.id.dialog_selct_pdftocad_style_x)
        val dialog_selct_pdftocad_style_zhuanhuan: TextView = window.findViewById(R.id.dialog_selct_pdftocad_style_zhuanhuan)
        val activity_cadtoimage_geshi_rv: RecyclerView = window.findViewById(R.id.activity_cadtoimage_geshi_rv)
        val activity_cadtoimage_secai_rv: RecyclerView = window.findViewById(R.id.activity_cadtoimage_secai_rv)
        val dialog_selct_style_rv: RecyclerView = window.findViewById(R.id.dialog_selct_style_rv)
        val dialog_selct_style_yemaedit1: EditText = window.findViewById(R.id.dialog_selct_style_yemaedit1)
        val dialog_selct_pdftocad_style1_fangshi: RadioGroup = window.findViewById(R.id.dialog_selct_pdftocad_style1_fangshi)
        val gridLayoutManagerf: GridLayoutManager = GridLayoutManager(this, 4)
        val gridLayoutManagerf2: GridLayoutManager = GridLayoutManager(this, 2)
        activity_cadtoimage_geshi_rv.layoutManager = gridLayoutManagerf
        activity_cadtoimage_secai_rv.layoutManager = gridLayoutManagerf2
        activity_cadtoimage_secai_rv.addItemDecoration(
                RecycleGridDivider(
                        DensityUtils.dp2px (15f),
                )
        )
        val gridLayoutManager: GridLayoutManager = GridLayoutManager(this, 3)
        dialog_selct_style_rv.addItemDecoration(
                RecycleGridDivider(
                        DensityUtils.dp2px (15f),
                )
        )
        dialog_selct_style_rv.layoutManager = gridLayoutManager
        dialog_selct_style_rv.adapter = PdfToCadSelect5(secai, dialog_selct_style_yemaedit1, distill_element, data_format, dialog_selct_style_rv)
        activity_cadtoimage_geshi_rv.adapter = PdfToCadSelect6(mCode3, data_format, activity_cadtoimage_geshi_rv, merge, distill_all, this, textAll, versionAdapter, distill_bbh)
        // PdfToCadSelect6 was handed the distill_all and versionAdapter holders rather than their
        // contents. It therefore sees the values set here and on the next line, even though it was
        // built before them.
        distill_all.element = markFirstChecked(textAll.element) as MutableList<GuGeTypeBean>
        versionAdapter.element = PdfToCadSelect7(distill_all, merge, activity_cadtoimage_secai_rv)
        activity_cadtoimage_secai_rv.adapter = versionAdapter.element
        dialog_selct_pdftocad_style1_fangshi.setOnCheckedChangeListener { group, checkedId ->
            merge_all.element = if (checkedId == R.id.dialog_selct_pdftocad_style1_nopdf) {
                "0"
            } else {
                "1"
            }

        }
        dialog_selct_pdftocad_style_x.setOnClickListener {
            passwordDialog?.cancel()
        }
        dialog_selct_pdftocad_style_zhuanhuan.setOnClickListener {
            // In mode "0" files are converted one at a time. More than one selected file is
            // refused until the user picks the other mode.
            if (merge_all.element == "0") {
                if (bean.count() > 1) {
                    ToastUtils.show("请先选择pdf转换方式")

                    return@setOnClickListener
                }
            }

            // The text is read at click time so the latest input counts. An empty filter is
            // refused only when the choice is "appoint" in mode "0".
            page_number_filter.element = dialog_selct_style_yemaedit1.text.toString()
            if (merge_all.element == "0") {
                if (distill_element.element == "appoint") {
                    if (page_number_filter.element.isEmpty()) {
                        ToastUtils.show("请填写页码过滤条件")

                        return@setOnClickListener
                    }
                }
            }
            if (merge_all.element == "0") {
                // Each pass replaces App.beforeModelList. The check above leaves at most one file
                // here, and an empty bean leaves the list as it was.
                bean.forEach {
                    App.beforeModelList = mutableListOf(BeforeModelBean(it))
                    App.beforeFormat = "PDF"
                }
                PDFPlatform.openPDFToCADTaskAty(this, type, data_format.element, distill_element.element, page_number_filter.element, merge.element)
                passwordDialog?.cancel()
            } else {
                val intent = Intent(this, CreatePdfNameActivity::class.java)
                intent.putExtra("data_after_format", data_format.element)
                intent.putExtra("distill_element", distill_element.element)
                intent.putExtra("page_number_filter", page_number_filter.element)
                intent.putExtra("page_po", merge.element)
                intent.putExtra("data_before_format", type)
                // Several files go to the next screen as an ArrayList extra with type "2". A
                // single file goes through App.beforeModelList instead, so bean must hold at least
                // one item on this path.
                if (bean.count() > 1) {


                    intent.putExtra("data", ArrayList(bean))
                    intent.putExtra("type", "2")
                } else {

                    App.beforeModelList.clear()

                    App.beforeModelList = mutableListOf(BeforeModelBean(bean[0]))

                    App.beforeFormat = "PDF"
                }
                startActivity(intent)
                passwordDialog?.cancel()

            }


            // This runs on every click that passes the checks, whichever branch ran. The early
            // returns skip it.
            setResult(1002)
        }
    }

    @SuppressLint("MissingInflatedId")
    fun showPdfToImageSelectDialog(
        newList1: List<Any>
    ) {
        val mName4 = listOf("jpg", "png")
        val mCode4 = listOf("jpg", "png")
        val data_format = Ref.ObjectRef<String>()
        // "jpg" matches the first entry, which is the one pre-checked below.
        data_format.element = "jpg"
        if (tipDialog == null) {
            tipDialog = AlertDialog.Builder(this).create()
        }
        tipDialog?.show()
        tipDialog?.setCanceledOnTouchOutside(true)
        val window: Window = tipDialog!!.window!!
        window.setContentView(R.layout.dialog_selct_ofd2image_style)
        window.setGravity(Gravity.BOTTOM)
        window.decorView.setPadding(0, 0, 0, 0)
        val lp: WindowManager.LayoutParams = window.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.horizontalMargin = 0f
        window.attributes = lp
        window.setBackgroundDrawableResource(R.color.transparency)
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        val dialog_selct_ofd2image_style_x: ImageView = window.findViewById(R.id.dialog_selct_ofd2image_style_x)
        val dialog_selct_ofd2image_style_zhuanhuan: TextView = window.findViewById(R.id.dialog_selct_ofd2image_style_zhuanhuan)
        val dialog_selct_ofd2image_style_title: TextView = window.findViewById(R.id.dialog_selct_ofd2image_style_title)
        val dialog_selct_ofd2image_style_rv: RecyclerView = window.findViewById(R.id.dialog_selct_ofd2image_style_rv)
        // The title field set on the activity is used both as the heading and as App.beforeFormat.
        dialog_selct_ofd2image_style_title.text = title
        val gridLayoutManagerf: GridLayoutManager = GridLayoutManager(this, 4)
        dialog_selct_ofd2image_style_rv.addItemDecoration(
                RecycleGridDivider(
                        DensityUtils.dp2px (15f),
                )
        )
        dialog_selct_ofd2image_style_rv.layoutManager = gridLayoutManagerf
        val listDpi = Ref.ObjectRef<MutableList<GuGeTypeBean>>()
        listDpi.element = mutableListOf()
        var listColor: MutableList<GuGeTypeBean> = mutableListOf()
        var listDpi1: MutableList<GuGeTypeBean> = mutableListOf()
        var listColor1: MutableList<GuGeTypeBean> = mutableListOf()
        for (i in 0 until mName4.count()) {
            val bean = GuGeTypeBean()
            bean.name = mName4[i]
            bean.code = mCode4[i]
            if (i == 0) {
                bean.setCheck(true)
            }
            listDpi.element.add(bean)
        }
        dialog_selct_ofd2image_style_rv.adapter = PdfToPdfSelect2(listDpi, data_format, dialog_selct_ofd2image_style_rv)

        dialog_selct_ofd2image_style_x.setOnClickListener {
            tipDialog?.cancel()
        }
        dialog_selct_ofd2image_style_zhuanhuan.setOnClickListener {
            // Each pass replaces the list, so afterwards it holds only the last item of newList1.
            // An empty newList1 leaves it unchanged.
            newList1.forEach {
                App.beforeModelList.clear()
                App.beforeModelList = mutableListOf(BeforeModelBean(it))
                App.beforeFormat = title
            }

            val intent = Intent(this, CreatePdfNameActivity::class.java)
            intent.putExtra("data_after_format", data_format.element)
            intent.putExtra("data_before_format", type)
            startActivity(intent)
            tipDialog?.cancel()
            setResult(1002)
        }
    }

    @SuppressLint("MissingInflatedId")
    fun showPermissionDialog() {
        if (progressDialog == null) {
            progressDialog = AlertDialog.Builder(this).create()
        }
        progressDialog?.show()
        // Outside touches do not dismiss this dialog, so the user must press one of its two
        // buttons.
        progressDialog?.setCanceledOnTouchOutside(false)
        val window: Window = progressDialog!!.window!!
        window.setContentView(R.layout.dialog_permissoon)
        window.setGravity(Gravity.BOTTOM)
        window.decorView.setPadding(0, 0, 0, 0)
        val lp: WindowManager.LayoutParams = window.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.horizontalMargin = 0f
        window.attributes = lp
        window.setBackgroundDrawableResource(R.color.transparency)
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        val dialog_permissoon_ok: TextView = window.findViewById(R.id.dialog_permissoon_ok)
        val dialog_permissoon_cancel: TextView = window.findViewById(R.id.dialog_permissoon_cancel)
        val dialog_permissoon_image: ImageView = window.findViewById(R.id.dialog_permissoon_image)
        val dialog_permissoon_title: TextView = window.findViewById(R.id.dialog_permissoon_title)
        val dialog_permissoon_content: TextView = window.findViewById(R.id.dialog_permissoon_content)
        dialog_permissoon_image.setImageDrawable(ContextCompat.getDrawable(this, AppIcons.ABOUT))
        dialog_permissoon_title.text = getString(R.string.title_name)
        dialog_permissoon_content.text = "为了快速查看和保存文档、照片，请允许${getString(R.string.title_name)}访问设备上的文件。"
        dialog_permissoon_cancel.setOnClickListener {
            progressDialog?.cancel()
            // Both buttons drop the reference, so the next call builds a fresh dialog.
            if (progressDialog != null) {
                progressDialog = null
            }
            ToastUtils.show("未授权")
        }
        dialog_permissoon_ok.setOnClickListener {
            progressDialog?.cancel()
            if (progressDialog != null) {
                progressDialog = null
            }
            XXPermissionTool().requestPermission(this)
        }
    }


    fun loadUserInfo(
    ) {
        ApiClient.getService().getUserInfo(app.getToken())
                .subscribeOn(b02.b())
                .observeOn(x4.a())
                .onErrorReturn { MyBean() }
                .doOnNext {
                    val myBean = it
                    if (myBean != null) {
                        // Code 1 marks success; any other code shows the server's msg.
                        if (myBean.code == 1) {
                            if (myBean.data != null) {
                                App.isVip = myBean.data!!.getIsvip()
                                App.vipType = myBean.data!!.getVip_type()
                                App.vipTimes = myBean.data!!.getVip_times()
                                App.freeTimes = myBean.data!!.getFree_times()
                                App.getInstance().setUserId(myBean.data!!.getUser_id())
                                App.nickname = myBean.data!!.getNickname()
                                App.avatar = myBean.data!!.getAvatar()
                                App.haveSingledayPackage = myBean.data!!.getHave_singleday_package()
                                App.mobile = myBean.data!!.getMobile()
                                // isVip is also written to preferences; the other fields are kept
                                // only in App.
                                preferences.putString("isVip", App.isVip)
                                // Package limits are refreshed only for VIP users. For everyone
                                // else, App keeps whatever values it already held.
                                if (myBean.data!!.getIsvip() == "1") {
                                    App.vipName = myBean.data!!.getVip().getName()
                                    if (myBean.data!!.getVip() != null) {
                                        if (myBean.data!!.getVip().getPackage_auth() != null) {
                                            App.fileMaxSize = myBean.data!!.getVip().getPackage_auth().getFile_maxsize().toInt()
                                            App.fileLimitNum = myBean.data!!.getVip().getPackage_auth().getFile_limit_num().toInt()
                                            App.haveWatermark = myBean.data!!.getVip().getPackage_auth().getHave_watermark().toInt()
                                            App.tableMerge = myBean.data!!.getVip().getPackage_auth().getTable_merge().toInt()
                                            App.batchProcess = myBean.data!!.getVip().getPackage_auth().getBatch_process().toInt()
                                        }

                                    }

                                }
                            } else {
                                ToastUtils.show("获取我的信息失败!")
                            }

                        } else {
                            ToastUtils.show(myBean.msg)
                        }
                    } else {
                        ToastUtils.show("获取我的信息失败!")
                    }
                }
                .doOnError { it.printStackTrace() }
                .subscribe()
    }
}
