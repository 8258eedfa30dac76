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

import java.io.File
import java.text.SimpleDateFormat

import kotlin.jvm.internal.Ref

import unnamed.ToolRegistry
import unnamed.DateFormatUtil
import unnamed.ImageLoaderUtils
import unnamed.ToastUtils
import unnamed.FileFormatUtil

/**
 * Binds one row per saved file or folder and routes its tap, share, rename and delete actions to
 * the owning fragment.
 */
class FilesListAdapter(private val fragment: FilesFragment, data: List<FilesListBean.Data.mData>) :
    BaseQuickAdapter<FilesListBean.Data.mData, BaseViewHolder>(R.layout.item_files_list1, data) {

    override fun convert(helper: BaseViewHolder?, item: FilesListBean.Data.mData?) {
        val cehuaView = Ref.ObjectRef<SwipeMenuLayout>().apply { element = helper?.getView<SwipeMenuLayout>(R.id.item_files_list1_swipemenu) }
        val mDeleteBtn = Ref.ObjectRef<Button>().apply { element = helper?.getView<Button>(R.id.item_files_list1_delete) }
        val mRenameBtn = Ref.ObjectRef<Button>().apply { element = helper?.getView<Button>(R.id.item_files_list1_gaiming) }
        val mTvName = Ref.ObjectRef<TextView>().apply { element = helper?.getView<TextView>(R.id.item_files_list1_name) }
        val mImageView = Ref.ObjectRef<ImageView>().apply { element = helper?.getView<ImageView>(R.id.item_files_list1_image) }
        val mTvSize = Ref.ObjectRef<TextView>().apply { element = helper?.getView<TextView>(R.id.item_files_list1_size) }
        val mVipImage = Ref.ObjectRef<ImageView>().apply { element = helper?.getView<ImageView>(R.id.item_files_list1_fenxiang_vip) }
        mTvName.element?.isSelected = true
        val filename = Ref.ObjectRef<String>().apply {
            // Throws if the item or its new_file_name is null, so every bound row must carry a
            // name.
            element = item?.new_file_name!!
        }
        // name without extension
        val shortName = if (filename.element.contains(".")) {
            // Cuts at the first dot, so "a.b.zip" gives "a", not "a.b".
            filename.element.substring(0, filename.element.indexOf("."))
        } else {
            filename.element
        }
        if (ToolRegistry.folderImage.toUpperCase().contains(FileFormatUtil.getFileType(item?.new_file_name).toUpperCase())) {
            // For folder-image types the stem replaces the full name, and the click handlers below
            // share this Ref, so they build paths from the stem too.
            filename.element = shortName
        }
        mTvName.element?.text = filename.element
        val sdf1 = SimpleDateFormat("yyyy-MM-dd HH:mm")
        val datetim1 = DateFormatUtil.formatDate(item.createtime, sdf1)
        helper?.setText(R.id.item_files_list1_time, datetim1)
        helper?.setText(R.id.item_files_list1_size, FileFormatUtil.formatFileSize(item.new_file_size!!))
        if (item.handle_type == "folder") {
            // Folder paths live under folderSavePath, while files use fileSavePath.
            val foler = App.folderSavePath + filename.element
            val fd: File = File(foler)
            if (fd.exists() && fd.isDirectory()) {//是文件夹而且存在
                ImageLoaderUtils.loadResImage(R.drawable.wenjianjia, mImageView.element, R.drawable.wenjianjia)
            } else {
                //不存在
                ImageLoaderUtils.loadResImage(R.drawable.wenjianjia, mImageView.element, R.drawable.wenjianjia)
            }
        } else {
            if (ToolRegistry.image.toUpperCase()
                    .contains(FileFormatUtil.getFileType(item?.new_file_name).toUpperCase())
            ) {//处理图片格式
                if (ToolRegistry.getInstance().isTiffLikeFormat(item.new_file_name)) {
                    // Tiff-like images pass an empty path, so only the jpg placeholder is shown.
                    ImageLoaderUtils.loadImage("", mImageView.element, R.drawable.jpg)
                } else {
                    ImageLoaderUtils.loadImage(item.path, mImageView.element, R.drawable.jpg)
                }

            } else {//非图片格式
                helper?.getView<ImageView>(R.id.item_files_list1_image)?.setImageDrawable(
                    ToolRegistry.getInstance().getToolIcon(
                        fragment.activity,
                        FileFormatUtil.getFileType(item?.new_file_name),
                        fragment.viewMode
                    )
                )
            }
        }
        // The handlers read filename at click time, so they see the value set above.
        mDeleteBtn.element?.setOnClickListener { onDeleteItem(cehuaView,fragment,helper,filename,it) }
        mRenameBtn.element?.setOnClickListener { onRenameItem(cehuaView,fragment,helper,it) }
        if (item.handle_type == "folder") {
            // Folders have no size shown.
            mTvSize.element!!.visibility = View.GONE
        } else {
            mTvSize.element!!.visibility = View.VISIBLE
            mTvSize.element!!.text = FileFormatUtil.formatFileSize(item.new_file_size!!)
        }
        val mShareBtnLayout =
            Ref.ObjectRef<RelativeLayout>().apply { element = helper?.getView<RelativeLayout>(R.id.item_files_list1_fenxiang) }
        // A vipState of "1" hides the VIP badge on the share button.
        if (App.vipState == "1") {
            mVipImage.element!!.visibility = View.GONE//隐藏vip按钮
        } else {
            mVipImage.element!!.visibility = View.VISIBLE//显示vip按钮
        }
        mShareBtnLayout.element?.setOnClickListener {
            onShareItem(filename,item,fragment,it)
        }
        val mLayout = Ref.ObjectRef<LinearLayout>().apply { element = helper?.getView<LinearLayout>(R.id.item_files_list1_layout)  }
        mLayout.element?.setOnClickListener {
            onItemClick(item,fragment,filename,it)
        }
    }

    /**
     * The handlers take all row state as parameters, so they hold no adapter instance.
     */
    companion object{
        /**
         * Checks run in order: folder, archive, supported document, image, html, CAD, video, and
         * otherwise a toast. The first match wins.
         */
        fun onItemClick(item : FilesListBean.Data.mData?,fragment: FilesFragment,filename: Ref.ObjectRef<String>,it: View){
            if (item?.handle_type == "folder") {
                val intent = Intent(fragment.activity, ImageFolderYulanActivity::class.java)
                intent.putExtra("path", App.folderSavePath + filename.element)
                intent.putExtra("title", "预览图片")
                intent.putExtra("handleType", "文件库")
                fragment.startActivity(intent)
            } else {
                if (ToolRegistry.yasuo.toUpperCase()
                        .contains(FileFormatUtil.getFileType(item?.new_file_name).toUpperCase())
                ) {
                    // The target folder is the name up to the first dot, so "plans.zip" gives
                    // fileSavePath + "plans". indexOf returns -1 without a dot, so the name must
                    // carry an extension here.
                    val mTargetDir: String = App.fileSavePath + filename.element.substring(0, filename.element.indexOf("."))
                    val tarStr1 = App.fileSavePath + filename?.element
                    val result1: File = File(mTargetDir)
                    val resultZip1: File = File(tarStr1)
                    // An existing folder counts as already extracted and is opened without
                    // unzipping again.
                    if (result1.exists()) {
                        //说明文件是已经解压过了
                        fragment.openCadList(mTargetDir, "文件库")
                    } else {
                        //说明没有解压
                        val version = Build.VERSION.SDK_INT
                        // On API 24 and up, a failed unzip shows a toast and the list is not
                        // opened.
                        if (version >= 24) {
                            try {
                                FileFormatUtil.unzipFile(resultZip1, mTargetDir)
                                ToastUtils.show("解压成功!")
                                fragment.openCadList(mTargetDir, "文件库")
                            } catch (e: Exception) {
                                ToastUtils.show("解压失败!")
                            }
                        } else {
                            FileFormatUtil.unzipFileCompat(
                                File(App.fileSavePath + filename?.element),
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
                        intent1.putExtra("path", App.fileSavePath + filename.element)
                        intent1.putExtra("password", "")
                        intent1.putExtra("title", "文件库")
                        intent1.putExtra("handleType", "文件库")
                        fragment.startActivity(intent1)
                    } else {
                        //判断是否是图片
                        if (ToolRegistry.image.toUpperCase()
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
                                val url = App.fileSavePath + filename.element
                                intent1.putExtra("url", "file://$url")
                                intent1.putExtra("type", "padtohtml")
                                fragment.startActivity(intent1)
                            } else {
                                // DWG, DXF and DWF files open in the same TBS viewer as supported
                                // documents.
                                if (".dwg".contains(FileFormatUtil.getFileType(item?.new_file_name))
                                    || ".dxf".contains(FileFormatUtil.getFileType(item?.new_file_name))
                                    || ".dwf".contains(FileFormatUtil.getFileType(item?.new_file_name))
                                ) {
                                    val intent1 =
                                        Intent(fragment.activity, TbsWebviewActivity::class.java)
                                    intent1.putExtra("path", App.fileSavePath + filename.element)
                                    intent1.putExtra("password", "")
                                    intent1.putExtra("title", "文件库")
                                    intent1.putExtra("handleType", "文件库")
                                    fragment.startActivity(intent1)
                                } else {
                                    if (ToolRegistry.video.toUpperCase()
                                            .contains(FileFormatUtil.getFileType(item?.new_file_name).toUpperCase())
                                    ) {
                                        val intent = Intent(
                                            fragment.activity,
                                            VideoYuLanActivity::class.java
                                        )
                                        intent.putExtra("path", App.fileSavePath + filename.element)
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

        fun onShareItem(filename: Ref.ObjectRef<String>,item : FilesListBean.Data.mData?,fragment: FilesFragment,it: View){
            val tarStr = App.fileSavePath + filename.element
            if (item?.handle_type == "folder") {
                // Folders are shared from folderSavePath under the possibly shortened name, and
                // files from fileSavePath.
                fragment.shareFolder(App.folderSavePath + filename.element, "文件库")
            } else {
                fragment.shareFile(tarStr, "文件库")
            }
        }

        fun onRenameItem(cehuaView: Ref.ObjectRef<SwipeMenuLayout>,fragment: FilesFragment,holder: BaseViewHolder?,it: View){
            cehuaView.element?.f()
            // layoutPosition is read at click time, so it reflects the row's current place. The !!
            // throws if the holder is null.
            val i = holder?.layoutPosition
            fragment.renameFile(i!!)
        }

        fun onDeleteItem(cehuaView: Ref.ObjectRef<SwipeMenuLayout>,fragment: FilesFragment,holder: BaseViewHolder?,filename: Ref.ObjectRef<String>, it: View){
            //先关闭侧滑，后操作删除
            cehuaView.element?.f()
            val i = holder?.layoutPosition
            // The fragment gets both the position and the displayed name, which may be the stem.
            fragment.deleteFile(i!!, filename.element)
        }
    }
}
