/*
 * Lets the user stamp a text or image watermark onto a PDF passed in as JSON, then sends it to a
 * conversion service. onCreate reads the intent extras and wires the form. The form is made up of
 * radio groups for mode, opacity and display, a reusable bottom dialog for font, size and color, a
 * rotation grid and an image picker that runs behind a storage permission check. Listeners copy
 * choices into the activity's fields, while font, size and watermark text stay in their views. The
 * sign button validates the form and calls requestSignedFile, which fetches a service address and
 * then hands a multipart body built from those fields and views to SocketConvertManager.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.cadzhuanhuan.R
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.bean.GuGeTypeBean
import com.example.yinleme.zhuanzhuandashi.bean.ServiceAddressBean
import com.example.yinleme.zhuanzhuandashi.bean.TitleSelectBean
import com.example.yinleme.zhuanzhuandashi.widget.MyRecyclerViewDivider
import com.example.yinleme.zhuanzhuandashi.widget.RecycleGridDivider
import com.google.gson.Gson
import com.liulishuo.filedownloader.util.FileDownloadUtils
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.umeng.analytics.MobclickAgent

import java.io.File

import com.blankj.utilcode.util.EncryptUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import unnamed.PermissionTipManager
import unnamed.ApiClient
import unnamed.AppStateUtils
import unnamed.DensityUtils
import unnamed.FileFormatUtil
import unnamed.PictureImageEngine
import unnamed.ImageLoaderUtils
import unnamed.SocketConvertManager
import unnamed.PdfSignPresenter
import unnamed.ToastUtils

/**
 * The form state is split: font, size and watermark text are read back from their TextViews, while
 * color, rotation, opacity, display mode, sign mode and image path live in the fields below and
 * are set by listeners.
 */
class PdfSignActivity : BaseActivity<PdfSignPresenter>() {

    /**
     * Parsed from the "data" extra in onCreate; its path is the file uploaded as "file", and its
     * name and size fill the header.
     */
    var fileInfo: FileInForBean? = null//传过来的完整的文件信息
    /**
     * Sent as "btile" in text mode; set to 0 or 1 by the display-mode radio group.
     */
    var showMode = 0//0单页,1多页
    var selectDialog: AlertDialog? = null////选中框
    /**
     * rotationNames and rotationCodes are matched by index, so onCreate pairs "90°" with "90";
     * both lists must keep the same length and order.
     */
    var rotationNames: List<String> = listOf("不旋转", "45°", "90°", "180°", "270°")//旋转
    var rotationCodes: List<String> = listOf("0", "45", "90", "180", "270")
    var fontNames: List<String> = listOf("宋体", "黑体", "仿宋", "楷体", "思源黑体")//字体
    var fontSizes: List<String> = listOf(
        "6号",
        "7号",
        "8号",
        "9号",
        "10号",
        "11号",
        "12号",
        "13号",
        "14号",
        "16号",
        "18号",
        "20号",
        "28号",
        "36号",
        "48号",
        "72号"
    )//字号
    /**
     * Shown as labels in the color dialog, which looks up the swatch and the selected value by the
     * same index in colorHexes, so both lists must stay aligned.
     */
    var colorNames: List<String> = listOf(
        "淡黄色",
        "浅红色",
        "轻橘色",
        "青色",
        "浅灰色",
        "深灰色",
        "淡蓝色",
        "浅紫色",
        "轻葱色"
    )
    /**
     * Hex values without '#'; setTextColor and tintView add the '#' before Color.parseColor.
     */
    var colorHexes: List<String> = listOf(
        "fff9c9",
        "ffc9c9",
        "ffe0c9",
        "c9f7ff",
        "cccccc",
        "585858",
        "d6ecff",
        "efd6ff",
        "d6fff0"
    )//颜色
    /**
     * Filled once in onCreate; the isCheck flags mark the single selected angle and are rewritten
     * on every selection.
     */
    var rotationItems: MutableList<GuGeTypeBean> = mutableListOf()//旋转数据
    /**
     * Read from the "password" extra and sent with both sign modes.
     */
    var password = ""//加密密码
    /**
     * Overwritten from the "type" extra and passed to startConvert.
     */
    var watermarkType = "pdfsign"//接口类型
    var watermarkTitle = "PDF添加水印"
    /**
     * Picks the endpoint in getRequestPath, the form fields in buildRequestBody and which check
     * the sign button runs.
     */
    var signMode = 1//1为文字签章，2为图片签章
    /**
     * Stays empty until the picker returns a path; the sign button refuses image mode while it is
     * empty.
     */
    var imagePath: String = ""//图片文件路径
    /**
     * The default equals colorHexes[1], so the color dialog first highlights "浅红色".
     */
    private var textColor = "ffc9c9"//水印的文字颜色（十六进制颜色）
    /**
     * The default "45" matches the 45° entry that onCreate pre-checks.
     */
    var rotation = "45"//旋转的角度
    /**
     * One of "1", "0.25", "0.5" or "0.75", set by the opacity radio group and sent as
     * fill_opacity.
     */
    var opacity = "1"//透明度


    override fun createPresenter(): PdfSignPresenter = PdfSignPresenter()

    /**
     * Any signMode other than 1 or 2 yields an empty path.
     */
    fun getRequestPath(): String {
        return if (signMode == 1) "/pdf/addtextwater"
        else if (signMode == 2) "/pdf/addimagewater"
        else ""
    }

    fun buildRequestBody(bean: ServiceAddressBean): MultipartBody {
        // Builds 20 random decimal digits, for example "07315…", and sends their MD5 hex string as
        // file_key, so each request carries a new key.
        var randomDigits = ""
        for (i in 0 until 20) {
            randomDigits += (Math.random() * 10).toInt()
        }
        return MultipartBody.Builder().run {
            setType(MultipartBody.FORM)
            addFormDataPart("userid", app.getAccount())
            addFormDataPart("AppSecret", bean.data.appSecret)
            addFormDataPart("serverid", bean.data.serverid)
            addFormDataPart("file_key", EncryptUtils.encryptMD5ToString(randomDigits))
            // page_value is added only when the page limit is on for this app state and
            // App.pageValueFlag is "0"; it then carries App.freePageCount.
            if (AppStateUtils.isPageLimitEnabled(this@PdfSignActivity) && App.pageValueFlag == "0") {
                addFormDataPart("page_value", App.freePageCount.toString())
            }
            //文字签章参数
            if (signMode == 1){
                // These reads run on the main thread, because buildRequestBody is called from
                // doOnNext after observeOn(AndroidSchedulers.mainThread()).
                addFormDataPart("watertxt", findViewById<EditText>(R.id.activity_pdf_sign_edit_text).text.toString())//加水印的文字内容
                addFormDataPart("font_name", findViewById<TextView>(R.id.activity_pdf_sign_type_text_type).text.toString())//字体： 字体名字
                // Strips the suffix from the chosen label, so "16号" is sent as "16".
                addFormDataPart("font_size", findViewById<TextView>(R.id.activity_pdf_sign_type_text_size).text.toString().replace("号",""))//字体: 字体大小
                addFormDataPart("txt_color", textColor)//水印的文字颜色
                addFormDataPart("rotation", rotation)//旋转的角度
                addFormDataPart("fill_opacity", opacity) //水印的透明度(越大越不透明)
                addFormDataPart("btile", showMode.toString())//水印铺满全屏
                addFormDataPart("password", password)//pdf密码
            }else if (signMode == 2){
                addFormDataPart("rotation", rotation)//旋转的角度
                addFormDataPart("fill_opacity", opacity) //水印的透明度(越大越不透明)
                addFormDataPart("password", password)//pdf密码
                val file = File(imagePath)
                val mediaType = MediaType.parse("image/png")
                val requestBody = RequestBody.create(mediaType, file)
                addFormDataPart("img_file", file.name, requestBody)
            }
            // The source PDF is appended last in both modes, as a generic binary part.
            val file = File(fileInfo?.path)
            val mediaType = MediaType.parse("application/octet-stream")
            val requestBody = RequestBody.create(mediaType, file)
            addFormDataPart("file", file.name, requestBody)
            build()
        }
    }

    /**
     * Hides the failure hint, fetches the service address on the io scheduler, handles the reply
     * on the main thread, and on success passes everything to SocketConvertManager along with the
     * hint and re-download views.
     */
    fun requestSignedFile() {
        findViewById<TextView>(R.id.activity_pdf_sign_hint).visibility = View.GONE
        ApiClient.getApi().serviceAddress
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { ServiceAddressBean() }
            .doOnNext {
                // Closes the loading dialog that the sign button opened before any branch runs, so
                // every outcome closes it.
                dismissLoadingDialog()
                val bean = it ?: run {
                    findViewById<TextView>(R.id.activity_pdf_sign_hint).visibility = View.VISIBLE
                    ToastUtils.show("服务异常!")
                    return@doOnNext
                }
                // Only code 1 counts as success; otherwise the hint is shown again with the
                // server's own message.
                if (bean.code != 1) {
                    findViewById<TextView>(R.id.activity_pdf_sign_hint).visibility = View.VISIBLE
                    ToastUtils.show(bean.msg)
                    return@doOnNext
                }
                if (bean.data == null) {
                    findViewById<TextView>(R.id.activity_pdf_sign_hint).visibility = View.VISIBLE
                    ToastUtils.show("获取转换地址失败!")
                    return@doOnNext
                }
                // buildRequestBody and getRequestPath are evaluated here, so they read the form as
                // it is when the reply arrives, not as it was when the button was tapped.
                SocketConvertManager.getInstance().startConvert(
                    this,
                    fileInfo,
                    bean,
                    findViewById<TextView>(R.id.activity_pdf_sign_hint),
                    watermarkTitle,
                    buildRequestBody(bean),
                    getRequestPath(),
                    watermarkType,
                    findViewById<TextView>(R.id.activity_pdf_sign_redown),
                    false
                )
            }.doOnError {
                findViewById<TextView>(R.id.activity_pdf_sign_hint).visibility = View.VISIBLE
                dismissLoadingDialog()
                ToastUtils.show("服务异常!")
            }.subscribe({}, {})
    }

    /**
     * 设置颜色
     */
    fun setTextColor(hex: String) {
        // Recolors the existing GradientDrawable in place, so the swatch's background must be a
        // GradientDrawable, and also stores the hex; "585858" is parsed as "#585858".
        val gd = findViewById<TextView>(R.id.activity_pdf_sign_type_text_color)
            .background as GradientDrawable
        gd.setColor(Color.parseColor("#$hex"))
        findViewById<TextView>(R.id.activity_pdf_sign_type_text_color)
            .background = gd
        textColor = hex
    }


    /**
     * 检查存储权限
     */
    fun checkStoragePermission() {
        // From API 33 the media-images permission is checked, below that external storage; the two
        // request codes are matched in onRequestPermissionsResult, which opens the picker once
        // permission is granted.
        if (Build.VERSION.SDK_INT >= 33) {
            if (ContextCompat.checkSelfPermission(this, "android.permission.READ_MEDIA_IMAGES") == PackageManager.PERMISSION_GRANTED) {
                openImagePicker()
            } else {
                FileFormatUtil.requestPermissions(this, mediaPermissions, 60005)
            }
        } else {
            if (ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                openImagePicker()
            } else {
                FileFormatUtil.requestPermissions(this, storagePermissions, 10027)
            }
        }
    }

    /**
     * 上色
     */
    fun tintView(checkColor:String,  view: TextView) {
        // Same in-place recoloring as setTextColor, used for the swatch in each color-dialog row;
        // it does not change textColor.
        val gd = view.background as GradientDrawable
        gd.setColor(Color.parseColor("#$checkColor"))
        view.setBackground(gd)
    }

    /**
     * 根据类型，选项和默认值弹出弹框
     */
    fun showSelectDialog(type:String, selectList: List<String>, value: String) {
        // The dialog is created once and reused; each call sets the content view again, so views
        // and listeners are bound fresh for the given type.
        if (selectDialog == null) {
            selectDialog = AlertDialog.Builder(this).create()
        }
        selectDialog?.show()
        selectDialog?.setCanceledOnTouchOutside(true)
        val window = selectDialog?.window
        window!!.setContentView(R.layout.dialog_color_select)
        window.setGravity(Gravity.BOTTOM)
        window.decorView.setPadding(0, 0, 0, 0)
        val lp = window.attributes
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.horizontalMargin = 0f
        window.attributes = lp
        window.setBackgroundDrawableResource(R.color.transparency)
        // Clearing both flags lets the dialog window take focus and work with the input method.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        val tvOk = window.findViewById<TextView>(R.id.dialog_color_select_ok)
        val ivClose = window.findViewById<ImageView>(R.id.dialog_color_select_x)
        val rv = window.findViewById<RecyclerView>(R.id.dialog_color_selcet_rv1)
        val dialogTitle = window.findViewById<TextView>(R.id.dialog_color_select_title)
        val mList = mutableListOf<TitleSelectBean>()
        // If value matches no entry, selectIndex stays 0 and OK applies the first option.
        var selectIndex = 0
        when (type) {
            "1" -> {
                dialogTitle.text = "请选择字体"
            }
            "2" -> {
                dialogTitle.text = "请选择字号"
            }
            "3" -> {
                dialogTitle.text = "请选择颜色"
            }
        }
        // Types "1" and "2" compare labels with value; type "3" compares the hex at the same
        // index, so value "ffc9c9" checks row 1.
        selectList.forEachIndexed { i, s ->
            val bean = TitleSelectBean()
            bean.title = s
            when (type) {
                "1" -> {
                    if (s == value){
                        selectIndex = i
                        bean.isCheck = true
                    }
                }
                "2" -> {
                    if (s == value){
                        selectIndex = i
                        bean.isCheck = true
                    }
                }
                "3" -> {
                    if (colorHexes[i] == value) {
                        selectIndex = i
                        bean.isCheck = true
                    }
                }
            }
            mList.add(bean)
        }
        rv.layoutManager = LinearLayoutManager(this@PdfSignActivity)
        rv.addItemDecoration(MyRecyclerViewDivider(this@PdfSignActivity, RecyclerView.HORIZONTAL, DensityUtils.dp2px(1.0f), ContextCompat.getColor(applicationContext!!, R.color.theme_bg)))
        rv.adapter = object :
            BaseQuickAdapter<TitleSelectBean, BaseViewHolder>(R.layout.item_textview,mList){
            override fun convert(holder: BaseViewHolder?, item: TitleSelectBean?) {
                holder?.setText(R.id.item_textview_text, item?.title)
                val rl = holder?.getView<LinearLayout>(R.id.item_textview_layout)
                val iv = holder?.getView<TextView>(R.id.item_textview_color)
                if (type == "3") {
                    iv!!.setVisibility(View.VISIBLE)
                    // The swatch color comes from colorHexes at the row's position, which relies
                    // on the two lists being aligned.
                    tintView(colorHexes[holder?.layoutPosition!!], iv)
                }
                if (item!!.isCheck){
                    rl?.setBackgroundColor(Color.parseColor("#f0f5ff"))
                }else{
                    rl?.setBackgroundColor(Color.parseColor("#FFFFFF"))
                }
                holder?.itemView?.setOnClickListener { view->
                    if (!item.isCheck) {
                        // A click on an unchecked row moves selectIndex and rewrites every isCheck
                        // so only that row stays highlighted; clicking the checked row does
                        // nothing.
                        selectIndex = holder?.layoutPosition!!
                        mList.forEachIndexed { innerIndex, bean ->
                            bean.isCheck = innerIndex == selectIndex
                        }
                        // 列表正在布局时延后刷新
                        if (rv.isComputingLayout) {
                            rv.post { notifyDataSetChanged() }
                        } else {
                            notifyDataSetChanged()
                        }
                    }
                }
            }
        }
        // Scrolls so the preselected option is visible when the dialog opens.
        rv.scrollToPosition(selectIndex)
        ivClose.setOnClickListener { selectDialog?.dismiss() }//退出
        // OK applies selectIndex: font and size labels are written into the form's TextViews,
        // where buildRequestBody later reads them; a color is stored as the view's tag and in
        // textColor.
        tvOk.setOnClickListener {
            when (type) {
                "1" -> {
                    findViewById<TextView>(R.id.activity_pdf_sign_type_text_type).text = selectList[selectIndex]
                }

                "2" -> {
                    findViewById<TextView>(R.id.activity_pdf_sign_type_text_size).text = selectList[selectIndex]
                }

                "3" -> {
                    findViewById<TextView>(R.id.activity_pdf_sign_type_text_color).tag = colorHexes[selectIndex]
                    setTextColor(colorHexes[selectIndex])
                }
            }
            selectDialog?.dismiss()
        }
    }

    /**
     * 调起图片选择器
     */
    fun openImagePicker() {
        // Opens a single-choice image gallery without preview.
        PictureSelector.create(this)
            .openGallery(SelectMimeType.ofImage())
            .setImageEngine(PictureImageEngine.getInstance())
            .isPreviewImage(false) // 是否可以预览图片
            .isDisplayCamera( !("GIF转图片" == watermarkTitle || "WEBP转图片" == watermarkTitle))                    // 是否显示相机入口
            .isGif("GIF转图片" == watermarkTitle) // 是否支持选择 GIF 图片
            .isWebp("WEBP转图片" == watermarkTitle) // 是否支持选择 WebP 图片
            .setSelectionMode(SelectModeConfig.SINGLE) // 单选模式
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: java.util.ArrayList<LocalMedia>?) {
                    // Single mode returns one item; its path is kept for the upload and shown in
                    // the image slot, with the add-image drawable as placeholder.
                    val path = result?.get(0)?.realPath
                    ImageLoaderUtils.loadImage(path, findViewById<ImageView>(R.id.activity_pdf_sign_image_file), R.drawable.pdf_sign_image_add)
                    imagePath = path!!
                }
                override fun onCancel() {
                    // 用户取消了选择
                }
            })

    }

    /**
     * 接收图片选择器的结果
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A second route for picker results arriving through the activity result with
        // PictureConfig.CHOOSE_REQUEST; it updates imagePath and the preview the same way.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    val selectList = PictureSelector.obtainSelectorList(data)
                    val media = selectList[0]
                    val path = media.realPath
                    ImageLoaderUtils.loadImage(path, findViewById<ImageView>(R.id.activity_pdf_sign_image_file), R.drawable.pdf_sign_image_add)
                    imagePath = path
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf_sign)
        findViewById<View>(R.id.layout_status_height).apply {
            layoutParams.height = FileFormatUtil.getStatusBarHeight(this@PdfSignActivity)
        }

        // The "data" extra is a JSON FileInForBean; the size shown below must be present, because
        // it is unwrapped with !!.
        fileInfo = Gson().fromJson(
            intent.getStringExtra("data"),
            FileInForBean::class.java
        )//传过来的信息
        // getStringExtra gives null for a missing extra, and toString turns it into the text
        // "null", which is then stored.
        watermarkTitle = intent.getStringExtra("title").toString()//标题
        password = intent.getStringExtra("password").toString()//密码
        watermarkType = intent.getStringExtra("type").toString()//接口类型
        findViewById<TextView>(R.id.activity_pdf_sign_name).text = fileInfo?.name//文件名
        findViewById<TextView>(R.id.activity_pdf_sign_size).text = FileFormatUtil.formatFileSize(fileInfo?.size!!)//文件大小
        findViewById<TextView>(R.id.activity_pdf_sign_name).isSelected = true

        //返回
        findViewById<ImageView>(R.id.activity_pdf_sign_back).setOnClickListener {
            finish()
        }

        //选择签章方式
        findViewById<RadioGroup>(R.id.activity_pdf_sign_type).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.activity_pdf_sign_type_text -> {   //文字
                    signMode = 1
                    findViewById<LinearLayout>(R.id.activity_pdf_sign_upimage_layou).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.activity_pdf_sign_wenzi_layou).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.activity_pdf_sign_ziti_layou).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.activity_pdf_sign_xianshi_layou).visibility = View.VISIBLE
                }
                R.id.activity_pdf_sign_type_image -> {  //图片
                    signMode = 2
                    // The keyboard is hidden because the text input section disappears in image
                    // mode.
                    hideKeyboard()
                    findViewById<LinearLayout>(R.id.activity_pdf_sign_upimage_layou).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.activity_pdf_sign_wenzi_layou).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.activity_pdf_sign_ziti_layou).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.activity_pdf_sign_xianshi_layou).visibility = View.GONE
                }
            }
        }

        //不透明度
        findViewById<RadioGroup>(R.id.activity_pdf_sign_alpha).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.activity_pdf_sign_alpha100 -> {
                    opacity = "1"
                }
                R.id.activity_pdf_sign_alpha25 -> {
                    opacity = "0.25"
                }
                R.id.activity_pdf_sign_alpha50 -> {
                    opacity = "0.5"
                }
                R.id.activity_pdf_sign_alpha75 -> {
                    opacity = "0.75"
                }
            }
        }

        //字体
        findViewById<TextView>(R.id.activity_pdf_sign_type_text_type).setOnClickListener {
            showSelectDialog("1", fontNames, findViewById<TextView>(R.id.activity_pdf_sign_type_text_type).text.toString())
        }

        //文字字号
        findViewById<TextView>(R.id.activity_pdf_sign_type_text_size).setOnClickListener {
            showSelectDialog("2", fontSizes, findViewById<TextView>(R.id.activity_pdf_sign_type_text_size).text.toString())
        }

        //字体颜色
        findViewById<TextView>(R.id.activity_pdf_sign_type_text_color).setOnClickListener {
            // The color dialog gets the current hex rather than a label, because type "3" matches
            // by hex.
            showSelectDialog("3", colorNames, textColor)
        }

        //显示模式
        findViewById<RadioGroup>(R.id.activity_pdf_sign_show).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId){
                R.id.activity_pdf_sign_show_single->{ //单页
                    showMode = 0
                }
                R.id.activity_pdf_sign_show_more-> { //多页
                    showMode = 1
                }
            }

        }

        //旋转角度
        val ggModel = GridLayoutManager(this@PdfSignActivity, 4)
        findViewById<RecyclerView>(R.id.activity_pdf_sign_jiaodu_rv).addItemDecoration(
            RecycleGridDivider(DensityUtils.dp2px(15.0f))
        )
        findViewById<RecyclerView>(R.id.activity_pdf_sign_jiaodu_rv).layoutManager = ggModel
        rotationNames.forEachIndexed { i, s -> //先转成对象
            val bean = GuGeTypeBean()
            bean.name = s
            bean.code = rotationCodes[i]
            // Pre-checks 45° so the grid agrees with the default rotation field.
            if (s == "45°") { //默认45°角
                bean.isCheck = true
            }
            rotationItems.add(bean)//数据源
        }
        findViewById<RecyclerView>(R.id.activity_pdf_sign_jiaodu_rv).adapter =
            ///角度
            object : BaseQuickAdapter<GuGeTypeBean, BaseViewHolder>
                (R.layout.item_guge_list, rotationItems) {
                override fun convert(holder: BaseViewHolder?, item: GuGeTypeBean?) {
                    holder?.setText(R.id.item_guge_list_text, item?.name) //按钮文字描述
                    val rb = holder?.getView<RadioButton>(R.id.item_guge_list_check)  //选中按钮
                    rb?.isChecked = item?.isCheck!!
                    // isPressed filters out the callbacks fired by setting isChecked while
                    // binding, so only a real tap changes rotation and the checked flags.
                    rb?.setOnCheckedChangeListener { buttonView, isChecked ->
                        if (buttonView.isPressed && isChecked) {
                            rotation = item?.code!!
                            rotationItems.forEachIndexed { i, it ->
                                it.isCheck = i == holder?.layoutPosition
                            }
                            val rv = findViewById<RecyclerView>(R.id.activity_pdf_sign_jiaodu_rv)
                            if (rv.isComputingLayout) {
                                rv.post { notifyDataSetChanged() }
                            } else {
                                notifyDataSetChanged()
                            }
                        }
                    }
                    // A tap on the row outside the radio button updates the selection the same
                    // way; a tap on the already-checked row is ignored.
                    holder?.itemView?.setOnClickListener {
                        if (item!!.isCheck) return@setOnClickListener
                        rotation = item.code!!
                        rotationItems.forEachIndexed { i, it ->
                            it.isCheck = i == holder?.layoutPosition
                        }
                        val rv = findViewById<RecyclerView>(R.id.activity_pdf_sign_jiaodu_rv)
                        if (rv.isComputingLayout) {
                            rv.post { notifyDataSetChanged() }
                        } else {
                            notifyDataSetChanged()
                        }
                    }
                }
            }

        //添加图片
        findViewById<ImageView>(R.id.activity_pdf_sign_image_file).setOnClickListener {
            checkStoragePermission()
        }

        //签章
        findViewById<LinearLayout>(R.id.activity_pdf_sign_ok).setOnClickListener {
            // The analytics event is logged before validation, so refused taps are counted too.
            MobclickAgent.onEvent(this@PdfSignActivity, "sign_number")
            if (signMode == 1) {
                if (findViewById<EditText>(R.id.activity_pdf_sign_edit_text).text.toString().isBlank()){
                    ToastUtils.show("请先输入水印文字!")
                    return@setOnClickListener
                }
            }else {
                if (imagePath.isEmpty()){
                    ToastUtils.show("请先选择水印图片!")
                    return@setOnClickListener
                }
            }
            showLoadingDialog()
            requestSignedFile()
        }
    }

    /**
     * Clears the swatch background, releases the conversion manager and deletes the file at the
     * downloader's temp path.
     */
    override fun onDestroy() {
        super.onDestroy()
        findViewById<TextView>(R.id.activity_pdf_sign_type_text_color).background = null
        SocketConvertManager.getInstance().release()
        //清除临时io缓存
        File(FileDownloadUtils.getTempPath("")).delete()
    }

    /**
     * Opens the picker only if the permission for the matching request code is now granted; the
     * permission tip is dismissed in every case.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            60005->{
                if (packageManager.checkPermission("android.permission.READ_MEDIA_IMAGES",
                        packageName) == PackageManager.PERMISSION_GRANTED) {
                    openImagePicker()
                }
            }
            10027->{
                if (packageManager.checkPermission("android.permission.READ_EXTERNAL_STORAGE",
                        packageName)== PackageManager.PERMISSION_GRANTED) {
                    openImagePicker()
                }
            }
        }
        PermissionTipManager.getInstance().dismiss()
    }
}
