package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import android.widget.TextView
import androidx.fragment.app.Fragment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.bean.IconListBean
import unnamed.FileFormatUtil
import unnamed.ToolRegistry

/**
 * One of the home page's server icon lists (recommend, PDF to other, other to PDF, file tools).
 * Each entry's name is looked up through ToolRegistry.getMenuInfo for its label, icon and type; a
 * tap opens the tool.
 */
class HomePageRecommendAdapter(list: ArrayList<IconListBean.Data>, private val fragment: Fragment) :
    BaseQuickAdapter<IconListBean.Data, BaseViewHolder>(R.layout.item_pdfmajia_list, list) {

    override fun convert(helper: BaseViewHolder?, item: IconListBean.Data?) {
        val view = helper?.getView<TextView>(R.id.item_pdfmajia_text)
        val fileBean = ToolRegistry.getInstance().getMenuInfo(fragment.activity, item?.name)
        view?.text = fileBean.name
        FileFormatUtil.setTextDrawable(view, fileBean.drawable, App.iconSize)
        helper?.itemView?.setOnClickListener { fragment.openTool(fileBean) }
    }
}
