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
import java.util.Locale
import unnamed.DateFormatUtils
import unnamed.FileFormatUtil
import unnamed.ImageLoaderUtils
import unnamed.ToastUtils
import unnamed.ToolRegistry

/**
 * Binds file-library entries to rows and routes each click to a viewer by folder flag and file
 * type.
 */
class FilesListAdapter(val fragment: FilesFragment , list: MutableList<FilesListBean.Data.mData>?)
    : BaseQuickAdapter<FilesListBean.Data.mData,BaseViewHolder>(R.layout.item_files_list2,list ) {

    override fun convert(helper: BaseViewHolder?, item: FilesListBean.Data.mData?) {
        val name = helper?.getView<TextView>(R.id.item_files_list2_name)
        val image = helper?.getView<ImageView>(R.id.item_files_list2_image)
        val size = helper?.getView<TextView>(R.id.item_files_list2_size)
        // A TextView only runs a marquee while it is selected, so this lets long names scroll.
        name?.isSelected=true

        // A null item or file name throws here, before any view is filled.
        val filename = item?.new_file_name!!
        name?.text = filename
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
        val time = DateFormatUtils.formatDate(item.createtime, sdf)
        helper?.setText(R.id.item_files_list2_time,time)
        helper?.setText(R.id.item_files_list2_size, FileFormatUtil.formatFileSize(item.new_file_size!!))
        if (item.handle_type == "folder") {
            // Folders are resolved under App.o, while files are opened from App.n.
            val fileList = File(App.o+filename)
            if (fileList.exists() && fileList.isDirectory) {
                ImageLoaderUtils.loadImage(R.drawable.wenjianjia,image,R.drawable.wenjianjia)
            }else{
                ImageLoaderUtils.loadImage(R.drawable.wenjianjia,image,R.drawable.wenjianjia)
            }
        }else {
            if (ToolRegistry.imageSuffixes.uppercase(Locale.getDefault()).contains(FileFormatUtil.getFileType(item.new_file_name).uppercase(Locale.getDefault()))) {
                // 图片处理
                if (ToolRegistry.getInstance().isTiffLikeFormat(item.new_file_name)){
                    // TIFF-like images are not loaded from item.path and show the jpg drawable,
                    // matching the refusal to preview them on click.
                    ImageLoaderUtils.loadImage("",helper?.getView<ImageView>(R.id.item_files_list2_image),R.drawable.jpg)
                }else{
                    ImageLoaderUtils.loadImage(item.path,helper?.getView<ImageView>(R.id.item_files_list2_image),R.drawable.jpg)
                }
            }else {
                image?.setImageDrawable(  ToolRegistry.getInstance().getToolIcon(fragment.activity,FileFormatUtil.getFileType(item.new_file_name),fragment.getViewMode()))
            }

        }


        if (item.handle_type == "folder") {
            // Folders have no size to show. A missing size view throws here.
            size!!.visibility = View.GONE
        }else{
            size!!.visibility = View.VISIBLE
            size.text = FileFormatUtil.formatFileSize(item.new_file_size!!)
        }

        // The listener is set again on every bind, so it always acts on the item now bound to this
        // row.
        helper?.itemView?.setOnClickListener {
            if (item.handle_type == "folder") {
                val intent = Intent(fragment.activity, ImageFolderYulanActivity::class.java)
                intent.putExtra("path", App.o+filename)
                intent.putExtra("title", "预览图片")
                intent.putExtra("handleType", "文件库")
                fragment.startActivity(intent)
            }else {
                // Suffix tests are substring checks on a joined suffix string, made
                // case-insensitive by upper-casing both sides.
                if (ToolRegistry.archiveSuffixes.uppercase(Locale.getDefault()).contains(FileFormatUtil.getFileType(item.new_file_name).uppercase(Locale.getDefault()))) {
                    // The extraction directory is the archive name without its last extension,
                    // under App.n; for example "plans.zip" gives App.n + "plans".
                    val oldDir = App.n+filename.substring(0,filename.lastIndexOf("."))
                    val oldFile = File(oldDir)
                    val oldFile2 = File(App.n+filename)
                    // An existing directory counts as already extracted, so the archive is opened
                    // from that directory and not unpacked again.
                    if (oldFile.exists()) {
                        fragment.openCadList(oldDir,"文件库")
                    } else {

                        // Only the API 24+ branch catches extraction errors; on older releases an
                        // exception from extractFile leaves the click handler.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // 7.0及以上版本使用 FileFormatUtil 解压
                            try {
                                FileFormatUtil.unzipFile(oldFile2, oldDir)
                                ToastUtils.showToast("解压成功!")
                                fragment.openCadList(oldDir,"文件库")
                            } catch (e: Exception) {
                                ToastUtils.showToast("解压失败!")
                            }
                        } else {
                            FileFormatUtil.extractFile(File(App.n+filename), oldDir)
                            ToastUtils.showToast("解压成功!")
                            fragment.openCadList(oldDir,"文件库")
                        }
                    }
                }else if (ToolRegistry.getInstance().isSupportedFile(FileFormatUtil.getFileType(item.new_file_name))) {
                 // 支持文件预览
                    val intent = Intent(fragment.activity, TbsWebviewActivity::class.java)
                    intent.putExtra("path", App.n + filename)
                    intent.putExtra("password", "")
                    intent.putExtra("title", "文件库")
                    intent.putExtra("handleType", "文件库")
                    fragment.startActivity(intent)
                }else if (".html".contains(FileFormatUtil.getFileType(item.new_file_name))) {
                    // 加载.html文件
                    val intent = Intent(fragment.activity, WebViewActivity::class.java)
                    intent.putExtra("url", "file://" + App.n + filename)
                    intent.putExtra("type", "padtohtml")
                    fragment.startActivity(intent)
                }
                else if (".dwg".contains(FileFormatUtil.getFileType(item.new_file_name)) || ".dxf".contains(FileFormatUtil.getFileType(item.new_file_name))
                    || ".dwf".contains(FileFormatUtil.getFileType(item.new_file_name))
                ) {
                    val intent = Intent(fragment.activity, TbsWebviewActivity::class.java)
                    intent.putExtra("path", App.n + filename)
                    intent.putExtra("password", "")
                    intent.putExtra("title", "文件库")
                    intent.putExtra("handleType", "文件库")
                    fragment.startActivity(intent)
                }   else if (ToolRegistry.imageSuffixes.uppercase(Locale.getDefault()).contains(FileFormatUtil.getFileType(item.new_file_name).uppercase(Locale.getDefault()))) {
                  // 图片处理
                  if (ToolRegistry.getInstance().isTiffLikeFormat(item.new_file_name)) {
                      ToastUtils.showToast("该文件不支持预览!")
                  }else{
                    fragment.previewImage(item.path,"文件库")
                  }
                }else if (ToolRegistry.videoSuffixes.uppercase(Locale.getDefault()).contains(FileFormatUtil.getFileType(item.new_file_name).uppercase(Locale.getDefault()))) {
                    // 视频处理
                    val intent = Intent(fragment.activity, VideoYuLanActivity::class.java)
                    intent.putExtra("path", App.n+filename)
                    fragment.startActivity(intent)
                }else {
                    ToastUtils.showToast("该文件不支持预览!")
                }
            }
        }
    }
}
