package com.example.yinleme.zhuanzhuandashi.widget

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/** A RecyclerView whose scrolling the host can stop. */
class AutoPollRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {

    fun stop() {
        stopScroll()
    }
}
