package com.example.yinleme.zhuanzhuandashi.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/** A RecyclerView whose scrolling by touch can be switched off (while an image in it is zoomed). */
class CustomRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {
    private var scroll = true

    fun setScroll(scroll: Boolean) {
        this.scroll = scroll
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean = scroll && super.onInterceptTouchEvent(e)

    override fun onTouchEvent(e: MotionEvent): Boolean = scroll && super.onTouchEvent(e)
}
