/*
 * Screen where the user collects images in a four-column grid and starts one of several image
 * jobs; the "title" extra picks the mode, the options shown and the analytics type. fileList holds
 * the real images followed by one entry with an empty path, which the grid shows as its add tile,
 * and every edit removes and re-adds that entry so it stays last. Format and compression jobs
 * serialize the list without the placeholder and hand it to PiLiangActivity. The PDF job uploads
 * each image in turn, polls the job status every five seconds, downloads the result and opens
 * ConvertSuccessActivity. A long press reorders items, and dragging an item below the grid
 * switches to a platform drag that deletes it when dropped on the start button; the dragging,
 * deleteReady and deleted flags carry that hand-over between the two drag systems.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.ClipData
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Canvas
import android.os.Build
import android.os.Bundle
import android.view.DragEvent
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.AppUtils
import com.example.yinleme.cadzhuanhuan.R as CadR
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.adapter.ImageToPdfAdapter
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean
import com.example.yinleme.zhuanzhuandashi.bean.CheckFileResultBean
import com.example.yinleme.zhuanzhuandashi.bean.DownFileInForBean
import com.example.yinleme.zhuanzhuandashi.bean.FileCountBean
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.bean.MyBean
import com.example.yinleme.zhuanzhuandashi.bean.ServiceAddressBean
import com.example.yinleme.zhuanzhuandashi.bean.UpFilesBean
import com.example.yinleme.zhuanzhuandashi.utils.FlowRadioGroup
import com.example.yinleme.zhuanzhuandashi.widget.RecycleGridDivider
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadLargeFileListener
import com.liulishuo.filedownloader.util.FileDownloadUtils
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.umeng.analytics.MobclickAgent

import java.io.File
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Locale
import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import unnamed.ApiClient
import unnamed.AppLogger
import unnamed.AppStateUtils
import unnamed.BasePresenter
import unnamed.DensityUtils
import io.reactivex.disposables.Disposable
import unnamed.DownloadTaskManager
import com.blankj.utilcode.util.EncryptUtils
import unnamed.StatisticsManager
import unnamed.FileFormatUtil
import unnamed.FileOperationUtils
import unnamed.ToolRegistry
import unnamed.PictureImageEngine
import unnamed.ImageLoaderUtils
import unnamed.MainEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import okhttp3.MediaType
import okhttp3.MultipartBody
import io.reactivex.Observable
import io.reactivex.Observer
import unnamed.PermissionTipManager
import okhttp3.RequestBody
import unnamed.SocketConvertManager
import io.reactivex.schedulers.Schedulers
import unnamed.StatusBarUtils
import com.blankj.utilcode.util.TimeUtils
import unnamed.ToastUtils

class ImageToPdfActivity : BaseActivity<BasePresenter>(), ImageToPdfAdapter.OnItemClickListener {
    /**
     * Real images in display order, followed by exactly one placeholder with an empty path. The
     * adapter, the drag callbacks, the upload loop and the hand-off intents all use this same
     * instance, and they count images as size - 1 or drop the last element before serializing, so
     * anything that changes the list must keep the placeholder last.
     */
    var fileList: MutableList<FileInForBean> = ArrayList()
    /**
     * Created in onCreate over fileList itself, so changes to the list appear only after one of
     * the notify calls that follow each change.
     */
    var adapter: ImageToPdfAdapter? = null
    /**
     * Set the first time onChildDraw switches the start button to its delete style during a drag,
     * and cleared in clearView, so the restyle happens once per drag.
     */
    var dragging = false
    /**
     * True from the moment onChildDraw starts a platform drag until ACTION_DRAG_ENDED. It stops a
     * second platform drag from starting for the same gesture and makes clearView leave the
     * refresh to the drag listener.
     */
    var deleteReady = false
    /**
     * Preview dialog, built on the first preview and reused by later ones.
     */
    private var hintDialog: AlertDialog? = null
    /**
     * Adapter positions of the most recent onMove, read only inside that call.
     */
    var fromPosition = 0
    var toPosition = 0
    /**
     * Set by ACTION_DROP and consumed by ACTION_DRAG_ENDED, so a delete refreshes the grid once
     * rather than twice.
     */
    private var deleted = false
    /**
     * The item view being dragged, set in onSelectedChanged when a drag starts. onChildDraw and
     * the drop handler both rely on it, and as lateinit it throws if read before any drag has
     * begun.
     */
    lateinit var nowView: View
    /**
     * Subscription of the polling interval. It is disposed on timeout, on a terminal poll result
     * and in onDestroy.
     */
    var disposable: Disposable? = null
    /**
     * Index in fileList of the next image to upload. uploadFiles advances it before each request,
     * and the start button sets it back to 0.
     */
    var uploadIndex = 0
    /**
     * Analytics key and "type" extra: "imagetopdf" by default, "imagegeshi" for the format modes,
     * "imagecompress" for compression.
     */
    var type = "imagetopdf"
    /**
     * Mode selector: onCreate, the start button, the quota checks and the image picker all branch
     * by comparing this string with fixed titles.
     */
    var titleText = ""
    /**
     * Endpoint suffix passed to PiLiangActivity as "endPathGeShi". It is changed only by the
     * activity_image_to_pdf_geshi radio group.
     */
    var convertPath = "/img/img2jpg"
    /**
     * Compression percentage as text, passed as "sizeCompress" and updated from the seek bar.
     */
    var sizeCompress = "70"
    /**
     * Key of the uploaded PDF batch. It is assigned from the final upload response and then used
     * by the status updates and the success intent.
     */
    var fileKey = ""
    /**
     * Target format name passed to PiLiangActivity as "geshi". It changes through the format radio
     * group, and the JPG to PNG mode also sets it directly.
     */
    var format = "jpg"
    /**
     * Requested with code 10026 on devices below API 33; onRequestPermissionsResult matches that
     * code.
     */
    private val storagePermissions = arrayOf(
        "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"
    )
    private var pickMode = 3

    /**
     * Builds the screen in one pass: it reads the title and the image list from the intent, adapts
     * the layout to the mode, wires the option controls, the grid, the drag handling and the start
     * button, and may prefetch the used-conversion count.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onCreate(saveInstanceState: Bundle?) {
        super.onCreate(saveInstanceState)
        setContentView(CadR.layout.activity_image_to_pdf)
        StatusBarUtils.setTransparent(this)
        // The status bar is made transparent, so this spacer view is given the status bar height
        // to keep the content below it.
        findViewById<View>(R.id.layout_status_height).layoutParams.height =
            FileFormatUtil.getStatusBarHeight(this)
        // When the extra is missing, toString() on null yields "null", no branch below matches,
        // and type stays "imagetopdf".
        titleText = intent.getStringExtra("title").toString()
        findViewById<TextView>(R.id.activity_image_to_pdf_title).text =
            titleText
        // The extra must hold a JSON array of FileInForBean objects. The cast needs a non-null
        // result, and the parsed list becomes the mutable fileList.
        val dataString = intent.getStringExtra("data")
        fileList = Gson().fromJson<Any?>(
            dataString, object : TypeToken<MutableList<FileInForBean>?>() {}.type
        ) as MutableList<FileInForBean>
        // Exactly one branch, or none, runs, chosen by title. A title not listed here keeps the
        // layout as inflated and type "imagetopdf", which is the PDF layout with its name field
        // and hint.
        when {
            "图片格式转换" == titleText -> {
                findViewById<LinearLayout>(R.id.activity_image_to_pdf_geshi_layout).visibility =
                    View.VISIBLE
                findViewById<TextView>(R.id.activity_image_to_pdf_hint).visibility = View.GONE
                findViewById<EditText>(R.id.activity_image_to_pdf_name).visibility = View.GONE
                findViewById<LinearLayout>(R.id.activity_image_pdf_compress_pdfselect).visibility =
                    View.GONE
                findViewById<RadioButton>(R.id.activity_image_to_pdf_tif_heic).visibility =
                    View.VISIBLE
                findViewById<RadioButton>(R.id.activity_image_to_pdf_tif_webp).visibility =
                    View.VISIBLE
                type = "imagegeshi"
            }

            "JPG转PNG" == titleText -> {
                findViewById<LinearLayout>(R.id.activity_image_to_pdf_geshi_layout).visibility =
                    View.VISIBLE
                findViewById<TextView>(R.id.activity_image_to_pdf_hint).visibility = View.GONE
                findViewById<EditText>(R.id.activity_image_to_pdf_name).visibility = View.GONE
                findViewById<LinearLayout>(R.id.activity_image_pdf_compress_pdfselect).visibility =
                    View.GONE
                findViewById<FlowRadioGroup>(R.id.activity_image_to_pdf_tif_geshi).clearCheck()
                findViewById<RadioButton>(R.id.activity_image_to_pdf_tif_png).isChecked = true
                findViewById<RadioButton>(R.id.activity_image_to_pdf_tif_jpg).visibility = View.GONE
                findViewById<RadioButton>(R.id.activity_image_to_pdf_tif_jepg).visibility =
                    View.GONE
                findViewById<RadioButton>(R.id.activity_image_to_pdf_tif_gif).visibility = View.GONE
                findViewById<RadioButton>(R.id.activity_image_to_pdf_tif_bmp).visibility = View.GONE
                findViewById<RadioButton>(R.id.activity_image_to_pdf_tif_wmf).visibility = View.GONE
                findViewById<RadioButton>(R.id.activity_image_to_pdf_tif_tif).visibility = View.GONE
                findViewById<RadioButton>(R.id.activity_image_to_pdf_tif_emf).visibility = View.GONE
                findViewById<RadioButton>(R.id.activity_image_to_pdf_tif_icon).visibility = View.GONE
                format = "png"
                type = "imagegeshi"
            }

            "图片压缩" == titleText -> {
                findViewById<LinearLayout>(R.id.activity_image_pdf_compress_pdfselect).visibility =
                    View.VISIBLE
                findViewById<LinearLayout>(R.id.activity_image_to_pdf_geshi_layout).visibility =
                    View.GONE
                findViewById<TextView>(R.id.activity_image_to_pdf_hint).visibility = View.GONE
                findViewById<EditText>(R.id.activity_image_to_pdf_name).visibility = View.GONE
                type = "imagecompress"
            }

            "GIF转图片" == titleText -> {
                findViewById<LinearLayout>(R.id.activity_image_to_pdf_geshi_layout).visibility =
                    View.VISIBLE
                findViewById<TextView>(R.id.activity_image_to_pdf_hint).visibility = View.GONE
                findViewById<EditText>(R.id.activity_image_to_pdf_name).visibility = View.GONE
                findViewById<LinearLayout>(R.id.activity_image_pdf_compress_pdfselect).visibility =
                    View.GONE
                findViewById<RadioButton>(R.id.activity_image_to_pdf_tif_png).visibility = View.GONE
                findViewById<RadioButton>(R.id.activity_image_to_pdf_tif_jepg).visibility =
                    View.GONE
                findViewById<RadioButton>(R.id.activity_image_to_pdf_tif_gif).visibility = View.GONE
                findViewById<RadioButton>(R.id.activity_image_to_pdf_tif_bmp).visibility = View.GONE
                findViewById<RadioButton>(R.id.activity_image_to_pdf_tif_wmf).visibility = View.GONE
                findViewById<RadioButton>(R.id.activity_image_to_pdf_tif_tif).visibility = View.GONE
                findViewById<RadioButton>(R.id.activity_image_to_pdf_tif_emf).visibility = View.GONE
                findViewById<RadioButton>(R.id.activity_image_to_pdf_tif_icon).visibility = View.GONE
                findViewById<RadioButton>(R.id.activity_image_to_pdf_tif_heic).visibility =
                    View.GONE
                findViewById<RadioButton>(R.id.activity_image_to_pdf_tif_webp).visibility =
                    View.GONE
                type = "imagegeshi"
            }

            "WEBP转图片" == titleText -> {
                findViewById<LinearLayout>(R.id.activity_image_to_pdf_geshi_layout).visibility =
                    View.VISIBLE
                findViewById<TextView>(R.id.activity_image_to_pdf_hint).visibility = View.GONE
                findViewById<EditText>(R.id.activity_image_to_pdf_name).visibility = View.GONE
                findViewById<LinearLayout>(R.id.activity_image_pdf_compress_pdfselect).visibility =
                    View.GONE
                findViewById<RadioButton>(R.id.activity_image_to_pdf_tif_gif).visibility = View.GONE
                findViewById<RadioButton>(R.id.activity_image_to_pdf_tif_bmp).visibility = View.GONE
                findViewById<RadioButton>(R.id.activity_image_to_pdf_tif_wmf).visibility = View.GONE
                findViewById<RadioButton>(R.id.activity_image_to_pdf_tif_tif).visibility = View.GONE
                findViewById<RadioButton>(R.id.activity_image_to_pdf_tif_emf).visibility = View.GONE
                findViewById<RadioButton>(R.id.activity_image_to_pdf_tif_icon).visibility = View.GONE
                findViewById<RadioButton>(R.id.activity_image_to_pdf_tif_heic).visibility =
                    View.GONE
                findViewById<RadioButton>(R.id.activity_image_to_pdf_tif_webp).visibility =
                    View.GONE
                type = "imagegeshi"
            }

            "图片转PDF" == titleText -> {
                // The default PDF name is the current time in milliseconds, so a fresh name rarely
                // collides with an existing file.
                findViewById<EditText>(R.id.activity_image_to_pdf_name).setText(System.currentTimeMillis().toString())
            }
        }
        // Sizes are always recomputed from the file on disk, replacing any size that came with the
        // intent JSON.
        fileList.forEach {
            it.size = FileOperationUtils.getFileSize(File(it.path).absolutePath)
            // The estimated output size is 70% of the original, matching the default sizeCompress
            // of "70". Example: 1,000,000 bytes gives 700,000.
            it.newSize = (it.size * 70 * 0.01).toLong()
        }
        findViewById<ImageView>(R.id.activity_image_to_pdf_back).setOnClickListener { finish() }
        // Maps the checked button to an endpoint path. An id not listed leaves convertPath as it
        // was, and the ids compared are CadR ids.
        findViewById<RadioGroup>(R.id.activity_image_to_pdf_geshi).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                CadR.id.activity_image_to_pdf_jpg -> {
                    convertPath = "/img/img2jpg"
                }

                CadR.id.activity_image_to_pdf_png -> {
                    convertPath = "/img/img2png"
                }

                CadR.id.activity_image_to_pdf_bmp -> {
                    convertPath = "/img/img2bmp"
                }

                CadR.id.activity_image_to_pdf_icon -> {
                    convertPath = "/img/img2icon"
                }
            }
        }
        // Maps the checked target button to the format name that PiLiangActivity receives as
        // "geshi". Unlisted ids leave format unchanged.
        findViewById<FlowRadioGroup>(R.id.activity_image_to_pdf_tif_geshi).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                CadR.id.activity_image_to_pdf_tif_jpg -> {
                    format = "jpg"
                }

                CadR.id.activity_image_to_pdf_tif_jepg -> {
                    format = "jpeg"
                }

                CadR.id.activity_image_to_pdf_tif_tif -> {
                    format = "tif"
                }

                CadR.id.activity_image_to_pdf_tif_png -> {
                    format = "png"
                }

                CadR.id.activity_image_to_pdf_tif_gif -> {
                    format = "gif"
                }

                CadR.id.activity_image_to_pdf_tif_bmp -> {
                    format = "bmp"
                }

                CadR.id.activity_image_to_pdf_tif_wmf -> {
                    format = "wmf"
                }

                CadR.id.activity_image_to_pdf_tif_emf -> {
                    format = "emf"
                }

                CadR.id.activity_image_to_pdf_tif_icon -> {
                    format = "icon"
                }

                CadR.id.activity_image_to_pdf_tif_heic -> {
                    format = "heic"
                }

                CadR.id.activity_image_to_pdf_tif_webp -> {
                    format = "webp"
                }
            }
        }
        FileFormatUtil.setNameFilter(findViewById<EditText>(R.id.activity_image_to_pdf_name))
        (findViewById<View>(R.id.ctivity_image_pdf_style_seekbar) as SeekBar).setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                // fromUser is not checked, so a progress change made from code updates
                // sizeCompress as well. Example: progress 45 stores "45" and shows "45%".
                override fun onProgressChanged(
                    seekBar: SeekBar,
                    progress: Int,
                    fromUser: Boolean
                ) {
                    // The progress value is passed on as a string percentage to PiLiangActivity
                    // for compression.
                    sizeCompress = progress.toString()
                    (findViewById<View>(R.id.ctivity_image_pdf_style_number) as TextView).text = "$sizeCompress%"
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })
        // 末尾的空路径项用作“添加”按钮
        val fileInForBean3 = FileInForBean()
        // An empty path is the only mark of the add tile. The upload loop skips the file part for
        // it, and the delete-by-position event can remove it like any other entry.
        fileInForBean3.path = ""
        fileList.add(fileInForBean3)
        // Four columns. Because the placeholder takes one cell, three real images fill the first
        // row.
        val mLayoutManager = GridLayoutManager(this, 4) //列数(int)
        findViewById<RecyclerView>(R.id.activity_image_to_pdf_rv).layoutManager = mLayoutManager
        adapter = ImageToPdfAdapter(this, fileList)
        adapter!!.setItemClickListener(this)
        findViewById<RecyclerView>(R.id.activity_image_to_pdf_rv).adapter = adapter
        findViewById<RecyclerView>(R.id.activity_image_to_pdf_rv).addItemDecoration(
            RecycleGridDivider(
                DensityUtils.dp2px(5.0f)
            )
        )
        // Runs after the mode switch above, so it records the final type and not the default.
        StatisticsManager.getInstance().trackPageOpen(this, type)
        // The cast assumes the grid still uses its default item animator.
        val itemAnimator =
            (findViewById<View>(R.id.activity_image_to_pdf_rv) as RecyclerView).itemAnimator as DefaultItemAnimator
        //数据刷新时取消
        itemAnimator.supportsChangeAnimations = false
        // Only drag is supported: getMovementFlags passes no swipe flags, and long press starts
        // the drag.
        val mItemHelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {
            override fun isLongPressDragEnabled(): Boolean {
                return true
            }

            override fun getMovementFlags(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder
            ): Int {
                // No drag at all for ViewHolder2 items, or while the list holds fewer than two
                // real images plus the placeholder. With one image there is nothing to reorder.
                return if (viewHolder is ImageToPdfAdapter.ViewHolder2 || fileList.size < 3) {
                    0
                } else ItemTouchHelper.Callback.makeMovementFlags(
                    ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT,
                    0
                )
            }

            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                // Adapter positions, read while ItemTouchHelper moves the item across a neighbour.
                fromPosition = viewHolder.adapterPosition
                toPosition = target.adapterPosition
                // Dropping onto the add tile reports a move without changing the list, so the
                // placeholder stays last.
                if (target.itemViewType == ImageToPdfAdapter.TYPE_ADD) {
                    return true
                }
                //交换位置
                if (fromPosition < toPosition) {
                    for (i in fromPosition until toPosition) {
                        Collections.swap(fileList, i, i + 1)
                    }
                } else {
                    for (i in fromPosition downTo toPosition + 1) {
                        Collections.swap(fileList, i, i - 1)
                    }
                }
                // Only the move is announced here; clearView rebinds everything once the drag
                // ends.
                adapter?.notifyItemMoved(fromPosition, toPosition)
                return true
            }

            override fun getAnimationDuration(
                recyclerView: RecyclerView,
                animationType: Int,
                animateDx: Float,
                animateDy: Float
            ): Long {
                return super.getAnimationDuration(recyclerView, animationType, animateDx, animateDy)
            }

            // Never reached, because getMovementFlags gives no swipe directions.
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            }

            // Called when the dragged item is released or the drag is cancelled. It resets the
            // once-per-drag flag and rebinds the grid so every cell reflects the reordered
            // fileList.
            override fun clearView(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder
            ) {
                super.clearView(recyclerView, viewHolder)
                dragging = false
                // While a system drag is active, ACTION_DRAG_ENDED does the refresh and restores
                // the button, so nothing is done here.
                if (!deleteReady) {
                    // notifyDataSetChanged during a layout pass is refused by RecyclerView, so in
                    // that case the refresh is posted to run after the pass.
                    if (findViewById<RecyclerView>(R.id.activity_image_to_pdf_rv).isComputingLayout) {
                        findViewById<RecyclerView>(R.id.activity_image_to_pdf_rv).post {
                            adapter?.notifyDataSetChanged()
                        }
                    } else {
                        adapter?.notifyDataSetChanged()
                    }
                    // Puts back the normal start style that onChildDraw swapped for the delete
                    // style during the drag.
                    findViewById<TextView>(R.id.activity_image_to_pdf_start_zhuanhuan).background =
                        ContextCompat.getDrawable(
                            this@ImageToPdfActivity, CadR.drawable.btn_3c76f8_bg_5
                        )
                    findViewById<TextView>(R.id.activity_image_to_pdf_start_zhuanhuan).text =
                        "开始转换"
                }
            }

            // Runs on every frame of the drag. oldY is the vertical offset ItemTouchHelper passes
            // for the dragged item, measured from where it rests.
            @SuppressLint("ResourceType")
            override fun onChildDraw(
                c: Canvas,
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                newX: Float,
                oldY: Float,
                actionState: Int,
                isCurrentlyActive: Boolean
            ) {
                // Downward offset (dY) at which the item would pass below the name field and hint
                // area. It only decides when the convert button turns into the delete target.
                val y =
                    recyclerView.height + findViewById<EditText>(R.id.activity_image_to_pdf_name).height + findViewById<TextView>(
                        R.id.activity_image_to_pdf_hint
                    ).height + scaleDimension(30) - nowView.bottom
                // The clip carries no data. Only the drag's local state is read on drop.
                val clipData = ClipData.newPlainText("", "")
                // 拖到列表底部以下时改为系统拖放，以便拖到删除按钮上
                if (oldY >= recyclerView.height - nowView.bottom && !deleteReady) {
                    // Set before the platform drag starts, so later frames of this same gesture do
                    // not start another one.
                    deleteReady = true
                    // The original view is hidden while its drag shadow moves. ACTION_DRAG_ENDED
                    // makes it visible again whether or not it was dropped.
                    nowView.visibility = View.GONE
                    // startDragAndDrop is available from API 24 (N); startDrag serves older
                    // versions with the same arguments.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // nowView is passed as the drag's local state. The drop handler casts it
                        // back to RelativeLayout and removes its tag from fileList, so the item
                        // view must be a RelativeLayout whose tag equals its list entry.
                        nowView.startDragAndDrop(clipData,
                            View.DragShadowBuilder(nowView),
                            nowView,
                            View.DRAG_FLAG_OPAQUE)
                    } else {
                        nowView.startDrag(clipData,
                            View.DragShadowBuilder(nowView),
                            nowView,
                            View.DRAG_FLAG_OPAQUE)
                    }
                }
                // Changes the button to the delete style only once per drag. The dragging flag is
                // cleared again in clearView.
                if (!(oldY >= y) && !dragging && oldY > 0) {
                    dragging = true
                    findViewById<TextView>(R.id.activity_image_to_pdf_start_zhuanhuan).text =
                        "拖动到此处删除"
                    findViewById<TextView>(R.id.activity_image_to_pdf_start_zhuanhuan).background =
                        ContextCompat.getDrawable(
                            this@ImageToPdfActivity, CadR.drawable.btn_ff5563_bg_5
                        )
                }
                // The base call applies the offset to the item view so that it follows the finger;
                // without it the item would stay in place.
                super.onChildDraw(c, recyclerView, viewHolder, newX, oldY, actionState, isCurrentlyActive)
            }

            // Records the view only when a drag begins. The call on release, with a null holder,
            // leaves nowView as it was.
            override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
                if (ItemTouchHelper.ACTION_STATE_DRAG == actionState) {
                    // Keeps the item being dragged so onChildDraw and the system drag can use its
                    // view. The value is only set when a drag starts.
                    nowView = viewHolder?.itemView!!
                }
                super.onSelectedChanged(viewHolder, actionState)
            }
        })
        // Attaching the helper activates the long-press drag on the grid.
        mItemHelper.attachToRecyclerView(findViewById<RecyclerView>(R.id.activity_image_to_pdf_rv))
        // Records an analytics event per mode, requires at least one real image, checks the PDF
        // name, then either hands the list to PiLiangActivity or starts the PDF upload chain.
        findViewById<TextView>(R.id.activity_image_to_pdf_start_zhuanhuan).setOnClickListener {
            // Event attributes: the target format and a batch label, except for compression and
            // PDF, which send an empty map.
            val activityImageToPdfHint = HashMap<String, String>()
            // HEIC and RAW titles match no branch in onCreate, so their screen uses the layout as
            // inflated and type "imagetopdf".
            if (titleText == "HEIC转图片") {
                activityImageToPdfHint["type"] = format
                activityImageToPdfHint["piliang"] = "批量"
                MobclickAgent.onEvent(this, "click_heictoimage_start", activityImageToPdfHint)
            } else if (titleText == "RAW转图片") {
                activityImageToPdfHint["type"] = format
                activityImageToPdfHint["piliang"] = "批量"
                MobclickAgent.onEvent(this, "click_rawtoimage_start", activityImageToPdfHint)
            } else if (titleText == "JPG转PNG") {
                activityImageToPdfHint["type"] = format
                activityImageToPdfHint["piliang"] = "批量"
                MobclickAgent.onEvent(this, "click_jpgtopng_start", activityImageToPdfHint)
            } else if (titleText == "图片压缩") {
                MobclickAgent.onEvent(this, "click_imagecpmpress_start", activityImageToPdfHint)
            } else if (titleText == "图片转PDF") {
                MobclickAgent.onEvent(this, "click_imagetopdf_start", activityImageToPdfHint)
            } else {
                activityImageToPdfHint["type"] = format
                activityImageToPdfHint["piliang"] = "批量"
                MobclickAgent.onEvent(
                    this,
                    "click_tpgszh_start",
                    activityImageToPdfHint
                )
            }
            // At least one real image is required, since the placeholder alone gives a size of 1.
            if (fileList.size > 1) {
                // Only the PDF job uses the name field. The other modes ignore its content.
                if ("图片转PDF" == titleText) {
                    if (findViewById<EditText>(R.id.activity_image_to_pdf_name).text.toString()
                            .isEmpty()
                    ) {
                        ToastUtils.show("请填写文件名!")
                        return@setOnClickListener
                    } else {
                        var saveName = "" // 新名称
                        // Only the part before the first dot is kept, and ".pdf" is added. The
                        // name is refused if that file already exists in App.APP_DOWN_PATH.
                        saveName = if (findViewById<EditText>(R.id.activity_image_to_pdf_name).text.toString()
                                .contains(".")
                        ) {
                            val nameTemp =
                                findViewById<EditText>(R.id.activity_image_to_pdf_name).text.toString()
                                    .substring(
                                        0, findViewById<EditText>(R.id.activity_image_to_pdf_name).text.toString()
                                            .indexOf(".")
                                    )
                            "$nameTemp.pdf"
                        } else {
                            "" + findViewById<EditText>(R.id.activity_image_to_pdf_name).text.toString() + ".pdf"
                        }
                        // Examples: "scan.1" becomes "scan.pdf" and "scan" becomes "scan.pdf"; the
                        // job stops if that file already exists.
                        val f = File(App.APP_DOWN_PATH + saveName)
                        if (f.exists()) {
                            ToastUtils.show("文件名已存在!")
                            return@setOnClickListener
                        }
                    }
                }
                // The format and compression jobs are handed to PiLiangActivity without the
                // placeholder. Only the PDF job uploads from this screen.
                if ("图片格式转换" == titleText || "JPG转PNG" == titleText || "GIF转图片" == titleText || "WEBP转图片" == titleText) {
                    // Drops the placeholder so the receiving screen gets only real images. This
                    // screen then finishes, so the shortened list is not used again.
                    fileList.removeAt(fileList.size - 1)
                    val listJson = Gson().toJson(fileList)
                    val intent = Intent(this@ImageToPdfActivity, PiLiangActivity::class.java)
                    intent.putExtra("title", titleText)
                    intent.putExtra("data", listJson)
                    intent.putExtra("type", type)
                    intent.putExtra("geshi", format)
                    intent.putExtra("endPathGeShi", convertPath)
                    startActivity(intent)
                    finish()
                } else if ("图片压缩" == titleText) {
                    fileList.removeAt(fileList.size - 1)
                    val listJson = Gson().toJson(fileList)
                    val intent = Intent(this@ImageToPdfActivity, PiLiangActivity::class.java)
                    intent.putExtra("title", titleText)
                    intent.putExtra("data", listJson)
                    intent.putExtra("type", type)
                    intent.putExtra("sizeCompress", sizeCompress)
                    startActivity(intent)
                    finish()
                } else {
                    // The loading dialog stays up across the address request, all uploads and
                    // polling, and closes on the first failure or when the download completes.
                    showLoadingDialog()
                    requestServiceAddress()
                }
                // The upload runs in a main-thread callback after the address request returns, so
                // this reset happens before the first upload reads uploadIndex.
                uploadIndex = 0
            } else {
                ToastUtils.show("请先选择要转换的图片!")
            }
        }
        // The drag hint banner stays hidden once the user has closed it, because the choice is
        // stored in preferences.
        if (preferences.getBoolean("isCloseHint", false)) {
            findViewById<LinearLayout>(R.id.activity_image_to_pdf_td_hint).visibility = View.GONE
        }
        findViewById<TextView>(R.id.activity_image_to_pdf_td_close).setOnClickListener {
            preferences.putBoolean("isCloseHint", true)
            findViewById<LinearLayout>(R.id.activity_image_to_pdf_td_hint).visibility = View.GONE
        }
        // The used count is cached at launch only when nothing is cached yet and a network is
        // available.
        if (App.convertedCount == 0 && AppStateUtils.isCountPrefetchEnabled()) {
            loadFileCount("1")
        }
        // The start button doubles as the drop target for a platform drag started in onChildDraw.
        // Returning true for every event keeps it receiving the events of the whole drag.
        findViewById<TextView>(R.id.activity_image_to_pdf_start_zhuanhuan)
            .setOnDragListener { v, event ->
                System.out.println("v = [$v], event = [$event]")
                when (event.action) {
                    // Every view with a drag listener receives this when a drag starts, so the
                    // button turns red before the shadow reaches it.
                    DragEvent.ACTION_DRAG_STARTED -> {
                        findViewById<TextView>(R.id.activity_image_to_pdf_start_zhuanhuan).text =
                            "拖动到此处删除"
                        findViewById<TextView>(R.id.activity_image_to_pdf_start_zhuanhuan).background =
                            ContextCompat.getDrawable(
                                this@ImageToPdfActivity, CadR.drawable.btn_ff5563_bg_5
                            )
                    }

                    // Only the text changes here; the red background was already set when the drag
                    // started.
                    DragEvent.ACTION_DRAG_ENTERED -> findViewById<TextView>(R.id.activity_image_to_pdf_start_zhuanhuan).text =
                        "松手即可删除"

                    DragEvent.ACTION_DRAG_EXITED -> {
                        findViewById<TextView>(R.id.activity_image_to_pdf_start_zhuanhuan).text =
                            "拖动到此处删除"
                        findViewById<TextView>(R.id.activity_image_to_pdf_start_zhuanhuan).background =
                            ContextCompat.getDrawable(
                                this@ImageToPdfActivity, CadR.drawable.btn_ff5563_bg_5
                            )
                    }

                    DragEvent.ACTION_DROP -> {
                        // Marks that the list was already refreshed here, so ACTION_DRAG_ENDED
                        // skips a second refresh.
                        deleted = true
                        // Local state is the nowView passed to startDragAndDrop or startDrag in
                        // onChildDraw.
                        val activityImageToPdfRl = event.localState as RelativeLayout
                        // Removes the first entry equal to the view's tag. If no entry matches,
                        // the list stays the same and only the refresh happens.
                        fileList.remove(activityImageToPdfRl.tag)
                        adapter?.notifyDataSetChanged()
                    }

                    DragEvent.ACTION_DRAG_ENDED -> {
                        // Re-arms the switch to a system drag for the next item that is dragged.
                        deleteReady = false
                        if (!deleted) {
                            adapter?.notifyDataSetChanged()
                        } else {
                            deleted = false
                        }
                        (event.localState as RelativeLayout).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.activity_image_to_pdf_start_zhuanhuan).text =
                            "开始转换"
                        findViewById<TextView>(R.id.activity_image_to_pdf_start_zhuanhuan).background =
                            ContextCompat.getDrawable(
                                this@ImageToPdfActivity, CadR.drawable.btn_3c76f8_bg_5
                            )
                    }
                }
                // Marks every drag event as handled.
                true
            }
    }

    /**
     * Asks the server for the used conversion count and compares it with App.fileLimitNum. If
     * quota remains, it either hands the list to PiLiangActivity or starts the PDF upload.
     * loadMyInfo calls it for members whose file limit is not 0.
     */
    fun checkRemainingTimes() {
        ApiClient.getApi().getFileCount(
            app.getImei(),
            "0",
            "0",
            "1",
            "1"
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).onErrorReturn { FileCountBean() }
            .doOnNext { fileCountBean: FileCountBean? ->
                dismissLoadingDialog()
                // Request failures are turned into an empty FileCountBean by onErrorReturn, so
                // they arrive here rather than in doOnError.
                if (fileCountBean != null) {
                    if (fileCountBean.code == 1) {
                        // Example: a limit of 10 with 7 already used leaves 3. A PDF job counts as
                        // a single conversion, while every other type needs one conversion per
                        // real image, so 4 images would be refused here.
                        val remainingTimes =
                            App.fileLimitNum - fileCountBean.data
                        // A PDF job needs only one remaining conversion, whatever the number of
                        // images.
                        if ("图片转PDF" == titleText) {
                            if (remainingTimes > 0) {
                                showLoadingDialog()
                                requestServiceAddress()
                            } else {
                                showSizeUpgradeDialog()
                            }
                        } else {
                            // fileList.size - 1 leaves the add placeholder out of the count.
                            if (fileList.size - 1 > remainingTimes) {
                                ToastUtils.show("您剩余转换次数为" + remainingTimes + "次")
                                return@doOnNext
                            }
                            // Same hand-off as the start button, reached only after the quota
                            // check passes.
                            if ("图片格式转换" == titleText || "JPG转PNG" == titleText || "GIF转图片" == titleText || "WEBP转图片" == titleText) {
                                fileList.removeAt(fileList.size - 1)
                                val listJson = Gson().toJson(fileList)
                                val intent = Intent(
                                    this@ImageToPdfActivity, PiLiangActivity::class.java
                                )
                                intent.putExtra("title", titleText)
                                intent.putExtra("data", listJson)
                                intent.putExtra("type", type)
                                intent.putExtra("geshi", format)
                                intent.putExtra("endPathGeShi", convertPath)
                                startActivity(intent)
                                finish()
                            } else if ("图片压缩" == titleText) {
                                fileList.removeAt(fileList.size - 1)
                                val listJson = Gson().toJson(fileList)
                                val intent = Intent(
                                    this@ImageToPdfActivity, PiLiangActivity::class.java
                                )
                                intent.putExtra("title", titleText)
                                intent.putExtra("data", listJson)
                                intent.putExtra("type", type)
                                intent.putExtra("sizeCompress", sizeCompress)
                                startActivity(intent)
                                finish()
                            } else {
                                showLoadingDialog()
                                requestServiceAddress()
                            }
                        }
                    } else {
                        // A code other than 1 shows the server's message and stops the job.
                        ToastUtils.show(fileCountBean.msg)
                    }
                } else {
                    ToastUtils.show("服务异常!")
                }
            }.doOnError {
                dismissLoadingDialog()
                ToastUtils.show("服务异常!")
            }.subscribe()
    }

    /**
     * Sends the app version, device model and payload to the error endpoint. Any failure is
     * dropped by onErrorReturn, and the result is ignored.
     */
    fun reportError(data: String, error: String) {
        val versionName = AppUtils.getAppVersionName()
        ApiClient.getApi().reportError(
            versionName, Build.MODEL, data, error
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).onErrorReturn { BaseSocketBean() }
            .doOnNext { }.doOnError { }.subscribe()
    }

    /**
     * Sends a status for the file key with the user token; this screen sends "2" whenever a PDF
     * job fails. Errors and results are ignored.
     */
    fun updateStatus(status: String, fileKey: String) {
        ApiClient.getApi().updateFileStatus(
            app.getToken(), fileKey, status
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).onErrorReturn { BaseSocketBean() }
            .doOnNext { }.doOnError { }.subscribe()
    }

    override fun createPresenter(): BasePresenter {
        return BasePresenter()
    }

    /**
     * Refreshes the member profile into the App globals, stores isVip in preferences, then decides
     * whether to convert, check the remaining count or show a member dialog. loadFileCount calls
     * it when a login token exists.
     */
    fun loadMyInfo() {
        ApiClient.getApi().getUserInfo(
            app.getToken()
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).onErrorReturn { MyBean() }
            .doOnNext { myBean: MyBean? ->
                dismissLoadingDialog()
                if (myBean != null) {
                    if (myBean.code == 1) {
                        if (myBean.data != null) {
                            // These globals are read elsewhere in this class, for example
                            // fileLimitNum, batchProcess and isVip by the quota checks and the
                            // picker.
                            App.isVip = myBean.data.isvip
                            App.vipType = myBean.data.vip_type
                            App.vipTimes = myBean.data.vip_times
                            App.freeTimes = myBean.data.free_times
                            App.getInstance().setAccount(myBean.data.user_id)
                            App.nickname = myBean.data.nickname
                            App.avatar = myBean.data.avatar
                            App.haveSingledayPackage = myBean.data.have_singleday_package
                            App.mobile = myBean.data.mobile
                            preferences.putString("isVip", App.isVip)
                            // Only isvip "1" counts as a member; any other value falls through to
                            // the free-quota check.
                            if (myBean.data.isvip == "1") {
                                if (myBean.data.vip != null) {
                                    App.vipName = myBean.data.vip.name
                                }
                                if (myBean.data.vip != null && myBean.data.vip.package_auth != null) {
                                    // The package limits are converted to Int here and stored
                                    // globally.
                                    App.fileMaxSize = myBean.data.vip.package_auth.file_maxsize.toInt()
                                    App.fileLimitNum = myBean.data.vip.package_auth.file_limit_num.toInt()
                                    App.haveWatermark = myBean.data.vip.package_auth.have_watermark.toInt()
                                    App.tableMerge = myBean.data.vip.package_auth.table_merge.toInt()
                                    App.batchProcess = myBean.data.vip.package_auth.batch_process.toInt()
                                }
                                // Members whose vip_type is "1" get an expiry date text. Other
                                // members get a remaining-count text built from vipTimes.
                                if (myBean.data.vip != null && App.vipType == "1") {
                                    val sdf = SimpleDateFormat("yyyy-MM-dd")
                                    // exptime is in seconds, so it is multiplied by 1000 for the
                                    // millisecond formatter.
                                    val d = TimeUtils.millis2String(myBean.data.vip.exptime.toLong() * 1000, sdf)
                                    App.vipExpireTime = myBean.data.vip.exptime
                                    App.vipExpireText = "$d" + "到期"
                                } else {
                                    App.vipExpireText =
                                        "会员：<font color=\"#FB4F4B\">剩余" + App.vipTimes + "次</font>"
                                }
                                if (App.batchProcess == 0) {
                                    // Members without batch processing may convert only one real
                                    // image, except for PDF jobs.
                                    if (fileList.size - 1 > 1 && titleText != "图片转PDF") {
                                        ToastUtils.show("您好，您开通的会员暂不支持批量转换功能。")
                                        return@doOnNext
                                    }
                                }
                                // A file limit of 0 skips the remaining-count check entirely.
                                if (App.fileLimitNum == 0) {
                                    if ("图片格式转换" == titleText || "JPG转PNG" == titleText || "GIF转图片" == titleText || "WEBP转图片" == titleText) {
                                        fileList.removeAt(fileList.size - 1)
                                        val listJson = Gson().toJson(fileList)
                                        val intent = Intent(
                                            this@ImageToPdfActivity,
                                            PiLiangActivity::class.java
                                        )
                                        intent.putExtra("title", titleText)
                                        intent.putExtra("data", listJson)
                                        intent.putExtra("type", type)
                                        intent.putExtra("geshi", format)
                                        intent.putExtra("endPathGeShi", convertPath)
                                        startActivity(intent)
                                        finish()
                                    } else if ("图片压缩" == titleText) {
                                        fileList.removeAt(fileList.size - 1)
                                        val listJson = Gson().toJson(fileList)
                                        val intent = Intent(
                                            this@ImageToPdfActivity,
                                            PiLiangActivity::class.java
                                        )
                                        intent.putExtra("title", titleText)
                                        intent.putExtra("data", listJson)
                                        intent.putExtra("type", type)
                                        intent.putExtra("sizeCompress", sizeCompress)
                                        startActivity(intent)
                                        finish()
                                    } else {
                                        showLoadingDialog()
                                        requestServiceAddress()
                                    }
                                } else {
                                    // A non-zero file limit leads to checkRemainingTimes, which
                                    // compares the limit with the server's used count.
                                    showLoadingDialog()
                                    checkRemainingTimes()
                                }
                            } else {
                                // usedCount <= freeLimit - 1 is the same as usedCount < freeLimit.
                                // Both the stored per-user count and the server count must be
                                // under their limits.
                                if (preferences.getInt("usercishu", 0) < App.userFreeLimit && App.convertedCount <= App.guestFreeTimes - 1) {
                                    if ("图片格式转换" == titleText || "JPG转PNG" == titleText || "GIF转图片" == titleText || "WEBP转图片" == titleText) {
                                        fileList.removeAt(fileList.size - 1)
                                        val listJson = Gson().toJson(fileList)
                                        val intent = Intent(
                                            this@ImageToPdfActivity,
                                            PiLiangActivity::class.java
                                        )
                                        intent.putExtra("title", titleText)
                                        intent.putExtra("data", listJson)
                                        intent.putExtra("type", type)
                                        intent.putExtra("geshi", format)
                                        intent.putExtra("endPathGeShi", convertPath)
                                        startActivity(intent)
                                        finish()
                                    } else if ("图片压缩" == titleText) {
                                        fileList.removeAt(fileList.size - 1)
                                        val listJson = Gson().toJson(fileList)
                                        val intent = Intent(
                                            this@ImageToPdfActivity,
                                            PiLiangActivity::class.java
                                        )
                                        intent.putExtra("title", titleText)
                                        intent.putExtra("data", listJson)
                                        intent.putExtra("type", type)
                                        intent.putExtra("sizeCompress", sizeCompress)
                                        startActivity(intent)
                                        finish()
                                    } else {
                                        showLoadingDialog()
                                        requestServiceAddress()
                                    }
                                } else {
                                    // Outside audit mode the hint dialog is shown; in audit mode
                                    // the member dialog is shown instead.
                                    if (!AppStateUtils.shouldShowVipDialog() && !AppStateUtils.shouldForceVipDialog()) {
                                        showVipHintDialog(type)
                                    } else {
                                        showVipDialog(type)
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
            }.doOnError {
                dismissLoadingDialog()
                ToastUtils.show("获取我的信息失败!")
            }.subscribe()
    }

    /**
     * A tap on an image cell opens its preview. The bean must not be null.
     */
    override fun onItemClick(bean: FileInForBean?) {
        showBigImage(bean!!.path)
    }

    /**
     * 通用方法：检查存储权限并打开选图界面
     */
    fun checkPermissionAndPick() {
        // From API 33 image access is granted through READ_MEDIA_IMAGES; older versions use
        // READ_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= 33) {
            if (ContextCompat.checkSelfPermission(
                    this, "android.permission.READ_MEDIA_IMAGES"
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                openGallery()
            } else {
                // Requested with code 60003, the code onRequestPermissionsResult matches for the
                // media permission.
                FileFormatUtil.requestPermissions(
                    this, mediaPermissions, 60003
                )
            }
        } else {
            if (ContextCompat.checkSelfPermission(
                    this, "android.permission.READ_EXTERNAL_STORAGE"
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                openGallery()
            } else {
                FileFormatUtil.requestPermissions(
                    this, storagePermissions, 10026
                )
            }
        }
    }

    /**
     * 启动选图（根据当前功能类型决定单选或多选）
     */
    fun openGallery() {
        // Members without batch processing pick only one image at a time, except for PDF jobs.
        if (App.batchProcess == 0 && App.isVip == "1" && titleText != "图片转PDF") {
            // Single selection for members without batch processing. The camera entry is hidden
            // for GIF and WebP, and GIF or WebP files are only offered when the title is about
            // that format.
            PictureSelector.create(this).openGallery(SelectMimeType.ofImage()).isPreviewImage(false)
                .setImageEngine(PictureImageEngine.getInstance())
                .isDisplayCamera("GIF转图片" != titleText && "WEBP转图片" != titleText)
                .isGif("GIF转图片" == titleText).isWebp("WEBP转图片" == titleText)
                .isFastSlidingSelect(true).setSelectionMode(SelectModeConfig.SINGLE)
                .forResult(object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: ArrayList<LocalMedia>?) {
                        // Results use request code 188 so they pass the check in onImagesSelected.
                        onImagesSelected(188, result!!)
                    }

                    override fun onCancel() {}
                })
        } else {
            // The cap counts the placeholder, so at most 50 real images can be held. Example: 10
            // images plus the placeholder makes size 11, leaving 40 more.
            val maxCount = 51 - fileList.size
            // Multiple selection, capped so the list never holds more than 50 real images.
            PictureSelector.create(this).openGallery(SelectMimeType.ofImage()).isPreviewImage(false)
                .setImageEngine(PictureImageEngine.getInstance())
                .isDisplayCamera("GIF转图片" != titleText && "WEBP转图片" != titleText)
                .isGif("GIF转图片" == titleText).isWebp("WEBP转图片" == titleText)
                .isFastSlidingSelect(true).setMaxSelectNum(maxCount).setSelectionMode(SelectModeConfig.MULTIPLE)
                .forResult(object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: ArrayList<LocalMedia>?) {
                        onImagesSelected(188, result!!)
                    }

                    override fun onCancel() {}
                })
        }
    }

    /**
     * Legacy result path for selectors launched through startActivityForResult. It reads the
     * selection and sends it through the same handler as the callback path.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 188 is the same request code that onImagesSelected checks.
        if (resultCode == RESULT_OK && requestCode == 188) {
            onImagesSelected(requestCode, PictureSelector.obtainSelectorList(data))
        }
    }

    /**
     * 从事件触发选图
     */
    fun startPickFromMenu() {
        pickMode = 1 // 标志为添加模式
        checkPermissionAndPick()
    }

    /**
     * 图片选择成功后的处理逻辑
     */
    fun onImagesSelected(requestCode: Int, data: ArrayList<LocalMedia>) {
        // 188 is the only request code this screen uses for image picking.
        if (requestCode == 188) {
            // The whole selection is rejected if any one file fails the type check, and the list
            // is left unchanged. Otherwise the placeholder is taken off, the new items are added,
            // and the placeholder is put back so it stays last.
            if ("图片格式转换" == titleText || "JPG转PNG" == titleText || "GIF转图片" == titleText || "WEBP转图片" == titleText) {
                for (index in data.indices) {
                    // In the format modes a file is refused when its type string contains
                    // ToolRegistry.imageSuffixes in upper case.
                    if (FileFormatUtil.getFileType(data[index].realPath)
                            .contains(ToolRegistry.imageSuffixes.uppercase(Locale.getDefault()))
                    ) {
                        ToastUtils.showLong("该图片格式不支持此功能，请选择其他图片")
                        return
                    }
                }
                // Removing the last entry drops the placeholder, so the new images are added
                // before it is put back.
                fileList.removeAt(fileList.size - 1)
                for (index in data.indices) {
                    val realPath = data[index].realPath
                    val file = File(realPath)
                    val fileInForBean = FileInForBean()
                    fileInForBean.path = realPath
                    fileInForBean.name = file.name
                    fileInForBean.size = FileOperationUtils.getFileSize(
                        file.absolutePath
                    )
                    fileInForBean.time = file.lastModified()
                    // Estimated size at the default 70 percent. Example: 500,000 bytes gives
                    // 350,000.
                    fileInForBean.newSize = (fileInForBean.size * 70 * 0.01).toLong()
                    fileList.add(fileInForBean)
                }
                val fileInForBean3 = FileInForBean()
                fileInForBean3.path = ""
                fileList.add(fileInForBean3)
                adapter?.notifyDataSetChanged()
            } else if ("图片压缩" == titleText) {
                // The compression and PDF paths also reject file types containing tif, ico or
                // heic, compared case-insensitively.
                for ((index, media) in data.withIndex()) {
                    // Each type string is upper-cased before it is compared with TIF, ICO and
                    // HEIC, so a lower-case type still matches.
                    if (FileFormatUtil.getFileType(media.realPath)
                            .uppercase(Locale.getDefault())
                            .contains("tif".uppercase(Locale.getDefault())) || FileFormatUtil.getFileType(media.realPath)
                            .uppercase(Locale.getDefault())
                            .contains("ico".uppercase(Locale.getDefault())) || FileFormatUtil.getFileType(media.realPath)
                            .uppercase(Locale.getDefault())
                            .contains("heic".uppercase(Locale.getDefault())) || FileFormatUtil.getFileType(data[index].realPath)
                            .contains(ToolRegistry.imageSuffixes.uppercase(Locale.getDefault()))
                    ) {
                        ToastUtils.showLong("该图片格式不支持此功能，请选择其他图片")
                        return
                    }
                }
                fileList.removeAt(fileList.size - 1)
                for (index in data.indices) {
                    val realPath = data[index].realPath
                    val file = File(realPath)
                    val fileInForBean = FileInForBean()
                    fileInForBean.path = realPath
                    fileInForBean.name = file.name
                    fileInForBean.size = FileOperationUtils.getFileSize(file.absolutePath)
                    fileInForBean.time = file.lastModified()
                    fileInForBean.newSize = (fileInForBean.size * 70 * 0.01).toLong()
                    fileList.add(fileInForBean)
                }
                val fileInForBean3 = FileInForBean()
                fileInForBean3.path = ""
                fileList.add(fileInForBean3)
                adapter?.notifyDataSetChanged()
            } else {
                for ((index, media) in data.withIndex()) {
                    if (FileFormatUtil.getFileType(media.realPath)
                            .uppercase(Locale.getDefault())
                            .contains("tif".uppercase(Locale.getDefault())) || FileFormatUtil.getFileType(media.realPath)
                            .uppercase(Locale.getDefault())
                            .contains("ico".uppercase(Locale.getDefault())) || FileFormatUtil.getFileType(media.realPath)
                            .uppercase(Locale.getDefault())
                            .contains("heic".uppercase(Locale.getDefault())) || FileFormatUtil.getFileType(data[index].realPath)
                            .contains(ToolRegistry.imageSuffixes.uppercase(Locale.getDefault()))
                    ) {
                        ToastUtils.showLong("该图片格式不支持此功能，请选择其他图片")
                        return
                    }
                }
                // Same placeholder handling as above: take it off, add the new images, put it back
                // last.
                fileList.removeAt(fileList.size - 1)
                // Entries added for PDF get only a path and sizes; name and time are not filled.
                for (media in data) {
                    val fileInForBean = FileInForBean()
                    fileInForBean.path = media.realPath
                    fileInForBean.size = FileOperationUtils.getFileSize(
                        File(fileInForBean.path).absolutePath
                    )
                    fileInForBean.newSize = (fileInForBean.size * 70 * 0.01).toLong()
                    fileList.add(fileInForBean)
                }
                val fileInForBean3 = FileInForBean()
                fileInForBean3.path = ""
                fileList.add(fileInForBean3)
                adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Cleans up when the screen closes: stops polling, releases the socket conversion manager and
     * deletes the downloader's temporary file for the empty path.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Stops polling so no further status requests or callbacks reach a finished screen.
        if (disposable != null) {
            if (disposable?.isDisposed == false) {
                disposable?.dispose()
            }
        }
        SocketConvertManager.getInstance().release()
        // Removes the downloader's temporary file for the empty path.
        val path = FileDownloadUtils.getTempPath("")
        File(path).delete()
    }

    /**
     * Pairs with MobclickAgent.onResume in onResume so the page session is timed.
     */
    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    /**
     * Handles both permission request codes used by checkPermissionAndPick, then always dismisses
     * the permission tip.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The output directory is created whatever the result. The gallery opens only if write
        // permission was granted.
        if (requestCode == 10026) {
            // The grant is read from the package manager at this point, not from grantResults.
            val writePermissionGranted =
                packageManager.checkPermission(
                    "android.permission.WRITE_EXTERNAL_STORAGE", packageName) == PackageManager.PERMISSION_GRANTED
            val file = File(App.APP_DOWN_PATH)
            if (!file.exists()) {
                file.mkdirs()
            }
            if (writePermissionGranted) {
                openGallery()
            } else {
                ToastUtils.show("请开启读写权限!")
            }
        } else if (requestCode == 60003) {
            val hadFilesPermission =
                packageManager.checkPermission(
                    "android.permission.READ_MEDIA_IMAGES", packageName) == PackageManager.PERMISSION_GRANTED
            val file = File(App.APP_DOWN_PATH)
            if (!file.exists()) {
                file.mkdirs()
            }
            // For the media permission a denial ends silently, with no toast.
            if (hadFilesPermission) {
                openGallery()
            }
        }
        // Runs for every request code, including ones not handled above.
        PermissionTipManager.getInstance().dismiss()
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    /**
     * Records the finished upload batch on the server once, after the last image is sent and
     * before polling starts. It ignores the response and any error.
     */
    fun submitConvert(
        bean: UpFilesBean, server: String
    ) {
        // The first image's name and size stand for the whole batch in the convert record.
        val filename = File(fileList[0].path).name
        // The app package name and version, channel, account and device id go with the record.
        val packageName = AppUtils.getAppPackageName()
        ApiClient.getApi().addConvertRecord(
            bean.file_key, filename, server, bean.handle_type, FileOperationUtils.getFileSize(
                fileList[0].path
            ).toString(), app.getAccount(), app.getImei(), FileFormatUtil.getChannelName(), packageName, AppUtils.getAppVersionName()
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).onErrorReturn { BaseSocketBean() }
            .doOnNext { }.doOnError { }.subscribe()
    }

    /**
     * EventBus handler on the main thread. "add" opens the picker, and "del" removes the entry at
     * the given position when that position is below the list size.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun mainEvent(mainEvent: MainEvent) {
        if (mainEvent.getType() == "add") { //添加图片
            startPickFromMenu()
        } else if (mainEvent.getType() == "del" && fileList.size > mainEvent.getPosition()) { //删除图片
            fileList.removeAt(mainEvent.getPosition())
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Shows the image at path in the reused dialog. Taps on the left or right areas close it, and
     * so do back and taps outside.
     */
    fun showBigImage(path: String?) {
        if (hintDialog == null) {
            // The dialog is created once and reused for every preview.
            hintDialog = AlertDialog.Builder(this).create()
        }
        hintDialog?.show()
        hintDialog?.setCanceledOnTouchOutside(true)
        hintDialog?.setCancelable(true)
        val window = hintDialog?.window
        // The layout is set after show() so it replaces the dialog's default content.
        window!!.setContentView(CadR.layout.dialog_big_image)
        window.setBackgroundDrawableResource(CadR.color.transparency)
        // Clearing these flags lets the dialog window take focus and input.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        val imageView = window.findViewById<ImageView>(CadR.id.dialog_big_image_image)
        val viewLeft = window.findViewById<View>(CadR.id.view_left)
        val viewRight = window.findViewById<View>(CadR.id.view_right)
        viewLeft.setOnClickListener { hintDialog?.dismiss() }
        viewRight.setOnClickListener { hintDialog?.dismiss() }
        // Loads the image with a default drawable to show when nothing loads.
        ImageLoaderUtils.loadImage(
            path, imageView, CadR.drawable.image_default
        )
    }

    /**
     * Starts an interval that polls the conversion status on the main thread. The first tick comes
     * 5 seconds after the call, and each tick sends a new status request.
     */
    fun startPolling(
        serverUrl: String, bean: UpFilesBean
    ) { //定时器做轮询
        // Polls every 5 seconds. Ticks 0 to 119 each poll, and tick 120 (about 605 seconds after
        // the start) ends the polling and reports a timeout.
        Observable.interval(5L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Long> {
                override fun onSubscribe(d: Disposable) {
                    // The subscription is kept so the timeout, a terminal poll result or onDestroy
                    // can stop the interval.
                    disposable = d
                }

                override fun onNext(t: Long) {
                    // t is the zero-based tick count from Observable.interval.
                    if (t >= 120L) { //超时提示并取消轮询
                        if (disposable != null) {
                            if (disposable?.isDisposed == false) {
                                disposable?.dispose()
                            }
                        }
                        ToastUtils.show("转换失败!")
                        dismissLoadingDialog()
                        // Uses the property fileKey, which was set from the final upload response
                        // before polling started.
                        updateStatus("2", fileKey)
                        val map = HashMap<String, String>()
                        map["event"] = "转换失败"
                        map["time"] = System.currentTimeMillis().toString()
                        map["title"] = titleText
                        MobclickAgent.onEvent(this@ImageToPdfActivity, "click_error_event", map)
                        val json = Gson().toJson(bean)
                        // The timeout report carries the upload response bean serialized to JSON.
                        reportError(json, "转换文件错误==超时")
                        StatisticsManager.getInstance().trackConvertTimeout(this@ImageToPdfActivity, type)
                    } else {
                        // Each tick sends its own request without waiting for the previous one;
                        // only a terminal state or the timeout stops the interval.
                        pollConvertStatus(serverUrl, bean)
                    }
                }

                // The interval itself does not fail, so these callbacks do nothing.
                override fun onError(e: Throwable) {}
                override fun onComplete() {}
            })
    }

    /**
     * Sends one status request for the batch to the polling endpoint of the conversion server. A
     * terminal state stops polling and either reports failure or starts the download; any other
     * state waits for the next tick.
     */
    fun pollConvertStatus(serverUrl: String, bean: UpFilesBean) {
        ApiClient.getApi().checkFileResult(
            "$serverUrl/pollings",
            bean.file_key,
            bean.handle_type
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).onErrorReturn {
            CheckFileResultBean()
        }.doOnNext { checkFileResult: CheckFileResultBean? ->
            if (checkFileResult != null) {
                if (checkFileResult.isSuccess) {
                    // State "2" ends polling as failed and "3" ends it by starting the download.
                    // Any other state lets the next tick poll again.
                    val failed = checkFileResult.data[0].state == "2"
                    if (failed) {
                        dismissLoadingDialog()
                        if (disposable != null) {
                            if (disposable?.isDisposed == false) {
                                disposable?.dispose()
                            }
                        }
                        StatisticsManager.getInstance().trackConvertFail(this@ImageToPdfActivity, type)
                        updateStatus("2", fileKey)
                        ToastUtils.show("转换失败!")
                        val json = Gson().toJson(checkFileResult)
                        reportError(
                            json, "转换文件错误==转换失败"
                        )
                        val map = HashMap<String, String>()
                        map["event"] = "转换失败"
                        map["time"] = System.currentTimeMillis().toString()
                        map["title"] = titleText
                        MobclickAgent.onEvent(this@ImageToPdfActivity, "click_error_event", map)
                    } else if (checkFileResult.data[0].state == "3") {
                        if (disposable != null) {
                            if (disposable?.isDisposed == false) {
                                disposable?.dispose()
                            }
                        }
                        downloadResult(bean.file_key)
                    }
                } else {
                    // A response that is not a success is reported, but polling continues, and the
                    // loading dialog stays until a terminal state or the timeout.
                    val errBean = Gson().toJson(checkFileResult)
                    reportError(
                        errBean, "转换文件错误==接口失败"
                    )
                    val map = HashMap<String, String>()
                    map["event"] = "转换文件错误"
                    map["time"] = System.currentTimeMillis().toString()
                    map["title"] = titleText
                    MobclickAgent.onEvent(this@ImageToPdfActivity, "click_error_event", map)
                }
            }
        }.doOnError {
        }.subscribe()
    }

    /**
     * Fetches the result URL for the key and downloads the file into App.APP_DOWN_PATH. Success
     * opens ConvertSuccessActivity with the saved path, the download URL, the file key and the
     * type, then closes this screen. Every failure path reports status "2" and closes the loading
     * dialog.
     */
    fun downloadResult(key: String?) {
        ApiClient.getApi().getDownloadInfo(
            key
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).onErrorReturn {
            DownFileInForBean()
        }.doOnNext { downFileInForBean: DownFileInForBean? ->
            if (downFileInForBean != null) {
                if (downFileInForBean.data != null) {
                    // The file is saved in App.APP_DOWN_PATH under the name taken from the URL. The
                    // screen only closes when the download completes.
                    if (downFileInForBean.data.fileurl.isNotEmpty()) {
                        val path = App.APP_DOWN_PATH + FileFormatUtil.getFileName(
                            downFileInForBean.data.fileurl
                        )
                        // The task is queued first and then started with a listener that handles
                        // only completion and error.
                        DownloadTaskManager.getInstance().addTask(
                            path, downFileInForBean.data.fileurl
                        )
                        DownloadTaskManager.getInstance().start(object : FileDownloadLargeFileListener() {
                            override fun pending(task: BaseDownloadTask?, soFarBytes: Long, totalBytes: Long) {}
                            override fun progress(task: BaseDownloadTask?, soFarBytes: Long, totalBytes: Long) {}
                            override fun paused(task: BaseDownloadTask?, soFarBytes: Long, totalBytes: Long) {}
                            // Status "1" is reported only through reportStatusRemote; updateStatus
                            // is used only for failures.
                            override fun completed(task: BaseDownloadTask?) {
                                reportStatusRemote("1", fileKey)
                                dismissLoadingDialog()
                                // The path is the one computed before the download, so the next
                                // screen opens the file that was just saved.
                                val intent = Intent(this@ImageToPdfActivity, ConvertSuccessActivity::class.java)
                                intent.putExtra("path", path)
                                intent.putExtra("title", titleText)
                                intent.putExtra("down", downFileInForBean.data.downloadurl)
                                intent.putExtra("filekey", fileKey)
                                intent.putExtra("type", type)
                                startActivity(intent)
                                finish()
                            }

                            override fun error(task: BaseDownloadTask?, e: Throwable?) {
                                // Every download failure marks the batch status "2" through both
                                // updateStatus and reportStatusRemote.
                                reportError(Gson().toJson(downFileInForBean), "下载文件错误==$e")
                                updateStatus("2", fileKey)
                                reportStatusRemote("2", fileKey)
                                dismissLoadingDialog()
                                ToastUtils.show("下载失败!")
                            }

                            override fun warn(task: BaseDownloadTask?) {}
                        })
                    } else {
                        val msg = Gson().toJson(downFileInForBean)
                        reportError(msg, "获取下载地址错误==链接为空")
                        updateStatus("2", fileKey)
                        reportStatusRemote("2", fileKey)
                        dismissLoadingDialog()
                        ToastUtils.show("下载失败!")
                        val map = HashMap<String, String>()
                        map["event"] = "下载失败"
                        map["time"] = System.currentTimeMillis().toString()
                        map["title"] = titleText
                        MobclickAgent.onEvent(this@ImageToPdfActivity, "click_error_event", map)
                    }
                } else {
                    // Non-null response without data: reported the same way as a null response.
                    val msg = Gson().toJson(downFileInForBean)
                    reportError(msg, "获取下载地址错误==数据为空")
                    updateStatus("2", fileKey)
                    reportStatusRemote("2", fileKey)
                    dismissLoadingDialog()
                    ToastUtils.show("服务异常!")
                    val map = HashMap<String, String>()
                    map["event"] = "获取下载地址错误"
                    map["time"] = System.currentTimeMillis().toString()
                    map["title"] = titleText
                    MobclickAgent.onEvent(this@ImageToPdfActivity, "click_error_event", map)
                }
            } else {
                val msg = Gson().toJson(downFileInForBean)
                reportError(msg, "获取下载地址错误==数据为空")
                updateStatus("2", fileKey)
                reportStatusRemote("2", fileKey)
                dismissLoadingDialog()
                ToastUtils.show("服务异常!")
                val map = HashMap<String, String>()
                map["event"] = "获取下载地址错误"
                map["time"] = System.currentTimeMillis().toString()
                map["title"] = titleText
                MobclickAgent.onEvent(this@ImageToPdfActivity, "click_error_event", map)
            }
        }.doOnError { t: Throwable ->
            reportError(
                key!!,
                "获取下载地址错误==$t"
            )
            updateStatus("2", fileKey)
            reportStatusRemote("2", fileKey)
            dismissLoadingDialog()
            ToastUtils.show("服务异常!")
            val map = HashMap<String, String>()
            map["event"] = "获取下载地址错误"
            map["time"] = System.currentTimeMillis().toString()
            map["title"] = titleText
            MobclickAgent.onEvent(this@ImageToPdfActivity, "click_error_event", map)
        }.subscribe()
    }

    /**
     * Sends a status for the key with the token from App.getInstance(). Errors and results are
     * ignored.
     */
    fun reportStatusRemote(status: String, fileKey: String) {
        ApiClient.getApi().updateDownloadRecord(
            App.getInstance().getToken(), fileKey, status
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { BaseSocketBean() }.doOnNext { }.doOnError { }.subscribe()
    }

    /**
     * Records the start of a conversion, then asks for a conversion server. A usable answer starts
     * the upload chain; every other outcome closes the loading dialog and shows a toast.
     */
    fun requestServiceAddress() {
        StatisticsManager.getInstance().trackConvertStart(this, type)
        ApiClient.getApi().getServiceAddress().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { ServiceAddressBean() }.doOnNext { serviceAddressBean: ServiceAddressBean? ->
                if (serviceAddressBean != null) {
                    // Only code 1 with non-null data goes on to upload. Every other outcome closes
                    // the loading dialog.
                    if (serviceAddressBean.code == 1) {
                        if (serviceAddressBean.data != null) {
                            // An empty key makes the first uploadFiles call create a new batch
                            // key.
                            uploadFiles(serviceAddressBean, "")
                        } else {
                            dismissLoadingDialog()
                            ToastUtils.show("获取转换地址失败!")
                        }
                    } else {
                        dismissLoadingDialog()
                        ToastUtils.show(serviceAddressBean.msg)
                    }
                } else {
                    dismissLoadingDialog()
                    ToastUtils.show("服务异常!")
                }
            }.doOnError {
                dismissLoadingDialog()
                ToastUtils.show("服务异常!")
            }.subscribe()
    }

    /**
     * Uploads one image per request and calls itself from the success callback until every real
     * image is sent, so the uploads run strictly one after another. The trailing placeholder is
     * never uploaded. Example: three images give fileList.size 4, so indices 0, 1 and 2 are
     * uploaded; after the third, uploadIndex is 3, which is not less than 3, so the batch is
     * submitted and polling starts.
     */
    fun uploadFiles(bean: ServiceAddressBean, file_key: String) {
        // This local fileKey shadows the property of the same name. The property is only set once
        // the last upload succeeds, and the status updates after polling use it.
        var fileKey = ""
        // Twenty random decimal digits, hashed below into the batch key for the first image.
        var tempFileKey = ""
        // SecureRandom supplies the digits for the batch key.
        val random = SecureRandom()
        for (i in 0..19) {
            tempFileKey += random.nextInt(10)
        }
        val requestParams = MultipartBody.Builder().setType(MultipartBody.FORM)
        // Every part of the batch repeats the same form fields; only the file part changes.
        requestParams.addFormDataPart("userid", app.getAccount())
        // The raw name field is sent as file_name, while output_filename is sent as a name that
        // does not clash with files in App.APP_DOWN_PATH.
        requestParams.addFormDataPart("file_name", findViewById<EditText>(R.id.activity_image_to_pdf_name).text.toString())
        if (findViewById<EditText>(R.id.activity_image_to_pdf_name).text.toString()
                .contains(".")
        ) {
            val nameTemp =
                findViewById<EditText>(R.id.activity_image_to_pdf_name).text.toString().substring(
                    0, findViewById<EditText>(R.id.activity_image_to_pdf_name).text.toString()
                        .indexOf(".")
                )
            // The name is cut at the first dot and ".pdf" is added before asking for a free name
            // in App.APP_DOWN_PATH. The extension is then stripped again, so the server gets only the
            // base name. Example: "report.v2" becomes "report.pdf", and the name sent is whatever
            // free base name is returned.
            val saveName = FileFormatUtil.getAvailableFileName(
                "$nameTemp.pdf",
                App.APP_DOWN_PATH)
            AppLogger.log("saveName==$saveName")
            requestParams.addFormDataPart(
                "output_filename",
                saveName.replace(".pdf", "")
            )
        } else {
            val f1 = FileFormatUtil.getAvailableFileName(
                findViewById<EditText>(R.id.activity_image_to_pdf_name).text.toString() + ".pdf", App.APP_DOWN_PATH
            )
            AppLogger.log("saveName==$f1")
            requestParams.addFormDataPart(
                "output_filename", f1.replace(".pdf", "")
            )
        }
        // Credentials and server id come from the address response and are sent with each part.
        requestParams.addFormDataPart("AppSecret", bean.data.appSecret)
        requestParams.addFormDataPart("serverid", bean.data.serverid)
        // merge_all "1" and n ask the server to combine the n parts of this key into one output.
        requestParams.addFormDataPart("merge_all", "1")
        // n is the number of real images, leaving out the trailing add placeholder.
        requestParams.addFormDataPart("n", (fileList.size - 1).toString())
        // 首次上传时生成新的 file_key，后续分片沿用同一个
        fileKey = if (file_key.isEmpty()) {
            // The batch key is the MD5 hex string of the random digits, and later parts reuse it.
            EncryptUtils.encryptMD5ToString(tempFileKey)
        } else {
            file_key
        }
        requestParams.addFormDataPart("file_key", fileKey)
        // An empty path is the add placeholder. No file part is attached for it.
        if (fileList[uploadIndex].path.isNotEmpty()) {
            val file = File(fileList[uploadIndex].path)
            val fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file)
            requestParams.addFormDataPart("file", file.name, fileBody)
        }
        val body = requestParams.build()
        // The index is advanced before the request is sent, so the check in the callback compares
        // the count already sent against the real image count (fileList.size - 1).
        uploadIndex++
        ApiClient.getApi().uploadFile(body, bean.data.server + "/doc/img2pdf", bean.data.referer).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).onErrorReturn { UpFilesBean() }.doOnNext { upFilesBean: UpFilesBean? ->
            if (upFilesBean != null) {
                if (upFilesBean.isSuccess) {
                    if (uploadIndex < fileList.size - 1) {
                        // Passes the same batch key on, so all parts of one job share it.
                        uploadFiles(bean, fileKey)
                    } else {
                        submitConvert(upFilesBean, bean.data.server)
                        // The property takes the key from the final upload response; the local key
                        // is not stored.
                        this.fileKey = upFilesBean.file_key
                        startPolling(bean.data.server, upFilesBean)
                    }
                } else {
                    // A failed part stops the chain with no retry. uploadIndex stays advanced
                    // until the start button sets it back to 0.
                    val map = HashMap<String, String>()
                    map["event"] = "上传文件错误"
                    map["time"] = System.currentTimeMillis().toString()
                    map["title"] = titleText
                    MobclickAgent.onEvent(this, "click_error_event", map)
                    val errBean = Gson().toJson(bean)
                    reportError(
                        errBean, "上传文件错误==接口错误"
                    )
                    dismissLoadingDialog()
                    ToastUtils.show("文件上传失败!")
                }
            } else {
                // A null bean takes the same failure path, with a different toast.
                val map = HashMap<String, String>()
                map["event"] = "上传文件错误"
                map["time"] = System.currentTimeMillis().toString()
                map["title"] = titleText
                MobclickAgent.onEvent(this, "click_error_event", map)
                val errBean = Gson().toJson(bean)
                reportError(
                    errBean, "上传文件错误==接口错误"
                )
                dismissLoadingDialog()
                ToastUtils.show("服务异常!")
            }
        }.doOnError { t: Throwable ->
            val map = HashMap<String, String>()
            map["event"] = "上传文件错误"
            map["time"] = System.currentTimeMillis().toString()
            map["title"] = titleText
            MobclickAgent.onEvent(this, "click_error_event", map)
            val errBean = Gson().toJson(bean)
            reportError(errBean, "上传文件错误==$t")
            dismissLoadingDialog()
            ToastUtils.show("服务异常!")
        }.subscribe()
    }

    /**
     * Always stores the server's used count in App.convertedCount. Only mType "2" goes on to decide
     * whether to convert; onCreate passes "1" just to fill the cache.
     */
    fun loadFileCount(mType: String) {
        // Queries the used count with arguments that differ from checkRemainingTimes. Every
        // response closes the loading dialog first.
        ApiClient.getApi().getFileCount(
            app.getImei(), "0", "1", "", "0"
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).onErrorReturn {
            FileCountBean()
        }.doOnNext { fileCountBean: FileCountBean? ->
            dismissLoadingDialog()
            // A failed request or a code other than 1 leaves the cached count as it was and does
            // nothing more.
            if (fileCountBean != null && fileCountBean.code == 1) {
                App.convertedCount = fileCountBean.data
                if (mType == "2") {
                    // With a token the member info decides. Without one, the locally stored guest
                    // count is checked against freeLimit.
                    if (app.getToken().isNotEmpty()) { //已登录
                        showLoadingDialog()
                        loadMyInfo()
                    } else if (preferences.getInt("youkecishu", 0) >= App.guestFreeTimes) { //未登录
                        StatisticsManager.getInstance().trackLimitReached(
                            this, type
                        )
                        if (!AppStateUtils.shouldShowVipDialog() && !AppStateUtils.shouldForceVipDialog()) {
                            showVipHintDialog(type)
                        } else {
                            showVipDialog(type)
                        }
                    } else {
                        // A guest under the limit gets the same hand-off or upload as the start
                        // button.
                        if ("图片格式转换" == titleText || "JPG转PNG" == titleText || "GIF转图片" == titleText || "WEBP转图片" == titleText) {
                            fileList.removeAt(fileList.size - 1)
                            val listJson = Gson().toJson(fileList)
                            val intent = Intent(
                                this@ImageToPdfActivity,
                                PiLiangActivity::class.java
                            )
                            intent.putExtra("title", titleText)
                            intent.putExtra("data", listJson)
                            intent.putExtra("type", type)
                            intent.putExtra("geshi", format)
                            intent.putExtra("endPathGeShi", convertPath)
                            startActivity(intent)
                            finish()
                        } else if ("图片压缩" == titleText) {
                            fileList.removeAt(fileList.size - 1)
                            val listJson = Gson().toJson(fileList)
                            val intent = Intent(
                                this@ImageToPdfActivity,
                                PiLiangActivity::class.java
                            )
                            intent.putExtra("title", titleText)
                            intent.putExtra("data", listJson)
                            intent.putExtra("type", type)
                            intent.putExtra("sizeCompress", sizeCompress)
                            startActivity(intent)
                            finish()
                        } else {
                            showLoadingDialog()
                            requestServiceAddress()
                        }
                    }
                }
            }
        }.doOnError {
            // Errors thrown later in the chain only close the loading dialog.
            dismissLoadingDialog()
        }.subscribe()
    }
}
