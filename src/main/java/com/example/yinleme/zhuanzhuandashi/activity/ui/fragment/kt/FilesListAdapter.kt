/*
 * Binds each saved file or folder record to a swipeable list row and turns row taps into share,
 * rename, delete and preview actions. convert() fills the name, time, size, icon and VIP badge,
 * then attaches click listeners that call the companion handlers with the row's holder, the
 * fragment and the display name. The handlers build paths by joining the display name to
 * App.APP_DOWN_PATH for files or App.APP_FOLDER_PATH for folders. Previews go through a fixed
 * chain of type checks, in which the first match wins. Archives are unzipped into a folder of the
 * same base name before they are listed.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.cadzhuanhuan.R
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageFolderYulanActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.TbsWebviewActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.VideoYuLanActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.WebViewActivity
import com.example.yinleme.zhuanzhuandashi.bean.FilesListBean
import com.mcxtzhang.swipemenulib.SwipeMenuLayout
import unnamed.AppLogger
import com.blankj.utilcode.util.TimeUtils
import unnamed.FileFormatUtil
import unnamed.ImageLoaderUtils
import unnamed.ToastUtils
import unnamed.ToolRegistry
import java.io.File
import kotlin.jvm.internal.Ref
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 文件列表适配器
 * Binds one row per saved file or folder and routes its tap, share, rename and delete actions to
 * the owning fragment.
 * @param fragment FilesFragment 实例，用于回调操作
 */
class FilesListAdapter(
    private val fragment: FilesFragment,
    list: MutableList<FilesListBean.Data.mData>?
) : BaseQuickAdapter<FilesListBean.Data.mData, BaseViewHolder>(R.layout.item_files_list1, list) {

    /**
     * Called for each row as it is bound or rebound; helper is nullable, so every view lookup
     * yields null when it is absent.
     */
    override fun convert(helper: BaseViewHolder?, item: FilesListBean.Data.mData) {
        val cehuaView: SwipeMenuLayout? = helper?.itemView?.findViewById(R.id.item_files_list1_swipemenu)
        val deleteBtn: Button? = helper?.itemView?.findViewById(R.id.item_files_list1_delete)
        val renameBtn: Button? = helper?.itemView?.findViewById(R.id.item_files_list1_gaiming)
        val nameTv: TextView? = helper?.itemView?.findViewById(R.id.item_files_list1_name)
        val imageIv: ImageView? = helper?.itemView?.findViewById(R.id.item_files_list1_image)
        val sizeTv: TextView? = helper?.itemView?.findViewById(R.id.item_files_list1_size)

        // TextView only runs a marquee ellipsis while it is selected, so this lets a long name
        // scroll if the layout asks for a marquee.
        nameTv?.isSelected = true

        // new_file_name must be non-null, because the !! throws on null and aborts the bind;
        // filename is a var so the image branch below can shorten it.
        var filename = item?.new_file_name!!
        // Name without extension, shown only for folder image types
        val baseName = if (filename.contains(".")) {
            // This cuts at the first dot, not the last, so "plan.v2.png" becomes "plan".
            filename.substring(0, filename.indexOf("."))
        }else {
            filename
        }
        // The test below is a substring search of the file type inside the whole suffix list, with
        // both sides upper-cased in the default locale so that case differences do not matter.
        val imageSuffix = ToolRegistry.imageSuffix
        if (imageSuffix.uppercase(Locale.getDefault()).contains(FileFormatUtil.getFileType(item?.new_file_name).uppercase(Locale.getDefault()))) {
            // From here on, filename is the shortened name for image types, and that is what the
            // delete dialog, folder share paths and preview paths below receive.
            filename = baseName
        }
        nameTv?.text = filename
        // This logs only the handle type and stored name of every bound row.
        AppLogger.log("p1?.handle_type:" + item?.handle_type + "-----" + item?.new_file_name)

        // The pattern uses the default locale, and createtime is passed to millis2String as epoch
        // milliseconds, e.g. 0 formats as the epoch instant in the device's time zone.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
        val createtime = TimeUtils.millis2String(item.createtime, sdf)
        helper?.setText(R.id.item_files_list1_time, createtime)

        if (item.handle_type == "folder") {
            // Folders have no size shown.
            // Both branches assume the layout has the size view; a missing one throws here.
            sizeTv!!.visibility = View.GONE
        }else {
            sizeTv!!.visibility = View.VISIBLE
            val newFileSize = item.new_file_size
            // A non-folder row needs new_file_size to be non-null; the !! throws otherwise, and
            // the formatted text comes from FileFormatUtil.formatFileSize.
            sizeTv.setText(FileFormatUtil.formatFileSize(newFileSize!!))
        }

        if (item.handle_type == "folder") {
            // Folders are looked up under App.APP_FOLDER_PATH while files use App.APP_DOWN_PATH. Both branches load the same
            // folder icon.
            val path = App.APP_FOLDER_PATH + filename
            val file = File(path)
            // The exists/isDirectory result does not change the icon, since both arms pass
            // R.drawable.wenjianjia as the image and the fallback.
            if (file.exists() && file.isDirectory()) {
                ImageLoaderUtils.loadImage(R.drawable.wenjianjia, imageIv, R.drawable.wenjianjia)
            }else {
                //不存在
                ImageLoaderUtils.loadImage(R.drawable.wenjianjia, imageIv, R.drawable.wenjianjia)
            }
        } else {
            // 图片处理
            if (ToolRegistry.imageSuffixes.uppercase(Locale.getDefault()).contains(FileFormatUtil.getFileType(item.new_file_name).uppercase(Locale.getDefault()))) {
                // TIFF-like images are not loaded from item.path, and these rows rely on the
                // R.drawable.jpg placeholder.
                if (ToolRegistry.getInstance().isTiffLikeFormat(item.new_file_name)) {
                    ImageLoaderUtils.loadImage("", imageIv, R.drawable.jpg)
                } else {
                    // Other images load a thumbnail straight from item.path, with R.drawable.jpg
                    // shown while it loads or if the load fails.
                    ImageLoaderUtils.loadImage(item.path, imageIv, R.drawable.jpg)
                }
            } else if (helper != null) {
                // Non-image files get an icon chosen by ToolRegistry from the file type and the
                // fragment's current viewMode.
                imageIv?.setImageDrawable(
                    ToolRegistry.getInstance().getToolIcon(
                        fragment.activity,
                        FileFormatUtil.getFileType(item.new_file_name),
                        fragment.viewMode
                    )
                )
            }
        }

        // Listeners are set again on every bind because rows are recycled, so each click acts on
        // the item bound last.
        // The handlers read filename at click time, so they see the value set above.
        deleteBtn?.setOnClickListener { view ->
            onDeleteClick(cehuaView, fragment, helper, filename, view)
        }

        // Rename sends no name, only the row position; the fragment resolves the item from that
        // position.
        renameBtn?.setOnClickListener { view ->
            onRenameClick(cehuaView, fragment, helper, view)
        }

        // The share control is a RelativeLayout that holds the VIP badge image.
        val fenxiangLayout: RelativeLayout? = helper?.itemView?.findViewById(R.id.item_files_list1_fenxiang)
        val vipIcon: ImageView? = helper?.itemView?.findViewById(R.id.item_files_list1_fenxiang_vip)
        // The VIP badge on the share button is hidden only for VIPs.
        if (App.isVip == "1") {
            // These !! calls assume the layout always contains the badge view, or the bind throws.
            vipIcon!!.visibility = View.GONE
        } else {
            vipIcon!!.visibility = View.VISIBLE
        }
        // Sharing uses the item itself, so the full stored name is still available even when
        // filename was shortened.
        fenxiangLayout?.setOnClickListener { view ->
            openItemInLibrary(filename, item, fragment, view)
        }

        helper?.let {
            // The whole row body opens the preview, while the swipe menu buttons handle delete and
            // rename on their own.
            val item1_layout: LinearLayout? = it.itemView?.findViewById(R.id.item_files_list1_layout)
            item1_layout?.setOnClickListener { view ->
                previewFile(item, fragment, filename, view)
            }
        }
    }

    companion object {
        @JvmStatic
        fun onDeleteClick(
            cehuaView: SwipeMenuLayout?,
            fragment: FilesFragment,
            helper: BaseViewHolder?,
            filename: String,
            view: View
        ) {
            // The swipe menu is closed first so the row does not stay open behind the dialog or
            // after the list changes.
            cehuaView?.smoothClose()
            // The position is read when the click happens, not when the row was bound, so it
            // matches the row's current place after inserts or removals; a null helper throws
            // here.
            val position = helper!!.getLayoutPosition()
            // The dialog gets the display name, which is the base name for image types, e.g.
            // "photo" rather than "photo.jpg".
            fragment.showDeleteDialog(position, filename)
        }

        @JvmStatic
        fun onRenameClick(
            cehuaView: SwipeMenuLayout?,
            fragment: FilesFragment,
            helper: BaseViewHolder?,
            view: View
        ) {
            cehuaView?.smoothClose()
            val position = helper!!.getLayoutPosition()
            fragment.showRenameDialog(position)
        }

        @JvmStatic
        fun openItemInLibrary(
            filename: String,
            item: FilesListBean.Data.mData?,
            fragment: FilesFragment,
            view: View
        ) {
            // Files are shared from App.APP_DOWN_PATH under their full name, folders from App.APP_FOLDER_PATH.
            val path = App.APP_DOWN_PATH + (item?.new_file_name ?: filename)
            // Folders are shared as a whole directory through shareFiles, and other items as one
            // file through shareSingleFile; both are tagged with the "文件库" source label.
            if (item?.handle_type == "folder") {
                fragment.shareFiles(App.APP_FOLDER_PATH + filename, "文件库")
            } else {
                fragment.shareSingleFile(path, "文件库")
            }
        }

        @JvmStatic
        fun previewFile(
            item: FilesListBean.Data.mData?,
            fragment: FilesFragment,
            filename: String,
            view: View
        ) {
            // A folder opens as an image gallery rooted at App.APP_FOLDER_PATH plus the display
            // name.
            if (item?.handle_type == "folder") {
                val bundle = Intent(fragment.activity, ImageFolderYulanActivity::class.java)
                bundle.putExtra("path", App.APP_FOLDER_PATH + filename)
                bundle.putExtra("title", "预览图片")
                bundle.putExtra("handleType", "文件库")
                fragment.startActivity(bundle)
            } else {
                // The archive branch is checked first and ends with its own return, so archives
                // never reach the viewer checks below.
                if (ToolRegistry.archiveSuffixes.uppercase(Locale.getDefault()).contains(FileFormatUtil.getFileType(item?.new_file_name).uppercase(Locale.getDefault()))) {
                    // The archive name up to its first dot is the extraction folder, e.g.
                    // "plan.zip" becomes App.APP_DOWN_PATH + "plan". If that folder already exists, it is
                    // opened without extracting again.
                    val path = App.APP_DOWN_PATH + filename.substring(0, filename.indexOf("."))
                    // file is the target extraction folder and zipFile is the archive itself, e.g.
                    // App.APP_DOWN_PATH + "plan" and App.APP_DOWN_PATH + "plan.zip".
                    val file = File(path)
                    val zipPath = App.APP_DOWN_PATH + filename
                    val zipFile = File(zipPath)
                    if (file.exists()) {
                        fragment.openCadList(path, "文件库")
                    } else {
                        // Only the API 24+ path catches unzip errors and shows a failure toast.
                        // The legacy path reports success unless it throws.
                        // 7.0及以上版本使用 FileFormatUtil 解压
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // Any exception during extraction is caught here, so openCadList runs
                            // only after unzipFile returns normally.
                            try {
                                FileFormatUtil.unzipFile(zipFile, path)
                                ToastUtils.show("解压成功!")
                                fragment.openCadList(path, "文件库")
                            } catch (e: Exception) {
                                ToastUtils.show("解压失败!")
                            }
                        } else {
                            // This API 23 and lower path has no try, so an exception from
                            // unzipFileLegacy escapes the click handler.
                            FileFormatUtil.unzipFileLegacy(File(zipPath), path)
                            ToastUtils.show("解压成功!")
                            fragment.openCadList(path, "文件库")
                        }
                    }
                    // This return keeps an archive from falling through to the preview checks
                    // after it is extracted or opened.
                    return
                }

                // This check runs before the image, html, drawing and video checks, so any type it
                // accepts opens in TbsWebviewActivity.
                // 支持文件预览
                if (ToolRegistry.getInstance().isSupportedFile(FileFormatUtil.getFileType(item?.new_file_name))) {
                    // The TBS viewer gets the file path, an empty password and "文件库" as both title
                    // and handleType.
                    val intent = Intent(fragment.activity, TbsWebviewActivity::class.java)
                    intent.putExtra("path", App.APP_DOWN_PATH + filename)
                    intent.putExtra("password", "")
                    intent.putExtra("title", "文件库")
                    intent.putExtra("handleType", "文件库")
                    fragment.startActivity(intent)
                } else {
                    // 图片处理
                    if (ToolRegistry.imageSuffixes.uppercase(Locale.getDefault()).contains(FileFormatUtil.getFileType(item?.new_file_name).uppercase(Locale.getDefault()))) {
                        // TIFF-like images count as images but get the unsupported toast instead
                        // of a preview, and the early return skips the other branches.
                        if (ToolRegistry.getInstance().isTiffLikeFormat(item?.new_file_name)) {
                            ToastUtils.show("该文件不支持预览!")
                            return
                        }
                        // Image preview uses item.path rather than a path built from
                        // App.APP_DOWN_PATH.
                        fragment.previewImage(item?.path, "文件库")
                    } else if (".html".contains(FileFormatUtil.getFileType(item?.new_file_name))) {
                        // 加载.html文件
                        val bundle2 = Intent(fragment.activity, WebViewActivity::class.java)
                        bundle2.putExtra("url", "file://" + App.APP_DOWN_PATH + filename)
                        bundle2.putExtra("type", "padtohtml")
                        fragment.startActivity(bundle2)
                    } else {
                        // Each of these tests asks whether the file type is a substring of the
                        // literal, the reverse of the suffix-list checks, so a shorter type string
                        // contained in ".dwg" also matches.
                        if (".dwg".contains(FileFormatUtil.getFileType(item?.new_file_name)) ||
                            ".dxf".contains(FileFormatUtil.getFileType(item?.new_file_name)) ||
                            ".dwf".contains(FileFormatUtil.getFileType(item?.new_file_name))
                        ) {
                            val bundle2 = Intent(fragment.activity, TbsWebviewActivity::class.java)
                            bundle2.putExtra("path", App.APP_DOWN_PATH + filename)
                            bundle2.putExtra("password", "")
                            bundle2.putExtra("title", "文件库")
                            bundle2.putExtra("handleType", "文件库")
                            fragment.startActivity(bundle2)
                        } else {
                            // 视频处理
                            if (ToolRegistry.videoSuffixes.uppercase(Locale.getDefault()).contains(FileFormatUtil.getFileType(item?.new_file_name).uppercase(Locale.getDefault()))) {
                                // Video preview gets only a path extra, built from
                                // App.APP_DOWN_PATH and the display name.
                                val bundle2 = Intent(fragment.activity, VideoYuLanActivity::class.java)
                                bundle2.putExtra("path", App.APP_DOWN_PATH + filename)
                                fragment.startActivity(bundle2)
                            } else {
                                // Any type matched by no branch ends here with an "unsupported"
                                // toast and starts no activity.
                                ToastUtils.show("该文件不支持预览!")
                            }
                        }
                    }
                }
            }
        }

        /**
         * This runs the same dispatch as previewFile, but it reads the name from filename.element
         * when called, so a later change to the shared ref is seen; the upper-casing here uses
         * toUpperCase() with the default locale.
         */
        fun onItemClick(item : FilesListBean.Data.mData?,fragment: FilesFragment,filename: Ref.ObjectRef<String>,it: View){
            if (item?.handle_type == "folder") {
                val intent = Intent(fragment.activity, ImageFolderYulanActivity::class.java)
                intent.putExtra("path", App.APP_FOLDER_PATH + filename.element)
                intent.putExtra("title", "预览图片")
                intent.putExtra("handleType", "文件库")
                fragment.startActivity(intent)
            } else {
                if (ToolRegistry.archiveSuffixes.toUpperCase()
                        .contains(FileFormatUtil.getFileType(item?.new_file_name).toUpperCase())
                ) {
                    // The extraction folder is the name up to its first dot; a name without a dot
                    // makes indexOf return -1 and substring throw.
                    val mTargetDir: String = App.APP_DOWN_PATH + filename.element.substring(0, filename.element.indexOf("."))
                    val tarStr1 = App.APP_DOWN_PATH + filename?.element
                    val result1: File = File(mTargetDir)
                    val resultZip1: File = File(tarStr1)
                    if (result1.exists()) {
                        //说明文件是已经解压过了
                        fragment.openCadList(mTargetDir, "文件库")
                    } else {
                        //说明没有解压
                        val version = Build.VERSION.SDK_INT
                        // API level 24 is Build.VERSION_CODES.N, so this split matches the one in
                        // previewFile.
                        if (version >= 24) {
                            try {
                                FileFormatUtil.unzipFile(resultZip1, mTargetDir)
                                ToastUtils.show("解压成功!")
                                fragment.openCadList(mTargetDir, "文件库")
                            } catch (e: Exception) {
                                ToastUtils.show("解压失败!")
                            }
                        } else {
                            FileFormatUtil.unzipFileLegacy(
                                File(App.APP_DOWN_PATH + filename?.element),
                                mTargetDir
                            )
                            ToastUtils.show("解压成功!")
                            fragment.openCadList(mTargetDir, "文件库")
                        }
                    }
                } else {
                    if (ToolRegistry.getInstance()
                            .isSupportedFile(FileFormatUtil.getFileType(item?.new_file_name))
                    ) {
                        val intent1 = Intent(fragment.activity, TbsWebviewActivity::class.java)
                        intent1.putExtra("path", App.APP_DOWN_PATH + filename.element)
                        intent1.putExtra("password", "")
                        intent1.putExtra("title", "文件库")
                        intent1.putExtra("handleType", "文件库")
                        fragment.startActivity(intent1)
                    } else {
                        //判断是否是图片
                        if (ToolRegistry.imageSuffixes.toUpperCase()
                                .contains(FileFormatUtil.getFileType(item?.new_file_name).toUpperCase())
                        ) {
                            if (ToolRegistry.getInstance().isTiffLikeFormat(item?.new_file_name)) {
                                ToastUtils.show("该文件不支持预览!")
                            } else {
                                //图片预览
                                fragment.previewImage( if (item != null) item.path else null,"文件库")
                            }
                        } else {
                            //判断是否是html格式
                            if (".html".contains(FileFormatUtil.getFileType(item?.new_file_name))) {
                                val intent1 = Intent(fragment.activity, WebViewActivity::class.java)
                                val url = App.APP_DOWN_PATH + filename.element
                                intent1.putExtra("url", "file://$url")
                                intent1.putExtra("type", "padtohtml")
                                fragment.startActivity(intent1)
                            } else {
                                if (".dwg".contains(FileFormatUtil.getFileType(item?.new_file_name))
                                    || ".dxf".contains(FileFormatUtil.getFileType(item?.new_file_name))
                                    || ".dwf".contains(FileFormatUtil.getFileType(item?.new_file_name))
                                ) {
                                    val intent1 =
                                        Intent(fragment.activity, TbsWebviewActivity::class.java)
                                    intent1.putExtra("path", App.APP_DOWN_PATH + filename.element)
                                    intent1.putExtra("password", "")
                                    intent1.putExtra("title", "文件库")
                                    intent1.putExtra("handleType", "文件库")
                                    fragment.startActivity(intent1)
                                } else {
                                    if (ToolRegistry.videoSuffixes.toUpperCase()
                                            .contains(FileFormatUtil.getFileType(item?.new_file_name).toUpperCase())
                                    ) {
                                        val intent = Intent(
                                            fragment.activity,
                                            VideoYuLanActivity::class.java
                                        )
                                        intent.putExtra("path", App.APP_DOWN_PATH + filename.element)
                                        fragment.startActivity(intent)
                                    } else {
                                        ToastUtils.show("该文件不支持预览!")
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Unlike openItemInLibrary, the file path here always uses filename.element and never the
         * item's stored new_file_name.
         */
        fun onShareItem(filename: Ref.ObjectRef<String>,item : FilesListBean.Data.mData?,fragment: FilesFragment,it: View){
            val tarStr = App.APP_DOWN_PATH + filename.element
            if (item?.handle_type == "folder") {
                fragment.shareFiles(App.APP_FOLDER_PATH + filename.element, "文件库")
            } else {
                fragment.shareSingleFile(tarStr, "文件库")
            }
        }

        /**
         * The swipe menu is reached through the ref's element, so the handler uses whatever menu
         * view the ref holds when it is clicked.
         */
        fun onRenameItem(cehuaView: Ref.ObjectRef<SwipeMenuLayout>,fragment: FilesFragment,holder: BaseViewHolder?,it: View){
            cehuaView.element?.smoothClose()
            val i = holder?.layoutPosition
            // If holder is null, i is null and the !! throws before any dialog is shown.
            fragment.showRenameDialog(i!!)
        }

        /**
         * This calls fragment.deleteFile directly with the position and name, whereas
         * onDeleteClick goes through showDeleteDialog.
         */
        fun onDeleteItem(cehuaView: Ref.ObjectRef<SwipeMenuLayout>,fragment: FilesFragment,holder: BaseViewHolder?,filename: Ref.ObjectRef<String>, it: View){
            //先关闭侧滑，后操作删除
            cehuaView.element?.smoothClose()
            val i = holder?.layoutPosition
            // layoutPosition is read at click time, and deleteFile receives the name currently
            // held in the ref.
            fragment.deleteFile(i!!, filename.element)
        }
    }
}
