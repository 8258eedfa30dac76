package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.app.AlertDialog
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.yinleme.cadzhuanhuan.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.bean.GuGeTypeBean
import com.example.yinleme.zhuanzhuandashi.widget.RecycleGridDivider
import com.google.gson.Gson
import java.util.Locale
import unnamed.DensityUtils
import unnamed.FileFormatUtil
import unnamed.FileListBinding
import unnamed.ToastUtils
import unnamed.ToolRegistry

/**
 * Picks a file and hands it to the tool screen chosen by handleType. showCadStyleDialog collects
 * CAD export options before the conversion starts.
 */
class FileListActivity : BaseActivity<FileListBinding>() {
    private var fileBeans = mutableListOf<FileInForBean>()

    var pdfList = mutableListOf<FileInForBean>()
    var filterDialog: AlertDialog? = null
    private var handleType = ""
    private var title = ""

    // 标识是否扫描进行中
    private var isScaning: Boolean = false

    /*根据文件打开新界面*/
    fun openFileByType(bean: FileInForBean) {
        // For each case the loading dialog is dismissed after startActivity. finish() then closes
        // this list, except for the 解压文件 branch further down.
        when (handleType) {
            "fileread" -> {
                // The type is upper-cased before the "PDF" test, so the check ignores case. Only
                // PDF files go through loadPageCount, because that step can fail on a
                // password-protected file.
                when (FileFormatUtil.getFileType(bean.path).uppercase(Locale.getDefault()).contains("PDF")) {
                    true -> {
                        try {
                            // If loadPageCount throws, the lines below are skipped and no screen
                            // opens. An exception whose message contains "password" shows the
                            // password dialog. Any other exception is dropped after the loading
                            // dialog is dismissed.
                            loadPageCount(bean.path, "", bean)
                            val intent = Intent(
                                this,
                                TbsWebviewActivity::class.java
                            )
                            intent.putExtra("path", bean.path)
                            intent.putExtra("password", "")
                            intent.putExtra("title", title)
                            intent.putExtra("handleType", handleType)
                            startActivity(intent)
                            dismissLoadingDialog()
                            finish()
                        } catch (e: java.lang.Exception) {
                            dismissLoadingDialog()
                            if (e.message.toString().contains("password")) {
                                showPasswordDialog(bean)
                            }
                        }
                    }

                    else -> {
                        val intent = Intent(
                            this,
                            TbsWebviewActivity::class.java
                        )
                        intent.putExtra("path", bean.path)
                        intent.putExtra("password", "")
                        intent.putExtra("title", title)
                        intent.putExtra("handleType", handleType)
                        startActivity(intent)
                        dismissLoadingDialog()
                        finish()
                    }
                }

            }

            "pdftoimage", "pdfgetimage", "pdfrotate" -> {
                try {
                    loadPageCount(bean.path, "", bean)
                    val intent = Intent(
                        this,
                        PdfToImageActivity::class.java
                    )
                    intent.putExtra("data", Gson().toJson(bean))
                    intent.putExtra("password", "")
                    intent.putExtra("title", title)
                    intent.putExtra("type", handleType)
                    startActivity(intent)
                    dismissLoadingDialog()
                    finish()
                } catch (e: java.lang.Exception) {
                    dismissLoadingDialog()
                    if (e.message.toString().contains("password")) {
                        showPasswordDialog(bean)
                    }
                }
            }
            "wordtoimage", "ppttoimage", "exceltoimage" -> {
                // Office sources get no loadPageCount call and no try, so a failure here is not
                // turned into a password prompt.
                val intent = Intent(
                    this,
                    PdfToImageActivity::class.java
                )
                intent.putExtra("data", Gson().toJson(bean))
                intent.putExtra("password", "")
                intent.putExtra("type", handleType)
                intent.putExtra("title", title)
                startActivity(intent)
                dismissLoadingDialog()
                finish()
            }
            "pdfsign" -> {
                try {
                    loadPageCount(bean.path, "", bean)
                    val intent = Intent(
                        this,
                        PdfSignActivity::class.java
                    )
                    intent.putExtra("data", Gson().toJson(bean))
                    intent.putExtra("password", "")
                    intent.putExtra("title", title)
                    intent.putExtra("type", handleType)
                    startActivity(intent)
                    dismissLoadingDialog()
                    finish()
                } catch (e: java.lang.Exception) {
                    dismissLoadingDialog()
                    if (e.message.toString().contains("password")) {
                        showPasswordDialog(bean)
                    }
                }
            }
            "pdfcompress" -> {
                try {
                    loadPageCount(bean.path, "", bean)
                    val intent = Intent(
                        this,
                        PdfCompressActivity::class.java
                    )
                    intent.putExtra("data", Gson().toJson(bean))
                    intent.putExtra("password", "")
                    intent.putExtra("title", title)
                    intent.putExtra("type", handleType)
                    startActivity(intent)
                    dismissLoadingDialog()
                    finish()
                } catch (e: java.lang.Exception) {
                    dismissLoadingDialog()
                    if (e.message.toString().contains("password")) {
                        showPasswordDialog(bean)
                    }
                }
            }
            "videocompress", "wordcompress", "pptcompress" -> {

                val intent = Intent(
                    this,
                    PdfCompressActivity::class.java
                )
                intent.putExtra("data", Gson().toJson(bean))
                intent.putExtra("password", "")
                intent.putExtra("type", handleType)
                intent.putExtra("title", title)
                startActivity(intent)
                dismissLoadingDialog()
                finish()
            }

            "pdfsplit" -> {
                try {
                    // Only counts of 0 and 1 are rejected. A negative number passes, so a count
                    // that is not known yet still reaches loadPageCount.
                    if (bean.number < 2 && bean.number > -1) {
                        ToastUtils.show("文档页数少于2页,不能进行拆分！")
                    } else {
                        loadPageCount(bean.path, "", bean)
                        // The same test runs again after loadPageCount, which is handed the bean.
                        // A file first seen as negative can still be turned away here.
                        if (bean.number < 2 && bean.number > -1) {
                            ToastUtils.show("文档页数少于2页,不能进行拆分！")
                        } else {
                            val intent = Intent(
                                this,
                                PdfSplitActivity::class.java
                            )
                            intent.putExtra("data", Gson().toJson(bean))
                            intent.putExtra("password", "")
                            intent.putExtra("title", title)
                            intent.putExtra("type", handleType)
                            startActivity(intent)
                            dismissLoadingDialog()
                            finish()
                        }
                    }
                } catch (e: java.lang.Exception) {
                    dismissLoadingDialog()
                    if (e.message.toString().contains("password")) {
                        showPasswordDialog(bean)
                    }
                }
            }
            "pdfdecode" -> {
                try {
                    // Nothing is started for this case. If loadPageCount succeeds, the file opened
                    // without a password, so showNoPwdDialog is shown instead of a decode screen.
                    loadPageCount(bean.path, "", bean)
                    dismissLoadingDialog()
                    showNoPwdDialog()
                } catch (e: java.lang.Exception) {
                    dismissLoadingDialog()
                    if (e.message.toString().contains("password")) {
                        showPasswordDialog(bean)
                    }
                }
            }


            "cadversion", "cadtoimage" -> {
                val intent = Intent(
                    this,
                    CadToImageActivity::class.java
                )
                intent.putExtra("data", Gson().toJson(bean))
                intent.putExtra("password", "")
                intent.putExtra("title", title)
                intent.putExtra("type", handleType)
                startActivity(intent)
                dismissLoadingDialog()
                finish()
            }


            "filepack" -> {
                val intent = Intent(
                    this,
                    ZipFileActivity::class.java
                )
                // This is the one launch with no "password" extra.
                intent.putExtra("data", Gson().toJson(bean))
                intent.putExtra("title", title)
                intent.putExtra("type", handleType)
                startActivity(intent)
                dismissLoadingDialog()
                finish()
            }

            "heic2img" -> {
                val intent = Intent(
                    this,
                    ImageGeShiActivity::class.java
                )
                // The image-format cases send no "type" extra, so ImageGeShiActivity cannot tell
                // them apart from this intent.
                intent.putExtra("data", Gson().toJson(bean))
                intent.putExtra("password", "")
                intent.putExtra("title", title)
                startActivity(intent)
                dismissLoadingDialog()
                finish()
            }

            "imagegeshi" -> {
                val intent = Intent(
                    this,
                    ImageGeShiActivity::class.java
                )
                intent.putExtra("data", Gson().toJson(bean))
                intent.putExtra("password", "")
                intent.putExtra("title", title)
                startActivity(intent)
                dismissLoadingDialog()
                finish()
            }
            "ofd2img" -> {
                val intent = Intent(
                    this,
                    ImageGeShiActivity::class.java
                )
                intent.putExtra("data", Gson().toJson(bean))
                intent.putExtra("password", "")
                intent.putExtra("title", title)
                startActivity(intent)
                dismissLoadingDialog()
                finish()
            }
            "raf2img" -> {
                val intent = Intent(
                    this,
                    ImageGeShiActivity::class.java
                )
                intent.putExtra("data", Gson().toJson(bean))
                intent.putExtra("password", "")
                intent.putExtra("title", title)
                startActivity(intent)
                dismissLoadingDialog()
                finish()
            }

            else -> {
                when (FileFormatUtil.getFileType(bean.path).uppercase(Locale.getDefault()).contains("PDF")) {
                    true -> {
                        try {
                            loadPageCount(bean.path, "", bean)
                            val intent = Intent(
                                this,
                                PdfToWordActivity::class.java
                            )
                            intent.putExtra("data", Gson().toJson(bean))
                            intent.putExtra("password", "")
                            intent.putExtra("title", title)
                            intent.putExtra("type", handleType)
                            startActivity(intent)
                            dismissLoadingDialog()
                            finish()
                        } catch (e: java.lang.Exception) {
                            dismissLoadingDialog()
                            if (e.message.toString().contains("password")) {
                                showPasswordDialog(bean)
                            } else if (e.message.toString().contains("signature")) {
                                ToastUtils.show("文件无法识别!")
                            }
                        }
                    }

                    else -> {
                        // In the 解压文件 flow, a type that isCompressedSuffix reports true for gets a
                        // toast, and the method returns before any screen opens.
                        if (title.equals("解压文件")) {
                            when (ToolRegistry.getInstance().isCompressedSuffix(FileFormatUtil.getFileType(bean.path))) {
                                true -> {
                                    ToastUtils.show("该文件不支持解压!")
                                    return
                                }
                            }
                        }
                        val intent = Intent(
                            this,
                            PdfToWordActivity::class.java
                        )
                        intent.putExtra("data", Gson().toJson(bean))
                        intent.putExtra("password", "")
                        intent.putExtra("title", title)
                        intent.putExtra("type", handleType)
                        startActivity(intent)
                        dismissLoadingDialog()
                        // For 解压文件 this list stays open, so the user comes back to it. Every other
                        // fallback case finishes it.
                        if (title.equals("解压文件")) {
                        } else {
                            finish()
                        }
                    }
                }
            }
        }
    }


    /**
     * Shows the bottom-sheet dialog of CAD export options. The choices live in local vars that the
     * click lambdas capture, so the confirm button always reads the latest selection.
     */
    fun showCadStyleDialog(newList1: List<FileInForBean>) {
        //格式
        var geChuvalue = "jpg"

        //cad颜色空间
        var secainValue = "1"

        //设置-背景颜色值
        var bgValue = "#FFFFFF"

        // Each default must equal the code of the item first marked checked below; here "100" is
        // 高质量.
        var zhilianValue = "100"

        //设置-分辨率
        var sizeValue = "1152*864"

        //格式
        val geshiName: List<String> =
            listOf("JPG", "BMP", "JPEG", "PNG", "WMF", "TIF", "EMF", "GIF")

        // The name and value lists are parallel and matched by index. A value list shorter than
        // its name list throws in the loops below.
        val geshiValue: List<String> =
            listOf("jpg", "bmp", "jpeg", "png", "wmf", "tif", "emf", "gif")

        // Same as the lists above without GIF. This set is used when the colour space is 黑白 ("0").
        val geshiNameNoGif: List<String> =
            listOf("JPG", "BMP", "JPEG", "PNG", "WMF", "TIF", "EMF")

        val geshiValueNoGif: List<String> =
            listOf("jpg", "bmp", "jpeg", "png", "wmf", "tif", "emf")

        val secaiName: List<String> =
            listOf("DWG", "DXF")

        val secaiValue: List<String> =
            listOf("dwg", "dxf")

        //cad颜色空间
        val secaiCadName: List<String> =
            listOf("彩色", "黑白")

        val secaiCadValue: List<String> =
            listOf("1", "0")

        //设置-cad背景颜色
        val bgName = listOf("白色", "黑色", "自定义颜色")

        val bgValueList = listOf("#FFFFFF", "#000000", "-1")

        //设置-质量
        val zhiliangName = listOf("高质量", "中质量", "低质量")

        val zhiliangValue = listOf("100", "50", "0")


        //设置-分辨率
        val sizeName =
            listOf(
                "1152*864",
                "800*600",
                "1024*768",
                "1280*720",
                "1280*800",
                "1280*960",
                "1280*1024",
                "1366*768",
                "1400*1050",
                "1440*900",
                "1600*1200",
                "1680*1050",
                "1920*1080",
                "1920*1200",
                "2048*1536",
                "2560*1600",
                "2560*1920",
                "4096*2160",
                "5120*2880",
                "7680*4320",
                "10240*4320"
            )

        // Codes are matched to sizeName by position and are not all in order. For example,
        // "1400*1050" maps to "9" and "1440*900" maps to "8".
        val sizeValueList = listOf(
            "0",
            "1",
            "2",
            "3",
            "4",
            "5",
            "6",
            "7",
            "9",
            "8",
            "10",
            "11",
            "12",
            "13",
            "14",
            "15",
            "16",
            "17",
            "18",
            "19",
            "20"
        )


        // 当前格式列表，随颜色空间切换
        var geshiData: List<GuGeTypeBean> = ArrayList()

        // Declared before the adapters so the colour-space click handler can refresh the format
        // grid.
        var AddAction2: RecyclerView.Adapter<RecyclerView.ViewHolder>? = null

        // The dialog object is kept and reused. Its content view, lists and listeners are rebuilt
        // on every call, so every option goes back to its first item.
        if (filterDialog == null) {
            filterDialog = AlertDialog.Builder(
                this
            ).create()
        }
        // show() runs before setContentView because AlertDialog installs its own layout when first
        // shown. A view set earlier would be replaced.
        filterDialog?.show()
        filterDialog?.setCanceledOnTouchOutside(true)
        val window = filterDialog?.window!!
        window.setContentView(R.layout.dialog_selct_cad_style)
        window.setGravity(Gravity.BOTTOM)
        window.decorView.setPadding(0, 0, 0, 0)
        val layoutParams = window.attributes
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.horizontalMargin = 0f
        window.attributes = layoutParams
        // A transparent window background lets the layout's own shape show. BOTTOM gravity plus
        // MATCH_PARENT width make it a full-width bottom sheet.
        window.setBackgroundDrawableResource(R.color.transparency)
        // An AlertDialog window is created with these flags. Clearing them lets the custom-colour
        // EditText take focus and bring up the soft keyboard.
        window.clearFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
        )
        val iv_out = window.findViewById<ImageView>(R.id.dialog_selct_cad_style_x)
        val zhuanhuan = window.findViewById<TextView>(R.id.dialog_selct_style_cad_zhuanhuan)
        // This local view shadows the title field. The next use reads this.title to get the
        // activity's string.
        val title = window.findViewById<TextView>(R.id.dialog_selct_cad_style_title)
        val geshi = window.findViewById<RecyclerView>(R.id.dialog_selct_style_cad_geshi_rv)
        val secai = window.findViewById<RecyclerView>(R.id.dialog_selct_style_cad_secai_rv)
        val secaicad = window.findViewById<RecyclerView>(R.id.dialog_selct_style_cad_bg_rv)
        val diyyansechi =
            window.findViewById<EditText>(R.id.dialog_selct_style_cad_bg_edit)

        val zhiliang = window.findViewById<RecyclerView>(R.id.dialog_selct_style_cad_zhiliang_rv)
        val size = window.findViewById<RecyclerView>(R.id.dialog_selct_style_cad_daxiao_rv)

        title.text = this.title
        val woFgl1 = GridLayoutManager(this, 4)
        val woFgl2 = GridLayoutManager(this, 4)
        val woFgl3 = GridLayoutManager(this, 3)
        val zhiliangFgl = GridLayoutManager(this, 4)
        val sizeFgl = GridLayoutManager(this, 3)

        // Only the size and format grids get the 15dp divider.
        size.addItemDecoration(RecycleGridDivider(DensityUtils.dp2px(15f)))
        geshi.addItemDecoration(RecycleGridDivider(DensityUtils.dp2px(15f)))

        geshi.layoutManager = woFgl1
        secai.layoutManager = woFgl2
        secaicad.layoutManager = woFgl3
        zhiliang.layoutManager = zhiliangFgl
        size.layoutManager = sizeFgl

        val data: MutableList<GuGeTypeBean> =
            ArrayList()
        val data0: MutableList<GuGeTypeBean> =
            ArrayList()

        val secaidatacad: MutableList<GuGeTypeBean> =
            ArrayList()


        val data3: MutableList<GuGeTypeBean> =
            ArrayList()

        val data2: MutableList<GuGeTypeBean> =
            ArrayList()

        val sizeData: MutableList<GuGeTypeBean> =
            ArrayList()


        // Each loop marks index 0 as checked, matching the initial value of the related var.
        for ((index , values) in geshiName.withIndex()) {
            val bean = GuGeTypeBean()
            bean.name = values
            bean.code = geshiValue.get(index)
            if (index == 0) {
                bean.check = true
            }
            data.add(bean)
        }
        for ((index , values) in geshiNameNoGif.withIndex()) {
            val bean = GuGeTypeBean()
            bean.name = values
            bean.code = geshiValueNoGif.get(index)
            if (index == 0) {
                bean.check = true
            }
            data0.add(bean)
        }

        for ((index, values) in secaiCadName.withIndex()) {
            val bean = GuGeTypeBean()
            bean.name = values
            bean.code = secaiCadValue.get(index)
            if (index == 0) {
                bean.check = true
            }
            secaidatacad.add(bean)
        }

        for ((index, values) in bgName.withIndex()) {
            val bean = GuGeTypeBean()
            bean.name = values
            bean.code = bgValueList[index]
            if (index == 0) {
                bean.check = true
            }
            data2.add(bean)
        }

        for ((index, values) in zhiliangName.withIndex()) {
            val bean = GuGeTypeBean()
            bean.name = values
            bean.code = zhiliangValue[index]
            if (index == 0) {
                bean.check = true
            }
            data3.add(bean)
        }

        for ((index, values) in sizeName.withIndex()) {
            val bean = GuGeTypeBean()
            bean.name = values
            bean.code = sizeValueList[index]
            if (index == 0) {
                bean.check = true
            }
            sizeData.add(bean)
        }

        // getItemCount and onBindViewHolder read geshiData each time. Swapping the list and
        // calling notifyDataSetChanged therefore redraws the grid with the new set.
        geshiData = markFirstChecked(data)
        AddAction2 = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val item = TextView(parent.context)
                item.gravity = Gravity.CENTER
                return object : RecyclerView.ViewHolder(item) {}
            }

            override fun getItemCount(): Int = geshiData.size

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val bean = geshiData[position]
                val item = holder.itemView as TextView
                item.text = bean.name
                // Selection is shown through isSelected, so the item's look has to come from
                // selected-state styling.
                item.isSelected = bean.check == true
                // Single choice: every item is unchecked, the tapped one is checked, and the whole
                // grid is rebound.
                item.setOnClickListener {
                    for (other in geshiData) {
                        other.check = false
                    }
                    bean.check = true
                    geChuvalue = bean.code.toString()
                    geshi.adapter?.notifyDataSetChanged()
                }
            }
        }
        geshi.adapter = AddAction2
        secai.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val item = TextView(parent.context)
                item.gravity = Gravity.CENTER
                return object : RecyclerView.ViewHolder(item) {}
            }

            override fun getItemCount(): Int = secaidatacad.size

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val bean = secaidatacad[position]
                val item = holder.itemView as TextView
                item.text = bean.name
                item.isSelected = bean.check == true
                item.setOnClickListener {
                    for (other in secaidatacad) {
                        other.check = false
                    }
                    bean.check = true
                    secainValue = bean.code.toString()
                    // 按颜色空间切换可选格式，并重置为第一项
                    geshiData = if (secainValue == "0") markFirstChecked(data0) else markFirstChecked(data)
                    geChuvalue = geshiData[0].code.toString()
                    AddAction2?.notifyDataSetChanged()
                    secai.adapter?.notifyDataSetChanged()
                }
            }
        }
        secaicad.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val item = TextView(parent.context)
                item.gravity = Gravity.CENTER
                return object : RecyclerView.ViewHolder(item) {}
            }

            override fun getItemCount(): Int = data2.size

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val bean = data2[position]
                val item = holder.itemView as TextView
                item.text = bean.name
                item.isSelected = bean.check == true
                item.setOnClickListener {
                    for (other in data2) {
                        other.check = false
                    }
                    bean.check = true
                    // Only the code is stored here. The typed colour is read from the EditText
                    // passed to onConfirmClicked.
                    bgValue = bean.code.toString()
                    // "-1" 表示自定义颜色，需要输入框
                    diyyansechi.visibility = if (bgValue == "-1") View.VISIBLE else View.GONE
                    secaicad.adapter?.notifyDataSetChanged()
                }
            }
        }
        zhiliang.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val item = TextView(parent.context)
                item.gravity = Gravity.CENTER
                return object : RecyclerView.ViewHolder(item) {}
            }

            override fun getItemCount(): Int = data3.size

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val bean = data3[position]
                val item = holder.itemView as TextView
                item.text = bean.name
                item.isSelected = bean.check == true
                item.setOnClickListener {
                    for (other in data3) {
                        other.check = false
                    }
                    bean.check = true
                    zhilianValue = bean.code.toString()
                    zhiliang.adapter?.notifyDataSetChanged()
                }
            }
        }
        size.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val item = TextView(parent.context)
                item.gravity = Gravity.CENTER
                return object : RecyclerView.ViewHolder(item) {}
            }

            override fun getItemCount(): Int = sizeData.size

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val bean = sizeData[position]
                val item = holder.itemView as TextView
                item.text = bean.name
                item.isSelected = bean.check == true
                item.setOnClickListener {
                    for (other in sizeData) {
                        other.check = false
                    }
                    bean.check = true
                    sizeValue = bean.code.toString()
                    size.adapter?.notifyDataSetChanged()
                }
            }
        }


        iv_out.setOnClickListener(View.OnClickListener {
            onCloseClicked(this, it)
        })
        // The EditText is passed instead of its text, so its content is read when confirm is
        // tapped.
        zhuanhuan.setOnClickListener(View.OnClickListener {
            onConfirmClicked(
                bgValue,
                diyyansechi,
                newList1,
                this,
                geChuvalue,
                secainValue,
                zhilianValue,
                sizeValue,
                it
            )
        })
    }

    public fun getHandleType(): String {
        return handleType
    }

    /**
     * Returns the same mutable list, not a copy, so changes made by the caller also change this
     * activity's list.
     */
    public fun getFileBeans(): MutableList<FileInForBean> {
        return fileBeans
    }

    public fun isInProgress(): Boolean {
        return isScaning
    }
}
