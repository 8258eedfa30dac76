/*
 * Binds each group row: it shows the group's title and fills a nested RecyclerView with that
 * group's video files. The nested grid cannot scroll vertically, so the outer list scrolls the
 * whole content.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.cadzhuanhuan.R
import com.example.yinleme.zhuanzhuandashi.bean.VideoFileBean2

class VideoTitleAdapter(
    private val activity: FindVideoActivity,
    mData: List<VideoFileBean2>?
) : BaseQuickAdapter<VideoFileBean2, BaseViewHolder>(R.layout.item_video_title_list, mData) {
    override fun convert(holder: BaseViewHolder?, bean: VideoFileBean2?) {
        holder?.setText(R.id.item_video_title_text, bean?.data)
        val rv = holder?.getView<RecyclerView>(R.id.item_video_title_rv)
        // Each bind creates a new layout manager and a new adapter for this row's list.
        val layoutManager = NonScrollGridLayoutManager(activity)
        rv!!.layoutManager = layoutManager
        val adapter = VideoFileAdapter(activity, bean?.list)
        rv.adapter = adapter
    }
}
