/*
 * Shows the sort options in a popup and applies the chosen one to the file list FilesFragment
 * already holds. A tap on a row moves that option through a cycle kept in its dec field and
 * written to fragment.sortOrder: unset goes to desc, desc goes to asc, and any other value goes
 * back to desc. The row's label is then rewritten and the sort key is looked up by row position in
 * fragment.sortCodes. Last, the fragment's list is re-sorted in memory and rebound.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.cadzhuanhuan.R
import com.example.yinleme.zhuanzhuandashi.bean.FilesPaiXuBean

import kotlin.jvm.internal.Ref

/**
 * The list is passed through a Ref so the click handler edits the same row objects this adapter
 * shows.
 */
class SortPopupAdapter(
    private val newPaiXuList: Ref.ObjectRef<List<FilesPaiXuBean>>,
    private val fragment: FilesFragment
) : BaseQuickAdapter<FilesPaiXuBean, BaseViewHolder>(R.layout.item_files_type_list, newPaiXuList.element) {

    companion object {
        /**
         * bean and holder are forced non-null, so a click with either one missing throws.
         */
        fun onSortItemClick(
            bean: FilesPaiXuBean?,
            fragment: FilesFragment,
            newPaiXuList: Ref.ObjectRef<List<FilesPaiXuBean>>,
            holder: BaseViewHolder?,
            popupAdapter: SortPopupAdapter,
            view: View
        ) {
            // 根据当前状态切换排序类型
            if (bean?.dec == "") {
                // 当前为默认状态
                fragment.sortOrder = "desc"
                // The new label keeps the option's kind, chosen by the keyword the old name
                // contains: time first, then size, otherwise name.
                if (bean?.name!!.contains("时间")) {
                    newPaiXuList.element.get(holder?.layoutPosition!!).name = "按时间(升序)"
                } else if (bean?.name!!.contains("大小")) {
                    newPaiXuList.element.get(holder?.layoutPosition!!).name = "按大小(升序)"
                } else {
                    newPaiXuList.element.get(holder?.layoutPosition!!).name = "按名称(升序)"
                }
            } else if (bean?.dec == "desc") {
                // 当前为降序，切换到升序
                fragment.sortOrder = "asc"
                if (bean?.name!!.contains("时间")) {
                    newPaiXuList.element.get(holder?.layoutPosition!!).name = "按时间(降序)"
                } else if (bean?.name!!.contains("大小")) {
                    newPaiXuList.element.get(holder?.layoutPosition!!).name = "按大小(降序)"
                } else {
                    newPaiXuList.element.get(holder?.layoutPosition!!).name = "按名称(降序)"
                }
            } else {
                // 当前为升序，切换到降序
                fragment.sortOrder = "desc"
                if (bean?.name!!.contains("时间")) {
                    newPaiXuList.element.get(holder?.layoutPosition!!).name = "按时间(升序)"
                } else if (bean?.name!!.contains("大小")) {
                    newPaiXuList.element.get(holder?.layoutPosition!!).name = "按大小(升序)"
                } else {
                    newPaiXuList.element.get(holder?.layoutPosition!!).name = "按名称(升序)"
                }
            }
            // 更新排序类型
            fragment.sortType = fragment.sortCodes[holder?.layoutPosition!!]
            // Storing the new order in dec lets the next tap on this row carry on the cycle.
            newPaiXuList.element.get(holder.layoutPosition).dec = fragment.sortOrder
            popupAdapter.notifyDataSetChanged()
            fragment.sortPopup?.dismiss()
            // 重置分页
            fragment.page = 1
            fragment.isLoadMore = false

            // 对现有数据应用排序，无需刷新服务器
            fragment.fileList = fragment.sortList(fragment.fileList).toMutableList()
            // setNewData hands the main file adapter the re-sorted list.
            fragment.adapter?.setNewData(fragment.fileList)
            fragment.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Passing this adapter lets the click handler redraw the relabelled row.
     */
    override fun convert(holder: BaseViewHolder?, bean: FilesPaiXuBean?) {
        holder?.setText(R.id.item_files_type_list_text, bean?.name)
        holder?.itemView?.setOnClickListener { view ->
            onSortItemClick(bean, fragment, newPaiXuList, holder, this, view)
        }
    }
}
