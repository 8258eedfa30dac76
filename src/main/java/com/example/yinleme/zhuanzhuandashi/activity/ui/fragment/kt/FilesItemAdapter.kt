/*
 * Renders file-library rows and turns a tap on one into the matching viewer. convert fills in the
 * name, time, size and an icon or thumbnail for each FilesListBean entry, then wires the row's
 * click to onFileItemClick with the file name held in a Ref. onFileItemClick tests the file's type
 * in a fixed order: folder, archive, types ToolRegistry reports as supported, HTML, DWG/DXF/DWF,
 * images, then videos. The first match wins, and anything left over gets a toast. Every branch
 * builds a path from an App folder and hands control to an activity or to a FilesFragment helper.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.ImageView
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

import java.io.File
import java.text.SimpleDateFormat

import kotlin.jvm.internal.Ref

import com.blankj.utilcode.util.TimeUtils
import unnamed.FileFormatUtil
import unnamed.ImageLoaderUtils
import unnamed.ToastUtils
import unnamed.ToolRegistry

/**
 * Binds one grid cell per file entry. A tap goes to onFileItemClick, which routes folders, archives,
 * documents, web pages, CAD files, images and videos.
 */
class FilesItemAdapter(
    private val fragment: FilesFragment,
    list: List<FilesListBean.Data.mData>
) : BaseQuickAdapter<FilesListBean.Data.mData, BaseViewHolder>(R.layout.item_files_list2, list) {

    /**
     * Runs for each bound row. data is forced non-null at the name step, so a null entry throws
     * there. The name sits in a Ref.ObjectRef so the click lambda below reads the same holder.
     */
    override fun convert(holder: BaseViewHolder?, data: FilesListBean.Data.mData?) {
        val textView = holder?.getView<TextView>(R.id.item_files_list2_name)
        textView?.isSelected = true
        val filename = Ref.ObjectRef<String>()
        filename.element = data?.new_file_name!!
        textView?.text = filename.element

        // A new formatter is made on each bind. createtime is passed as milliseconds and shown to
        // the minute in the device's default time zone.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
        val strCurDate = TimeUtils.millis2String(data.createtime, simpleDateFormat)
        holder?.setText(R.id.item_files_list2_time, strCurDate)

        // Folders have no size to show.
        // new_file_size must be non-null, or binding the row throws.
        if (data.handle_type == "folder") {
            holder?.getView<TextView>(R.id.item_files_list2_size)?.visibility = View.GONE
        } else {
            holder?.getView<TextView>(R.id.item_files_list2_size)?.visibility = View.VISIBLE
            holder?.setText(R.id.item_files_list2_size, FileFormatUtil.formatFileSize(data.new_file_size!!))
        }

        // Folders get the folder icon.
        // Load preview image or tool icon
        if (data.handle_type == "folder") {
            ImageLoaderUtils.loadImage(R.drawable.wenjianjia, holder?.getView<ImageView>(R.id.item_files_list2_image), R.drawable.wenjianjia)
        } else if (ToolRegistry.imageSuffixes.toUpperCase().contains(FileFormatUtil.getFileType(data.new_file_name).toUpperCase())) {
            // Tiff-like images are never loaded from data.path; this call gets no source, only the
            // jpg drawable.
            if (ToolRegistry.getInstance().isTiffLikeFormat(data.new_file_name)) {
                ImageLoaderUtils.loadImage("", holder?.getView<ImageView>(R.id.item_files_list2_image), R.drawable.jpg)
            } else {
                ImageLoaderUtils.loadImage(data.path, holder?.getView<ImageView>(R.id.item_files_list2_image), R.drawable.jpg)
            }
        } else {
            // Every other file shows ToolRegistry's icon for its type, and that icon also depends
            // on the fragment's viewMode.
            holder?.getView<ImageView>(R.id.item_files_list2_image)?.let { imageView ->
                imageView.setImageDrawable(
                    ToolRegistry.getInstance().getToolIcon(fragment.activity, FileFormatUtil.getFileType(data.new_file_name), fragment.viewMode)
                )
            }
        }

        // Handle item click using companion object function
        holder?.itemView?.setOnClickListener { view ->
            onFileItemClick(data, filename, fragment, view)
        }
    }

    companion object {
        /**
         * Branch order matters, because a type that passes several tests takes the first one.
         * Folder paths resolve under App.APP_FOLDER_PATH and most others under App.APP_DOWN_PATH,
         * while images are previewed from data.path.
         */
        @JvmStatic
        fun onFileItemClick(
            data: FilesListBean.Data.mData?,
            filename: Ref.ObjectRef<String>,
            fragment: FilesFragment,
            view : View,
        ) {
            // Folders (rows from imagefolder) open as an image folder preview.
            if (data?.handle_type == "folder") {
                val intent = Intent(fragment.activity, ImageFolderYulanActivity::class.java)
                intent.putExtra("path", App.APP_FOLDER_PATH + filename.element)
                intent.putExtra("title", "预览图片")
                intent.putExtra("handleType", "文件库")
                fragment.startActivity(intent)
            // An archive opens as a folder named after the file up to its last dot, so "a.b.zip"
            // becomes fileRootPath + "a.b". A name with no dot makes substring throw.
            } else if (ToolRegistry.archiveSuffixes.toUpperCase().contains(FileFormatUtil.getFileType(data?.new_file_name).toUpperCase())) {
                val filepath = App.APP_DOWN_PATH + filename.element.substring(0, filename.element.lastIndexOf("."))
                val mfilePath = File(filepath)
                val FILEPATH = App.APP_DOWN_PATH + filename.element
                val unzipFile = File(FILEPATH)
                // An extraction folder that already exists is opened as is, so an archive is only
                // unpacked the first time it is opened.
                if (!mfilePath.exists()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // On API 24 and later, a failed unzip is caught and reported by a toast,
                        // and the list is not opened.
                        try {
                            FileFormatUtil.unzipFile(unzipFile, filepath)
                            ToastUtils.show("解压成功!")
                            fragment.openCadList(filepath, "文件库")
                        } catch (e: Exception) {
                            ToastUtils.show("解压失败!")
                        }
                    } else {
                        // Before API 24 the legacy unzip runs with no try, so an exception it
                        // throws leaves the click handler.
                        FileFormatUtil.unzipFileLegacy(File(FILEPATH), filepath)
                        ToastUtils.show("解压成功!")
                        fragment.openCadList(filepath, "文件库")
                    }
                } else {
                    fragment.openCadList(filepath, "文件库")
                }
            } else {
                // ToolRegistry decides by the type alone, and a match here skips the HTML, CAD and
                // media checks below.
                if (ToolRegistry.getInstance().isSupportedFile((FileFormatUtil.getFileType(data?.new_file_name)))) {
                    // 支持的文件类型使用TBS预览
                    val intent = Intent(fragment.activity, TbsWebviewActivity::class.java)
                    intent.putExtra("path", App.APP_DOWN_PATH + filename.element)
                    intent.putExtra("password", "")
                    intent.putExtra("title", "文件库")
                    intent.putExtra("handleType", "文件库")
                    fragment.startActivity(intent)
                } else {
                    when {
                        ".html".contains(FileFormatUtil.getFileType(data?.new_file_name)) -> {
                            val htmlIntent = Intent(fragment.activity, WebViewActivity::class.java)
                            htmlIntent.putExtra("url", "file://" + App.APP_DOWN_PATH + filename.element)
                            htmlIntent.putExtra("type", "padtohtml")
                            fragment.startActivity(htmlIntent)
                        }
                        ".dwg".contains(FileFormatUtil.getFileType(data?.new_file_name))
                                || ".dxf".contains(FileFormatUtil.getFileType(data?.new_file_name))
                                || ".dwf".contains(FileFormatUtil.getFileType(data?.new_file_name)) -> {
                            // CAD drawings go to the same TBS viewer with the same extras as the
                            // supported-file branch.
                            val ADintent = Intent(fragment.activity, TbsWebviewActivity::class.java)
                            ADintent.putExtra("path", App.APP_DOWN_PATH + filename.element)
                            ADintent.putExtra("password", "")
                            ADintent.putExtra("title", "文件库")
                            ADintent.putExtra("handleType", "文件库")
                            fragment.startActivity(ADintent)
                        }
                        else -> {
                            // This uses the same case-insensitive substring test as convert.
                            // Tiff-like images are refused here, just as they get no thumbnail
                            // there.
                            if (ToolRegistry.imageSuffixes.toUpperCase().contains(FileFormatUtil.getFileType(data?.new_file_name).toUpperCase())) {
                                // 检查是否为不支持预览的格式
                                if (ToolRegistry.getInstance().isTiffLikeFormat(data?.new_file_name)) {
                                    ToastUtils.show("该文件不支持预览!")
                                } else {
                                    // Images preview from data.path, not from the download folder
                                    // the other branches use.
                                    fragment.previewImage(data?.path, "文件库")
                                }
                            } else if (ToolRegistry.videoSuffixes.toUpperCase().contains(FileFormatUtil.getFileType(data?.new_file_name).toUpperCase())) {
                                // Videos are matched by the same substring test against
                                // ToolRegistry.videoSuffixes and open from the download folder.
                                val videoIntent = Intent(fragment.activity, VideoYuLanActivity::class.java)
                                videoIntent.putExtra("path", App.APP_DOWN_PATH + filename.element)
                                fragment.startActivity(videoIntent)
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
