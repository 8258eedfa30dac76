/*
 * Shows a swipeable, one-page-at-a-time gallery of image files passed in as a JSON list, with a
 * header for the current file's name, type and size and buttons to share or save it. onCreate
 * parses the list and start position, fills the header, wires the buttons and then calls initList.
 * initList builds the adapter and a scroll listener that keeps selectPos, currentPath and the
 * header in step with the page on screen. Share and save both act on fileList[selectPos]. Saving
 * copies the file on a worker thread and reports back through messageHandler with what = 3.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.cadzhuanhuan.R
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R as AppR
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.bean.FolderFileBean
import com.example.yinleme.zhuanzhuandashi.widget.CustomRecyclerView
import com.example.yinleme.zhuanzhuandashi.widget.ZoomPanImageView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.io.File

import unnamed.AppLogger
import unnamed.FileFormatUtil
import unnamed.FileOperationUtils
import unnamed.ImageLoaderUtils
import unnamed.ImagePreviewPresenter
import unnamed.ToastUtils
import unnamed.ToolRegistry

class ImageYuLan2Activity : BaseActivity<ImagePreviewPresenter>() {
    override fun createPresenter(): ImagePreviewPresenter {
        return ImagePreviewPresenter()
    }

    //下标
    var selectPos = 0

    //初始下标
    private var initialPos = 0

    //适配器
    lateinit var adapter: BaseQuickAdapter<FolderFileBean, BaseViewHolder>

    //列表
    var fileList: MutableList<FolderFileBean> = ArrayList()
    private var sourceName = ""

    /**
     * 压缩文件类型
     */
    private var archiveType = "zip"

    //当前图片路径
    var currentPath = ""

    /**
     * 不支持系统分享的格式
     */
    private var unsupportedTypes = ".gif/.tif"
    /**
     * Read from the launching intent and forwarded unchanged to OpenVipActivity when a non-VIP
     * user taps share or save.
     */
    private var handleType = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_yulan2)
        // Sizes the status-bar spacer to the real status bar height; it is set before the first
        // layout pass, so the new height is used without a separate layout request.
        val statusView =
            findViewById<View>(AppR.id.layout_status_height)
        val layoutParams = statusView.layoutParams
        layoutParams.height = FileFormatUtil.getStatusBarHeight(this)
        (findViewById<View>(AppR.id.activity_image_yulan2_back) as ImageView).setOnClickListener { view: View ->
            onBackClicked(
                view
            )
        }
        // The "data" extra holds a JSON array of FolderFileBean; the TypeToken keeps the element
        // type, so Gson builds FolderFileBean objects rather than plain maps.
        val dataJson =
            intent.getStringExtra("data")

        val listType = object : TypeToken<MutableList<FolderFileBean>>() {}.type
        fileList = Gson().fromJson<Any>(dataJson, listType) as MutableList<FolderFileBean>
        // The "pos" extra defaults to 0 and is used directly as an index into fileList, so the
        // caller must pass a position inside the list.
        initialPos = intent.getIntExtra("pos", 0)
        currentPath = fileList[initialPos].path
        // If the extra is absent, calling toString on the null result gives the text "null", and
        // that text is what gets forwarded.
        handleType=intent.getStringExtra("handleType").toString()
        // Uses a substring test on the upper-cased list: a "gif" file gives "GIF", which
        // ".GIF/.TIF" contains. Only TIF gets a toast; GIF is still shown in the gallery.
        if (unsupportedTypes.toUpperCase()
                .contains(FileFormatUtil.getFileType(currentPath).toUpperCase())
        ) {
            if (FileFormatUtil.getFileType(currentPath).toUpperCase() == "TIF") {
                ToastUtils.show("暂不支持预览该图片格式")
            }

        }
        (findViewById<View>(AppR.id.activity_image_yulan2_geshi) as TextView).text =
            FileFormatUtil.getFileType(currentPath)
        (findViewById<View>(AppR.id.activity_image_yulan2_size) as TextView).text =
            FileFormatUtil.formatFileSize(FileOperationUtils.getFileSize(File(currentPath)))
        (findViewById<View>(AppR.id.activity_image_yulan2_title) as TextView).text =
            FileFormatUtil.getFileName(currentPath)
        findViewById<RelativeLayout>(AppR.id.activity_image_yulan2_share).setOnClickListener { view: View ->
            onShareClicked(
                view
            )
        }
        findViewById<RelativeLayout>(AppR.id.activity_image_yulan2_save).setOnClickListener { view: View ->
            onSaveClicked(
                view
            )
        }
        // Must run after fileList, initialPos and currentPath are set, because the adapter wraps
        // fileList and the list is scrolled to initialPos.
        initList()
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume, so returning from OpenVipActivity after a purchase that sets
        // App.isVip to "1" hides the VIP marker images on both buttons.
        if (App.isVip == "1") {
            findViewById<ImageView>(AppR.id.activity_image_yulan2_share_text_vip).visibility = View.GONE
            findViewById<ImageView>(AppR.id.activity_image_yulan2_save_vip).visibility = View.GONE

        } else {
            findViewById<ImageView>(AppR.id.activity_image_yulan2_share_text_vip).visibility = View.VISIBLE
            findViewById<ImageView>(AppR.id.activity_image_yulan2_save_vip).visibility = View.VISIBLE

        }
    }


    private fun onBackClicked(view: View) {
        finish()
    }

    /**
     * 系统分享
     *
     * @param view
     */
    private fun onShareClicked(view: View) {
        // Tests currentPath while the share itself uses fileList[selectPos]; the scroll listener
        // and initList always update the two together.
        if (unsupportedTypes.toUpperCase().contains(FileFormatUtil.getFileType(currentPath).toUpperCase())) {
            ToastUtils.show("该格式不支持系统分享")
            return
        }
        AppLogger.log(
            "newFileList[selectPos].path:" + fileList[selectPos].path
        )
        // Sharing needs App.isVip == "1". Otherwise the VIP screen opens with the incoming handleType
        // passed on.
        if (App.isVip == "1") {
            shareFile(fileList[selectPos].path)
        } else {
            var intent= Intent(this, OpenVipActivity::class.java)
            intent.putExtra("handleType",handleType)
            startActivity(intent)
        }
    }


    /**
     * Returns without any message when the file no longer exists on disk.
     */
    fun shareFile(path1: String) {
        val file = File(path1)
        if (!file.exists()) {
            return
        }
        //定制Action，跳转到选择页面，添加{@code Intent.CATEGORY_DEFAULT}的Activity才会出现在选择页面
        val intent = Intent(Intent.ACTION_SEND)
        // The package info is used only for its package name, which builds the FileProvider
        // authority "<package>.fileprovider"; the manifest must declare a provider with that
        // authority.
        val pi = this.packageManager.getPackageInfo(this.packageName, 0)
        // android 7.0之前调用intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        val uri: Uri?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, pi.packageName + ".fileprovider", File(path1))
        } else {
            uri = Uri.fromFile(File(path1))
        }
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        // The MIME type comes from the path, so receiving apps see it as an image of that type.
        intent.type = ToolRegistry.getInstance().getMimeType(path1)
        this.startActivity(Intent.createChooser(intent, "分享" + path1 + "到"))
    }


    private fun onSaveClicked(view: View) {
        // Saving follows the same App.isVip gate as sharing.
        if (App.isVip == "1") {
            // Uses the page the user has settled on, not the position the screen was opened with.
            var s = fileList[selectPos].path
            saveImageAsync(s)
        } else {
            var intent= Intent(this, OpenVipActivity::class.java)
            intent.putExtra("handleType",handleType)
            startActivity(intent)
        }
    }

    fun initList() {
        // With PagerSnapHelper each settled scroll shows exactly one item, so the first visible
        // position is the current page.
        val linearLayoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        findViewById<CustomRecyclerView>(AppR.id.activity_image_yulan2_rv).layoutManager =
            linearLayoutManager
        PagerSnapHelper().attachToRecyclerView(findViewById<CustomRecyclerView>(AppR.id.activity_image_yulan2_rv))
        adapter =
            object :
                BaseQuickAdapter<FolderFileBean, BaseViewHolder>(R.layout.item_image_details2,fileList) {


                override fun convert(
                    helper: BaseViewHolder?, item: FolderFileBean?
                ) {
                    val zoomPanImageView: ZoomPanImageView? =
                        helper?.getView(
                            R.id.item_image_details_image2
                        )
                    val pos_text: TextView? = helper?.getView(
                        R.id.item_image_details_pos2
                    )
                    // Shows a 1-based counter: layoutPosition 2 in a list of 5 gives "3/5".
                    pos_text!!.text =
                        (helper?.layoutPosition!! + 1).toString() + "/" + fileList.size
                    AppLogger.log("进来了showImageDialog：$item")
                    var mimeType =
                        FileFormatUtil.getFileType(item?.path).toUpperCase()
                    // TIF files are not decoded; a fixed placeholder drawable is shown instead,
                    // with image_default as the fallback image.
                    if (mimeType == "TIF") {
                        ImageLoaderUtils.loadImage(
                            R.drawable.tif_image_bg,
                            zoomPanImageView,
                            R.drawable.image_default
                        )
                    } else {
                        ImageLoaderUtils.loadImage(
                            item?.path,
                            zoomPanImageView,
                            R.drawable.image_default
                        )
                    }
                    // A single image needs no "1/1" counter.
                    if (fileList.size == 1) {
                        pos_text.visibility = View.GONE
                    }
                    //缩放时禁止列表滑动
                    zoomPanImageView!!.setOnZoomListener(object :
                        ZoomPanImageView.OnZoomListener {
                        // While an image is zoomed in, list scrolling is turned off so that pan
                        // gestures move the image instead of turning the page.
                        override fun onZoomChanged(isZoomed: Boolean) {
                            if (isZoomed) {
                                findViewById<CustomRecyclerView>(AppR.id.activity_image_yulan2_rv).setScroll(
                                    false
                                )
                            } else {
                                findViewById<CustomRecyclerView>(AppR.id.activity_image_yulan2_rv).setScroll(
                                    true
                                )
                            }
                        }
                    })
                    helper.itemView?.setOnClickListener { view: View ->
                        onItemClicked(
                            view
                        )
                    }


                }

                private fun onItemClicked(view: View) {}
            }
        findViewById<CustomRecyclerView>(AppR.id.activity_image_yulan2_rv).adapter = adapter
        findViewById<CustomRecyclerView>(AppR.id.activity_image_yulan2_rv).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {


            // Runs on every state change (dragging, settling, idle). The header is refreshed only
            // when the first visible position differs from selectPos, so once the snap settles on
            // a new page, selectPos, currentPath and the header follow it.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                var pos =linearLayoutManager.findFirstVisibleItemPosition()
                if(pos!=selectPos){
                    selectPos=pos
                    currentPath =fileList[selectPos].path

                    (findViewById<View>(AppR.id.activity_image_yulan2_title) as TextView).text =
                        FileFormatUtil.getFileName(fileList[selectPos].path)
                    (findViewById<View>(AppR.id.activity_image_yulan2_geshi) as TextView).text =
                        FileFormatUtil.getFileType(fileList[selectPos].path)
                    (findViewById<View>(AppR.id.activity_image_yulan2_size) as TextView).text =
                        FileFormatUtil.formatFileSize(FileOperationUtils.getFileSize(File(fileList[selectPos].path)))
                }
            }

        })


        // For position 0 nothing is needed, since selectPos starts at 0 and onCreate already set
        // currentPath. Otherwise the list jumps without animation, and selectPos and currentPath
        // are set here directly rather than left to the scroll listener.
        if (initialPos != 0) {
            findViewById<CustomRecyclerView>(AppR.id.activity_image_yulan2_rv).scrollToPosition(initialPos)
            selectPos=initialPos
            currentPath =fileList[selectPos].path

        }
    }

    /**
     * 异步线程保存图片到相册
     *
     * @param path
     */
    fun saveImageAsync(path: String) {
        // The copy runs off the main thread; the message is sent only after saveToAlbum returns.
        Thread {
            saveToAlbum(path)
            val msg = Message()
            // Must match the what value checked in messageHandler.
            msg.what = 3
            messageHandler.sendMessage(msg)
        }.start()
    }

    /**
     * Created with the no-argument constructor while the activity is being built, so it is bound
     * to the main thread's looper and its UI calls run there.
     */
    val messageHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 3) {
                // Closes the loading dialog and confirms the save once the worker thread reports
                // completion.
                dismissLoadingDialog()
                ToastUtils.show("已保存到相册!")
            }
        }
    }

    fun saveToAlbum(path: String) {
        // The target name is the save folder, the current time in milliseconds, a fixed suffix and
        // the source extension. For example, time 12345 and a "png" source give
        // "<folder>12345_转转大师.png", so repeated saves of one image do not overwrite each other.
        var newPaht = FileFormatUtil.getSaveImagePath()+System.currentTimeMillis()+ "_转转大师"
        newPaht = newPaht + "." + FileFormatUtil.getFileType(path)
        AppLogger.log("newPaht===$newPaht")
        FileOperationUtils.copyFile(path, newPaht)
        AppLogger.log("newPath:$newPaht")
        // Triggers a media scan so the copied file shows up in the gallery app.
        FileFormatUtil.notifyMediaScan(this, newPaht)

        //显示保存到相册
        ToastUtils.show("文件已保存到相册")
    }



}
