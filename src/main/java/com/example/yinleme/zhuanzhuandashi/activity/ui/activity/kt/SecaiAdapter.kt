/*
 * Binds the color options held in secaiList to a radio list on CadToImageActivity and applies a
 * user pick. The check listener and the row click listener both pass the item's code to
 * selectColor and leave only the tapped row flagged in secaiList. Both refresh this adapter,
 * posting the refresh when the color RecyclerView is mid-layout, and then rebuild the format
 * options. Every color change forces the format back to "jpg" and loads shuchuList when getMode()
 * is "1", and shuchuList2 otherwise, into the format adapter.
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

/** Adapter for color selection. */
class SecaiAdapter(
    private val secaiList: Ref.ObjectRef<List<GuGeTypeBean>>,
    private val activity: CadToImageActivity,
    private val shuchuList: Ref.ObjectRef<List<GuGeTypeBean>>,
    private val shuchuList2: Ref.ObjectRef<List<GuGeTypeBean>>
) : BaseQuickAdapter<GuGeTypeBean, BaseViewHolder>(R.layout.item_guge_list, secaiList.element) {

    override fun convert(helper: BaseViewHolder?, item: GuGeTypeBean?) {
        helper?.setText(R.id.item_guge_list_text, item?.name)
        val radioButton = helper?.getView<View>(R.id.item_guge_list_check) as RadioButton?
        radioButton?.isChecked = item?.isCheck!!
        // isPressed filters out programmatic changes, such as the assignment above firing a stale
        // listener on a recycled view; only a user turning the radio on acts.
        radioButton?.setOnCheckedChangeListener { button, isChecked ->
            if (button.isPressed && isChecked) {
                val value = item?.code!!
                activity.selectColor(value)
                // With four colors and the tapped row at layoutPosition 2, the flags end as false,
                // false, true, false.
                secaiList.element.forEachIndexed { index, it ->
                    it.isCheck = helper != null && helper.layoutPosition == index
                }
                val ref = Ref.ObjectRef<SecaiAdapter>()
                ref.element = this
                // A refresh during layout computation is deferred to the RecyclerView's queue
                if ((activity.findCachedViewById(DashiR.id.activity_cadtoimage_secai_rv) as RecyclerView?)?.isComputingLayout!!) {
                    (activity.findCachedViewById(DashiR.id.activity_cadtoimage_secai_rv) as RecyclerView?)?.post(SecaiAdapterNotifyRunnable(ref))
                } else {
                    // RecyclerView rejects adapter notifications during layout computation, so the
                    // direct refresh is taken only outside it.
                    ref.element.notifyDataSetChanged()
                }
                // Both branches select "jpg" and only the source list differs, so whatever format
                // was chosen before a color change is discarded.
                if (activity.getMode() == "1") {
                    activity.selectFormat("jpg")
                    activity.setFormatList(activity.toDisplayList(shuchuList.element))
                    activity.getFormatAdapter()?.setNewData(activity.getFormatItems())
                } else {
                    activity.selectFormat("jpg")
                    activity.setFormatList(activity.toDisplayList(shuchuList2.element))
                    activity.getFormatAdapter()?.setNewData(activity.getFormatItems())
                }
            }
        }

        // The row click returns early for an already checked color, so tapping the current color
        // leaves the format choice untouched.
        helper?.itemView?.setOnClickListener {
            if (item!!.isCheck) return@setOnClickListener
            val value = item.code!!
            activity.selectColor(value)
            secaiList.element.forEachIndexed { index, it ->
                it.isCheck = helper != null && helper.layoutPosition == index
            }
            val ref = Ref.ObjectRef<SecaiAdapter>()
            ref.element = this
            if ((activity.findCachedViewById(DashiR.id.activity_cadtoimage_secai_rv) as RecyclerView?)?.isComputingLayout!!) {
                (activity.findCachedViewById(DashiR.id.activity_cadtoimage_secai_rv) as RecyclerView?)?.post(SecaiAdapterNotifyRunnableAlt(ref))
            } else {
                ref.element.notifyDataSetChanged()
            }
            if (activity.getMode() == "1") {
                activity.selectFormat("jpg")
                activity.setFormatList(activity.toDisplayList(shuchuList.element))
                activity.getFormatAdapter()?.setNewData(activity.getFormatItems())
            } else {
                activity.selectFormat("jpg")
                activity.setFormatList(activity.toDisplayList(shuchuList2.element))
                activity.getFormatAdapter()?.setNewData(activity.getFormatItems())
            }
        }
    }
}
