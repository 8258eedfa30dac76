/*
 * Runnable the activity posts while its RecyclerView is computing layout, deferring
 * notifyItemChanged for the holder's current position.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder

class LinearItemNotifier(private val adapter : RecyclerView.Adapter<*>,private val holder: BaseViewHolder?) : Runnable {

    override fun run() {
        adapter.notifyItemChanged(holder?.layoutPosition!!)
    }
}
