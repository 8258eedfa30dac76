/*
 * Shows the status filters as a popup list. A tap on a row runs onStatusItemClick, which takes the
 * fragment's selectedIndex from statusCodes, puts the row's name on the status checkbox, closes
 * the popup and resets paging. It then reloads through refreshData behind a loading dialog, where
 * the sort popup re-sorts the rows already loaded.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import android.view.View
import android.widget.CheckBox

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.cadzhuanhuan.R
import com.example.yinleme.zhuanzhuandashi.bean.FilesPaiXuBean

import kotlin.jvm.internal.Ref

/**
 * The Ref's element is read only once, here, so a later reassignment of it does not reach this
 * adapter.
 */
class StatusPopupAdapter(
    list: Ref.ObjectRef<List<FilesPaiXuBean>>,
    private val fragment: FilesFragment
) : BaseQuickAdapter<FilesPaiXuBean, BaseViewHolder>(R.layout.item_files_type_list, list.element) {

    companion object {
        fun onStatusItemClick(
            fragment: FilesFragment,
            holder: BaseViewHolder?,
            bean: FilesPaiXuBean?,
            view: View
        ) {
            // Row position indexes statusCodes, so that list must follow the popup's row order.
            fragment.selectedIndex = fragment.statusCodes[holder?.layoutPosition!!].toInt()
            // Throws if the fragment has no view at this point.
            val checkBox = fragment.view?.findViewById<CheckBox>(R.id.fragment_files_status) as CheckBox
            checkBox.text = bean?.name
            fragment.statusPopup?.dismiss()

            // 重置分页并重新加载数据
            fragment.page = 1
            fragment.isLoadMore = false

            // 重新加载数据
            fragment.showLoadingDialog()
            fragment.refreshData()
        }
    }

    override fun convert(holder: BaseViewHolder?, bean: FilesPaiXuBean?) {
        holder?.setText(R.id.item_files_type_list_text, bean?.name)
        // The listener keeps the holder, so layoutPosition is read when the row is tapped, not
        // when it is bound.
        holder?.itemView?.setOnClickListener { view ->
            onStatusItemClick(fragment, holder, bean, view)
        }
    }
}
