/*
 * Binds the size options held in daxiaoList to a radio list on CadToImageActivity and records a
 * user pick. The check listener and the row click listener both pass the item's name to selectSize
 * and leave only the tapped row flagged in daxiaoList. Both refresh this adapter, posting the
 * refresh when the size RecyclerView is computing layout. A size pick changes no other option
 * list.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.view.View
import android.widget.RadioButton

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.cadzhuanhuan.R
import com.example.yinleme.zhuanzhuandashi.R as DashiR
import com.example.yinleme.zhuanzhuandashi.bean.GuGeTypeBean

import kotlin.jvm.internal.Ref

/** Adapter for size options. */
class SizeAdapter(
    private val daxiaoList: Ref.ObjectRef<List<GuGeTypeBean>>,
    private val activity: CadToImageActivity
) : BaseQuickAdapter<GuGeTypeBean, BaseViewHolder>(R.layout.item_guge_list, daxiaoList.element) {

    override fun convert(helper: BaseViewHolder?, item: GuGeTypeBean?) {
        helper?.setText(R.id.item_guge_list_text, item?.name)
        val radioButton = helper?.getView<View>(R.id.item_guge_list_check) as RadioButton?
        radioButton?.isChecked = item?.isCheck!!
        // Only a user press that turns the radio on passes; the isChecked assignment above can
        // fire a listener left from an earlier bind of a recycled view.
        radioButton?.setOnCheckedChangeListener { button, isChecked ->
            if (button.isPressed && isChecked) {
                // Sizes are reported by their display name, not their code.
                val value = item?.name!!
                activity.selectSize(value)
                // For the tapped row at layoutPosition 0 of three sizes, the flags become true,
                // false, false.
                daxiaoList.element.forEachIndexed { index, it ->
                    it.isCheck = helper != null && helper.layoutPosition == index
                }
                val ref = Ref.ObjectRef<SizeAdapter>()
                ref.element = this
                // A refresh during layout computation is deferred to the RecyclerView's queue
                if ((activity.findCachedViewById(DashiR.id.activity_cadtoimage_daxiao_rv) as RecyclerView?)?.isComputingLayout!!) {
                    (activity.findCachedViewById(DashiR.id.activity_cadtoimage_daxiao_rv) as RecyclerView?)?.post(SizeAdapterNotifyRunnable(ref))
                } else {
                    // RecyclerView throws when notified mid-layout, which is why this direct
                    // refresh runs only when isComputingLayout is false.
                    ref.element.notifyDataSetChanged()
                }
            }
        }

        helper?.itemView?.setOnClickListener {
            // Clicking the size that is already checked does nothing.
            if (item!!.isCheck) return@setOnClickListener
            val value = item.name!!
            activity.selectSize(value)
            daxiaoList.element.forEachIndexed { index, it ->
                it.isCheck = helper != null && helper.layoutPosition == index
            }
            val ref = Ref.ObjectRef<SizeAdapter>()
            ref.element = this
            if ((activity.findCachedViewById(DashiR.id.activity_cadtoimage_daxiao_rv) as RecyclerView?)?.isComputingLayout!!) {
                (activity.findCachedViewById(DashiR.id.activity_cadtoimage_daxiao_rv) as RecyclerView?)?.post(SizeAdapterNotifyRunnableAlt(ref))
            } else {
                ref.element.notifyDataSetChanged()
            }
        }
    }
}
