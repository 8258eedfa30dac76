/*
 * Lists the files found directly under a folder path, or under the folder that a .zip is first
 * extracted into, and shows them as numbered thumbnails in a two-column grid. onCreate reads the
 * "path" and "handleType" extras, builds fileList and hands that same list to the adapter, so
 * checkbox selections are stored on the beans that the share code and the preview screen also
 * read. Tapping a cell serialises the whole list with Gson and opens ImageYuLan2Activity at that
 * position. The save and share buttons use the path and list built in onCreate and check App.isVip
 * each time they run, while onResume keeps the VIP badges on those buttons in step with it.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.blankj.utilcode.util.ZipUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.cadzhuanhuan.R
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.bean.FolderFileBean
import com.example.yinleme.zhuanzhuandashi.widget.RecycleGridDivider
import com.google.gson.Gson
import java.io.File
import unnamed.FileFormatUtil
import unnamed.FileOperationUtils
import unnamed.ImageLoaderUtils
import unnamed.AppLogger
import unnamed.DensityUtils
import unnamed.StorageUtils
import unnamed.ToastUtils
import unnamed.ToolRegistry
import unnamed.DefaultPresenter

/**
 * Shows the top-level files of a folder, or of a .zip extracted first, in a two-column grid.
 * Saving and sharing run only when App.isVip is "1"; otherwise they open OpenVipActivity.
 */
class ImageFolderYulanActivity: BaseActivity<DefaultPresenter>() {
    /**
     * Folder whose entries are listed; for a zip it points to the extraction folder, not to the
     * archive.
     */
    private lateinit var rootFile: File
    /**
     * Starts as the intent extra and is replaced by the extraction folder after unzipping, so the
     * title, fileName and saveFile all refer to that folder rather than to the .zip.
     */
    private var path: String = ""
    /**
     * Holds every entry, directories included; only plain files are copied into fileList.
     */
    private var allFiles: List<File> = ArrayList()
    private var fileList: MutableList<FolderFileBean> = ArrayList()
    private var fileName: String = ""
    private var zipType: String = "zip"
    /**
     * Tested with contains after upper-casing, so any extension that appears in this text matches,
     * such as "TIF" or "EMF".
     */
    private var unsupportedFormats: String = " .wmf/.gif/.emf/.icon/.tif"
    private lateinit var adapter: BaseQuickAdapter<FolderFileBean, BaseViewHolder>
    /**
     * Forwarded unchanged to OpenVipActivity and ImageYuLan2Activity.
     */
    private var handleType = ""

    /**
     * 保存后的提示
     */
    private val handler =  object : Handler () {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            msg.let {
                when (it.what) {
                    3 -> {
                        dismissLoadingDialog()
                        ToastUtils.show("已保存到相册!")
                    }
                }
            }
        }
    }

    fun getHandleType(): String {
        return handleType
    }

    fun getFileList(): List<FolderFileBean> {
        return fileList
    }

    override fun createPresenter(): DefaultPresenter? {
        return DefaultPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_folderlist)
        val params = findViewById<View>(R.id.layout_status_height).getLayoutParams()
        //适配刘海屏
        params.height = FileFormatUtil.getStatusBarHeight(this)
        findViewById<ImageView>(R.id.activity_folderlist_back).setOnClickListener { v: View ->onBackClick(v) }
       // The template turns a missing extra into the text "null" instead of a null value, so path
       // is never null.
       path = "${intent.getStringExtra("path")}"
        handleType= "${intent.getStringExtra("handleType")}"
        rootFile = File(path)
        if (path.contains(".zip")){
            // Example: for path "/storage/emulated/0/a/b.zip", indexOf("/") is 0 and
            // lastIndexOf(".") cuts off ".zip", so zipPath is App.APP_DOWN_PATH +
            // "/storage/emulated/0/a/b".
            val zipPath =
                App.APP_DOWN_PATH + path.substring(path.indexOf("/"), path.lastIndexOf("."))
            rootFile = File(zipPath)
            val zipFile = File(path)
            // Both branches catch extraction errors. A failed extraction on either branch is
            // caught by the listFiles check below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    FileFormatUtil.unzipFile(zipFile, zipPath)
                } catch (e: java.lang.Exception) {
                    AppLogger.log("解压失败")
                }
            } else {
                try {
                    ZipUtils.unzipFile(path, zipPath)
                } catch (e: java.lang.Exception) {
                    AppLogger.log("解压失败")
                }
            }

            // listFiles returns null when the folder is missing or unreadable; returning here
            // stops onCreate before the grid and buttons are set up.
            if (rootFile.listFiles() == null) {
                ToastUtils.show("该文件夹文件不存在")
                finish()
                return
            }
            // Only top-level entries are taken and subfolders are skipped, not searched; the grid
            // follows the order that listFiles returns, which is not guaranteed to be sorted.
            allFiles = rootFile.listFiles().toList()
            allFiles.forEachIndexed { index, file ->
                if (!file.isDirectory) {
                    val bean = FolderFileBean()
                    bean.setFile(file)
                    bean.path = file.absolutePath
                    fileList.add(bean)
                }
            }
            // Set only after listing, so the rest of the screen works on the extracted copy.
            path = zipPath
        }else{
            // A missing path or a plain file only shows a toast and continues, so the activity
            // stays open with an empty grid.
            if (rootFile.exists()) {
                if (rootFile.isDirectory) {
                    if (rootFile.listFiles() == null) {
                        ToastUtils.show("该文件夹文件不存在")
                        finish()
                        return
                    }
                    allFiles = rootFile.listFiles().toList()
                    AppLogger.log("AllFileList:"+allFiles.size)
                    allFiles.forEachIndexed { index, file ->
                        if (!file.isDirectory) {
                            val bean = FolderFileBean()
                            bean.setFile(file)
                            bean.path = file.absolutePath
                            fileList.add(bean)
                        }
                    }
                } else {
                    ToastUtils.show("文件不存在!")
                }
            } else {
                ToastUtils.show("文件不存在!")
            }
        }

        AppLogger.log("ImageFolderYulanActivitypath:"+path)
        // Taken from the updated path, so for a zip it names the extraction folder; the DCIM
        // target and the share title both use it.
        fileName = FileFormatUtil.getFileName(path)
        findViewById<TextView>(R.id.activity_folderlist_title).text = FileFormatUtil.getFileName(path)
        if (fileList.size > 0) {
            if (unsupportedFormats.uppercase().contains(FileFormatUtil.getFileType(fileList[0].path)!!.uppercase())){
                if (FileFormatUtil.getFileType(fileList[0].path)!!.uppercase() == "TIF"){
                }
            }
        }
        // Two columns per row, with a 15dp gap converted to pixels by the divider below.
        val layoutManager = GridLayoutManager(this, 2)
        findViewById<RecyclerView>(R.id.activity_folderlist_rv).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.activity_folderlist_rv).addItemDecoration(
            RecycleGridDivider(DensityUtils.dp2px(15f))
        )
        // The adapter wraps fileList itself, so selection flags changed on the beans show the next
        // time a cell is bound.
        adapter =
            object : BaseQuickAdapter<FolderFileBean, BaseViewHolder>(R.layout.item_folder_files_list, fileList) {
                // View holders are recycled, so every bind sets the checkbox, background, image
                // and number again; otherwise a cell would keep the state of the item it showed
                // before.
                override fun convert(helper: BaseViewHolder, item: FolderFileBean) {
                    //获取当前图片对象
                    val imageView = helper.getView<ImageView>(R.id.item_folder_files_list_image)
                    //选择按钮
                    val ck = helper.getView<CheckBox>(R.id.item_folder_files_list_ck)
                    //选中布局
                    val layout = helper.getView<RelativeLayout>(R.id.item_image_yulan_layout)
                    //设置选中状态
                    ck?.isChecked = item.isSelect
                    if (item.isSelect) {
                        layout?.background =
                            ContextCompat.getDrawable(this@ImageFolderYulanActivity, R.drawable.btn_3c76f8_bk_5)
                    } else {
                        layout?.background =
                            ContextCompat.getDrawable(this@ImageFolderYulanActivity, R.drawable.btn_eee_bk_5)
                    }

                    // TIF files get a fixed drawable instead of being decoded from the file.
                    if (FileFormatUtil.getFileType(item.path)!!.uppercase() == "TIF"){
                        ImageLoaderUtils.loadImage(R.drawable.tif_image_bg, imageView, R.drawable.image_default)
                    }else{
                        ImageLoaderUtils.loadImage(item.file, imageView, R.drawable.image_default, 5)
                    }
                    // Example: layoutPosition 0 shows "01", 8 shows "09", and 9 shows "10".
                    val pos = helper.layoutPosition + 1
                    helper.setText(R.id.item_folder_files_list_pos, if(pos>9) "$pos" else "0$pos")
                    // The old listener is still attached when isChecked is set during binding, so
                    // the isPressed check makes sure that only a real tap changes item.isSelect,
                    // not a programmatic change on a recycled view.
                    ck?.setOnCheckedChangeListener { view, isChecked ->
                        if (view.isPressed) {
                            item.isSelect = isChecked
                            if (!isChecked) {
                                layout?.background =
                                    ContextCompat.getDrawable(this@ImageFolderYulanActivity, R.drawable.btn_eee_bk_5)
                            } else {
                                layout?.background =
                                    ContextCompat.getDrawable(this@ImageFolderYulanActivity, R.drawable.btn_3c76f8_bk_5)
                            }
                            getFileList().forEachIndexed { index, folderFileBean ->
                                if (folderFileBean.isSelect) {

                                }
                            }
                        }
                    }
                    // The holder is passed so that the click reads the current layout position,
                    // not the one from bind time.
                    helper.itemView?.setOnClickListener { v: View ->
                        onItemClick(helper, v)
                    }
                }
            }
        findViewById<RecyclerView>(R.id.activity_folderlist_rv).adapter = adapter

        findViewById<LinearLayout>(R.id.activity_folderlist_save).setOnClickListener { v: View ->onSaveClick(v) }
        findViewById<LinearLayout>(R.id.activity_folderlist_fenxiang).setOnClickListener { v: View ->onShareClick(v) }
    }

    //返回点击
    fun onBackClick(v: View) {
        finish()
    }

    //保存点击
    fun onSaveClick(v: View) {
        // Passes the field path, which for a zip is the extraction folder, not the archive.
        saveFile(path)
    }

    /**
     * Checked on every resume, so the badges disappear when the user comes back from
     * OpenVipActivity after becoming VIP.
     */
    override fun onResume() {
        super.onResume()
        if (App.isVip == "1") {
            findViewById<ImageView>(R.id.activity_folderlist_save_vip).visibility = View.GONE
            findViewById<ImageView>(R.id.activity_folderlist_fenxiang_vip).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.activity_folderlist_save_vip).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.activity_folderlist_fenxiang_vip).visibility = View.VISIBLE
        }
    }

    //保存文件到指定目录
    fun saveFile(path: String) {
        if (App.isVip == "1") {
            // The target is DCIM/<fileName> under the external storage root returned by
            // StorageUtils.
            val newPath = StorageUtils.getSDCardPathByEnvironment() + "/DCIM/${fileName}"
            // An existing target is not overwritten; the user gets the same message as after a
            // successful save.
            if (File(newPath).exists()) {
                ToastUtils.showLong("文件已保存存在: 内部存储/DCIM/${fileName} 目录下")
                return
            }
            AppLogger.log("newPaht===" + newPath)
            FileOperationUtils.copyFile(path, newPath)
            //通知相片更新
            FileFormatUtil.notifyMediaScan(this, newPath)
            ToastUtils.showLong("文件已保存存在: 内部存储/DCIM/${fileName} 目录下")
        } else {
            startActivity(Intent(this, OpenVipActivity::class.java))
        }
    }

    //分享点击
    fun onShareClick(v: View) {
        //检查格式
        if (fileList.size > 0) {
            if (unsupportedFormats.uppercase().contains(FileFormatUtil.getFileType(fileList[0].path)!!.uppercase())){
                if (FileFormatUtil.getFileType(fileList[0].path)!!.uppercase() == "TIF"
                    || FileFormatUtil.getFileType(fileList[0].path)!!.uppercase() == "GIF"){
                    ToastUtils.show("该格式不支持系统分享")
                    return
                }
                ToastUtils.show("该格式仅支持单张分享")
                return
            }
        }
        shareFiles()
    }

    //分享文件
    fun shareFiles() {
        // Sends one file with ACTION_SEND and several files with ACTION_SEND_MULTIPLE; non-VIP
        // users are sent to OpenVipActivity with handleType.
        if (App.isVip == "1") {
            // A folder without files has nothing to share.
            if (fileList.isEmpty()) return
            val packageManager: PackageManager = this.getPackageManager()
            // The authority is built from the app's own package name plus ".fileprovider" and has
            // to match the FileProvider declared in the manifest, or getUriForFile throws.
            val info = packageManager.getPackageInfo(packageName, 0)
            val packageName = info.packageName
            //创建分享的Intent
            val intent = Intent(Intent.ACTION_SEND)
            var fileUri: Uri? = null
            var imageList1:java.util.ArrayList<String> = java.util.ArrayList()
            if (fileList.size == 1) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    fileUri = FileProvider.getUriForFile(this,
                        "$packageName.fileprovider",
                        File(fileList[0].path))
                }else{
                    fileUri = Uri.fromFile(File(fileList[0].path))
                }
                imageList1.add(fileList[0].path)
                //添加图片到Intent对象中
                intent.putExtra(Intent.EXTRA_STREAM, fileUri)
                // The MIME type is resolved from the file's path by ToolRegistry.
                intent.type = ToolRegistry.getInstance().getMimeType(fileList[0].path)
                startActivity(
                    Intent.createChooser(
                        intent,
                        "分享${fileName}到"
                    )
                )
            }else{
                val packageManager: PackageManager = this.getPackageManager()
                val info = packageManager.getPackageInfo(packageName, 0)
                val packageName = info.packageName
                //创建分享的Intent
                val intent = Intent(Intent.ACTION_SEND_MULTIPLE)
                //创建分享的的内容Uri
                val textList: java.util.ArrayList<CharSequence> = java.util.ArrayList()
                val imageList: java.util.ArrayList<Uri> = java.util.ArrayList()
                // One text entry is added per file, so the text list and the URI list have the
                // same length and order.
                for (i in fileList.indices) {
                    //放入文字
                    textList.add(getString(R.string.title_name))
                    //放入图片
                    val file = File(fileList[i].path)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        fileUri = FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
                    }else{
                        fileUri =  Uri.fromFile(file)
                    }
                    imageList.add(fileUri!!)
                }
                //添加图片到Intent对象中
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageList)
                intent.putCharSequenceArrayListExtra(Intent.EXTRA_TEXT, textList)
                AppLogger.log("list path===" + fileList[0].path+" list size=="+fileList.size)
                // The MIME type of the first file is applied to the whole batch.
                intent.setType(ToolRegistry.getInstance().getMimeType(fileList[0].path))
                startActivity(Intent.createChooser(intent, "分享到..."))
            }
        } else {
            val intent = Intent( this, OpenVipActivity::class.java )
            intent.putExtra("handleType",handleType)
            startActivity(intent)
        }
    }

    //图片点击事件
    private fun onItemClick(v: BaseViewHolder?, view: View) {
        val intent = Intent(this,ImageYuLan2Activity::class.java)
        // The whole list is serialised as it is now, so the preview gets the same files in the
        // same order, and pos indexes into that list.
        intent.putExtra("data", Gson().toJson(getFileList()))
        intent.putExtra("pos", v?.layoutPosition)
        intent.putExtra("handleType", getHandleType())
        startActivity(intent)
    }
}
