/*
 * Lets the user pick one or more local files for a conversion tool chosen by the launching
 * intent's "type" and "title" extras, then passes the choice on to the matching tool screen or
 * back to the caller. refreshFileList scans several folders on a worker thread and hands the
 * results to messageHandler on the main thread. The handler sorts each file into a source group by
 * path and, on message 3, rebuilds allItems and shows the current tab through filterByKeyword and
 * showFileList. The storage permission flow controls that scan: a runtime request below Android 11
 * and all-files access from Android 11 on. Its results come back through onActivityResult and
 * onRequestPermissionsResult. onConfirmClick reads the checked rows of displayList and then does
 * one of these: finishes with a result, opens a pack or merge screen, opens a per-tool option
 * sheet for a batch, or calls openFileByType for a single file.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.provider.Settings
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.text.method.TransformationMethod
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.bean.FileCountBean
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.bean.FilePwdBean
import com.example.yinleme.zhuanzhuandashi.bean.FilesListBean
import com.example.yinleme.zhuanzhuandashi.bean.GuGeTypeBean
import com.example.yinleme.zhuanzhuandashi.bean.MyBean
import com.example.yinleme.zhuanzhuandashi.widget.MyRecyclerViewDivider
import com.example.yinleme.zhuanzhuandashi.widget.RecycleGridDivider
import com.google.gson.Gson
import com.itextpdf.text.pdf.PdfReader
import com.example.yihe.zhuanzhuandashi.BuildConfig
import com.umeng.analytics.MobclickAgent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.IOException
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlin.jvm.internal.Ref.ObjectRef
import kotlinx.android.synthetic.main.activity_file_list.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.ApiClient
import unnamed.AppLogger
import unnamed.AppStateUtils
import unnamed.DensityUtils
import unnamed.FileFormatUtil
import unnamed.FileListEvent
import unnamed.FileListPresenter
import unnamed.FileOperationUtils
import unnamed.FileSearchUtil
import unnamed.StatisticsManager
import unnamed.PermissionTipManager
import unnamed.ThreadPoolManager
import unnamed.ToastUtils
import unnamed.ToolRegistry

class FileListActivity : BaseActivity<FileListPresenter>() {

    /**
     * Eye state of showPasswordDialog. When false, the next tap shows the password; when true, it
     * masks it. It lives on the activity and is not reset when the dialog closes, so the next
     * password dialog starts from the last state.
     */
    var isSelectMode = false

    /**
     * Set in onCreate from ToolRegistry.isDocumentTool(fileTitle). When true, the merge bar
     * appears once storage access is present and the ad is hidden. onConfirmClick then sends two
     * or more checked files to a per-title option sheet or straight to PiLiangActivity, and a
     * single file to openFileByType.
     */
    var isBatch = false

    /**
     * Created by showFileList the first time it gets a non-empty list, then reused through
     * setNewData. onSelectAllChanged returns early while it is still null, so select-all has no
     * effect before the first list is shown.
     */
    var adapter: FileListAdapter? = null

    /** Storage permission sheet. */
    var progressDialog: AlertDialog? = null
    /** PDF password input. */
    var renameDialog: AlertDialog? = null
    /** "No password" hint. */
    var deleteDialog: AlertDialog? = null
    /**
     * Bottom sheet of showNoFileDialog. Its import button opens InToFileActivity and its close
     * button only dismisses it. The same object is reused on later calls.
     */
    var noFileDialog: AlertDialog? = null
    /** 按大小压缩弹窗 */
    var moreDialog: AlertDialog? = null
    /** Options of CAD version, CAD to PDF and PDF to CAD. */
    var passwordDialog: AlertDialog? = null
    /** OCR option. */
    var exitDialog: AlertDialog? = null
    /** OFD to image format. */
    var tipDialog: AlertDialog? = null
    /** Page range, quality and merge style of the to-image tools. */
    var pageDialog: AlertDialog? = null
    /** 图片格式选择弹窗 */
    var detailDialog: AlertDialog? = null
    /** 批量转换参数设置弹窗 */
    var filterDialog: AlertDialog? = null

    /**
     * isMerge 为 true 时代表文件需要合并
     */
    var isAllChecked = false

    /**
     * Eye icon bitmap decoded by loadThumbnail on each eye tap in showPasswordDialog.
     * onPasswordDialogDismiss recycles the current one and sets this field back to null.
     */
    var thumbnailBitmap: Bitmap? = null

    /**
     * Wraps thumbnailBitmap for the eye ImageView. Its callback is cleared in
     * onPasswordDialogDismiss before the bitmap is recycled, so the drawable no longer refers to
     * the view.
     */
    var thumbnailDrawable: BitmapDrawable? = null

    /**
     * Taken from the "isFrish" extra. When true, merge results start MergeFileActivity or
     * PdfMergeActivity instead of returning to the caller. It also stops showPwdEditDialog from
     * finishing the screen when that dialog closes.
     */
    var editing = false
    /**
     * Taken from the "isFileMerge" extra. It selects the merge path in onActivityResult and
     * onConfirmClick, and adds the "去合并" label and the checkbox row in onCreate.
     */
    var inProgress = false

    /**
     * allItems is rebuilt by message 3; appItems, dingTalkItems, fileBeans and qqItems are emptied
     * at the start of each scan (refreshFileList) and then appended to by the messages.
     */
    var allItems: MutableList<FileInForBean> = ArrayList()
    /**
     * Path groups, each matched on the lower-cased absolute path, with the first match winning in
     * this order: appItems for paths containing zhuanzhuandashi/down, fileBeans for
     * micromsg/download, qqItems for tencent/qqfile_recv, and dingTalkItems for dingtalk. All four
     * share their bean objects with allItems after message 3.
     */
    var appItems: MutableList<FileInForBean> = ArrayList()
    var dingTalkItems: MutableList<FileInForBean> = ArrayList()
    var fileBeans: MutableList<FileInForBean> = ArrayList()
    var qqItems: MutableList<FileInForBean> = ArrayList()

    /**
     * Holding lists of the handler. versionItems, resolutionItems and qualityItems take the
     * unmatched, non-.txt files of messages 2, 4 and 7, and message 3 appends them to allItems.
     * formatItems, colorItems and dpiItems are filled by messages 1, 5 and 6, which also write
     * them to preferences as JSON.
     */
    var formatItems: MutableList<FileInForBean> = ArrayList()
    var versionItems: MutableList<FileInForBean> = ArrayList()
    var resolutionItems: MutableList<FileInForBean> = ArrayList()
    var colorItems: MutableList<FileInForBean> = ArrayList()
    var dpiItems: MutableList<FileInForBean> = ArrayList()
    var qualityItems: MutableList<FileInForBean> = ArrayList()

    /**
     * Inbox lists between the scan thread and the handler. They are filled only by posts that run
     * on the main thread, and each one is emptied by the message that reads it: pendingDdItems by
     * 2, pendingAppItems by 4, pendingDingTalkItems by 7, and pendingWeixinItems by 3 (and also by
     * 1). pendingQqItems is read by 5 and pendingWeixin3Items by 6.
     */
    var pendingWeixinItems: MutableList<FilePwdBean> = ArrayList()
    var pendingDdItems: MutableList<FilePwdBean> = ArrayList()
    var pendingAppItems: MutableList<FilePwdBean> = ArrayList()
    var pendingQqItems: MutableList<FilePwdBean> = ArrayList()
    var pendingWeixin3Items: MutableList<FilePwdBean> = ArrayList()
    var pendingDingTalkItems: MutableList<FilePwdBean> = ArrayList()

    /** 当前展示的文件列表 */
    var displayList: MutableList<FileInForBean> = ArrayList()

    /**
     * The "type" extra. It selects the scan suffixes through ToolRegistry.getSuffixByName and the
     * branch taken in openFileByType and onConfirmClick, and most started screens receive it as
     * "type" or "handleType". A missing extra arrives as the text "null" and matches no branch.
     */
    var fileType = ""

    /**
     * The "title" extra, shown as the page title. Many branches compare it with fixed tool titles
     * such as "PDF转CAD", "解压文件" or "OFD转图片", so changing a title string changes which sheet,
     * screen or hint appears.
     */
    var fileTitle = ""

    /**
     * Tab index: 1 = all, 2 = WeChat, 3 = QQ, 4 = DingTalk.
     * Starts at 1, the code onTabChecked uses for the "all" tab.
     */
    var selectedTab = 1

    //权限
    var permissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * Set to 20 in onCreate for the "filepack" batch type and left at 5 otherwise.
     */
    var columnCount = 5

    /**
     * Remaining upload count stored by loadUploadRecord: App.uploadLimit minus the used count,
     * clamped at 0. It stays -1 until that request returns a code of 1.
     */
    var pendingPosition = -1

    /** findCachedView 使用的视图缓存 */
    private val viewCache = HashMap<Int, View>()

    // The other parts' fields for the same dialogs, lists and titles; the screen uses the ones above.
    var hintDialog: AlertDialog? = null
    var confirmDialog: AlertDialog? = null
    var menuDialog: AlertDialog? = null
    var isLoaded = false

    var sourceFiles: MutableList<FilePwdBean> = ArrayList()
    var downloadFiles: MutableList<FilePwdBean> = ArrayList()
    var allScanFiles: MutableList<FilePwdBean> = ArrayList()

    var titleText = ""

    var tabIndex = 1

    var extraMap: MutableMap<String?, Any?> = LinkedHashMap<String?, Any?>()

    var cadFiles: MutableList<Any?> = ArrayList<Any?>()

    var otherScanFiles: MutableList<Any?> = ArrayList<Any?>()

    var ddFiles: MutableList<Any?> = ArrayList<Any?>()
    var allFiles: MutableList<Any?> = ArrayList<Any?>()

    var pageTitle: String = ""

    private var fileList: List<Any> = ArrayList()

    /** 转换类型 */
    var type = ""

    /** 页面标题 */
    var titleName = ""

    private var pendingFiles: MutableList<GuGeTypeBean> = ArrayList()

    var otherFiles: List<Any?> = ArrayList()

    private var documentFiles: MutableList<GuGeTypeBean> = ArrayList()

    private var sizeItems: MutableList<GuGeTypeBean> = ArrayList()

    private var backgroundItems: MutableList<GuGeTypeBean> = ArrayList()

    private var allSourceFiles: MutableList<FileInForBean> = mutableListOf()
    var appFiles: MutableList<FileInForBean> = mutableListOf()
    var appPendingFiles: MutableList<FileInForBean> = mutableListOf()
    var dingTalkFiles: MutableList<FileInForBean> = mutableListOf()
    var dingTalkPendingFiles: MutableList<FileInForBean> = mutableListOf()
    private var weixinInfoList: MutableList<FileInForBean> = mutableListOf()

    private var qqFiles: MutableList<Any> = ArrayList()
    private var title = ""
    var selectedPosition = -1

    var pdfList = mutableListOf<FileInForBean>()
    private var handleType = ""

    // 标识是否扫描进行中
    private var isScaning: Boolean = false

    var isMultiSelect: Boolean = false

    /**
     * Any FileListEvent delivered on the main thread closes this screen. The event's content is
     * not read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun mainEvent(fileListEvent: FileListEvent) {
        finish()
    }

    /**
     * 输入密码的弹框
     */
    fun showPwdEditDialog(bean: FileInForBean){
        // The dialog is created once and reused. Each call sets the layout again and binds fresh
        // listeners, so the views found below belong only to the current show, and the bean
        // captured by OK is the one passed to this call.
        if (passwordDialog == null) {
            passwordDialog = AlertDialog.Builder(this).create()
        }
        passwordDialog?.show()
        passwordDialog?.setCanceledOnTouchOutside(true)
        passwordDialog?.setCancelable(true)
        val window = passwordDialog?.window
        window!!.setContentView(R.layout.dialog_pwd_edit)
        window.setBackgroundDrawableResource(com.example.yinleme.cadzhuanhuan.R.color.transparency)
        // Clearing these two window flags lets the password EditText take focus and open the soft
        // keyboard inside the AlertDialog window.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        val text = window.findViewById<View>(R.id.dialog_pwd_edit_edit) as EditText
        val image = window.findViewById<View>(R.id.dialog_pwd_edit_image) as ImageView
        val ok = window.findViewById<View>(R.id.dialog_pwd_edit_ok) as TextView
        val hint = window.findViewById<View>(R.id.dialog_pwd_edit_hint) as TextView
        val cancel = window.findViewById<View>(R.id.dialog_pwd_edit_cancel) as TextView
        // isSelected true means the text is masked. The dismiss listener resets it to false, so
        // the first tap of each show switches to the masked password variation and the next tap
        // switches back to visible text. Both branches move the cursor to the trimmed length.
        image.setOnClickListener {
            if (image.isSelected) {
                //密码可见
                image.isSelected = false
                text.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                text.setSelection(text.text.trim().toString().length)
            }else{
                //密码不可见
                image.isSelected = true
                text.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                text.setSelection(text.text.trim().toString().length)
            }
        }
        cancel.setOnClickListener {
            if (FileFormatUtil.isFastClick(700)) {
                return@setOnClickListener
            }
            passwordDialog!!.dismiss()
        }
        // This runs on every dismissal, including the one at the end of a valid OK. Unless editing
        // is true, the whole screen therefore finishes whenever this dialog closes, whether the
        // user cancelled, tapped outside or entered a password.
        passwordDialog?.setOnDismissListener i@{
            image.isSelected = false
            if(!editing) {
                finish()
            }
        }
        ok.setOnClickListener i@{
            if (FileFormatUtil.isFastClick(700)) {
                return@i
            }
            // The input is trimmed before the check, so a password made only of spaces counts as
            // empty: the hint appears and the dialog stays open.
            val pwd = text.text.trim().toString()
            if (TextUtils.isEmpty(pwd)) {
                hint.visibility = View.VISIBLE
                hint.text = resources.getString(R.string.item_str_32)
                return@i
            }
            // The password is written into the caller's bean before the dismiss, so the bean
            // already holds it when the dismiss listener finishes the screen.
            bean.pwd = pwd
            passwordDialog!!.dismiss()
        }
    }

    /**
     * The 10023 results come from AllFileActivity. Both
     * branches finish this screen. The merge branch always sends an empty pwd, while the other
     * branch forwards the pwd it was given.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        AppLogger.log("resultCode:$resultCode----requestCode:$requestCode")
        // 10023 is read only with RESULT_OK. The permission requests 30003 and 10036 sit in the
        // other branch, so they are handled only when the result code is not RESULT_OK. Each of
        // them checks the permission again instead of relying on the code.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 10023) {
                // Both branches forward "path" from the returned intent. When data is null, the
                // forwarded extra is null and the next screen or caller gets no path.
                if (inProgress!!) {
                    if (editing!!) {
                        val mintent = Intent(this, MergeFileActivity::class.java)
                        mintent.putExtra("type", fileType)
                        mintent.putExtra("title", fileTitle)
                        mintent.putExtra("path", data?.getStringExtra("path"))
                        mintent.putExtra("pwd", "")
                        startActivity(mintent)
                    }else{
                        val intent = Intent()
                        intent.putExtra("path", data?.getStringExtra("path"))
                        intent.putExtra("pwd", "")
                        setResult(Activity.RESULT_OK, intent)
                    }
                    finish()
                }else{
                    if (editing!!) {
                        val mintent = Intent(this, PdfMergeActivity::class.java)
                        mintent.putExtra("type", fileType)
                        mintent.putExtra("title", fileTitle)
                        mintent.putExtra("path", data?.getStringExtra("path"))
                        mintent.putExtra("pwd", data?.getStringExtra("pwd"))
                        startActivity(mintent)
                    } else {
                        val intent = Intent()
                        intent.putExtra("type", fileType)
                        intent.putExtra("title", fileTitle)
                        intent.putExtra("path", data?.getStringExtra("path"))
                        intent.putExtra("pwd", data?.getStringExtra("pwd"))
                        setResult(Activity.RESULT_OK, intent)
                    }
                    finish()
                }
            }

        } else {
            // 30003 comes from onGrantPermissionClick, the no-file hint and
            // goStoragePermissionPage on Android 11 and later. If access is still absent, nothing
            // changes and the storage sheet, if it was showing, stays open.
            if (requestCode == 30003) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (Environment.isExternalStorageManager()) {
                        //获得权限成功
                        val file = File(App.APP_DOWN_PATH)
                        if (!file.exists()) {
                            file.mkdirs()
                        }
                        progressDialog?.dismiss()
                        // The merge bar appears only for merge (inProgress) or batch (isBatch)
                        // screens. The search bar returns and the no-permission panel hides in
                        // every granted case.
                        if (inProgress!! || isBatch!!) {
                            activity_file_list_merge_layout.visibility = View.VISIBLE
                        }
                        activity_file_list_seek_layout.visibility = View.VISIBLE
                        activity_file_list_nopermission.visibility = View.GONE
                        onEmptyHook()
                        // The loading dialog stays up until message 3 of this new scan dismisses
                        // it. Messages 2, 4 and 7 leave it showing.
                        showLoadingDialog()
                        refreshFileList()
                    }
                }
            } else if (requestCode == 10036) {
                // 10036 is the return from the app settings page below Android 11. Unlike 30003,
                // this branch neither dismisses progressDialog nor calls onEmptyHook, and it
                // checks only READ_EXTERNAL_STORAGE.
                if (ContextCompat.checkSelfPermission(this@FileListActivity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    val file = File(App.APP_DOWN_PATH)
                    if (!file.exists()) {
                        file.mkdirs()
                    }
                    if (inProgress!! || isBatch!!) {
                        activity_file_list_merge_layout.visibility = View.VISIBLE
                    }
                    activity_file_list_seek_layout.visibility = View.VISIBLE
                    activity_file_list_nopermission.visibility = View.GONE
                    showLoadingDialog()
                    refreshFileList()
                }
            }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_file_list)
        // The top spacer takes the status bar height, so the title row starts below the system
        // bar.
        layout_status_height.layoutParams.height = FileFormatUtil.getStatusBarHeight(this)
        // A missing extra becomes the literal text "null" through the string template, so fileType
        // and fileTitle are never null.
        fileType = "${intent.getStringExtra("type")}"
        fileTitle = "${intent.getStringExtra("title")}"
        // isAllChecked starts from the "isMerge" extra. The select-all checkbox wiring in
        // initOtherListeners can overwrite it, and it is forwarded as "isMerge" to AllFileActivity
        // and PdfMergeActivity.
        isAllChecked = intent.getBooleanExtra("isMerge", false)
        inProgress = intent.getBooleanExtra("isFileMerge", false)
        editing = intent.getBooleanExtra("isFrish", false)
        isBatch = ToolRegistry.getInstance().isDocumentTool(fileTitle)
        AppLogger.log("FileListActivitytypetype:$fileType")
        // Only the PDF转CAD tool shows the hint link, which opens a help page in WebViewActivity.
        if (fileTitle == "PDF转CAD") {
            activity_file_list_hint_text.visibility = View.VISIBLE
        }
        activity_file_list_hint_text.setOnClickListener {
            if (FileFormatUtil.isFastClick(800)) {
                return@setOnClickListener
            }
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra("url", "https://docs.example/pdf-to-cad-guide")
            startActivity(intent)
        }

        //读取本地数据
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On Android 11 and later only all-files access counts. With it, the scan starts at
            // once. Without it, the no-permission panel shows if the user refused the sheet before
            // (isRefusePermission); otherwise the storage sheet is shown.
            if (Environment.isExternalStorageManager()) {
                onEmptyHook()
                showLoadingDialog()
                // refreshFileList only queues work. Its posts and messages run on this main thread
                // after onCreate returns, so the tab listener, search watcher and views set
                // further down already exist when message 3 shows the list.
                refreshFileList()
                if (inProgress!! || isBatch!!) {
                    activity_file_list_merge_layout.visibility = View.VISIBLE
                }
            } else {
                AppLogger.log("获取isRefusePermission4：" + preferences.getBoolean("isRefusePermission", false))
                if(preferences.getBoolean("isRefusePermission", false)){
                    activity_file_list_nofile.visibility = View.GONE
                    activity_file_list_merge_layout.visibility = View.GONE
                    activity_file_list_seek_layout.visibility = View.GONE
                    activity_file_list_nopermission.visibility = View.VISIBLE
                }else{
                    showStoragePermissionDialog()
                }
            }
        } else {
            // Below Android 11 only READ_EXTERNAL_STORAGE is checked, not the write permission,
            // even though both are requested.
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                onEmptyHook()
                showLoadingDialog()
                refreshFileList()
                if (inProgress!! || isBatch!!) {
                    activity_file_list_merge_layout.visibility = View.VISIBLE
                }
            } else {
                // isCheckPermissions is set right after the first request. A later launch without
                // the grant therefore shows the panel instead of asking again, and the denial
                // result of that first request already sees the flag as true in
                // onRequestPermissionsResult.
                if (preferences.getBoolean("isCheckPermissions", false)) {
                    activity_file_list_nopermission.visibility = View.VISIBLE
                    activity_file_list_nofile.visibility = View.GONE
                    activity_file_list_seek_layout.visibility = View.GONE
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        FileFormatUtil.requestPermissions(this, permissions)
                        preferences.putBoolean("isCheckPermissions", true)
                    }
                }
            }
        }

        activity_file_list_packName.text =
            "请允许" + getString(R.string.title_name) + "访问设备上的文件"
        //去设置
        activity_file_list_setting.setOnClickListener {
            goStoragePermissionPage()
        }
        StatisticsManager.getInstance().trackPageOpen(this, fileType)
        activity_file_list_title.text = fileTitle
        activity_file_list_back.setOnClickListener {
            if (FileFormatUtil.isFastClick()) {
                return@setOnClickListener
            }
            finish()
        }
        // Merge screens get the "去合并" button and the checkbox row. The batch type "filepack" gets
        // "去打包" and columnCount 20. Other batch types keep the label from the layout.
        if (inProgress!! || isBatch) {
            activity_file_list_rv_line.visibility = View.VISIBLE
            if (inProgress!!) {
                activity_file_list_all_merge_text.text = "去合并"
                activity_file_list_ck_layout.visibility = View.VISIBLE
            } else if (fileType.equals("filepack")) {
                columnCount = 20
                activity_file_list_all_merge_text.text = "去打包"
            }
        }

        // The cadlocallist type hides the tab row, the all-files entry and the converted-list
        // entry, leaving only the scanned list and search.
        if (fileType == "cadlocallist") {
            activity_file_list_radiogroup.visibility = View.GONE
            activity_file_list_allfile.visibility = View.GONE
            activity_file_list_yizhuan.visibility = View.GONE
        }

        // GridLayoutManager.HORIZONTAL is only the orientation value handed to
        // MyRecyclerViewDivider. The list itself is a vertical LinearLayoutManager with a 1 dp
        // divider in theme_bg colour.
        val layoutManager = LinearLayoutManager(this)
        activity_file_list_rv.layoutManager = layoutManager

        activity_file_list_rv.addItemDecoration(
            MyRecyclerViewDivider(
                this@FileListActivity, GridLayoutManager.HORIZONTAL, DensityUtils.dp2px(1.0f), ContextCompat.getColor(
                    this@FileListActivity,
                    R.color.theme_bg
                )
            )
        )

        /***
         * 如果是解压目录的话，默认加载解压的目录
         */
        if (fileTitle == "解压文件") {
            //对于Unziper文件
            activity_file_list_unzip_hint.visibility = View.VISIBLE
            activity_file_list_yizhuanimage.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.unzipfile
                )
            )
            // For 解压文件 the converted count shows the number of entries directly inside
            // App.unzipPath, or 0 without the read permission. If the folder does not exist, the
            // label keeps its layout text.
            val file = File(App.unzipPath)
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                onEmptyHook()
                if (file.exists()) {
                    activity_file_list_yizhuannumber.text = "${file.listFiles().size}"
                }
            } else {
                activity_file_list_yizhuannumber.text = "0"
            }

        } else {
            /***
             * token 为空时加载文件，否则初始化列表
             */
            if (app.token.isEmpty()) {
                // Without a login token, only the device-based count runs, with type "1". With a
                // token, the user info and the list-total count load, plus the remaining upload
                // count when App.pendingCount is non-zero. All of these update the UI
                // asynchronously on the main thread.
                loadConvertedCount("1")//文件加载
            } else {
                loadUserInfo()
                loadConvertedCount()
                if (App.pendingCount != 0) {
                    loadUploadRecord()
                }
            }
        }

        //已转换
        activity_file_list_yizhuan.setOnClickListener { onOpenClick(it) }
        //全部
        activity_file_list_all.text = "全部(" + countItems(allItems) + ")"
        // The listener fires on every change, but onSelectAllChanged acts only on a user press.
        // The setChecked(false) calls in onTabChecked and its own empty-list branch therefore
        // change no items.
        activity_file_list_all_select.setOnCheckedChangeListener { v, checked -> onSelectAllChanged(v, checked) }

        activity_file_list_allfile.setOnClickListener { onAllFileClick(it) }

        // Tab switches go through onTabChecked, which clears the selection and shows the chosen
        // group filtered by the current search text.
        activity_file_list_radiogroup.setOnCheckedChangeListener { group, checkedId -> onTabChecked(group, checkedId) }
        // Each edit refilters the current tab and recounts all four tab labels. countItems also
        // applies the search text and the suffix filter, so the labels show matching counts, not
        // raw group sizes.
        activity_file_list_edit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                showFileList(filterByKeyword(currentTabList()))
                activity_file_list_weixin.text = "微信(" + countItems(fileBeans) + ")"
                activity_file_list_qq.text = "QQ(" + countItems(qqItems) + ")"
                activity_file_list_all.text = "全部(" + countItems(allItems) + ")"
                activity_file_list_dd.text = "钉钉(" + countItems(dingTalkItems) + ")"
            }
        })

        // The ad hides for a user marked VIP in preferences by loadUserInfo, and for every batch
        // or merge screen. Because loadUserInfo is asynchronous, the check here sees the value
        // from an earlier reply.
        if ("1" == preferences.getString("isVip") || isBatch || inProgress) {
            activity_file_list_ad.visibility = View.GONE
        }

        //获取文件
        activity_file_list_daoru.setOnClickListener { onChooseFileClick(it) }

        //导入粘贴
        activity_file_list_daoru_text.setOnClickListener { onAllFileClick(it) }

        //确定
        activity_file_list_all_merge.setOnClickListener {
            if (FileFormatUtil.isFastClick(900)) {
                return@setOnClickListener
            }
            onConfirmClick(it)
        }

        // After a recorded refusal the hint leads to app settings. Otherwise it asks for all-files
        // access on Android 11 and later (nothing happens if access is already present), rescans
        // below 11 when the read permission is held, or requests the permissions.
        activity_file_list_nofile_hint.setOnClickListener {
            if (preferences.getBoolean("isRefusePermission",false)){
                goStoragePermissionPage()
            }else{
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (!Environment.isExternalStorageManager()) {
                        startActivityForResult(
                            Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION),
                            30003
                        )
                    }
                } else {
                    if (ContextCompat.checkSelfPermission(
                            this@FileListActivity,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        showLoadingDialog()
                        refreshFileList()
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            FileFormatUtil.requestPermissions(this, permissions)
                        }
                    }
                }
            }
        }
        // The tab with id activity_file_list_dd is hidden only when both AppStateUtils checks
        // return true.
        if (AppStateUtils.matchesContext(this) && AppStateUtils.matchesDevice()) {
            activity_file_list_dd.visibility = View.GONE
        }
    }

    /**
     * The other part's wiring of the list controls: converted list, select-all by size class,
     * all files, source tabs, keyword search, import and confirm. onCreate wires onOpenClick,
     * onSelectAllChanged, onAllFileClick, onTabChecked, onChooseFileClick and onConfirmClick
     * instead, so nothing calls this.
     */
    private fun initOtherListeners() {
        //已转换
        activity_file_list_yizhuan.setOnClickListener {
            // From here on the wiring mirrors onCreate but with its own behavior for each control,
            // so edits made here do not affect the listeners onCreate sets.
            if (FileFormatUtil.isFastClick(800)) {
                return@setOnClickListener
            }
            // The 解压文件 and filepack branches do nothing. The others open MainActivity with
            // "isFlies" true and a list type and title fixed per branch.
            if (fileTitle == "解压文件") {
            } else if (fileType.equals("mergelist")) {
                val intent = Intent(this@FileListActivity, MainActivity::class.java).putExtra("isFlies", true)
                intent.putExtra("type", "fusedillist")
                intent.putExtra("title", "融合列表")
                startActivity(intent)
            } else if (fileType.equals("filepack")) {

            } else if (fileType.equals("frishpdflist")) {
                val intent = Intent(this@FileListActivity, MainActivity::class.java).putExtra("isFlies", true)
                intent.putExtra("type", "bzwjinCAD")
                intent.putExtra("title", "编辑文件")
                startActivity(intent)
            } else {
                val intent = Intent(this@FileListActivity, MainActivity::class.java).putExtra("isFlies", true)
                intent.putExtra("type", "pdf2cad")
                intent.putExtra("title", "PDF转CAD列表")
                startActivity(intent)
            }
        }
        //全部
        activity_file_list_all.text = "全部(" + countItems(allItems) + ")"
        // Selecting moves isSelectLength from 1 to 2 for files within the limit and from 1 to 3
        // for larger ones; other values stay. Clearing puts every value back to 1. isAllChecked
        // follows the checkbox, and every file of allItems is affected, not only the shown tab.
        activity_file_list_all_select.setOnCheckedChangeListener { _, checked ->
            if (checked) {
                //全选
                isAllChecked = true
                for (it in allItems) {
                    val item = it as FileInForBean
                    item.isCheck = true
                    // The limit is fileMaxSize × 1,000,000, for example 20 gives 20,000,000.
                    if (item.sizeNumber<= App.fileMaxSize*1000*1000) {
                        if (item.isSelectLength == 1) {
                            item.isSelectLength = 2
                        }
                    } else {
                        if (item.isSelectLength == 1) {
                            item.isSelectLength = 3
                        }
                    }
                }
                adapter?.notifyDataSetChanged()
            } else {
                //取消全选
                isAllChecked = false
                for (it in allItems) {
                    val item = it as FileInForBean
                   item.isCheck = false
                    if (item.isSelectLength != 1) {
                        item.isSelectLength = 1
                    }
                }
                adapter?.notifyDataSetChanged()
            }

        }

        // Opens AllFileActivity for request 10023 with type, title and the three flags. The chosen
        // path comes back through the RESULT_OK branch of onActivityResult.
        activity_file_list_allfile.setOnClickListener {
            if (FileFormatUtil.isFastClick(800)) {
                return@setOnClickListener
            }
            val intent = Intent(this, AllFileActivity::class.java)
            intent.putExtra("type", fileType)
            intent.putExtra("title", fileTitle)
            intent.putExtra("isMerge", isAllChecked)
            intent.putExtra("isFrish", editing)
            intent.putExtra("isFileMerge", inProgress)
            startActivityForResult(intent, 10023)
        }


        // Uses the same tab codes as onTabChecked (1 all, 2, 3, 4), but without the storage check
        // and without resetting the selection or the counter.
        activity_file_list_radiogroup.setOnCheckedChangeListener { group, checkedId ->
            if (checkedId == R.id.activity_file_list_all) {
                selectedTab = 1
                val allbeans = filterByKeyword(allItems)
                showFileList(allbeans)
            } else if (checkedId == R.id.activity_file_list_weixin) {
                selectedTab = 2
                val beans = filterByKeyword(fileBeans)
                showFileList(beans)
            } else if (checkedId == R.id.activity_file_list_qq) {
                selectedTab = 3
                val qqbeans = filterByKeyword(qqItems)
                showFileList(qqbeans)
            } else if (checkedId == R.id.activity_file_list_dd) {
                selectedTab = 4
                val ddbeans = filterByKeyword(dingTalkItems)
                showFileList(ddbeans)
            }
        }
        activity_file_list_edit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Refilters the current tab on every edit and updates the four labels. A selectedTab
            // outside 1–4 only updates the labels.
            override fun afterTextChanged(s: Editable?) {
                if (selectedTab == 1) {
                    val allbeans = filterByKeyword(allItems)
                    showFileList(allbeans)
                } else {
                    if (selectedTab == 2) {
                        val beans = filterByKeyword(fileBeans)
                        showFileList(beans)
                    } else if (selectedTab == 3) {
                        val qqbeans = filterByKeyword(qqItems)
                        showFileList(qqbeans)
                    } else if (selectedTab == 4) {
                        val ddbeans = filterByKeyword(dingTalkItems)
                        showFileList(ddbeans)
                    }
                }
                activity_file_list_weixin.text = "微信(" + countItems(fileBeans) + ")"
                activity_file_list_qq.text = "QQ(" + countItems(qqItems) + ")"
                activity_file_list_all.text = "全部(" + countItems(allItems) + ")"
                activity_file_list_dd.text = "钉钉(" + countItems(dingTalkItems) + ")"
            }
        })

        //获取文件
        activity_file_list_daoru.setOnClickListener {
            if (FileFormatUtil.isFastClick(900)) {
                return@setOnClickListener
            }
            // Only three titles set a "type" extra for InToFileActivity; any other title sends
            // none. The import starts for request 10023, so a returned path is handled like one
            // from AllFileActivity.
            val intent = Intent(this@FileListActivity, InToFileActivity::class.java)
            if (fileTitle == "PDF转CAD") {
                intent.putExtra("type", "pdf2cad")
            } else if (fileTitle == "CAD转PDF") {
                intent.putExtra("type", "cad2pdf")
            } else if (fileTitle == "融合转换") {
                intent.putExtra("type", "mergeCad2pdf")
            }

            startActivityForResult(intent, 10023)
        }

        //导入粘贴
        activity_file_list_daoru_text.setOnClickListener {
            if (FileFormatUtil.isFastClick(900)) {
                return@setOnClickListener
            }
            val intent = Intent(this@FileListActivity, InToFileActivity::class.java)
            startActivityForResult(intent, 10023)
        }

        //确定
        activity_file_list_all_merge.setOnClickListener {
            if (FileFormatUtil.isFastClick(900)) {
                return@setOnClickListener
            }

            // Batch screens do nothing here. When editing, PdfMergeActivity opens and the screen
            // stays. On a merge screen with the all-files entry selected, four edit types open
            // PdfMergeActivity and the rest set result 10023, and inProgress is cleared. Without
            // that entry the result is -1, which equals Activity.RESULT_OK. Every non-editing case
            // finishes.
            if(!isBatch){
                if (editing!!) {
                    val intent = Intent(this@FileListActivity, PdfMergeActivity::class.java)
                    intent.putExtra("type", fileType)
                    intent.putExtra("title", fileTitle)
                    intent.putExtra("isMerge", isAllChecked)
                    startActivity(intent)
                } else {
                    if (inProgress!!) {
                        if (activity_file_list_allfile.isSelected) {
                            // These four types continue to PdfMergeActivity with isFrish and
                            // isMerge. Any other type only sets result code 10023 with an empty
                            // intent.
                            if (fileType == "filenumber" || fileType == "filemodify" || fileType == "filepdfmodit" || fileType == "fileexcelmodify") {
                                val intent = Intent(this@FileListActivity, PdfMergeActivity::class.java)
                                intent.putExtra("type", fileType)
                                intent.putExtra("title", fileTitle)
                                intent.putExtra("isFrish", editing)
                                intent.putExtra("isMerge", isAllChecked)
                                startActivity(intent)
                            } else {
                                val intent = Intent()
                                setResult(10023, intent)
                            }
                            inProgress=false
                        } else {
                            val intent = Intent()
                            setResult(-1, intent)
                        }
                    }
                    finish()
                }
            }

        }
    }

    /**
     * Opens the app's settings page.
     */
    fun goStoragePermissionPage() {
        // Android 11 and later uses request 30003 and older versions use 10036, so the return
        // lands in the matching branch of onActivityResult, which checks access again. Below
        // Lollipop no intent is started.
        val intent = Intent()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //安卓5.0
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.data = Uri.fromParts("package", packageName, null)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                startActivityForResult(intent, 30003)
            } else {
                startActivityForResult(intent, 10036)
            }
        }
    }

    public override fun onDestroy() {
        super.onDestroy()
        // The lists are emptied so that their beans can be released with the activity. The same
        // bean objects appear in several of them.
        allItems.clear()
        appItems.clear()
        dingTalkItems.clear()
        fileBeans.clear()
        qqItems.clear()
        pendingWeixinItems.clear()
        pendingDdItems.clear()
        pendingAppItems.clear()
        pendingDingTalkItems.clear()
        qqFiles.clear()
        formatItems.clear()
        pendingFiles.clear()
        cadFiles.clear()
        documentFiles.clear()
        colorItems.clear()
        dpiItems.clear()
        sourceFiles.clear()
        downloadFiles.clear()
        allSourceFiles.clear()
        appFiles.clear()
        appPendingFiles.clear()
        dingTalkFiles.clear()
        dingTalkPendingFiles.clear()
        // Drops queued posts and messages of a running scan. handleMessage also checks
        // isDestroyed, which covers anything the worker sends after this point.
        messageHandler.removeCallbacksAndMessages(null)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray){
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only App.storageRequestCode is handled. The grant is checked again through the package
        // manager, not read from grantResults.
        if (requestCode == App.storageRequestCode) {
            // 判断当前是否有这个权限
            if (packageManager.checkPermission(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    packageName
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                // On a grant the same steps as a granted start in onCreate run: create the folder,
                // run the hook, show the loading dialog, scan and, for merge or batch screens,
                // show the merge bar.
                val file = File(App.APP_DOWN_PATH)
                if (!file.exists()) {
                    file.mkdirs()
                }
                onEmptyHook()
                showLoadingDialog()
                refreshFileList()

                if (inProgress!! || isBatch!!) {
                    activity_file_list_merge_layout.visibility = View.VISIBLE
                }
            } else {

                activity_file_list_seek_layout.visibility = View.GONE
                activity_file_list_nofile.visibility = View.GONE
                activity_file_list_nopermission.visibility = View.VISIBLE
                // A denial while isCheckPermissions is already set opens showPermissionDialog. A
                // denial before the flag exists only sets it, so the next denial shows the dialog.
                if (preferences.getBoolean("isCheckPermissions", false)) {
                    showPermissionDialog()
                } else {
                    preferences.putBoolean("isCheckPermissions", true)
                }
            }
        }

        // The permission tip is dismissed for every request code, whether granted or not.
        PermissionTipManager.getInstance().dismiss()
    }

    /** The first part's plain list (item_file_list), kept for showTabListPlain. */
    private var plainAdapter: BaseQuickAdapter<FileInForBean, BaseViewHolder>? = null

    /**
     * Message 3's own list step in the first part: picks the current tab's list, switches the
     * empty view and binds a plain item_file_list adapter. Message 3 shows the list through
     * showFileList instead, so nothing calls this.
     */
    private fun showTabListPlain() {
        // Picks the current tab's group by selectedTab. A value outside 1–4 leaves an empty list,
        // which switches to the no-file view.
        var list: MutableList<FileInForBean> = ArrayList()
        if (selectedTab == 1) {
            list = filterByKeyword(allItems)
        } else if (selectedTab == 2) {
            list = filterByKeyword(fileBeans)
        } else if (selectedTab == 3) {
            list = filterByKeyword(qqItems)
        } else if (selectedTab == 4) {
            list = filterByKeyword(dingTalkItems)
        }

        // Visibility flips only when it is the opposite of what the list needs. Repeated calls in
        // the same state leave the views alone, and the no-file hint is hidden only when the list
        // returns.
        if(list.size>0)
        {
            if (findViewById<LinearLayout>(R.id.activity_file_list_rv_layout).visibility==View.GONE)
            {
                findViewById<LinearLayout>(R.id.activity_file_list_rv_layout).visibility=View.VISIBLE;
                findViewById<LinearLayout>(R.id.activity_file_list_nofile).visibility=View.GONE;
                findViewById<LinearLayout>(R.id.activity_file_list_nofile_hint).visibility=View.GONE;
            }
        }
        else{
            if (findViewById<LinearLayout>(R.id.activity_file_list_rv_layout).visibility==View.VISIBLE)
            {
                findViewById<LinearLayout>(R.id.activity_file_list_rv_layout).visibility=View.GONE;
                findViewById<LinearLayout>(R.id.activity_file_list_nofile).visibility=View.VISIBLE;
            }
        }

        displayList = list

        // The adapter is built once, with the first list as its data. Later lists are
        // passed to setNewData.
        if (plainAdapter == null) {
            plainAdapter = object : BaseQuickAdapter<FileInForBean, BaseViewHolder>(R.layout.item_file_list, list) {
                override fun convert(holder: BaseViewHolder, item: FileInForBean) {
                    holder.setText(R.id.item_file_list_name, item.name)
                }
            }
            findViewById<RecyclerView>(R.id.activity_file_list_rv).adapter = plainAdapter
        } else {
            plainAdapter?.setNewData(list)
        }
        // Only message 3 closes the loading dialog.
        dismissLoadingDialog()
    }

    // Sorts scanned files into their source groups by path and refreshes the tab counts and the list.
    @SuppressLint("HandlerLeak")
    val messageHandler = object : Handler() {

        // Runs on the main thread, on the Looper where the activity built this handler. Each case
        // turns pending FilePwdBean entries whose file size is above 0 into FileInForBean rows
        // (name, path, last-modified time, size) and then empties its pending list. Empty or
        // absent files are dropped.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // A message sent by a scan that outlives the activity stops here, before any list or
            // view is touched.
            if (isDestroyed) return
            when (msg.what) {
                // Builds formatItems from pendingWeixinItems, keeping the password flag and
                // setting origin 微信. It saves them as JSON under "weixinList" and empties
                // pendingWeixinItems. No tab label or allItems changes here.
                1 -> {
                    formatItems.clear()
                    pendingWeixinItems.withIndex().forEach { bean ->
                        if (FileOperationUtils.getFileSize(bean.value.file.absolutePath)>0){
                            val s = FileInForBean()
                            s.name = bean.value.file.name
                            s.path = bean.value.file.absolutePath
                            s.time = bean.value.file.lastModified()
                            s.size = FileOperationUtils.getFileSize(bean.value.file.absolutePath)
                            s.ispwd = bean.value.isPwd
                            s.origin = "微信"
                            formatItems.add(s)
                        }

                    }
                    val json = Gson().toJson(formatItems)
                    preferences.putString("weixinList", json)
                    pendingWeixinItems.clear()
                }
                // Sorts the doc-folder results of refreshFileList. Files under a known source path
                // are appended to that group without a duplicate check. The rest go to
                // versionItems unless the name contains ".txt" anywhere. Example:
                // /sdcard/Download/a.pdf goes to versionItems, while
                // /sdcard/tencent/QQfile_recv/b.txt goes to qqItems because the path is
                // lower-cased first.
                2 -> {
                    versionItems.clear()
                    pendingDdItems.withIndex().forEach { bean ->
                        if (FileOperationUtils.getFileSize(bean.value.file.absolutePath)>0){
                            val s = FileInForBean()
                            s.name = bean.value.file.name
                            s.path = bean.value.file.absolutePath
                            s.time = bean.value.file.lastModified()
                            s.size = FileOperationUtils.getFileSize(bean.value.file.absolutePath)
                            if (bean.value.file.absolutePath.toLowerCase().contains("zhuanzhuandashi/down".toLowerCase())){
                                s.origin = "本App"
                                appItems.add(s)
                            } else if (bean.value.file.absolutePath.toLowerCase().contains("micromsg/download".toLowerCase())){
                                s.origin = "微信"
                                fileBeans.add(s)
                            } else if (bean.value.file.absolutePath.toLowerCase().contains("tencent/qqfile_recv".toLowerCase())){
                                s.origin = "QQ"
                                qqItems.add(s)
                            } else if (bean.value.file.absolutePath.toLowerCase().contains("DingTalk".toLowerCase())){
                                s.origin = "钉钉"
                                dingTalkItems.add(s)
                            } else if (!bean.value.file.name.toLowerCase().contains(".txt")){
                                versionItems.add(s)
                            }
                        }
                    }
                    pendingDdItems.clear()
                }
                // refreshFileList sends this message last, so messages 2, 4 and 7 of the same scan
                // have already filled versionItems, resolutionItems, qualityItems and the four
                // path groups. This case adds the image scan on top, rebuilds allItems, updates
                // the tab counts and shows the current tab.
                3 -> {
                    allItems.clear()
                    // Hidden files (name starting with ".") and paths containing "Pictures/.gs",
                    // compared with case, are skipped before grouping.
                    pendingWeixinItems.withIndex().forEach { weixinBean ->
                        if (FileOperationUtils.getFileSize(weixinBean.value.file.absolutePath) >0){
                            if (!weixinBean.value.file.name.startsWith(".")
                                && !weixinBean.value.file.absolutePath.contains("Pictures/.gs")
                                && !weixinBean.value.file.absolutePath.contains("Pictures/.gs_fs6")){
                                val s = FileInForBean()
                                s.name = weixinBean.value.file.name
                                s.path = weixinBean.value.file.absolutePath
                                s.time = weixinBean.value.file.lastModified()
                                s.size = FileOperationUtils.getFileSize(weixinBean.value.file.absolutePath)
                                // Unlike messages 2, 4 and 7, each group here is first checked by
                                // lower-cased path, so a file that an earlier message of this scan
                                // already added is not added twice.
                                if (s.path.toLowerCase().contains("zhuanzhuandashi/down".toLowerCase())){
                                    s.origin = "本App"
                                    var exist = false
                                    appItems.withIndex().forEach { sourceBean ->
                                        if (sourceBean.value.path.toLowerCase()==s.path.toLowerCase()){
                                            exist = true
                                        }
                                    }
                                    if (!exist){
                                        appItems.add(s)
                                    }
                                } else if (s.path.toLowerCase().contains("micromsg/download".toLowerCase())){
                                    s.origin = "微信"
                                    var exist = false
                                    fileBeans.withIndex().forEach { sourceBean ->
                                        if (sourceBean.value.path.toLowerCase()==s.path.toLowerCase()){
                                            exist = true
                                        }
                                    }
                                    if (!exist){
                                        fileBeans.add(s)
                                    }
                                } else if (weixinBean.value.file.absolutePath.toLowerCase().contains("tencent/qqfile_recv".toLowerCase())){
                                    s.origin = "QQ"
                                    var exist = false
                                    qqItems.withIndex().forEach { sourceBean ->
                                        if (sourceBean.value.path.toLowerCase()==s.path.toLowerCase()){
                                            exist = true
                                        }
                                    }
                                    if (!exist){
                                        qqItems.add(s)
                                    }
                                } else if (weixinBean.value.file.absolutePath.toLowerCase().contains("DingTalk".toLowerCase())){
                                    s.origin = "钉钉"
                                    if (dingTalkItems.none { it.path.toLowerCase() == s.path.toLowerCase() }) {
                                        dingTalkItems.add(s)
                                    }
                                } else if (!weixinBean.value.file.name.toLowerCase().contains(".txt")){
                                    // versionItems, resolutionItems and qualityItems are appended to allItems
                                    // just below, so a path already in them is skipped here to
                                    // avoid a double entry.
                                    var exist = false
                                    (versionItems + resolutionItems + qualityItems).withIndex().forEach { sourceBean ->
                                        if (sourceBean.value.path.toLowerCase()==s.path.toLowerCase()){
                                            exist = true
                                        }
                                    }
                                    if (!exist){
                                        allItems.add(s)
                                    }
                                }
                            }
                        }
                    }
                    // Unsorted WeChat files come first, then the other groups. colorItems,
                    // dpiItems and formatItems are not part of the "all" list.
                    allItems.addAll(versionItems)
                    allItems.addAll(resolutionItems)
                    allItems.addAll(qualityItems)
                    allItems.addAll(appItems)
                    allItems.addAll(fileBeans)
                    allItems.addAll(qqItems)
                    allItems.addAll(dingTalkItems)

                    pendingWeixinItems.clear()
                    // Counts go through countItems, so they depend on the suffix filter and the
                    // search text, not just the size of each group.
                    findViewById<RadioButton>(R.id.activity_file_list_all).text = "全部(${countItems(allItems)})"
                    findViewById<RadioButton>(R.id.activity_file_list_weixin).text = "微信(${countItems(fileBeans)})"
                    findViewById<RadioButton>(R.id.activity_file_list_qq).text = "QQ(${countItems(qqItems)})"
                    findViewById<RadioButton>(R.id.activity_file_list_dd).text = "钉钉(${countItems(dingTalkItems)})"

                    // The list shown follows selectedTab, so a rescan keeps the user on the tab
                    // they had open.
                    showFileList(filterByKeyword(currentTabList()))
                    // Only message 3 dismisses the loading dialog; refreshFileList sends it last.
                    dismissLoadingDialog()
                }
                // Same sorting as message 2, applied to the archive-folder results. Unmatched
                // non-.txt files are kept in resolutionItems.
                4 -> {
                    resolutionItems.clear()
                    pendingAppItems.withIndex().forEach { bean ->
                        if (FileOperationUtils.getFileSize(bean.value.file.absolutePath)>0){
                            val s = FileInForBean()
                            s.name = bean.value.file.name
                            s.path = bean.value.file.absolutePath
                            s.time = bean.value.file.lastModified()
                            s.size = FileOperationUtils.getFileSize(bean.value.file.absolutePath)
                            if (bean.value.file.absolutePath.toLowerCase().contains("zhuanzhuandashi/down".toLowerCase())){
                                s.origin = "本App"
                                appItems.add(s)
                            } else if (bean.value.file.absolutePath.toLowerCase().contains("micromsg/download".toLowerCase())){
                                s.origin = "微信"
                                fileBeans.add(s)
                            } else if (bean.value.file.absolutePath.toLowerCase().contains("tencent/qqfile_recv".toLowerCase())){
                                s.origin = "QQ"
                                qqItems.add(s)
                            } else if (bean.value.file.absolutePath.toLowerCase().contains("DingTalk".toLowerCase())){
                                s.origin = "钉钉"
                                dingTalkItems.add(s)
                            } else if (!bean.value.file.name.toLowerCase().contains(".txt")) {
                                resolutionItems.add(s)
                            }
                        }

                    }
                    pendingAppItems.clear()
                }
                // Builds colorItems from pendingQqItems with origin QQ and the password flag, and
                // saves them as JSON under "qq2List". The QQ tab label is then set from
                // versionItems plus colorItems, not from qqItems.
                5 -> {
                    colorItems.clear()
                    pendingQqItems.withIndex().forEach { bean ->
                        if (FileOperationUtils.getFileSize(bean.value.file.absolutePath)>0){
                            val s = FileInForBean()
                            s.name = bean.value.file.name
                            s.path = bean.value.file.absolutePath
                            s.time = bean.value.file.lastModified()
                            s.size = FileOperationUtils.getFileSize(bean.value.file.absolutePath)
                            s.ispwd = bean.value.isPwd
                            s.origin = "QQ"

                            colorItems.add(s)
                        }

                    }
                    val json = Gson().toJson(colorItems)
                    preferences.putString("qq2List", json)
                    val list = versionItems + colorItems
                    findViewById<RadioButton>(R.id.activity_file_list_qq).text = "QQ(${countItems(list.toMutableList())})"
                    pendingQqItems.clear()
                }
                // Builds dpiItems from pendingWeixin3Items with origin 微信, saves them under
                // "weixin3List", and sets the 微信 tab label from resolutionItems plus dpiItems.
                6 -> {
                    dpiItems.clear()
                    pendingWeixin3Items.withIndex().forEach { bean ->
                        if (FileOperationUtils.getFileSize(bean.value.file.absolutePath)>0){
                            val s = FileInForBean()
                            s.name = bean.value.file.name
                            s.path = bean.value.file.absolutePath
                            s.time = bean.value.file.lastModified()
                            s.size = FileOperationUtils.getFileSize(bean.value.file.absolutePath)
                            s.ispwd = bean.value.isPwd
                            s.origin = "微信"

                            dpiItems.add(s)
                        }

                    }
                    val json = Gson().toJson(dpiItems)
                    preferences.putString("weixin3List", json)
                    val list = resolutionItems + dpiItems
                    findViewById<RadioButton>(R.id.activity_file_list_weixin).text = "微信(${countItems(list.toMutableList())})"
                    pendingWeixin3Items.clear()
                }
                // Same sorting as messages 2 and 4, applied to the ebook-folder results. Unmatched
                // non-.txt files are kept in qualityItems.
                7 -> {
                    qualityItems.clear()
                    pendingDingTalkItems.withIndex().forEach { rowBean ->
                        if (FileOperationUtils.getFileSize(rowBean.value.file.absolutePath)>0){
                            val s = FileInForBean()
                            s.name = rowBean.value.file.name
                            s.path = rowBean.value.file.absolutePath
                            s.time = rowBean.value.file.lastModified()
                            s.size = FileOperationUtils.getFileSize(rowBean.value.file.absolutePath)
                            if (rowBean.value.file.absolutePath.toLowerCase().contains("zhuanzhuandashi/down".toLowerCase())){
                                s.origin = "本App"
                                appItems.add(s)
                            } else if (rowBean.value.file.absolutePath.toLowerCase().contains("micromsg/download".toLowerCase())){
                                s.origin = "微信"
                                fileBeans.add(s)
                            } else if (rowBean.value.file.absolutePath.toLowerCase().contains("tencent/qqfile_recv".toLowerCase())){
                                s.origin = "QQ"
                                qqItems.add(s)
                            } else if (rowBean.value.file.absolutePath.toLowerCase().contains("DingTalk".toLowerCase())){
                                s.origin = "钉钉"
                                dingTalkItems.add(s)
                            } else if (!rowBean.value.file.name.toLowerCase().contains(".txt")){
                                qualityItems.add(s)
                            }
                        }

                    }
                    pendingDingTalkItems.clear()
                }
                else -> {
                }
            }
        }
    }

    /**
     * Close button of showCadStyleDialog. The choices there are local to that call, so the next
     * show starts from its defaults again.
     */
    fun dismissFilterDialog(view: View) {
        filterDialog?.dismiss()
    }

    /**
     * Confirm step of showCadStyleDialog. colorValue "-1" means a custom background, and the
     * EditText must then hold exactly seven characters starting with "#", for example "#1A2B3C".
     * "#FFF" shows the toast and keeps the sheet open; the characters after "#" are not checked.
     * On success the files go as JSON to PiLiangActivity with format, colour type, colour, quality
     * and size, and the screen finishes.
     */
    fun confirmBatchConvert(colorValue: String, text: EditText, newList1: List<FileInForBean>, dataFormat: String, colorType: String, dataQuality: String, imageSize: String, view: View) {
        var color = colorValue
        if (color == "-1") {
            if (!text.text.contains("#")) {
                ToastUtils.show("请输入正确的背景颜色色值")
                return
            } else {
                if (text.text.subSequence(0, 1).toString() != "#") {
                    ToastUtils.show("请输入正确的背景颜色色值")
                    return
                } else {
                    if (!text.text.isNotEmpty() || text.text.length != 7) {
                        ToastUtils.show("请输入正确的背景颜色色值")
                        return
                    } else {
                        color = text.text.toString()
                    }
                }
            }
        }
        val json = Gson().toJson(newList1)
        val intent = Intent(this, PiLiangActivity::class.java)
        intent.putExtra("title", fileTitle)
        intent.putExtra("data", json)
        intent.putExtra("type", fileType)
        intent.putExtra("data_format", dataFormat)
        intent.putExtra("color_type", colorType)
        intent.putExtra("color_value", color)
        intent.putExtra("data_quality", dataQuality)
        intent.putExtra("image_size", imageSize)
        startActivity(intent)
        finish()
        filterDialog?.dismiss()
    }

    /**
     * Close button of showQualityDialog. The chosen size is dropped with the sheet.
     */
    fun dismissMoreDialog(view: View) {
        moreDialog?.dismiss()
    }

    /**
     * Confirm step of showQualityDialog. size.element is the seek bar value as text, "70" unless
     * the bar was moved, and it is sent as "sizeCompress" together with the files, title and type.
     * The screen finishes before the sheet is dismissed.
     */
    fun openSizeCompressBatch(newList: List<FileInForBean>, size: ObjectRef<String>, view: View) {
        val intent = Intent(this, PiLiangActivity::class.java)
        intent.putExtra("data", Gson().toJson(newList))
        intent.putExtra("sizeCompress", size.element)
        intent.putExtra("title", fileTitle)
        intent.putExtra("type", fileType)
        startActivity(intent)
        dismissLoadingDialog()
        finish()
        moreDialog?.dismiss()
    }

    /**
     * Quality radio group of showSelectDialog: high gives "100", middle "50" and low "0". Any
     * other id leaves the value as it was, "100" by default.
     */
    fun onQualityChecked(dataQuality: ObjectRef<String>, group: RadioGroup, i1: Int) {
        when (i1) {
            com.example.yinleme.cadzhuanhuan.R.id.dialog_selct_style_gaozhiliang -> dataQuality.element = "100"
            com.example.yinleme.cadzhuanhuan.R.id.dialog_selct_style_zhongzhiliang -> dataQuality.element = "50"
            com.example.yinleme.cadzhuanhuan.R.id.dialog_selct_style_dizhixiang -> dataQuality.element = "0"
        }
    }

    /**
     * Only views that are found get cached, so a missing id is looked up again on every call.
     */
    fun findCachedView(id: Int): View? {
        // The cache lives as long as the activity and is never cleared. It stays valid because
        // setContentView runs once, in onCreate, so each id keeps pointing at the same view.
        val map = viewCache
        var view = map[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                map[id] = view
            }
        }
        return view
    }

    /**
     * The name must match exactly, including case.
     */
    fun isNameChecked(filename: String): Boolean {
        // Only displayList, the filtered list of the current tab, is searched. A checked file on
        // another tab, or one hidden by the search text, is not found.
        for (item in displayList) {
            val bean = item as FileInForBean
            if (bean.isCheck && filename == bean.name) {
                return true
            }
        }
        return false
    }

    /**
     * Decodes resId into a new bitmap on each call and replaces both fields, then sets the
     * transformation method on the EditText. onPasswordEyeClick reads thumbnailDrawable right
     * after this call.
     */
    fun loadThumbnail(resId: Int, method: TransformationMethod, text: EditText) {
        this.thumbnailBitmap = BitmapFactory.decodeResource(this.resources, resId)
        this.thumbnailDrawable = BitmapDrawable(this.resources, this.thumbnailBitmap)
        text.transformationMethod = method
    }

    /**
     * 显示图片格式选择弹窗
     */
    fun showFormatDialog(newList1: List<FileInForBean>) {
        // format starts as "jpg" and only onFormatChecked changes it, so confirming without
        // touching the group sends "jpg".
        val format = ObjectRef<String>()
        format.element = "jpg"
        // detailDialog is created once and reused. Each show sets the layout again and binds fresh
        // listeners to the new views and the new format holder.
        if (detailDialog == null) {
            detailDialog = AlertDialog.Builder(this).create()
        }
        detailDialog?.show()
        detailDialog?.setCanceledOnTouchOutside(true)
        val window = detailDialog!!.window!!
        window.setContentView(com.example.yinleme.cadzhuanhuan.R.layout.dialog_selct_tif_style)
        window.setGravity(Gravity.BOTTOM)
        window.decorView.setPadding(0, 0, 0, 0)
        val params = window.attributes
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.horizontalMargin = 0f
        window.attributes = params
        window.setBackgroundDrawableResource(R.color.transparency)
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        val dialog_selct_tif_style_x = window.findViewById<ImageView>(com.example.yinleme.cadzhuanhuan.R.id.dialog_selct_tif_style_x)
        val dialog_selct_tif_style_zhuanhuan = window.findViewById<TextView>(com.example.yinleme.cadzhuanhuan.R.id.dialog_selct_tif_style_zhuanhuan)
        val dialog_selct_style_heic_geshi_RadioGroup = window.findViewById<RadioGroup>(com.example.yinleme.cadzhuanhuan.R.id.dialog_selct_style_heic_geshi_RadioGroup)
        val dialog_selct_style_heic_icon = window.findViewById<RadioButton>(com.example.yinleme.cadzhuanhuan.R.id.dialog_selct_style_heic_icon)
        val dialog_selct_style_heic_gif = window.findViewById<RadioButton>(com.example.yinleme.cadzhuanhuan.R.id.dialog_selct_style_heic_gif)
        val dialog_selct_style_heic_bmp = window.findViewById<RadioButton>(com.example.yinleme.cadzhuanhuan.R.id.dialog_selct_style_heic_bmp)
        val dialog_selct_style_heic_wmf = window.findViewById<RadioButton>(com.example.yinleme.cadzhuanhuan.R.id.dialog_selct_style_heic_wmf)
        val dialog_selct_style_heic_tif = window.findViewById<RadioButton>(com.example.yinleme.cadzhuanhuan.R.id.dialog_selct_style_heic_tif)
        val dialog_selct_style_heic_emf = window.findViewById<RadioButton>(com.example.yinleme.cadzhuanhuan.R.id.dialog_selct_style_heic_emf)

        // For RAW转图片 the icon option is shown first and then hidden again by the next block, along
        // with gif, bmp, wmf, tif and emf. Only the remaining options of the layout stay visible.
        if ("RAW转图片" == fileTitle) {
            dialog_selct_style_heic_icon.visibility = View.VISIBLE
        }

        if ("RAW转图片" == fileTitle) {
            dialog_selct_style_heic_icon.visibility = View.GONE
            dialog_selct_style_heic_gif.visibility = View.GONE
            dialog_selct_style_heic_bmp.visibility = View.GONE
            dialog_selct_style_heic_wmf.visibility = View.GONE
            dialog_selct_style_heic_tif.visibility = View.GONE
            dialog_selct_style_heic_emf.visibility = View.GONE
        }

        dialog_selct_style_heic_geshi_RadioGroup.setOnCheckedChangeListener { group, checkedId -> onFormatChecked(format, group, checkedId) }
        dialog_selct_tif_style_x.setOnClickListener { view -> dismissFormatDialog(view) }
        dialog_selct_tif_style_zhuanhuan.setOnClickListener { view -> onFormatConfirmClick(format, newList1, view) }
    }

    /**
     * Counts checked rows of displayList only, so it matches what onConfirmClick would collect.
     */
    fun countChecked(): Int {
        var n = 0
        for (item in displayList) {
            if ((item as FileInForBean).isCheck) n++
        }
        return n
    }

    /**
     * 根据关键字过滤文件
     */
    fun filterByKeyword(list: List<FileInForBean>): MutableList<FileInForBean> {
        // This is a case-insensitive substring match using the default locale. An empty search box
        // matches every item. The input list is not changed, and the result is sorted by
        // name.
        val result = ArrayList<FileInForBean>()
        for (item in list) {
            val bean = item as FileInForBean
            val fileName = bean.name.uppercase(Locale.getDefault())
            var editString = (findCachedView(R.id.activity_file_list_edit) as EditText).text.toString().uppercase(Locale.getDefault())
            // Example: the search text "rep" becomes "REP" and matches "Report.pdf" and
            // "my_rep.doc" but not "Summary.pdf". An empty box matches every name.
            if (fileName.contains(editString)) {
                result.add(bean)
            }
        }
        // sortBy compares the raw names in String order, so capital letters sort before small
        // ones: "B.pdf" comes before "a.pdf".
        result.sortBy { it.name }
        return result
    }

    /**
     * Asks the server for this device's count of converted files of type mType. onErrorReturn
     * turns a failure into an empty FileCountBean that goes through the same checks. The label
     * changes only when code is 1 and the count is above 0, so a count of 0 leaves the layout
     * text.
     */
    fun loadConvertedCount(mType: String) {
        ApiClient.getApi()
                .getFileCount(
                        app.imei,
                        mType,
                        "0",
                        "",
                        "0"
                )
                .subscribeOn(
                        Schedulers.io()
                )
                .observeOn(
                        AndroidSchedulers.mainThread()
                )
                .onErrorReturn { FileCountBean() }
                .doOnNext { data: FileCountBean? ->
                    if (data == null) return@doOnNext
                    if (data.code == 1) {
                        if (data.data > 0) {
                            (findCachedView(R.id.activity_file_list_yizhuannumber) as TextView).text = data.data.toString()
                        }
                        return@doOnNext
                    }
                }
                .doOnError { it.printStackTrace() }
                .subscribe()
    }

    /**
     * 在后台扫描各类文件，完成后通知 handler
     */
    fun refreshFileList() {
        // Only these four groups are emptied before the scan. versionItems, resolutionItems and
        // qualityItems clear when their own message runs, and allItems only in message 3, so the
        // old list stays visible until message 3 replaces it.
        appItems.clear(); fileBeans.clear(); qqItems.clear(); dingTalkItems.clear()
        // The scans run one after another on one worker, each collecting into a local list that is
        // handed to its own list on the main thread, and then
        // posting its own message code: 2 for doc, 4 for archive, 7 for ebook and last 3 for
        // images, which merges the groups and shows the list.
        ThreadPoolManager.getInstance().execute(object : Runnable {
            override fun run() {
                val docFiles = ArrayList<FilePwdBean>()
                // The three folder scans use the same suffix string from
                // getSuffixByName(fileType), on App.docDir, App.archiveDir and App.ebookDir in
                // that order.
                for (file in FileSearchUtil.searchFiles(File(App.docDir), ToolRegistry.getInstance().getSuffixByName(fileType))) {
                    val bean = FilePwdBean()
                    bean.file = file
                    docFiles.add(bean)
                }
                // post and sendMessage go to the same handler queue in order, so each pending list
                // is filled before its message runs. The worker itself never touches the shared
                // lists.
                messageHandler.post { pendingDdItems.addAll(docFiles) }
                val message = Message()
                message.what = 2
                messageHandler.sendMessage(message)
                val archiveFiles = ArrayList<FilePwdBean>()
                for (file in FileSearchUtil.searchFiles(File(App.archiveDir), ToolRegistry.getInstance().getSuffixByName(fileType))) {
                    val bean = FilePwdBean()
                    bean.file = file
                    archiveFiles.add(bean)
                }
                messageHandler.post { pendingAppItems.addAll(archiveFiles) }
                val message4 = Message()
                message4.what = 4
                messageHandler.sendMessage(message4)
                val ebookFiles = ArrayList<FilePwdBean>()
                for (file in FileSearchUtil.searchFiles(File(App.ebookDir), ToolRegistry.getInstance().getSuffixByName(fileType))) {
                    val bean = FilePwdBean()
                    bean.file = file
                    ebookFiles.add(bean)
                }
                messageHandler.post { pendingDingTalkItems.addAll(ebookFiles) }
                val message7 = Message()
                message7.what = 7
                messageHandler.sendMessage(message7)
                val imageFiles = ArrayList<FilePwdBean>()
                // The image scan passes the suffixes split on "/" as separate arguments to
                // FileFormatUtil.getFilePaths, and each returned path is wrapped in a File.
                for (file in FileFormatUtil.getFilePaths(App.getInstance(), *ToolRegistry.getInstance().getSuffixByName(fileType).split("/").toTypedArray())) {
                    val bean = FilePwdBean()
                    bean.file = File(file)
                    imageFiles.add(bean)
                }
                messageHandler.post { pendingWeixinItems.addAll(imageFiles) }
                val message3 = Message()
                message3.what = 3
                messageHandler.sendMessage(message3)
            }
        })
    }

    /** The list of the current tab (1 all, 2 weixin, 3 qq, 4 dd). */
    fun currentTabList(): MutableList<FileInForBean> = when (selectedTab) {
        // Returns the live group list, not a copy. Callers pass it through filterByKeyword, which
        // builds a new list before anything is shown.
        2 -> fileBeans
        3 -> qqItems
        4 -> dingTalkItems
        else -> allItems
    }

    /**
     * The selected counter is reset and every passed item is unchecked before display. An empty
     * list switches to the no-file view.
     */
    fun showFileList(list: MutableList<FileInForBean>) {
        (findCachedView(R.id.activity_file_list_all_number) as TextView).text = "（已选：0份）"
        // Unchecking changes the shared bean objects, which also sit in allItems and the group
        // lists. Switching tabs therefore also clears those files' checks in every other tab that
        // holds them.
        if (list.size > 0) {
            for (item in list) {
                (item as FileInForBean).isCheck = false
            }
            if ((findCachedView(R.id.activity_file_list_rv_layout) as LinearLayout).isGone) {
                (findCachedView(R.id.activity_file_list_rv_layout) as LinearLayout).isVisible = true
                (findCachedView(R.id.activity_file_list_nofile) as LinearLayout).isGone = true
                (findCachedView(R.id.activity_file_list_nofile_hint) as LinearLayout).isGone = true
            }
            this.displayList = list
            val adapter = adapter
            // The adapter is created once. Later calls hand the new list to the existing adapter
            // through setNewData.
            if (adapter == null) {
                val filesList = Ref.ObjectRef<List<FileInForBean>>()
                filesList.element = list
                this.adapter = FileListAdapter(filesList, this)
                (findCachedView(R.id.activity_file_list_rv) as RecyclerView).setAdapter(this.adapter)
            } else {
                adapter.setNewData(list)
            }
            return
        }
        // With an empty list the adapter is not updated: its previous rows remain, but their
        // layout is hidden behind the no-file view.
        this.displayList = list
        if ((findCachedView(R.id.activity_file_list_nofile) as LinearLayout).isGone) {
            (findCachedView(R.id.activity_file_list_rv_layout) as LinearLayout).isGone = true
            (findCachedView(R.id.activity_file_list_nofile) as LinearLayout).isVisible = true
        }
    }

    override fun createPresenter(): FileListPresenter {
        return FileListPresenter()
    }

    /**
     * Asks for the used upload count and stores the remainder in pendingPosition. Example:
     * App.uploadLimit 10 with 3 used gives 7; with 12 used, -2 is clamped to 0. A code other than
     * 1 shows the server message, and a failure becomes an empty FileCountBean that goes through
     * the same checks.
     */
    fun loadUploadRecord() {
        ApiClient.getApi()
                .getFileCount(
                        app.imei,
                        "0",
                        "0",
                        "1",
                        "1"
                )
                .subscribeOn(Schedulers.io())
                .observeOn(
                        AndroidSchedulers.mainThread()
                )
                .onErrorReturn { FileCountBean() }
                .doOnNext { data: FileCountBean? ->
                    if (data != null) {
                        if (data.code == 1) {
                            AppLogger.logTag("upRecord", "已用次数：" + data.data)
                            val remaining: Int =
                                    App.uploadLimit - data.data
                            pendingPosition = remaining
                            if (pendingPosition < 0) {
                                pendingPosition = 0
                            }
                        } else {
                            ToastUtils.show(data.msg)
                        }
                    } else {
                        ToastUtils.show("服务异常!")
                    }
                }
                .doOnError { it.printStackTrace() }
                .subscribe()
    }

    fun openPdfToCadExplain(view: View) {
        startActivity(Intent(this, WebViewActivity::class.java).putExtra("url", "https://docs.example/pdf-to-cad-guide"))
    }

    /**
     * Merge style of showSelectDialog: the three radio ids give "1", "0" and "2", sent as
     * "merge_all". The default "0" stays if nothing is picked.
     */
    fun onMergeStyleChecked(mergeAll: Ref.ObjectRef<String>, group: RadioGroup, checkedId: Int) {
        if (checkedId == com.example.yinleme.cadzhuanhuan.R.id.dialog_selct_style_hexiang) {
            mergeAll.element = "1"
        } else if (checkedId == com.example.yinleme.cadzhuanhuan.R.id.dialog_selct_style_yiye) {
            mergeAll.element = "0"
        } else if (checkedId == com.example.yinleme.cadzhuanhuan.R.id.dialog_selct_style_zongxiang) {
            mergeAll.element = "2"
        }
    }

    /**
     * From API 30 on it asks for all-files access, and view must then be non-null. Below 30 it
     * shows showPermissionDialog.
     */
    fun onStoragePermissionClick(view: View?) {
        if (Build.VERSION.SDK_INT >= 30) {
            onGrantPermissionClick(view!!)
        } else {
            showPermissionDialog()
        }
    }

    fun dismissPageDialog(view: View?) {
        if (pageDialog != null) {
            pageDialog?.dismiss()
        }
    }

    /**
     * Collects the checked rows of displayList, the shown and filtered tab, so a file hidden by
     * the search text is never sent. The branch is chosen in order: "filepack" type, then
     * inProgress, then isBatch. A screen that matches none of these does nothing, and an empty
     * selection shows a toast and keeps the screen open.
     */
    fun onConfirmClick(view: View?) {
        if (fileType == "filepack") {
            if (displayList != null && displayList.size > 0) {
                val beans: MutableList<FileInForBean> = ArrayList()
                for (obj in displayList) {
                    val bean = obj as FileInForBean?
                    if (bean!!.isCheck) {
                        beans.add(bean)
                    }
                }
                if (beans.size > 0) {
                    val json = Gson().toJson(beans)
                    val intent = Intent(this, ZipFileActivity::class.java)
                    intent.putExtra("data", json)
                    intent.putExtra("title", fileTitle)
                    intent.putExtra("type", fileType)
                    startActivity(intent)
                    finish()
                } else {
                    ToastUtils.show("没有选择文件!")
                }
            } else {
                ToastUtils.show("没有选择文件!")
            }
        } else if (inProgress) {
            if (displayList != null && displayList.size > 0) {
                // Merge screens send only the paths, as a JSON string array such as
                // ["/a.pdf","/b.pdf"], with an empty pwd. When editing, MergeFileActivity opens;
                // otherwise the array goes back to the caller as RESULT_OK.
                val beans: MutableList<String> = ArrayList()

                for (obj in displayList) {
                    val bean = obj as FileInForBean?
                    if (bean!!.isCheck) {
                        beans.add(bean.path)
                    }
                }
                if (beans.size > 0) {
                    val json = Gson().toJson(beans)
                    if (editing) {
                        val intent: Intent = Intent(this, MergeFileActivity::class.java)
                        intent.putExtra("type", fileType)
                        intent.putExtra("title", fileTitle)
                        intent.putExtra("path", json)
                        intent.putExtra("pwd", "")
                        startActivity(intent)
                    } else {
                        val intent = Intent()
                        intent.putExtra("path", json)
                        intent.putExtra("pwd", "")
                        setResult(RESULT_OK, intent)
                    }
                    finish()
                } else {
                    ToastUtils.show("没有选择文件!")
                }
            } else {
                ToastUtils.show("没有选择文件!")
            }
        } else if (isBatch) {
            if (displayList != null && displayList.size > 0) {
                val beans: MutableList<FileInForBean> = ArrayList()
                for (obj in displayList) {
                    val bean = obj as FileInForBean?
                    if (bean!!.isCheck) {
                        beans.add(bean)
                    }
                }
                if (beans.size > 0) {
                    // The title-specific dialogs open only for two or more files; a single file
                    // always goes to openFileByType whatever the title.
                    if (beans.size > 1) {
                        // Titles are compared exactly. A title not listed here sends the files
                        // straight to PiLiangActivity with no option sheet and finishes.
                        if (fileTitle == "PDF转图片" || fileTitle == "Excel转图片" || fileTitle == "Word转图片" || fileTitle == "PPT转图片"
                        ) {
                            showSelectDialog(beans)
                        } else if (fileTitle == "CAD转图片") {
                            showCadStyleDialog(beans)
                        } else if ("PDF压缩" == fileTitle || "Word压缩" == fileTitle || "PPT压缩" == fileTitle) {
                            showQualityDialog(beans)
                        } else if ("PDF转CAD" == fileTitle) {
                            showPdfToCadSelectDialog(beans)
                        } else if ("CAD版本转换" == fileTitle) {
                            showCadVersionSelectDialog(beans)
                        } else if ("CAD转PDF" == fileTitle) {
                            showCadToPdfSelectDialog(beans)
                        } else if ("PDF转Word" == fileTitle) {
                            showOcrDialog(beans)
                        } else if ("HEIC转图片" == fileTitle || "TIF转图片" == fileTitle || "RAW转图片" == fileTitle) {
                            showFormatDialog(beans)
                        } else if ("OFD转图片" == fileTitle) {
                            showOfdToImageSelectDialog(beans)
                        } else {
                            //批量转换
                            val json = Gson().toJson(beans)
                            val intent = Intent(this@FileListActivity, PiLiangActivity::class.java)
                            intent.putExtra("title", fileTitle)
                            intent.putExtra("data", json)
                            intent.putExtra("type", fileType)
                            startActivity(intent)
                            finish()
                        }
                    } else {
                        // A single checked file is opened as if it had been tapped, through
                        // openFileByType, which may ask for a password first.
                        openFileByType(beans[0])
                    }
                } else {
                    ToastUtils.show("没有选择文件!")
                }
            } else {
                ToastUtils.show("没有选择文件!")
            }
        }
    }

    /**
     * Confirm of showSelectDialog. The typed page text is used only for page type "appoint" and is
     * sent as typed, even when empty; other types send "". The extras take the holder values as
     * they are at the moment of the tap, and the screen finishes before the sheet is dismissed.
     */
    fun onPageConfirmClick(
        pageType: Ref.ObjectRef<String>,
        pageValue: Ref.ObjectRef<String>,
        text: EditText,
        newList1: List<FileInForBean>,
        mergeAll: Ref.ObjectRef<String>,
        dataQuality: Ref.ObjectRef<String>,
        view: View?
    ) {
        if (pageType.element == "appoint") {
            pageValue.element = text.getText().toString()
        } else {
            pageValue.element = ""
        }
        val json = Gson().toJson(newList1)
        val intent = Intent(this@FileListActivity, PiLiangActivity::class.java)
        intent.putExtra("title", fileTitle)
        intent.putExtra("data", json)
        intent.putExtra("type", fileType)
        intent.putExtra("page_type", pageType.element)
        intent.putExtra("merge_all", mergeAll.element)
        intent.putExtra("data_quality", dataQuality.element)
        intent.putExtra("page_value", pageValue.element)
        startActivity(intent)
        finish()
        if (pageDialog != null) {
            pageDialog?.dismiss()
        }
    }

    fun onRetryClick(view: View?) {
        // Rescans without showing the loading dialog. Message 3 still calls dismissLoadingDialog
        // at the end.
        refreshFileList()
    }

    fun onBackClick(view: View?) {
        finish()
    }

    /**
     * Maps each format radio id of showFormatDialog to its code; the jepg id gives "jpeg". Any
     * other id keeps the previous value.
     */
    fun onFormatChecked(geshi: Ref.ObjectRef<String>, group: RadioGroup, checkedId: Int) {
        when (checkedId) {
            com.example.yinleme.cadzhuanhuan.R.id.dialog_selct_style_heic_bmp -> geshi.element = "bmp"
            com.example.yinleme.cadzhuanhuan.R.id.dialog_selct_style_heic_emf -> geshi.element = "emf"
            com.example.yinleme.cadzhuanhuan.R.id.dialog_selct_style_heic_gif -> geshi.element = "gif"
            com.example.yinleme.cadzhuanhuan.R.id.dialog_selct_style_heic_icon -> geshi.element = "icon"
            com.example.yinleme.cadzhuanhuan.R.id.dialog_selct_style_heic_jepg -> geshi.element = "jpeg"
            com.example.yinleme.cadzhuanhuan.R.id.dialog_selct_style_heic_jpg -> geshi.element = "jpg"
            com.example.yinleme.cadzhuanhuan.R.id.dialog_selct_style_heic_png -> geshi.element = "png"
            com.example.yinleme.cadzhuanhuan.R.id.dialog_selct_style_heic_tif -> geshi.element = "tif"
            com.example.yinleme.cadzhuanhuan.R.id.dialog_selct_style_heic_wmf -> geshi.element = "wmf"
        }
    }

    fun onOpenClick(view: View?) {
        // For 解压文件 it opens UnZipListActivity on App.unzipPath when the read permission is held;
        // otherwise it shows a toast and opens the permission settings. Every other title opens
        // MainActivity with "isFlies" true. Both opening paths finish this screen.
        if (fileTitle == "解压文件") {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                val intent = Intent(this, UnZipListActivity::class.java)
                intent.putExtra("path", App.unzipPath)
                intent.putExtra("handleType", fileType)
                onEmptyHook()
                startActivity(intent)
                finish()
            } else {
                ToastUtils.show("请先打开存储权限!")
                FileFormatUtil.openPermissionSettings(this@FileListActivity)
            }
        } else {
            val intent = Intent(this, MainActivity::class.java)
            intent.putExtra("isFlies", true)
            startActivity(intent)
            finish()
        }
    }

    fun dismissFormatDialog(view: View?) {
        if (detailDialog != null) {
            detailDialog!!.dismiss()
        }
    }

    fun onSelectAllChanged(v: CompoundButton, isChecked: Boolean) {
        // Acts only when the user presses the box, so programmatic setChecked calls from
        // onTabChecked and the empty-list branch below do not change the selection again.
        if (v.isPressed()) {
            var numChecked = 0
            if (displayList != null && displayList.size > 0) {
                if (adapter == null) {
                    return
                }
                // Example: a non-VIP with a 150 MB file on a tool that is not a compression tool
                // gives 157286400 > 104857600 (100 × 1024 × 1024). The VIP and compression checks
                // also fail, so the file keeps its old check state and is not counted.
                for (obj in displayList) {
                    val bean = obj as FileInForBean?
                    // Only files within the size limit are selectable, unless the tool accepts any size
                    if ((App.isVip != "1" && FileOperationUtils.getFileSize(bean?.path) <= 104857600L) || ToolRegistry.getInstance()
                            .isCompressionTool(fileTitle)
                    ) {
                        bean!!.isCheck = isChecked
                        numChecked++
                    } else {
                        // For a VIP the cap comes from App.fileMaxSize, e.g. 20 gives 20
                        // × 1024 × 1024 = 20971520 bytes.
                        if (App.isVip == "1" && FileOperationUtils.getFileSize(bean?.path) <= App.fileMaxSize * 1024 * 1024) {
                            bean!!.isCheck = isChecked
                            numChecked++
                        } else if (ToolRegistry.getInstance().isCompressionTool(fileTitle)) {
                            bean!!.isCheck = isChecked
                            numChecked++
                        }
                    }
                }
                // numChecked counts eligible files in both directions, but the label uses it only
                // when selecting. Clearing shows 0 even though files outside the caps keep their
                // state.
                if (isChecked) {
                    (findViewById<View?>(R.id.activity_file_list_all_text) as TextView).text = "全不选"
                    (findViewById<View?>(R.id.activity_file_list_all_number) as TextView).text =
                        "（已选：" + numChecked + "份）"
                } else {
                    (findViewById<View?>(R.id.activity_file_list_all_text) as TextView).text = "全选"
                    (findViewById<View?>(R.id.activity_file_list_all_number) as TextView).text =
                        "（已选：" + 0 + "份）"
                }
                // setNewData with the same displayList rebinds every row, so the check boxes
                // follow the new states.
                adapter?.setNewData(displayList)
            } else {
                (findViewById<View?>(R.id.activity_file_list_all_select) as CheckBox).setChecked(false)
                ToastUtils.show("没有可选文件!")
            }
        }
    }

    /**
     * Confirm of showFormatDialog. For the HEIC, TIF and RAW titles it records an analytics event
     * tagged with the format and "批量". It then sends the files and the format as "geshi" to
     * PiLiangActivity, dismisses the sheet and finishes.
     */
    fun onFormatConfirmClick(
        geshi: Ref.ObjectRef<String>,
        newList1: List<FileInForBean>,
        view: View?
    ) {
        val map = HashMap<String, String?>()
        map.put("geshi", geshi.element)
        map.put("piliang", "批量")
        if (fileTitle == "HEIC转图片") {
            MobclickAgent.onEvent(
                this,
                "click_heictoimage_start",
                map
            )
        } else if (fileTitle == "TIF转图片") {
            MobclickAgent.onEvent(
                this,
                "click_tiftoimage_start",
                map
            )
        } else if (fileTitle == "RAW转图片") {
            MobclickAgent.onEvent(
                this,
                "click_rawtoimage_start",
                map
            )
        }
        val json = Gson().toJson(newList1)
        val intent = Intent(this@FileListActivity, PiLiangActivity::class.java)

        intent.putExtra("title", fileTitle)
        intent.putExtra("data", json)
        intent.putExtra("type", fileType)
        intent.putExtra("geshi", geshi.element)
        startActivity(intent)
        if (detailDialog != null) {
            detailDialog!!.dismiss()
        }
        finish()
    }

    fun onAllFileClick(view: View) {
        // Opens AllFileActivity for request 10023 with type, title and the three flags once
        // storage access is present. On API 30 and later without access, the all-files access page
        // opens instead; below 30 the permission dialog appears.
        if (Build.VERSION.SDK_INT >= 30) {
            if (Environment.isExternalStorageManager()) {
                onEmptyHook()
                val intent = Intent(this@FileListActivity, AllFileActivity::class.java)
                intent.putExtra("type", fileType)
                intent.putExtra("title", fileTitle)
                intent.putExtra("isMerge", isAllChecked)
                intent.putExtra("isFrish", editing)
                intent.putExtra("isFileMerge", inProgress)
                startActivityForResult(intent, 10023)
            } else {
                onGrantPermissionClick(view)
            }
        } else {
            if (ContextCompat.checkSelfPermission(
                    this@FileListActivity,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                onEmptyHook()
                val intent = Intent(this@FileListActivity, AllFileActivity::class.java)
                intent.putExtra("type", fileType)
                intent.putExtra("title", fileTitle)
                intent.putExtra("isMerge", isAllChecked)
                intent.putExtra("isFrish", editing)
                intent.putExtra("isFileMerge", inProgress)
                startActivityForResult(intent, 10023)
            } else {
                showPermissionDialog()
            }
        }
    }

    fun onTabChecked(group: RadioGroup, checkedId: Int) {
        // On API 30 and later without all-files access a tab tap returns early: the radio button
        // shows as checked, but selectedTab and the list stay as they were. Otherwise the tab is
        // recorded, select-all and the counter are reset, and the group is shown through
        // filterByKeyword.
        when (checkedId) {
            com.example.yinleme.cadzhuanhuan.R.id.activity_file_list_all -> {
                if (Build.VERSION.SDK_INT >= 30) {
                    if (!Environment.isExternalStorageManager()) {
                        return
                    }
                }
                selectedTab = 1
                displayList = ArrayList()
                (findViewById<View?>(R.id.activity_file_list_all_select) as CheckBox).setChecked(false)
                (findViewById<View?>(R.id.activity_file_list_all_text) as TextView).text = "全选"
                (findViewById<View?>(R.id.activity_file_list_all_number) as TextView).text = "（已选：0份）"

                showFileList(filterByKeyword(allItems))
            }

            com.example.yinleme.cadzhuanhuan.R.id.activity_file_list_dd -> {
                if (Build.VERSION.SDK_INT >= 30) {
                    if (!Environment.isExternalStorageManager()) {
                        return
                    }
                }
                selectedTab = 4
                displayList = ArrayList()
                (findViewById<View?>(R.id.activity_file_list_all_select) as CheckBox).setChecked(false)
                (findViewById<View?>(R.id.activity_file_list_all_text) as TextView).text = "全选"
                (findViewById<View?>(R.id.activity_file_list_all_number) as TextView).text = "（已选：0份）"

                showFileList(filterByKeyword(dingTalkItems))
            }

            com.example.yinleme.cadzhuanhuan.R.id.activity_file_list_qq -> {
                if (Build.VERSION.SDK_INT >= 30) {
                    if (!Environment.isExternalStorageManager()) {
                        return
                    }
                }
                selectedTab = 3
                displayList = ArrayList()
                (findViewById<View?>(R.id.activity_file_list_all_select) as CheckBox).setChecked(false)
                (findViewById<View?>(R.id.activity_file_list_all_text) as TextView).text = "全选"
                (findViewById<View?>(R.id.activity_file_list_all_number) as TextView).text = "（已选：0份）"

                // The qq tab shows qqItems.
                showFileList(filterByKeyword(qqItems))
            }

            com.example.yinleme.cadzhuanhuan.R.id.activity_file_list_weixin -> {
                if (Build.VERSION.SDK_INT >= 30) {
                    if (!Environment.isExternalStorageManager()) {
                        return
                    }
                }
                selectedTab = 2
                displayList = ArrayList()
                (findViewById<View?>(R.id.activity_file_list_all_select) as CheckBox).setChecked(false)
                (findViewById<View?>(R.id.activity_file_list_all_text) as TextView).text = "全选"
                (findViewById<View?>(R.id.activity_file_list_all_number) as TextView).text = "（已选：0份）"

                // The weixin tab shows fileBeans.
                showFileList(filterByKeyword(fileBeans))
            }
        }
    }

    private fun onChooseFileClick(v: View) {
        // The import button of onCreate starts InToFileActivity without a request code, so nothing
        // comes back through onActivityResult from this path.
        startActivity(
            Intent(
                this,
                InToFileActivity::class.java
            )
        )
    }

    private fun onChooseFile1Click(v: View) {
        // Same as the granted branch of onAllFileClick, but it checks READ_EXTERNAL_STORAGE on
        // every version. Without it, a toast appears and FileFormatUtil.requestStoragePermission
        // asks for it.
        if (ContextCompat.checkSelfPermission(
                this, Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            onEmptyHook()
            val intent: Intent = Intent(
                this,
                AllFileActivity::class.java
            )
            intent.putExtra("type", fileType)
            intent.putExtra("title", fileTitle)
            intent.putExtra("isMerge", isAllChecked)
            intent.putExtra("isFrish", editing)
            intent.putExtra("isFileMerge", inProgress)
            startActivityForResult(intent, 10023)
        } else {
            ToastUtils.show("请先打开存储权限!")
            FileFormatUtil.requestStoragePermission(this)
        }
    }

    /**
     * Close of showCadVersionSelectDialog. It dismisses the shared passwordDialog, whichever sheet
     * it currently shows.
     */
    private fun onFormatDialogCancel(view: View) {
        passwordDialog?.dismiss()
    }

    /**
     * Confirm of showCadVersionSelectDialog: the format goes as "data_format" and the version code
     * as "data_version". finish runs before the sheet is dismissed, and onBatchTaskStarted is an
     * empty hook.
     */
    private fun onFormatDialogConfirm(
        bean: List<FileInForBean>,
        dataFormat: Ref.ObjectRef<String>,
        dataVersion: Ref.ObjectRef<String>,
        view: View
    ) {
        val data = Gson().toJson(bean)
        val intent = Intent(this, PiLiangActivity::class.java)
        intent.putExtra("title", fileTitle)
        intent.putExtra("data", data)
        intent.putExtra("type", fileType)
        intent.putExtra("data_format", dataFormat.element)
        intent.putExtra("data_version", dataVersion.element)
        startActivity(intent)
        finish()
        onBatchTaskStarted()
        passwordDialog?.dismiss()
    }

    private fun onImportDialogCancel(view: View) {
        noFileDialog?.dismiss()
    }

    private fun onImportDialogConfirm(view: View) {
        startActivity(Intent(this, InToFileActivity::class.java))
        noFileDialog?.dismiss()
    }

    private fun onDeleteDialogCancel(view: View) {
        deleteDialog?.dismiss()
    }

    //切换OCR勾选状态
    private fun onOcrCheckClick(box: CheckBox, ocrCheck: Ref.BooleanRef, view: View) {
        // Tapping the row flips the box. Setting isChecked also fires the box's own listener from
        // showOcrDialog, which writes the same value into ocrCheck, so both writes agree.
        if (box.isChecked) {
            box.isChecked = false
            ocrCheck.element = false
        } else {
            box.isChecked = true
            ocrCheck.element = true
        }
    }

    private fun onOcrDialogCancel(view: View) {
        exitDialog?.dismiss()
    }

    /**
     * Sends the files to PiLiangActivity with the OCR choice as the boolean "ocrCheck", which is
     * false unless the box was ticked, then finishes.
     */
    private fun onOcrDialogConfirm(newList: List<FileInForBean>, ocrCheck: Ref.BooleanRef, view: View) {
        val data = Gson().toJson(newList)
        val intent = Intent(this, PiLiangActivity::class.java)
        intent.putExtra("title", fileTitle)
        intent.putExtra("data", data)
        intent.putExtra("type", fileType)
        intent.putExtra("ocrCheck", ocrCheck.element)
        startActivity(intent)
        finish()
        exitDialog?.dismiss()
    }

    private fun onCadToPdfDialogCancel(view: View) {
        passwordDialog?.dismiss()
    }

    /**
     * Called by showCadToPdfSelectDialog with background, its EditText, the files, size, colour
     * mode and DPI. The extras are therefore: size as "data_format_CADtoPDF", colour mode as
     * "color_type", background as "color_value" and DPI as "zhiliang".
     */
    private fun onCadToPdfDialogConfirm(
        colorValue: Ref.ObjectRef<String>,
        colorEdit: EditText,
        bean: List<FileInForBean>,
        dataFormatCadToPdf: Ref.ObjectRef<String>,
        colorType: Ref.ObjectRef<String>,
        quality: Ref.ObjectRef<String>,
        view: View
    ) {
        //自定义背景色时校验输入的色值
        if (colorValue.element == "-1") {
            // A custom colour only has to start with "#". No length is checked, so "#12" passes
            // here while confirmBatchConvert would refuse it. The typed text then replaces "-1" in
            // the shared background holder.
            if (!colorEdit.text.contains("#")) {
                ToastUtils.show("请输入正确的背景颜色色值")
                return
            }
            if (colorEdit.text.subSequence(0, 1).toString() != "#") {
                ToastUtils.show("请输入正确的背景颜色色值")
                return
            }
            if (colorEdit.text.isEmpty()) {
                ToastUtils.show("请输入正确的背景颜色色值")
                return
            }
            colorValue.element = colorEdit.text.toString()
        }
        val data = Gson().toJson(bean)
        val intent = Intent(this, PiLiangActivity::class.java)
        intent.putExtra("title", fileTitle)
        intent.putExtra("data", data)
        intent.putExtra("type", fileType)
        intent.putExtra("data_format_CADtoPDF", dataFormatCadToPdf.element)
        intent.putExtra("color_type", colorType.element)
        intent.putExtra("color_value", colorValue.element)
        intent.putExtra("zhiliang", quality.element)
        startActivity(intent)
        finish()
        onBatchTaskStarted()
        passwordDialog?.dismiss()
    }

    /**
     * Mode radio group of showPdfToCadSelectDialog: the butong id gives "0" and the tong id gives
     * "1". Any other id leaves merge_all unchanged.
     */
    private fun onMergeAllChanged(mergeAll: Ref.ObjectRef<String>, group: RadioGroup, checkedId: Int) {
        if (checkedId != com.example.yinleme.cadzhuanhuan.R.id.dialog_selct_pdftocad_style1_butong) {
            if (checkedId == com.example.yinleme.cadzhuanhuan.R.id.dialog_selct_pdftocad_style1_tong) {
                mergeAll.element = "1"
            }
        } else {
            mergeAll.element = "0"
        }
    }

    private fun onPdfToCadDialogCancel(view: View) {
        passwordDialog?.dismiss()
    }

    /**
     * Confirm of showPdfToCadSelectDialog. It sends the page choice as "page_type", the version
     * code from the merge holder as "data_version", the mode as "merge_all", and the typed pages
     * as "page_value" only for "appoint". No file-count or page check happens on this path.
     */
    private fun onPdfToCadDialogConfirm(
        pageType: Ref.ObjectRef<String>,
        pageValue: Ref.ObjectRef<String>,
        pageEdit: EditText,
        bean: List<FileInForBean>,
        dataFormat: Ref.ObjectRef<String>,
        dataVersion: Ref.ObjectRef<String>,
        mergeAll: Ref.ObjectRef<String>,
        view: View
    ) {
        //仅指定页码时读取输入的页码
        if (pageType.element == "appoint") {
            pageValue.element = pageEdit.text.toString()
        } else {
            pageValue.element = ""
        }
        val data = Gson().toJson(bean)
        val intent = Intent(this, PiLiangActivity::class.java)
        intent.putExtra("title", fileTitle)
        intent.putExtra("data", data)
        intent.putExtra("type", fileType)
        intent.putExtra("data_format", dataFormat.element)
        intent.putExtra("data_version", dataVersion.element)
        intent.putExtra("page_type", pageType.element)
        intent.putExtra("merge_all", mergeAll.element)
        intent.putExtra("page_value", pageValue.element)
        startActivity(intent)
        finish()
        onBatchTaskStarted()
        passwordDialog?.dismiss()
    }

    /**
     * The PDF→CAD confirm of part 6 (the dialog calls onPdfToCadDialogConfirm): mode "0" takes one
     * file, and "appoint" in mode "0" needs a page filter.
     */
    private fun onPdfToCadConfirm(
        bean: List<FileInForBean>,
        data_format: Ref.ObjectRef<String>,
        distill_element: Ref.ObjectRef<String>,
        page_number_filter: Ref.ObjectRef<String>,
        merge: Ref.ObjectRef<String>,
        merge_all: Ref.ObjectRef<String>,
        dialog_selct_style_yemaedit1: EditText
    ) {
        // Example: merge_all "0" with three files stops with a toast, and with one file and
        // "appoint" an empty page box also stops. On success it starts PiLiangActivity, cancels
        // passwordDialog and sets result 1002 without finishing.
        if (merge_all.element == "0") {
            if (bean.count() > 1) {
                ToastUtils.show("请先选择pdf转换方式")
                return
            }
        }
        page_number_filter.element = dialog_selct_style_yemaedit1.text.toString()
        if (merge_all.element == "0") {
            if (distill_element.element == "appoint") {
                if (page_number_filter.element.isEmpty()) {
                    ToastUtils.show("请填写页码过滤条件")
                    return
                }
            }
        }
        val intent = Intent(this, PiLiangActivity::class.java)
        intent.putExtra("title", fileTitle)
        intent.putExtra("data", Gson().toJson(bean))
        intent.putExtra("type", fileType)
        intent.putExtra("data_format", data_format.element)
        intent.putExtra("data_version", merge.element)
        intent.putExtra("page_type", distill_element.element)
        intent.putExtra("merge_all", merge_all.element)
        intent.putExtra("page_value", page_number_filter.element)
        startActivity(intent)
        passwordDialog?.cancel()
        setResult(1002)
    }

    private fun onOfdToImageDialogCancel(view: View) {
        tipDialog?.dismiss()
    }

    /**
     * Confirm of showOfdToImageSelectDialog. It logs an analytics event with the format, sends the
     * files and the format ("jpg" or "png") to PiLiangActivity, finishes, and then dismisses
     * tipDialog.
     */
    private fun onOfdToImageDialogConfirm(dataFormat: Ref.ObjectRef<String>, newList: List<FileInForBean>, view: View) {
        val map = HashMap<String, String>()
        map["geshi"] = dataFormat.element
        map["piliang"] = "批量"
        MobclickAgent.onEvent(this, "click_ofdtoimage_start", map)
        val data = Gson().toJson(newList)
        val intent = Intent(this, PiLiangActivity::class.java)
        intent.putExtra("title", fileTitle)
        intent.putExtra("data", data)
        intent.putExtra("type", fileType)
        intent.putExtra("data_format", dataFormat.element)
        startActivity(intent)
        finish()
        tipDialog?.dismiss()
    }

    /** The OFD→image confirm of part 6 (the dialog calls onOfdToImageDialogConfirm). */
    private fun onOfdToImageConfirm(data_format: Ref.ObjectRef<String>, newList1: List<FileInForBean>) {
        // Unlike onOfdToImageDialogConfirm, this neither logs an event nor finishes. It cancels
        // tipDialog and sets result 1002.
        val intent = Intent(this, PiLiangActivity::class.java)
        intent.putExtra("title", fileTitle)
        intent.putExtra("data", Gson().toJson(newList1))
        intent.putExtra("type", fileType)
        intent.putExtra("data_format", data_format.element)
        startActivity(intent)
        tipDialog?.cancel()
        setResult(1002)
    }

    //拒绝权限后显示无权限布局
    private fun onRefusePermissionClick(view: View) {
        // Records the refusal in isRefusePermission. Later starts then show the no-permission
        // panel instead of the sheet, and the no-file hint opens app settings.
        AppLogger.log("获取isRefusePermission2：" + preferences.getBoolean("isRefusePermission", false))
        preferences.putBoolean("isRefusePermission", true)
        activity_file_list_nofile.visibility = View.GONE
        activity_file_list_merge_layout.visibility = View.GONE
        activity_file_list_seek_layout.visibility = View.GONE
        activity_file_list_nopermission.visibility = View.VISIBLE
        progressDialog?.dismiss()
    }

    //安卓11及以上申请所有文件访问权限
    private fun onGrantPermissionClick(view: View) {
        // Opens the all-files access page for this package with request 30003, but only on API 30
        // and later while access is absent; otherwise nothing happens. A failure to start, such as
        // no activity handling the intent, is logged and the method returns normally.
        try {
            if (Build.VERSION.SDK_INT >= 30 && !Environment.isExternalStorageManager()) {
                val intent = Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION")
                intent.data = Uri.parse(String.format("package:%s", packageName))
                startActivityForResult(intent, 30003)
            }
        } catch (e: Exception) {
            AppLogger.log("requestPermission Exception: " + e.message)
        }
    }

    //切换密码明文/密文显示
    private fun onPasswordEyeClick(pwdEdit: EditText, eyeView: ImageView, view: View) {
        // When isSelectMode is false, the text becomes readable with the open-eye icon; when true,
        // it is masked with the closed-eye icon. The cursor is then put at the end of the text and
        // the flag is flipped for the next tap.
        if (!isSelectMode) {
            val instance = HideReturnsTransformationMethod.getInstance()
            loadThumbnail(R.drawable.open_eye, instance, pwdEdit)
        } else {
            val instance = PasswordTransformationMethod.getInstance()
            loadThumbnail(R.drawable.close_eye, instance, pwdEdit)
        }
        pwdEdit.setSelection(pwdEdit.text.length)
        eyeView.setImageDrawable(thumbnailDrawable)
        isSelectMode = !isSelectMode
    }

    private fun onPasswordDialogCancel(view: View) {
        renameDialog?.dismiss()
    }

    //弹窗关闭时回收眼睛图标的位图
    private fun onPasswordDialogDismiss(eyeView: ImageView, dialog: DialogInterface) {
        // Recycles only the latest eye bitmap and clears the icon. isSelectMode keeps its value
        // for the next dialog.
        if (thumbnailBitmap != null) {
            if (!thumbnailBitmap?.isRecycled!!) {
                thumbnailDrawable?.callback = null
                thumbnailBitmap?.recycle()
                thumbnailBitmap = null
                eyeView.setImageDrawable(null)
            }
        }
    }

    private fun onPasswordDialogConfirm(pwdEdit: EditText, bean: FileInForBean, errorView: TextView, view: View) {
        // An empty field only shows a toast. Otherwise loadPageCount opens the PDF with the typed
        // password, which also fills bean.number when it is -1, and the screen chosen below
        // receives the same password.
        if (pwdEdit.text.toString().isEmpty()) {
            ToastUtils.show("请输入密码!")
        } else {
            try {
                // If loadPageCount throws, nothing below runs: no screen opens, the activity
                // does not finish and the dialog stays open so the user can retry.
                loadPageCount(bean.path, pwdEdit.text.toString(), bean)
                // Routing order: merge (isAllChecked) first, then "fileread". After that, every
                // type except pdftoimage, pdfgetimage and pdfrotate goes to compress, split, sign
                // or PdfToWordActivity, and those three image types go to PdfToImageActivity.
                if (isAllChecked) {
                    if (editing) {
                        val intent = Intent(this, PdfMergeActivity::class.java)
                        intent.putExtra("type", fileType)
                        intent.putExtra("title", fileTitle)
                        intent.putExtra("path", bean.path)
                        intent.putExtra("pwd", pwdEdit.text.toString())
                        startActivity(intent)
                    } else {
                        val intent = Intent()
                        intent.putExtra("path", bean.path)
                        intent.putExtra("pwd", pwdEdit.text.toString())
                        setResult(RESULT_OK, intent)
                    }
                } else if (fileType == "fileread") {
                    val intent = Intent(this, TbsWebviewActivity::class.java)
                    intent.putExtra("path", bean.path)
                    intent.putExtra("password", pwdEdit.text.toString())
                    intent.putExtra("handleType", fileType)
                    intent.putExtra("title", fileTitle)
                    startActivity(intent)
                } else if (fileType != "pdftoimage" && fileType != "pdfgetimage" && fileType != "pdfrotate") {
                    if (fileType == "pdfcompress") {
                        val intent = Intent(this, PdfCompressActivity::class.java)
                        intent.putExtra("data", Gson().toJson(bean))
                        intent.putExtra("password", pwdEdit.text.toString())
                        intent.putExtra("title", fileTitle)
                        intent.putExtra("type", fileType)
                        startActivity(intent)
                    } else if (fileType == "pdfsplit") {
                        // Only a known count of 0 or 1 blocks the split, since -1 stands for not
                        // yet counted. The return keeps both the dialog and the screen open.
                        if (bean.number < 2 && bean.number > -1) {
                            ToastUtils.show("文档页数少于2页,不能进行拆分！")
                            return
                        }
                        val intent = Intent(this, PdfSplitActivity::class.java)
                        intent.putExtra("data", Gson().toJson(bean))
                        intent.putExtra("password", pwdEdit.text.toString())
                        intent.putExtra("title", fileTitle)
                        intent.putExtra("type", fileType)
                        startActivity(intent)
                    } else if (fileType == "pdfsign") {
                        val intent = Intent(this, PdfSignActivity::class.java)
                        intent.putExtra("data", Gson().toJson(bean))
                        intent.putExtra("password", pwdEdit.text.toString())
                        intent.putExtra("title", fileTitle)
                        intent.putExtra("type", fileType)
                        startActivity(intent)
                    } else {
                        val intent = Intent(this, PdfToWordActivity::class.java)
                        intent.putExtra("data", Gson().toJson(bean))
                        intent.putExtra("password", pwdEdit.text.toString())
                        intent.putExtra("title", fileTitle)
                        intent.putExtra("type", fileType)
                        startActivity(intent)
                    }
                } else {
                    val intent = Intent(this, PdfToImageActivity::class.java)
                    intent.putExtra("data", Gson().toJson(bean))
                    intent.putExtra("password", pwdEdit.text.toString())
                    intent.putExtra("title", fileTitle)
                    intent.putExtra("type", fileType)
                    startActivity(intent)
                }
                finish()
                renameDialog?.dismiss()
            } catch (e: Exception) {
                //密码错误时显示提示
                if (e.message.toString().contains("password")) {
                    // An exception whose message contains "password" is treated as a wrong
                    // password and reveals the hint inside the dialog. Any other failure is
                    // reported as a file that cannot be recognised.
                    errorView.visibility = View.VISIBLE
                } else {
                    ToastUtils.show("文件无法识别!")
                }
            }
        }
    }

    fun showCadVersionSelectDialog(bean: List<FileInForBean>) {
        // Selections are held in Ref holders shared with the adapters and click handlers
        val version = Ref.ObjectRef<String>()
        // Each default equals the code of its list's first, checked entry: version "33" and format
        // "dwg". A confirm without any tap sends exactly these.
        version.element = "33"
        val format = Ref.ObjectRef<String>()
        format.element = "dwg"
        val formatNames = listOf("DWG", "DXF")
        val formatCodes = listOf("dwg", "dxf")
        // The short version list holds the first nine entries of the full list. Names and codes
        // are paired by index, so each name list must stay the same length as its code list.
        val versionNames = listOf("2018-2021", "2013-2017", "2010/2011/2012", "2007/2008/2009",
            "2004/2005/2006", "2000/2002", "AutoCAD 14", "AutoCAD 13", "AutoCAD 12")
        val versionCodes = listOf("33", "31", "29", "27", "24", "23", "21", "19", "16")
        val allVersionNames = listOf("2018-2021", "2013-2017", "2010/2011/2012", "2007/2008/2009",
            "2004/2005/2006", "2000/2002", "AutoCAD 14", "AutoCAD 13", "AutoCAD 12", "AutoCAD 9", "AutoCAD 10",
            "AutoCAD 2.6", "AutoCAD 2.5")
        val allVersionCodes = listOf("33", "31", "29", "27", "24", "23", "21", "19", "16", "11", "13", "10", "9")
        val versionAdapter = Ref.ObjectRef<ShowSelectDialogAdapter>()
        val shownVersions = Ref.ObjectRef<MutableList<GuGeTypeBean>>()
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

        // passwordDialog is shared with showCadToPdfSelectDialog and
        // showPdfToCadSelectDialog. Each call swaps in its own
        // layout and listeners, so only the last one shown is live.
        if (passwordDialog == null) {
            passwordDialog = AlertDialog.Builder(this).create()
        }
        passwordDialog?.show()
        passwordDialog?.setCanceledOnTouchOutside(true)
        val window = passwordDialog?.window
        window!!.setContentView(R.layout.dialog_selct_pdftocad_style)
        window.setGravity(Gravity.BOTTOM)
        window.decorView.setPadding(0, 0, 0, 0)
        val attributes = window.attributes
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT
        attributes.horizontalMargin = 0.0f
        window.attributes = attributes
        window.setBackgroundDrawableResource(R.color.transparency)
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
        versionRecyclerView.addItemDecoration(RecycleGridDivider(DensityUtils.dp2px(15f)))
        // CadFormatAdapter receives the holders, not their contents, so it sees shownVersions and
        // versionAdapter as they are set on the following lines even though it is built before
        // them.
        formatRecyclerView.adapter = CadFormatAdapter(formatOptions, format, formatRecyclerView, version,
            shownVersions, versionOptions, versionAdapter, allVersionOptions)
        // markFirstChecked re-marks the first version as checked, in place, and returns the same
        // list, which becomes the version list the adapter shows.
        shownVersions.element = markFirstChecked(versionOptions.element)
        versionAdapter.element = ShowSelectDialogAdapter(shownVersions, version, versionRecyclerView)
        versionRecyclerView.adapter = versionAdapter.element
        imageView.setOnClickListener { onFormatDialogCancel(it) }
        textView.setOnClickListener { onFormatDialogConfirm(bean, format, version, it) }
    }

    /**
     * Overload used when a token exists. It asks for the first page of the file list and shows its
     * total as the converted count. A failure becomes an empty FilesListBean, which leaves the
     * label unchanged, and later errors are ignored.
     */
    fun loadConvertedCount() {
        ApiClient.getApi()
            .getFilesList("", "1", "1", "", "", "", -1)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { FilesListBean() }
            .doOnNext {
                if (it != null && it.code == 1 && it.data != null) {
                    (findCachedView(R.id.activity_file_list_yizhuannumber) as TextView)
                        .text = it.data.total
                }
            }
            .doOnError { }
            .subscribe()
    }

    /**
     * Bottom sheet that offers import through InToFileActivity. The dialog object is created once
     * and reused on later calls.
     */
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
        imageView.setOnClickListener { onImportDialogCancel(it) }
        textView.setOnClickListener { onImportDialogConfirm(it) }
    }

    /**
     * Returns the live list, so changes by the caller are seen here.
     */
    fun getDocumentFiles() = documentFiles

    /**
     * Shown by the pdfdecode branch of openFileByType when the PDF opens without a password. Its
     * only button closes it.
     */
    fun showNoPwdDialog() {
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
            .setOnClickListener { onDeleteDialogCancel(it) }
    }

    fun getSizeItems() = sizeItems

    fun getBackgroundItems() = backgroundItems

    fun showOcrDialog(newList1: List<FileInForBean>) {
        // ref starts false, so OCR is off unless the box or its row is tapped. The row and the box
        // both write to ref, so a tap on either keeps them in step.
        val ref = Ref.BooleanRef()
        if (exitDialog == null) {
            exitDialog = AlertDialog.Builder(this).create()
        }
        exitDialog?.show()
        exitDialog?.setCanceledOnTouchOutside(true)
        val window = exitDialog?.window
        window!!.setContentView(R.layout.dialog_selct_ocr_style)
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
        linearLayout.setOnClickListener { onOcrCheckClick(checkBox, ref, it) }
        checkBox.setOnCheckedChangeListener { _, isChecked -> ref.element = isChecked }
        imageView.setOnClickListener { onOcrDialogCancel(it) }
        textView.setOnClickListener { onOcrDialogConfirm(newList1, ref, it) }
    }

    fun showCadToPdfSelectDialog(bean: List<FileInForBean>) {
        // Selections are held in Ref holders shared with the adapters and click handlers
        val dpi = Ref.ObjectRef<String>()
        // Each default equals the code of the entry checked at index 0; a size's code is its
        // label, e.g. "1152*864".
        dpi.element = "100"
        val colorMode = Ref.ObjectRef<String>()
        colorMode.element = "1"
        val background = Ref.ObjectRef<String>()
        background.element = "#FFFFFF"
        val size = Ref.ObjectRef<String>()
        size.element = "1152*864"
        // Sizes are width*height labels and are sent as written, for example "1920*1080". The
        // first one is the default.
        val sizeNames = listOf("1152*864", "800*600", "1024*768", "1280*720", "1280*800", "1280*960",
            "1280*1024", "1366*768", "1400*1050", "1440*900", "1600*1200",
            "1680*1050", "1920*1080", "1920*1200", "2048*1536", "2560*1600",
            "2560*1920", "4096*2160", "5120*2880", "7680*4320", "10240*4320")
        val colorModeNames = listOf("彩色", "黑白")
        val colorModeCodes = listOf("1", "0")
        val backgroundNames = listOf("白色", "黑色", "自定义颜色")
        val backgroundCodes = listOf("#FFFFFF", "#000000", "-1")
        val dpiNames = listOf("100 DPI", "300 DPI", "400 DPI", "600 DPI",
            "720 DPI", "1200 DPI", "2400 DPI", "4800 DPI")
        val dpiCodes = listOf("100", "300", "400", "600", "720", "1200",
            "2400", "4800")

        val sizeOptions = Ref.ObjectRef<MutableList<GuGeTypeBean>>()
        sizeOptions.element = ArrayList()
        val colorModeOptions = Ref.ObjectRef<MutableList<GuGeTypeBean>>()
        colorModeOptions.element = ArrayList()
        // The full size list stays local. Only the result of markFirstChecked is held in sizeOptions
        // for the adapter.
        val allSizeOptions = mutableListOf<GuGeTypeBean>()
        val backgroundOptions = Ref.ObjectRef<MutableList<GuGeTypeBean>>()
        backgroundOptions.element = ArrayList()
        val dpiOptions = Ref.ObjectRef<MutableList<GuGeTypeBean>>()
        dpiOptions.element = ArrayList()

        sizeNames.forEachIndexed { i, str ->
            val guGeTypeBean = GuGeTypeBean()
            guGeTypeBean.name = str
            guGeTypeBean.code = str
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
        val sizeDivider = RecycleGridDivider(DensityUtils.dp2px(20f))
        sizeRecyclerView.addItemDecoration(sizeDivider)
        val qualityDivider = RecycleGridDivider(DensityUtils.dp2px(20f))
        qualityRecyclerView.addItemDecoration(qualityDivider)
        val colorLayoutManager = GridLayoutManager(this, 4)
        val bgLayoutManager = GridLayoutManager(this, 3)
        colorRecyclerView.layoutManager = colorLayoutManager
        bgRecyclerView.layoutManager = bgLayoutManager
        val colorAdapter = ShowSelectDialogAdapter(colorModeOptions, colorMode, colorRecyclerView)
        colorRecyclerView.adapter = colorAdapter
        val bgAdapter = ShowSelectDialogAdapter(backgroundOptions, background, bgRecyclerView, editText)
        bgRecyclerView.adapter = bgAdapter
        sizeOptions.element = markFirstChecked(allSizeOptions)
        val sizeAdapter = ShowSelectDialogAdapter(sizeOptions, size, sizeRecyclerView)
        sizeRecyclerView.adapter = sizeAdapter
        val qualityAdapter = ShowSelectDialogAdapter(dpiOptions, dpi, qualityRecyclerView)
        qualityRecyclerView.adapter = qualityAdapter
        imageView.setOnClickListener { onCadToPdfDialogCancel(it) }
        textView.setOnClickListener {
            onCadToPdfDialogConfirm(background, editText, bean, size, colorMode, dpi, it)
        }
    }

    // Counts the files whose name has one of the type's endings and contains the search text.
    fun countItems(
        list: List<FileInForBean>
    ): Int {
        // Each file counts at most once: the inner loop stops at the first suffix that appears in
        // the upper-cased name and also passes the search test. The suffix may appear anywhere in
        // the name, not only at the end. Example: with a suffix "PDF" and an empty search box,
        // both "report.pdf" and "pdf_notes.txt" count.
        var mutableList: MutableList<FileInForBean> = mutableListOf()
        list.forEachIndexed { index, fileInForBean ->
            for (s in ToolRegistry.getInstance().getSuffixByName(fileType).split("/")) {
                if (fileInForBean.name.uppercase(Locale.getDefault()).contains(s)) {
                    if (fileInForBean.name.uppercase(Locale.getDefault())
                            .contains(findViewById<EditText>(com.example.yinleme.zhuanzhuandashi.R.id.activity_file_list_edit).text.toString()
                                .uppercase(Locale.getDefault()))
                        ) {
                        mutableList.add(fileInForBean)
                        break
                    }
                }
            }
        }
        return mutableList.size
    }

    @SuppressLint("MissingInflatedId")
    fun showPdfToCadSelectDialog(
        bean: List<FileInForBean>
    ) {
        // The adapters write the user's choices back into these holders.
        val merge = Ref.ObjectRef<String>()
        // merge holds the CAD version code, data_format the output format, distill_element the
        // page choice, page_number_filter the typed pages and merge_all the conversion mode. All
        // of them are read when the confirm button is tapped.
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
        // Names and codes are paired by index in each list pair, and the entry at index 0 of every
        // list starts checked.
        val mName4 = listOf("转换每一页", "转换奇数页", "转换偶数页", "转换指定页")
        val mCode4 = listOf("all", "odd", "even", "appoint")
        val mName7 = listOf("DWG", "DXF")
        val mCode7 = listOf("dwg", "dxf")
        val mName1 = listOf("2018-2021", "2013-2017", "2010/2011/2012", "2007/2008/2009", "2004/2005/2006", "2000/2002", "AutoCAD 14", "AutoCAD 13", "AutoCAD 12")
        val mCode1 = listOf("33", "31", "29", "27", "24", "23", "21", "19", "16")
        val mName2 = listOf("2018-2021", "2013-2017", "2010/2011/2012", "2007/2008/2009", "2004/2005/2006", "2000/2002", "AutoCAD 14", "AutoCAD 13", "AutoCAD 12", "AutoCAD 9", "AutoCAD 10", "AutoCAD 2.6", "AutoCAD 2.5")
        val mCode2 = listOf("33", "31", "29", "27", "24", "23", "21", "19", "16", "11", "13", "10", "9")
        val versionAdapter = Ref.ObjectRef<ShowSelectDialogAdapter>()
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
        val window: Window = passwordDialog!!.window!!
        window.setContentView(R.layout.dialog_selct_pdftocad_style1)
        window.setGravity(Gravity.BOTTOM)
        window.decorView.setPadding(0, 0, 0, 0)
        val lp: WindowManager.LayoutParams = window.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.horizontalMargin = 0f
        window.attributes = lp
        window.setBackgroundDrawableResource(R.color.transparency)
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
        // The page-choice adapter also receives the page EditText. Its text is read only on
        // confirm, and only for "appoint".
        dialog_selct_style_rv.adapter = ShowSelectDialogAdapter(secai, distill_element, dialog_selct_style_rv, dialog_selct_style_yemaedit1)
        activity_cadtoimage_geshi_rv.adapter = CadFormatAdapter(mCode3, data_format, activity_cadtoimage_geshi_rv, merge, distill_all, textAll, versionAdapter, distill_bbh)
        // CadFormatAdapter was handed the distill_all and versionAdapter holders rather than their
        // contents. It therefore sees the values set here and on the next line, even though it was
        // built before them.
        distill_all.element = markFirstChecked(textAll.element)
        versionAdapter.element = ShowSelectDialogAdapter(distill_all, merge, activity_cadtoimage_secai_rv)
        activity_cadtoimage_secai_rv.adapter = versionAdapter.element
        dialog_selct_pdftocad_style1_fangshi.setOnCheckedChangeListener { group, checkedId ->
            onMergeAllChanged(merge_all, group, checkedId)
        }
        dialog_selct_pdftocad_style_x.setOnClickListener {
            onPdfToCadDialogCancel(it)
        }
        dialog_selct_pdftocad_style_zhuanhuan.setOnClickListener {
            onPdfToCadDialogConfirm(distill_element, page_number_filter, dialog_selct_style_yemaedit1, bean, data_format, merge, merge_all, it)
        }
    }

    @SuppressLint("MissingInflatedId")
    fun showOfdToImageSelectDialog(
        newList1: List<FileInForBean>
    ) {
        // Two formats, jpg and png, with jpg checked and set as the default. data_format is shared
        // with the adapter and read on confirm.
        val mName4 = listOf("jpg", "png")
        val mCode4 = listOf("jpg", "png")
        val data_format = Ref.ObjectRef<String>()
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
        dialog_selct_ofd2image_style_title.text = fileTitle
        val gridLayoutManagerf: GridLayoutManager = GridLayoutManager(this, 4)
        dialog_selct_ofd2image_style_rv.addItemDecoration(
                RecycleGridDivider(
                        DensityUtils.dp2px (15f),
                )
        )
        dialog_selct_ofd2image_style_rv.layoutManager = gridLayoutManagerf
        val listDpi = Ref.ObjectRef<MutableList<GuGeTypeBean>>()
        listDpi.element = mutableListOf()
        for (i in 0 until mName4.count()) {
            val bean = GuGeTypeBean()
            bean.name = mName4[i]
            bean.code = mCode4[i]
            if (i == 0) {
                bean.setCheck(true)
            }
            listDpi.element.add(bean)
        }
        dialog_selct_ofd2image_style_rv.adapter = ShowSelectDialogAdapter(listDpi, data_format, dialog_selct_ofd2image_style_rv)
        dialog_selct_ofd2image_style_x.setOnClickListener {
            onOfdToImageDialogCancel(it)
        }
        dialog_selct_ofd2image_style_zhuanhuan.setOnClickListener {
            onOfdToImageDialogConfirm(data_format, newList1, it)
        }
    }

    /** The storage access sheet; refusing shows the no-permission panel, granting opens all-files access. */
    @SuppressLint("MissingInflatedId")
    override fun showStoragePermissionDialog() {
        // Tapping outside cannot close the sheet. Cancel records the refusal and OK opens the
        // all-files access page. OK leaves the sheet open; onActivityResult closes it once access
        // is granted under request 30003.
        if (progressDialog == null) {
            progressDialog = AlertDialog.Builder(this).create()
        }
        progressDialog?.show()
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
        dialog_permissoon_image.setImageDrawable(ContextCompat.getDrawable(this, BuildConfig.ABOUT))
        dialog_permissoon_title.text = getString(R.string.title_name)
        dialog_permissoon_content.text = "为了快速查看和保存文档、照片，请允许${getString(R.string.title_name)}访问设备上的文件。"
        dialog_permissoon_cancel.setOnClickListener {
            onRefusePermissionClick(it)
        }
        dialog_permissoon_ok.setOnClickListener {
            onGrantPermissionClick(it)
        }
    }

    fun loadUserInfo(
    ) {
        // Copies the user profile into App's static fields and stores isVip in preferences, which
        // onCreate reads to hide the ad. App.fileMaxSize, the VIP cap used by onSelectAllChanged,
        // is set here only for a VIP with package rights, so a selection made before this reply
        // arrives uses the earlier value.
        ApiClient.getApi().getUserInfo(app.getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn { MyBean() }
                .doOnNext {
                    val myBean = it
                    if (myBean != null) {
                        if (myBean.code == 1) {
                            if (myBean.data != null) {
                                App.isVip = myBean.data!!.getIsvip()
                                App.vipType = myBean.data!!.getVip_type()
                                App.vipTimes = myBean.data!!.getVip_times()
                                App.freeTimes = myBean.data!!.getFree_times()
                                App.getInstance().setAccount(myBean.data!!.getUser_id())
                                App.nickname = myBean.data!!.getNickname()
                                App.avatar = myBean.data!!.getAvatar()
                                App.haveSingledayPackage = myBean.data!!.getHave_singleday_package()
                                App.mobile = myBean.data!!.getMobile()
                                preferences.putString("isVip", App.isVip)
                                if (myBean.data!!.getIsvip() == "1") {
                                    if (myBean.data!!.getVip() != null) {
                                        App.vipName = myBean.data!!.getVip().getName()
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

    /*根据文件打开新界面*/
    fun openFileByType(bean: FileInForBean) {
        // Routes one file by fileType. PDF-based types first call loadPageCount with no password.
        // Success opens the tool screen and finishes; a failure whose message mentions "password"
        // opens showPasswordDialog; any other failure only closes the loading dialog. Other types
        // open their screen directly.
        when (fileType) {
            "fileread" -> {
                // For "fileread", only files whose detected type contains PDF are test-opened.
                // Other files go straight to the reader with an empty password.
                when (FileFormatUtil.getFileType(bean.path).uppercase(Locale.getDefault()).contains("PDF")) {
                    true -> {
                        try {
                            loadPageCount(bean.path, "", bean)
                            val intent = Intent(
                                this,
                                TbsWebviewActivity::class.java
                            )
                            intent.putExtra("path", bean.path)
                            intent.putExtra("password", "")
                            intent.putExtra("title", fileTitle)
                            intent.putExtra("handleType", fileType)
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
                        intent.putExtra("title", fileTitle)
                        intent.putExtra("handleType", fileType)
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
                    intent.putExtra("title", fileTitle)
                    intent.putExtra("type", fileType)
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
                val intent = Intent(
                    this,
                    PdfToImageActivity::class.java
                )
                intent.putExtra("data", Gson().toJson(bean))
                intent.putExtra("password", "")
                intent.putExtra("type", fileType)
                intent.putExtra("title", fileTitle)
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
                    intent.putExtra("title", fileTitle)
                    intent.putExtra("type", fileType)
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
                    intent.putExtra("title", fileTitle)
                    intent.putExtra("type", fileType)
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
                intent.putExtra("type", fileType)
                intent.putExtra("title", fileTitle)
                startActivity(intent)
                dismissLoadingDialog()
                finish()
            }

            "pdfsplit" -> {
                try {
                    // loadPageCount fills number only while it is -1, so -1 stands for not yet
                    // counted. A known count below 2 stops at once; -1 triggers loading and the
                    // same test again. Example: -1 that becomes 1 stops, while -1 that becomes 5
                    // opens PdfSplitActivity.
                    if (bean.number < 2 && bean.number > -1) {
                        ToastUtils.show("文档页数少于2页,不能进行拆分！")
                    } else {
                        loadPageCount(bean.path, "", bean)
                        if (bean.number < 2 && bean.number > -1) {
                            ToastUtils.show("文档页数少于2页,不能进行拆分！")
                        } else {
                            val intent = Intent(
                                this,
                                PdfSplitActivity::class.java
                            )
                            intent.putExtra("data", Gson().toJson(bean))
                            intent.putExtra("password", "")
                            intent.putExtra("title", fileTitle)
                            intent.putExtra("type", fileType)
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
                // A PDF that opens with an empty password is not protected, so the no-password
                // hint appears instead of a decode screen, and the list stays open.
                try {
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
                intent.putExtra("title", fileTitle)
                intent.putExtra("type", fileType)
                startActivity(intent)
                dismissLoadingDialog()
                finish()
            }

            // The list stays open under the reader.
            "cadlocallist" -> {
                val intent = Intent(
                    this,
                    TbsWebviewActivity::class.java
                )
                intent.putExtra("path", bean.path)
                intent.putExtra("title", fileTitle)
                intent.putExtra("handleType", fileType)
                startActivity(intent)
            }

            "filepack" -> {
                val intent = Intent(
                    this,
                    ZipFileActivity::class.java
                )
                intent.putExtra("data", Gson().toJson(bean))
                intent.putExtra("title", fileTitle)
                intent.putExtra("type", fileType)
                startActivity(intent)
                dismissLoadingDialog()
                finish()
            }

            "heic2img" -> {
                // These four image types open ImageGeShiActivity with data, an empty password and
                // the title, but without a "type" extra.
                val intent = Intent(
                    this,
                    ImageGeShiActivity::class.java
                )
                intent.putExtra("data", Gson().toJson(bean))
                intent.putExtra("password", "")
                intent.putExtra("title", fileTitle)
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
                intent.putExtra("title", fileTitle)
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
                intent.putExtra("title", fileTitle)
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
                intent.putExtra("title", fileTitle)
                startActivity(intent)
                dismissLoadingDialog()
                finish()
            }

            else -> {
                // Any other type: PDFs are test-opened as above, and an exception whose message
                // mentions "signature" also shows a toast.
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
                            intent.putExtra("title", fileTitle)
                            intent.putExtra("type", fileType)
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
                        // For 解压文件, a file whose type ToolRegistry.isCompressedSuffix accepts
                        // stops here with a toast. Other files open PdfToWordActivity, and for
                        // that title this list stays open afterwards.
                        if (fileTitle.equals("解压文件")) {
                            when (ToolRegistry.getInstance().isCompressedSuffix(FileFormatUtil.getFileType(bean.path))) {
                                true -> {
                                    ToastUtils.show("该文件不支持解压!")
                                    return
                                }
                                else -> {}
                            }
                        }
                        val intent = Intent(
                            this,
                            PdfToWordActivity::class.java
                        )
                        intent.putExtra("data", Gson().toJson(bean))
                        intent.putExtra("password", "")
                        intent.putExtra("title", fileTitle)
                        intent.putExtra("type", fileType)
                        startActivity(intent)
                        dismissLoadingDialog()
                        if (fileTitle.equals("解压文件")) {
                        } else {
                            finish()
                        }
                    }
                }
            }
        }
    }

    /**
     * The choices live in local vars captured by the adapters and listeners below. Each show
     * starts again from the defaults, and the confirm button passes their current values to
     * confirmBatchConvert.
     */
    fun showCadStyleDialog(newList1: List<FileInForBean>) {
        //格式
        var geChuvalue = "jpg"

        //cad颜色空间
        var secainValue = "1"

        //设置-背景颜色值
        var bgValue = "#FFFFFF"

        // Quality code, one of "100", "50" or "0" from zhiliangValue.
        var zhilianValue = "100"

        //设置-分辨率 (a size's code is its label)
        var sizeValue = "1152*864"

        //格式
        val geshiName: List<String> =
            listOf("JPG", "BMP", "JPEG", "PNG", "WMF", "TIF", "EMF", "GIF")

        val geshiValue: List<String> =
            listOf("jpg", "bmp", "jpeg", "png", "wmf", "tif", "emf", "gif")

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

        // 当前格式列表，随颜色空间切换
        var geshiData: List<GuGeTypeBean> = ArrayList()

        // Kept in a variable so that the colour-mode adapter can refresh the format grid after it
        // replaces geshiData.
        var AddAction2: RecyclerView.Adapter<RecyclerView.ViewHolder>? = null

        // filterDialog is reused. The layout and every adapter are rebuilt on each call, so no
        // selection carries over.
        if (filterDialog == null) {
            filterDialog = AlertDialog.Builder(
                this
            ).create()
        }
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
        window.setBackgroundDrawableResource(R.color.transparency)
        window.clearFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
        )
        val iv_out = window.findViewById<ImageView>(R.id.dialog_selct_cad_style_x)
        val zhuanhuan = window.findViewById<TextView>(R.id.dialog_selct_style_cad_zhuanhuan)
        val title = window.findViewById<TextView>(R.id.dialog_selct_cad_style_title)
        val geshi = window.findViewById<RecyclerView>(R.id.dialog_selct_style_cad_geshi_rv)
        val secai = window.findViewById<RecyclerView>(R.id.dialog_selct_style_cad_secai_rv)
        val secaicad = window.findViewById<RecyclerView>(R.id.dialog_selct_style_cad_bg_rv)
        val diyyansechi =
            window.findViewById<EditText>(R.id.dialog_selct_style_cad_bg_edit)

        val zhiliang = window.findViewById<RecyclerView>(R.id.dialog_selct_style_cad_zhiliang_rv)
        val size = window.findViewById<RecyclerView>(R.id.dialog_selct_style_cad_daxiao_rv)

        title.text = fileTitle
        // The format and colour-mode grids use 4 columns, background and size 3, and quality 4.
        // Only the size and format grids get the 15 dp divider.
        val woFgl1 = GridLayoutManager(this, 4)
        val woFgl2 = GridLayoutManager(this, 4)
        val woFgl3 = GridLayoutManager(this, 3)
        val zhiliangFgl = GridLayoutManager(this, 4)
        val sizeFgl = GridLayoutManager(this, 3)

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

        // Every list is built with its first entry checked, which matches the defaults above: jpg,
        // colour "1", "#FFFFFF", "100" and "1152*864".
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
            bean.code = values
            if (index == 0) {
                bean.check = true
            }
            sizeData.add(bean)
        }

        // geshiData starts as the full format list including GIF. The colour-mode adapter swaps it
        // with the list without GIF.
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
                item.isSelected = bean.check == true
                // A tap clears every entry of the list, checks the tapped one and updates the
                // value var before refreshing, so exactly one entry stays checked.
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
                    // Example: switching to 黑白 ("0") while GIF is selected moves the format back
                    // to "jpg", because data0 has no GIF and its first entry is re-marked.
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
                    // passed to confirmBatchConvert.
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
            dismissFilterDialog(it)
        })
        zhuanhuan.setOnClickListener(View.OnClickListener {
            // Argument order matters: bgValue is the colour value, diyyansechi the custom colour
            // field, geChuvalue the format, secainValue the colour type, zhilianValue the quality
            // and sizeValue the image size.
            confirmBatchConvert(
                bgValue,
                diyyansechi,
                newList1,
                geChuvalue,
                secainValue,
                zhilianValue,
                sizeValue,
                it
            )
        })
    }

    /**
     * Returns fileType, the "type" extra this screen was started with.
     */
    public fun getHandleType(): String {
        return fileType
    }

    /**
     * Reports isScaning, not the inProgress merge flag.
     */
    public fun isInProgress(): Boolean {
        return isScaning
    }

    /**
     * Page-range, quality and merge-style sheet for the to-image tools. The defaults are page type
     * "all", quality "100" and merge "0"; onPageConfirmClick reads the holders at the moment of
     * the tap.
     */
    fun showSelectDialog(newList1: List<FileInForBean>) {
        val newSubListName = listOf("转换每一页", "转换奇数页", "转换偶数页", "转换指定页")
        val newSubListType = listOf("all", "odd", "even", "appoint")
        // Shared with the listeners below, which update these values
        val page_type = Ref.ObjectRef<String>()
        page_type.element = "all"
        val page_value = Ref.ObjectRef<String>()
        page_value.element = ""
        val merge_all = Ref.ObjectRef<String>()
        merge_all.element = "0"
        val data_quality = Ref.ObjectRef<String>()
        data_quality.element = "100"
        val mList = Ref.ObjectRef<ArrayList<GuGeTypeBean>>()
        mList.element = ArrayList()
        if (pageDialog == null) {
            pageDialog = AlertDialog.Builder(this@FileListActivity).create()
        }
        pageDialog?.show()
        pageDialog?.setCanceledOnTouchOutside(true)
        val window = pageDialog?.window
        window!!.setContentView(R.layout.dialog_selct_style)
        window.setGravity(Gravity.BOTTOM)
        val view: View = window!!.getDecorView()
        view.setPadding(0, 0, 0, 0)
        val params = window!!.getAttributes()
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.horizontalMargin = 0.0f
        window!!.setAttributes(params)
        window!!.setBackgroundDrawableResource(R.color.transparency)
        window!!.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        val dismiss = window!!.findViewById<ImageView>(R.id.dialog_selct_style_x)
        val comfirm = window!!.findViewById<TextView>(R.id.dialog_selct_style_zhuanhuan)
        val tittle = window!!.findViewById<TextView>(R.id.dialog_selct_style_title)
        val rv_style = window!!.findViewById<RecyclerView>(R.id.dialog_selct_style_rv)
        val rg_zhiliang = window!!.findViewById<RadioGroup>(R.id.dialog_selct_style_zhiliang)
        val rg_fangshi = window!!.findViewById<RadioGroup>(R.id.adialog_selct_style_fangshi)
        val yemaEdit = window!!.findViewById<EditText>(R.id.dialog_selct_style_yemaedit)
        tittle.setText(fileTitle)
        val layoutManager = GridLayoutManager(this@FileListActivity, 3)
        rv_style.addItemDecoration(RecycleGridDivider(DensityUtils.dp2px(15.0f)))
        rv_style.setLayoutManager(layoutManager)
        newSubListName.forEachIndexed { i, s ->
            val guGeTypeBean = GuGeTypeBean()
            guGeTypeBean.name = s
            guGeTypeBean.code = newSubListType[i]
            if (i == 0) {
                guGeTypeBean.isCheck = true
            }
            mList.element.add(guGeTypeBean)
        }
        val adapter = ShowSelectDialogAdapter(mList, page_type, rv_style, yemaEdit)
        rv_style.setAdapter(adapter)
        rg_zhiliang.setOnCheckedChangeListener { group, checkedId ->
            onQualityChecked(data_quality, group, checkedId)
        }
        rg_fangshi.setOnCheckedChangeListener { group, checkedId ->
            onMergeStyleChecked(merge_all, group, checkedId)
        }

        dismiss.setOnClickListener { view -> dismissPageDialog(view) }

        comfirm.setOnClickListener { view ->
            onPageConfirmClick(page_type, page_value, yemaEdit, newList1, merge_all, data_quality, view)
        }
    }

    /**
     * Checks index 0 and unchecks every other entry, in place, and returns the same list. Example:
     * [A, B, C] with B checked becomes A checked and B and C unchecked. An empty list comes back
     * unchanged.
     */
    public fun checkFirstOnly(mlist: List<GuGeTypeBean>): List<GuGeTypeBean> {
        val newDatas = ArrayList<GuGeTypeBean>()
        mlist.forEachIndexed { index, value ->
            if (index ==0){
                value.isCheck = true
            }else{
                value.isCheck = false
            }
        }
        return mlist
    }

    /**
     * Same in-place reset for a MutableList. Callers store the returned reference, which is the
     * argument itself.
     */
    public fun markFirstChecked(mlist: MutableList<GuGeTypeBean>): MutableList<GuGeTypeBean> {
        mlist.forEachIndexed { index, value ->
            if (index ==0){
                value.isCheck = true
            }else{
                value.isCheck = false
            }
        }
        return mlist
    }

    /**
     * Opens the PDF with iText's PdfReader, passing the password as UTF-8 bytes, or null when
     * sourcePwd is null. A PDF that cannot be opened with that password makes the constructor
     * throw, and callers use this to decide on the password dialog. bean's page count is written
     * only while it is -1, so a known count is kept.
     */
    @Throws(IOException::class)
    fun loadPageCount(newPdfSavePath: String, sourcePwd: String?, bean: FileInForBean) {
        val sourcePdf = PdfReader(newPdfSavePath, sourcePwd?.toByteArray(Charsets.UTF_8))
        if (bean.getNumber() == -1) {
            bean.setNumber(sourcePdf.getNumberOfPages())
        }
    }

    /** Hook with nothing to do here. */
    private fun onEmptyHook() {}

    /** Hook with nothing to do here. */
    private fun onBatchTaskStarted() {}

    /**
     * Writes multi into the selected counter label as given.
     */
    public fun showSelectedCount(multi:Int){
        (findCachedView(R.id.activity_file_list_all_number) as TextView).setText("（已选："+multi+"份）")
    }
    fun showQualityDialog(newList: List<FileInForBean>) {
        // Shared with the seek bar listener, which updates the value
        val size = Ref.ObjectRef<String>()
        // size starts at "70" and follows the seek bar only once the bar moves. The number label
        // is updated at the same time.
        size.element = "70"
        if (moreDialog == null) {
            moreDialog = AlertDialog.Builder(this@FileListActivity).create()
        }
        moreDialog?.show()
        moreDialog?.setCanceledOnTouchOutside(true)
        val window = moreDialog!!.window
        window!!.setContentView(R.layout.dialog_selct_com_style)
        window.setGravity(Gravity.BOTTOM)
        val view: View = window.decorView
        view.setPadding(0, 0, 0, 0)
        val params = window.attributes
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.horizontalMargin = 0.0f
        window.attributes = params
        window.setBackgroundDrawableResource(R.color.transparency)
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        val dismiss = window.findViewById<ImageView>(R.id.dialog_selct_style_x)
        val comfirm = window.findViewById<TextView>(R.id.dialog_selct_style_zhuanhuan)
        val sb_quality = window.findViewById<SeekBar>(R.id.dialog_selct_style_seekbar)
        val quality_number = window.findViewById<TextView>(R.id.dialog_selct_style_number)
        sb_quality.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                size.element = progress.toString()
                quality_number.text = progress.toString()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        dismiss.setOnClickListener { view -> dismissMoreDialog(view) }
        comfirm.setOnClickListener { view -> openSizeCompressBatch(newList,size,view) }
    }

    /**
     * 输入密码的弹框
     */
    fun showPasswordDialog(bean: FileInForBean) {
        // Used by openFileByType when a PDF needs a password. renameDialog is reused, and its eye,
        // cancel, dismiss and OK actions go to the onPassword methods. Unlike showPwdEditDialog,
        // closing this dialog does not finish the screen.
        if (renameDialog == null) {
            renameDialog = AlertDialog.Builder(this).create()
        }
        renameDialog?.show()
        renameDialog?.setCanceledOnTouchOutside(true)
        renameDialog?.setCancelable(true)
        val window = renameDialog?.window
        window!!.setContentView(R.layout.dialog_pwd_edit)
        window.setBackgroundDrawableResource(R.color.transparency)
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        val text = window.findViewById<View>(R.id.dialog_pwd_edit_edit) as EditText
        val image = window.findViewById<View>(R.id.dialog_pwd_edit_image) as ImageView
        val ok = window.findViewById<View>(R.id.dialog_pwd_edit_ok) as TextView
        val hint = window.findViewById<View>(R.id.dialog_pwd_edit_hint) as TextView
        val cancel = window.findViewById<View>(R.id.dialog_pwd_edit_cancel) as TextView
        image.setOnClickListener { onPasswordEyeClick(text, image, it) }
        cancel.setOnClickListener { onPasswordDialogCancel(it) }
        renameDialog?.setOnDismissListener { onPasswordDialogDismiss(image, it) }
        ok.setOnClickListener { onPasswordDialogConfirm(text, bean, hint, it) }
    }

}
