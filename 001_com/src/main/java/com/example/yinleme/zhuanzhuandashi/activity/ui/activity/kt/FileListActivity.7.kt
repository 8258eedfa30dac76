package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.yinleme.cadzhuanhuan.R
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.widget.MyRecyclerViewDivider

import java.io.File

import kotlinx.android.synthetic.main.activity_file_list.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import unnamed.AppLogger
import unnamed.AppStateUtils
import unnamed.DensityUtils
import unnamed.FileFormatUtil
import unnamed.FileListEvent
import unnamed.FileListPresenter
import unnamed.PageStatistics
import unnamed.PermissionHelper
import unnamed.ToolRegistry

class FileListActivity : BaseActivity<FileListPresenter>() {
    private var isBatch = false
    private var progressDialog: AlertDialog? = null
    var adapter: BaseQuickAdapter<*, *>? = null
    private var permissionDialog: AlertDialog? = null
    private var tipDialog: AlertDialog? = null
    private var confirmDialog: AlertDialog? = null
    private var isAllChecked = false
    private var editing = false
    private var inProgress = false
    private var sourceFiles: MutableList<Any> = ArrayList()
    private var downloadFiles: MutableList<Any> = ArrayList()
    private var allSourceFiles: MutableList<Any> = ArrayList()
    private var appFiles: MutableList<Any> = ArrayList()
    private var appPendingFiles: MutableList<Any> = ArrayList()
    private var dingTalkFiles: MutableList<Any> = ArrayList()
    private var dingTalkPendingFiles: MutableList<Any> = ArrayList()
    private var qqFiles: MutableList<Any> = ArrayList()
    private var formatItems: MutableList<Any> = ArrayList()
    private var pendingFiles: MutableList<Any> = ArrayList()
    private var cadFiles: MutableList<Any> = ArrayList()
    private var documentFiles: MutableList<Any> = ArrayList()
    private var colorItems: MutableList<Any> = ArrayList()
    private var dpiItems: MutableList<Any> = ArrayList()
    var otherScanFiles: MutableList<Any> = ArrayList()
    private var allFiles: MutableList<Any> = ArrayList()
    private var fileType = ""
    var title = ""
    var selectedTab = 1
    private var columnCount = 5
    var selectedPosition = -1


    //权限
    private val permissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)


    /**
     * Any FileListEvent closes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun mainEvent(fileListEvent: FileListEvent) {
        finish()
    }




    private var passwordDialog: AlertDialog? = null

    /**
     * 输入密码的弹框
     */
    fun showPwdEditDialog(bean: FileInForBean){
        // The dialog is created once and reused. Its listeners are set again on every call, so
        // they always refer to the latest bean.
        if (passwordDialog == null) {
            passwordDialog = AlertDialog.Builder(this).create()
        }
        // The dialog is shown before its window content is replaced. The views below are looked up
        // only after setContentView, so this order must stay.
        passwordDialog?.show()
        passwordDialog?.setCanceledOnTouchOutside(true)
        passwordDialog?.setCancelable(true)
        val window = passwordDialog?.window
        window!!.setContentView(R.layout.dialog_pwd_edit)
        window.setBackgroundDrawableResource(R.color.transparency)
        // Clearing these two flags lets the EditText take focus and raise the soft keyboard inside
        // the AlertDialog.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        val text = window.findViewById<View>(R.id.dialog_pwd_edit_edit) as EditText
        val image = window.findViewById<View>(R.id.dialog_pwd_edit_image) as ImageView
        val ok = window.findViewById<View>(R.id.dialog_pwd_edit_ok) as TextView
        val hint = window.findViewById<View>(R.id.dialog_pwd_edit_hint) as TextView
        val cancel = window.findViewById<View>(R.id.dialog_pwd_edit_cancel) as TextView
        image.setOnClickListener {
            // A selected image means the password is hidden. Changing inputType resets the cursor,
            // so it is moved back to the trimmed text length.
            if (image.isSelected) {
                //密码可见
                image.isSelected = false
                text.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                text.setSelection(text.text.trim().toString().length)
            } else {
                //密码不可见
                image.isSelected = true
                text.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD
                text.setSelection(text.text.trim().toString().length)
            }
        }
        cancel.setOnClickListener {
            if (FileFormatUtil.isFastClick(700)) {
                return@setOnClickListener
            }
            passwordDialog!!.dismiss()
        }
        // Every way of closing the dialog runs this, including OK, cancel, back and touching
        // outside. Unless editing is set, the whole screen closes too, so a confirmed password
        // also ends this activity.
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
            // Surrounding spaces are trimmed, so a blank password shows the hint and leaves the
            // dialog open.
            val pwd = text.text.trim().toString()
            if (TextUtils.isEmpty(pwd)) {
                hint.visibility = View.VISIBLE
                hint.text = resources.getString(R.string.item_str_32)
                return@i
            }
            // The password goes back to the caller only through the bean passed in.
            bean.pwd = pwd
            passwordDialog!!.dismiss()
        }
    }


    /**
     * The 10023 results come from AllFileListActivity, WxAndQqActivity or ImportActivity. Both
     * branches finish this screen. The merge branch always sends an empty pwd, while the other
     * branch forwards the pwd it was given.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        AppLogger.log("resultCode:$resultCode----requestCode:$requestCode")
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 10023) {
                if (inProgress!!) {
                    if (editing!!) {
                        val mintent = Intent(this, MergeFileActivity::class.java)
                        mintent.putExtra("type", fileType)
                        mintent.putExtra("title", title)
                        mintent.putExtra("path", data?.getStringExtra("path"))
                        mintent.putExtra("pwd", "")
                        startActivity(mintent)
                    } else {
                        val intent = Intent()
                        intent.putExtra("path", data?.getStringExtra("path"))
                        intent.putExtra("pwd", "")
                        setResult(Activity.RESULT_OK, intent)
                    }
                    finish()
                } else {
                    if (editing!!) {
                        val mintent = Intent(this, PdfMergeActivity::class.java)
                        mintent.putExtra("type", fileType)
                        mintent.putExtra("title", title)
                        mintent.putExtra("path", data?.getStringExtra("path"))
                        mintent.putExtra("pwd", data?.getStringExtra("pwd"))
                        startActivity(mintent)
                    } else {
                        val intent = Intent()
                        intent.putExtra("type", fileType)
                        intent.putExtra("title", title)
                        intent.putExtra("path", data?.getStringExtra("path"))
                        intent.putExtra("pwd", data?.getStringExtra("pwd"))
                        setResult(Activity.RESULT_OK, intent)
                    }
                    finish()
                }
            }

        } else {
            if (requestCode == 30003) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (Environment.isExternalStorageManager()) {
                        //获得权限成功
                        val file = File(App.rootPath)
                        // The app root folder is created once storage access is available.
                        if (!file.exists()) {
                            file.mkdirs()
                        }
                        progressDialog?.dismiss()
                        if (inProgress!! || isBatch!!) {
                            activity_file_list_merge_layout.visibility = View.VISIBLE
                        }
                        activity_file_list_seek_layout.visibility = View.VISIBLE
                        activity_file_list_nopermission.visibility = View.GONE
                        onEmptyHook()
                        loadingDialog()
                        refreshFileList()
                    }
                }
            } else if (requestCode == 10036) {
                if (ContextCompat.checkSelfPermission(this@FileListActivity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    val file = File(App.rootPath)
                    if (!file.exists()) {
                        file.mkdirs()
                    }
                    if (inProgress!! || isBatch!!) {
                        activity_file_list_merge_layout.visibility = View.VISIBLE
                    }
                    activity_file_list_seek_layout.visibility = View.VISIBLE
                    activity_file_list_nopermission.visibility = View.GONE
                    loadingDialog()
                    refreshFileList()
                }
            }
        }
    }


    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_file_list)
        layout_status_height.layoutParams.height = FileFormatUtil.getStatusBarHeight(this)
        // A missing extra becomes the literal text "null" through the string template, so fileType
        // and title are never null.
        fileType = "${intent.getStringExtra("type")}"
        title = "${intent.getStringExtra("title")}"
        /**
         * isMerge 为 true 时代表文件需要合并
         * */
        isAllChecked = intent.getBooleanExtra("isMerge", false)
        inProgress = intent.getBooleanExtra("isFileMerge", false)
        editing = intent.getBooleanExtra("isFrish", false)
        // Batch mode is decided by the title alone.
        isBatch = ToolRegistry.getInstance().isBatchTool(title)
        AppLogger.log("FileListActivitytypetype:$fileType")
        if (title == "PDF转CAD") {
            activity_file_list_hint_text.visibility = View.VISIBLE
        }
        activity_file_list_hint_text.setOnClickListener {
            if (FileFormatUtil.isFastClick(800)) {
                return@setOnClickListener
            }
            val intent = Intent(this, VideoActivity::class.java)
            intent.putExtra("video", "")
            intent.putExtra("url", "https://docs.example/pdf-to-cad-guide")
            startActivity(intent)
        }

        //读取本地数据
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                onEmptyHook()
                loadingDialog()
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
            // Below R, the runtime READ permission is used. isCheckPermissions marks that a
            // request was already made, so the app asks only once from here. After that, the
            // no-permission panel is shown.
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                onEmptyHook()
                loadingDialog()
                refreshFileList()
                if (inProgress!! || isBatch!!) {
                    activity_file_list_merge_layout.visibility = View.VISIBLE
                }
            } else {
                if (preferences.getBoolean("isCheckPermissions", false)) {
                    activity_file_list_nopermission.visibility = View.VISIBLE
                    activity_file_list_nofile.visibility = View.GONE
                    activity_file_list_seek_layout.visibility = View.GONE
                } else {
                    // Runtime permissions exist only from M. The flag is stored only when a
                    // request is actually made.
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
            val intent = Intent()
            // The request code depends on the SDK level, so onActivityResult checks the matching
            // kind of storage access.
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
        PageStatistics.getInstance().onPageStart(this, fileType)
        activity_file_list_title.text = title
        activity_file_list_back.setOnClickListener {
            if (FileFormatUtil.isFastClick()) {
                return@setOnClickListener
            }
            finish()
        }
        // Merge mode shows the checkbox row. Batch mode for filepack raises columnCount to 20.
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

        // For cadlocallist, the source tabs and the all-files and converted entries are hidden.
        if (fileType == "cadlocallist") {
            activity_file_list_radiogroup.visibility = View.GONE
            activity_file_list_allfile.visibility = View.GONE
            activity_file_list_yizhuan.visibility = View.GONE
        }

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
        if (title == "解压文件") {
            //对于Unziper文件
            activity_file_list_unzip_hint.visibility = View.VISIBLE
            activity_file_list_yizhuanimage.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.unzipfile
                )
            )
            // In unzip mode, the badge counts the entries in App.unzipPath. It stays "0" without
            // READ permission.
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
            if (mApp.token.isEmpty()) {
                loadFiles("1")//文件加载
            } else {
                initFileLists()
                loadConvertedCount()
                if (App.pendingCount != 0) {
                    loadPendingFiles()
                }
            }
        }




        //已转换
        activity_file_list_yizhuan.setOnClickListener {
            if (FileFormatUtil.isFastClick(800)) {
                return@setOnClickListener
            }
            // Unzip mode and filepack deliberately open nothing here.
            if (title == "解压文件") {
            } else if (fileType.equals("mergelist")) {
                val intent = Intent(this@FileListActivity, DtlListSelectActivity::class.java)
                intent.putExtra("type", "fusedillist")
                intent.putExtra("title", "融合列表")
                startActivity(intent)
            } else if (fileType.equals("filepack")) {

            } else if (fileType.equals("frishpdflist")) {
                val intent = Intent(this@FileListActivity, DtlListActivity::class.java)
                intent.putExtra("type", "bzwjinCAD")
                intent.putExtra("title", "编辑文件")
                startActivity(intent)
            } else {
                val intent = Intent(this@FileListActivity, DtlListActivity::class.java)
                intent.putExtra("type", "pdf2cad")
                intent.putExtra("title", "PDF转CAD列表")
                startActivity(intent)
            }
        }
        //全部
        activity_file_list_all.text = "全部(" + countFiles(allFiles) + ")"
        activity_file_list_all_select.setOnCheckedChangeListener { _, checked ->
            if (checked) {
                //全选
                isAllChecked = true
                // isSelectLength: 1 means unselected, 2 means selected within the size limit, 3
                // means selected over it. Select-all moves only items at 1. Items already at 2 or
                // 3 keep their state.
                for (it in allFiles) {
                    val item = it as FileInForBean
                    item.isCheck = true
                    // The limit is maxFileSizeMb × 1,000,000, for example 20 gives 20,000,000.
                    if (item.sizeNumber<= App.maxFileSizeMb*1000*1000) {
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
                // Deselect-all puts every item back to 1, whatever state it was in.
                for (it in allFiles) {
                    val item = it as FileInForBean
                   item.isCheck = false
                    if (item.isSelectLength != 1) {
                        item.isSelectLength = 1
                    }
                }
                adapter?.notifyDataSetChanged()
            }

        }

        activity_file_list_allfile.setOnClickListener {
            if (FileFormatUtil.isFastClick(800)) {
                return@setOnClickListener
            }
            val intent = Intent(this, AllFileListActivity::class.java)
            intent.putExtra("type", fileType)
            intent.putExtra("title", title)
            intent.putExtra("isMerge", isAllChecked)
            intent.putExtra("isFrish", editing)
            intent.putExtra("isFileMerge", inProgress)
            // The same mode flags are passed on, so the result comes back through request 10023.
            startActivityForResult(intent, 10023)
        }


        // Tab numbers map as follows: 1 all, 2 weixin, 3 qq, 4 dd. afterTextChanged uses the same
        // mapping, so the two must stay in step.
        activity_file_list_radiogroup.setOnCheckedChangeListener { group, checkedId ->
            if (checkedId == R.id.activity_file_list_all) {
                selectedTab = 1
                val allbeans = filterByKeyword(getSourceFileBeans())
                showFileList(allbeans)
            } else if (checkedId == R.id.activity_file_list_weixin) {
                selectedTab = 2
                val beans = filterByKeyword(getFileBeans())
                showFileList(beans)
            } else if (checkedId == R.id.activity_file_list_qq) {
                selectedTab = 3
                val qqbeans = filterByKeyword(otherScanFiles)
                showFileList(qqbeans)
            } else if (checkedId == R.id.activity_file_list_dd) {
                selectedTab = 4
                val ddbeans = filterByKeyword(getDingTalkFileBeans())
                showFileList(ddbeans)
            }
        }
        activity_file_list_edit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Each keyword change filters the current tab again and updates all four tab counts.
            override fun afterTextChanged(s: Editable?) {
                if (selectedTab == 1) {
                    val allbeans = filterByKeyword(getSourceFileBeans())
                    showFileList(allbeans)
                } else {
                    if (selectedTab == 2) {
                        val beans = filterByKeyword(getFileBeans())
                        showFileList(beans)
                    } else if (selectedTab == 3) {
                        val qqbeans = filterByKeyword(otherScanFiles)
                        showFileList(qqbeans)
                    } else if (selectedTab == 4) {
                        val ddbeans = filterByKeyword(getDingTalkFileBeans())
                        showFileList(ddbeans)
                    }
                }
                activity_file_list_weixin.text = "微信(" + countFiles(getFileBeans()) + ")"
                activity_file_list_qq.text = "QQ(" + countFiles(otherScanFiles) + ")"
                activity_file_list_all.text = "全部(" + countFiles(getSourceFileBeans()) + ")"
                activity_file_list_dd.text = "钉钉(" + countFiles(getDingTalkFileBeans()) + ")"
            }
        })

        // The ad is hidden for VIP users (stored value "1") and in batch or merge mode.
        if ("1" == preferences.getString("isVip") || this?.isBatch!! || this?.inProgress!!) {
            activity_file_list_ad.visibility = View.GONE
        }

        //获取文件
        activity_file_list_daoru.setOnClickListener {
            if (FileFormatUtil.isFastClick(900)) {
                return@setOnClickListener
            }
            val intent = Intent(this@FileListActivity, WxAndQqActivity::class.java)
            // The import type is chosen from the title. Any other title sends no type.
            if (title == "PDF转CAD") {
                intent.putExtra("type", "pdf2cad")
            } else if (title == "CAD转PDF") {
                intent.putExtra("type", "cad2pdf")
            } else if (title == "融合转换") {
                intent.putExtra("type", "mergeCad2pdf")
            }

            startActivityForResult(intent, 10023)
        }

        //导入粘贴
        activity_file_list_daoru_text.setOnClickListener {
            if (FileFormatUtil.isFastClick(900)) {
                return@setOnClickListener
            }
            val intent = Intent(this@FileListActivity, ImportActivity::class.java)
            startActivityForResult(intent, 10023)
        }

        //确定
        activity_file_list_all_merge.setOnClickListener {
            if (FileFormatUtil.isFastClick(900)) {
                return@setOnClickListener
            }

            // In batch mode this button does nothing here. In editing mode it opens
            // PdfMergeActivity and keeps this screen.
            if(!isBatch){
                if (editing!!) {
                    val intent = Intent(this@FileListActivity, PdfMergeActivity::class.java)
                    intent.putExtra("type", fileType)
                    intent.putExtra("title", title)
                    intent.putExtra("isMerge", isAllChecked)
                    startActivity(intent)
                } else {
                    // In merge mode with the all-files entry selected, four edit types open
                    // PdfMergeActivity. Other types return code 10023. The screen finishes on
                    // every non-editing path.
                    if (inProgress!!) {
                        if (activity_file_list_allfile.isSelected) {
                            if (fileType == "filenumber" || fileType == "filemodify" || fileType == "filepdfmodit" || fileType == "fileexcelmodify") {
                                val intent = Intent(this@FileListActivity, PdfMergeActivity::class.java)
                                intent.putExtra("type", fileType)
                                intent.putExtra("title", title)
                                intent.putExtra("isFrish", editing)
                                intent.putExtra("isMerge", isAllChecked)
                                startActivity(intent)
                            } else {
                                val intent = Intent()
                                // 10023 is a custom result code, not RESULT_OK (-1). A caller that
                                // checks only for RESULT_OK will not treat this as a picked file.
                                setResult(10023, intent)
                            }
                            inProgress=false
                        } else {
                            val intent = Intent()
                            // -1 equals Activity.RESULT_OK.
                            setResult(-1, intent)
                        }
                    }
                    finish()
                }
            }

        }


        // After an earlier refusal, the user is sent to the permission page. Otherwise access is
        // requested directly, or the list is reloaded if it is already granted.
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
                        loadingDialog()
                        refreshFileList()
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            FileFormatUtil.requestPermissions(this, permissions)
                        }
                    }
                }
            }
        }
        // The DingTalk tab is hidden when both AppStateUtils checks match.
        if (AppStateUtils.matchesContext(this) && AppStateUtils.matchesDevice()) {
            activity_file_list_dd.visibility = View.GONE
        }
    }




    /**
     * Queued handler messages are removed so none of them reach the views after destroy.
     */
    public override fun onDestroy() {
        super.onDestroy()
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
        messageHandler.removeCallbacksAndMessages(null)
    }


    /**
     * When access is granted, the same setup runs as in onCreate: the root folder is created, the
     * list is reloaded and merge controls are shown.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray){
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == App.REQUEST_EXTERNAL_STORAGE) {
            // 判断当前是否有这个权限
            if (packageManager.checkPermission(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    packageName
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                val file = File(App.rootPath)
                if (!file.exists()) {
                    file.mkdirs()
                }
                onEmptyHook()
                loadingDialog()
                refreshFileList()

                if (inProgress!! || isBatch!!) {
                    activity_file_list_merge_layout.visibility = View.VISIBLE
                }
            } else {

                activity_file_list_seek_layout.visibility = View.GONE
                activity_file_list_nofile.visibility = View.GONE
                activity_file_list_nopermission.visibility = View.VISIBLE
                // The first denial only records the flag. Later denials show the permission
                // dialog.
                if (preferences.getBoolean("isCheckPermissions", false)) {
                    showPermissionDialog()
                } else {
                    preferences.putBoolean("isCheckPermissions", true)
                }
            }
        }

        // This runs for every request code and outcome, not only the storage request.
        PermissionHelper.getInstance().onRequestFinished()
    }




}
