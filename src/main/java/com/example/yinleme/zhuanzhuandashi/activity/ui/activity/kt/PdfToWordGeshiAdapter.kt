/*
 * Binds the PDF-to-Word output formats as single-choice radio rows and pushes a pick into
 * PdfToWordActivity. A pick, from a pressed radio button or a row click, stores the code in
 * activity.dataFormat, sets isCheck so only the tapped position is true, and refreshes this list.
 * It then swaps the version list: dwg takes dwgVersionList, any other format otherVersionList. The
 * lists are shared through Ref.ObjectRef holders, so assigning versionList.element is seen by
 * every holder of that ref, and the activity's version adapter gets the new list through
 * setNewData.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.cadzhuanhuan.R
import com.example.yinleme.zhuanzhuandashi.R.id
import com.example.yinleme.zhuanzhuandashi.bean.GuGeTypeBean
import kotlin.jvm.internal.Ref

/**
 * The rows are the list held in formatList at construction; the three version holders are only
 * read or reassigned when a format is picked.
 */
internal class PdfToWordGeshiAdapter(private val formatList: Ref.ObjectRef<MutableList<GuGeTypeBean>>,
                                     private val activity: PdfToWordActivity,
                                     private val versionList: Ref.ObjectRef<MutableList<GuGeTypeBean>>,
                                     private val dwgVersionList: Ref.ObjectRef<MutableList<GuGeTypeBean>>,
                                     private val otherVersionList: Ref.ObjectRef<MutableList<GuGeTypeBean>>) :
        BaseQuickAdapter<GuGeTypeBean, BaseViewHolder>(R.layout.item_guge_list, formatList.element) {
    override fun convert(helper: BaseViewHolder?, item: GuGeTypeBean?) {
        helper?.setText(R.id.item_guge_list_text, item?.name)
        val check = helper?.getView<RadioButton>(R.id.item_guge_list_check)
        // The radio state is reset from the bean on every bind, because a recycled row view keeps
        // the checked state of the row it showed before.
        check?.isChecked = item?.isCheck!!
        check?.setOnCheckedChangeListener { buttonView, isChecked ->
            //只响应用户点击引起的选中，忽略 setChecked 触发的回调
            if (buttonView.isPressed&&isChecked) {
                activity.dataFormat = item?.code!!
                // With three formats and a tap at position 1, the flags become false, true, false;
                // layoutPosition is read when the tap happens, not when the row was bound.
                formatList.element.forEachIndexed { index, d ->
                    d.isCheck = helper?.layoutPosition == index
                }
                val isComputing = activity.findViewById<RecyclerView>(id.activity_pdftoword_geshi_rv)?.isComputingLayout
                if (isComputing!!) {
                    activity.findViewById<RecyclerView>(id.activity_pdftoword_geshi_rv)?.post {
                        notifyDataSetChanged()
                    }
                } else notifyDataSetChanged()
                // Both branches reset dataVersion to "0" before the new version list is shown, so
                // a version chosen for the previous format is not carried over.
                if (activity.dataFormat=="dwg"){
                    activity.dataVersion="0"
                    versionList.element = activity.checkFirstItem(dwgVersionList.element)
                    activity.adapter?.setNewData(versionList.element)
                }else{
                    activity.dataVersion="0"
                    versionList.element = activity.checkFirstItem(otherVersionList.element)
                    activity.adapter?.setNewData(versionList.element)
                }
            }
        }
        helper?.itemView?.setOnClickListener {
            // Tapping the row that is already selected returns here, so a repeat tap leaves
            // dataVersion and the version list as they are.
            if (item!!.isCheck)return@setOnClickListener
            activity.dataFormat=item.code!!
            formatList.element.forEachIndexed { index, d ->
                d.isCheck = helper?.layoutPosition == index
            }
            /**
             * RecyclerView 正在计算布局时调用 notifyDataSetChanged() 会抛出
             * IllegalStateException: Cannot call this method while RecyclerView is computing a layout or scrolling
             * 所以先用 isComputingLayout() 判断，若未结束则将列表更新 post 到队列中
             */
            val isComputing = activity.findViewById<RecyclerView>(id.activity_pdftoword_geshi_rv)?.isComputingLayout
            if (isComputing!!) {
                activity.findViewById<RecyclerView>(id.activity_pdftoword_geshi_rv)?.post {
                    notifyDataSetChanged()
                }
            } else notifyDataSetChanged()
            if (activity.dataFormat=="dwg"){
                activity.dataVersion="0"
                versionList.element = activity.checkFirstItem(dwgVersionList.element)
                activity.adapter?.setNewData(versionList.element)
            }else{
                activity.dataVersion="0"
                versionList.element = activity.checkFirstItem(otherVersionList.element)
                activity.adapter?.setNewData(versionList.element)
            }
        }
    }

}
