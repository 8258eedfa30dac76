/*
 * Renders each tool title as a gradient tile. The title is resolved through ToolRegistry to a
 * label, icon and type. The colour pair at the item's position becomes its background, and a tap
 * hands the resolved bean to HomePageFragment.openTool.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import android.graphics.drawable.GradientDrawable
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import unnamed.DensityUtils
import unnamed.FileFormatUtil
import unnamed.ToolRegistry

/**
 * The PDF-factory tools of the selected tab. Each title gets the colour pair at its position as a
 * left-to-right gradient; a tap opens the tool.
 */
class PdfFactoryIndexAdapter(titles: List<String>, private val fragment: HomePageFragment, private val colors: List<IntArray>) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_pdf_factory_index_list, titles) {

    override fun convert(helper: BaseViewHolder?, item: String?) {
        val view = helper?.getView<TextView>(R.id.item_pdf_factory_index_text)
        val fileBean = ToolRegistry.getInstance().getMenuInfo(fragment.activity, item)
        view?.text = fileBean.name
        FileFormatUtil.setTextDrawable(view, fileBean.drawable, App.iconSize)
        // colors must have at least as many entries as titles, because the position indexes it
        // directly; item 3 uses colors[3].
        val background = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors[helper!!.layoutPosition])
        // 8dp converted to pixels for the rounded corners.
        background.cornerRadius = DensityUtils.dp2px(8f).toFloat()
        view?.background = background
        helper.itemView.setOnClickListener { fragment.openTool(fileBean) }
    }
}
