/*
 * Lists all tools as a vertical list of groups, each group a four-column grid of labelled icons
 * built from a pair of title and icon arrays. A tapped cell builds a MenuInforBean from its title
 * and a type code and passes it to openTool. openTool is a Fragment extension that picks the
 * screen or dialog to open. Its image, decrypt and VIP branches call MainActivity, so with any
 * other host those branches open nothing.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FileListActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FindVideoActivity
import com.example.yinleme.zhuanzhuandashi.base.BaseFragment
import com.example.yinleme.zhuanzhuandashi.bean.MenuInforBean
import unnamed.ToolRegistry

/**
 * Tab 1: every tool, one group per title/icon array of ToolRegistry. A tap opens the tool with its
 * type code from ToolRegistry.getTypeCode.
 */
class AllIconFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_all_icon, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tools = ToolRegistry.getInstance()
        // Each Triple is group label, titles, icons. Titles and icons are matched by index, so
        // each icon array must be at least as long as its title array.
        val groups = listOf(
            Triple("PDF", tools.pdfToolTitles, tools.pdfToolIcons),
            Triple("Word", tools.wordToolTitles, tools.wordToolIcons),
            Triple("WPS", tools.wpsToolTitles, tools.wpsToolIcons),
            Triple("Excel", tools.excelToolTitles, tools.excelToolIcons),
            Triple("PPT", tools.pptToolTitles, tools.pptToolIcons),
            Triple("TXT", tools.txtToolTitles, tools.txtToolIcons),
            Triple("电子书", tools.ebookToolTitles, tools.ebookToolIcons),
            Triple("CAD", tools.cadToolTitles, tools.cadToolIcons),
            Triple("OFD", tools.ofdToolTitles, tools.ofdToolIcons),
            Triple("RAW", tools.rawToolTitles, tools.rawToolIcons),
            Triple("HEIC", tools.heicToolTitles, tools.heicToolIcons),
            Triple("TIF", tools.tifToolTitles, tools.tifToolIcons),
            Triple("GIF", tools.gifToolTitles, tools.gifToolIcons),
            Triple("压缩包", tools.zipToolTitles, tools.zipToolIcons)
        )
        val rv = view.findViewById<RecyclerView>(R.id.fragment_all_icon_rv)
        rv.layoutManager = LinearLayoutManager(activity)
        rv.adapter = object : BaseQuickAdapter<Triple<String, Array<String>, IntArray>, BaseViewHolder>(R.layout.item_all_icon_group, groups) {
            override fun convert(helper: BaseViewHolder?, group: Triple<String, Array<String>, IntArray>?) {
                val (name, titles, icons) = group!!
                helper?.setText(R.id.item_all_icon_group_title, name)
                val grid = helper!!.getView<RecyclerView>(R.id.item_all_icon_group_rv)
                // The inner grid gets a new layout manager and a new adapter each time a group row
                // is bound.
                grid.layoutManager = GridLayoutManager(activity, 4)
                grid.adapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_all_icon_list, titles.toList()) {
                    override fun convert(cell: BaseViewHolder?, title: String?) {
                        val text = cell!!.getView<TextView>(R.id.item_all_icon_list_text)
                        text.text = title
                        // The icon is picked by the cell's position in its own group, e.g. the
                        // third title of a group uses icons[2] of that group.
                        text.setCompoundDrawablesWithIntrinsicBounds(0, icons[cell.layoutPosition], 0, 0)
                        cell.itemView.setOnClickListener {
                            val bean = MenuInforBean()
                            bean.name = title
                            // getTypeCode has no OFD转图片; getMenuInfo knows it (ofd2img).
                            bean.type = ToolRegistry.getInstance().getTypeCode(title).ifEmpty { ToolRegistry.getInstance().getMenuInfo(activity, title).type }
                            openTool(bean)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Opens a tool the way the home page's lists do: image tools through MainActivity's picker, merges
 * with their extras, video compression in FindVideoActivity, PDF decryption after the tip dialog,
 * an unsupported tool for a non-VIP as the VIP dialog, anything else in FileListActivity.
 */
fun Fragment.openTool(fileBean: MenuInforBean) {
    // The as? cast gives null when the host is not MainActivity, and then the ?. calls below do
    // nothing.
    val mainActivity = activity as? MainActivity
    // Names are checked first, so these five image tools always go to MainActivity's picker
    // whatever their type code.
    if (fileBean.name == "图片压缩" || fileBean.name == "图片格式转换" || fileBean.name == "图片转PDF" || fileBean.name == "GIF转图片" || fileBean.name == "WEBP转图片") {
        mainActivity?.openImageTool(fileBean.name)
    } else if (ToolRegistry.getInstance().isMergeTool(fileBean.name) || fileBean.name == "PDF合并") {
        val i = Intent(activity, FileListActivity::class.java)
        i.putExtra("type", fileBean.type)
        i.putExtra("title", fileBean.name)
        // PDF合并 sets isMerge and the other merge tools set isFileMerge; both also get isFrish
        // true.
        i.putExtra(if (fileBean.name == "PDF合并") "isMerge" else "isFileMerge", true)
        i.putExtra("isFrish", true)
        startActivity(i)
    } else if (fileBean.type == "weizhi") {
    } else if (fileBean.name == "视频压缩") {
        // A tool whose type is "weizhi" stops at the empty branch above and opens nothing, even
        // when named 视频压缩.
        val i = Intent(activity, FindVideoActivity::class.java)
        i.putExtra("type", fileBean.type)
        i.putExtra("title", fileBean.name)
        startActivity(i)
    } else if (fileBean.name == "PDF解密") {
        // PdfDecodeListener receives this fragment and the bean and is handed to the hint dialog,
        // with an empty first argument and null last.
        mainActivity?.showBatchHintDialog("", PdfDecodeListener(this, fileBean), null)
    } else if (ToolRegistry.getInstance().isUnsupportedTool(fileBean.name) && App.isVip != "1") {
        // Only non-VIPs, where App.isVip is not "1", get the VIP dialog for an unsupported tool.
        // VIPs fall through to FileListActivity.
        mainActivity?.showBatchConvertDialog(fileBean.name, null, "homepage")
    } else {
        // Any other tool opens FileListActivity with only its type and title, and without the
        // merge extras.
        val i = Intent(activity, FileListActivity::class.java)
        i.putExtra("type", fileBean.type)
        i.putExtra("title", fileBean.name)
        startActivity(i)
    }
}
