/*
 * Shows file records received as JSON in the "data" extra, either as rows or as a three-column
 * grid, and lets the user check entries to share or delete them. Both adapter variants bind the
 * same dataList. Selection lives in each record's isIscheck flag, which row taps, the select-all
 * toggle, the share button and the delete button read or write. Binding also stores the displayed
 * file name in remark, and the delete button uses it to remove that saved copy as well. Deleting
 * goes through a confirmation dialog, removes matching paths in three directories and then
 * finishes the activity.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.cadzhuanhuan.R
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R.id as AppId
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.bean.FilesListBean
import com.example.yinleme.zhuanzhuandashi.widget.MyRecyclerViewDivider
import com.example.yinleme.zhuanzhuandashi.widget.RecycleGridDivider
import com.google.gson.Gson
import com.mcxtzhang.swipemenulib.SwipeMenuLayout
import java.io.File
import java.text.SimpleDateFormat
import unnamed.BasePresenter
import unnamed.DensityUtils
import unnamed.FileFormatUtil
import unnamed.ImageLoaderUtils
import unnamed.ToastUtils
import unnamed.ToolRegistry

class FilesOperateActivity : BaseActivity<BasePresenter>() {

    /**
     * Set to one of the two anonymous adapters in onCreate; the select-all handler refreshes the
     * rows through it.
     */
    private var adapter : BaseQuickAdapter<FilesListBean.Data.mData,BaseViewHolder> ? = null
    /**
     * Created on the first delete request and reused by every later one.
     */
    private var dialog : AlertDialog ? = null
    /**
     * Read-only view of _layoutType; the adapters pass it to getToolIcon when picking a file's
     * icon.
     */
    val layoutType get() = _layoutType
    private var linearLayoutManager : LinearLayoutManager ? = null
    private var gridLayoutManager : GridLayoutManager? = null

    /**
     * Layout mode from the "type" extra: 1 gives the linear list, and any other value gives the
     * grid, including the default 0 when the extra is absent.
     */
    private var _layoutType = 1
    /**
     * Replaced in onCreate by the parsed list, which is then the same list handed to the adapter,
     * so flag changes made here show on the next bind.
     */
    private var dataList = mutableListOf<FilesListBean.Data.mData>()

    override fun createPresenter() = BasePresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_files_operate)

        findViewById<View>(AppId.layout_status_height).layoutParams.height = FileFormatUtil.getStatusBarHeight(this)

        _layoutType = intent.getIntExtra("type", 0)

        // The TypeToken subclass keeps the element type at runtime, so Gson builds
        // FilesListBean.Data.mData objects rather than generic maps.
        val type = FilesListTypeToken().type
        val parsed = Gson().fromJson<Any>(intent.getStringExtra("data"), type)
        dataList = parsed as MutableList<FilesListBean.Data.mData>

        findViewById<TextView>(AppId.activity_files_operate_back).setOnClickListener { finish() }

        if (layoutType == 1) {
            linearLayoutManager = LinearLayoutManager(this)

            findViewById<RecyclerView>(AppId.activity_files_operate_rv).layoutManager = linearLayoutManager

            findViewById<RecyclerView?>(AppId.activity_files_operate_rv)?.run {
                addItemDecoration(MyRecyclerViewDivider(this@FilesOperateActivity, 0, DensityUtils.dp2px(1.0f),
                    ContextCompat.getColor(applicationContext!!, R.color.theme_bg)))
            }

            // List rows use a layout that also has a swipe menu and a share view; both are turned
            // off below, leaving only the checkbox.
            adapter = object : BaseQuickAdapter<FilesListBean.Data.mData,BaseViewHolder> (R.layout.item_files_list1,dataList) {

                @SuppressLint("SetTextI18n", "CheckResult", "SimpleDateFormat")
                override fun convert(holder: BaseViewHolder?, item: FilesListBean.Data.mData?) {
                    var t = item!!.new_file_name!!
                    if (t.contains(".")) {
                        // Only the last extension is cut, so "a.b.pdf" gives "a.b"; a name without
                        // a dot is kept whole.
                        t = t.substring(0, t.lastIndexOf("."))
                    }
                    val s = FileFormatUtil.getFileType(item!!.new_file_name)
                    val sdf=  SimpleDateFormat("yyyy-MM-dd hh:mm")
                    // Saved copies are named <name>_<id>_<createtime>.<ext>; fall back to the original name if absent
                    if (item.handle_type != "folder") {
                        t += "_${item.id}_${item.createtime}.${s}"
                        if (!File("${App.DIR_APP_SAVE_IMG}$t").exists()) {
                            t = item.new_file_name!!
                        }
                    }
                    // Kept on the record so the delete button can also remove the copy stored
                    // under this name.
                    item.remark = t
                    holder ?. setText(R.id.item_files_list1_name, t)
                    val image = holder?.getView<ImageView>(R.id.item_files_list1_image)
                    // createtime is read as epoch milliseconds and formatted with the pattern
                    // above.
                    val date = TimeUtils.millis2String(item!!.createtime!!,sdf)
                    holder?.setText(R.id.item_files_list1_time,date)
                    holder?.setText(R.id.item_files_list1_size, FileFormatUtil.formatFileSize(item!!.new_file_size!!))
                    holder?.setGone(R.id.item_files_list1_size,false)
                    val swipe = holder?.getView<SwipeMenuLayout>(R.id.item_files_list1_swipemenu)
                    val ck = holder?.getView<CheckBox>(R.id.item_files_list1_check)
                    val tv = holder?.getView<RelativeLayout>(R.id.item_files_list1_fenxiang)
                    if (item.handle_type == "folder") {
                        ImageLoaderUtils.loadImage(R.drawable.wenjianjia, image, R.drawable.wenjianjia)
                    } else {
                        holder?.getView<ImageView>(R.id.item_files_list1_image)?.setImageDrawable(
                            ToolRegistry.getInstance().getToolIcon(this@FilesOperateActivity, FileFormatUtil.getFileType(item!!.new_file_name), layoutType)
                        )
                    }
                    ck?.visibility = View.VISIBLE
                    tv ?. visibility = View.GONE
                    swipe ?. setSwipeEnable(false)
                    ck?.isChecked = item!!.isIscheck
                    // The isPressed test lets only a finger tap change the record. The isChecked
                    // assignment above can fire the listener left over from this view's previous
                    // bind, and without the test that listener would write to the old item.
                    ck?.setOnCheckedChangeListener { buttonView, isChecked ->
                        if (buttonView.isPressed) {
                            item.isIscheck = isChecked
                        }
                    }
                    holder?.getView<LinearLayout>(R.id.item_files_list1_layout)?.setOnClickListener {
                        // A tap anywhere on the row flips the flag and rebinds the row so the
                        // checkbox follows.
                        item.isIscheck = !item.isIscheck
                        // RecyclerView throws if notifyItemChanged is called while it is computing
                        // layout, so in that case the update is posted to run after the pass.
                        if(!(findViewById<RecyclerView>(AppId.activity_files_operate_rv)?.isComputingLayout)!!){
                            notifyItemChanged(holder!!.layoutPosition)
                        } else {
                            findViewById<RecyclerView>(AppId.activity_files_operate_rv)?.post(
                                LinearItemNotifier(this,holder))
                        }
                    }
                }

            }

            findViewById<RecyclerView>(AppId.activity_files_operate_rv).adapter = adapter

        } else {
            // Grid mode has three columns, 7dp gaps from the divider, 14dp side padding and 10dp
            // top and bottom padding.
            gridLayoutManager = GridLayoutManager(this,3)

            findViewById<RecyclerView>(AppId.activity_files_operate_rv).layoutManager = gridLayoutManager

            findViewById<RecyclerView?>(AppId.activity_files_operate_rv)?.run {
                addItemDecoration(RecycleGridDivider(DensityUtils.dp2px(7.0f)))
            }

            findViewById<RecyclerView>(AppId.activity_files_operate_rv).setPadding(
                DensityUtils.dp2px(14.0f), DensityUtils.dp2px(10.0f), DensityUtils.dp2px(14.0f), DensityUtils.dp2px(10.0f))

            // Grid cells bind the same name, time, size and icon as list rows. The whole cell is
            // the tap target, and there is no swipe menu or share view to turn off.
            adapter = object : BaseQuickAdapter<FilesListBean.Data.mData,BaseViewHolder> (R.layout.item_files_list2,dataList) {

                @SuppressLint("SetTextI18n", "CheckResult", "SimpleDateFormat")
                override fun convert(holder: BaseViewHolder?, item: FilesListBean.Data.mData?) {
                    var t = item!!.new_file_name!!
                    if (t.contains(".")) {
                        t = t.substring(0, t.lastIndexOf("."))
                    }
                    val s = FileFormatUtil.getFileType(item!!.new_file_name)
                    val sdf=  SimpleDateFormat("yyyy-MM-dd hh:mm")
                    // Saved copies are named <name>_<id>_<createtime>.<ext>; fall back to the original name if absent
                    if (item.handle_type != "folder") {
                        t += "_${item.id}_${item.createtime}.${s}"
                        if (!File("${App.DIR_APP_SAVE_IMG}$t").exists()) {
                            t = item.new_file_name!!
                        }
                    }
                    item.remark = t
                    holder ?. setText(R.id.item_files_list2_name, t)
                    val date = TimeUtils.millis2String(item!!.createtime!!,sdf)
                    val image = holder?.getView<ImageView>(R.id.item_files_list2_image)
                    holder?.setText(R.id.item_files_list2_time,date)
                    holder?.setText(R.id.item_files_list2_size, FileFormatUtil.formatFileSize(item!!.new_file_size!!))
                    if (item.handle_type == "folder") {
                        ImageLoaderUtils.loadImage(R.drawable.wenjianjia, image, R.drawable.wenjianjia)
                    } else {
                        holder?.getView<ImageView>(R.id.item_files_list2_image)?.setImageDrawable(
                            ToolRegistry.getInstance().getToolIcon(this@FilesOperateActivity, FileFormatUtil.getFileType(item!!.new_file_name), layoutType)
                        )
                    }
                    val ck = holder?.getView<CheckBox>(R.id.item_files_list2_ck)
                    ck?.visibility = View.VISIBLE
                    ck?.isChecked = item!!.isIscheck
                    // Same isPressed guard as the list rows, for the same reason: it stops a
                    // listener from an earlier bind changing the wrong record.
                    ck?.setOnCheckedChangeListener { buttonView, isChecked ->
                        if (buttonView.isPressed) {
                            item.isIscheck = isChecked
                        }
                    }
                    holder?.itemView?.setOnClickListener {
                        item.isIscheck = !item.isIscheck
                        // The grid posts the same LinearItemNotifier as the list when a layout
                        // pass is in progress.
                        if(!(findViewById<RecyclerView>(AppId.activity_files_operate_rv)?.isComputingLayout)!!){
                            notifyItemChanged(holder!!.layoutPosition)
                        } else {
                            findViewById<RecyclerView>(AppId.activity_files_operate_rv)?.post(
                                LinearItemNotifier(this,holder))
                        }
                    }
                }
            }

            findViewById<RecyclerView>(AppId.activity_files_operate_rv).adapter = adapter

        }

        // Share collects the checked files. It then either shows a prompt, sends non-VIP users to
        // OpenVipActivity, or opens the system share chooser.
        findViewById<TextView>(AppId.activity_files_operate_fenxiang).setOnClickListener {
            // A checked folder row shares the files inside it.
            val files = dataList.filter { it.isIscheck }.flatMap { File(it.path).let { f -> if (f.isDirectory) f.listFiles()?.toList() ?: emptyList() else listOf(f) } }
            // Only a folder's direct children are taken, and a null listFiles result counts as
            // empty. So if only empty folders are checked, the handler stops here with the prompt.
            if (files.isEmpty()) {
                ToastUtils.show("请先选择要分享的文件!")
            } else if (App.isVip != "1") {
                startActivity(Intent(this, OpenVipActivity::class.java).putExtra("handleType", "文件库"))
            } else {
                // The authority must match a FileProvider declared for this package, and
                // getUriForFile throws for a file outside that provider's configured paths.
                val uris = ArrayList(files.map { FileProvider.getUriForFile(this, "$packageName.fileprovider", it) })
                // One file goes out as ACTION_SEND with a single stream; two or more go out as
                // ACTION_SEND_MULTIPLE with the URI list.
                val intent = if (uris.size == 1) Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uris[0])
                    else Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
                // The MIME type comes from the first file only and is used for the whole batch.
                intent.type = ToolRegistry.getInstance().getMimeType(files[0].path)
                startActivity(Intent.createChooser(intent, "分享到..."))
            }
        }

        findViewById<TextView>(AppId.activity_files_operate_delete).setOnClickListener {
            val buffer = StringBuffer()
            val namelist = mutableListOf<String>()
            // With checked ids 3 and 7 the buffer becomes "3,7,"; an empty buffer means nothing is
            // checked.
            dataList.forEachIndexed{ index, mData ->
                if (mData.isIscheck) {
                    val name = mData.new_file_name!!
                    buffer.append(mData.id).append(",")
                    namelist.add(name)
                    // A saved copy shown under its <name>_<id>_<createtime> name goes too.
                    if (mData.handle_type != "folder" && mData.remark != null && mData.remark != name) namelist.add(mData.remark!!)
                }
            }

            if (buffer.toString().isEmpty()) {
                ToastUtils.show("请先选择要删除的文件!")
            } else {
                showDeleteDialog(buffer.toString(), namelist)
            }
        }

        findViewById<TextView>(AppId.activity_files_operate_check).setOnClickListener {
            // The button's own label holds the toggle state. It is not updated when rows are
            // checked one by one.
            if ((findViewById<TextView>(AppId.activity_files_operate_check).text == "全选")) {
                findViewById<TextView>(AppId.activity_files_operate_check).text = "取消全选"
                dataList.forEachIndexed{ index, mData ->
                    mData.isIscheck = true
                }
                // Passing the same list back makes the adapter rebind every row with the new
                // flags.
                adapter?.setNewData(dataList)
            } else {
                findViewById<TextView>(AppId.activity_files_operate_check).text = "全选"
                dataList.forEachIndexed { index, mData ->
                    mData.isIscheck = false
                }
                adapter?.setNewData(dataList)
            }
        }

    }

    /**
     * Each name is removed from both save directories and from the image-folder directory, and absent files are skipped. The toast and
     * finish() run once after the loop, whatever each delete returns.
     */
    fun deleteFiles(namelist : List<String>) {
        // Entries under DIR_APP_SAVE_IMG get a plain File.delete, while the other two directories
        // go through FileFormatUtil.deleteDir.
        namelist.forEachIndexed { index, s ->
            val file = File("${App.DIR_APP_SAVE_IMG}${s}")
            if (file.exists()) file.delete()
            val save = File("${App.APP_DOWN_PATH}${s}")
            if (save.exists()) FileFormatUtil.deleteDir(save)
            val folder = File("${App.APP_FOLDER_PATH}${s}")
            if (folder.exists()) FileFormatUtil.deleteDir(folder)
        }
        ToastUtils.show("删除成功!")
        // Finishing returns to the previous screen instead of refreshing this list.
        finish()
    }

    /**
     * Called by the delete button with its id string and name list; on confirm, namelist is passed
     * on to deleteFiles.
     */
    fun showDeleteDialog(str : String, namelist : List<String>) {
        if (dialog == null) {
            dialog = AlertDialog.Builder(this).create()
        }
        // show() comes before setContentView because AlertDialog installs its own layout when it
        // is first shown, and that would replace content set earlier.
        dialog ?. show()
        dialog ?. setCanceledOnTouchOutside(true)
        dialog ?. setCancelable(true)
        val window = dialog ?. window!!
        window.setContentView(R.layout.dialog_caozuo2_hint)
        window.setBackgroundDrawableResource(R.color.transparency)
        // Clearing these flags lets the dialog window take focus and use the input method with
        // custom content.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        val content = window.findViewById<TextView>(R.id.dialog_caozuo2_hint_content)
        val ok = window.findViewById<TextView>(R.id.dialog_caozuo2_hint_ok)
        val cancel = window.findViewById<TextView>(R.id.dialog_caozuo2_hint_cancel)
        val ck = window.findViewById<CheckBox>(R.id.dialog_caozuo2_hint_check)
        val title = window.findViewById<TextView>(R.id.dialog_caozuo_hint_title)

        // fromHtml turns the <br /> into a line break between the two sentences.
        content.text = Html.fromHtml("确认删除选中文件？<br />文件删除后不可恢复")

        // The listeners are set again on every call, so a reused dialog always deletes the current
        // selection.
        cancel.setOnClickListener { dialog?.dismiss() }

        ok.setOnClickListener { deleteFiles(namelist); dialog?.dismiss()}
    }
}
