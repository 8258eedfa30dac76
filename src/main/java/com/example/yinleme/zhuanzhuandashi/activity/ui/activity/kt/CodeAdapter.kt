/*
 * Binds the output format options held in shuchuList to a radio list on CadToImageActivity and
 * turns a user pick into a format change. The check listener and the row click listener follow the
 * same sequence. Each passes the item's code to selectFormat, leaves only the tapped row flagged
 * in shuchuList and refreshes this adapter. Each then reloads the activity's version list from
 * banbenList1 or banbenList2 and selects that list's first entry. The lists arrive inside Ref
 * holders, whose element is read each time an event fires.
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

/** Adapter for output format options. */
class CodeAdapter(
    private val shuchuList: Ref.ObjectRef<List<GuGeTypeBean>>,
    private val activity: CadToImageActivity,
    private val banbenList1: Ref.ObjectRef<List<GuGeTypeBean>>,
    private val banbenList2: Ref.ObjectRef<List<GuGeTypeBean>>
) : BaseQuickAdapter<GuGeTypeBean, BaseViewHolder>(R.layout.item_guge_list, shuchuList.element) {

    /**
     * Runs for every bound row. The radio is set from item.isCheck before a new listener is
     * attached, so the flag on the item, not the recycled view, decides what is shown.
     */
    override fun convert(helper: BaseViewHolder?, item: GuGeTypeBean?) {
        helper?.setText(R.id.item_guge_list_text, item?.name)
        val radioButton = helper?.getView<View>(R.id.item_guge_list_check) as RadioButton?
        radioButton?.isChecked = item?.isCheck!!
        // The isPressed test lets only a user touch through. A programmatic change, such as the
        // isChecked assignment above firing a listener left on a recycled view from an earlier
        // bind, is ignored, and unchecking never acts.
        radioButton?.setOnCheckedChangeListener { button, isChecked ->
            if (button.isPressed && isChecked) {
                val value = item?.code!!
                activity.selectFormat(value)
                // Only the item whose index equals the row's layoutPosition stays checked: with
                // three options and the tapped row at position 1, the flags become false, true,
                // false.
                shuchuList.element.forEachIndexed { index, it ->
                    it.isCheck = helper != null && helper.layoutPosition == index
                }
                // RecyclerView throws if an adapter notifies it while it is computing layout, so
                // the same Ref-held adapter is either refreshed directly or handed to a posted
                // runnable.
                val ref = Ref.ObjectRef<CodeAdapter>()
                ref.element = this
                // A refresh during layout computation is deferred to the RecyclerView's queue
                if ((activity.findCachedViewById(DashiR.id.activity_cadtoimage_geshi_rv) as RecyclerView?)?.isComputingLayout!!) {
                    (activity.findCachedViewById(DashiR.id.activity_cadtoimage_geshi_rv) as RecyclerView?)?.post(CodeAdapterNotifyRunnable(ref))
                } else {
                    ref.element.notifyDataSetChanged()
                }
                // Every format change resets the version to the first one of the swapped-in options. It
                // uses banbenList1 when the chosen format is "dwg" and banbenList2 otherwise.
                if (activity.getExtension() == "dwg") {
                    // element[0] needs a non-empty version list. Its code becomes the selected
                    // version, and the display list built from it is then passed to the version
                    // adapter, if there is one.
                    activity.setVersion(banbenList1.element[0].code!!)
                    activity.setVersionList(activity.toDisplayList(banbenList1.element))
                    activity.getVersionAdapter()?.setNewData(activity.getVersionItems())
                } else {
                    activity.setVersion(banbenList2.element[0].code!!)
                    activity.setVersionList(activity.toDisplayList(banbenList2.element))
                    activity.getVersionAdapter()?.setNewData(activity.getVersionItems())
                }
            }
        }

        // Tapping the row body repeats the radio's steps. It returns at once when the item is
        // already checked, so picking the current format again does not reset the version.
        helper?.itemView?.setOnClickListener {
            if (item!!.isCheck) return@setOnClickListener
            val value = item.code!!
            activity.selectFormat(value)
            shuchuList.element.forEachIndexed { index, it ->
                it.isCheck = helper != null && helper.layoutPosition == index
            }
            val ref = Ref.ObjectRef<CodeAdapter>()
            ref.element = this
            if ((activity.findCachedViewById(DashiR.id.activity_cadtoimage_geshi_rv) as RecyclerView?)?.isComputingLayout!!) {
                (activity.findCachedViewById(DashiR.id.activity_cadtoimage_geshi_rv) as RecyclerView?)?.post(CodeAdapterNotifyRunnableAlt(ref))
            } else {
                ref.element.notifyDataSetChanged()
            }
            if (activity.getExtension() == "dwg") {
                activity.setVersion(banbenList1.element[0].code!!)
                activity.setVersionList(activity.toDisplayList(banbenList1.element))
                activity.getVersionAdapter()?.setNewData(activity.getVersionItems())
            } else {
                activity.setVersion(banbenList2.element[0].code!!)
                activity.setVersionList(activity.toDisplayList(banbenList2.element))
                activity.getVersionAdapter()?.setNewData(activity.getVersionItems())
            }
        }
    }
}
