package com.example.yinleme.zhuanzhuandashi.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A divider of [size] px in [color] after each item. Orientation is the line's:
 * LinearLayoutManager.HORIZONTAL (0) draws a line under each row of a vertical list,
 * VERTICAL (1) a gap right of each item of a horizontal list.
 */
class MyRecyclerViewDivider(context: Context?, private val orientation: Int, private val size: Int, color: Int) : RecyclerView.ItemDecoration() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = color
        style = Paint.Style.FILL
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            outRect.set(0, 0, 0, size)
        } else {
            outRect.set(0, 0, size, 0)
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val params = child.layoutParams as RecyclerView.LayoutParams
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                val top = child.bottom + params.bottomMargin
                c.drawRect(parent.paddingLeft.toFloat(), top.toFloat(), (parent.width - parent.paddingRight).toFloat(), (top + size).toFloat(), paint)
            } else {
                val left = child.right + params.rightMargin
                c.drawRect(left.toFloat(), parent.paddingTop.toFloat(), (left + size).toFloat(), (parent.height - parent.paddingBottom).toFloat(), paint)
            }
        }
    }

    companion object
}
