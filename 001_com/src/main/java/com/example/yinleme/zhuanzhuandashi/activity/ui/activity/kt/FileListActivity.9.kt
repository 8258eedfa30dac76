package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.app.AlertDialog
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.yinleme.cadzhuanhuan.R
import com.example.yinleme.zhuanzhuandashi.R.id
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.bean.GuGeTypeBean
import com.example.yinleme.zhuanzhuandashi.widget.RecycleGridDivider
import com.itextpdf.text.pdf.d
import java.io.IOException
import kotlin.jvm.internal.Ref
import unnamed.DensityUtils
import unnamed.FileListBinding

class FileListActivity : BaseActivity<FileListBinding>() {

    var isAllChecked: Boolean = false
    private var title: String = ""
    private var pageDialog: AlertDialog? = null
    private var moreDialog: AlertDialog? = null
    var isMultiSelect: Boolean = false
    var isBatch = false


    fun showSelectDialog(newList1: List<GuGeTypeBean>) {
        // These two lists are parallel: the label at index i goes with the type code at index i,
        // so they must stay the same length.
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
        val dd = Ref.ObjectRef<String>()
        dd.element = "90"
        val mList = Ref.ObjectRef<ArrayList<GuGeTypeBean>>()
        mList.element = ArrayList()
        // The dialog is created once and reused, but the layout, views and listeners are rebuilt
        // on every call.
        if (pageDialog == null) {
            pageDialog = AlertDialog.Builder(this@FileListActivity).create()
        }
        // show() must come before the window setup below, because AlertDialog installs its own
        // content when first shown and would replace a layout set earlier.
        pageDialog?.show()
        pageDialog?.setCanceledOnTouchOutside(true)
        val window = pageDialog?.window
        window!!.setContentView(R.layout.dialog_selct_style)
        window.setGravity(Gravity.BOTTOM)
        val view: View = window!!.getDecorView()
        // Zero decor padding plus MATCH_PARENT width makes the bottom-anchored dialog span the
        // full screen width.
        view.setPadding(0, 0, 0, 0)
        val params = window!!.getAttributes()
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.horizontalMargin = 0.0f
        window!!.setAttributes(params)
        window!!.setBackgroundDrawableResource(R.color.transparency)
        // Clearing these flags lets the page-number EditText receive focus and bring up the soft
        // keyboard inside an AlertDialog.
        window!!.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        val dismiss = window!!.findViewById<ImageView>(R.id.dialog_selct_style_x)
        val comfirm = window!!.findViewById<TextView>(R.id.dialog_selct_style_zhuanhuan)
        val tittle = window!!.findViewById<TextView>(R.id.dialog_selct_style_title)
        val rv_style = window!!.findViewById<RecyclerView>(R.id.dialog_selct_style_rv)
        val rg_zhiliang = window!!.findViewById<RadioGroup>(R.id.dialog_selct_style_zhiliang)
        val rg_fangshi = window!!.findViewById<RadioGroup>(R.id.adialog_selct_style_fangshi)
        val yemaEdit = window!!.findViewById<EditText>(R.id.dialog_selct_style_yemaedit)
        tittle.setText(title)
        val layoutManager = GridLayoutManager(this@FileListActivity, 3)
        rv_style.addItemDecoration(RecycleGridDivider(DensityUtils.dpToPx(15.0f)))
        rv_style.setLayoutManager(layoutManager)
        newSubListName.forEachIndexed { i, s ->
            val guGeTypeBean = GuGeTypeBean()
            guGeTypeBean.name = s
            guGeTypeBean.code = newSubListType[i]
            // The first option ("all") starts checked to match the initial page_type value.
            if (i == 0) {
                guGeTypeBean.isCheck = true
            }
            mList.element.add(guGeTypeBean)
        }
        val adapter = ShowSelectDialogAdapter(mList, yemaEdit, page_type, dd, rv_style)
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
     * Marks only index 0 as checked and clears every other entry. It mutates the given beans and
     * returns the same list, and an empty list comes back unchanged.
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
     * The page count is filled only while it is still -1, so an existing value is never
     * overwritten. A null password is passed through as null, and otherwise it is encoded as UTF-8
     * bytes. IOException propagates to the caller.
     */
    @Throws(IOException::class)
    fun fillPageNumber(newPdfSavePath: String, sourcePwd: String?, bean: FileInForBean) {
        val sourcePdf = d(newPdfSavePath, sourcePwd?.toByteArray(Charsets.UTF_8))
        if (bean.getNumber() == -1) {
            bean.setNumber(sourcePdf.p())
        }
    }

    public fun showSelectedCount(multi:Int){
        (findCachedViewById(id.activity_file_list_all_number) as TextView).setText("（已选："+multi+"份）")
    }
    fun showQualityDialog(newList: List<GuGeTypeBean>) {
        // Shared with the seek bar listener, which updates the value
        val size = Ref.ObjectRef<String>()
        // This default stays in effect until the seek bar listener reports a change.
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
        sb_quality.setOnSeekBarChangeListener(QualitySeekBarListener(size, quality_number))
        dismiss.setOnClickListener { view -> dismissQualityDialog(view) }
        comfirm.setOnClickListener { view -> onQualityConfirmClick(newList,size,view) }
    }




}
