/*
 * Three-column grid that reports it cannot scroll vertically, which leaves vertical scrolling to
 * the view containing it.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import androidx.recyclerview.widget.GridLayoutManager

class NonScrollGridLayoutManager(activity: FindVideoActivity) : GridLayoutManager(activity, 3) {
    override fun canScrollVertically(): Boolean = false
}
