/*
 * Binds the page-range choices of the PDF-to-Word screen as single-choice radio rows and records
 * the picked code in activity.pageType. Each bind also drives a page-number EditText in the
 * activity: only a checked row whose code is "appoint" shows it, and any other bound row clears
 * its text and hides it. A pick, from a pressed radio button or a row click, sets the isCheck
 * flags in yemianList to match the tapped position and refreshes the list; the rebind that follows
 * updates the EditText.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.cadzhuanhuan.R
import com.example.yinleme.zhuanzhuandashi.R.id
import com.example.yinleme.zhuanzhuandashi.bean.GuGeTypeBean
import kotlin.jvm.internal.Ref

internal class PdfToWordYemaAdapter(private val yemianList: Ref.ObjectRef<MutableList<GuGeTypeBean>>,
                                    private val activity: PdfToWordActivity) :
        BaseQuickAdapter<GuGeTypeBean, BaseViewHolder>(R.layout.item_guge_list, yemianList.element) {
    override fun convert(helper: BaseViewHolder?, item: GuGeTypeBean?) {
        helper?.setText(R.id.item_guge_list_text, item?.name)
        val check = helper?.getView<RadioButton>(R.id.item_guge_list_check)
        check?.isChecked = item?.isCheck!!
        if (item?.code == "appoint") {
            if (item?.isCheck!!) {
                activity.findViewById<EditText>(id.activity_pdftoword_yemaedit).visibility = View.VISIBLE
            } else {
                // Clearing the text when appoint is not checked drops any page range typed earlier
                // once another choice is selected.
                activity.findViewById<EditText>(id.activity_pdftoword_yemaedit).setText("")
                activity.findViewById<EditText>(id.activity_pdftoword_yemaedit).visibility = View.GONE
            }
        } else {
            activity.findViewById<EditText>(id.activity_pdftoword_yemaedit).setText("")
            activity.findViewById<EditText>(id.activity_pdftoword_yemaedit).visibility = View.GONE
        }
        check?.setOnCheckedChangeListener { buttonView, isChecked ->
            //只响应用户点击引起的选中，忽略 setChecked 触发的回调
            if (buttonView.isPressed && isChecked) {
                activity.pageType = item?.code!!
                // For two rows and a tap at position 1, the flags become false, true, and the
                // rebind then shows the EditText if that row's code is appoint.
                yemianList.element.forEachIndexed { index, d ->
                    d.isCheck = helper?.layoutPosition == index
                }
                val isComputing = activity.findViewById<RecyclerView>(id.activity_pdftoword_yema_rv)?.isComputingLayout
                if (isComputing!!) {
                    activity.findViewById<RecyclerView>(id.activity_pdftoword_yema_rv)?.post {
                        notifyDataSetChanged()
                    }
                } else notifyDataSetChanged()
            }
        }
        helper?.itemView?.setOnClickListener {
            // Unlike the radio path, a row click also runs on the row that is already selected,
            // reassigning pageType and refreshing again.
            activity.pageType = item?.code!!
            yemianList.element.forEachIndexed { index, d ->
                d.isCheck = helper?.layoutPosition == index
            }
            /**
             * RecyclerView 正在计算布局时调用 notifyDataSetChanged() 会抛出
             * IllegalStateException: Cannot call this method while RecyclerView is computing a layout or scrolling
             * 所以先用 isComputingLayout() 判断，若未结束则将列表更新 post 到队列中
             */
            val isComputing = activity.findViewById<RecyclerView>(id.activity_pdftoword_yema_rv)?.isComputingLayout
            if (isComputing!!) {
                activity.findViewById<RecyclerView>(id.activity_pdftoword_yema_rv)?.post {
                    notifyDataSetChanged()
                }
            } else notifyDataSetChanged()
        }

    }

}
