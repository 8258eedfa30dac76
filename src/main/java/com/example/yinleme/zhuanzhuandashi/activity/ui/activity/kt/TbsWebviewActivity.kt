/*
 * Shows a document whose path arrives in the launching intent and offers share, save-to-DCIM and
 * convert actions on it. PDFs render in a PDFView, while other types open either in a
 * TbsReaderView added to a LinearLayout or through TbsFileInterfaceImpl drawing into a FrameLayout
 * once it has been laid out. Save and convert both need storage access, so pendingSave and
 * selectedTitle record which action asked for it, and onActivityResult or
 * onRequestPermissionsResult then resumes that action. Share and save go ahead only when App.isVip
 * is "1" and otherwise open OpenVipActivity. The two dialogs are built once and reused.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.AppUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.cadzhuanhuan.R
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R as AppR
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.bean.BannerBean
import com.example.yinleme.zhuanzhuandashi.bean.ImageTextBean
import com.example.yihe.zhuanzhuandashi.BuildConfig
import com.example.yinleme.zhuanzhuandashi.widget.RecycleGridDivider
import com.github.barteksc.pdfviewer.PDFView
import com.tencent.smtt.sdk.TbsReaderView
import com.tencent.tbs.reader.ITbsReaderCallback
import com.tencent.tbs.reader.TbsFileInterfaceImpl
import com.umeng.analytics.MobclickAgent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.Locale

import unnamed.ApiClient
import unnamed.AppLogger
import unnamed.DensityUtils
import unnamed.FileFormatUtil
import unnamed.FileOperationUtils
import unnamed.ImageLoaderUtils
import unnamed.StorageUtils
import unnamed.TbsPresenter
import unnamed.ToastUtils
import unnamed.ToolRegistry

class TbsWebviewActivity : BaseActivity<TbsPresenter>() {

    /**
     * Set only by createReaderView and null on the PDF and TbsFileInterfaceImpl paths, so
     * openWithTbsReader, which dereferences it with !!, must run only after createReaderView has
     * returned true.
     */
    var readerView: TbsReaderView? = null

    /**
     * Shared by preview, share, save and every tool launch, and reread by the permission callbacks
     * when they resume an action.
     */
    var filePath = ""
    private var fileName = ""
    /**
     * Given to PDFView when it loads and to each tool activity as it is passed on.
     */
    var password = ""
    private var title = ""
    var selectedTitle = ""   // 记录用户在弹窗中点选的工具，权限给到后再跳转
    private var handleType = ""
    /**
     * Built on first use and reused, and its dismiss listener is installed again on every
     * showConvertDialog call.
     */
    var convertDialog: AlertDialog? = null
    private var permissionDialog3: AlertDialog? = null
    private var pendingSave = false  // 权限申请结果回调时区分是保存还是转换

    override fun createPresenter() = TbsPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tbs_webview)

        // Makes the spacer view exactly as tall as the status bar so the content below it starts
        // under the bar.
        findViewById<View>(AppR.id.layout_status_height).layoutParams.height = FileFormatUtil.getStatusBarHeight(this)

        // getStringExtra returns null for a missing extra, and the template turns that into the text
        // "null", not an empty string.
        filePath = "${intent.getStringExtra("path")}"
        password = "${intent.getStringExtra("password")}"
        title = "${intent.getStringExtra("title")}"
        handleType = "${intent.getStringExtra("handleType")}"
        fileName = File(filePath).name

        findViewById<ImageView>(AppR.id.activity_tbs_webview_back).setOnClickListener { onBackButtonClick(it) }

        // Upper-casing lets "pdf" and "PDF" both match, and contains() also accepts any type
        // string that merely includes PDF.
        val filetype = FileFormatUtil.getFileType(filePath).uppercase(Locale.getDefault())
        if (filetype.contains("PDF")) {
            findViewById<LinearLayout>(AppR.id.activity_tbs_webview_addview1).visibility = View.GONE
            findViewById<FrameLayout>(AppR.id.activity_tbs_webview_addview).visibility = View.GONE
            findViewById<PDFView>(AppR.id.activity_tbs_webview_pdfView).apply {
                visibility = View.VISIBLE
                // Loads starting at the first page with 5 units between pages, passing password as
                // it came from the intent.
                fromFile(File(filePath)).defaultPage(0).spacing(5).password(password).enableAnnotationRendering(true).load()
            }
        } else {
            // For these two package identifiers the file opens through TbsFileInterfaceImpl inside
            // the FrameLayout, as for any package where no TbsReaderView can be made (no X5 core).
            // Every other package uses a TbsReaderView added to the LinearLayout.
            if ("com.example.yinleme.cadzhuanhuan" == AppUtils.getAppPackageName() || "com.example.yinleme.bjpdf" == AppUtils.getAppPackageName() || !createReaderView()) {
                // post() defers the open until the FrameLayout has been measured, because
                // openFileWithReader sends that view's height to the reader and the height is
                // still 0 before layout.
                findViewById<LinearLayout>(AppR.id.activity_tbs_webview_addview1).visibility = View.GONE
                findViewById<FrameLayout>(AppR.id.activity_tbs_webview_addview).post { reloadAfterLayout() }
            } else {
                findViewById<LinearLayout>(AppR.id.activity_tbs_webview_addview1).visibility = View.VISIBLE
                findViewById<FrameLayout>(AppR.id.activity_tbs_webview_addview).visibility = View.GONE
                val params = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                // Index 0 places the reader view ahead of any children already in the
                // LinearLayout, and MATCH_PARENT makes it fill the container.
                findViewById<LinearLayout>(AppR.id.activity_tbs_webview_addview1).addView(readerView, 0, params)
                openWithTbsReader(filePath, fileName)
            }
        }

        findViewById<RelativeLayout>(AppR.id.activity_tbs_webview_fenxiang).setOnClickListener { onShareClick(it) }
        findViewById<RelativeLayout>(AppR.id.activity_tbs_webview_save).setOnClickListener { onSaveClick(it) }
        // Case-insensitive, so "page.HTML" also keeps the convert button at its layout visibility;
        // the click listener below is attached either way.
        if (!fileName.uppercase(Locale.getDefault()).contains(".html".uppercase(Locale.getDefault()))) {
            findViewById<TextView>(AppR.id.activity_tbs_webview_zhuanhuan).visibility = View.VISIBLE
        }
        findViewById<TextView>(AppR.id.activity_tbs_webview_zhuanhuan).setOnClickListener { onConvertClick(it) }
    }

    private fun onBackButtonClick(v: View?) {
        finish()
    }

    /** The SDK throws where its X5 core is missing; then false and no reader view. */
    private fun createReaderView() = try { readerView = TbsReaderView(this) { _, _, _ -> }; true } catch (e: Throwable) { false }

    private fun reloadAfterLayout() {
        openFileWithReader()
    }

    /**
     * Clears pendingSave so that a later permission result is not treated as a save.
     */
    private fun onShareClick(v: View?) {
        pendingSave = false
        MobclickAgent.onEvent(this, "yulan_click_share")
        if (App.isVip == "1") {
            // The authority "<package>.fileprovider" must match a FileProvider declared for the
            // app, or getUriForFile throws.
            val packageName = this.packageManager.getPackageInfo(this.packageName, 0).packageName
            val intent = Intent(Intent.ACTION_SEND).also {
                val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    FileProvider.getUriForFile(this, "$packageName.fileprovider", File(filePath))
                } else {
                    Uri.fromFile(File(filePath))
                }
                it.putExtra(Intent.EXTRA_STREAM, uri)
                it.type = ToolRegistry.getInstance().getMimeType(fileName)
            }
            startActivity(Intent.createChooser(intent, "分享$fileName" + "到"))
            // Runs right after the chooser is launched and does not wait for the user to pick a
            // target.
            fetchBannerData()
        } else {
            // Non-VIP users are sent to the VIP page, with handleType forwarded.
            startActivity(Intent(this, OpenVipActivity::class.java).also {
                it.putExtra("handleType", handleType)
            })
        }
    }

    private fun onSaveClick(v: View?) {
        // Marks the coming permission flow as a save, so the result handlers call copyToDcim
        // instead of opening a tool.
        pendingSave = true
        // On Android 11 and later the app needs all-files access. If the user has refused before
        // (a flag set by onRefusePermissionClick), the explanation dialog is shown. Otherwise the
        // settings screen opens directly, and its result under 30005 does the copy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                if (preferences.getBoolean("isRefusePermission", false)) {
                    showPermissionDialog3()
                } else {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            if (!Environment.isExternalStorageManager()) {
                                val intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
                                // The "package:<name>" Uri opens the settings page for this app
                                // rather than the list of all apps.
                                val uri = Uri.parse(String.format("package:%s", packageName))
                                intent.data = uri
                                startActivityForResult(intent, 30005)
                            }
                        }
                    } catch (e: Exception) {
                        // If no activity handles the settings intent, startActivityForResult
                        // throws, and the error is only logged, so nothing else happens.
                        AppLogger.log("requestPermission Exception: ${e.message}")
                    }
                }
            } else {
                if (App.isVip == "1") copyToDcim(filePath) else startActivity(Intent(this, OpenVipActivity::class.java))
            }
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            if (App.isVip == "1") copyToDcim(filePath) else startActivity(Intent(this, OpenVipActivity::class.java))
        } else {
            // The first time, the system prompt is requested and isCheckPermissions is recorded.
            // On later taps the inherited showPermissionDialog is shown instead.
            if (preferences.getBoolean("isCheckPermissions", false)) {
                showPermissionDialog()
            } else {
                if (Build.VERSION.SDK_INT >= 23) {
                    FileFormatUtil.requestPermissions(this, storagePermissions)
                    preferences.putBoolean("isCheckPermissions", true)
                }
            }
        }
    }

    private fun onConvertClick(v: View?) {
        showConvertDialog()
    }

    /**
     * Confirm handler of permissionDialog3. Its result arrives under 30003, which resumes either
     * the save or the tool launch depending on pendingSave.
     */
    private fun onAllFilesPermissionClick(view: View?) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (!Environment.isExternalStorageManager()) {
                    val intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
                    val uri = Uri.parse(String.format("package:%s", packageName))
                    intent.data = uri
                    startActivityForResult(intent, 30003)
                }
            }
        } catch (e: Exception) {
            AppLogger.log("requestPermission Exception: ${e.message}")
        }
    }

    private fun onRefusePermissionClick(view: View?) {
        AppLogger.log("获取isRefusePermission3：${preferences.getBoolean("isRefusePermission", false)}")
        // Remembers the refusal, so later save taps on Android 11 and later show permissionDialog3
        // instead of jumping to settings.
        preferences.putBoolean("isRefusePermission", true)
        permissionDialog3?.dismiss()
    }

    fun openWithTbsReader(filePath: String, fileName: String) {
        // The temp folder sits under the external storage root. A failed mkdir is only logged and
        // the open still goes ahead.
        val sdPath = android.os.Environment.getExternalStorageDirectory().path
        val mNewPath = sdPath + "/TbsReaderTemp"
        val mTbsReaderTemp = File(mNewPath)
        if (!mTbsReaderTemp.exists()) {
            if (!mTbsReaderTemp.mkdir()) {
                AppLogger.log("创建/TbsReaderTemp失败！！！！！")
            }
        }
        val bundle = Bundle()
        bundle.putString("filePath", filePath)
        bundle.putString("tempPath", mNewPath)
        // preOpen decides from the file type whether the reader can show the file, and openFile
        // runs only when it says yes.
        if (readerView!!.preOpen(FileFormatUtil.getFileType(fileName), false)) {
            readerView?.openFile(bundle)
        } else ToastUtils.show("不支持预览该文档")
    }

    fun openFileWithReader() {
        // The extension is lower-cased here, while onCreate upper-cases it for the PDF test.
        val ext = FileFormatUtil.getFileType(filePath).lowercase(Locale.getDefault())
        val bundle = Bundle().also {
            it.putString("filePath", this.filePath)
            it.putString("fileExt", ext)
            // Uses the app-specific external "temp" directory, unlike openWithTbsReader, which
            // uses a folder at the storage root.
            it.putString("tempPath", getExternalFilesDir("temp")!!.absolutePath)
            it.putInt("set_content_view_height", findViewById<FrameLayout>(AppR.id.activity_tbs_webview_addview).height)
        }
        AppLogger.log("${bundle.get("tempPath")}/$ext")
        if (TbsFileInterfaceImpl.canOpenFileExt(ext)) {
            val ret = TbsFileInterfaceImpl.getInstance().openFileReader(this, bundle, object : ITbsReaderCallback {
                override fun onCallBackAction(actionType: Int?, args: Any?, result: Any?) {
                    // Only action 7000 with a Bundle is handled: typeId 1 closes the activity,
                    // typeId 3000 is only logged, and any other action is ignored.
                    if (actionType == 7000 && args is Bundle) {
                        val typeId = args.getInt("typeId")
                        if (1 == typeId) { finish() } else if (3000 == typeId) { AppLogger.log("单击了！！") }
                    }
                }
            }, findViewById<FrameLayout>(AppR.id.activity_tbs_webview_addview))
            // A nonzero return is only logged, so the user sees no message and gets an empty
            // container.
            if (ret != 0) AppLogger.log("openFileReader失败, ret = $ret")
        } else {
            ToastUtils.show("不支持预览该文档")
        }
    }

    /**
     * Builds the target under DCIM and appends the file-type suffix only when the name lacks it,
     * comparing case-insensitively. Example: fileName "Report.PDF" with type "pdf" gives suffix
     * ".pdf", and "report.pdf" ends with it, so the name stays "Report.PDF". If the name did not
     * end with the suffix, it would become the name plus ".pdf".
     */
    fun copyToDcim(path: String) {
        AppLogger.log("filePath===$path")
        val suffix = ".${FileFormatUtil.getFileType(path)}"
        val name = fileName.lowercase(Locale.getDefault())
        val suf = suffix.lowercase(Locale.getDefault())
        val dcimBase = "${StorageUtils.getSDCardPathByEnvironment()}/DCIM/"
        val newPath = if (name.endsWith(suf)) dcimBase + fileName else dcimBase + fileName + suffix
        // FileFormatUtil.getAvailableFileName receives the candidate name and the DCIM directory,
        // and its result becomes the final file name.
        val finalPath = dcimBase + FileFormatUtil.getAvailableFileName(File(newPath).name, dcimBase)
        AppLogger.log("newPaht===$finalPath")
        FileOperationUtils.copyFile(path, finalPath)
        FileFormatUtil.notifyMediaScan(this, finalPath)
        val saveAlbum = "DCIM"
        // The toast is shown after the copy call without checking whether the copy succeeded.
        ToastUtils.showLong("文件已保存在: 内部存储/$saveAlbum" + " 目录下")
    }

    fun showPermissionDialog3() {
        // Created on first call and reused. Each call then sets the window content and listeners
        // again.
        if (permissionDialog3 == null) permissionDialog3 = AlertDialog.Builder(this).create()
        // show() runs before the window content is set, so the custom layout replaces the default
        // AlertDialog content instead of being overwritten when the dialog is shown.
        permissionDialog3?.show()
        permissionDialog3?.setCanceledOnTouchOutside(false)
        val window = permissionDialog3?.window!!
        window.setContentView(R.layout.dialog_permissoon)
        window.setGravity(Gravity.BOTTOM)
        window.decorView.setPadding(0, 0, 0, 0)
        val lp = window.attributes
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.horizontalMargin = 0F
        window.attributes = lp
        window.setBackgroundDrawableResource(R.color.transparency)
        // Clearing these flags lets the dialog window take focus and input-method interaction.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        val confirm = window.findViewById<TextView>(R.id.dialog_permissoon_ok)
        val cancel = window.findViewById<TextView>(R.id.dialog_permissoon_cancel)
        val icon = window.findViewById<ImageView>(R.id.dialog_permissoon_image)
        val titleView = window.findViewById<TextView>(R.id.dialog_permissoon_title)
        val contentView = window.findViewById<TextView>(R.id.dialog_permissoon_content)
        // BuildConfig.ABOUT is used directly as a drawable resource id.
        icon.setImageDrawable(ContextCompat.getDrawable(this, BuildConfig.ABOUT))
        titleView.text = getString(R.string.title_name)
        contentView.text = "为了快速查看和保存文档、照片，请允许${getString(R.string.title_name)}访问设备上的文件。"
        cancel.setOnClickListener { onRefusePermissionClick(it) }
        confirm.setOnClickListener { onAllFilesPermissionClick(it) }
    }

    /**
     * Shows tools in a four-column grid. The list comes from ToolRegistry based on title and
     * fileName, and when it is empty a toast is shown and the dialog closes.
     */
    fun showConvertDialog() {
        if (convertDialog == null) convertDialog = AlertDialog.Builder(this).create()
        convertDialog?.show()
        convertDialog?.setCanceledOnTouchOutside(true)
        val window = convertDialog?.window!!
        window.setContentView(R.layout.dialog_zhuanhuan_tab)
        window.setGravity(Gravity.BOTTOM)
        window.decorView.setPadding(0, 0, 0, 0)
        val lp = window.attributes
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.horizontalMargin = 0F
        window.attributes = lp
        window.setBackgroundDrawableResource(R.color.transparency)
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        val rv = window.findViewById<RecyclerView>(R.id.dialog_zhuanhuan_tab_rv)
        rv.layoutManager = GridLayoutManager(this, 4)
        rv.addItemDecoration(RecycleGridDivider(DensityUtils.dp2px(5F)))
        // Cast to a mutable list because the dismiss listener clears it.
        val keyList = ToolRegistry.getInstance().buildToolList(title, fileName) as MutableList<ImageTextBean>
        if (keyList.size <= 0) {
            ToastUtils.show("没有更多转换方式!")
            convertDialog?.dismiss()
            return
        }
        rv.adapter = object : BaseQuickAdapter<ImageTextBean, BaseViewHolder>(R.layout.item_zhuanhuan_tab, keyList) {
            override fun convert(helper: BaseViewHolder?, item: ImageTextBean?) {
                helper?.setText(R.id.item_zhuanhuan_tab_text, item?.title)
                val image = helper?.getView<ImageView>(R.id.item_zhuanhuan_tab_image)
                ImageLoaderUtils.loadImage(item?.url, image, R.drawable.yuan_default)
                helper?.itemView?.setOnClickListener { onItemClick(item, it) }
            }

            private fun onItemClick(item: ImageTextBean?, v: View) {
                // Marks the coming permission flow as a conversion and stores the chosen title, so
                // a result callback can open that tool later.
                pendingSave = false
                // Gives the text "null" when item or its title is null.
                selectedTitle = item?.title.toString()
                // On Android 11 and later without all-files access, both branches show
                // permissionDialog3, whose confirm requests access under 30003.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (!Environment.isExternalStorageManager()) {
                        if (preferences.getBoolean("isRefusePermission", false)) {
                            showPermissionDialog3()
                        } else {
                            showPermissionDialog3()
                        }
                    } else {
                        // With access already granted, the tool opens at once and this screen and
                        // its dialog close.
                        ToolRegistry.getInstance().openToolActivity(this@TbsWebviewActivity, item?.title, password, filePath)
                        convertDialog?.dismiss()
                        finish()
                    }
                } else {
                    if (ContextCompat.checkSelfPermission(this@TbsWebviewActivity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        ToolRegistry.getInstance().openToolActivity(this@TbsWebviewActivity, item?.title, password, filePath)
                        convertDialog?.dismiss()
                        finish()
                    } else {
                        if (preferences.getBoolean("isCheckPermissions", false)) {
                            showPermissionDialog()
                        } else {
                            if (Build.VERSION.SDK_INT >= 23) {
                                // The result of this request comes back through
                                // onRequestPermissionsResult.
                                FileFormatUtil.requestPermissions(this@TbsWebviewActivity, storagePermissions)
                            }
                        }
                    }
                }
            }
        }
        // Dropping the list and adapter on dismiss means each showConvertDialog builds them fresh
        // on a newly inflated RecyclerView.
        convertDialog?.setOnDismissListener {
            keyList.clear()
            rv.adapter = null
        }
    }

    /**
     * Sends a report call for VIP users only and ignores the response. Errors are turned into an
     * empty BannerBean so the stream completes without an error reaching subscribe().
     */
    fun fetchBannerData() {
        if (App.isVip != "1") return
        ApiClient.getApi().report("7", "app").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { BannerBean() }.doOnNext { }.doOnError {}.subscribe()
    }

    /**
     * Each branch checks the live permission state instead of resultCode. 30003 comes from
     * onAllFilesPermissionClick and resumes save or convert, while 30005 comes from onSaveClick
     * and only saves.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        AppLogger.log("resultCode:$resultCode----requestCode:$requestCode")
        when (requestCode) {
            30003 -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (Environment.isExternalStorageManager()) {
                        // Creates the download folder before resuming the action.
                        val file1 = File(App.APP_DOWN_PATH)
                        if (!file1.exists()) file1.mkdirs()
                        if (pendingSave) copyToDcim(filePath) else {
                            ToolRegistry.getInstance().openToolActivity(this, selectedTitle, password, filePath)
                            convertDialog?.dismiss()
                            permissionDialog3?.dismiss()
                            // After a tool is launched, the preview closes, so the user does not
                            // come back to it.
                            finish()
                        }
                    }
                }
            }
            30005 -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (Environment.isExternalStorageManager()) copyToDcim(filePath)
                }
            }
            // Resumes the pending action if the read permission has been granted by the time this
            // result arrives.
            10036 -> {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    val file1 = File(App.APP_DOWN_PATH)
                    if (!file1.exists()) file1.mkdirs()
                    if (pendingSave) copyToDcim(filePath) else {
                        ToolRegistry.getInstance().openToolActivity(this, selectedTitle, password, filePath)
                        convertDialog?.dismiss()
                        permissionDialog3?.dismiss()
                        finish()
                    }
                }
            }
        }
    }

    /**
     * Stops the reader, reads the new extras, starts a fresh instance with path, password and
     * title, and finishes this one. The !! makes a missing extra throw, and handleType is not
     * passed on.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        readerView?.onStop()
        filePath = intent?.getStringExtra("path")!!
        password = intent?.getStringExtra("password")!!
        title = intent?.getStringExtra("title")!!
        startActivity(Intent(this, TbsWebviewActivity::class.java).also {
            it.putExtra("path", filePath)
            it.putExtra("password", password)
            it.putExtra("title", title)
        })
        finish()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Once granted, the pending save or tool launch resumes. On the first denial
        // isCheckPermissions is only recorded, and on later denials showPermissionDialog is shown.
        if (requestCode == App.storageRequestCode) {
            if (packageManager.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, packageName) == PackageManager.PERMISSION_GRANTED) {
                val file1 = File(App.APP_DOWN_PATH)
                if (!file1.exists()) file1.mkdirs()
                if (pendingSave) copyToDcim(filePath) else {
                    ToolRegistry.getInstance().openToolActivity(this, selectedTitle, password, filePath)
                    convertDialog?.dismiss()
                    permissionDialog3?.dismiss()
                    finish()
                }
            } else {
                if (preferences.getBoolean("isCheckPermissions", false)) {
                    showPermissionDialog()
                } else {
                    preferences.putBoolean("isCheckPermissions", true)
                }
            }
        }
    }

    /**
     * Checked on every resume, so returning from OpenVipActivity after buying refreshes the VIP
     * badges on the share and save buttons.
     */
    override fun onResume() {
        super.onResume()
        if (App.isVip == "1") {
            findViewById<ImageView>(AppR.id.activity_tbs_webview_fenxiang_vip).visibility = View.GONE
            findViewById<ImageView>(AppR.id.activity_tbs_webview_save_vip).visibility = View.GONE
        } else {
            findViewById<ImageView>(AppR.id.activity_tbs_webview_fenxiang_vip).visibility = View.VISIBLE
            findViewById<ImageView>(AppR.id.activity_tbs_webview_save_vip).visibility = View.VISIBLE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the TBS reader when the activity is destroyed. On the PDF and TbsFileInterfaceImpl
        // paths readerView is null, so these calls do nothing.
        readerView?.onStop()
        readerView?.destroyDrawingCache()
    }
}
