/*
 * Shows the result of a finished file conversion and offers what the user can do next with the
 * output file. onCreate reads the file path, title, key and type from the launching Intent into
 * the fields, updates counters and flags in preferences, and reports the file status. It then
 * fills in the name, size and preview, and uses the tool title and file type to pick the label of
 * the main action button. That label later decides what a click does, and onResume uses it to
 * decide which VIP badges to show. Sharing, saving and the paid actions are gated on App.isVip
 * being "1"; otherwise OpenVipActivity is opened with handleType. The server calls fire and
 * forget, with any error replaced by an empty bean.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.blankj.utilcode.util.AppUtils
import com.example.yinleme.cadzhuanhuan.R
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.bean.BannerBean
import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean

import java.io.File
import java.util.Locale

import org.greenrobot.eventbus.EventBus

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import unnamed.ApiClient
import unnamed.AppLogger
import unnamed.AppStateUtils
import unnamed.ConvertSuccessPresenter
import unnamed.DefaultResultCallback
import unnamed.DownloadTask
import unnamed.FileFormatUtil
import unnamed.FileListEvent
import unnamed.FileOperationUtils
import unnamed.ImageLoaderUtils
import unnamed.LoginResultHandler
import unnamed.NotificationHelper
import unnamed.PayResultEvent
import unnamed.StatisticsManager
import unnamed.StorageUtils
import unnamed.ThreadPoolManager
import unnamed.ToastUtils
import unnamed.ToolRegistry

@SuppressLint("SetTextI18n", "CheckResult")
class ConvertSuccessActivity : BaseActivity<ConvertSuccessPresenter>() {

    /**
     * Holds views already found, keyed by id. An id that findViewById cannot resolve is not
     * cached: the early return inside getOrPut leaves the map unchanged and returns null.
     */
    private val viewCache = mutableMapOf<Int, View>()

    // Looks a view up once and keeps it for later calls
    @Suppress("UNCHECKED_CAST")
    fun <T : View> getCachedView(id: Int): T? =
        viewCache.getOrPut(id) { (findViewById<T>(id) ?: return null) } as T?

    var renameDialog: AlertDialog? = null

    /**
     * Hands the base class the presenter instance for this screen.
     */
    override fun createPresenter(): ConvertSuccessPresenter = ConvertSuccessPresenter()

    /**
     * The five fields below are filled from Intent extras in onCreate. filePath and fileName are
     * replaced after a successful rename, so share, save and preview all act on the renamed file.
     */
    var filePath: String = ""
    var downloadUrl: String = ""

    /**
     * The tool title. onCreate and onResume match it against fixed titles to choose the preview,
     * the button label and the badges.
     */
    var title: String = ""

    var fileName: String = ""
    var fileKey: String = ""
    var handleType: String = ""

    /**
     * Sends the output file to another app through the system chooser, then reports action "7".
     * reportAction does nothing unless the user is VIP.
     */
    fun shareFile() {
        // Reads the package name back through PackageInfo; it names the FileProvider authority
        // "<package>.fileprovider".
        val pn = packageManager.getPackageInfo(this.packageName, 0).packageName
        val share = Intent(Intent.ACTION_SEND)
        val uri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(this, "$pn.fileprovider", File(filePath))
        } else {
            Uri.fromFile(File(filePath))
        }
        share.putExtra(Intent.EXTRA_STREAM, uri)
        // The MIME type comes from the file name's suffix through ToolRegistry, so the chooser
        // lists apps that accept that type.
        val type = ToolRegistry.getInstance().getMimeType(fileName)
        share.type = type
        startActivity(Intent.createChooser(share, "分享${fileName}到"))
        reportAction("7")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 10103 is routed to LoginResultHandler. Any other result is handled by
        // super alone.
        when (requestCode) {
            10103 -> {
                LoginResultHandler.handleResult(requestCode, resultCode, data, DefaultResultCallback())
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_convert_success)
        // The spacer's height is set to the status bar height so the content sits below it. The !!
        // fails fast if the layout lacks this view.
        getCachedView<View>(R.id.layout_status_height)!!.layoutParams.height =
            FileFormatUtil.getStatusBarHeight(this)

       // Both branches raise the same counter: "youkecishu" is read with default 0, incremented,
       // and written to both "youkecishu" and "usercishu" (0 gives 1 on the first success). A
       // logged-in user also gets a "read" PayResultEvent and "isShowRead" set to true. A guest
       // gets "isconvertsuccess" set to true instead.
       if (app.token.isNotEmpty()) {
            val count = preferences.getInt("youkecishu", 0) + 1
            preferences.putInt("usercishu", count)
            preferences.putInt("youkecishu", count)
            EventBus.getDefault().post(PayResultEvent("read", "", "", "", "", 0))
            preferences.putBoolean("isShowRead", true)
        } else {
            val count = preferences.getInt("youkecishu", 0) + 1
            preferences.putInt("usercishu", count)
            preferences.putInt("youkecishu", count)
            preferences.putBoolean("isconvertsuccess", true)
        }

        // getStringExtra returns null for a missing extra, and null.toString() yields the text
        // "null", so these fields are never null.
        filePath = intent.getStringExtra("path").toString()
        title = intent.getStringExtra("title").toString()

        downloadUrl = intent.getStringExtra("down").toString()
        fileKey = intent.getStringExtra("filekey").toString()
        handleType = intent.getStringExtra("type").toString()
        // fileName is only the last path segment, for example "/a/b/report.pdf" gives
        // "report.pdf".
        fileName = File(filePath).name
        // Reports status "3" for this file key, together with the stored token.
        submitRecord("3", fileKey)
        StatisticsManager.getInstance().record(
            this,
            handleType
        )
        // For a time-trial or count-trial tool, the matching trial flag is set to 1 and a
        // FileListEvent is posted. Both checks are independent, so a title matching both sets both
        // flags and posts twice.
        if (AppStateUtils.isTimeTrialTool(title)) {
            preferences.putInt("isShiYongtime9", 1)
            AppLogger.log("进来了isShiYongtime9：" + preferences.getInt("isShiYongtime9", 0))
            EventBus.getDefault().post(FileListEvent())
        }
        if (AppStateUtils.isCountTrialTool(title)) {
            preferences.putInt("isShiYongcishu1", 1)
            EventBus.getDefault().post(FileListEvent())
        }
        (getCachedView<View>(R.id.activity_convert_success_back) as ImageView)
            .setOnClickListener { finish() }
        // Long names are cut to 16 characters plus "...": "quarterly-report-final.pdf" (26 chars)
        // shows as "quarterly-report...". The rename dialog repeats the same cut.
        val names = getCachedView<TextView>(R.id.activity_convert_success_name) as TextView
        if (fileName.length > 16) {
            val name = fileName.substring(0, 16)
            names.text = "$name..."
        } else {
            names.text = fileName
        }
        (getCachedView<View>(R.id.activity_convert_success_size) as TextView).text = FileFormatUtil.formatFileSize(
            FileOperationUtils.getFileSize(filePath)
        )
        (getCachedView<View>(R.id.activity_convert_success_title) as TextView).text = title
        // Results that are not images show the type icon; images get a preview
        if (title != "图片格式转换" && title != "HEIC转图片" && title != "图片压缩" && title != "图片加水印" && title != "JPG转PNG" && title != "TIF转图片" && title != "RAW转图片" && title != "OFD转图片"
            && !ToolRegistry.imageSuffixes.uppercase(Locale.getDefault())
                .contains(FileFormatUtil.getFileType(filePath).uppercase(Locale.getDefault()))
        ) {
            // Non-image results show the icon for their file type, with image_default as the
            // placeholder.
            ImageLoaderUtils.loadImage(
                ToolRegistry.getInstance().getToolIcon(
                    this,
                    FileFormatUtil.getFileType(filePath),
                    2
                ),
                getCachedView<View>(R.id.activity_convert_success_image) as ImageView,
                R.drawable.image_default
            )

        } else {
            // For image results, wmf/emf and tif still show a type icon, with the jpg drawable as
            // the placeholder. Any other image type swaps layout1 for layout2 and loads the file
            // itself as the preview.
            when (FileFormatUtil.getFileType(filePath).lowercase(Locale.getDefault())) {
                "wmf", "emf" -> {
                    ImageLoaderUtils.loadImage(
                        ToolRegistry.getInstance().getToolIcon(
                            this,
                            FileFormatUtil.getFileType(filePath),
                            2
                        ),
                        getCachedView<View>(R.id.activity_convert_success_image) as ImageView,
                        R.drawable.jpg
                    )
                }
                "tif" -> {
                    ImageLoaderUtils.loadImage(
                        ToolRegistry.getInstance().getToolIcon(
                            this,
                            FileFormatUtil.getFileType(filePath),
                            2
                        ),
                        getCachedView<View>(R.id.activity_convert_success_image) as ImageView,
                        R.drawable.jpg
                    )
                }
                else -> {
                    (getCachedView<View>(R.id.activity_convert_success_image_layout2) as RelativeLayout).visibility =
                        View.VISIBLE
                    (getCachedView<View>(R.id.activity_convert_success_image_layout1) as RelativeLayout).visibility =
                        View.GONE
                    ImageLoaderUtils.loadImage(
                        filePath,
                        getCachedView<View>(R.id.activity_convert_success_image2) as ImageView,
                        R.drawable.image_default
                    )
                }
            }
        }
        // The media scan runs only when the file type is not found in ToolRegistry.imageSuffixes.
        if (!ToolRegistry.imageSuffixes.lowercase(Locale.getDefault())
                .contains(FileFormatUtil.getFileType(fileName))
        ) {
            FileFormatUtil.notifyMediaScan(this, filePath)
        }
        (getCachedView<View>(R.id.activity_convert_success_yulan) as RelativeLayout).setOnClickListener {
            // The click action depends on the label text, which onCreate sets further down. A
            // label that matches none of the first three texts falls to the last branch.
            val textStr = (getCachedView<View>(R.id.activity_convert_success_yulan_text) as TextView).text.toString()
            // Opens the file preview. For a logged-in user it also posts "unread", clears
            // "isShowRead" and marks the file read on the server.
            if (textStr == "预览文件") {
                val previewIntent = Intent(this, TbsWebviewActivity::class.java).apply {
                    putExtra("path", filePath)
                    putExtra("title", title)
                    putExtra("password", "")
                    putExtra("handleType", handleType)
                }
                this.startActivity(previewIntent)
                if (app.token.isNotEmpty()) {
                    EventBus.getDefault().post(PayResultEvent("unread", "", "", "", "", 0))
                    preferences.putBoolean("isShowRead", false)
                    fetchRemoteData(fileKey)
                }
            } else if ((getCachedView<View>(R.id.activity_convert_success_yulan_text) as TextView).text.toString() == "查看内容") {
                // The folder name is the path from just after the first "/" up to the last ".".
                // For example "/storage/out/a.zip" gives "storage/out/a", appended to
                // App.unzipPath. An existing folder is reused without unzipping again.
                val zipPath = File(filePath)
                val mBasePath = App.unzipPath
                val name =
                    filePath.substring(filePath.indexOf("/") + 1, filePath.lastIndexOf("."))
                val mUnZipSuccessPath = mBasePath + name
                filePath.substring(filePath.indexOf("/"), filePath.indexOf("."))
                if (File(mUnZipSuccessPath).exists()) {
                    ToastUtils.show("已解压完成！")
                    openCadList(mUnZipSuccessPath)
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    try {
                        FileFormatUtil.unzipFile(zipPath, mUnZipSuccessPath)
                        ToastUtils.show("解压成功!")
                        openCadList(mUnZipSuccessPath)
                    } catch (e: Exception) {
                        ToastUtils.show("解压失败!")
                    }
                } else {
                    FileFormatUtil.unzipFileLegacy(File(filePath), mUnZipSuccessPath)
                    ToastUtils.show("解压成功!")
                    openCadList(mUnZipSuccessPath)
                }
            } else if ((getCachedView<View>(R.id.activity_convert_success_yulan_text) as TextView).text == "预览视频") {
                val intent = Intent(this, VideoYuLanActivity::class.java)
                intent.putExtra("path", filePath)
                this.startActivity(intent)
                // finish() closes this screen after the video preview starts, so Back does not
                // return here.
                finish();
            } else {
                // An image-tool result that is a zip opens the image folder viewer. finish() only
                // schedules destruction, so the read-marking steps after it still run.
                if (ToolRegistry.getInstance().isImageTool(title, filePath) && FileFormatUtil.getFileType(filePath)
                        .uppercase(Locale.getDefault()).contains("zip".uppercase(Locale.getDefault()))
                ) {
                    val intent =
                        Intent(this, ImageFolderYulanActivity::class.java)
                    intent.putExtra("path", filePath)
                    intent.putExtra("title", title)
                    intent.putExtra("handleType", handleType)
                    this.startActivity(intent)
                    finish();
                    if (app.token.isNotEmpty()) {
                        EventBus.getDefault().post(PayResultEvent("unread", "", "", "", "", 0))
                        preferences.putBoolean("isShowRead", false)
                        fetchRemoteData(fileKey)
                    }
                } else {
                    // For VIP users the image is copied to the save-image folder. If a file with
                    // the same name is already there, FileFormatUtil.getNewPath supplies another
                    // path, and the media scan runs on the path actually written.
                    if (App.isVip == "1") {
                        val path = File(filePath)
                        var newPaht = FileFormatUtil.getSaveImagePath() + path.name
                        var fileOLDnew = File(newPaht)
                        if (fileOLDnew.exists()) {
                            newPaht = FileFormatUtil.getNewPath(
                                FileFormatUtil.getSaveImagePath(),
                                path.name
                            )
                            fileOLDnew = File(newPaht)
                        }
                        FileOperationUtils.copyFile(filePath, newPaht)
                        FileFormatUtil.notifyMediaScan(this, fileOLDnew.path)
                        ToastUtils.show("保存成功!")
                        finish()
                    } else {
                        val intent = Intent(this, OpenVipActivity::class.java)
                        intent.putExtra("handleType", handleType)
                        this.startActivity(intent)
                    }
                }
            }
        }
        // The CAD, image and video checks are exclusive and are tried in this order. A title that
        // matches none leaves the label as the layout set it.
        if (ToolRegistry.getInstance().isCadTool(title)) {
            if (FileFormatUtil.getFileType(filePath).uppercase(Locale.getDefault())
                    .contains("zip".uppercase(Locale.getDefault()))
            ) {
                (getCachedView<View>(R.id.activity_convert_success_yulan_text) as TextView).text = "查看内容"
            } else if (!FileFormatUtil.getFileType(filePath).uppercase(Locale.getDefault())
                    .contains("dwg".uppercase(Locale.getDefault()))
            ) {
                // For non-zip, non-dwg CAD output, the preview button is hidden only in these two
                // application packages.
                if (AppUtils.getAppPackageName() == "com.example.yinleme.cadzhuanhuan" || AppUtils.getAppPackageName() == "com.example.yinleme.bjpdf") {
                    (getCachedView<View>(R.id.activity_convert_success_yulan) as RelativeLayout).visibility =
                        View.GONE
                }
            }
            (getCachedView<View>(R.id.activity_convert_success_hint) as TextView).text =
                getString(R.string.convertsuccessHint)
        } else if (ToolRegistry.getInstance().isImageTool(title, filePath) || title == "图片格式转换" || title == "HEIC转图片" || title == "图片压缩" || title == "图片加水印" || title == "JPG转PNG" || title == "TIF转图片"
            || title == "CAD转图片" || title == "RAW转图片" || title == "OFD转图片"
        ) {
            // An image-tool zip is opened as "查看内容". Any other image result hides the separate
            // save button and turns the main button into "保存至相册" with a download icon on the left.
            if (ToolRegistry.getInstance().isImageTool(title, filePath) && FileFormatUtil.getFileType(fileName)
                    .uppercase(Locale.getDefault()).contains("zip".uppercase(Locale.getDefault()))
            ) {
                (getCachedView<View>(R.id.activity_convert_success_yulan_text) as TextView).text =
                    "查看内容"
            } else {
                (getCachedView<View>(R.id.activity_convert_success_file) as RelativeLayout).visibility =
                    View.GONE
                (getCachedView<View>(R.id.activity_convert_success_yulan_text) as TextView).text =
                    "保存至相册"
                val drawable = ContextCompat.getDrawable(this, R.drawable.xiazai_icon)
                // setCompoundDrawables draws using the drawable's bounds, so they are set to its
                // minimum size first; without bounds the icon would not appear. A missing drawable
                // is passed on as null.
                drawable?.setBounds(
                    0, 0, (drawable.minimumWidth),
                    (drawable.minimumHeight)
                )
                (getCachedView<View>(R.id.activity_convert_success_yulan_text) as TextView).setCompoundDrawables(
                    drawable,
                    null,
                    null,
                    null
                )
            }
        } else if (title == "视频压缩") {
            (getCachedView<View>(R.id.activity_convert_success_yulan_text) as TextView).text =
                "预览视频"
        }

        (getCachedView<View>(R.id.activity_convert_success_fenxiang) as RelativeLayout).setOnClickListener {
            // Sharing is VIP-only; other users are sent to OpenVipActivity with handleType.
            if (App.isVip == "1") {
                shareFile()
            } else {
                val intent = Intent(this, OpenVipActivity::class.java)
                intent.putExtra("handleType", handleType)
                this.startActivity(intent)
            }
        }
        (getCachedView<View>(R.id.activity_convert_success_files) as TextView).setOnClickListener {
            // Opens MainActivity with "isFlies" true, then closes this screen.
            val intent = Intent(this, MainActivity::class.java)
            intent.putExtra("isFlies", true)
            this.startActivity(intent)
            finish()
        }
        (getCachedView<View>(R.id.activity_convert_success_file) as RelativeLayout).setOnClickListener {
            saveToDcim(filePath)
        }

        (getCachedView<View>(R.id.activity_convert_success_name) as TextView).setOnClickListener {
            showRenameDialog()
        }
        // Only logged-in users get the notification that links to MainActivity with "isFlies".
        // From Android S on, a PendingIntent must state its mutability, so FLAG_IMMUTABLE is used
        // there. Older versions use FLAG_UPDATE_CURRENT with request code 0.
        if (app.token.isNotEmpty()) {
            val intent = Intent(this, MainActivity::class.java)
            intent.putExtra("isFlies", true)
            val pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.getActivity(
                    this, 0, intent,
                    PendingIntent.FLAG_IMMUTABLE
                )
            } else {
                PendingIntent.getActivity(
                    this,
                    0,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT
                )
            }
            NotificationHelper.getInstance().show(
                "文件转换成功",
                "点击可至文件库查看",
                pendingIntent
            )
        }
        // Action "6" is reported only when the user is logged in, and reportAction itself also
        // requires VIP.
        if (app.token.isNotEmpty()) {
            reportAction("6")
        }
    }

    /**
     * Opens the unzipped folder in CadListActivity, passing on handleType.
     */
    fun openCadList(path: String) {
        val intent = Intent(this, CadListActivity::class.java)
        intent.putExtra("path", path)
        intent.putExtra("handleType", handleType)
        this.startActivity(intent)
    }

    /**
     * Marks the file read on the server. The request runs on the io scheduler and any response is
     * ignored.
     */
    fun fetchRemoteData(fileKey: String?) {
        ApiClient.getApi().markFileRead(fileKey)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn(OnErrorSocketBeanMapper.instance)
            .doOnNext(SocketBeanConsumer.instance)
            .doOnError(ErrorConsumer.instance)
            .subscribe()
    }

    /**
     * A reusable error mapper: any failure becomes an empty BaseSocketBean, so the chain emits a
     * value instead of an error.
     */
    private class OnErrorSocketBeanMapper : (Throwable) -> BaseSocketBean {
        override fun invoke(p1: Throwable) = BaseSocketBean()

        companion object {
            val instance = OnErrorSocketBeanMapper()
        }
    }

    /**
     * A shared consumer that ignores each response of the mark-read request.
     */
    private class SocketBeanConsumer : (BaseSocketBean) -> Unit {
        override fun invoke(p1: BaseSocketBean) {
        }

        companion object {
            @JvmField val instance = SocketBeanConsumer()
        }
    }

    /**
     * A shared error callback with an empty body.
     */
    private class ErrorConsumer : (Throwable) -> Unit {
        override fun invoke(p1: Throwable) {
        }

        companion object {
            @JvmField val instance = ErrorConsumer()
        }
    }

    /**
     * VIP-only. If the target name already exists under DCIM, it only shows where the file is.
     * Otherwise it copies the file, runs a media scan so gallery apps see it, and shows the same
     * message. Other users are sent to OpenVipActivity.
     */
    fun saveToDcim(path: String) {
        if (App.isVip == "1") {
            val newPaht = StorageUtils.getSDCardPathByEnvironment() + "/DCIM/" + fileName
            val file = File(newPaht)
            if (file.exists()) {
                ToastUtils.showLong("文件已保存在: 内部存储/DCIM/" + fileName + " 目录下")
            } else {
                AppLogger.log("newPaht===$newPaht")
                // The copy source is App.APP_DOWN_PATH + fileName, not the path argument.
                FileOperationUtils.copyFile(
                    App.APP_DOWN_PATH + fileName,
                    newPaht
                )
                FileFormatUtil.notifyMediaScan(
                    this,
                    newPaht
                )
                ToastUtils.showLong("文件已保存在: 内部存储/DCIM/" + fileName + " 目录下")
            }
        } else {
            val intent = Intent(this, OpenVipActivity::class.java)
            intent.putExtra("handleType", handleType)
            this.startActivity(intent)
        }

    }

    /**
     * The dialog is created once and reused, but its content view and listeners are set again on
     * each call.
     */
    @SuppressLint("SetTextI18n")
    fun showRenameDialog() {
        if (renameDialog == null) {
            renameDialog = AlertDialog.Builder(this).create()
        }
        // show() has to come before window.setContentView: an AlertDialog builds its own content
        // when first shown, which would replace a layout set earlier.
        renameDialog?.show()
        renameDialog?.setCanceledOnTouchOutside(true)
        renameDialog?.setCancelable(true)
        val window: Window = renameDialog?.window!!
        window.setContentView(R.layout.dialog_rename)
        window.setBackgroundDrawableResource(R.color.transparency)
        // Clearing these flags lets the EditText take focus and bring up the soft keyboard inside
        // the dialog window.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)

        val editName = window.findViewById<EditText>(R.id.dialog_rename_edit)
        val tvCancel = window.findViewById<TextView>(R.id.dialog_rename_cancel)
        val tvOk = window.findViewById<TextView>(R.id.dialog_rename_ok)
        // The text before the last dot is offered for editing: "a.b.pdf" gives "a.b". A name with
        // no dot makes substring throw.
        val name = fileName.substring(0, fileName.lastIndexOf("."))
        editName.setText(name)
        // Puts the cursor at the end of the suggested name.
        editName.setSelection(editName.text.toString().length)
        tvOk.setOnClickListener {
            // The empty check runs on the untrimmed text, and trimming happens afterwards.
            if (editName.text.toString().isNotEmpty()) {
                val suffix = "." + FileFormatUtil.getFileType(fileName)
                val newName = editName.text.toString().trim()
                // A clash is checked in App.APP_DOWN_PATH with the trimmed name plus the original
                // suffix.
                val file = File(App.APP_DOWN_PATH + newName + suffix)
                if (file.exists()) {
                    ToastUtils.show("该文件名已存在!")
                    return@setOnClickListener
                }
                // rename is given the source path and only the new file name. A false result keeps
                // the old fields and shows the failure toast.
                val res = FileOperationUtils.rename(filePath, newName + suffix)
                if (res) {
                    // After a rename, fileName and filePath point at App.APP_DOWN_PATH, and the header
                    // uses the same 16-character cut.
                    fileName = newName + suffix
                    filePath = App.APP_DOWN_PATH + newName + suffix
                    val names = getCachedView<android.widget.TextView>(R.id.activity_convert_success_name) as TextView
                    if (fileName.length > 16) {
                        val name1 = fileName.substring(0, 16)
                        names.text = "$name1..."
                    } else {
                        names.text = fileName
                    }
                    ToastUtils.show("修改成功")
                } else {
                    ToastUtils.show("修改失败")
                }
                // The dialog closes after either outcome of the rename, but stays open on a name
                // clash or empty input.
                renameDialog?.dismiss()
            } else {
                ToastUtils.show("请输入新文件名")
            }
        }
        tvCancel.setOnClickListener { renameDialog?.dismiss() }
    }

    /**
     * Sends the token, file key and status type to the server. onCreate calls it with "3"; the
     * response is discarded.
     */
    fun submitRecord(type: String?, fileKey: String?) {
        ApiClient.getApi().updateFileStatus(
            app.token,
            fileKey,
            type
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn(OnErrorSocketBeanMapperSubmit.instance)
            .doOnNext(SubmitSocketBeanConsumer.instance)
            .doOnError(SubmitErrorConsumer.instance)
            .subscribe()
    }

    /**
     * Maps any error of the status request to an empty BaseSocketBean.
     */
    private class OnErrorSocketBeanMapperSubmit : (Throwable) -> BaseSocketBean {
        override fun invoke(p1: Throwable) = BaseSocketBean()

        companion object {
            val instance = OnErrorSocketBeanMapperSubmit()
        }
    }

    /**
     * Ignores each response of the status request.
     */
    private class SubmitSocketBeanConsumer : (BaseSocketBean) -> Unit {
        override fun invoke(p1: BaseSocketBean) {
        }

        companion object {
            @JvmField val instance = SubmitSocketBeanConsumer()
        }
    }

    /**
     * An empty error callback for the status request.
     */
    private class SubmitErrorConsumer : (Throwable) -> Unit {
        override fun invoke(p1: Throwable) {
        }

        companion object {
            @JvmField val instance = SubmitErrorConsumer()
        }
    }

    /**
     * Reports an action type with source "app". It returns at once unless App.isVip is "1", so
     * non-VIP users send nothing.
     */
    fun reportAction(type: String) {
        if (App.isVip != "1" ) return
        ApiClient.getApi().report(
            type,
            "app"
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn(OnErrorBannerBeanMapper.instance)
            .doOnNext(ReportSocketBeanConsumer.instance)
            .doOnError(ReportErrorConsumer.instance)
            .subscribe()
    }

    /**
     * Maps any error of the report request to an empty BannerBean.
     */
    private class OnErrorBannerBeanMapper : (Throwable) -> BannerBean {
        override fun invoke(p1: Throwable) = BannerBean()

        companion object {
            val instance = OnErrorBannerBeanMapper()
        }
    }

    /**
     * Ignores each value of the report request.
     */
    private class ReportSocketBeanConsumer : (BaseSocketBean) -> Unit {
        override fun invoke(p1: BaseSocketBean) {
        }

        companion object {
            @JvmField val instance = ReportSocketBeanConsumer()
        }
    }

    /**
     * An empty error callback for the report request.
     */
    private class ReportErrorConsumer : (Throwable) -> Unit {
        override fun invoke(p1: Throwable) {
        }

        companion object {
            @JvmField val instance = ReportErrorConsumer()
        }
    }

    /**
     * On leaving the screen, a DownloadTask for App.APP_DOWN_PATH with "app" and the text of
     * App.syncData is handed to the shared thread pool.
     */
    override fun onDestroy() {
        super.onDestroy()
        ThreadPoolManager.getInstance().execute(
            DownloadTask(
                App.APP_DOWN_PATH,
                "app",
                App.syncData.toString()
            )
        )

    }

    /**
     * Runs on every return to the screen, so the badges follow changes to App.isVip such as a
     * purchase in OpenVipActivity. VIP users see no badges at all.
     */
    override fun onResume() {
        super.onResume()
        if (App.isVip == "1") {
            (getCachedView<View>(R.id.activity_convert_success_fenxiang_vip) as ImageView).visibility =
                View.GONE
            (getCachedView<View>(R.id.activity_convert_success_yulan_vip) as ImageView).visibility =
                View.GONE
            (getCachedView<View>(R.id.activity_convert_success_file_vip) as ImageView).visibility =
                View.GONE
        } else {
            (getCachedView<View>(R.id.activity_convert_success_fenxiang_vip) as ImageView).visibility =
                View.VISIBLE
            // For other users, the preview badge is shown for image-type results, except CAD转图片
            // output that is a zip.
            if (ToolRegistry.getInstance().isImageTool(title, filePath) || title == "图片格式转换" || title == "HEIC转图片" || title == "图片压缩" || title == "图片加水印" || title == "JPG转PNG" || title == "TIF转图片"
                || title == "CAD转图片" || title == "RAW转图片" || title == "OFD转图片"
            ) {
                if (title == "CAD转图片") {
                    if (!FileFormatUtil.getFileType(filePath).uppercase(Locale.getDefault())
                            .contains("zip".uppercase(Locale.getDefault()))
                    ) {
                        (getCachedView<View>(R.id.activity_convert_success_yulan_vip) as ImageView).visibility =
                            View.VISIBLE
                    }
                } else {
                    (getCachedView<View>(R.id.activity_convert_success_yulan_vip) as ImageView).visibility =
                        View.VISIBLE
                }
            }
            (getCachedView<View>(R.id.activity_convert_success_file_vip) as ImageView).visibility =
                View.VISIBLE
            // This check runs last, and it depends on the label onCreate set before the first
            // onResume. "查看内容" and "预览视频" never carry the badge, even if the branch above showed
            // it.
            if ((getCachedView<View>(R.id.activity_convert_success_yulan_text) as TextView).text.toString() == "查看内容" || (getCachedView<View>(R.id.activity_convert_success_yulan_text) as TextView).text == "预览视频") {
                (getCachedView<View>(R.id.activity_convert_success_yulan_vip) as ImageView).visibility =
                    View.GONE
            }
        }
    }
}
