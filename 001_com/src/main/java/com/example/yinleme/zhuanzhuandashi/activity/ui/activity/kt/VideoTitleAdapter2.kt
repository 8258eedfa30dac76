package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.cadzhuanhuan.R
import com.example.yinleme.zhuanzhuandashi.bean.VideoFileBean2

class VideoTitleAdapter2(
    private val activity: FindVideoActivity,
    mData: List<VideoFileBean2>?
) : BaseQuickAdapter<VideoFileBean2, BaseViewHolder>(R.layout.item_video_title_list, mData) {
    /**
     * Binds a group title and a nested three-column grid of its videos.
     */
    override fun convert(holder: BaseViewHolder?, bean: VideoFileBean2?) {
        holder?.setText(R.id.item_video_title_text, bean?.data)
        val rv = holder?.getView<RecyclerView>(R.id.item_video_title_rv)
        // Fresh layout manager and adapter on every bind; only the outer list scrolls.
        val layoutManager = NonScrollGridLayoutManager(activity)
        rv!!.layoutManager = layoutManager
        val adapter = VideoFileAdapter2(activity, bean?.list)
        rv.adapter = adapter
    }
}
